/*
 * Runs voice recording as a foreground service driven by intent actions: the start action posts an
 * ongoing notification and begins the first segment, and Pause/Resume toggles between stopping the
 * current segment and starting a new one. Each segment is written to its own file and its path is
 * appended to filesToMerge, while a Chronometer tracks elapsed time across pauses through
 * resumeOffset and elapsedAtPause. Stop, cancel and pause hand the teardown to CommandTask on a
 * background thread, which stops the active recorder, merges the segments on stop, stores the
 * recording row and deletes the files on cancel. Events reach the app through local broadcasts,
 * and an incoming call can force a pause when the settings allow it.
 */
package com.jaldeza.voicerecorder.Custom;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Chronometer;
import android.widget.Toast;

import com.jaldeza.voicerecorder.MainActivity;
import com.jaldeza.voicerecorder.R;
import com.jaldeza.voicerecorder.database.RecordingQueries;
import com.jaldeza.voicerecorder.database.SettingsDao;
import com.jaldeza.voicerecorder.model.RecordingSettings;
import com.jaldeza.voicerecorder.model.SettingsColumns;
import com.jaldeza.voicerecorder.util.AppStrings;
import com.jaldeza.voicerecorder.util.RecorderUtils;

import java.util.ArrayList;

public class ForegroundRecordingService extends Service {

    /**
     * Kept from the start action; later notification changes go through updateNotification instead
     * of this field.
     */
    Notification notification;
    /**
     * Used only as a clock: startTimer and stopTimer move its base, and updateDuration reads
     * elapsed time from it.
     */
    Chronometer timer;
    /**
     * Set when the format is not .wav; CommandTask stops it, releases it and resets it to null at
     * the end of each segment.
     */
    MediaRecorder recorder;

    /**
     * Set when the format is .wav; a new instance per segment, and on stop it also performs the
     * merge.
     */
    AudioRecorder wavRecorder;
    String currentFileName = "";
    /**
     * Rebuilt with a fresh timestamp on every start and resume, so a merged file is named after
     * the latest segment's start time.
     */
    String baseName="";
    String extension = ".mp4";
    RecordingSettings currentRecording;
    /**
     * Holds the action the notification offers next: "pause" while audio is being captured,
     * "resume" while paused.
     */
    String recordingState ="pause";
    Boolean isRunning = false;
    /**
     * Negative elapsed time saved on pause; adding it to the clock on resume puts the base back so
     * the count continues.
     */
    long resumeOffset = 0;
    /**
     * Elapsed milliseconds frozen at the last pause, reported by updateDuration while paused.
     */
    long elapsedAtPause = 0;
    /**
     * Paths of every segment since the last stop or cancel, in recording order, which is the order
     * they are merged in.
     */
    ArrayList<String> filesToMerge = new ArrayList<>();
    /**
     * Numeric suffix for segment files; reset to 0 with filesToMerge, so a session's parts are
     * named _0, _1, _2 and so on.
     */
    int counter = 0;

    /**
     * Formats the elapsed time into currentRecording as mm:ss, or hh:mm:ss once an hour is
     * reached.
     */
    private void updateDuration() {
        if (timer != null) {

            long time;
            // A state of "pause" means still recording, so the time is live from the clock;
            // otherwise the frozen pause value is used.
            if (recordingState.equalsIgnoreCase("pause")) {
                time = SystemClock.elapsedRealtime() - timer.getBase();
            } else {
                time = elapsedAtPause;
            }
            // Example: 3725000 ms gives h = 1, m = 2, s = 5 and "01:02:05"; 125000 ms gives h = 0
            // and "02:05".
            int h = (int) (time / 3600000);
            int m = (int) (time - h * 3600000) / 60000;
            int s = (int) (time - h * 3600000 - m * 60000) / 1000;

            String duration = "";
            if (h > 0)
                duration = String.format("%02d", h) + ":" + String.format("%02d", m) + ":" + String.format("%02d", s);
            else
                duration = String.format("%02d", m) + ":" + String.format("%02d", s);
            currentRecording.setDuration(duration);

        }
    }

