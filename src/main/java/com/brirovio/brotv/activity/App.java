package com.brirovio.brotv.activity;

import android.app.Application;

public class App extends Application {

    /**
     * The first group captures the inner text of the span whose id is streamurj. The tag's
     * attributes stop at its own '>', so later spans on the same line are not taken.
     */
    public static String streamUrlPattern = "<span[^>]*id=\"streamurj\"[^>]*>(.*?)</span>";
}
