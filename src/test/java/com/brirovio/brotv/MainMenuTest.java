/*
 * Robolectric tests of which fragment MainActivity puts in its frame for each server and menu
 * button: drama at start, one server-specific fragment per menu, the shared LiveFragment for live,
 * a mid menu that only toasts on kkull, and an empty frame for an unknown server.
 */
package com.brirovio.brotv;

import android.support.v4.app.Fragment;

import com.brirovio.brotv.activity.MainActivity;
import com.brirovio.brotv.fragment.*;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class MainMenuTest {

    @Rule
    public Sites sites = new Sites();

    /**
     * Drama comes last so the walk ends where it started; assertMenus reads the expected classes
     * in this same order.
     */
    private static final int[] MENUS = {R.id.tv_fragment_enter, R.id.tv_fragment_sisa, R.id.tv_fragment_news,
            R.id.tv_fragment_live, R.id.tv_fragment_ani, R.id.tv_fragment_moive, R.id.tv_fragment_mid, R.id.tv_fragment_drama};

    /**
     * Class of the fragment in the frame, or null when the frame is empty.
     */
    private static Class<?> shown(MainActivity activity) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.ll_fragment);
        return fragment == null ? null : fragment.getClass();
    }

    /**
     * The last expected class doubles as the fragment shown at start, before any click, which is
     * drama for each server.
     */
    private static void assertMenus(String server, Class<?>... expected) {
        MainActivity activity = Sites.main(server);
        assertEquals(expected[expected.length - 1], shown(activity));
        for (int i = 0; i < MENUS.length; i++) {
            Sites.click(activity, MENUS[i]);
            assertEquals(server + " menu " + i, expected[i], shown(activity));
        }
    }

    @Test
    public void eachServerOpensDramaFirstAndItsFragmentPerMenu() {
        assertMenus("tvwang", EnterFragment_tvwang.class, SisaFragment_tvwang.class, NewsFragment_tvwang.class,
                LiveFragment.class, AniFragment_tvwang.class, MovieFragment_tvwang.class, MidFragment_tvwang.class,
                DramaFragment_tvwang.class);
        assertMenus("otgtv", EnterFragment_otgtv.class, SisaFragment_otgtv.class, NewsFragment_otgtv.class,
                LiveFragment.class, AniFragment_otgtv.class, MovieFragment_otgtv.class, MidFragment_otgtv.class,
                DramaFragment_otgtv.class);
    }

    @Test
    public void kkullMidOnlyToastsAndKeepsTheFragment() {
        MainActivity activity = Sites.main("kkull");
        assertEquals(DramaFragment_kkull.class, shown(activity));
        Sites.click(activity, R.id.tv_fragment_enter);
        assertEquals(EnterFragment_kkull.class, shown(activity));
        // Mid on kkull only toasts: the fragment and the static current-fragment index both keep
        // the enter menu's values.
        Sites.click(activity, R.id.tv_fragment_mid);
        assertEquals("드라마 메뉴에서 이용해 주시기 바랍니다.", ShadowToast.getTextOfLatestToast());
        assertEquals(EnterFragment_kkull.class, shown(activity));
        assertEquals(MainActivity.FRAGMENT_ENTER_KKULL, MainActivity.mCurrentFragmentIndex);
    }

    @Test
    public void unknownServerLeavesTheFrameEmpty() {
        // An unknown server name puts no fragment in the frame, even after the drama button.
        MainActivity activity = Sites.main("other");
        Sites.click(activity, R.id.tv_fragment_drama);
        assertNull(shown(activity));
    }
}
