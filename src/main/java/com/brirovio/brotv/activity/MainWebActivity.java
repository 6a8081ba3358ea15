/*
 * Shows a full-screen WebView portal that routes the user into the native screens. Links whose
 * address names one of the servers start MainActivity with that server name, store links go to
 * another app, and anything else loads in place. Pages that open new windows get a detached
 * WebView whose navigations are all sent out to another app. The back key walks the page history
 * first; once none is left, it must be pressed twice within two seconds to leave.
 */
package com.brirovio.brotv.activity;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebSettings.RenderPriority;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.brirovio.brotv.R;

public class MainWebActivity extends AppCompatActivity {

    private static final String TAG = "MainWebActivity";
    private ProgressDialog mProgressDialog;
    private String mCurrentUrl;
    private Context context = this;
    private InterstitialAd interstitialAd;
    private final long FINISH_INTERVAL_TIME = 2000;
    private long backPressedTime = 0;
    /**
     * Set by the link handler just before ServerIntent, which sends it as the Server extra.
     */
    public String Server = "";
    public String tvwangURL ="";

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//타이틀바 삭제
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN); //상태바 삭제
        setContentView(R.layout.activity_mainweb);

        mWebView = (WebView) findViewById(R.id.activity_main_webview);
        setAd();


        // Enable Javascript
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Multiple-window support makes the WebView call onCreateWindow below for pages that open
        // a new window; without it such pages load in place.
        webSettings.setSupportMultipleWindows(true);

        //웹뷰 캐시 제거.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        //3.렌더링 우선순위
        webSettings.setRenderPriority(RenderPriority.HIGH);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        //4.오버뷰 모드
        webSettings.setLoadWithOverviewMode(true);

        //5.파일 접근
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);

        //6.img
        webSettings.setLoadsImagesAutomatically(true);

        //7.플러그인
        webSettings.setPluginState(PluginState.ON);

        //8.새창들추가
        webSettings.setSupportMultipleWindows(true);


        webSettings.setAppCacheEnabled(true);
        webSettings.setSaveFormData(true);
        webSettings.setUseWideViewPort(false);

        mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // Server links open MainActivity, store links open externally, the rest load in the WebView

        mWebView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Matching is by substring and in this order, so an address containing both tvwang
                // and kkull goes to tvwang. Returning true in every branch stops the WebView's own
                // loading; the last branch loads the address itself after the toast.
                if(url.contains("tvwang")) {
                    Server ="tvwang";
                    ServerIntent();
                }else if(url.contains("otgtv")){
                    Server = "otgtv";
                    ServerIntent();
                }else if(url.contains("kkull")){
                    Server = "kkull";
                    ServerIntent();
                }else if(url.contains("onesto")||url.contains("play.google")){
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startOutside(intent);
                }else{
                    Toast.makeText(MainWebActivity.this,"잠시만 기다려주세요.\n로딩중 입니다.",Toast.LENGTH_LONG).show();
                    view.loadUrl(url);
                }
                return true;
            }

        });

        // Popups open their links in an external app


        mWebView.setWebChromeClient(new WebChromeClient(){
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                // The popup view is never added to the layout; it exists only so its navigations
                // reach the client set below. The transport must hold it before sendToTarget,
                // which hands it back to the page that asked for the window.
                WebView popupWebView = new WebView(MainWebActivity.this);
                WebView.WebViewTransport transport = (WebView.WebViewTransport)resultMsg.obj;
                transport.setWebView(popupWebView);

                resultMsg.sendToTarget();
                popupWebView.setWebViewClient(new WebViewClient(){
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startOutside(intent);
                        return true;
                    }
                });
                return true;
            }
        });

        // Load the start page
        mWebView.loadUrl("http://portal.example/start");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //Key = Back 일때 실행문
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * Opens an address in another app. A store scheme with no app installed to take it only
     * toasts.
     */
    private void startOutside(Intent intent){
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(MainWebActivity.this,"실행할 수 있는 앱이 없습니다.",Toast.LENGTH_SHORT).show();
        }
    }
    public void ServerIntent(){
        // REORDER_TO_FRONT brings an existing MainActivity in the task to the front instead of
        // creating another one.
        Intent intent = new Intent(MainWebActivity.this, MainActivity.class);
        intent.putExtra("Server",Server);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }
    public void setAd(){

        //상단배너광고
        AdView mUpperAdView = (AdView) findViewById(R.id.adView_upper);
        AdRequest adRequest = new AdRequest.Builder().build();
        mUpperAdView.loadAd(adRequest);
        //전면광고
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new AdListener() {
            public void onAdLoaded() {
                super.onAdLoaded();
                interstitialAd.show();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // A second press within FINISH_INTERVAL_TIME leaves; otherwise the time is stored and a
        // hint shown. With presses at 10000 and 11500 ms the gap is 1500, so the activity closes;
        // at 10000 and 12500 the gap is 2500, so a new window starts. The first press compares
        // against 0, so its gap is the whole clock value and it only stores. The 0 <= check
        // refuses a negative gap if the clock moved backward.
        long tempTime = System.currentTimeMillis();
        long intervalTime = tempTime - backPressedTime;

        if (0 <= intervalTime && FINISH_INTERVAL_TIME >= intervalTime)
        {
            super.onBackPressed();
        }

        else
        {
            backPressedTime = tempTime;
            Toast.makeText(this, "뒤로 버튼을 한번 더 누르면 종료됩니다.", Toast.LENGTH_SHORT).show();
        }
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
