// Stand-in for the Mapbox maps SDK (a renderer): keeps its state in memory and draws nothing.
package com.mapbox.mapboxsdk;

public abstract class LibraryLoader {

    public abstract void load(String name);
}
