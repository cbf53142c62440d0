// Stand-in for the Location entity of simple-fb (com.sromku.simple.fb.entities), not the library:
// written from this app's calls.
package com.sromku.simple.fb.entities;

/**
 * A profile's location (a Facebook page), known here by its name.
 */
public final class Location {

    private final String name;

    Location(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
