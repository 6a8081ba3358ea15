/*
 * Robolectric tests of the Openload redirect and PlayOpenloadViewActivity. The redirect forwards
 * the embed address; the activity loads only accepted embed URLs, refreshes the static stream
 * pattern from a JSON endpoint, and gets the loaded page's HTML back through its JavaScript
 * interface, which leads to a view or download choice or to a fail dialog with web playback. Tests
 * call the WebView client callbacks, download broadcasts and page dialogs by hand. Because one
 * test rewrites App.streamUrlPattern, the original value is put back after each test.
 */
package com.brirovio.brotv;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.JsResult;
import android.webkit.WebView;

import com.brirovio.brotv.activity.App;
import com.brirovio.brotv.activity.PlayOpenloadViewActivity;
import com.brirovio.brotv.activity.PlayViewActivity;
import com.brirovio.brotv.activity.RedirectOpenloadActivity;
import com.brirovio.brotv.webview.CustomJavascriptInterface;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class OpenloadTest {

    @Rule
    public Sites sites = new Sites();

    /**
     * Read once when the class loads, before any test runs, so it holds the value restorePattern
     * puts back.
     */
    private static final String PATTERN = App.streamUrlPattern;
    /**
     * The endpoint the activity asks for a new stream pattern when it opens.
     */
    private static final String APPS = "http://apps.example/apps/openloadco/index.php?action=getStreamRegExp";
    private static final String EMBED = "https://openload.co/embed/abc";

    private ActivityController<PlayOpenloadViewActivity> controller;
    private PlayOpenloadViewActivity activity;
    private WebView webView;

    @After
    public void restorePattern() {
        App.streamUrlPattern = PATTERN;
    }

    /**
     * Passes the same address as url and original_url, runs setup through resume and keeps the
     * controller so a test can pause it later.
     */
    private void open(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayOpenloadViewActivity.class)
                .putExtra("url", url).putExtra("original_url", url);
        controller = Robolectric.buildActivity(PlayOpenloadViewActivity.class, intent).setup();
        activity = controller.get();
        webView = activity.findViewById(R.id.main_wv);
        Sites.idle();
    }

    /**
     * Calls the interface registered as android directly, as the page's script does after loading,
     * then lets the resulting dialog appear.
     */
    private void pageHandsBack(String html) {
        ((CustomJavascriptInterface) shadowOf(webView).getJavascriptInterface("android")).findUrlFromOpenload(html);
        Sites.idle();
    }

    /**
     * Wraps the video markup in a page with meta tags; one case below hands back bare markup to
     * show these are not needed.
     */
    private static String page(String video) {
        return "<html><head><meta charset='utf-8'><meta name='og' content='x'></head><body>" + video + "</body></html>";
    }

    @Test
    public void theRedirectPassesTheAddressOnAndFinishes() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RedirectOpenloadActivity.class).putExtra("PlayOpenloadURL", EMBED);
        RedirectOpenloadActivity redirect = Robolectric.buildActivity(RedirectOpenloadActivity.class, intent).setup().get();
        // The redirect forwards PlayOpenloadURL as both url and original_url and finishes itself.
        Intent next = shadowOf(redirect).getNextStartedActivity();
        assertEquals(PlayOpenloadViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(EMBED, next.getStringExtra("url"));
        assertEquals(EMBED, next.getStringExtra("original_url"));
        assertTrue(redirect.isFinishing());
    }

    @Test
    public void onlyOpenloadAndStreamangoEmbedsLoad() {
        open(EMBED);
        assertEquals(EMBED, shadowOf(webView).getLastLoadedUrl());
        // Surrounding spaces are trimmed before loading.
        open("  https://streamango.com/embed/xyz ");
        assertEquals("https://streamango.com/embed/xyz", shadowOf(webView).getLastLoadedUrl());

        // A path other than an embed is not loaded and shows the wrong-URL error instead.
        open("https://openload.co/f/abc");
        assertNull(shadowOf(webView).getLastLoadedUrl());
        assertEquals(activity.getString(R.string.error_wrong_url), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theStreamPatternChangesOnlyOnASuccessWithAPattern() {
        // The pattern is replaced only when result is success and regExp is non-empty; a failure
        // or an empty regExp keeps the old one, and each open fetches again so the newest
        // registration counts.
        sites.page(APPS, "{\"result\":\"failure\",\"regExp\":\"a(.*)\"}");
        open(EMBED);
        assertEquals(PATTERN, App.streamUrlPattern);
        sites.page(APPS, "{\"result\":\"success\",\"regExp\":\"\"}");
        open(EMBED);
        assertEquals(PATTERN, App.streamUrlPattern);
        sites.page(APPS, "{\"result\":\"success\",\"regExp\":\"b(.*)\"}");
        open(EMBED);
        assertEquals("b(.*)", App.streamUrlPattern);
        assertTrue(sites.requested.contains(APPS));
    }

    @Test
    public void progressShowsWhileThePageLoadsThenThePageHandsItsHtmlBack() {
        open(EMBED);
        // Starting the page shows the progress dialog; finishing it hides the dialog and loads a
        // javascript: URL that hands the HTML to the interface.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, EMBED, null);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        shadowOf(webView).getWebViewClient().onPageFinished(webView, EMBED);
        assertFalse(progress.isShowing());
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("javascript:window.android.findUrlFromOpenload("));
    }

    @Test
    public void aMimePageOffersViewAndDownload() {
        open(EMBED);
        // The src is trimmed and, being a path, prefixed with the https www host; item 0 views it
        // with type video/mp4.
        pageHandsBack(page("<video src=' /stream/abc~1?mime=true '></video>"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.btn_message_view), shadowOf(dialog).getItems()[0]);
        shadowOf(dialog).clickOnItem(0);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://www.openload.co/stream/abc~1?mime=true", view.getDataString());
        assertEquals("video/mp4", view.getType());

        // A protocol-relative src gets https:, loses .mp4 and gains ?mime=true; item 1, download,
        // starts an intent with that address and no type.
        pageHandsBack(page("<video src='//streamango.com/v/d/xyz.mp4'></video><a href='?mime=true'>"));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent download = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://streamango.com/v/d/xyz?mime=true", download.getDataString());
        assertNull(download.getType());

        // A bare video tag with no page around it is read the same way.
        pageHandsBack("<video src='/stream/nometa?mime=true'></video>");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("https://www.openload.co/stream/nometa?mime=true", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void aPageWithoutTheStreamShowsTheFailDialogAndPlaysOnTheWeb() {
        open(EMBED);
        // With no video tag the fail dialog shows and the embed is also sent to PlayViewActivity
        // with tag 2.
        pageHandsBack(page("<p>removed</p>"));
        assertEquals(activity.getString(R.string.error_find_stream_url), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(EMBED, intent.getStringExtra("finalUrl"));
        assertEquals("2", intent.getStringExtra("tag"));
    }

    @Test
    public void theCloseButtonFinishes() {
        open(EMBED);
        activity.findViewById(R.id.finish_btn).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aFinishedDownloadToastsOnlyWhileTheScreenIsInFront() {
        open(EMBED);
        // A download-complete broadcast while resumed toasts; after pause none does, and
        // ShadowToast.reset clears the first toast so the null check covers only the second
        // broadcast.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        Sites.idle();
        assertEquals(activity.getString(R.string.message_download_complete), ShadowToast.getTextOfLatestToast());

        controller.pause();
        ShadowToast.reset();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        Sites.idle();
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pageAlertAndConfirmAnswerThePage() {
        open(EMBED);
        List<Boolean> answers = new ArrayList<>();
        // Each JsResult records its confirmed value through the receiver; the alert handler
        // returns true and its positive button confirms it.
        JsResult alert = new JsResult(result -> answers.add(result.getResult()));
        assertTrue(shadowOf(webView).getWebChromeClient().onJsAlert(webView, EMBED, "hello", alert));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("hello", shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Sites.idle();

        JsResult confirm = new JsResult(result -> answers.add(result.getResult()));
        assertTrue(shadowOf(webView).getWebChromeClient().onJsConfirm(webView, EMBED, "sure?", confirm));
        // The negative button cancels the confirm; the expected answer list holds only the alert
        // and the accepted confirm, so the cancelled one adds nothing.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Sites.idle();
        assertTrue(shadowOf(confirm).wasCancelled());

        JsResult accepted = new JsResult(result -> answers.add(result.getResult()));
        shadowOf(webView).getWebChromeClient().onJsConfirm(webView, EMBED, "sure?", accepted);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Sites.idle();
        assertFalse(shadowOf(accepted).wasCancelled());
        assertEquals(Arrays.asList(true, true), answers);
    }
}
