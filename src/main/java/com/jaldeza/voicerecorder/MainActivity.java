/*
 * Sets the toolbar as the action bar and fills the ViewPager with a two-page FragmentPagerAdapter.
 * Position 0 is a RecorderActivity fragment, every other position is a RecordingsActivity
 * fragment, and getPageTitle names them to match.
 */
package com.jaldeza.voicerecorder;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

/**
 * Main screen: the Recorder and Recordings tabs in a ViewPager under the app bar. The pager
 * adapter tells each tab through setUserVisibleHint when it is shown, and only the shown tab
 * fills the app bar's menu.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                if (position == 0) {
                    // FragmentPagerAdapter calls getItem only for a page its fragment manager does
                    // not already hold, so each call must return a new instance.
                    return new RecorderActivity();
                }
                return new RecordingsActivity();
            }

            @Override
            public int getCount() {
                // Any position other than 0 falls through to Recordings in getItem and
                // getPageTitle, so the count of 2 is what limits the pages.
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return position == 0 ? "Recorder" : "Recordings";
            }
        });
    }
}
