/*
 * A title and link address set once in the constructor and only read through the getters
 * afterwards.
 */
package com.brirovio.brotv.item;

/**
 * One playable link: the name shown in the list and the address handed to PlayViewActivity.
 */
public class LinkListItem {
    private String title;
    private String linkUrl;

    public LinkListItem(String title, String linkUrl) {
        this.title = title;
        this.linkUrl = linkUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getLinkUrl() {
        return linkUrl;
    }
}
