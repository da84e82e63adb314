/*
 * Runs the settings screen: it shows the stored recording settings and lets the user change each
 * one, writing every change through SettingsDao as soon as it is made. onCreate loads the joined
 * settings row once, showSettings copies it into the bound views, and loadData builds the choice
 * lists and attaches one click or check listener per row. Format, quality and bitrate each keep an
 * options list, a parallel list of titles and an array for the dialog, all in the same order, so a
 * dialog's selected index picks the option to persist. The storage choices come from
 * getExternalStorageDirs, which finds removable storage roots. The remaining rows open the label
 * screen, a share chooser or the store page.
 */
package com.jaldeza.voicerecorder;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.jaldeza.voicerecorder.database.BitrateQueries;
import com.jaldeza.voicerecorder.database.FormatQueries;
import com.jaldeza.voicerecorder.database.QualityQueries;
import com.jaldeza.voicerecorder.database.SettingsDao;
import com.jaldeza.voicerecorder.model.BitrateOption;
import com.jaldeza.voicerecorder.model.FormatOption;
import com.jaldeza.voicerecorder.model.QualityOption;
import com.jaldeza.voicerecorder.model.SettingsColumns;
import com.jaldeza.voicerecorder.util.AppStrings;
import com.jaldeza.voicerecorder.util.RecorderUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SettingActivity extends AppCompatActivity {


    Toolbar toolbar;

    /*
    * Dialog
    * */
    MaterialDialog dialog;

    @Bind(R.id.textViewRecordFormat)
    TextView textViewRecordFormat;
    @Bind(R.id.textViewRecordQuality)
    TextView textViewRecordQuality;
    @Bind(R.id.textViewRecordBitrate)
    TextView textViewRecordBitrate;
    @Bind(R.id.textViewStorageLocation)
    TextView textViewStorageLocation;
    @Bind(R.id.textViewDefaultTitle)
    TextView textViewDefaultTitle;
    @Bind(R.id.textViewAppVersion)
    TextView textViewAppVersion;

    @Bind(R.id.linearLayoutManageLabel)
    LinearLayout linearLayoutManageLabel;
    @Bind(R.id.linearLayoutRecordFormat)
    LinearLayout linearLayoutRecordFormat;
    @Bind(R.id.linearLayoutRecordQuality)
    LinearLayout linearLayoutRecordQuality;
    @Bind(R.id.linearLayoutRecordBitrate)
    LinearLayout linearLayoutRecordBitrate;
    @Bind(R.id.linearLayoutDefaultTitle)
    LinearLayout linearLayoutDefaultTitle;
    @Bind(R.id.linearLayoutStorageLocation)
    LinearLayout linearLayoutStorageLocation;
    @Bind(R.id.linearLayoutShareThisApp)
    LinearLayout linearLayoutShareThisApp;
    @Bind(R.id.linearLayoutRateThisApp)
    LinearLayout linearLayoutRateThisApp;

    @Bind(R.id.switchAllowLabels)
    Switch switchAllowLabels;
    @Bind(R.id.switchPauseRecordingonCall)
    Switch switchPauseRecordingonCall;

    /*
    * Settings
    * */
    SettingsColumns settings;

    /*
    * Formats
    * */
    ArrayList<FormatOption> formatOptions = new ArrayList<>();
    /**
     * Titles in the same order as formatOptions, so an index into one is an index into the other.
     */
    List<String> formatNames;
    /**
     * Title of the current format, used to preselect the matching dialog row.
     */
    String selectedFormat;
    /**
     * Array form of formatNames handed to the choice dialog.
     */
    CharSequence[] formatItems;

    /*
    * Quality
    * */
    ArrayList<QualityOption> qualityOptions = new ArrayList<>();
    /**
     * Parallel to qualityOptions by index, and kept the same way as the format lists.
     */
    List<String> qualityNames;
    String selectedQuality;
    CharSequence[] qualityItems;

    /*
    * Bitrate
    * */
    ArrayList<BitrateOption> bitrateOptions = new ArrayList<>();
    /**
     * Parallel to bitrateOptions by index, and kept the same way as the format lists.
     */
    List<String> bitrateNames;
    String selectedBitrate;
    CharSequence[] bitrateItems;

    /*
    * Storage
    * */
    List<String> storageNames;
    /**
     * Path of the current storage location, without the Internal or External label.
     */
    String selectedStorage;
    /**
     * Labelled storage entries shown in the storage dialog; index 0 is always the internal entry.
     */
    CharSequence[] storageItems;

    /*
    * Context
    * */
    Context context;


    /**
     * The order matters: the layout must be set before ButterKnife.bind can find the views, and
     * settings must be loaded before showSettings and loadData, which both read it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // The application context is used for DAO calls, queries and toasts, while dialogs are
        // built with the activity itself.
        context = getApplicationContext();
        ButterKnife.bind(this);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The toolbar's up arrow simply closes this screen.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        settings = SettingsDao.loadJoinedSettings(getApplicationContext());
        showSettings();
        loadData();
    }


    /**
     * Trims the input, so "  Memo " is saved as "Memo". An empty result sets an error on the field
     * and leaves the dialog open. Otherwise the label and the success toast change only when
     * setDefaultText reports success, but the dialog is dismissed either way.
     */
    private void saveDefaultTitle(EditText editText) {

        String defaultTitle = editText.getText().toString().trim();
        if (defaultTitle.isEmpty()) {
            editText.setError("Required!");

        } else {
            if (SettingsDao.setDefaultText(context, defaultTitle)) {
                textViewDefaultTitle.setText(defaultTitle);
                Toast.makeText(context, AppStrings.successMessage, Toast.LENGTH_SHORT).show();
            }
            dialog.dismiss();
        }

    }

    /**
     * Each text view is overwritten only when its stored value passes RecorderUtils.isNull, so
     * otherwise the layout's own text stays. A switch is checked when its value, after trimming
     * and ignoring case, equals "1", and any other value unchecks it. With no settings row only
     * the version line is filled in.
     */
    private void showSettings() {

        if (settings != null) {

            if (!RecorderUtils.isNull(settings.getRecordFormat())) {
                textViewRecordFormat.setText(settings.getRecordFormat());
            }

            if (!RecorderUtils.isNull(settings.getRecordQuality())) {
                textViewRecordQuality.setText(settings.getRecordQuality());
            }

            if (!RecorderUtils.isNull(settings.getRecordBitrate())) {
                textViewRecordBitrate.setText(settings.getRecordBitrate());
            }

            if (!RecorderUtils.isNull(settings.getFileLocation())) {
                textViewStorageLocation.setText(settings.getFileLocation());
            }

            if (!RecorderUtils.isNull(settings.getDefaultText())) {
                textViewDefaultTitle.setText(settings.getDefaultText());
            }

            if (!RecorderUtils.isNull(settings.getAllowLabels())) {
                if (settings.getAllowLabels().trim().equalsIgnoreCase("1")) {
                    switchAllowLabels.setChecked(true);
                } else {
                    switchAllowLabels.setChecked(false);
                }
            }

            if (!RecorderUtils.isNull(settings.getPauseRecordingOnCall())) {
                if (settings.getPauseRecordingOnCall().trim().equalsIgnoreCase("1")) {
                    switchPauseRecordingonCall.setChecked(true);
                } else {
                    switchPauseRecordingonCall.setChecked(false);
                }
            }

        }

        textViewAppVersion.setText("version " + RecorderUtils.getAppVersion(context));

    }


    /**
     * Each of format, quality and bitrate follows the same steps: fetch its options, take the
     * current selection from settings, build the parallel title list, then attach the click
     * listener. The names must exist before a dialog can open. Storage names are built here once,
     * so storage added later is not listed until the screen is opened again.
     */
    private void loadData() {

        formatOptions = FormatQueries.getRecordFormats(context);
        selectedFormat = settings.getRecordFormat();
        buildFormatNames();
        bindRecordFormat();


        qualityOptions = QualityQueries.getRecordQualities(context);
        selectedQuality = settings.getRecordQuality();
        buildQualityNames();
        bindRecordQuality();

        bitrateOptions = BitrateQueries.getBitrates(context);
        selectedBitrate = settings.getRecordBitrate();
        buildBitrateNames();
        bindRecordBitrate();

        bindDefaultTitle();

        bindAllowLabels();

        bindPauseOnCall();

        bindManageLabel();

        selectedStorage = settings.getFileLocation();
        buildStorageNames();
        bindStorageLocation();

        bindShareApp();
        bindRateApp();


    }


    /**
     * The dialog opens only when getExternalStorageDirs finds at least one root at click time;
     * otherwise a long toast asks for external storage.
     */
    private void bindStorageLocation() {

        linearLayoutStorageLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (getExternalStorageDirs().length > 0) {
                    // Row 0 is the internal entry and also the default. A stored path is matched
                    // against both labelled forms, and a path that matches neither keeps row 0
                    // checked.
                    int checkItem = 0;

                    if (selectedStorage != null && !selectedStorage.isEmpty()) {
                        if (storageNames.indexOf("Internal (" + selectedStorage + ")") > 0) {
                            checkItem = storageNames.indexOf("Internal (" + selectedStorage + ")");
                        } else if (storageNames.indexOf("External (" + selectedStorage + ")") > 0) {
                            checkItem = storageNames.indexOf("External (" + selectedStorage + ")");
                        }
                    }


                    new MaterialDialog.Builder(SettingActivity.this)
                            .title("Select Storage Location")
                            .items(storageItems)
                            .itemsCallbackSingleChoice(checkItem, new MaterialDialog.ListCallbackSingleChoice() {
                                @Override
                                public boolean onSelection(MaterialDialog dialog, View itemView, int which,
                                                 CharSequence text) {

                                    // Takes the text between the first "(" and the first ")" of
                                    // the chosen label, so "Internal (/a/b)" yields "/a/b".
                                    String fileLocation = text.toString().substring(text.toString().indexOf("(") + 1, text.toString().indexOf(")"));
                                    textViewStorageLocation.setText(fileLocation);
                                    // The label and selectedStorage change before the save, so
                                    // they show the new path even when setFileLocation reports
                                    // failure.
                                    selectedStorage = fileLocation;

                                    if (SettingsDao.setFileLocation(context, fileLocation)) {
                                        Toast.makeText(context, AppStrings.successMessage, Toast.LENGTH_SHORT).show();
                                    }

                                    dialog.dismiss();

                                    return true; // allow selection
                                }
                            })
                            .show();
                } else {
                    Toast.makeText(context, "No external storage found!. Please add external storage (i.e, SD-Card).", Toast.LENGTH_LONG).show();
                }
            }
        });
    }


    private void bindRecordFormat() {

        linearLayoutRecordFormat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFormatDialog();
            }
        });

    }

    /**
     * With no stored selection row 1 is preselected. A stored title not found among formatNames
     * gives indexOf -1, which MaterialDialogs takes as no preselected row.
     */
    private void showFormatDialog() {

        int checkItem = 1;

        if (selectedFormat != null && !selectedFormat.isEmpty()) {
            checkItem = formatNames.indexOf(selectedFormat);
        }

        new MaterialDialog.Builder(this)
                .title("Select Record Format")
                .items(formatItems)
                .itemsCallbackSingleChoice(checkItem, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View itemView, int which,
                                     CharSequence text) {

                        textViewRecordFormat.setText(text);
                        // which indexes formatNames and formatOptions alike. The title is kept for
                        // preselection, but the option's type is what gets persisted.
                        selectedFormat = formatNames.get(which);

                        if (SettingsDao.setRecordFormat(context, formatOptions.get(which).getType())) {
                            Toast.makeText(context, AppStrings.successMessage, Toast.LENGTH_SHORT).show();
                        }

                        dialog.dismiss();

                        return true; // allow selection
                    }
                })
                .show();
    }

    /**
     * Rebuilds the list from scratch in the order of formatOptions and refreshes formatItems, so
     * the two lists and the array stay aligned.
     */
    private void buildFormatNames() {

        formatNames = new ArrayList<>();

        for (FormatOption option : formatOptions) {
            formatNames.add(option.getTitle());
        }

        formatItems = formatNames.toArray(new CharSequence[formatNames.size()]);

    }


    private void bindRecordQuality() {

        linearLayoutRecordQuality.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showQualityDialog();
            }
        });

    }

    /**
     * Same preselection rule as the format dialog, with row 1 as the default when nothing is
     * stored.
     */
    private void showQualityDialog() {

        int checkItem = 1;

        if (selectedQuality != null && !selectedQuality.isEmpty()) {
            checkItem = qualityNames.indexOf(selectedQuality);
        }

        new MaterialDialog.Builder(this)
                .title("Select Record Quality")
                .items(qualityItems)
                .itemsCallbackSingleChoice(checkItem, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View itemView, int which,
                                     CharSequence text) {

                        textViewRecordQuality.setText(text);
                        selectedQuality = qualityNames.get(which);

                        // The option's value, not its title, is persisted, and which indexes the
                        // options list because qualityNames was built from it in order.
                        if (SettingsDao.setRecordQuality(context, qualityOptions.get(which).getValue())) {
                            Toast.makeText(context, AppStrings.successMessage, Toast.LENGTH_SHORT).show();
                        }

                        dialog.dismiss();

                        return true; // allow selection
                    }
                })
                .show();

    }

    private void buildQualityNames() {

        qualityNames = new ArrayList<>();

        for (QualityOption option : qualityOptions) {
            qualityNames.add(option.getTitle());
        }
        qualityItems = qualityNames.toArray(new CharSequence[qualityNames.size()]);

    }

    private void bindRecordBitrate() {

        linearLayoutRecordBitrate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBitrateDialog();
            }
        });
    }

    /**
     * Unlike format and quality, no row is preselected (-1) when nothing is stored.
     */
    private void showBitrateDialog() {

        int checkItem = -1;

        if (selectedBitrate != null && !selectedBitrate.isEmpty()) {
            checkItem = bitrateNames.indexOf(selectedBitrate);
        }

        new MaterialDialog.Builder(this)
                .title("Select Record Bitrate")
                .items(bitrateItems)
                .itemsCallbackSingleChoice(checkItem, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View itemView, int which,
                                     CharSequence text) {

                        textViewRecordBitrate.setText(text);
                        selectedBitrate = bitrateNames.get(which);

                        // The option's value, not its title, is persisted, and which indexes the
                        // options list because bitrateNames was built from it in order.
                        if (SettingsDao.setRecordBitrate(context, bitrateOptions.get(which).getValue())) {
                            Toast.makeText(context, AppStrings.successMessage, Toast.LENGTH_SHORT).show();
                        }

                        dialog.dismiss();

                        return true; // allow selection
                    }
                })
                .show();
    }

    private void buildBitrateNames() {

        bitrateNames = new ArrayList<>();

        for (BitrateOption option : bitrateOptions) {
            bitrateNames.add(option.getTitle());
        }
        bitrateItems = bitrateNames.toArray(new CharSequence[bitrateNames.size()]);

    }

    /**
     * Each entry wraps a path in a label that the storage dialog later strips back off. The
     * internal recordings directory comes first, followed by each external root in the order
     * getExternalStorageDirs returns them, passed through getOrCreateDirectory.
     */
    private void buildStorageNames() {

        storageNames = new ArrayList<>();
        storageNames.add("Internal (" + RecorderUtils.getRecordingsDirectory() + ")");

        for (String dir : getExternalStorageDirs()) {
            storageNames.add("External (" + RecorderUtils.getOrCreateDirectory(dir) + ")");
        }

        storageItems = storageNames.toArray(new CharSequence[storageNames.size()]);


    }

    /**
     * The initial state is set before the listener is attached, so loading the stored value does
     * not trigger a save and its toast. Only "1", ignoring case, turns the switch on. Each later
     * toggle stores "1" or "0".
     */
    private void bindAllowLabels() {

        if (settings.getAllowLabels().equalsIgnoreCase("1")) {
            switchAllowLabels.setChecked(true);
        } else {
            switchAllowLabels.setChecked(false);
        }

        switchAllowLabels.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    if (SettingsDao.setAllowLabels(context, "1")) {
                        Toast.makeText(context, AppStrings.successMessage, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (SettingsDao.setAllowLabels(context, "0")) {
                        Toast.makeText(context, AppStrings.successMessage, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });


    }

    /**
     * Follows the same pattern as bindAllowLabels: set the state first, then attach a listener
     * that persists "1" or "0" through setHoldRecordingOnCall.
     */
    private void bindPauseOnCall() {

        if (settings.getPauseRecordingOnCall().equalsIgnoreCase("1")) {
            switchPauseRecordingonCall.setChecked(true);
        } else {
            switchPauseRecordingonCall.setChecked(false);
        }

        switchPauseRecordingonCall.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    if (SettingsDao.setHoldRecordingOnCall(context, "1")) {
                        Toast.makeText(context, AppStrings.successMessage, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (SettingsDao.setHoldRecordingOnCall(context, "0")) {
                        Toast.makeText(context, AppStrings.successMessage, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });


    }


    /**
     * Reloads the settings on every click so the form starts from the stored title, including one
     * saved earlier on this screen.
     */
    private void bindDefaultTitle() {

        linearLayoutDefaultTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settings = SettingsDao.loadJoinedSettings(getApplicationContext());

                showDefaultTitleDialog();
            }
        });

    }

    /**
     * The dialog is kept in a field so saveDefaultTitle can dismiss it. The custom view is read
     * only after the dialog is built, and the text field is prefilled from settings.defaultText
     * with surrounding spaces trimmed.
     */
    private void showDefaultTitleDialog() {

        dialog = new MaterialDialog.Builder(this)
                .title("Set Recording Default Title")
                .customView(R.layout.default_title_form, true)
                .build();
        dialog.show();
        View view = dialog.getCustomView();

        final EditText editText = (EditText) view.findViewById(R.id.editTextDefaultTitle);
        Button cancel = (Button) view.findViewById(R.id.buttonCancel);
        Button save = (Button) view.findViewById(R.id.buttonSave);
        editText.setText(settings.defaultText.trim());

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveDefaultTitle(editText);
            }
        });

    }

    /**
     * Opens the label management screen on top of this one; nothing here depends on its result.
     */
    private void bindManageLabel() {

        linearLayoutManageLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(SettingActivity.this, LabelActivity.class);
                startActivity(intent);
            }
        });

    }


    /**
     * The share subject is the app's label. The body ends with a store link built from the package
     * name, and the system chooser lets the user pick the target app.
     */
    private void bindShareApp() {

        linearLayoutShareThisApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");

                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getApplication().getApplicationInfo().loadLabel(getPackageManager()).toString());
                sharingIntent.putExtra(Intent.EXTRA_TEXT, "Use this Voice Recorder mobile app to record your voice and manage it efficiently. For more detail, please visit the below link: \n\n" +
                        "https://play.google.com/store/apps/details?id=" + getApplication().getPackageName());
                startActivity(Intent.createChooser(sharingIntent, "Share this App"));
            }
        });

    }


    /**
     * Tries the store's market: URI first. The flags keep the store page out of this app's back
     * stack and open it as its own document task. If no app handles that scheme, the same page
     * opens over http instead.
     */
    private void bindRateApp() {

        linearLayoutRateThisApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
                }

            }
        });

    }


    /**
     * Returns root paths of removable storage, which may be an empty array.
     */
    public String[] getExternalStorageDirs() {

        String extraStorage = System.getenv("SECONDARY_STORAGE");

        String[] strExternalStorages;

        // From KitKat on, the app's own external files directories are the source. Before that,
        // only the SECONDARY_STORAGE environment variable is read.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            List<String> possibleExternalStorages = new ArrayList<>();

            // A path such as "/storage/sdcard1/Android/data/pkg/files" is cut at "/Android" to
            // give "/storage/sdcard1". A null entry makes getPath throw, the catch leaves devPath
            // null, and the entry is skipped.
            for (File extDir : context.getExternalFilesDirs(null)) {
                String devPath = null;
                try {
                    devPath = extDir.getPath().split("/Android")[0];
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // A root is kept only if it exists and is either reported removable (Lollipop and
                // later) or named in SECONDARY_STORAGE. Roots that pass neither test are dropped.
                if (devPath != null && !devPath.isEmpty() && new File(devPath).exists() && ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Environment.isExternalStorageRemovable(extDir)) ||
                        (extraStorage != null && extraStorage.contains(devPath)))) {
                    possibleExternalStorages.add(devPath);
                }
            }
            // Order follows getExternalFilesDirs, and duplicates are not removed on this path.
            strExternalStorages = possibleExternalStorages.toArray(new String[0]);

        } else {
             /*
            * Set of Paths for/to all possible SD-Cards
            */
            Set<String> removableStoragePaths = new HashSet<>();

             /*
             * Retrieve the value of the environment variable that might contain SDCard paths.
             * If it's not blank, split the value wrt to PATH_SEPARATOR
             * and add the existing paths one by one.
             */
            try {
                if (!TextUtils.isEmpty(extraStorage)) {
                    String[] paths = extraStorage.split(File.pathSeparator);
                    for (String path : paths) {
                        if (path != null && !path.isEmpty() && new File(path).exists())
                            removableStoragePaths.add(path);
                    }
                }
            } catch (Exception e) {
            }

            // The HashSet drops repeated paths but does not keep the variable's order. Any
            // exception while reading the variable is swallowed, leaving whatever paths were
            // already added.
            strExternalStorages = removableStoragePaths.toArray(new String[removableStoragePaths.size()]);
        }

        return strExternalStorages;
    }

}
