/*
 * Checks MainActivity's two-tab layout, its toolbar menu and its banners, starting the screen each
 * time through Device.startMain. The first test moves from the Recorder page to the Recordings
 * page and expects the search item to appear only then. The second marks every network as
 * disconnected between two launches to show that the banners follow connectivity.
 */
package com.jaldeza.voicerecorder;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void tabsFillTheAppBarMenuAndSettingsOpens() {
        MainActivity main = Device.startMain();
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewPager);
        assertEquals("Recorder", pager.getAdapter().getPageTitle(0));
        assertEquals("Recordings", pager.getAdapter().getPageTitle(1));
        // Views from both pages are found at once, so the pager has created both tab fragments by
        // the time setup returns.
        assertNotNull(main.findViewById(R.id.linearLayoutStartRecording));
        assertNotNull(main.findViewById(R.id.listViewRecording));

        Menu menu = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
        assertNotNull(menu.findItem(R.id.action_setting));
        assertNull(menu.findItem(R.id.action_search));

        pager.setCurrentItem(1);
        // Running the main looper lets the page-change work and the toolbar menu rebuild complete
        // before the search item is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(menu.findItem(R.id.action_search));

        shadowOf(main).clickMenuItem(R.id.action_setting);
        assertEquals(SettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Every fragment in the manager must have a view containing adView; a fragment without one
     * would make this loop throw.
     */
    private void assertBanners(MainActivity main, int visibility) {
        for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
            assertEquals(visibility, tab.getView().findViewById(R.id.adView).getVisibility());
        }
    }

    @Test
    public void bothTabsShowTheBannerOnlyWhileConnected() {
        assertBanners(Device.startMain(), View.VISIBLE);
        ConnectivityManager connectivity = (ConnectivityManager) Device.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        for (NetworkInfo network : connectivity.getAllNetworkInfo()) {
            shadowOf(network).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        }
        // A new launch is needed after the network change, because the first activity is not
        // checked again.
        assertBanners(Device.startMain(), View.GONE);
    }
}
