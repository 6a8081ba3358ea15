/*
 * Opens PlayViewActivity on an address and a tag and checks where the video ends up: an external
 * player intent, a browser intent, RedirectOpenloadActivity, or a load in the activity's WebView.
 * For tag 0, host pages are fetched through the Sites rule and one source is picked from them, or
 * a JSON address is walked through its quality fields. Other tests cover the WebView's download
 * listener and the WebChromeClient's full-screen view, including how back and stopping interact
 * with it.
 */
package com.brirovio.brotv;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.brirovio.brotv.activity.PlayViewActivity;
import com.brirovio.brotv.activity.RedirectOpenloadActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class PlayViewTest {

    @Rule
    public Sites sites = new Sites();

    /**
     * Prefix of the JSON address the app asks for a stream; each quality appends its field name,
     * such as hd_url.
     */
    private static final String JSON = "https://www.dailymotion.com/json/video/x5?fields=stream_h264_";

    private ActivityController<PlayViewActivity> controller;
    private PlayViewActivity activity;
    private WebView webView;

    /**
     * play() idles after setup, so any page fetch and the routing it triggers have finished before
     * the test inspects intents or the WebView.
     */
    private void play(String url, String tag) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayViewActivity.class)
                .putExtra("finalUrl", url).putExtra("title", "Title").putExtra("tag", tag);
        controller = Robolectric.buildActivity(PlayViewActivity.class, intent).setup();
        activity = controller.get();
        webView = activity.findViewById(R.id.webView);
        Sites.idle();
    }

    private Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * A player start is recognised by ACTION_VIEW on the stream address with type video/mp4; the
     * browser case has no type.
     */
    private void assertPlayer(String url) {
        Intent intent = started();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
        assertEquals("video/mp4", intent.getType());
    }

    private static String sources(String... src) {
        StringBuilder html = new StringBuilder("<video>");
        for (String s : src) html.append("<source src='").append(s).append("' label='720p'>");
        return html.append("</video>").toString();
    }

    @Test
    public void dailymotionResolvesThroughItsJsonAddressToThePlayer() {
        // The JSON escapes its slashes, so the expected unescaped player address shows the app
        // decodes the value.
        sites.page(JSON + "hd_url", "{\"stream_h264_hd_url\":\"https:\\/\\/www.dailymotion.com\\/cdn\\/x5.mp4\"}");
        play("https://www.dailymotion.com/embed/video/x5", "0");
        assertPlayer("https://www.dailymotion.com/cdn/x5.mp4");
    }

    @Test
    public void dailymotionFallsBackFromHdToHqToPlainToLd() {
        sites.page(JSON + "hd_url", "{\"stream_h264_hd_url\":null}");
        sites.page(JSON + "hq_url", "{\"stream_h264_hq_url\":null}");
        sites.page(JSON + "url", "{\"stream_h264_url\":null}");
        sites.page(JSON + "ld_url", "{\"stream_h264_ld_url\":\"https:\\/\\/www.dailymotion.com\\/cdn\\/ld.mp4\"}");
        play("https://www.dailymotion.com/embed/video/x5", "0");
        // A null field makes the app try the next quality in the order hd, hq, plain, ld, one
        // request each, and this list pins that order.
        assertEquals(Arrays.asList(JSON + "hd_url", JSON + "hq_url", JSON + "url", JSON + "ld_url"), sites.requested);
        assertPlayer("https://www.dailymotion.com/cdn/ld.mp4");

        // requested is shared by both plays within the test, so it is cleared first.
        sites.requested.clear();
        sites.page(JSON + "hd_url", "{\"stream_h264_hd_url\":\"https:\\/\\/www.dailymotion.com\\/cdn\\/hd.mp4\"}");
        // An address on another host carrying v=x5 resolves to the same JSON address. The non-null
        // hd answer ends the chain after one request.
        play("http://meevideo.example/watch?v=x5?autoplay", "0");
        assertEquals(Arrays.asList(JSON + "hd_url"), sites.requested);
        assertPlayer("https://www.dailymotion.com/cdn/hd.mp4");
    }

    @Test
    public void anUnresolvedJsonAddressGoesBackToTheOriginalPage() {
        // With nothing registered the JSON request gets a 404, and the activity falls back to
        // loading finalUrl in the WebView without starting anything.
        play("https://www.dailymotion.com/embed/video/x5", "0");
        assertNull(started());
        assertEquals("https://www.dailymotion.com/embed/video/x5", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void eachHostTakesItsSourceAndIsRouted() {
        sites.page("http://player.example/k1", sources("http://cdn.example/k-480.mp4", "http://cdn.example/k-720.mp4"));
        // The page fetched is the address after u=. Its last source loads in the WebView with a
        // toast, and no activity starts.
        play("http://komatv.example/play?u=http://player.example/k1", "0");
        assertNull(started());
        assertEquals("http://cdn.example/k-720.mp4", shadowOf(webView).getLastLoadedUrl());
        assertEquals("재생 버튼을 여러번 클릭하세요.", ShadowToast.getTextOfLatestToast());

        // The last source is on the host RedirectOpenloadActivity handles, so that activity starts
        // with the address in PlayOpenloadURL.
        sites.page("https://k-vid.net/e/1", sources("http://cdn.example/v-480.mp4", "https://openload.co/f/abc"));
        play("https://k-vid.net/e/1", "0");
        Intent redirect = started();
        assertEquals(RedirectOpenloadActivity.class.getName(), redirect.getComponent().getClassName());
        assertEquals("https://openload.co/f/abc", redirect.getStringExtra("PlayOpenloadURL"));

        sites.page("https://ilovevid.com/e/1", sources("http://cdn.example/a.mp4", "https://ilovevid.com/v/b.mp4"));
        // Here the last source goes out as a plain view intent with no type, which a browser
        // rather than the player takes.
        play("https://ilovevid.com/e/1", "0");
        Intent browser = started();
        assertEquals("https://ilovevid.com/v/b.mp4", browser.getDataString());
        assertNull(browser.getType());

        sites.page("https://dramacools.example/e/1", sources("http://cdn.example/d1.mp4", "http://cdn.example/d2.mp4"));
        play("https://dramacools.example/e/1", "0");
        assertEquals("http://cdn.example/d2.mp4", shadowOf(webView).getLastLoadedUrl());

        sites.page("https://www.rapidvideo.com/e/1", sources("http://cdn.example/r1.mp4", "http://cdn.example/r2.mp4"));
        // This host takes the first source instead of the last and sends it to the player; the
        // next host sends its last source there.
        play("https://www.rapidvideo.com/e/1", "0");
        assertPlayer("http://cdn.example/r1.mp4");

        sites.page("https://estream.to/e/1.html", sources("http://cdn.example/e1.mp4", "http://cdn.example/e2.mp4"));
        play("https://estream.to/e/1.html", "0");
        assertPlayer("http://cdn.example/e2.mp4");
    }

    @Test
    public void routingChecksThePlayerBeforeOpenloadAndTheBrowser() {
        // The only source is on the redirect activity's host, yet this page's host routes to the
        // player, so the player check must run first.
        sites.page("https://www.rapidvideo.com/e/2", sources("https://openload.co/f/x"));
        play("https://www.rapidvideo.com/e/2", "0");
        assertPlayer("https://openload.co/f/x");

        play("https://openload.co/embed/abc", "0");
        assertEquals(RedirectOpenloadActivity.class.getName(), started().getComponent().getClassName());

        play("https://goo.gl/abc", "0");
        assertEquals("https://goo.gl/abc", started().getDataString());
        assertEquals("재생 버튼 클릭 후 팝업 광고가 나오면 \n즉시 닫고(뒤로가기) 후 시청하시기 바랍니다.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void liveStreamsGoToThePlayerAndOtherLiveAndWebAddressesLoadInTheWebView() {
        // With tag 1, an .m3u8 address goes straight to the player and the WebView loads nothing;
        // other tag-1 addresses load in the WebView.
        play("http://live.example/kbs.m3u8", "1");
        assertPlayer("http://live.example/kbs.m3u8");
        assertNull(shadowOf(webView).getLastLoadedUrl());

        play("http://live.example/mbc", "1");
        assertNull(started());
        assertEquals("http://live.example/mbc", shadowOf(webView).getLastLoadedUrl());

        // Under tag 2, even an address tag 0 would redirect loads directly. The empty requested
        // list shows no page was fetched for it.
        play("https://openload.co/embed/abc", "2");
        assertNull(started());
        assertEquals("https://openload.co/embed/abc", shadowOf(webView).getLastLoadedUrl());
        assertTrue(sites.requested.isEmpty());
    }

    @Test
    public void aWebViewDownloadBecomesADownloadManagerRequest() {
        play("http://live.example/mbc", "1");
        // Calls the WebView's download callback as a page would; it must produce exactly one
        // DownloadManager request for that address.
        shadowOf(webView).getDownloadListener().onDownloadStart("http://cdn.example/file.mp4", "UA", "", "video/mp4", 10);
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(manager).getRequestCount());
        DownloadManager.Request request = shadowOf(manager).getRequest(0);
        assertEquals("http://cdn.example/file.mp4", shadowOf(request).getUri().toString());
        // The file is saved as download under the public Downloads directory, and the request
        // notifies on completion.
        assertTrue(shadowOf(request).getDestination().getPath().endsWith(Environment.DIRECTORY_DOWNLOADS + "/download"));
        assertEquals(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED, shadowOf(request).getNotificationVisibility());
    }

    @Test
    public void theFullScreenViewShowsHidesAndBackLeavesItFirst() {
        play("http://live.example/mbc", "1");
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        FrameLayout container = activity.findViewById(R.id.customViewContainer);
        // The progress view is built once and returned on every later call.
        assertSame(chrome.getVideoLoadingProgressView(), chrome.getVideoLoadingProgressView());
        View video = new View(activity);
        boolean[] hidden = new boolean[2];
        chrome.onShowCustomView(video, () -> hidden[0] = true);
        assertEquals(View.GONE, webView.getVisibility());
        assertEquals(View.VISIBLE, container.getVisibility());
        assertSame(video, container.getChildAt(0));

        // A second custom view shown while one is up is refused: its callback fires at once and
        // the container keeps a single child.
        chrome.onShowCustomView(new View(activity), () -> hidden[1] = true);
        assertTrue(hidden[1]);
        assertEquals(1, container.getChildCount());

        shadowOf(webView).setCanGoBack(true);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // While a custom view is up, back closes it, fires its callback and restores the WebView.
        // It does not go back in history even though the WebView could.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertTrue(hidden[0]);
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals(0, container.getChildCount());
        assertEquals(0, shadowOf(webView).getGoBackInvocations());

        // Only the following back reaches WebView history.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, shadowOf(webView).getGoBackInvocations());

        hidden[0] = false;
        chrome.onShowCustomView(video, () -> hidden[0] = true);
        // Pausing and stopping the activity hides a shown custom view and the container along with
        // it.
        controller.pause().stop();
        assertTrue(hidden[0]);
        assertEquals(View.GONE, container.getVisibility());
    }
}
