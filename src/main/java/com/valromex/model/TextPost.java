/*
 * A text post holding a body text plus title and description. It answers false to isImage, which
 * is the test the fragments use before casting a row to this type.
 */
package com.valromex.model;

public class TextPost extends Post {

    /**
     * All three fields start as an empty string, so the getters return "" until a setter supplies
     * another value.
     */
    private String text = "";
    private String title = "";
    private String description = "";

    public TextPost() {
        // Initialises the flag to false so it is never null for a new text post.
        setSaved(false);
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public Boolean isImage() {
        return false;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return this.text;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTitle() {
        return this.title;
    }

    public String getDescription() {
        return this.description;
    }
}