    /**
     * "resume" keeps the elapsed time by offsetting the base; any other mode restarts from zero.
     */
    private void startTimer(String commandType) {
        // The first call finds no timer and only creates one, and a timer that is already running
        // is replaced by a new one.
        if (timer != null && !isRunning) {
            if (!commandType.equalsIgnoreCase("resume")) {
                timer.setBase(SystemClock.elapsedRealtime());
                resumeOffset = 0;
            } else {
                timer.setBase(SystemClock.elapsedRealtime() + resumeOffset);
            }

        } else {
            timer = new Chronometer(this);
        }

        timer.start();
        isRunning = true;
    }

    /**
     * "pause" saves the elapsed time for a later resume; any other mode resets the base and clears
     * the offset.
     */
    private void stopTimer(String mode) {
        if (timer != null) {
            timer.stop();
            isRunning = false;
            if (!mode.equalsIgnoreCase("pause")) {
                timer.setBase(SystemClock.elapsedRealtime());
                resumeOffset = 0;
            } else {
                // Example: paused 90 s after the base, resumeOffset becomes -90000 and
                // elapsedAtPause 90000; on resume the base is set 90 s in the past, so counting
                // continues from 1:30.
                resumeOffset = timer.getBase() - SystemClock.elapsedRealtime();
                elapsedAtPause = SystemClock.elapsedRealtime() - timer.getBase();
            }
        }
    }

