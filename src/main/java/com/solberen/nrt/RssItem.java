/*
 * Immutable holder for one feed story's title, link, image URL and description. The constructor
 * fills it once, and the list and its click handler read it through getters.
 */
package com.solberen.nrt;

/**
 * One story of a feed, as NrtRssParser reads it.
 */
public class RssItem {

    private final String title;
    private final String link;
    private final String imgUrl;
    private final String desc;

    public RssItem(String title, String link, String imgUrl, String desc) {
        this.title = title;
        this.link = link;
        this.imgUrl = imgUrl;
        this.desc = desc;
    }

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }

    public String getImgUrl() {
        return imgUrl;
    }
}
