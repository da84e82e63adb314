/*
 * Drives LabelActivity under Robolectric. Each test first seeds labels directly through
 * LabelQueries, then builds the screen with setupActivity so the list is loaded from those rows.
 * It then acts on views, row popup menus and dialogs as a user would. Every helper reads the
 * `screen` field, so a test must set it before calling list, row, rowMenu or add. Results are
 * checked both on screen and by re-reading all labels from storage, so a change that updates only
 * one side fails.
 */
package com.jaldeza.voicerecorder;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.jaldeza.voicerecorder.database.LabelQueries;
import com.jaldeza.voicerecorder.model.CommonColumns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LabelActivityTest {

    /**
     * Seeding and reading both go through this same application context, so the helpers see the
     * rows the activity writes.
     */
    private final Context context = Device.app();
    private LabelActivity screen;

    private ListView list() {
        return (ListView) screen.findViewById(R.id.listViewLabels);
    }

    /**
     * Builds a fresh row view from the adapter with a null convertView, so it reflects the
     * adapter's data when called, even though the ListView has never been laid out.
     */
    private View row(int position) {
        return list().getAdapter().getView(position, null, list());
    }

    /**
     * The tests index this result by insertion order: after Work and Old, get(2) is expected to be
     * the newly added Home.
     */
    private List<CommonColumns> labels() {
        return LabelQueries.getLabels(context, "all", "");
    }

    /**
     * Clicking the row's menu icon must show the popup synchronously, because the latest popup is
     * fetched right after with no looper idle.
     */
    private PopupMenu rowMenu(int position) {
        row(position).findViewById(R.id.imageViewLabelMenu).performClick();
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    /**
     * Types the title and presses Add; nothing is idled, so the add handling must finish within
     * the click.
     */
    private void add(String title) {
        ((EditText) screen.findViewById(R.id.editTextLabelTitle)).setText(title);
        screen.findViewById(R.id.buttonAddLabel).performClick();
    }

    @Test
    public void listsEveryLabelAndAddsUniqueOnes() {
        LabelQueries.insertLabel(context, "Work");
        LabelQueries.insertLabel(context, "Old");
        // Changes a stored status so that the two rows differ: row 0 is expected in white and row
        // 1 in screen_font_color.
        LabelQueries.updateLabelStatus(context, "0", "2");
        screen = Robolectric.setupActivity(LabelActivity.class);

        // Both labels are listed whatever their status, so the screen shows every label and not
        // only one status.
        assertEquals(2, list().getAdapter().getCount());
        assertEquals(ContextCompat.getColor(context, R.color.white),
                ((TextView) row(0).findViewById(R.id.textViewLabelTitle)).getCurrentTextColor());
        assertEquals(ContextCompat.getColor(context, R.color.screen_font_color),
                ((TextView) row(1).findViewById(R.id.textViewLabelTitle)).getCurrentTextColor());

        // A lone space is rejected as empty, so the title is trimmed before the required check and
        // nothing is stored.
        add(" ");
        assertEquals("Required!", ((EditText) screen.findViewById(R.id.editTextLabelTitle)).getError());
        // WORK clashes with Work, so the duplicate check ignores case; the stored count stays at
        // 2.
        add("WORK");
        assertEquals("Label already exist. Please enter different label!", ShadowToast.getTextOfLatestToast());
        assertEquals(2, labels().size());

        // The adapter count grows to 3 without reopening the screen, so a successful add also
        // refreshes the list.
        add("Home");
        assertEquals("Home", labels().get(2).getLabelTitleColumn());
        assertEquals(3, list().getAdapter().getCount());
    }

    @Test
    public void editsATitleUniqueButForItself() {
        LabelQueries.insertLabel(context, "Work");
        LabelQueries.insertLabel(context, "Home");
        screen = Robolectric.setupActivity(LabelActivity.class);
        PopupMenu menu = rowMenu(0);
        assertEquals("Edit", menu.getMenu().getItem(0).getTitle());
        // Calls the popup's click listener directly through the shadow, because the test cannot
        // tap the popup's items.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(0));

        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The edit dialog reuses the editTextDefaultTitle id and opens pre-filled with the row's
        // current title.
        EditText title = (EditText) dialog.getCustomView().findViewById(R.id.editTextDefaultTitle);
        assertEquals("Work", title.getText().toString());
        title.setText("");
        dialog.getCustomView().findViewById(R.id.buttonSave).performClick();
        assertEquals("Required!", title.getError());
        // home clashes with the other label Home regardless of case, so the save is refused and
        // the dialog stays open.
        title.setText("home");
        dialog.getCustomView().findViewById(R.id.buttonSave).performClick();
        assertEquals("Label already exist. Please enter different label!", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        // WORK differs from the edited label's own title only by case and is accepted, so the
        // duplicate check leaves out the label being edited. The save then closes the dialog and
        // updates both storage and the row.
        title.setText("WORK");
        dialog.getCustomView().findViewById(R.id.buttonSave).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("WORK", labels().get(0).getLabelTitleColumn());
        assertEquals("WORK", ((TextView) row(0).findViewById(R.id.textViewLabelTitle)).getText().toString());
    }

    @Test
    public void rowMenuDisablesAndEnablesALabel() {
        LabelQueries.insertLabel(context, "Work");
        screen = Robolectric.setupActivity(LabelActivity.class);
        PopupMenu menu = rowMenu(0);
        // Item 1 toggles the label, and its title depends on the current status: Disable while the
        // status is "1", Enable while it is "0".
        assertEquals("Disable", menu.getMenu().getItem(1).getTitle());
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(1));
        assertEquals("0", labels().get(0).getStatusColumn());

        // The menu is built again on each click, so its title reflects the status just written.
        menu = rowMenu(0);
        assertEquals("Enable", menu.getMenu().getItem(1).getTitle());
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(1));
        assertEquals("1", labels().get(0).getStatusColumn());
    }
}
