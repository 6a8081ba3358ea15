/*
 * A value object built by the list fragments from one scraped entry. Its getters pass the image,
 * title and link address to PlayListActivity as intent extras.
 */
package com.brirovio.brotv.item;

/**
 * One row of a list page: thumbnail, title, the address of its link page and its update date.
 */
public class PlayListItem {
    private String imgUrl;
    private String title;
    private String listUrl;
    private String updateDt;

    public PlayListItem(String imgUrl, String title, String listUrl, String updateDt) {
        this.imgUrl = imgUrl;
        this.title = title;
        this.listUrl = listUrl;
        this.updateDt = updateDt;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getListUrl() {
        return listUrl;
    }
}
