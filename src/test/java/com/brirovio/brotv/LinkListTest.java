/*
 * Robolectric tests of a show's link page, PlayListActivity, for each server. The page HTML is
 * registered and the activity reached by tapping the first drama row; the tests check which links
 * pass the host filter, how rows are labelled and what a tap starts. The last test starts the link
 * page without MainActivity having run.
 */
package com.brirovio.brotv;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.brirovio.brotv.activity.MainActivity;
import com.brirovio.brotv.activity.PlayListActivity;
import com.brirovio.brotv.activity.PlayViewActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class LinkListTest {

    @Rule
    public Sites sites = new Sites();

    /** Opens the first row of the server's drama list, as a user would, and returns the link page. */
    static PlayListActivity openFirstRow(Sites sites, String server, String href) {
        String listPage, row;
        if (server.equals("kkull")) {
            listPage = "https://kkuii.com/pin/category/tv/drama/page/1";
            row = KkullListTest.page("", KkullListTest.row("Show", href));
        } else if (server.equals("tvwang")) {
            listPage = "http://minttv.co.kr/board/main/list_?cat_=Ng==&typ_=sub&cur_pag=1";
            row = TvwangListTest.page("?cur_pag=1&p", TvwangListTest.row("Show", href, "lpt"));
        } else {
            listPage = "https://www.otgtv.com/show/drama/section/new/p1";
            row = OtgtvListTest.page("<li><a href='/p1'>1</a></li>", OtgtvListTest.row("Show", href, "01-01"));
        }
        sites.page(listPage, row);
        MainActivity main = Sites.main(server);
        Sites.clickRow(main.findViewById(R.id.playlist_view), 0);
        PlayListActivity activity = Sites.next(main, PlayListActivity.class);
        // Only the title's start is checked, so text shown after the row's title does not fail it.
        assertTrue(((TextView) activity.findViewById(R.id.videolist_title)).getText().toString().startsWith("Show"));
        return activity;
    }

    /**
     * Space-separated hosts the kkull link filter must keep, in this order; each becomes an https
     * link whose text is the host.
     */
    private static final String HOSTS = "k-vid dailymotion ok.ru videofar animoe.us pandora yourupload p.y3600 dramacools kakao ggvid"
            + " contrast.ani.today ilovevid.com drive.google.com mp4upload.com openload vidnow estream vidlox streamango 0stream"
            + " gdriveplayer rapidvideo streamcherry hivid goo.gl";

    @Test
    public void kkullKeepsEveryFilteredHostAndNumbersTheLinks() {
        // This first link's host is not listed, so it is dropped and numbering starts at the first
        // listed host.
        StringBuilder links = new StringBuilder("<a href='http://other.example/v'>Other</a>");
        for (String host : HOSTS.split(" ")) links.append("<a href='https://").append(host).append("/v'>").append(host).append("</a>");
        sites.page("https://kkuii.com/show", "<div class='post-content'>" + links + "</div>");
        PlayListActivity activity = openFirstRow(sites, "kkull", "https://kkuii.com/show");
        ListView list = activity.findViewById(R.id.playlink_view);
        String[] hosts = HOSTS.split(" ");
        assertEquals(hosts.length, list.getAdapter().getCount());
        // Rows read 링크-N: text, with N counted from 1 over kept links only.
        for (int i = 0; i < hosts.length; i++) assertEquals("링크-" + (i + 1) + ": " + hosts[i], Sites.titles(list).get(i));

        // Row 1 is the second host: its href goes out unchanged as finalUrl with tag 0, and the
        // row label is toasted.
        Sites.clickRow(list, 1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("https://dailymotion/v", intent.getStringExtra("finalUrl"));
        assertEquals("0", intent.getStringExtra("tag"));
        assertEquals("링크-2: dailymotion", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tvwangPutsTheHostFirstNamesLinksByTheirInputAndRebuildsDailymotion() {
        // Each link is titled by the input before it; the link with an unlisted host is left out
        // along with its input.
        sites.page("http://minttv.co.kr/board/main/view_?idx=1", "<div class='ral'>"
                + "<input value='KVID'><a href='https://k-vid.net/e/1'>a</a>"
                + "<input value='DAILY'><a href='http://dailymotion.com/video/x5?autoplay=1'>b</a>"
                + "<input value='OTHER'><a href='http://other.example/v'>c</a></div>");
        PlayListActivity activity = openFirstRow(sites, "tvwang", "/board/main/view_?idx=1");
        ListView list = activity.findViewById(R.id.playlink_view);
        assertEquals(Arrays.asList("KVID", "DAILY"), Sites.titles(list));

        Sites.clickRow(list, 1);
        assertEquals("https://www.dailymotion.com/video/x5", shadowOf(activity).getNextStartedActivity().getStringExtra("finalUrl"));
    }

    @Test
    public void otgtvTakesTheAddressOutOfTheButtonsOnclick() {
        // The buttons sit in a center block after four paragraphs; the address is the first quoted
        // argument of window.open in each onclick and the button text names the row.
        sites.page("https://www.otgtv.com/show/1", "<div><p>1</p><p>2</p><p>3</p><p>4</p><center>"
                + "<button onclick=\"window.open('https://openload.co/embed/abc','_blank')\">Openload</button>"
                + "<button onclick=\"window.open('http://other.example/v','_blank')\">Other</button>"
                + "<button onclick=\"window.open('https://estream.to/e.html','_blank')\">Estream</button></center></div>");
        PlayListActivity activity = openFirstRow(sites, "otgtv", "https://www.otgtv.com/show/1");
        ListView list = activity.findViewById(R.id.playlink_view);
        // The unlisted host's button is skipped and the numbering closes the gap.
        assertEquals(Arrays.asList("링크-1: Openload", "링크-2: Estream"), Sites.titles(list));

        Sites.clickRow(list, 0);
        assertEquals("https://openload.co/embed/abc", shadowOf(activity).getNextStartedActivity().getStringExtra("finalUrl"));
    }

    @Test
    public void noMatchingLinkToastsAndShowsNoRows() {
        sites.page("https://kkuii.com/show", "<div class='post-content'><a href='http://other.example/v'>Other</a></div>");
        PlayListActivity activity = openFirstRow(sites, "kkull", "https://kkuii.com/show");
        // With no link kept the page toasts and the list stays empty.
        assertEquals("제공하는 링크가 없습니다. 다른 서버를 이용해 주세요.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((ListView) activity.findViewById(R.id.playlink_view)).getAdapter().getCount());
    }

    @Test
    public void aLinkPageOpenedWithoutTheMainScreenInThisProcessStillStarts() {
        // Clearing this static makes the activity start as if MainActivity never ran in this
        // process; it is built straight from an intent carrying listUrl and title.
        MainActivity.mContext = null;
        sites.page("https://kkuii.com/show", "<div class='post-content'><a href='https://k-vid.net/e/1'>a</a></div>");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayListActivity.class)
                .putExtra("listUrl", "https://kkuii.com/show").putExtra("title", "Show");
        PlayListActivity activity = Robolectric.buildActivity(PlayListActivity.class, intent).setup().get();
        Sites.idle();
        assertEquals("Show", ((TextView) activity.findViewById(R.id.videolist_title)).getText().toString());
        // Without the main screen the test expects the server-maintenance toast while the title
        // still shows.
        assertTrue(ShadowToast.showedToast("서버 점검 중 입니다."));
    }
}
