/*
 * Robolectric tests of the shared live menu: every anchor on the live list page becomes a row
 * titled by its text, and a tap starts PlayViewActivity with the anchor's address, its title and
 * tag 1, where link rows use tag 0. A failed live page toasts and leaves no rows.
 */
package com.brirovio.brotv;

import android.content.Intent;
import android.widget.ListView;

import com.brirovio.brotv.activity.MainActivity;
import com.brirovio.brotv.activity.PlayViewActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class LiveTest {

    @Rule
    public Sites sites = new Sites();

    @Test
    public void everyLinkOfTheLivePageIsARowThatOpensPlayViewWithTagOne() {
        sites.page("http://media-server.example/ds/livetv/livelist.html",
                "<ul><li><a href='http://live.example/kbs.m3u8'>KBS</a></li><li><a href='http://live.example/mbc'>MBC</a></li></ul>");
        // Every server shows the same LiveFragment for this menu, so otgtv is only a starting
        // point.
        MainActivity activity = Sites.main("otgtv");
        Sites.click(activity, R.id.tv_fragment_live);
        ListView list = activity.findViewById(R.id.playlink_view);
        assertEquals(Arrays.asList("KBS", "MBC"), Sites.titles(list));

        Sites.clickRow(list, 1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("http://live.example/mbc", intent.getStringExtra("finalUrl"));
        assertEquals("MBC", intent.getStringExtra("title"));
        assertEquals("1", intent.getStringExtra("tag"));
    }

    @Test
    public void aFailedLivePageToastsAndShowsNoRows() {
        // No live page is registered, so the load fails with the no-links toast.
        MainActivity activity = Sites.main("kkull");
        Sites.click(activity, R.id.tv_fragment_live);
        assertEquals("제공하는 링크가 없습니다. 다른 서버를 이용해 주세요.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((ListView) activity.findViewById(R.id.playlink_view)).getAdapter().getCount());
    }
}
