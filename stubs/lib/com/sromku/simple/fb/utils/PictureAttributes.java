// Stand-in for PictureAttributes of simple-fb (com.sromku.simple.fb.utils), not the library: written
// from this app's calls.
package com.sromku.simple.fb.utils;

/**
 * Size and shape of the requested profile picture.
 */
public final class PictureAttributes extends Attributes {

    private int height;
    private int width;
    private PictureType type;

    PictureAttributes() {
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setType(PictureType type) {
        this.type = type;
    }

    public enum PictureType {
        SQUARE
    }
}
