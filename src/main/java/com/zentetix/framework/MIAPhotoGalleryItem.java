package com.zentetix.framework;

/**
 * A page of the photo gallery (MIAPhotoGallery, pages made by MIASimplePhotogalleryAdapter).
 */
public final class MIAPhotoGalleryItem {

    /**
     * Tap on a page; position is the index of its photo.
     */
    public interface OnItemClickListener {
        void onClick(Integer position);
    }

    private MIAPhotoGalleryItem() {
    }
}