    /**
     * Starts one segment: the timer runs first, then a new file path is derived from the settings,
     * registered in filesToMerge and given to a fresh recorder.
     */
    private void startRecording(String mode) {

        startTimer(mode);

        SettingsColumns settings = SettingsDao.loadSettings(getApplicationContext());
        if (settings != null) {
            try {
                baseName = buildBaseName(settings.defaultText);
                // The suffix keeps each segment in its own file, for example "<title>_<time>_0"
                // and then "_1" after a resume.
                currentFileName = baseName + "_" + counter;
                counter++;
                // The stored rate is in kilohertz, so "44.1" gives 44100 Hz and "8" gives 8000 Hz.
                int rate = (int) (Float.valueOf(settings.recordQuality) * 1000);
                extension = settings.recordFormat;
                String filePath = RecorderUtils.getFilePath(settings.getFileLocation(), currentFileName, extension);
                // Added before the recorder starts, so the path stays listed even if prepare or
                // start fails below.
                filesToMerge.add(filePath);
                // A new RecordingSettings per segment; the one from the last segment is the one
                // CommandTask saves.
                currentRecording = new RecordingSettings();
                currentRecording.setFileName(currentFileName);
                currentRecording.setFileExtension(extension);
                currentRecording.setFilePath(filePath);
                currentRecording.setQuality(settings.recordQuality);
                currentRecording.setFileSize(RecorderUtils.getRecordingFileSize(currentRecording, settings.getFileLocation()));
                currentRecording.setLabelId("");


                if (!extension.equalsIgnoreCase(".wav")) {
                    recorder = new MediaRecorder();
                    recorder.setAudioSource(MediaRecorder.AudioSource.VOICE_RECOGNITION);
                    if (extension.equalsIgnoreCase(".mp4")) {
                        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                    } else if (extension.equalsIgnoreCase(".3gp")) {
                        recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                    }
                    recorder.setAudioEncodingBitRate(Integer.valueOf(settings.getRecordBitrate()));
                    recorder.setAudioSamplingRate(rate);
                    recorder.setOutputFile(filePath);

                    // On failure only a toast is shown; the recorder object is kept, and
                    // CommandTask later stops and releases it, catching the error from stop.
                    try {
                        recorder.prepare();
                        recorder.start();
                    } catch (IllegalStateException e) {
                        Toast.makeText(this, AppStrings.errorMessage, Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    } catch (Exception e) {
                        Toast.makeText(this, AppStrings.errorMessage, Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                } else {

                    wavRecorder = new AudioRecorder(filePath);
                    wavRecorder.startRecording();
                }

            } catch (Exception e) {
                Toast.makeText(this, "Failure [F1]: " + AppStrings.errorMessage, Toast.LENGTH_SHORT).show();
                e.printStackTrace();

            }
        } else {
            Toast.makeText(this, "Failure [F2]: " + AppStrings.errorMessage, Toast.LENGTH_SHORT).show();

        }


    }

    /**
     * Produces "<defaultTitle>_yyyy_MM_dd_HHmmss" from the current time.
     */
    private String buildBaseName(String defaultTitle) {
        String dateTime = RecorderUtils.getCurrentDate("yyyy_MM_dd_HHmmss");
        return defaultTitle + "_" + dateTime;
    }


    /**
     * Hands the command to CommandTask so stopping, merging and database work leave the main
     * thread; the toast is shown only when a stop has several segments to merge.
     */
    private void executeCommand(String mode) {
        if ((mode.equalsIgnoreCase("stop") || mode.equalsIgnoreCase("stop_foreground")) && filesToMerge.size() > 1) {
            Toast.makeText(getApplicationContext(), "Preparing audio file. Please wait..", Toast.LENGTH_SHORT).show();
        }
        new CommandTask().execute(mode);
    }


    private void broadcastEvent(String type) {
        // Both the action and the extra carry the same event name, so a receiver can filter on
        // either.
        Intent broadcast = new Intent(type);
        broadcast.putExtra("com.jaldeza.voicerecoder.main_event", type);
        // A local broadcast, delivered only to receivers inside this app's process.
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
    }

    /**
     * Removes the foreground notification and ends the service; the broadcast is optional so one
     * command can finish silently.
     */
    private void stopAndNotify(String action, Boolean updateActivity) {
        if (updateActivity) {
            broadcastEvent(action);
        }
        stopForeground(true);
        stopSelf();
    }

    private void updateNotification(String mode) {

        Notification updatedNotification = buildNotification(mode);
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Uses the id given to startForeground, so the ongoing notification is replaced in place
        // rather than duplicated.
        notificationManager.notify(
                101,
                updatedNotification);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Builds the ongoing notification; "resume" means paused and shows a Resume button, any other
     * mode shows Pause.
     */
    private Notification buildNotification(String mode) {

        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.setAction("com.jaldeza.voicerecoder.action.main");
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        // All four PendingIntents share request code 1084 but carry different actions, so Android
        // keeps them as separate intents.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 1084, notificationIntent, 0);


        Intent stopIntent = new Intent(this, ForegroundRecordingService.class);
        stopIntent.setAction("com.jaldeza.voicerecoder.action.stop");
        PendingIntent pendingStopIntent = PendingIntent.getService(this, 1084, stopIntent, 0);

        Intent pauseIntent = new Intent(this, ForegroundRecordingService.class);
        pauseIntent.setAction("com.jaldeza.voicerecoder.action.pause");
        // Both Pause and Resume buttons send this same action; onStartCommand toggles according to
        // recordingState.
        PendingIntent pendingPauseIntent = PendingIntent.getService(this, 1084, pauseIntent, 0);

        Intent cancelIntent = new Intent(this, ForegroundRecordingService.class);
        cancelIntent.setAction("com.jaldeza.voicerecoder.action.cancel");
        PendingIntent pendingCancelIntent = PendingIntent.getService(this, 1084, cancelIntent, 0);

        Bitmap icon = BitmapFactory.decodeResource(getResources(),
                R.drawable.header_icon);


        if (mode.equalsIgnoreCase("resume")) {
            Notification notification = new NotificationCompat.Builder(this)
                    .setContentTitle("Voice Recorder")
                    .setTicker("Voice Recorder")
                    .setContentText("Recording your voice")
                    .setSmallIcon(R.drawable.ic_microphone)
                    .setLargeIcon(Bitmap.createScaledBitmap(icon, 128, 128, false))
                    .setContentIntent(pendingIntent).setOngoing(true)
                    .addAction(R.drawable.ic_stop_white_24dp, "Stop", pendingStopIntent)
                    .addAction(R.drawable.ic_play_white_24dp, "Resume", pendingPauseIntent)
                    .addAction(R.drawable.ic_close_white_24dp, "Cancel", pendingCancelIntent).build();
            return notification;
        } else {
            Notification notification = new NotificationCompat.Builder(this)
                    .setContentTitle("Voice Recorder")
                    .setTicker("Voice Recorder")
                    .setContentText("Recording your voice")
                    .setSmallIcon(R.drawable.ic_microphone)
                    .setLargeIcon(Bitmap.createScaledBitmap(icon, 128, 128, false))
                    .setContentIntent(pendingIntent).setOngoing(true)
                    .addAction(R.drawable.ic_stop_white_24dp, "Stop", pendingStopIntent)
                    .addAction(R.drawable.ic_pause_white_24dp, "Pause", pendingPauseIntent)
                    .addAction(R.drawable.ic_close_white_24dp, "Cancel", pendingCancelIntent).build();

            return notification;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The receiver is registered for the whole life of the service and removed in onDestroy.
        final IntentFilter filters = new IntentFilter();
        filters.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        filters.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
        registerReceiver(phoneStateReceiver, filters);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("ForegroundService", "In onDestroy");
        unregisterReceiver(phoneStateReceiver);
    }

    private final BroadcastReceiver phoneStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            // Only the ringing state of a phone-state change is acted on.
            if (action.equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {

                final String phoneState = intent.getExtras().getString(TelephonyManager.EXTRA_STATE);

                if (phoneState.equals(TelephonyManager.EXTRA_STATE_RINGING)) {

                    final SettingsColumns settings = SettingsDao.loadSettings(getApplicationContext());
                    // A value of "1" enables pausing on an incoming call; any other value or null
                    // leaves the recording running.
                    if (settings.getPauseRecordingOnCall() != null && settings.getPauseRecordingOnCall().equalsIgnoreCase("1")) {

                        // Pause.
                        if (recordingState.equalsIgnoreCase("pause")) {
                            updateNotification("resume");
                            recordingState = "resume";
                            stopTimer("pause");
                            executeCommand("pause");
                        }
                        Toast.makeText(context, "Your recording is put on-hold.", Toast.LENGTH_SHORT).show();
                    }
                    Log.i("ForegroundService", "Recording paused on incoming call!");
                }
            }
        }
    };

    /**
     * Dispatches on the intent action; every path that ends the recording goes through
     * executeCommand.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent.getAction() != null) {
            if (intent.getAction().equals("com.jaldeza.voicerecoder.action.startforeground")) {
                Log.i("ForegroundService", "Received Start Foreground Intent ");


                Intent notificationIntent = new Intent(this, MainActivity.class);
                notificationIntent.setAction("com.jaldeza.voicerecoder.action.main");
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                        | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                PendingIntent pendingIntent = PendingIntent.getActivity(this, 1084, notificationIntent, 0);


                Intent stopIntent = new Intent(this, ForegroundRecordingService.class);
                stopIntent.setAction("com.jaldeza.voicerecoder.action.stop");
                PendingIntent pendingStopIntent = PendingIntent.getService(this, 1084, stopIntent, 0);

                Intent pauseIntent = new Intent(this, ForegroundRecordingService.class);
                pauseIntent.setAction("com.jaldeza.voicerecoder.action.pause");
                PendingIntent pendingPauseIntent = PendingIntent.getService(this, 1084, pauseIntent, 0);

                Intent cancelIntent = new Intent(this, ForegroundRecordingService.class);
                cancelIntent.setAction("com.jaldeza.voicerecoder.action.cancel");
                PendingIntent pendingCancelIntent = PendingIntent.getService(this, 1084, cancelIntent, 0);

                Bitmap icon = BitmapFactory.decodeResource(getResources(),
                        R.drawable.header_icon);

                // Identical to buildNotification("pause"); the recording starts in the capturing
                // state.
                notification = new NotificationCompat.Builder(this)
                        .setContentTitle("Voice Recorder")
                        .setTicker("Voice Recorder")
                        .setContentText("Recording your voice")
                        .setSmallIcon(R.drawable.ic_microphone)
                        .setLargeIcon(Bitmap.createScaledBitmap(icon, 128, 128, false))
                        .setContentIntent(pendingIntent).setOngoing(true)
                        .addAction(R.drawable.ic_stop_white_24dp, "Stop", pendingStopIntent)
                        .addAction(R.drawable.ic_pause_white_24dp, "Pause", pendingPauseIntent)
                        .addAction(R.drawable.ic_close_white_24dp, "Cancel", pendingCancelIntent).build();
                // Id 101 ties this notification to updateNotification and to stopForeground in
                // stopAndNotify.
                startForeground(101,
                        notification);

                startRecording("start");


            } else if (intent.getAction().equals("com.jaldeza.voicerecoder.action.stop")) {
                Log.i("ForegroundService", "Clicked Stop");
                // The duration is captured before the command runs, while the clock still measures
                // the live or paused elapsed time.
                updateDuration();
                executeCommand("stop");
            } else if (intent.getAction().equals("com.jaldeza.voicerecoder.action.pause")) {
                if (recordingState.equalsIgnoreCase("pause")) {
                    updateNotification("resume");
                    recordingState = "resume";
                    // The timer is frozen on the main thread first; the background task then stops
                    // the current segment's recorder.
                    stopTimer("pause");
                    executeCommand("pause");

                } else {
                    updateNotification("pause");
                    recordingState = "pause";
                    // Resuming starts a new segment file and continues the clock from the saved
                    // offset.
                    startRecording("resume");
                    broadcastEvent("com.jaldeza.voicerecoder.action.resume");
                }

                Log.i("ForegroundService", "Clicked Pause/Resume");
            } else if (intent.getAction().equals("com.jaldeza.voicerecoder.action.cancel")) {

                Log.i("ForegroundService", "Clicked Cancel");
                // "stop" mode resets the clock so a later start begins from zero.
                stopTimer("stop");

                executeCommand("cancel");
            } else if (intent.getAction().equals("com.jaldeza.voicerecoder.action.cancelforeground")) {
                Log.i("ForegroundService", "Received Cancel Foreground Intent");
                stopTimer("stop");
                // Like cancel, but its final step sends no broadcast.
                executeCommand("cancel_foreground");
            } else if (intent.getAction().equals("com.jaldeza.voicerecoder.action.stopforeground")) {
                Log.i("ForegroundService", "Received Stop Foreground Intent");
                updateDuration();
                executeCommand("stop_foreground");
            }
        }
        // Not restarted by the system if killed; a recording in progress is not resumed.
        return Service.START_NOT_STICKY;

    }

    /**
     * Performs the teardown for one command off the main thread, using the service's shared
     * recorder fields and segment list.
     */
    private class CommandTask extends AsyncTask<String, String, String> {
        private String result = "";

        /**
         * Always stops the active recorder; on stop it merges the segments and inserts the
         * recording, on cancel it deletes them, and on pause it keeps them for the next segment.
         */
        protected String doInBackground(String... commands) {

            String command = commands[0];

            SettingsColumns settings = SettingsDao.loadSettings(getApplicationContext());
            String destinationPath;
            // The format of the last segment decides which recorder is stopped.
            if (extension != null && extension.equalsIgnoreCase(".wav")) {
                // Stop
                wavRecorder.stopRecording();
                if (command.equalsIgnoreCase("stop") || command.equalsIgnoreCase("stop_foreground")) {
                    // Merge all wav files
                    if (filesToMerge.size() > 1) {
                        // The merged file uses baseName without a numeric suffix, so it does not
                        // clash with the segment files.
                        destinationPath = RecorderUtils.getFilePath(settings.getFileLocation(), baseName, extension);
                        boolean status = wavRecorder.mergeFiles(filesToMerge, destinationPath);
                        // Only a successful merge deletes the parts and stores the merged file;
                        // otherwise the parts stay on disk and the row keeps the last part.
                        if (status) {
                            for (String file : filesToMerge) {
                                RecorderUtils.deleteFile(file);
                            }

                            currentRecording.setFileName(baseName);
                            currentRecording.setFileExtension(extension);
                            currentRecording.setFilePath(RecorderUtils.getFilePath(settings.getFileLocation(), baseName, extension));
                        }
                    }
                    // The size is stored before the recording row is inserted.
                    String size = RecorderUtils.getRecordingFileSize(currentRecording, settings.getFileLocation());
                    currentRecording.setFileSize(size);
                    RecordingQueries.insertRecording(getApplicationContext(), currentRecording);

                }
                // Finished or cancelled: cancelled parts are deleted, then the part list starts over
                if (command.equalsIgnoreCase("stop") || command.equalsIgnoreCase("cancel") || command.equalsIgnoreCase("cancel_foreground") || command.equalsIgnoreCase("stop_foreground")) {
                    if ((command.equalsIgnoreCase("cancel") || command.equalsIgnoreCase("cancel_foreground")) && filesToMerge.size() > 0) {
                        for (String file : filesToMerge) {
                            RecorderUtils.deleteFile(file);
                        }
                    }
                    filesToMerge.clear();
                    counter = 0;
                }


            } else {

                if (recorder != null) {
                    // stop throws when no audio was captured, for example right after start or
                    // after a failed prepare. The recorder is released either way.
                    try {
                        recorder.stop();
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                    recorder.release();
                    recorder = null;
                }
                // Mirrors the wav branch, merging with RecorderUtils instead of the wav recorder.
                if (command.equalsIgnoreCase("stop") || command.equalsIgnoreCase("stop_foreground")) {
                    if (filesToMerge.size() > 1) {
                        destinationPath = RecorderUtils.getFilePath(settings.getFileLocation(), baseName, extension);
                        boolean status = RecorderUtils.mergeMediaFiles(true, filesToMerge, destinationPath);
                        if (status) {
                            for (String file : filesToMerge) {
                                RecorderUtils.deleteFile(file);
                            }

                            currentRecording.setFileName(baseName);
                            currentRecording.setFileExtension(extension);
                            currentRecording.setFilePath(RecorderUtils.getFilePath(settings.getFileLocation(), baseName, extension));
                        }
                    }
                    String size = RecorderUtils.getRecordingFileSize(currentRecording, settings.getFileLocation());
                    currentRecording.setFileSize(size);
                    RecordingQueries.insertRecording(getApplicationContext(), currentRecording);
                }
                // Finished or cancelled: cancelled parts are deleted, then the part list starts over
                if (command.equalsIgnoreCase("stop") || command.equalsIgnoreCase("cancel") || command.equalsIgnoreCase("cancel_foreground") || command.equalsIgnoreCase("stop_foreground")) {
                    if ((command.equalsIgnoreCase("cancel") || command.equalsIgnoreCase("cancel_foreground")) && filesToMerge.size() > 0) {
                        for (String file : filesToMerge) {
                            RecorderUtils.deleteFile(file);
                        }
                    }
                    filesToMerge.clear();
                    counter = 0;
                }

            }


            // The final step by command: stop and cancel end the service, while pause only reports
            // the event and keeps the service running.
            if (command.equalsIgnoreCase("stop")) {
                stopAndNotify("com.jaldeza.voicerecoder.action.stop", true);
            } else if (command.equalsIgnoreCase("stop_foreground")) {
                stopAndNotify("com.jaldeza.voicerecoder.action.stopforeground", true);
            } else if (command.equalsIgnoreCase("cancel")) {
                stopAndNotify("com.jaldeza.voicerecoder.action.cancel", true);
            } else if (command.equalsIgnoreCase("cancel_foreground")) {
                // A cancel from the app sends no broadcast back; the service just ends.
                stopAndNotify("com.jaldeza.voicerecoder.action.cancelforeground", false);
            } else if (command.equalsIgnoreCase("pause")) {

                broadcastEvent("com.jaldeza.voicerecoder.action.pause");
            }
            return result;
        }

        protected void onPreExecute() {
        }

        /**
         * Runs on the main thread with the value doInBackground returned, which stays the empty
         * string; onCommandDone does nothing with it.
         */
        protected void onPostExecute(String result) {
            onCommandDone(result);
        }

        protected void onCommandDone(String result) {
        }
    }
}
