/*
 * Ties a caller-supplied ProgressDialog to page loads, showing it on every page start and
 * dismissing it on every finish. After each load it also asks the loaded page to pass its full
 * markup back to the app.
 */
package com.brirovio.brotv.webview;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the progress dialog while a page loads. When it has finished, the page hands its HTML to
 * CustomJavascriptInterface.findUrlFromOpenload.
 */
public class SsoWebViewClient extends WebViewClient {

    private ProgressDialog progressDialog;

    public SsoWebViewClient(ProgressDialog progressDialog) {
        this.progressDialog = progressDialog;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        progressDialog.show();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        progressDialog.dismiss();
        // The javascript: URL runs inside the page and calls the object registered on window under
        // CustomJavascriptInterface.JS_TAG. The call only reaches the app if that interface was
        // added to the WebView under that name.
        view.loadUrl("javascript:window." + CustomJavascriptInterface.JS_TAG
                + ".findUrlFromOpenload(document.documentElement.outerHTML);");
    }
}
