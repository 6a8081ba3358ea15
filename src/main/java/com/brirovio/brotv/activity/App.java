package com.brirovio.brotv.activity;

import android.app.Application;

public class App extends Application {

    /**
     * The first group captures the inner text of the span whose id is streamurj.
     */
    public static String streamUrlPattern = "<span.*id=\"streamurj\".*>(.*?)</span>";
}
