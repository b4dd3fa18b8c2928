package com.mapbox.mapboxsdk.nativeloader;

import com.mapbox.mapboxsdk.LibraryLoader;

import org.junit.Test;

public class LibraryLoaderFactoryTest {

  private final LibraryLoader loader = new LibraryLoaderFactory().getDefaultLibraryLoader();

  @Test
  public void loadsANativeLibraryByName() {
    // libj2pcsc (smart cards) ships with the JDK on x86 and Arm alike and nothing else here loads it:
    // a library the JDK has loaded itself, such as zip, fails as loaded in another class loader
    loader.load("j2pcsc");
  }

  @Test(expected = UnsatisfiedLinkError.class)
  public void failsOnAnUnknownLibrary() {
    loader.load("no_such_native_library");
  }
}
