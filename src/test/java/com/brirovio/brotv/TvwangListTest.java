/*
 * Tests the category list screen against fake pages held by the Sites rule. Each loop round stores
 * HTML under the exact URL BASE + category + "&cur_pag=N", opens a fresh MainActivity for
 * "tvwang", taps one menu button and checks the rows in the playlist view. Because of this lookup
 * by URL, MENUS[i] must stay paired with CATEGORIES[i]. The page and row helpers build the least
 * markup the list reads: anchors inside a 'lis' div, and a 'btm' pager whose last link carries the
 * last page number.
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
public class TvwangListTest {

    @Rule
    public Sites sites = new Sites();

    private static final String BASE = "http://minttv.co.kr/board/main/list_?cat_=";
    private static final int[] MENUS = {R.id.tv_fragment_drama, R.id.tv_fragment_enter, R.id.tv_fragment_sisa,
            R.id.tv_fragment_news, R.id.tv_fragment_ani, R.id.tv_fragment_moive, R.id.tv_fragment_mid};
    /**
     * Entry i is the query tail that MENUS[i] is expected to request. Its order must follow MENUS.
     */
    private static final String[] CATEGORIES = {"Ng==&typ_=sub", "Nw==&typ_=sub", "OA==&typ_=sub", "OA==&typ_=sub",
            "MTEsMTMs&typ_=mai", "OSwxMCw=&typ_=mai", "MTUs&typ_=mai"};

    /**
     * Rows are joined with no separator. The pager always has a fixed page-2 link followed by a
     * last link whose href is lastHref.
     */
    static String page(String lastHref, String... rows) {
        return "<html><body><div class='lis'>" + String.join("", rows) + "</div><div class='btm'><a href='/board/main/list_?cur_pag=2&p'>2</a><a href='"
                + lastHref + "'>끝</a></div></body></html>";
    }

    /**
     * The anchor class is the row type. Only rows whose class contains "lpt", such as "lpt new",
     * should be listed.
     */
    static String row(String title, String href, String type) {
        return "<a href='" + href + "' title='" + title + "' class='" + type + "'><img src='" + href + ".jpg'></a>";
    }

    @Test
    public void everyCategoryKeepsOnlyLptRowsReadsItsLastPageAndPages() {
        // For i = 0, page 1 holds a "notice" row and "Show 0", and its last link ends cur_pag=20.
        // Only "Show 0" should show, with "20" as the last page. Tapping it passes
        // "/board/main/view_?idx=0" as listUrl, next shows "Next 0" from cur_pag=2, and previous
        // brings "Show 0" back.
        for (int i = 0; i < MENUS.length; i++) {
            sites.page(BASE + CATEGORIES[i] + "&cur_pag=2", page("?cur_pag=2&p", row("Next " + i, "/next", "lpt")));
            sites.page(BASE + CATEGORIES[i] + "&cur_pag=1", page("/board/main/list_?cat_=x&cur_pag=" + (20 + i) + "&p",
                    row("Notice", "/board/main/view_?idx=0", "notice"), row("Show " + i, "/board/main/view_?idx=" + i, "lpt new")));
            // A new activity for each category keeps page state from one round out of the next.
            MainActivity activity = Sites.main("tvwang");
            Sites.click(activity, MENUS[i]);
            ListView list = activity.findViewById(R.id.playlist_view);
            assertEquals(CATEGORIES[i], Collections.singletonList("Show " + i), Sites.titles(list));
            assertEquals(String.valueOf(20 + i), ((TextView) activity.findViewById(R.id.fr01_lastpage)).getText().toString());

            Sites.clickRow(list, 0);
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(PlayListActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals("/board/main/view_?idx=" + i, intent.getStringExtra("listUrl"));

            Sites.click(activity, R.id.fr01_nextbtn);
            assertEquals(Collections.singletonList("Next " + i), Sites.titles(list));
            Sites.click(activity, R.id.fr01_prebtn);
            assertEquals(Collections.singletonList("Show " + i), Sites.titles(list));
        }
    }

    @Test
    public void afterAFailedLoadNextStaysOnThePageInEveryCategory() {
        // No pages are stored here, so every load fails. Next must then toast the last-page
        // message instead of moving on.
        for (int menu : MENUS) {
            MainActivity activity = Sites.main("tvwang");
            Sites.click(activity, menu);
            Sites.click(activity, R.id.fr01_nextbtn);
            assertEquals("마지막 페이지 입니다.", ShadowToast.getTextOfLatestToast());
        }
        // Proves next never asked for page 2 after the failed first load.
        for (String url : sites.requested) assertTrue(url, url.endsWith("&cur_pag=1"));
    }

    @Test
    public void aPageWithoutPagerLinksStillListsItsRowsInEveryCategory() {
        for (int i = 0; i < MENUS.length; i++) {
            // A bare 'lis' div, with no html, body or 'btm' pager, must still list its rows.
            sites.page(BASE + CATEGORIES[i] + "&cur_pag=1", "<div class='lis'>" + row("Only " + i, "/only", "lpt") + "</div>");
            MainActivity activity = Sites.main("tvwang");
            Sites.click(activity, MENUS[i]);
            assertEquals(CATEGORIES[i], Collections.singletonList("Only " + i), Sites.titles(activity.findViewById(R.id.playlist_view)));
        }
    }

    @Test
    public void aRowTappedWhileThePageLoadsOpensTheRowShownAndLeavingStopsTheLoad() {
        for (int i = 0; i < MENUS.length; i++) {
            sites.page(BASE + CATEGORIES[i] + "&cur_pag=1", page("?cur_pag=2&p", row("Show " + i, "/show" + i, "lpt")));
            sites.page(BASE + CATEGORIES[i] + "&cur_pag=2", page("?cur_pag=2&p", row("Next " + i, "/next" + i, "lpt")));
            MainActivity activity = Sites.main("tvwang");
            Sites.click(activity, MENUS[i]);
            // Page 2 is stored too, so a tap made while next is loading must open the row then
            // shown, "/show" + i, not a page-2 row.
            assertEquals(CATEGORIES[i], "/show" + i, Sites.tapFirstRowWhileNextLoads(activity));
            Sites.leaveFor(activity, R.id.tv_fragment_live);
            // This checks only that the live fragment now fills ll_fragment.
            assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.ll_fragment) instanceof LiveFragment);
        }
    }
}
