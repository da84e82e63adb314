/*
 * Exercises the Recordings tab of MainActivity from end to end. recording() creates an empty file,
 * registers it with ShadowMediaPlayer as lasting 10 000 ms, and inserts its row straight into the
 * recordings table. openTab() launches the main screen, switches the pager to page 1 and captures
 * the RecordingsActivity fragment into `tab`. Tests then act through row popup menus, the search
 * action view, the player controls and dialog buttons, and check the adapter, the views and
 * storage through RecordingQueries. Every helper except recording and stored needs openTab to have
 * run first, because they read `main` or `tab`.
 */
package com.jaldeza.voicerecorder;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.jaldeza.voicerecorder.database.DatabaseHelper;
import com.jaldeza.voicerecorder.database.LabelQueries;
import com.jaldeza.voicerecorder.database.RecordingQueries;
import com.jaldeza.voicerecorder.model.RecordingSettings;
import com.jaldeza.voicerecorder.util.RecorderUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecordingsTest {

    private final Context context = Device.app();
    private MainActivity main;
    private RecordingsActivity tab;

    /** A stored recording whose file exists and, as a device knows its files, plays for 10 s. */
    private String recording(String title, String labelId, String created) throws Exception {
        // The file name comes from the title plus .wav. createNewFile must return true, so two
        // recordings with the same title in one test would fail here.
        String path = RecorderUtils.getFilePath(RecorderUtils.getRecordingsDirectory(), title, ".wav");
        assertTrue(new File(path).createNewFile());
        // ShadowMediaPlayer needs a MediaInfo registered for a data source before a player can use
        // it. Here it gets a 10 000 ms duration and no preparation delay, and that duration is the
        // source of the 0:10 end time checked later.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(10000, 0));
        SQLiteDatabase database = new DatabaseHelper(context).getWritableDatabase();
        // Writes the row directly, without going through the app's insert code. label_id is either
        // "" for no label or the id of an inserted label. Size and interval are stored as display
        // strings, which the rows show unchanged.
        database.execSQL("INSERT INTO recordings (file_title, label_id, file_size, file_time_interval, "
                        + "file_location, file_format, file_quality, created_date, modified_date) "
                        + "VALUES (?, ?, '1MB', '00:10', ?, '.wav', '44.1', ?, ?)",
                new Object[]{title, labelId, path, created, created});
        database.close();
        return path;
    }

    private void openTab() {
        main = Device.startMain();
        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(1);
        idle();
        // If more than one RecordingsActivity fragment were present, the last one found would win.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof RecordingsActivity) {
                tab = (RecordingsActivity) fragment;
            }
        }
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View row(int position) {
        return tab.recordingAdapter.getView(position, null, (ListView) main.findViewById(R.id.listViewRecording));
    }

    private String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Picks the menu item by its title and does nothing if no title matches. The looper is idled
     * afterwards so that dialogs and list refreshes posted by the item can run.
     */
    private void rowMenu(int position, String title) {
        row(position).findViewById(R.id.imageViewRecordingMenu).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < popup.getMenu().size(); i++) {
            if (popup.getMenu().getItem(i).getTitle().equals(title)) {
                shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(i));
            }
        }
        idle();
    }

    /** Expands the app bar's search and submits the query. */
    private MenuItem search(String query) {
        MenuItem search = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
        // The action view must be expanded before the query is set. Passing true submits the query
        // rather than only typing it.
        MenuItemCompat.expandActionView(search);
        ((SearchView) MenuItemCompat.getActionView(search)).setQuery(query, true);
        return search;
    }

    private MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * The tests expect newest-first order: after an edit, get(0) is the most recently created row.
     */
    private List<RecordingSettings> stored() {
        return RecordingQueries.getRecordings(context, "");
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void listsRecordingsNewestFirstWithTheirDetails() throws Exception {
        LabelQueries.insertLabel(context, "Work");
        // Older is inserted first but created earlier, and it has no label; Newer carries label 1,
        // the Work label inserted above. Expecting Newer in row 0 therefore shows that sorting
        // follows the created date and not insertion order.
        recording("Older", "", "2026-01-01 10:00:00");
        recording("Newer", "1", "2026-02-01 10:00:00");
        openTab();

        assertEquals(2, tab.recordingAdapter.getCount());
        View first = row(0);
        assertEquals("Newer", text(first, R.id.textViewRecordingTitle));
        assertEquals("Work", text(first, R.id.textViewRecordingLabel));
        assertEquals("2026-02-01 10:00:00", text(first, R.id.textViewRecordingDateTime));
        assertEquals("1MB", text(first, R.id.textViewRecordingSize));
        assertEquals("00:10", text(first, R.id.textViewRecordingDuration));
        // Measures the row at an exact width of 1080 px with unspecified height; buttonVoiceImage
        // must then fit on a single line.
        first.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        assertEquals(1, ((TextView) first.findViewById(R.id.buttonVoiceImage)).getLineCount());
        assertEquals("Older", text(row(1), R.id.textViewRecordingTitle));
        // A recording with an empty label_id has its label view hidden entirely.
        assertEquals(View.GONE, row(1).findViewById(R.id.textViewRecordingLabel).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.textViewEmptyList).getVisibility());
    }

    @Test
    public void theListLoadsWhenTheScreenOpensOnThisTab() throws Exception {
        recording("Only", "", "2026-01-01 10:00:00");
        Device.grantPermissions();
        Device.storage(500);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        ((ViewPager) controller.get().findViewById(R.id.viewPager)).setCurrentItem(1);
        main = controller.start().resume().visible().get();

        ListView list = (ListView) main.findViewById(R.id.listViewRecording);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void emptyTableShowsTheEmptyMessage() {
        openTab();
        assertEquals(View.VISIBLE, main.findViewById(R.id.textViewEmptyList).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.listViewRecording).getVisibility());
    }

    @Test
    public void searchFiltersByTitleAndCollapsingRestoresTheList() throws Exception {
        recording("Meeting notes", "", "2026-01-01 10:00:00");
        recording("Song idea", "", "2026-01-02 10:00:00");
        recording("Call log", "", "2026-01-03 10:00:00");
        openTab();
        // The lower-case query meet matches Meeting notes only, so the filter matches part of the
        // title and ignores case.
        MenuItem search = search("meet");
        assertEquals(1, tab.recordingAdapter.getCount());
        assertEquals("Meeting notes", tab.recordingAdapter.getItem(0).getFileName());

        // Collapsing the search restores all three rows, and a removal made from the restored list
        // takes effect at once.
        MenuItemCompat.collapseActionView(search);
        assertEquals(3, tab.recordingAdapter.getCount());
        rowMenu(0, "Remove");
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(2, tab.recordingAdapter.getCount());
    }

    @Test
    public void playsTheTappedRowAndSeeksAndWrapsAround() throws Exception {
        // The created dates put First as the newest, so the rows read First, Second, Third.
        recording("First", "", "2026-01-03 10:00:00");
        recording("Second", "", "2026-01-02 10:00:00");
        recording("Third", "", "2026-01-01 10:00:00");
        openTab();
        ListView list = (ListView) main.findViewById(R.id.listViewRecording);
        list.performItemClick(row(0), 0, 0);
        // 200 ms of looper time lets the player start and the player panel be filled in.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        assertEquals(View.VISIBLE, main.findViewById(R.id.linearLayoutPlayingRecording).getVisibility());
        assertEquals("First", text(main.findViewById(android.R.id.content), R.id.textViewPlayingRecordingTitle));
        assertEquals("0:10", text(main.findViewById(android.R.id.content), R.id.textViewPlayingRecordingEndTime));
        assertTrue(tab.recordingAdapter.getItem(0).isSelected());

        main.findViewById(R.id.buttonPause).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.buttonPlay).getVisibility());
        main.findViewById(R.id.buttonPlay).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.buttonPause).getVisibility());

        SeekBar seekBar = (SeekBar) main.findViewById(R.id.seekBarRecording);
        // setProgress does not call the tracking callback, so onStopTrackingTouch is called by
        // hand. Progress 60 on the 10 s recording is expected to seek to 0:06, that is 60 of 100
        // parts of 10 000 ms, which is 6 000 ms.
        seekBar.setProgress(60);
        tab.onStopTrackingTouch(seekBar);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("0:06", text(main.findViewById(android.R.id.content), R.id.textViewPlayingRecordingCurrentTime));

        // Previous from the first row wraps to the last row, Third. The selected flag moves with
        // it, so exactly one item is marked as playing.
        main.findViewById(R.id.buttonPrevious).performClick();
        assertEquals("Third", text(main.findViewById(android.R.id.content), R.id.textViewPlayingRecordingTitle));
        assertTrue(tab.recordingAdapter.getItem(2).isSelected());
        assertFalse(tab.recordingAdapter.getItem(0).isSelected());
        // Next from the last row wraps to First, and the following Next moves to Second.
        main.findViewById(R.id.buttonNext).performClick();
        assertEquals("First", text(main.findViewById(android.R.id.content), R.id.textViewPlayingRecordingTitle));
        main.findViewById(R.id.buttonNext).performClick();
        assertEquals("Second", text(main.findViewById(android.R.id.content), R.id.textViewPlayingRecordingTitle));

        // Next moves to Third; the search then leaves only First, and Previous lands on First.
        // Navigation therefore walks the filtered list, wrapping within its single row.
        main.findViewById(R.id.buttonNext).performClick();
        search("first");
        main.findViewById(R.id.buttonPrevious).performClick();
        assertEquals("First", text(main.findViewById(android.R.id.content), R.id.textViewPlayingRecordingTitle));
    }

    @Test
    public void editRenamesTheRowAndSetsItsLabel() throws Exception {
        LabelQueries.insertLabel(context, "Work");
        LabelQueries.insertLabel(context, "Home");
        recording("Taken", "", "2026-01-01 10:00:00");
        // Draft is newer and carries label 1 (Work), so it is row 0 and its edit form opens with
        // Work selected in the spinner.
        recording("Draft", "1", "2026-01-02 10:00:00");
        openTab();
        rowMenu(0, "Edit");

        View form = dialog().getCustomView();
        EditText title = (EditText) form.findViewById(R.id.editTextRecordingTitle);
        Spinner labels = (Spinner) form.findViewById(R.id.spinnerLabels);
        assertEquals("Draft", title.getText().toString());
        assertEquals("Work", labels.getSelectedItem());

        title.setText("");
        form.findViewById(R.id.buttonSaveRecording).performClick();
        assertEquals("Required!", title.getError());
        // Two characters are below the three-character minimum.
        title.setText("ab");
        form.findViewById(R.id.buttonSaveRecording).performClick();
        assertEquals("Recording title must contain at least 3 characters!", title.getError());
        // taken clashes with the other recording Taken regardless of case, so a toast is shown
        // instead of saving.
        title.setText("taken");
        form.findViewById(R.id.buttonSaveRecording).performClick();
        assertEquals("Recording title already exist. Please enter different title!", ShadowToast.getTextOfLatestToast());

        title.setText("Final");
        // Spinner position 2 is expected to store label_id "2", which is the second inserted
        // label, Home.
        labels.setSelection(2);
        form.findViewById(R.id.buttonSaveRecording).performClick();
        assertFalse(dialog().isShowing());
        RecordingSettings edited = stored().get(0);
        assertEquals("Final", edited.getFileName());
        assertEquals("2", edited.getLabelId());
        assertEquals("Final", tab.recordingAdapter.getItem(0).getFileName());
    }

    @Test
    public void removeDeletesTheRowAndFileAndClosesThePlayer() throws Exception {
        String kept = recording("Keep", "", "2026-01-01 10:00:00");
        String removed = recording("Remove me", "", "2026-01-02 10:00:00");
        openTab();
        // Starts playback of row 0 directly, so the player panel is open when that same row,
        // Remove me, is removed.
        tab.playRecordingAt(tab.recordingAdapter.getItem(0), 0);

        rowMenu(0, "Remove");
        // The negative button cancels the removal, so both rows remain stored.
        dialog().getActionButton(DialogAction.NEGATIVE).performClick();
        assertEquals(2, stored().size());

        rowMenu(0, "Remove");
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(1, stored().size());
        // Only the removed recording's file is deleted. The player panel closes because the
        // recording it was playing has gone.
        assertFalse(new File(removed).exists());
        assertTrue(new File(kept).exists());
        assertEquals(1, tab.recordingAdapter.getCount());
        assertEquals(View.GONE, main.findViewById(R.id.linearLayoutPlayingRecording).getVisibility());
    }

    @Test
    public void shareSendsTheFileThroughTheChooser() throws Exception {
        String path = recording("Shared", "", "2026-01-01 10:00:00");
        openTab();
        rowMenu(0, "Share");

        // Share goes through a chooser; the wrapped ACTION_SEND carries the recording's file Uri
        // as EXTRA_STREAM.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(new File(path)), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
