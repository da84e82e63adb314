/*
 * Drives SettingActivity against the settings stored through SettingsDao. Tests click a settings
 * row, then pick from the resulting MaterialDialog list or edit its custom view.
 * SettingsDao.loadSettings shows what was stored, and the row's TextView shows what is displayed.
 * The helpers read `screen`, so each test sets it with setupActivity first. open and choose idle
 * the main looper after clicking so that posted dialog work finishes before the next step.
 */
package com.jaldeza.voicerecorder;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.jaldeza.voicerecorder.database.SettingsDao;
import com.jaldeza.voicerecorder.model.SettingsColumns;
import com.jaldeza.voicerecorder.util.RecorderUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final Context context = Device.app();
    private SettingActivity screen;

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Returns whichever dialog was shown last, so it assumes the row click shows exactly one new
     * dialog.
     */
    private MaterialDialog open(int row) {
        screen.findViewById(row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private void choose(MaterialDialog dialog, int position) {
        ListView list = dialog.getListView();
        // Builds the item view fresh from the adapter and passes the position as both the position
        // and the id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsTheStoredSettingsByTitle() {
        // Nothing is written beforehand, so these are the values shown when no settings have been
        // changed.
        screen = Robolectric.setupActivity(SettingActivity.class);
        assertEquals("Good Quality (.mp4)", text(R.id.textViewRecordFormat));
        assertEquals("44.1 KHz (CD)", text(R.id.textViewRecordQuality));
        assertEquals("96 kbps", text(R.id.textViewRecordBitrate));
        assertEquals(RecorderUtils.getRecordingsDirectory(), text(R.id.textViewStorageLocation));
        assertEquals("Record", text(R.id.textViewDefaultTitle));
        assertTrue(((Switch) screen.findViewById(R.id.switchAllowLabels)).isChecked());
        assertFalse(((Switch) screen.findViewById(R.id.switchPauseRecordingonCall)).isChecked());
        assertEquals("version 1.0", text(R.id.textViewAppVersion));
    }

    @Test
    public void choiceDialogsStoreTheTypeOrValueAndShowTheTitle() {
        screen = Robolectric.setupActivity(SettingActivity.class);
        // Each list maps a position to a stored type or value and a separate display title. For
        // example, bitrate position 2 stores 128000 and shows 128 kbps, and format position 0
        // stores .wav and shows High Quality (.wav).
        choose(open(R.id.linearLayoutRecordFormat), 0);
        choose(open(R.id.linearLayoutRecordQuality), 2);
        choose(open(R.id.linearLayoutRecordBitrate), 2);

        SettingsColumns stored = SettingsDao.loadSettings(context);
        assertEquals(".wav", stored.getRecordFormat());
        assertEquals("16", stored.getRecordQuality());
        assertEquals("128000", stored.getRecordBitrate());
        assertEquals("High Quality (.wav)", text(R.id.textViewRecordFormat));
        assertEquals("16 KHz", text(R.id.textViewRecordQuality));
        assertEquals("128 kbps", text(R.id.textViewRecordBitrate));
        // Reopening the format dialog preselects the stored choice, index 0.
        assertEquals(0, open(R.id.linearLayoutRecordFormat).getSelectedIndex());
    }

    @Test
    public void defaultTitleIsRequiredAndStored() {
        screen = Robolectric.setupActivity(SettingActivity.class);
        MaterialDialog dialog = open(R.id.linearLayoutDefaultTitle);
        EditText title = (EditText) dialog.getCustomView().findViewById(R.id.editTextDefaultTitle);
        assertEquals("Record", title.getText().toString());

        // A title of only spaces counts as empty, so the dialog stays open with an error.
        title.setText("  ");
        dialog.getCustomView().findViewById(R.id.buttonSave).performClick();
        assertEquals("Required!", title.getError());
        assertTrue(dialog.isShowing());

        title.setText("Memo");
        dialog.getCustomView().findViewById(R.id.buttonSave).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("Memo", SettingsDao.loadSettings(context).getDefaultText());
        assertEquals("Memo", text(R.id.textViewDefaultTitle));
    }

    @Test
    public void storageLocationListsRemovableVolumesOrSaysThereIsNone() {
        screen = Robolectric.setupActivity(SettingActivity.class);
        // The test device starts with no removable volume, so the row shows a toast instead of a
        // dialog.
        screen.findViewById(R.id.linearLayoutStorageLocation).performClick();
        assertEquals("No external storage found!. Please add external storage (i.e, SD-Card).", ShadowToast.getTextOfLatestToast());

        // Marks the volume of the first app-specific external directory as removable. The screen
        // is then set up again so that the dialog is built with that card listed.
        File card = context.getExternalFilesDirs(null)[0];
        ShadowEnvironment.setExternalStorageRemovable(card, true);
        screen = Robolectric.setupActivity(SettingActivity.class);
        // The volume root is the part of the path before /Android. The stored location is expected
        // to be this root plus VoiceRecorder.
        String cardRoot = card.getPath().split("/Android")[0];
        MaterialDialog dialog = open(R.id.linearLayoutStorageLocation);
        // Two entries are expected: internal storage first, then the card.
        assertEquals(2, dialog.getListView().getAdapter().getCount());
        assertTrue(dialog.getListView().getAdapter().getItem(0).toString().startsWith("Internal ("));

        choose(dialog, 1);
        String chosen = new File(cardRoot, "VoiceRecorder").getAbsolutePath();
        assertEquals(chosen, SettingsDao.loadSettings(context).getFileLocation());
        assertEquals(chosen, text(R.id.textViewStorageLocation));
    }

    @Test
    public void switchesStoreAtOnceAndLabelsOffHideTheSaveDialogsSpinner() {
        screen = Robolectric.setupActivity(SettingActivity.class);
        ((Switch) screen.findViewById(R.id.switchPauseRecordingonCall)).setChecked(true);
        assertEquals("1", SettingsDao.loadSettings(context).getPauseRecordingOnCall());
        ((Switch) screen.findViewById(R.id.switchAllowLabels)).setChecked(false);
        assertEquals("0", SettingsDao.loadSettings(context).getAllowLabels());

        MainActivity main = Device.startMain();
        // Both the action and the main_event extra carry the stop-foreground action string; the
        // dialog this broadcast brings up on the main screen is the save form checked below.
        Intent stopped = new Intent("com.jaldeza.voicerecoder.action.stopforeground");
        stopped.putExtra("com.jaldeza.voicerecoder.main_event", "com.jaldeza.voicerecoder.action.stopforeground");
        LocalBroadcastManager.getInstance(main).sendBroadcast(stopped);
        shadowOf(Looper.getMainLooper()).idle();
        View form = ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView();
        // With labels turned off, the save form hides its label spinner.
        assertEquals(View.GONE, form.findViewById(R.id.spinnerLabels).getVisibility());
    }

    @Test
    public void shareAndRateThisApp() {
        screen = Robolectric.setupActivity(SettingActivity.class);
        screen.findViewById(R.id.linearLayoutShareThisApp).performClick();
        // Share goes through a chooser; the inner ACTION_SEND carries the app name as its subject
        // and the store details link as its text.
        Intent share = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Voice Recorder", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.jaldeza.voicerecorder"));

        // Robolectric does not check activity resolution by default, so the market Uri is recorded
        // as started even though nothing handles it.
        screen.findViewById(R.id.linearLayoutRateThisApp).performClick();
        assertEquals(Uri.parse("market://details?id=com.jaldeza.voicerecorder"), shadowOf(screen).getNextStartedActivity().getData());

        Uri web = Uri.parse("http://play.google.com/store/apps/details?id=com.jaldeza.voicerecorder");
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // Registers a browser for the web Uri only. With activity checking on, starting the market
        // Uri throws ActivityNotFoundException, and the screen is expected to fall back to opening
        // the web Uri.
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), browser);
        shadowOf(Device.app()).checkActivities(true);
        screen.findViewById(R.id.linearLayoutRateThisApp).performClick();
        assertEquals(web, shadowOf(screen).getNextStartedActivity().getData());
    }
}
