/*
 * Robolectric tests of the kkull server's category lists on MainActivity. Each menu button loads
 * page N of its category, rows are read from HTML built by row and page, and the pagination block
 * sets the last-page label. The tests drive next and previous clicks, the end-of-range toasts, a
 * failed load, a tap without network and a tap during a load, checking both views and the URLs in
 * sites.requested. The row and page builders are reused by the episode and link tests.
 */
package com.brirovio.brotv;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ListView;
import android.widget.TextView;

import com.brirovio.brotv.activity.MainActivity;
import com.brirovio.brotv.activity.PlayListActivity;
import com.brirovio.brotv.fragment.LiveFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class KkullListTest {

    @Rule
    public Sites sites = new Sites();

    /**
     * Every list page is fetched as BASE plus the category plus /page/N.
     */
    private static final String BASE = "https://kkuii.com/pin/category/tv/";
    /**
     * Parallel to CATEGORIES: pressing MENUS[i] must load CATEGORIES[i], so the sisa menu maps to
     * docu, ani to comic and moive to movie.
     */
    private static final int[] MENUS = {R.id.tv_fragment_drama, R.id.tv_fragment_enter, R.id.tv_fragment_sisa,
            R.id.tv_fragment_news, R.id.tv_fragment_ani, R.id.tv_fragment_moive};
    private static final String[] CATEGORIES = {"drama", "enter", "docu", "news", "comic", "movie"};

    /**
     * Builds one list row; the tests expect the link's href as listUrl, the image source (href
     * plus .jpg) as imgUrl and the alt text as title.
     */
    static String row(String title, String href) {
        return "<div class='status-publish'><div class='thumb-holder'><a href='" + href + "'><img src='"
                + href + ".jpg' alt='" + title + "'></a><span class='date'>2018-01-01</span></div></div>";
    }

    /**
     * Joins the rows and appends the pagination markup in its own div; an empty pagination string
     * yields a page with no page links at all.
     */
    static String page(String pagination, String... rows) {
        return "<html><body>" + String.join("", rows) + "<div class='pagination'>" + pagination + "</div></body></html>";
    }

    /**
     * Starts MainActivity on the kkull server, which shows the drama list without any click, then
     * presses one menu.
     */
    private MainActivity open(int menu) {
        MainActivity activity = Sites.main("kkull");
        Sites.click(activity, menu);
        return activity;
    }

    @Test
    public void everyCategoryListsItsRowsPagesAndARowOpensItsLinkPage() {
        // The links point at an x category, yet next must fetch the real category's page 2, so the
        // app builds page URLs itself and takes only page numbers from this markup.
        String pagination = "<span class='current'>1</span><a href='" + BASE + "x/page/2'>2</a><a href='" + BASE + "x/page/2'>\u3009</a>";
        for (int i = 0; i < MENUS.length; i++) {
            sites.page(BASE + CATEGORIES[i] + "/page/1", page(pagination, row("Show " + i, "https://kkuii.com/show" + i)));
            sites.page(BASE + CATEGORIES[i] + "/page/2", page(pagination, row("Next " + i, "https://kkuii.com/next" + i)));
            MainActivity activity = open(MENUS[i]);
            ListView list = activity.findViewById(R.id.playlist_view);
            assertEquals(CATEGORIES[i], Collections.singletonList("Show " + i), Sites.titles(list));

            Sites.clickRow(list, 0);
            // getNextStartedActivity removes the intent from the queue, so each loop pass sees
            // only its own launch.
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(PlayListActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals("https://kkuii.com/show" + i, intent.getStringExtra("listUrl"));
            assertEquals("https://kkuii.com/show" + i + ".jpg", intent.getStringExtra("imgUrl"));
            assertEquals("Show " + i, intent.getStringExtra("title"));

            Sites.click(activity, R.id.fr01_nextbtn);
            assertEquals(Collections.singletonList("Next " + i), Sites.titles(list));
            Sites.click(activity, R.id.fr01_prebtn);
            assertEquals(Collections.singletonList("Show " + i), Sites.titles(list));
        }
    }

    @Test
    public void everyCategoryReadsTheLastPageByThePaginationRule() {
        String[][] rules = {
                {"<span class='current'>1</span>", "1"},
                {"<span class='current'>1</span><a href='" + BASE + "x/page/2'>2</a><a class='last' href='" + BASE + "x/page/37'>\u300B</a>", "37"},
                {"<span class='current'>1</span><a href='" + BASE + "x/page/2'>1,024</a><a href='" + BASE + "x/page/2'>\u3009</a>", "1024"},
                {"<a href='" + BASE + "x/page/1'>1</a><span class='current'>2</span>", "2"},
        };
        for (int i = 0; i < MENUS.length; i++) {
            for (String[] rule : rules) {
                // The same page-1 URL is registered again for every rule, so a later registration
                // must replace the earlier one.
                sites.page(BASE + CATEGORIES[i] + "/page/1", page(rule[0], row("Show", "https://kkuii.com/show")));
                MainActivity activity = open(MENUS[i]);
                TextView lastPage = activity.findViewById(R.id.fr01_lastpage);
                assertEquals(CATEGORIES[i] + " " + rule[0], rule[1], lastPage.getText().toString());
            }
        }
    }

    @Test
    public void nextAndPreviousFetchPagesAndToastAtTheEnds() {
        String pagination = "<span class='current'>1</span><a href='" + BASE + "drama/page/2'>2</a><a href='" + BASE + "drama/page/2'>\u3009</a>";
        sites.page(BASE + "drama/page/1", page(pagination, row("First", "https://kkuii.com/a")));
        sites.page(BASE + "drama/page/2", page(pagination, row("Second", "https://kkuii.com/b")));
        MainActivity activity = Sites.main("kkull");
        ListView list = activity.findViewById(R.id.playlist_view);
        TextView current = activity.findViewById(R.id.fr01_currentpage);

        // Previous on page 1 only toasts; the request list checked at the end shows it fetched
        // nothing.
        Sites.click(activity, R.id.fr01_prebtn);
        assertEquals("첫 페이지 입니다.", ShadowToast.getTextOfLatestToast());

        Sites.click(activity, R.id.fr01_nextbtn);
        assertEquals("2", current.getText().toString());
        assertEquals(Collections.singletonList("Second"), Sites.titles(list));

        Sites.click(activity, R.id.fr01_nextbtn);
        assertEquals("마지막 페이지 입니다.", ShadowToast.getTextOfLatestToast());

        Sites.click(activity, R.id.fr01_prebtn);
        assertEquals("1", current.getText().toString());
        assertEquals(Collections.singletonList("First"), Sites.titles(list));
        // Exactly three fetches: the start, one next and one previous; both end-of-range clicks
        // made no request, and previous refetched page 1.
        assertEquals(Arrays.asList(BASE + "drama/page/1", BASE + "drama/page/2", BASE + "drama/page/1"), sites.requested);
    }

    @Test
    public void comicListSkipsItsHdAndRequestRows() {
        // The HD row and the row with the bracketed request tag are dropped from the comic list;
        // the rows around them keep their order.
        sites.page(BASE + "comic/page/1", page("", row("Ani 1", "https://kkuii.com/1"), row("Ani HD", "https://kkuii.com/2"),
                row("[요청자료] Ani", "https://kkuii.com/3"), row("Ani 4", "https://kkuii.com/4")));
        MainActivity activity = open(R.id.tv_fragment_ani);
        assertEquals(Arrays.asList("Ani 1", "Ani 4"), Sites.titles(activity.findViewById(R.id.playlist_view)));
    }

    @Test
    public void aFailedPageToastsAndLeavesAnEmptyList() {
        // No page is registered, so the start load fails; the adapter is still set but holds
        // nothing.
        MainActivity activity = Sites.main("kkull");
        assertEquals("서버 부하로 영상 정보를 읽어올 수 없습니다.\n잠시 후 다시 이용해 주세요.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((ListView) activity.findViewById(R.id.playlist_view)).getAdapter().getCount());
    }

    @Test
    public void offlineRowOnlyToasts() {
        sites.page(BASE + "drama/page/1", page("", row("Show", "https://kkuii.com/show")));
        MainActivity activity = Sites.main("kkull");
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network makes the row tap find no connection: it toasts, starts
        // nothing and adds no request beyond the list page.
        shadowOf(manager).setActiveNetworkInfo(null);

        Sites.clickRow(activity.findViewById(R.id.playlist_view), 0);
        assertEquals("네트워크 연결 상태를 확인해 주세요.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(sites.requested.size() == 1);
    }

    @Test
    public void afterAFailedLoadNextStaysOnThePageInEveryCategory() {
        // No page is registered, so every category load fails; next must still not advance, which
        // the check below proves by every request ending in /page/1.
        for (int menu : MENUS) {
            MainActivity activity = open(menu);
            Sites.click(activity, R.id.fr01_nextbtn);
            assertEquals("마지막 페이지 입니다.", ShadowToast.getTextOfLatestToast());
        }
        for (String url : sites.requested) assertTrue(url, url.endsWith("/page/1"));
    }

    @Test
    public void aRowTappedWhileThePageLoadsOpensTheRowShownAndLeavingStopsTheLoad() {
        String pagination = "<span class='current'>1</span><a href='" + BASE + "x/page/2'>2</a><a href='" + BASE + "x/page/2'>\u3009</a>";
        for (int i = 0; i < MENUS.length; i++) {
            sites.page(BASE + CATEGORIES[i] + "/page/1", page(pagination, row("Show " + i, "https://kkuii.com/show" + i)));
            sites.page(BASE + CATEGORIES[i] + "/page/2", page(pagination, row("Next " + i, "https://kkuii.com/next" + i)));
            MainActivity activity = open(MENUS[i]);
            assertEquals(CATEGORIES[i], "https://kkuii.com/show" + i, Sites.tapFirstRowWhileNextLoads(activity));
            // Leaving for the live menu while page 2 loads must still put LiveFragment in the
            // frame.
            Sites.leaveFor(activity, R.id.tv_fragment_live);
            assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.ll_fragment) instanceof LiveFragment);
        }
    }
}
