/*
 * A plain data holder whose two string fields are exposed only through getters.
 */
package com.brirovio.brotv.item;

/**
 * One live channel row of LiveListViewAdapter: its name and stream address.
 */
public class LiveListItem {
    private String title;
    private String url;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
