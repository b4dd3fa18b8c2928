/*
 * Supplies a library loader that hands each requested name straight to System.loadLibrary,
 * building a new loader on every call.
 */
package com.mapbox.mapboxsdk.nativeloader;

import com.mapbox.mapboxsdk.LibraryLoader;
import com.mapbox.mapboxsdk.LibraryLoaderProvider;

/**
 * Default provider implementation providing System.loadLibrary based loader.
 */
public class LibraryLoaderFactory implements LibraryLoaderProvider {

  private static class NativeLibraryLoader extends LibraryLoader {
    @Override
    public void load(String libName) {
      // The name is bare; the JVM maps it to a platform file, throwing UnsatisfiedLinkError when
      // none is found.
      System.loadLibrary(libName);
    }
  }

  @Override
  public LibraryLoader getDefaultLibraryLoader() {
    return new NativeLibraryLoader();
  }
}
