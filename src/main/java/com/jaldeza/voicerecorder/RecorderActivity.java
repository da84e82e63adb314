/*
 * Drives the recording tab: the start button, the pause, resume, stop and cancel controls, a
 * running timer, free-space readouts and a save form shown after a recording ends. Each recording
 * command goes to ForegroundRecordingService as the action of a startService intent. Local
 * broadcasts caught by eventReceiver feed the same UI state methods that the buttons use. The
 * dialog field is shared: the preparing dialog shown on stop is later dismissed and replaced by
 * the save form, and saveRecording dismisses whichever one the field then holds. Settings and
 * labels are reloaded in onResume, so the save form reflects changes made in SettingActivity.
 */
package com.jaldeza.voicerecorder;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Chronometer;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.jaldeza.voicerecorder.Custom.ForegroundRecordingService;
import com.jaldeza.voicerecorder.database.LabelQueries;
import com.jaldeza.voicerecorder.database.RecordingQueries;
import com.jaldeza.voicerecorder.database.SettingsDao;
import com.jaldeza.voicerecorder.model.CommonColumns;
import com.jaldeza.voicerecorder.model.RecordingSettings;
import com.jaldeza.voicerecorder.model.SettingsColumns;
import com.jaldeza.voicerecorder.util.AppStrings;
import com.jaldeza.voicerecorder.util.RecorderUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.droidsonroids.gif.GifTextView;

public class RecorderActivity extends Fragment {
    /**
     * A single slot for both the preparing dialog and the save dialog. Whichever was built last is
     * the one that hidePreparingDialog and saveRecording dismiss.
     */
    MaterialDialog dialog = null;
    private AdView adView;
    /**
     * Application context set in onCreateView and used for toasts and the database queries.
     */
    Context context;
    SettingsColumns settings;
    @Bind(R.id.textViewAvailableSpace)TextView textViewAvailableSpace;
    @Bind(R.id.buttonStoragePercentage)Button buttonStoragePercentage;
    @Bind(R.id.chronometerRecordingTimer)Chronometer chronometerRecordingTimer;
    /**
     * True between startTimer and stopTimer. startTimer does nothing while it is set, so a second
     * start cannot reset the base.
     */
    Boolean timerRunning=false;
    /**
     * Timer text read at each stopTimer call, before any reset.
     */
    String elapsedText;
    /**
     * Chronometer base minus the current time in milliseconds, saved on pause. After 65 s of
     * recording it is -65000; after a full stop it is zero.
     */
    long pausedElapsed=0L;
    @Bind(R.id.linearLayoutStartRecording)LinearLayout linearLayoutStartRecording;
    @Bind(R.id.linearLayoutRecordingAction)LinearLayout linearLayoutRecordingAction;
    @Bind(R.id.linearLayoutPauseRecording)LinearLayout linearLayoutPauseRecording;
    @Bind(R.id.linearLayoutResumeRecording)LinearLayout linearLayoutResumeRecording;
    @Bind(R.id.gifTextViewAudioRecordingImage)GifTextView gifTextViewAudioRecordingImage;
    @Bind(R.id.cardViewStorageView)CardView cardViewStorageView;
    /**
     * Maps each label title shown in the spinner to its label id. setupLabels rebuilds it each
     * time the save form opens.
     */
    HashMap<String,String> labelMap;
    /**
     * Active labels from LabelQueries. It is refreshed in onResume and read by setupLabels.
     */
    ArrayList<CommonColumns> labels = null;


    /**
     * Dispatches on the string extra carried by the broadcast, not on the intent's action. The
     * values registered as filters in onCreateView must therefore also be sent in that extra. A
     * plain stop ends with a toast, a stop from the foreground opens the save form, and both
     * cancel values only reset the UI.
     */
    private BroadcastReceiver eventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String receivedMessage = intent.getStringExtra("com.jaldeza.voicerecoder.main_event");

