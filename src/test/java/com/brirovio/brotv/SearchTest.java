/*
 * Runs searches from MainActivity's edit field on each server against pages held by the Sites
 * rule. It checks which fragment shows, which rows survive, the last-page label and paging, plus
 * the toasts for empty and failed searches. search() fills the field, focuses it and submits
 * through either the keyboard's search action or the search button, then lets the main looper
 * finish loading.
 */
package com.brirovio.brotv;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brirovio.brotv.activity.MainActivity;
import com.brirovio.brotv.fragment.LiveFragment;
import com.brirovio.brotv.fragment.SearchFragment_kkull;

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
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class SearchTest {

    @Rule
    public Sites sites = new Sites();

    private static final String WORD = "드라마 2";
    /**
     * WORD as it appears in the search addresses. Pages are registered under this form, so a match
     * shows the app encoded the query this way.
     */
    private static final String ENCODED = "%EB%93%9C%EB%9D%BC%EB%A7%88+2";

    private static MainActivity search(String server, String word, boolean byKeyboard) {
        MainActivity activity = Sites.main(server);
        EditText field = activity.findViewById(R.id.main_edit);
        field.setText(word);
        shadowOf(activity).setCurrentFocus(field);
        // The keyboard path needs its own idle because onEditorAction, unlike Sites.click, does
        // not drain the looper.
        if (byKeyboard) {
            field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            Sites.idle();
        } else {
            Sites.click(activity, R.id.main_searchbtn);
        }
        return activity;
    }

    private static ListView list(MainActivity activity) {
        return activity.findViewById(R.id.playlist_view);
    }

    @Test
    public void anEmptyFieldOnlyToasts() {
        MainActivity activity = search("kkull", "", false);
        assertEquals("검색하실 영상을 입력하세요.", ShadowToast.getTextOfLatestToast());
        // An empty search keeps the kkull drama fragment index and leaves the search data empty.
        assertEquals(MainActivity.FRAGMENT_DRAMA_KKULL, MainActivity.mCurrentFragmentIndex);
        assertEquals("", activity.getSearchData());
    }

    @Test
    public void kkullSearchListsNumberedPostsAndPagesThroughThem() {
        String pagination = "<span class='current'>1</span><a href='/page/2/?s=x'>2</a><a class='last' href='/page/2/?s=x1'>\u300B</a>";
        // Only the first of the two rows is listed, so the second title is filtered out. The last
        // link's /page/2/ gives a last page of 2.
        sites.page("https://kkuii.com/page/1/?s=" + ENCODED, KkullListTest.page(pagination,
                KkullListTest.row("드라마 1회", "https://kkuii.com/1"), KkullListTest.row("공지", "https://kkuii.com/n")));
        sites.page("https://kkuii.com/page/2/?s=" + ENCODED, KkullListTest.page(pagination,
                KkullListTest.row("드라마 2회", "https://kkuii.com/2")));
        MainActivity activity = search("kkull", WORD, false);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.ll_fragment) instanceof SearchFragment_kkull);
        assertEquals(Collections.singletonList("드라마 1회"), Sites.titles(list(activity)));
        assertEquals("2", ((TextView) activity.findViewById(R.id.fr01_lastpage)).getText().toString());

        Sites.click(activity, R.id.fr01_nextbtn);
        assertEquals(Collections.singletonList("드라마 2회"), Sites.titles(list(activity)));
        // With page 2 the last, a further next only toasts.
        Sites.click(activity, R.id.fr01_nextbtn);
        assertEquals("마지막 페이지 입니다.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tvwangSearchByTheKeyboardKeepsLptRows() {
        // Only the row marked lpt is kept. With pager links 3, 4 and a >> link, the label reads 3.
        sites.page("http://minttv.co.kr/board/main/sear_?ske_=" + ENCODED + "&cur_pag=1", "<div class='lis'>"
                + TvwangListTest.row("Found", "/v1", "lpt") + TvwangListTest.row("Ad", "/ad", "ad")
                + "</div><div class='btm'><a href='?cur_pag=3&p'>3</a><a href='?cur_pag=4&p'>4</a><a href='?x'>>></a></div>");
        MainActivity activity = search("tvwang", WORD, true);
        assertEquals(Collections.singletonList("Found"), Sites.titles(list(activity)));
        assertEquals("3", ((TextView) activity.findViewById(R.id.fr01_lastpage)).getText().toString());
    }

    @Test
    public void otgtvSearchReadsMediaHeadings() {
        // Rows come from media-heading links inside search-media, and the 끝 link's page=5 gives
        // the last page.
        sites.page("https://www.otgtv.com/g5/bbs/search.php?sfl=wr_subject&stx=" + ENCODED + "&sop=and&gr_id=&srows=10&onetable=&page=1",
                "<div class='search-media'><div class='media-heading'><a href='/show/1'>One</a></div>"
                        + "<div class='media-heading'><a href='/show/2'>Two</a></div></div>"
                        + "<div class='text-center'><ul><a href='?page=2'>2</a><a href='?page=5'>끝</a></ul></div>");
        MainActivity activity = search("otgtv", WORD, false);
        assertEquals(Arrays.asList("One", "Two"), Sites.titles(list(activity)));
        assertEquals("5", ((TextView) activity.findViewById(R.id.fr01_lastpage)).getText().toString());
    }

    @Test
    public void kkullReadsTheLastPageFromAnAbsoluteSecureLastLink() {
        // Even when the last link is an absolute https address, the last page is still read from
        // its /page/7/ segment.
        String pagination = "<span class='current'>1</span><a href='https://kkuii.com/page/2/?s=x'>2</a><a class='last' href='https://kkuii.com/page/7/?s=x1'>\u300B</a>";
        sites.page("https://kkuii.com/page/1/?s=" + ENCODED, KkullListTest.page(pagination, KkullListTest.row("드라마 1회", "https://kkuii.com/1")));
        MainActivity activity = search("kkull", WORD, false);
        assertEquals("7", ((TextView) activity.findViewById(R.id.fr01_lastpage)).getText().toString());
    }

    @Test
    public void aFailedSearchSaysSoAndNextStaysOnThePage() {
        // No pages are registered, so every search gets a 404. Only kkull's failure toast is
        // checked, but every server must then refuse to page on.
        for (String server : new String[]{"kkull", "tvwang", "otgtv"}) {
            MainActivity activity = search(server, WORD, false);
            if (server.equals("kkull")) {
                assertEquals("서버 부하로 영상 정보를 읽어올 수 없습니다.\n잠시 후 다시 이용해 주세요.", ShadowToast.getTextOfLatestToast());
            }
            Sites.click(activity, R.id.fr01_nextbtn);
            assertEquals(server, "마지막 페이지 입니다.", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void aOnePageSearchWithoutPagerLinksListsItsRows() {
        // Without a pager block the rows must still be listed.
        sites.page("http://minttv.co.kr/board/main/sear_?ske_=" + ENCODED + "&cur_pag=1", "<div class='lis'>" + TvwangListTest.row("Found", "/v1", "lpt") + "</div>");
        assertEquals(Collections.singletonList("Found"), Sites.titles(list(search("tvwang", WORD, false))));
        sites.page("https://www.otgtv.com/g5/bbs/search.php?sfl=wr_subject&stx=" + ENCODED + "&sop=and&gr_id=&srows=10&onetable=&page=1",
                "<div class='search-media'><div class='media-heading'><a href='/show/1'>One</a></div></div>");
        assertEquals(Collections.singletonList("One"), Sites.titles(list(search("otgtv", WORD, false))));
    }

    @Test
    public void leavingTheSearchBeforeItsResultsArriveStopsIt() {
        MainActivity activity = Sites.main("kkull");
        EditText field = activity.findViewById(R.id.main_edit);
        field.setText(WORD);
        shadowOf(activity).setCurrentFocus(field);
        // The click runs without idling, so the result stays queued. executePendingTransactions
        // attaches the search fragment first, so leaving really replaces it before the result
        // arrives.
        activity.findViewById(R.id.main_searchbtn).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        Sites.leaveFor(activity, R.id.tv_fragment_live);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.ll_fragment) instanceof LiveFragment);
    }
}
