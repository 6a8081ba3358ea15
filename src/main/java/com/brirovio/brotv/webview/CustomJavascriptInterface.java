/*
 * Takes page HTML from WebView script and reports either a video source URL or failure through
 * OpenloadListener. Pages containing "mime=true" are parsed with Jsoup, and the trimmed src of the
 * first video element goes to openViewDialog; any other page goes to openFailDialog.
 */
package com.brirovio.brotv.webview;

import android.content.Context;
import android.webkit.JavascriptInterface;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class CustomJavascriptInterface {

    public static final String JS_TAG = "android";

    private OpenloadListener onFindUrlFromOpenloadListener;

    private Context context;


    public interface OpenloadListener {
        public void openViewDialog(String url);

        public void openFailDialog();
    }

    public CustomJavascriptInterface(Context context, OpenloadListener openloadListener) {
        this.context = context;
        this.onFindUrlFromOpenloadListener = openloadListener;
    }


    /**
     * Script calls this on a WebView background thread, not the UI thread, so listener code that
     * touches views has to move to the UI thread itself.
     */
    @JavascriptInterface
    public void findUrlFromOpenload(String html) {

        if (html.contains("mime=true")) {
            Document document = Jsoup.parse(html);

            // eq(1) is empty when the document has fewer than two meta tags, so the listener
            // still runs.
            document.getElementsByTag("meta").eq(1).attr("content");

            String url = "";
            try {
                // With no video tag, first() returns null and the exception is swallowed, so
                // openViewDialog receives an empty string.
                url = document.getElementsByTag("video").first().attr("src").trim();
            } catch (Exception e) {
            }

            if (onFindUrlFromOpenloadListener != null) {
                onFindUrlFromOpenloadListener.openViewDialog(url);
            }
        } else {
            if (onFindUrlFromOpenloadListener != null) {
                onFindUrlFromOpenloadListener.openFailDialog();
            }
        }
    }
}
