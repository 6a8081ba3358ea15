/*
 * Plays a video link passed in through intent extras, either in an external player, inside the
 * embedded WebView, or after a background task resolves a playable stream address. onCreate reads
 * the 'finalUrl', 'title' and 'tag' extras, configures the WebView, and picks a route by tag: '1'
 * uses the URL as given, '0' runs GetVideoAddr to scrape or query a stream address, and '2' runs
 * GetVideoOpenload, which loads the URL in the WebView. The tasks share the activity fields
 * finalUrl, urlPath, linktube and mProgressDialog, showing the dialog before their work and
 * dismissing it afterwards. myWebChromeClient swaps the WebView for a full-screen container while
 * page video is in custom view mode, and the back key and onStop undo that swap.
 */
package com.brirovio.brotv.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.brirovio.brotv.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

/**
 * mCustomView is non-null exactly while a custom view is attached to customViewContainer, and the
 * lifecycle and key handlers below use that to keep the WebView and the container in step.
 */
public class PlayViewActivity extends Activity {
    /**
     * Used as the log tag for every Log.d call in this activity.
     */
    private final String TAG = " PlayViewActivity - ";
    private WebView webView;
    /**
     * Holds the callback that arrived with the current custom view; onHideCustomView invokes it so
     * the page learns that the view has gone.
     */
    private WebChromeClient.CustomViewCallback customViewCallback;
    private myWebViewClient mWebViewClient;
    private myWebChromeClient mWebChromeClient;
    /**
     * tag selects the route in onCreate and defaults to '0'. GetVideoAddr and GetLiveView rewrite
     * finalUrl in place, so after a task has run it may no longer hold the intent value.
     */
    private String title, finalUrl, tag;
    /**
     * The resolved stream address written by GetVideoAddr; an empty string means nothing has been
     * resolved yet.
     */
    private String urlPath = "";
    /**
     * Set only by GetVideoAddr, to the link as received before it is rewritten into a json query,
     * so onPostExecute can load the original page when that query fails.
     */
    private String linktube;
    private ProgressDialog mProgressDialog;
    /**
     * The page's full-screen view while it is shown; null otherwise.
     */
    private View mCustomView;
    private FrameLayout customViewContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title removal and full-screen flags come before setContentView, because the platform
        // requires window features to be requested before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_playview);

        // The default makes a missing or empty 'tag' extra take the GetVideoAddr route.
        tag = "0";

