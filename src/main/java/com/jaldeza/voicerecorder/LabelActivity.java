/*
 * Manages labels: the list is filled from LabelQueries.getLabels, and the add field and the update
 * dialog both write through LabelQueries. Both paths follow the same steps. They trim the title
 * and reject it if blank, ask LabelQueries whether the title is taken, and write it. They show a
 * toast only when the write reports success, then rebuild the list through loadLabels. The
 * activity passes itself to LabelAdapter, and showUpdateDialog and loadLabels are public so code
 * outside the class can call them. The dialog field holds the most recently built update dialog,
 * which its Cancel and Save listeners dismiss.
 */
package com.jaldeza.voicerecorder;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.jaldeza.voicerecorder.Custom.LabelAdapter;
import com.jaldeza.voicerecorder.database.LabelQueries;
import com.jaldeza.voicerecorder.model.CommonColumns;
import com.jaldeza.voicerecorder.util.AppStrings;

/**
 * Manage labels screen, opened from settings: lists every label, adds new ones and edits their
 * titles. Titles must be unique, ignoring ASCII case.
 */
public class LabelActivity extends AppCompatActivity {

    Toolbar toolbar;
    MaterialDialog dialog;
    ListView listViewLabels;
    EditText editTextLabelTitle;
    /**
     * The application context, used for every query and toast here; it is set in onCreate before
     * the first loadLabels call needs it.
     */
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_label);
        context = getApplicationContext();

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The action bar is non-null here because setSupportActionBar was called on the line
        // before.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The up arrow only finishes this activity, so it returns to whichever screen
                // started it.
                finish();
            }
        });

        listViewLabels = (ListView) findViewById(R.id.listViewLabels);
        editTextLabelTitle = (EditText) findViewById(R.id.editTextLabelTitle);
        Button buttonAddLabel = (Button) findViewById(R.id.buttonAddLabel);
        buttonAddLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addLabel();
            }
        });

        // This must follow the findViewById calls, because loadLabels sets the adapter on
        // listViewLabels.
        loadLabels();
    }

    /**
     * Lists enabled and disabled labels alike; LabelAdapter tells them apart.
     */
    public void loadLabels() {
        // A new adapter is built on every call, so each add or edit reloads every row from the
        // database. The arguments "all" and "" are passed as they stand.
        listViewLabels.setAdapter(new LabelAdapter(this, R.layout.label_row,
                LabelQueries.getLabels(context, "all", ""), this));
    }

    private void addLabel() {
        // Trimming makes a title of only spaces count as empty, and makes "Work " collide with
        // "Work".
        String title = editTextLabelTitle.getText().toString().trim();
        if (title.isEmpty()) {
            editTextLabelTitle.setError("Required!");
        } else if (LabelQueries.labelExists(context, title)) {
            // The field keeps its text on a duplicate, so the user can change it in place.
            Toast.makeText(context, "Label already exist. Please enter different label!", Toast.LENGTH_SHORT).show();
        } else {
            // The success toast depends on the insert's result, but the field is cleared and the
            // list reloaded either way.
            if (LabelQueries.insertLabel(context, title)) {
                Toast.makeText(context, AppStrings.successMessage, Toast.LENGTH_SHORT).show();
            }
            editTextLabelTitle.setText("");
            loadLabels();
        }
    }

    /**
     * Edits one label's title. The dialog stays open while the title is blank or used by another
     * label; its own title in another case is accepted.
     */
    public void showUpdateDialog(final CommonColumns label) {
        // Passing true to customView wraps the form in a scroll view; the form's fields are then
        // found through getCustomView.
        dialog = new MaterialDialog.Builder(this)
                .title("Update Label")
                .customView(R.layout.default_title_form, true)
                .build();
        dialog.show();
        View view = dialog.getCustomView();

        final EditText editText = (EditText) view.findViewById(R.id.editTextDefaultTitle);
        Button cancel = (Button) view.findViewById(R.id.buttonCancel);
        Button save = (Button) view.findViewById(R.id.buttonSave);
        // The field is filled with the current title, so pressing Save without changes passes the
        // duplicate check below.
        editText.setText(label.getLabelTitleColumn());

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = editText.getText().toString().trim();
                if (title.isEmpty()) {
                    editText.setError("Required!");
                } else if (LabelQueries.labelExistsExcludingId(context, title, label.getIdColumn())) {
                    Toast.makeText(context, "Label already exist. Please enter different label!", Toast.LENGTH_SHORT).show();
                } else {
                    if (LabelQueries.updateLabelTitle(context, title, label.getIdColumn())) {
                        Toast.makeText(context, AppStrings.successMessage, Toast.LENGTH_SHORT).show();
                    }
                    // The dialog closes and the list reloads even when updateLabelTitle returns
                    // false; only the toast is skipped.
                    dialog.dismiss();
                    loadLabels();
                }
            }
        });
    }
}
