/*
 * Robolectric tests of the episode list a link page shows after its whole-list button is pressed,
 * for the kkull, tvwang and otgtv servers. Each test registers pages on the Sites rule and reaches
 * a PlayListActivity through LinkListTest.openFirstRow. It then switches to the whole list and
 * checks the titles, the paging toasts and the address a tapped row hands to a nested
 * PlayListActivity.
 */
package com.brirovio.brotv;

import android.widget.ListView;
import android.widget.TextView;

import com.brirovio.brotv.activity.PlayListActivity;
import com.brirovio.brotv.fragment.PlayListFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class EpisodeListTest {

    @Rule
    public Sites sites = new Sites();

    /**
     * Presses the whole-list button and returns the list view; callers keep this view across
     * next-page clicks, so the tests expect the activity to refill the same ListView.
     */
    private static ListView wholeList(PlayListActivity activity) {
        Sites.click(activity, R.id.playlist_wholelist);
        return activity.findViewById(R.id.playlist_view);
    }

    /** A kkull show whose tag page lists "Ep 2" on page 1 and "Ep 1" on page 2. */
    private PlayListActivity openKkullShowWithTwoEpisodePages() {
        // The show page only links to its tag page, and the test expects the app to follow that
        // link and fetch the tag's page 1.
        sites.page("https://kkuii.com/show", "<div class='tag-navibx'><a href='https://kkuii.com/tag/show/'>Show</a></div>");
        String pagination = "<span class='current'>1</span><a href='/tag/show/page/2'>2</a><a href='/tag/show/page/2'>\u3009</a>";
        sites.page("https://kkuii.com/tag/show/page/1", KkullListTest.page(pagination, KkullListTest.row("Ep 2", "https://kkuii.com/ep2")));
        sites.page("https://kkuii.com/tag/show/page/2", KkullListTest.page(pagination, KkullListTest.row("Ep 1", "https://kkuii.com/ep1")));
        PlayListActivity activity = LinkListTest.openFirstRow(sites, "kkull", "https://kkuii.com/show");
        return activity;
    }

    @Test
    public void kkullGoesThroughTheTagPageWithPaging() {
        PlayListActivity activity = openKkullShowWithTwoEpisodePages();
        ListView list = wholeList(activity);
        assertEquals(Collections.singletonList("Ep 2"), Sites.titles(list));

        Sites.click(activity, R.id.fr01_nextbtn);
        assertEquals(Collections.singletonList("Ep 1"), Sites.titles(list));
        Sites.click(activity, R.id.fr01_nextbtn);
        // Running past the last tag page gives the same last-page toast as a category list.
        assertEquals("마지막 페이지 입니다.", ShadowToast.getTextOfLatestToast());

        Sites.clickRow(list, 0);
        PlayListActivity nested = Sites.next(activity, PlayListActivity.class);
        // The tap opens another PlayListActivity for page 2's row, so an episode is itself handled
        // as a link page.
        assertEquals("https://kkuii.com/ep1", nested.getListUrlData());
    }

    @Test
    public void tvwangListsTheOptionsButTheChoosePrompt() {
        // The first option has an empty value and the prompt text; only the two episode options
        // should be listed, in page order, with their relative values later joined to the site's
        // host.
        sites.page("http://minttv.co.kr/board/main/view_?idx=1", "<div class='rcs'><select><option value=''>회차 선택</option>"
                + "<option value='/board/main/view_?idx=2'>2회</option><option value='/board/main/view_?idx=1'>1회</option></select></div>");
        PlayListActivity activity = LinkListTest.openFirstRow(sites, "tvwang", "/board/main/view_?idx=1");
        ListView list = wholeList(activity);
        assertEquals(Arrays.asList("2회", "1회"), Sites.titles(list));
        // The options are not paged, so the last page reads 1.
        assertEquals("1", ((TextView) activity.findViewById(R.id.fr01_lastpage)).getText().toString());

        Sites.clickRow(list, 0);
        assertEquals("http://minttv.co.kr/board/main/view_?idx=2", Sites.next(activity, PlayListActivity.class).getListUrlData());
    }

    @Test
    public void otgtvFollowsTheLastButtonToItsBoardPage() {
        // Both buttons carry location.href targets in their onclick, but only the second one's
        // board page is registered, so only following the last button can produce rows.
        sites.page("https://www.otgtv.com/show/1", "<div><section><center><div><button onclick=\"location.href='/show/1/links'\">a</button>"
                + "<button onclick=\"location.href='/bbs/board.php?bo_table=show1'\">b</button></div></center></section></div>");
        sites.page("https://www.otgtv.com/bbs/board.php?bo_table=show1", "<table>" + OtgtvListTest.row("3회", "/show/3", "05-03")
                + OtgtvListTest.row("2회", "/show/2", "05-02") + "</table>");
        PlayListActivity activity = LinkListTest.openFirstRow(sites, "otgtv", "https://www.otgtv.com/show/1");
        ListView list = wholeList(activity);
        // Each board row is titled with its date in brackets.
        assertEquals(Arrays.asList("3회 [05-03]", "2회 [05-02]"), Sites.titles(list));

        Sites.clickRow(list, 1);
        assertEquals("https://www.otgtv.com/show/2", Sites.next(activity, PlayListActivity.class).getListUrlData());
    }

    @Test
    public void afterAFailedEpisodePageNextStaysOnIt() {
        // Only the drama list is registered, so the show's episode page fails to load; next must
        // then report the last page instead of moving on.
        PlayListActivity activity = LinkListTest.openFirstRow(sites, "kkull", "https://kkuii.com/show");
        wholeList(activity);
        Sites.click(activity, R.id.fr01_nextbtn);
        assertEquals("마지막 페이지 입니다.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRowTappedWhileAnEpisodePageLoadsIsTheOneShownAndLeavingStopsTheLoad() {
        PlayListActivity activity = openKkullShowWithTwoEpisodePages();
        wholeList(activity);
        // The returned address is page 1's row, not page 2's, so a tap made mid-load opens the row
        // still on screen.
        assertEquals("https://kkuii.com/ep2", Sites.tapFirstRowWhileNextLoads(activity));
        // Leaving for the link list while page 2 loads must still leave PlayListFragment in the
        // fragment container.
        Sites.leaveFor(activity, R.id.playlist_linklist);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.view_fragment) instanceof PlayListFragment);
    }
}