        Intent intent = getIntent();
        finalUrl = (String) intent.getSerializableExtra("finalUrl");
        title = (String) intent.getSerializableExtra("title");
        // Any other tag value is cast to String, so the caller must put a String under this key.
        if (intent.getSerializableExtra("tag") != null) {
            if (!intent.getSerializableExtra("tag").equals("")) {
                tag = (String) intent.getSerializableExtra("tag");
            }
        }
        customViewContainer = (FrameLayout) findViewById(R.id.customViewContainer);
        webView = (WebView) findViewById(R.id.webView);
        // Every download the page starts is handed to the system DownloadManager, saved in the
        // public Downloads directory under the fixed name 'download' and announced by a
        // notification when it completes. The suggested file name and mime type passed here are
        // not applied to the request.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Log.d(TAG, "download start");
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                request.allowScanningByMediaScanner();
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "download");
                DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                dm.enqueue(request);
            }
        });

        mWebViewClient = new myWebViewClient();
        webView.setWebViewClient(mWebViewClient);
        mWebChromeClient = new myWebChromeClient();
        webView.setWebChromeClient(mWebChromeClient);
        // Enables JavaScript and script-opened windows, bypasses the cache for loads, and blocks
        // file URLs from reading other origins.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setSupportMultipleWindows(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setSaveFormData(true);
        webView.getSettings().setUseWideViewPort(false);
        // Hardware layering lets video in the page render on the GPU.
        webView.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);
        Log.d(TAG, finalUrl);
        // Routing: for tag '1', a URL containing 'm3u8' goes to an external player and any other
        // URL loads in the WebView. Tags '0' and '2' start background tasks, and any other tag
        // leaves the view blank.
        if (tag.equals("1")) {
            Toast.makeText(this, title, Toast.LENGTH_LONG).show();
            if (finalUrl.contains("m3u8")) {
                PlayVideoURL(finalUrl);
                Toast.makeText(this, "네트워크 상태에 따라 로딩이 오래 걸릴 수 있습니다.", Toast.LENGTH_LONG).show();
            } else
                webView.loadUrl(finalUrl);
        } else if (tag.equals("0"))
            new GetVideoAddr().execute();
        else if (tag.equals("2"))
            new GetVideoOpenload().execute();

    }

    /**
     * Asks the system for an activity that can show the URI as video/mp4, whatever the real format
     * is; HLS m3u8 links also come here. If no app can handle it, the exception is only printed
     * and nothing is shown.
     */
    public void PlayVideoURL(String result) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri = Uri.parse(result);
            intent.setDataAndType(uri, "video/mp4");
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Blocking HTTPS GET that returns the body joined without line breaks, because readLine strips
     * them. It returns null on any status other than 200 or on an IOException. requestUrl must use
     * https because of the HttpsURLConnection cast, and the method must run off the main thread.
     */
    public String RequestLive(String requestUrl) {
        String line;
        StringBuffer output = new StringBuffer();
        try {
            URL url = new URL(requestUrl);

            HttpsURLConnection connection = (HttpsURLConnection) url
                    .openConnection();

            connection.setRequestMethod("GET");
            connection.setRequestProperty("Accept", "*/*");

            int resCode = connection.getResponseCode();
            System.out.println("resCode : " + resCode);

            if (resCode != HttpsURLConnection.HTTP_OK) {
                return null;
            }

            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            while ((line = reader.readLine()) != null) {
                output.append(line);
            }
            reader.close();
            connection.disconnect();

            return output.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * True while the page's full-screen view replaces the WebView.
     */
    public boolean inCustomView() {
        return (mCustomView != null);
    }

    /**
     * Routes through the chrome client so the view swap and the page callback happen in one place.
     */
    public void hideCustomView() {
        mWebChromeClient.onHideCustomView();
    }

    @Override
    protected void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
    }

    /**
     * Stopping the activity leaves full screen first, which restores the WebView and tells the
     * page that its custom view has been hidden.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (inCustomView()) {
            hideCustomView();
        }
    }

    /**
     * Back closes a custom view first, then steps back through WebView history. When the WebView
     * has no history, the key goes to the default Activity handling, even if a custom view is
     * showing.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if (webView.canGoBack()) {
                if (inCustomView()) {
                    hideCustomView();
                    return true;
                }
                if ((mCustomView == null) && webView.canGoBack()) {
                    webView.goBack();
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Same request and return rules as RequestLive. GetVideoAddr uses it for each JSON quality
     * query, so a null result means a failed request rather than a missing field.
     */
    public String RequestHttpDailymotionGet(String requestUrl) {
        String line;
        StringBuffer output = new StringBuffer();
        try {
            URL url = new URL(requestUrl);

            HttpsURLConnection connection = (HttpsURLConnection) url
                    .openConnection();

            connection.setRequestMethod("GET");
            connection.setRequestProperty("Accept", "*/*");

            int resCode = connection.getResponseCode();
            System.out.println("resCode : " + resCode);

            if (resCode != HttpsURLConnection.HTTP_OK) {
                return null;
            }

            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            while ((line = reader.readLine()) != null) {
                output.append(line);
            }
            reader.close();
            connection.disconnect();

            return output.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds the dlticket URL from fileId and sends a POST with no body. Any cookie the WebView's
     * CookieManager holds for that URL is attached under a 'path' header. The result is the body
     * without line breaks, or null on a non-200 status or an IOException.
     */
    public String RequestHttpOpenloadGet(String fileId) {
        String line;
        StringBuffer output = new StringBuffer();
        try {
            String requestUrl = "https://api.openload.co/1/file/dlticket?file=" + fileId;
            URL url = new URL(requestUrl);

            HttpsURLConnection connection = (HttpsURLConnection) url
                    .openConnection();

            connection.setRequestMethod("POST");
            connection.setRequestProperty("ticket", "*/*");
            String cookie = CookieManager.getInstance().getCookie(requestUrl);
            if (cookie != null)
                connection.setRequestProperty("path", cookie);
            int resCode = connection.getResponseCode();
            System.out.println("resCode : " + resCode);

            if (resCode != HttpsURLConnection.HTTP_OK) {
                return null;
            }

            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            while ((line = reader.readLine()) != null) {
                output.append(line);
            }
            reader.close();
            connection.disconnect();

            return output.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Resolves finalUrl into a playable address in urlPath using host-specific rules, then routes
     * it in onPostExecute. The host checks in doInBackground are independent ifs, so a URL that
     * matches several substrings runs several rules, and the last one to assign urlPath wins.
     */
    public class GetVideoAddr extends AsyncTask<Void, Void, Void> {
        String PlayHD = "";
        String dailyUrl = "";
        /**
         * Field names appended to the JSON query, tried in this order until a response no longer
         * contains the text 'null'.
         */
        String daily_PlayHD = "stream_h264_hd_url";
        String daily_PlayHD2 = "stream_h264_hq_url";
        String daily_PlayHD3 = "stream_h264_url";
        String daily_PlayHD4 = "stream_h264_ld_url";
        /**
         * Holds the most recent query response, or null after a failed request.
         */
        String daily_URLcheck = "";
        String kvid_Temp = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog = new ProgressDialog(PlayViewActivity.this);
            mProgressDialog.setTitle("잠시만 기다려 주세요.");
            mProgressDialog.setMessage("화면 로딩중입니다.");
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.show();
        }

        @TargetApi(Build.VERSION_CODES.KITKAT)
        @Override
        protected Void doInBackground(Void... params) {
            try {
                // A meevideo link is first turned into an embed URL, so both hosts then reach the
                // embed branch below.
                if(finalUrl.contains("dailymotion") || finalUrl.contains("meevideo")) {
                    linktube = finalUrl;
                    if (finalUrl.contains("meevideo")) {
                        // Takes everything after the first "=" as the video id. For "...?v=abc?x"
                        // this gives "abc?x"; the cut at the last "?" below leaves "abc".
                        finalUrl = finalUrl.substring(finalUrl.indexOf("=") + 1, finalUrl.length());
                        finalUrl = "https://www.dailymotion.com/embed/video/" + finalUrl;
                        if (finalUrl.contains("?")) finalUrl = finalUrl.substring(0, finalUrl.lastIndexOf("?"));
                        Log.d(TAG, "finalUrl :  " + finalUrl);
                    }
                    // Example: '.../embed/video/abc' becomes '.../json/video/abc?fields=', and the
                    // first query asks for '...?fields=stream_h264_hd_url'. replace changes every
                    // occurrence of 'embed' in the URL, not just the first.
                    if (finalUrl.contains("embed")) {
                        finalUrl = finalUrl.replace("embed", "json") + "?fields=";
                        dailyUrl = finalUrl + daily_PlayHD;
                        daily_URLcheck = RequestHttpDailymotionGet(dailyUrl);
                        // When the first request fails, urlPath keeps the json URL. onPostExecute
                        // recognises it by 'json' and loads linktube in the WebView instead.
                        if (daily_URLcheck == null) urlPath = finalUrl;
                        else {
                            // A response containing 'null' means that quality is absent, and only
                            // then is the next field queried. If one of these later requests
                            // fails, daily_URLcheck becomes null, the next contains call throws,
                            // and control ends in the catch below with urlPath still empty.
                            if (daily_URLcheck.contains("null")) {
                                dailyUrl = finalUrl + daily_PlayHD2;
                                daily_URLcheck = RequestHttpDailymotionGet(dailyUrl);
                            }
                            if (daily_URLcheck.contains("null")) {
                                dailyUrl = finalUrl + daily_PlayHD3;
                                daily_URLcheck = RequestHttpDailymotionGet(dailyUrl);
                            }
                            if (daily_URLcheck.contains("null")) {
                                dailyUrl = finalUrl + daily_PlayHD4;
                                daily_URLcheck = RequestHttpDailymotionGet(dailyUrl);
                            }
                            urlPath = daily_URLcheck.substring(daily_URLcheck.indexOf(":") + 2, daily_URLcheck.length() - 2);
                            urlPath = urlPath.replaceAll("\\\\", "");

                            Log.d(TAG, "urlPath :  " + urlPath);
                        }
                    }
                }
                // The page address is everything after the first '=' in finalUrl, and that page is
                // fetched with jsoup. With several <source> tags the loop keeps the last src; with
                // none, urlPath is left as it was.
                if (finalUrl.contains("komatv")) {
                    kvid_Temp = finalUrl.substring(finalUrl.indexOf("=") + 1, finalUrl.length());
                    Document document = Jsoup.connect(kvid_Temp).userAgent("Chrome").timeout(10000).get();
                    Elements link = document.select("source");
                    for (int i = 0; i < link.size(); i++) {
                        PlayHD = link.get(i).attr("label");
                        urlPath = link.get(i).attr("src");
                        Log.d(TAG, "urlPath :  " + urlPath);
                    }
                    Log.d(TAG, "finalUrl :  " + finalUrl);
                }

                // Same scrape as above, applied to finalUrl itself.
                if (finalUrl.contains("dramacools")|| finalUrl.contains("k-vid")|| finalUrl.contains("ilovevid.com")) {
                    Document document = Jsoup.connect(finalUrl).userAgent("Chrome").timeout(10000).get();
                    Elements link = document.select("source");
                    for (int i = 0; i < link.size(); i++) {
                        PlayHD = link.get(i).attr("label");
                        urlPath = link.get(i).attr("src");
                        Log.d(TAG, "urlPath :  " + urlPath);
                    }
                }
                if (finalUrl.contains("rapidvideo")) {
                    Document document = Jsoup.connect(finalUrl).userAgent("Chrome").timeout(10000).get();
                    Elements link = document.select("source");
                    // This takes the first source. Fewer sources throws, the catch below swallows
                    // it, and the empty-address fallback at the end of the try is skipped.
                    urlPath = link.get(0).attr("src");
                }
                // Takes the second <source>, so a page with fewer than two ends in the catch just
                // like the rapidvideo case.
                if (finalUrl.contains("estream.to")) {
                    Document document = Jsoup.connect(finalUrl).userAgent("Chrome").timeout(10000).get();
                    Elements link = document.select("source");
                    urlPath = link.get(1).attr("src");
                }
                // When no rule found an address, the raw finalUrl is used, and onPostExecute then
                // routes it like any other address.
                if (urlPath.equals(""))
                    urlPath = finalUrl;

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Runs on the main thread after the dialog work is done and routes urlPath by substring;
         * the first matching branch wins. An empty urlPath is replaced by finalUrl first, so the
         * link-removed toast appears only when finalUrl is also empty.
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            mProgressDialog.dismiss();
            Log.d(TAG, "urlPath : " + urlPath);
            if (urlPath.equals(""))
                urlPath = finalUrl;
            // 'json' or 'url' anywhere in the address, covering the failed json query and any
            // address containing 'url', sends the WebView to linktube.
            if (urlPath.contains("json") ||
                    urlPath.contains("url")) {
                webView.loadUrl(linktube);
            } else if (urlPath.equals(""))
                Toast.makeText(PlayViewActivity.this, "링크가 삭제 되었습니다. 다른 링크를 이용해 주세요.", Toast.LENGTH_LONG).show();
            else if (urlPath.contains("dailymotion") || finalUrl.contains("rapidvideo") || finalUrl.contains("estream.to")) {
                // The rapidvideo and estream.to checks test finalUrl, not urlPath, so once this
                // branch is reached those hosts always play externally.
                PlayVideoURL(urlPath);

            } else if (urlPath.contains("openload.co")) {

                // Hands the address to RedirectOpenloadActivity under the 'PlayOpenloadURL' extra.
                Intent intent = new Intent(PlayViewActivity.this, RedirectOpenloadActivity.class);
                intent.putExtra("PlayOpenloadURL", urlPath);
                startActivity(intent);
            } else if (urlPath.contains("gdriveplayer") || urlPath.contains("ilovevid") || urlPath.contains("gogovid") || urlPath.contains("goo.gl")) {
                // Lets the system pick an app to view the address, outside this activity.
                Intent intentb1 = new Intent(Intent.ACTION_VIEW, Uri.parse(urlPath));
                startActivity(intentb1);
                // Showing the same toast twice queues it, so the message stays on screen twice as
                // long.
                Toast.makeText(PlayViewActivity.this, "재생 버튼 클릭 후 팝업 광고가 나오면 \n즉시 닫고(뒤로가기) 후 시청하시기 바랍니다.", Toast.LENGTH_LONG).show();
                Toast.makeText(PlayViewActivity.this, "재생 버튼 클릭 후 팝업 광고가 나오면 \n즉시 닫고(뒤로가기) 후 시청하시기 바랍니다.", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(PlayViewActivity.this, "재생 버튼을 여러번 클릭하세요.", Toast.LENGTH_LONG).show();
                Toast.makeText(PlayViewActivity.this, "재생 버튼을 여러번 클릭하세요.", Toast.LENGTH_LONG).show();
                Log.d(TAG, "final : " + urlPath);
                // Anything unmatched loads in the embedded WebView.
                webView.loadUrl(urlPath);
            }
        }
    }

    /**
     * Scrapes an HLS address from the third <script> element of the finalUrl page and plays it
     * externally. It needs at least three scripts on the page, or get(2) throws into the catch.
     */
    public class GetLiveView extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog = new ProgressDialog(PlayViewActivity.this);
            mProgressDialog.setTitle("잠시만 기다려 주세요.");
            mProgressDialog.setMessage("화면 로딩중입니다.");
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                Document props = Jsoup.connect(finalUrl).timeout(15000).userAgent("Chrome").get();
                String temp = props.select("script").get(2).toString();
                // skip past the "x-mpegurl" marker and the characters that follow it up to the stream URL
                int length = "x-mpegurl".length() + 9;
                // 'x-mpegurl'.length() is 9, so x lands 18 characters after the start of the
                // marker, nine past its end. The address runs from there to the next double quote.
                int x = temp.indexOf("x-mpegurl") + length;
                // If no quote follows, indexOf returns -1 and substring(x, x - 1) throws. The
                // catch then leaves finalUrl as the page URL, which onPostExecute plays as it is.
                finalUrl = temp.substring(x, x + temp.substring(x).indexOf("\""));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            mProgressDialog.dismiss();
            // Plays whatever finalUrl holds, whether scraped or unchanged.
            PlayVideoURL(finalUrl);
        }

    }
    /**
     * Does no network work in the background step: it copies finalUrl and loads it in the WebView
     * after two queued toasts.
     */
    public class GetVideoOpenload extends AsyncTask<Void, Void, Void> {
        /**
         * This field shadows the activity's urlPath, so the activity field is never changed by
         * this task.
         */
        String urlPath = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            mProgressDialog = new ProgressDialog(PlayViewActivity.this);
            mProgressDialog.setTitle("잠시만 기다려 주세요.");
            mProgressDialog.setMessage("화면 로딩중입니다.");
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.show();
        }

        @TargetApi(Build.VERSION_CODES.KITKAT)
        @Override
        protected Void doInBackground(Void... params) {
            try {
                urlPath = finalUrl;
           } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            mProgressDialog.dismiss();
            Toast.makeText(PlayViewActivity.this, "재생 버튼을 여러번 클릭하세요.", Toast.LENGTH_LONG).show();
            Toast.makeText(PlayViewActivity.this, "재생 버튼을 여러번 클릭하세요.", Toast.LENGTH_LONG).show();
            webView.loadUrl(urlPath);
        }
    }
    /**
     * Offers two choices. The first runs GetVideoOpenload to load finalUrl in the WebView, and the
     * other passes the activity's urlPath to RedirectOpenloadActivity. Choices are matched by item
     * text, so renaming an item in the items array must be matched in the equals check.
     */
    private void startView() {
        final CharSequence[] items = {"웹 재생","바로재생&다운로드"};
        AlertDialog.Builder builder = new AlertDialog.Builder(PlayViewActivity.this);
        builder.setIcon(R.drawable.icon).setTitle("재생 방법을 선택하세요.");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if(items[id].equals("웹 재생")) {
                    new GetVideoOpenload().execute();

                    dialog.dismiss();
                }
                else {
                    Intent intent = new Intent(PlayViewActivity.this, RedirectOpenloadActivity.class);
                    intent.putExtra("PlayOpenloadURL", urlPath);
                    startActivity(intent);
                    dialog.dismiss();
                }
            }
        }).setNegativeButton("취소", null).setCancelable(false).create().show();
    }
    /**
     * Delegates to the default, which returns false, so every navigation stays inside this WebView
     * rather than being handed to another app.
     */
    class myWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    /**
     * Implements full-screen video by moving the page's view into customViewContainer and hiding
     * the WebView until the page or the activity ends it.
     */
    class myWebChromeClient extends WebChromeClient {
        private Bitmap mDefaultVideoPoster;
        private View mVideoProgressView;

        /**
         * requestedOrientation is ignored, so the view is shown exactly as in the two-argument
         * form.
         */
        @Override
        public void onShowCustomView(View view, int requestedOrientation, WebChromeClient.CustomViewCallback callback) {
            onShowCustomView(view, callback);
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // A second show request while one is active is refused at once through its own
            // callback, so at most one custom view is attached.
            if (mCustomView != null) {
                callback.onCustomViewHidden();
                return;
            }
            mCustomView = view;
            // The WebView is hidden before the view is added, so only the full-screen view is
            // visible.
            webView.setVisibility(View.GONE);
            customViewContainer.setVisibility(View.VISIBLE);
            customViewContainer.addView(view);
            // Stored so that onHideCustomView can notify the page later.
            customViewCallback = callback;
        }

        /**
         * Inflated on first request and then reused for every later video load.
         */
        @Override
        public View getVideoLoadingProgressView() {
            if (mVideoProgressView == null) {
                LayoutInflater inflater = LayoutInflater.from(PlayViewActivity.this);
                mVideoProgressView = inflater.inflate(R.layout.video_progress, null);
            }
            return mVideoProgressView;
        }

        /**
         * The early return makes repeated hide calls, from the back key or onStop, do nothing when
         * no view is shown.
         */
        @Override
        public void onHideCustomView() {
            super.onHideCustomView();
            if (mCustomView == null)
                return;

            // The WebView is restored and the view detached before the callback runs. mCustomView
            // is cleared last, so inCustomView stays true until the teardown is complete.
            webView.setVisibility(View.VISIBLE);
            customViewContainer.setVisibility(View.GONE);

            mCustomView.setVisibility(View.GONE);

            customViewContainer.removeView(mCustomView);
            customViewCallback.onCustomViewHidden();

            mCustomView = null;
        }
    }
}
