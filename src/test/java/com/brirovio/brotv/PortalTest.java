/*
 * Tests MainWebActivity, the portal screen, by calling its WebViewClient and WebChromeClient
 * callbacks and key handlers directly, then reading what it started, loaded or toasted. No Sites
 * rule is needed, because the shadow WebView records loads without fetching them. start() must run
 * first in each test, since follow() and popup() read the portal and webView fields it sets.
 */
package com.brirovio.brotv;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.brirovio.brotv.activity.MainActivity;
import com.brirovio.brotv.activity.MainWebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PortalTest {

    private MainWebActivity portal;
    private WebView webView;

    private void start() {
        portal = Robolectric.buildActivity(MainWebActivity.class).setup().get();
        webView = portal.findViewById(R.id.activity_main_webview);
    }

    /**
     * The client must claim every address, returning true even when the portal then loads it
     * itself. The intent is null when nothing started.
     */
    private Intent follow(String url) {
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url));
        return shadowOf(portal).getNextStartedActivity();
    }

    @Test
    public void launcherActivityStartsAndLoadsThePortal() throws Exception {
        // Resolves the launcher entry from the manifest rather than naming a class, so the test
        // follows whichever activity is declared as launcher.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
        Activity activity = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), launch).setup().get();

        assertEquals("com.brirovio.brotv.activity.MainWebActivity", activity.getClass().getName());
        WebView webView = activity.findViewById(R.id.activity_main_webview);
        assertEquals("http://portal.example/start", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void serverLinksOpenMainActivityWithTheirServer() {
        start();
        // Each pair is an address and the Server extra it must yield. The first shows that a query
        // naming another server does not change the choice.
        String[][] links = {{"http://portal.example/tvwang?from=kkull", "tvwang"}, {"http://portal.example/otgtv", "otgtv"},
                {"http://portal.example/kkull", "kkull"}};
        for (String[] link : links) {
            Intent intent = follow(link[0]);
            assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(link[1], intent.getStringExtra("Server"));
            // REORDER_TO_FRONT brings a running MainActivity forward instead of stacking a second
            // one.
            assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
        }
    }

    @Test
    public void storeLinksOpenOutsideAndOtherLinksLoadInPlace() {
        start();
        for (String store : new String[]{"http://onesto.re/app", "https://play.google.com/store/apps"}) {
            Intent intent = follow(store);
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(store, intent.getDataString());
        }
        // An ordinary portal address starts nothing and loads in the same WebView, with a toast.
        assertNull(follow("http://portal.example/news"));
        assertEquals("http://portal.example/news", shadowOf(webView).getLastLoadedUrl());
        assertEquals("잠시만 기다려주세요.\n로딩중 입니다.", ShadowToast.getTextOfLatestToast());
    }

    private WebView popup() {
        // onCreateWindow returns the new WebView through a WebViewTransport carried as the
        // message's obj. The message needs a target handler, and the transport then yields the
        // popup the app built.
        WebView.WebViewTransport transport = webView.new WebViewTransport();
        Message message = Message.obtain(new Handler(Looper.getMainLooper()));
        message.obj = transport;
        assertTrue(shadowOf(webView).getWebChromeClient().onCreateWindow(webView, false, true, message));
        return transport.getWebView();
    }

    @Test
    public void aPopupOpensItsFirstAddressOutside() {
        start();
        WebView popup = popup();
        // The popup's first address leaves the app as a view intent instead of loading in the
        // popup.
        assertTrue(shadowOf(popup).getWebViewClient().shouldOverrideUrlLoading(popup, "http://ads.example/page"));
        Intent intent = shadowOf(portal).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://ads.example/page", intent.getDataString());
    }

    @Test
    public void backWalksHistoryThenNeedsTwoPressesToExit() {
        start();
        shadowOf(webView).setCanGoBack(true);
        assertTrue(portal.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowOf(webView).getGoBackInvocations());

        shadowOf(webView).setCanGoBack(false);
        // Without history, the first back only toasts and the activity keeps running; the second
        // back finishes it.
        portal.onBackPressed();
        assertEquals("뒤로 버튼을 한번 더 누르면 종료됩니다.", ShadowToast.getTextOfLatestToast());
        assertFalse(portal.isFinishing());
        portal.onBackPressed();
        assertTrue(portal.isFinishing());
    }

    @Test
    public void aStoreLinkOrPopupThatNoAppOpensOnlyToasts() {
        start();
        // With activity checking on, starting an intent no app resolves throws. These toasts show
        // the portal catches that failure for both the main view and the popup.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertNull(follow("onestore://common/product/0000"));
        assertEquals("실행할 수 있는 앱이 없습니다.", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        WebView popup = popup();
        assertTrue(shadowOf(popup).getWebViewClient().shouldOverrideUrlLoading(popup, "onestore://common/product/0000"));
        assertEquals("실행할 수 있는 앱이 없습니다.", ShadowToast.getTextOfLatestToast());
    }
}
