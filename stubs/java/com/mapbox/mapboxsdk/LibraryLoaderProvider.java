// Stand-in for the Mapbox maps SDK (a renderer): keeps its state in memory and draws nothing.
package com.mapbox.mapboxsdk;

public interface LibraryLoaderProvider {

    LibraryLoader getDefaultLibraryLoader();
}