            if (receivedMessage.equalsIgnoreCase("com.jaldeza.voicerecoder.action.stop")){
                finishRecording("stop");
            }else if(receivedMessage.equalsIgnoreCase("com.jaldeza.voicerecoder.action.pause")){
                showPausedState();
            }else if(receivedMessage.equalsIgnoreCase("com.jaldeza.voicerecoder.action.resume")){
                showResumedState();
            }else if(receivedMessage.equalsIgnoreCase("com.jaldeza.voicerecoder.action.cancel")){
                cancelRecordingUi();
            }else if(receivedMessage.equalsIgnoreCase("com.jaldeza.voicerecoder.action.cancelforeground")){
                cancelRecordingUi();
            }else if(receivedMessage.equalsIgnoreCase("com.jaldeza.voicerecoder.action.stopforeground")){
                finishRecording("stop_foreground");
            }
        }
    };

    /**
     * Save Recording
     * @param editText
     */
    private void saveRecording( EditText editText, Spinner spinner, CheckBox checkBox ){
        // The title is trimmed before the checks, so a title of only spaces counts as empty. For
        // example "ab" fails the 3-character rule and "abc" passes. Each error is shown on the
        // field and the dialog stays open.
        String recordingTitle = editText.getText().toString().trim();
        if(recordingTitle.isEmpty()){
            editText.setError("Required!");
        }else if(recordingTitle.length() < 3){
            editText.setError("Recording title must contain at least 3 characters!");
        }else{
            // A title already used by a recording is refused with a toast, and the form stays open
            // for another try.
            if(!RecordingQueries.recordingExists(context, recordingTitle)) {

                //Reset Forms
                showStartControls();
                // Refreshes both free-space readouts for the configured file location.
                textViewAvailableSpace.setText(RecorderUtils.getFreeSpace(settings.getFileLocation()));
                buttonStoragePercentage.setText(RecorderUtils.getFreeSpacePercent(settings.getFileLocation()) + "%");

                // Stays empty when labels are hidden or the placeholder entry is still selected,
                // so the recording is saved with no label id.
                String selectedLabel = "";
                if(spinner.getVisibility() == View.VISIBLE) {
                    String labelTitle = spinner.getSelectedItem().toString();
                    if (!labelTitle.equalsIgnoreCase("Select Label")) {
                        // Looks up the id by title. If two labels share a title, the map kept the
                        // id of the later one.
                        selectedLabel = labelMap.get(labelTitle);
                    }
                }


                //Save File
                RecordingSettings lastRecording = RecordingQueries.getLastRecording(context);
                // The recording row already exists at this point, and only the label and title of
                // the most recent recording are updated. If no recording is found, nothing is
                // saved and no toast appears, but the form is still reset and closed.
                if (lastRecording != null) {
                    if(RecordingQueries.updateRecording(context, selectedLabel, recordingTitle, lastRecording.getId())){
                        Toast.makeText(context, "Audio file: " + recordingTitle + " has been saved successfully!", Toast.LENGTH_SHORT).show();
                    }
                }

                //Reset Form
                this.resetForm(editText, spinner, checkBox);
                // Dismisses the save dialog held in the shared field.
                dialog.dismiss();
            }else{
                Toast.makeText(context, "Recording title already exist. Please enter different title!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Setup label drop down
     * @param spinner
     */
    private void setupLabels(Spinner spinner, TextView textViewLabelTitle ){
        // The map is rebuilt even when labels are off, which leaves it empty. Labels are on only
        // when the setting equals "1".
        labelMap = new HashMap<>();
        if(settings.getAllowLabels().equalsIgnoreCase("1")) {
            ArrayList<String> labelTitles = new ArrayList<>();
            // The placeholder sits at position 0. resetForm selects that position to clear the
            // choice, and saveRecording treats this title as no label.
            labelTitles.add("Select Label");
            for (CommonColumns label : labels) {
                labelTitles.add(label.getLabelTitleColumn());
                labelMap.put(label.getLabelTitleColumn(), label.getIdColumn());
            }
            ArrayAdapter<String> labelAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, labelTitles);
            spinner.setAdapter(labelAdapter);

            //Display label and drop down
            spinner.setVisibility(View.VISIBLE);
            textViewLabelTitle.setVisibility(View.VISIBLE);
        }else{
            //Hide label and drop down
            spinner.setVisibility(View.GONE);
            textViewLabelTitle.setVisibility(View.GONE);
        }
    }

    /**
     * Finish Recording
     */
    private void finishRecording(String event){
        //Stop the timer
        stopTimer("stop");

        //Show Pause Button
        showPauseControls();

        //Show Recording Button
        showStartControls();

        //Hide gif image
        gifTextViewAudioRecordingImage.setVisibility(View.GONE);

        //Show storage View
        cardViewStorageView.setVisibility(View.VISIBLE);

        // The UI is already back to idle here, and the event decides what follows. "stop" shows a
        // toast, and "stop_foreground" opens the save form. The stop button passes an empty event,
        // so after it the save form opens only when a stopforeground broadcast reaches
        // eventReceiver.
        if(!event.isEmpty()){
            if(event.equalsIgnoreCase("stop")) {
                Toast.makeText(context, "Your recording has been saved with default setting!", Toast.LENGTH_SHORT).show();
            }else if(event.equalsIgnoreCase("stop_foreground")){
                showSaveDialog();
            }
        }
    }

    /**
     * Show confirm dialog
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener listener){
            // Both buttons share one listener, which tells them apart by its which argument.
            new AlertDialog.Builder(getActivity())
                    .setMessage(message)
                    .setPositiveButton("OK", listener)
                    .setNegativeButton("Cancel", listener)
                    .create().show();
    }

    /**
     * Reset form
     * @param editText
     * @param spinner
     */
    private void resetForm(EditText editText, Spinner spinner, CheckBox checkBox){
        editText.setText("");
        // Selecting position 0 returns the spinner to the placeholder. getItemAtPosition gives
        // null when no adapter is set, as happens when labels are off, and the selection is then
        // skipped.
        if(spinner.getItemAtPosition(0) != null){
            spinner.setSelection(0);
        }
        // If the box was checked, unchecking it fires its listener, which clears the title text
        // again.
        checkBox.setChecked(false);
    }

    /**
     * Send events / actions to foreground service
     * @param message
     */
    private void sendServiceAction(String message){
        // The command travels as the intent action, with an empty recordingTitle extra.
        // startService delivers it whether or not the service is already running.
        Context context = getActivity();
        Intent intent = new Intent(context, ForegroundRecordingService.class);
        intent.setAction(message);
        intent.putExtra("recordingTitle","");
        context.startService(intent);
    }

    /**
     * Show pause state
     */
    private void showPausedState(){
        //Stop the timer
        stopTimer("pause");
        // The pause stop above keeps the chronometer base and records the offset, so a later
        // resume continues from the same time.
        showResumeControls();
        gifTextViewAudioRecordingImage.setVisibility(View.GONE);
    }

    /**
     * Start the timer
     */
    private void startTimer(String event){
        // Does nothing if the views are not bound or the timer is already running. A new start
        // sets the base to now. A resume sets it to now plus pausedElapsed, for example now +
        // (-65000), so the display picks up at 00:01:05.
        if(chronometerRecordingTimer != null && !timerRunning){
            if(!event.equalsIgnoreCase("resume")){
                chronometerRecordingTimer.setBase(SystemClock.elapsedRealtime());
                pausedElapsed = 0;
            }else{
                chronometerRecordingTimer.setBase(SystemClock.elapsedRealtime() + pausedElapsed);
            }
            chronometerRecordingTimer.start();
            timerRunning=true;
        }
    }



    /**
     * Show resumed state
     */
    private void showResumedState(){
        //Start the timer
        startTimer("resume");
        // Swaps the resume control back to pause and shows the animation again.
        showPauseControls();
        gifTextViewAudioRecordingImage.setVisibility(View.VISIBLE);
    }

    /**
     * Stop the timer
     */
    private void stopTimer(String event){
        // Any event other than "pause" resets the display to 00:00:00 and clears pausedElapsed. A
        // pause leaves the base alone and stores base minus now; a base of 1,000,000 with now at
        // 1,065,000 gives -65000.
        if(chronometerRecordingTimer != null) {
            chronometerRecordingTimer.stop();
            // Read before any reset, so it holds the time reached at the moment of stopping.
            elapsedText =  String.valueOf(chronometerRecordingTimer.getText());
            timerRunning = false;
            if(!event.equalsIgnoreCase("pause")) {
                chronometerRecordingTimer.setBase(SystemClock.elapsedRealtime());
                chronometerRecordingTimer.setText("00:00:00");
                pausedElapsed = 0;
            }else{
                pausedElapsed = chronometerRecordingTimer.getBase() - SystemClock.elapsedRealtime();
            }
        }
    }

    /**
     * Cancel recording
     */
    private void cancelRecordingUi(){
        // Resets only the UI: pause shown instead of resume, the start layout back with the timer
        // reset, the animation hidden and the storage card shown. Nothing is sent to the service.
        showPauseControls();

        //Start Recording Controls
        showStartControls();

        //Hide gif image
        gifTextViewAudioRecordingImage.setVisibility(View.GONE);

        //Show storage View
        cardViewStorageView.setVisibility(View.VISIBLE);

        Toast.makeText(context, "Your recording has been cancelled!", Toast.LENGTH_SHORT).show();
    }

    /**
     * Display recording button layout
     */
    private void showRecordingControls(){
        // Each visibility changes only when it differs from the target state, so repeated calls to
        // these helpers leave the layouts as they are.
        if(linearLayoutStartRecording.getVisibility() == View.VISIBLE){
            linearLayoutStartRecording.setVisibility(View.GONE);
        }
        if(linearLayoutRecordingAction.getVisibility() == View.GONE){
            linearLayoutRecordingAction.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Display start recording button layout
     */
    private void showStartControls(){
        if(linearLayoutStartRecording.getVisibility() == View.GONE){
            linearLayoutStartRecording.setVisibility(View.VISIBLE);
        }
        // This helper also resets the timer through stopTimer("stop"), so every path back to the
        // start layout clears the display, including cancel, save and finish.
        if(linearLayoutRecordingAction.getVisibility() == View.VISIBLE){
            linearLayoutRecordingAction.setVisibility(View.GONE);
        }
        //Stop timer
        stopTimer("stop");
    }

    /**
     * Show pause controls
     */
    private void showPauseControls(){
        // Leaves pause visible and resume hidden; showResumeControls does the opposite.
        if(linearLayoutPauseRecording.getVisibility() == View.GONE){
            linearLayoutPauseRecording.setVisibility(View.VISIBLE);
        }
        if(linearLayoutResumeRecording.getVisibility() == View.VISIBLE){
            linearLayoutResumeRecording.setVisibility(View.GONE);
        }
    }

    /**
     * Show resume controls
     */
    private void showResumeControls(){
        if(linearLayoutPauseRecording.getVisibility() == View.VISIBLE){
            linearLayoutPauseRecording.setVisibility(View.GONE);
        }
        if(linearLayoutResumeRecording.getVisibility() == View.GONE){
            linearLayoutResumeRecording.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Display cancel recording dialog
     */
    private void showCancelDialog(){
        // Back and outside taps cannot close this dialog. Yes sends cancelforeground to the
        // service and resets the UI right away, without waiting for a broadcast. No only closes
        // the dialog.
        new MaterialDialog.Builder(getActivity())
                .title("Cancel Recording")
                .content("Are you sure you really want cancel this recording?")
                .cancelable(false)
                .positiveText("Yes")
                .onPositive(new MaterialDialog.SingleButtonCallback(){
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        //Cancel the recording
                        sendServiceAction("com.jaldeza.voicerecoder.action.cancelforeground");

                        //Update UI
                        showPauseControls();
                        showStartControls();

                        //Hide gif image
                        gifTextViewAudioRecordingImage.setVisibility(View.GONE);

                        //Display card View
                        cardViewStorageView.setVisibility(View.VISIBLE);
                    }
                })
                .negativeText("No")
                .onNegative(new MaterialDialog.SingleButtonCallback(){
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {

                    }
                })
                .show();
    }

    /**
     * Display save recording dialog
     */
    private void showSaveDialog(){
        // The preparing dialog must be dismissed before the field is overwritten. Otherwise its
        // reference is lost and it stays on screen.
        hidePreparingDialog();
        // Without an attached activity the form cannot be built, so only an error toast is shown.
        if(getActivity() != null) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity())
                    .title("Save Recording")
                    .cancelable(false)
                    .customView(R.layout.save_recording_form, true);

            if(builder != null) {
                dialog = builder.build();
                dialog.show();

                //Get Views
                View view = dialog.getCustomView();
                // The final views are captured by the listeners set below.
                final EditText editText  = (EditText) view.findViewById(R.id.editTextRecordingTitle);
                TextView textViewLabelTitle  = (TextView) view.findViewById(R.id.textViewLabelTitle);
                final Spinner spinner  = (Spinner) view.findViewById(R.id.spinnerLabels);
                final CheckBox checkBox  = (CheckBox) view.findViewById(R.id.checkboxSaveAsDefaultTitle);
                Button buttonCancel = (Button) view.findViewById(R.id.buttonCancelRecording);
                Button buttonSave = (Button) view.findViewById(R.id.buttonSaveRecording);

                //Setup label
                setupLabels(spinner, textViewLabelTitle);

                //Implement button events
                buttonCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        //Close the service
                        sendServiceAction("com.jaldeza.voicerecoder.action.cancel");

                        showPauseControls();

                        //Reset Forms
                        showStartControls();
                        resetForm(editText, spinner, checkBox);

                        //Delete the recording file
                        RecordingSettings lastRecording = RecordingQueries.getLastRecording(context);
                        if (lastRecording != null) {
                            if(RecordingQueries.deleteRecording(context, lastRecording.getId())){
                                RecorderUtils.deleteFile(lastRecording.getFilePath());
                            }
                        }

                        dialog.dismiss();
                    }
                });

                // Repeats the cancel button's steps when the dialog itself is cancelled. There is
                // no dismiss call because the dialog is already closing.
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        //Close the service
                        sendServiceAction("com.jaldeza.voicerecoder.action.cancel");

                        showPauseControls();

                        //Reset Forms
                        showStartControls();
                        resetForm(editText, spinner, checkBox);

                        //Delete the recording file
                        RecordingSettings lastRecording = RecordingQueries.getLastRecording(context);
                        if (lastRecording != null) {
                            if(RecordingQueries.deleteRecording(context, lastRecording.getId())){
                                RecorderUtils.deleteFile(lastRecording.getFilePath());
                            }
                        }
                    }
                });

                buttonSave.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // saveRecording decides through its validation whether the dialog closes.
                        saveRecording(editText, spinner, checkBox);
                    }
                });

                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Checking the box fills a default title made of the default text, an
                        // underscore and a timestamp in the pattern shown. Unchecking clears the
                        // field, including any text typed by hand.
                        if(isChecked){
                            editText.setText(settings.getDefaultText() + "_" + RecorderUtils.getCurrentDate("yyyy-MM-dd_HHmmss"));
                        }else{
                            editText.setText("");
                        }
                    }
                });

            }
        }else{
            Toast.makeText(context, AppStrings.errorMessage, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Check Permissions
     */
    private boolean checkPermissions(){
        // Returns true only when all three permissions are already granted. Otherwise it requests
        // just the missing ones under request code 200, which onRequestPermissionsResult matches,
        // and returns false before the user has answered.
        int permissionRecordAudio = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO);
        int permissionWriteExternalStorage = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int permissionReadExternalStorage = ContextCompat.checkSelfPermission(getActivity() , Manifest.permission.READ_EXTERNAL_STORAGE);

        //List declared for multiple permissions.
        List<String> listPermissionsNeeded = new ArrayList<>();

        //Check permissions
        if(permissionRecordAudio != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.RECORD_AUDIO);
        }

        if(permissionWriteExternalStorage != PackageManager.PERMISSION_GRANTED){
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if(permissionReadExternalStorage != PackageManager.PERMISSION_GRANTED){
            listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        if(!listPermissionsNeeded.isEmpty()){
            ActivityCompat.requestPermissions(getActivity(), listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), 200);
        }else{
            return true;
        }
        return false;
    }

    /**
     * Display Preparing
     */
    public void showPreparingDialog() {
        // Builds an indeterminate progress dialog with no buttons that back and outside taps
        // cannot close, so only code can dismiss it.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity())
                .content("Preparing audio file. Please wait..")
                .cancelable(false)
                .progress(true, 0);

        if(builder != null){
            // The preparing dialog takes over the shared field. showSaveDialog later dismisses it
            // and replaces it.
            dialog = builder.build();
            dialog.show();
        }
    }

    /**
     * Hide Preparing
     */
    public void hidePreparingDialog(){
        // This dismisses whichever dialog the field holds at that moment.
        if(dialog != null && dialog.isShowing()){
            dialog.dismiss();
        }
    }

    /**
     * Cancel button on click event
     */
    @OnClick(R.id.linearLayoutCancelRecording)
    public void cancelRecording_ButtonClick(){
        // Only asks for confirmation; the cancel itself runs in the dialog's Yes handler.
        showCancelDialog();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflates through the activity's menu inflater, not the one passed in. The fragment
        // receives this callback because onViewCreated calls setHasOptionsMenu(true).
        getActivity().getMenuInflater().inflate(R.menu.recorder_main, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.recorder_tab, container, false);
        context = getActivity().getApplicationContext();

        // Binding must come first, since the chronometer and text fields stay null until
        // ButterKnife sets them.
        ButterKnife.bind(this, rootView);
        // Starts the display at 00:00:00 instead of the chronometer's own default text.
        chronometerRecordingTimer.setBase(SystemClock.elapsedRealtime());
        chronometerRecordingTimer.setText("00:00:00");
        chronometerRecordingTimer.setOnChronometerTickListener( new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                // Shows the hours field even below one hour. For 3,725,000 ms: 1 hour, then
                // (3,725,000 - 3,600,000) / 60,000 = 2 minutes, then 5,000 / 1,000 = 5 seconds,
                // giving 01:02:05. Integer division drops the leftover milliseconds.
                long elapsedTime = SystemClock.elapsedRealtime();
                elapsedTime -= chronometer.getBase();
                int timeToHour = (int)(elapsedTime / (60*60*1000));
                int timeToMinute = (int)(elapsedTime - (timeToHour * (60*60*1000))) / (60*1000);
                int timeToSeconds  = (int)(elapsedTime - (timeToHour * (60*60*1000)) - (timeToMinute * (60*1000))) / 1000;
                String elapsedTimeText = String.format("%02d:%02d:%02d", timeToHour, timeToMinute, timeToSeconds);
                chronometer.setText(elapsedTimeText);
            }
        });
        // Settings are loaded here as well as in onResume, so the storage readouts can be filled
        // before the first resume.
        settings = SettingsDao.loadSettings(getActivity().getApplicationContext());
        textViewAvailableSpace.setText(RecorderUtils.getFreeSpace(settings.getFileLocation()));
        buttonStoragePercentage.setText(RecorderUtils.getFreeSpacePercent(settings.getFileLocation()) + "%");


        // One receiver is registered under six filters. A single unregisterReceiver call in
        // onDestroyView removes it from all of them.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(eventReceiver, new IntentFilter("com.jaldeza.voicerecoder.action.stop"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(eventReceiver, new IntentFilter("com.jaldeza.voicerecoder.action.pause"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(eventReceiver, new IntentFilter("com.jaldeza.voicerecoder.action.resume"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(eventReceiver, new IntentFilter("com.jaldeza.voicerecoder.action.cancel"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(eventReceiver, new IntentFilter("com.jaldeza.voicerecoder.action.cancelforeground"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(eventReceiver, new IntentFilter("com.jaldeza.voicerecoder.action.stopforeground"));

        //Setup banner ad
        adView = (AdView) rootView.findViewById(R.id.adView);
        // An ad is requested every time; only its visibility depends on network connectivity.
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        AdRequest adRequest = adRequestBuilder.build();
        adView.loadAd(adRequest);

        //Display ad only when ads are enabled
        if(RecorderUtils.isNetworkConnected(getActivity().getApplicationContext())) {
            adView.setVisibility(View.VISIBLE);
        }else{
            adView.setVisibility(View.GONE);
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Paired with the registrations in onCreateView, which runs again for a new view.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(eventReceiver);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Frees the ad view before the fragment is destroyed.
        if(adView != null){
            adView.destroy();
        }

        // While the start layout is hidden, the recording controls are showing, so the service
        // receives stopforeground before the fragment goes.
        if(linearLayoutStartRecording.getVisibility() == View.GONE) {
            sendServiceAction("com.jaldeza.voicerecoder.action.stopforeground");
        }

        super.onDestroy();
    }

    @OnClick(R.id.linearLayoutPauseRecording)
    public void pauseRecording_ButtonClick(){
        // Updates the UI and pauses the timer first, then tells the service to pause.
        showPausedState();
        sendServiceAction("com.jaldeza.voicerecoder.action.pause");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the settings item is handled here. The call always falls through to super, which
        // supplies the return value.
        if(item.getItemId() == R.id.action_setting){
            Intent intent = new Intent(getActivity(), SettingActivity.class);
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // Pauses the ad view; onResume resumes it.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        Log.d("In permissions", String.valueOf(requestCode));
        switch (requestCode) {
            case 200: {
                // Every entry starts as granted and is then overwritten by each returned result,
                // so a permission absent from the answer counts as granted.
                Map<String, Integer> perms = new HashMap<>();
                perms.put(Manifest.permission.RECORD_AUDIO, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);

                // When the result array is empty, the user gets either a rationale dialog whose OK
                // asks again or a toast pointing to the settings.
                if (grantResults.length > 0) {

                    for (int i = 0; i < permissions.length; i++) {
                        perms.put(permissions[i], grantResults[i]);
                    }

                    //All permissions are granted.
                    if (perms.get(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

                    }
                } else {
                    //No permission results received.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.RECORD_AUDIO)
                            || ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            || ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {

                        Log.d("Show denied", " Test");
                        showConfirmDialog("Record Audio, Read and Write External Storage Permission required for this app", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only the OK button asks again; Cancel does nothing.
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        checkPermissions();
                                        break;
                                }
                            }
                        });
                    }else {

                        Toast.makeText(context, "Go to settings and enable permissions", Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActivity().invalidateOptionsMenu();
        // Turns on the options menu callbacks for this fragment.
        setHasOptionsMenu(true);
    }

    @OnClick(R.id.linearLayoutResumeRecording)
    public void resumeRecording_ButtonClick(){
        // Restarts the timer from the saved pause offset and shows the animation before the
        // service is contacted.
        showResumedState();
        sendServiceAction("com.jaldeza.voicerecoder.action.pause");
    }

    @OnClick(R.id.linearLayoutStartRecording)
    public void startVoiceRecording_ButtonClick(){

        // Refuses to start at 5% free space or less, so a value of 5 is refused and 6 is allowed.
        // The check uses the configured file location.
        if(RecorderUtils.getFreeSpacePercent(settings.getFileLocation()) > 5) {
            //Update UI
            showRecordingControls();

            //Start timer
            startTimer("start");

            //Send signal to service
            sendServiceAction("com.jaldeza.voicerecoder.action.startforeground");

            //Display gif image
            gifTextViewAudioRecordingImage.setVisibility(View.VISIBLE);

            //Hide storage View when banner is displayed
            if(adView.getVisibility() == View.VISIBLE) {
                // The storage card is hidden only while the banner is showing; with no banner it
                // stays visible during recording.
                cardViewStorageView.setVisibility(View.GONE);
            }
        }else{
            Toast.makeText(context, "No more space available. Please check your storage space!", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This can run before onCreateView has bound the views, hence the null checks. Each time
        // the tab becomes visible, the storage readouts and the banner visibility are refreshed.
        if(isVisibleToUser){
            if(textViewAvailableSpace != null){
                textViewAvailableSpace.setText(RecorderUtils.getFreeSpace(settings.getFileLocation()));
            }

            if(buttonStoragePercentage != null) {
                buttonStoragePercentage.setText(RecorderUtils.getFreeSpacePercent(settings.getFileLocation()) + "%");
            }

            if (adView != null) {
                //Display ad only when ads are enabled
                if (RecorderUtils.isNetworkConnected(getActivity().getApplicationContext())) {
                    adView.setVisibility(View.VISIBLE);
                } else {
                    adView.setVisibility(View.GONE);
                }
            }
        }
    }

    @OnClick(R.id.linearLayoutStopRecording)
    public void stopRecording_ButtonClick(){
        // The preparing dialog goes into the shared field first. The UI then returns to idle with
        // no toast and no save form, and only after that is the service told to stop. The save
        // form that replaces the preparing dialog comes from the stopforeground branch of
        // eventReceiver.
        showPreparingDialog();
        finishRecording("");
        sendServiceAction("com.jaldeza.voicerecoder.action.stopforeground");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes the ad view paused in onPause and sets its visibility from the current
        // connectivity.
        if(adView != null){
            adView.resume();
            //Display ad only when ads are enabled
            if(RecorderUtils.isNetworkConnected(getActivity().getApplicationContext())) {
                adView.setVisibility(View.VISIBLE);
            }else{
                adView.setVisibility(View.GONE);
            }
        }

        //Get Settings and labels
        RecordingQueries.initDatabase(getActivity().getApplicationContext());
        settings = SettingsDao.loadSettings(getActivity().getApplicationContext());
        labels = LabelQueries.getLabels(getActivity().getApplicationContext(), "active","");

        textViewAvailableSpace.setText(RecorderUtils.getFreeSpace(settings.getFileLocation()));
        buttonStoragePercentage.setText(RecorderUtils.getFreeSpacePercent(settings.getFileLocation()) + "%");
    }
}
