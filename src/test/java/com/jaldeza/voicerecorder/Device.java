/*
 * Static helpers for the Robolectric tests. startMain grants the permissions and registers a
 * half-free volume before building MainActivity, and the tests call storage again to move the free
 * space around a threshold. shownTexts walks a view tree depth first and keeps the texts of
 * visible views. Inside a ViewPager it descends only into decor views and the page scrolled into
 * place.
 */
package com.jaldeza.voicerecorder;

import android.Manifest;
import android.app.Application;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaldeza.voicerecorder.util.RecorderUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the device's part for the tests: granted permissions, a storage volume of known size,
 * and a look at what a screen shows.
 */
public class Device {

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void grantPermissions() {
        // These four permissions are granted on the shadow application, so the app's permission
        // checks pass.
        shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE);
    }

    /** The recordings folder's volume: 1000 blocks of 4 KiB with the given number available. */
    public static void storage(int availableBlocks) {
        // The arguments are the path, the total block count, the free blocks and the available
        // blocks, so 500 means 50% available.
        ShadowStatFs.registerStats(RecorderUtils.getRecordingsDirectory(), 1000, availableBlocks, availableBlocks);
    }

    public static MainActivity startMain() {
        grantPermissions();
        storage(500);
        // setupActivity takes the activity through create, start, resume and becoming visible.
        return Robolectric.setupActivity(MainActivity.class);
    }

    /** The texts of the shown views, the pager's current page only. */
    public static String shownTexts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // A view that is not VISIBLE is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Each non-empty text becomes one line, in tree order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewPager) {
            ViewPager pager = (ViewPager) view;
            for (int i = 0; i < pager.getChildCount(); i++) {
                View child = pager.getChildAt(i);
                // Kept are children without pager layout params, decor children, and the page
                // whose left edge equals the scroll offset. With pages 1080 wide and the second
                // page shown, scrollX is 1080, so only the child at left 1080 is read.
                if (!(child.getLayoutParams() instanceof ViewPager.LayoutParams)
                        || ((ViewPager.LayoutParams) child.getLayoutParams()).isDecor
                        || child.getLeft() == pager.getScrollX()) {
                    collect(child, out);
                }
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
