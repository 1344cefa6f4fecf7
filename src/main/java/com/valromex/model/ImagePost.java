/*
 * An image post, which adds a title, description and image path to the common post fields. It
 * answers true to isImage and starts out unsaved.
 */
package com.valromex.model;

public class ImagePost extends Post {
    private String imagePath;
    /**
     * Title and description default to an empty string rather than null, while imagePath stays
     * null until set.
     */
    private String title = "";
    private String description = "";

    public ImagePost() {
        // Sets the flag to false, since the base class would otherwise leave it null.
        setSaved(false);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public Boolean isImage() {
        return true;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getTitle() {
        return this.title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImagePath() {
        return this.imagePath;
    }

    public String getDescription() {
        return this.description;
    }
}
