// Stands in for Umeng's UMWeb: a web link to share, with its title, description and thumbnail.
package com.umeng.socialize.media;

public class UMWeb {
    private String title;
    private String description;

    /**
     * The URL is not kept here, unlike Umeng's UMWeb.
     */
    public UMWeb(String url) {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setThumb(UMImage thumb) {
    }
}
