package com.zentetix.framework;

/**
 * One photo of a gallery: the image URL, and for photos users uploaded to a content item (the
 * detail's "ugc_images", read with Gson) the name and picture of the user.
 */
public class UserPhotoModel {

    private String user_name;
    private String image;
    private String user_picture;

    public UserPhotoModel(String userName, String image, String userPicture) {
        this.user_name = userName;
        this.image = image;
        this.user_picture = userPicture;
    }

    public String getUserName() {
        return user_name;
    }

    public String getImage() {
        return image;
    }

    public String getUserPicture() {
        return user_picture;
    }
}
