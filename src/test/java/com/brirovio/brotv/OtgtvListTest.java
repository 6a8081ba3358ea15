/*
 * Drives the otgtv server's seven list menus through MainActivity against pages held by the Sites
 * rule. Each test loops over the parallel MENUS, CATEGORIES and WITH_DATE arrays by index. It
 * registers pages under BASE plus the category path, opens the menu, and checks the shared
 * playlist view and pager label. Together the tests cover rows, the last-page number, row taps,
 * paging, and what happens after a failed or interrupted load.
 */
package com.brirovio.brotv;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.brirovio.brotv.activity.MainActivity;
import com.brirovio.brotv.activity.PlayListActivity;
import com.brirovio.brotv.fragment.LiveFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class OtgtvListTest {

    @Rule
    public Sites sites = new Sites();

    private static final String BASE = "https://www.otgtv.com/show/";
    /**
     * MENUS, CATEGORIES and WITH_DATE are read by the same index, so they must keep the same
     * length and order. Entry i pairs a menu id with the path its pages come from and with whether
     * its titles carry the date.
     */
    private static final int[] MENUS = {R.id.tv_fragment_drama, R.id.tv_fragment_enter, R.id.tv_fragment_sisa,
            R.id.tv_fragment_news, R.id.tv_fragment_ani, R.id.tv_fragment_moive, R.id.tv_fragment_mid};
    private static final String[] CATEGORIES = {"drama", "ent", "sisa", "news", "ani", "movie", "mdrama"};
    private static final boolean[] WITH_DATE = {true, true, true, true, false, false, false};

    static String page(String pagination, String... rows) {
        return "<html><body><table>" + String.join("", rows) + "</table><div class='list-page text-center'><ul>"
                + pagination + "</ul></div></body></html>";
    }

    static String row(String title, String href, String date) {
        return "<tr><td class='list-subject'><a href='" + href + "'>" + title + "</a></td><td class='text-right'>" + date + "</td></tr>";
    }

    /**
     * Sites.click idles the main looper, so the menu's first page has loaded by the time this
     * returns.
     */
    private static MainActivity open(int menu) {
        MainActivity activity = Sites.main("otgtv");
        Sites.click(activity, menu);
        return activity;
    }

    @Test
    public void everyCategoryListsItsRowsWithTheDateWhereItShowsOneAndPages() {
        for (int i = 0; i < MENUS.length; i++) {
            // p2 is registered under the category's own address, while p1's pager links point at
            // /show/x/. A passing next therefore shows the app builds the next address from
            // category and page number, not from the link.
            sites.page(BASE + CATEGORIES[i] + "/section/new/p2", page("<li><a href='/p2'>2</a></li>", row("Next", "/next", "01-02")));
            // The last page is read from the digits after p in the 끝 link. For i = 3 the href ends
            // /p13, so the label must read 13.
            sites.page(BASE + CATEGORIES[i] + "/section/new/p1", page("<li><a href='/show/x/section/new/p2'>2</a></li><li><a href='/show/x/section/new/p1" + i + "'>끝</a></li>",
                    row("Show " + i, "/show/" + i, "01-0" + i)));
            MainActivity activity = open(MENUS[i]);
            ListView list = activity.findViewById(R.id.playlist_view);
            // Dated categories append the row date in brackets, so i = 2 gives Show 2 [01-02]; the
            // others show the bare title.
            String title = WITH_DATE[i] ? "Show " + i + " [01-0" + i + "]" : "Show " + i;
            assertEquals(CATEGORIES[i], Collections.singletonList(title), Sites.titles(list));
            assertEquals("1" + i, ((TextView) activity.findViewById(R.id.fr01_lastpage)).getText().toString());

            Sites.clickRow(list, 0);
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(PlayListActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals("/show/" + i, intent.getStringExtra("listUrl"));

            Sites.click(activity, R.id.fr01_nextbtn);
            assertTrue(Sites.titles(list).get(0).startsWith("Next"));
            Sites.click(activity, R.id.fr01_prebtn);
            assertEquals(Collections.singletonList(title), Sites.titles(list));
        }
    }

    @Test
    public void aLastLinkWithNothingAfterItsPTakesTheThirdLinkFromTheEnd() {
        for (int i = 0; i < MENUS.length; i++) {
            // The last link's href has no p followed by digits, so the app takes the third link
            // from the end. Of /p1, /p7, /p2 and #top that is /p7, which gives 7.
            sites.page(BASE + CATEGORIES[i] + "/section/new/p1", page("<li><a href='/p1'>1</a></li><li><a href='/p7'>7</a></li>"
                    + "<li><a href='/p2'>다음</a></li><li><a href='#top'>맨끝</a></li>", row("Show", "/show", "01-01")));
            MainActivity activity = open(MENUS[i]);
            assertEquals(CATEGORIES[i], "7", ((TextView) activity.findViewById(R.id.fr01_lastpage)).getText().toString());
        }
    }

    @Test
    public void afterAFailedLoadNextStaysOnThePageInEveryCategory() {
        for (int menu : MENUS) {
            MainActivity activity = open(menu);
            Sites.click(activity, R.id.fr01_nextbtn);
            assertEquals("마지막 페이지 입니다.", ShadowToast.getTextOfLatestToast());
        }
        // Every request ending in /p1 shows that next never fetched a second page after the 404
        // failure.
        for (String url : sites.requested) assertTrue(url, url.endsWith("/p1"));
    }

    @Test
    public void aRowTappedWhileThePageLoadsOpensTheRowShownAndLeavingStopsTheLoad() {
        for (int i = 0; i < MENUS.length; i++) {
            String pagination = "<li><a href='/show/x/section/new/p2'>2</a></li>";
            sites.page(BASE + CATEGORIES[i] + "/section/new/p1", page(pagination, row("Show " + i, "/show/" + i, "01-01")));
            sites.page(BASE + CATEGORIES[i] + "/section/new/p2", page(pagination, row("Next " + i, "/next/" + i, "01-02")));
            MainActivity activity = open(MENUS[i]);
            // The helper taps before the looper idles, so the p2 result is still queued and the
            // tap must open the p1 row still on screen.
            assertEquals(CATEGORIES[i], "/show/" + i, Sites.tapFirstRowWhileNextLoads(activity));
            Sites.leaveFor(activity, R.id.tv_fragment_live);
            assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.ll_fragment) instanceof LiveFragment);
        }
    }
}
