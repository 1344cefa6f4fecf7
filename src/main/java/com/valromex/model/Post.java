/*
 * The shared post fields (id, url, saved flag and saved page html) used by both image and text
 * posts. isImage defaults to true, and each subclass overrides it.
 */
package com.valromex.model;

public class Post {
    /**
     * Boxed, so it is null until setSaved is called; both subclasses set it to false in their
     * constructors.
     */
    private Boolean saved;
    private String id;
    private String url;
    private String savedHtml;

    public Boolean isImage() {
        // The base type counts as an image, so only a subclass that overrides this can answer
        // false.
        return true;
    }

    public String getUrl() {
        return this.url;
    }

    public void setSaved(Boolean saved) {
        this.saved = saved;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Boolean getSaved() {
        return saved;
    }

    public void setSavedHtml(String savedHtml) {
        this.savedHtml = savedHtml;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSavedHtml() {
        return savedHtml;
    }
}
