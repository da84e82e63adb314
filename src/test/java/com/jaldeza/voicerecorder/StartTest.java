/*
 * Launches SplashScreenActivity from the package's launcher intent and follows the permission
 * flow. launch() sets the activity up and then advances the main looper by one second so that
 * delayed start-up work runs. One test grants everything and follows the started intent into
 * MainActivity. The other two call onRequestPermissionsResult directly with request code 200 and
 * check which MaterialDialog appears and what its positive button does.
 */
package com.jaldeza.voicerecorder;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private SplashScreenActivity launch() {
        Intent launcher = Device.app().getPackageManager().getLaunchIntentForPackage(Device.app().getPackageName());
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, launcher).setup().get();
        // Any delayed work the splash posts must fall within this one second of looper time, or
        // the started intent is not there yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return splash;
    }

    /** The README's start command: the launcher as the user opens it, with Allow given. */
    @Test
    public void launcherOpensMainScreenOnceThePermissionsAreGranted() {
        Device.grantPermissions();
        Device.storage(500);
        SplashScreenActivity splash = launch();

        // With permissions granted, the splash starts MainActivity and finishes itself.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Builds MainActivity from the exact intent the splash started.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        String screen = Device.shownTexts(main.getWindow().getDecorView());
        System.out.println("Screen: " + main.getClass().getSimpleName() + "\n" + screen);
        // Each matched text ends in a newline, so Recorder must be a whole shown line and not part
        // of a longer text.
        assertTrue(screen.contains("Recorder\n"));
        assertTrue(screen.contains("Start\n"));
    }

    @Test
    public void deniedPermissionShowsTheRationaleThenRestarts() {
        SplashScreenActivity splash = launch();
        // Without granted permissions the splash requests them with code 200. Robolectric records
        // the request as a started activity with ACTION_REQUEST_PERMISSIONS.
        assertEquals(200, shadowOf(splash).getLastRequestedPermission().requestCode);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(splash).getNextStartedActivity().getAction());

        // Setting the rationale flag for RECORD_AUDIO makes the denial lead to the rationale
        // dialog; its positive button finishes the splash and starts it again.
        shadowOf(Device.app().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
        splash.onRequestPermissionsResult(200, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_DENIED});

        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.getContentView().getText().toString().startsWith("This permission required"));
        dialog.getActionButton(com.afollestad.materialdialogs.DialogAction.POSITIVE).performClick();
        assertTrue(splash.isFinishing());
        assertEquals(SplashScreenActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void permissionsDeniedForGoodShowTheFinishDialog() {
        SplashScreenActivity splash = launch();
        // No rationale flag is set here, so one denied permission among granted ones produces the
        // dialog that asks for permissions to be enabled in settings.
        splash.onRequestPermissionsResult(200,
                new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Please enable permissions for the app from phone settings.",
                ((MaterialDialog) dialog).getContentView().getText().toString());
        ((MaterialDialog) dialog).getActionButton(com.afollestad.materialdialogs.DialogAction.POSITIVE).performClick();
        assertTrue(splash.isFinishing());
        // The first call drains the earlier permission-request intent, so the null from the second
        // call shows that the dialog's button started nothing.
        shadowOf(splash).getNextStartedActivity();
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
