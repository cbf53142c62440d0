// Stand-in for Attributes of simple-fb (com.sromku.simple.fb.utils), not the library: written from
// this app's calls.
package com.sromku.simple.fb.utils;

/**
 * Options of a requested profile field.
 */
public abstract class Attributes {

    public static PictureAttributes createPictureAttributes() {
        return new PictureAttributes();
    }
}
