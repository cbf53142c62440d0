package com.zentetix.miauploader;

/**
 * Options of the camera picker. In hide mode the photo is uploaded at once; otherwise the user
 * confirms it first.
 */
public class MIAPhotoPickerConf {

    private boolean hideMode = true;

    public void setHideMode(boolean hideMode) {
        this.hideMode = hideMode;
    }

    public boolean isHideMode() {
        return hideMode;
    }
}
