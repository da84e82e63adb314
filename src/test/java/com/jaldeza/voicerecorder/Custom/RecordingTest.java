/*
 * Robolectric tests that drive the recorder from the outside. Each test starts MainActivity
 * through Device, clicks the tab's buttons or the notification's actions, and hands every intent
 * the app starts to one ForegroundRecordingService controller, as the system would. The tests then
 * check the notification, which tab buttons are visible, the RecordingQueries rows and the bytes
 * of the written files. The microphone is a ShadowAudioRecord source that fills a set number of
 * reads with 7 and then fails. It releases drained once, so a test can wait for the recorder
 * thread to finish writing. AsyncTasks run inline and the main looper is idled after every step,
 * so the effects are visible when the step returns. The MP4 tests build real files from ADTS
 * frames with mp4parser.
 */
package com.jaldeza.voicerecorder.Custom;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.FileDataSourceImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AACTrackImpl;
import com.jaldeza.voicerecorder.Device;
import com.jaldeza.voicerecorder.MainActivity;
import com.jaldeza.voicerecorder.R;
import com.jaldeza.voicerecorder.database.LabelQueries;
import com.jaldeza.voicerecorder.database.RecordingQueries;
import com.jaldeza.voicerecorder.database.SettingsDao;
import com.jaldeza.voicerecorder.model.RecordingSettings;
import com.jaldeza.voicerecorder.util.RecorderUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecordingTest {

    /** AudioRecorder reads 3 × getMinBufferSize(44100, mono, 16 bit) bytes at a time. */
    private static final int READ = 3 * 22050;

    private final Context context = Device.app();
    private MainActivity main;
    private ServiceController<ForegroundRecordingService> service;
    /**
     * Incremented on each delivery, so every startCommand gets a new start id, as it would from
     * the system.
     */
    private int startId;
    /**
     * Starts with no permits; each microphone source releases one when its reads run out.
     */
    private final Semaphore drained = new Semaphore(0);

    @Before
    public void runTasksInline() {
        // The background work of each AsyncTask runs on the calling thread; its results still pass
        // through the main looper, which idle drains.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** The microphone gives this many reads of samples to each recorder, then nothing. */
    private void microphone(final int reads) {
        // Sources are keyed by AudioRecord, so the recorder made after a resume gets its own full
        // count of reads. The map is concurrent because the provider may be called from the
        // recorder's thread.
        Map<AudioRecord, ShadowAudioRecord.AudioRecordSource> sources = new ConcurrentHashMap<>();
        ShadowAudioRecord.setSourceProvider(audioRecord -> sources.computeIfAbsent(audioRecord, given -> new ShadowAudioRecord.AudioRecordSource() {
                int left = reads;

                @Override
                public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                    // With reads 3, calls one to three return full buffers and leave left at 0.
                    // The fourth call makes left -1 and releases drained once; later calls push
                    // left lower without releasing again.
                    if (left-- > 0) {
                        Arrays.fill(data, offset, offset + size, (byte) 7);
                        return size;
                    }
                    if (left == -1) {
                        drained.release();
                    }
                    try {
                        // The short sleep keeps a recorder that retries on errors from spinning.
                        Thread.sleep(1);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                    // An error code tells the recorder that no bytes were read.
                    return AudioRecord.ERROR_INVALID_OPERATION;
                }
        }));
    }

    /** Waits until the running recorder has written all that the microphone gave. */
    private void awaitSamples() throws InterruptedException {
        // The 10-second limit makes a recorder that never drains fail the test instead of hanging
        // it. Each call takes one permit, so after a resume it waits for the new source.
        assertTrue(drained.tryAcquire(10, TimeUnit.SECONDS));
    }

    private void idle() {
        // Runs the work posted to the main looper, such as broadcast deliveries and AsyncTask
        // results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        main.findViewById(id).performClick();
        idle();
    }

    /** Hands the intent that the app last started to the service, as the system does. */
    private void deliverToService() throws InterruptedException {
        // getNextStartedService removes the intent from the queue, so each call hands over one
        // start, in order.
        Intent intent = shadowOf(Device.app()).getNextStartedService();
        deliver(intent);
    }

    private void deliver(Intent intent) throws InterruptedException {
        // The first delivery creates the service; later ones reuse it and replace its intent, so
        // every command reaches the same instance, as a running service would.
        if (service == null) {
            service = Robolectric.buildService(ForegroundRecordingService.class, intent).create();
        } else {
            service.withIntent(intent);
        }
        service.startCommand(0, ++startId);
        idle();
    }

    private Notification.Action[] notificationActions() {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads the notification posted under id 101 from the shadow manager.
        return shadowOf(manager).getNotification(101).actions;
    }

    private void tapNotificationAction(int index) throws InterruptedException {
        // Sends the intent saved in the action's PendingIntent straight to the service, which is
        // what tapping that action does.
        deliver(shadowOf(notificationActions()[index].actionIntent).getSavedIntent());
    }

    private MaterialDialog dialog() {
        // Returns the dialog shown most recently, from any code, cast to MaterialDialog.
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private void startRecording(String format) throws InterruptedException {
        // The format is stored before the activity starts, so the recording reads it when it
        // begins.
        SettingsDao.setRecordFormat(context, format);
        main = Device.startMain();
        click(R.id.linearLayoutStartRecording);
        // The click only asks the system to start the service; this delivery is what runs it.
        deliverToService();
    }

    private static int littleEndian(byte[] bytes, int at) {
        // WAV header fields are 32-bit little-endian. Masking with 0xff stops sign extension, so
        // bytes 0x24 0x00 0x00 0x00 give 36.
        return (bytes[at] & 0xff) | (bytes[at + 1] & 0xff) << 8 | (bytes[at + 2] & 0xff) << 16 | (bytes[at + 3] & 0xff) << 24;
    }

    @Test
    public void recordsWavAndSavesItUnderTheGivenTitleAndLabel() throws Exception {
        LabelQueries.insertLabel(context, "Work");
        microphone(3);
        startRecording(".wav");
        // Returns once three reads are written and the fourth has failed.
        awaitSamples();

        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("Stop", notification.actions[0].title);
        assertEquals("Pause", notification.actions[1].title);
        assertEquals("Cancel", notification.actions[2].title);
        // Tapping the notification's body opens MainActivity.
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        click(R.id.linearLayoutStopRecording);
        deliverToService();

        List<RecordingSettings> rows = RecordingQueries.getRecordings(context, "");
        assertEquals(1, rows.size());
        RecordingSettings row = rows.get(0);
        // The stored name ends in _0, which is the index of the first part.
        assertTrue(row.getFileName().matches("Record_\\d{4}_\\d\\d_\\d\\d_\\d{6}_0"));
        byte[] wav = Files.readAllBytes(new File(row.getFilePath()).toPath());
        // One 44-byte header plus three reads, 44 + 198450 = 198494 bytes.
        assertEquals(44 + 3 * READ, wav.length);
        assertEquals("RIFF", new String(wav, 0, 4));
        // The RIFF size at offset 4 covers everything after the first 8 bytes, so it is 36 more
        // than the data size stored at offset 40.
        assertEquals(3 * READ + 36, littleEndian(wav, 4));
        assertEquals(3 * READ, littleEndian(wav, 40));
        assertEquals(RecorderUtils.formatFileSize(wav.length), row.getFileSize());
        assertTrue(row.getDuration().matches("\\d\\d:\\d\\d"));

        View form = dialog().getCustomView();
        EditText title = (EditText) form.findViewById(R.id.editTextRecordingTitle);
        ((Spinner) form.findViewById(R.id.spinnerLabels)).setSelection(1);
        ((CheckBox) form.findViewById(R.id.checkboxSaveAsDefaultTitle)).setChecked(true);
        // The proposed title separates the date with dashes, while the file name uses underscores.
        assertTrue(title.getText().toString().matches("Record_\\d{4}-\\d\\d-\\d\\d_\\d{6}"));
        title.setText("");
        form.findViewById(R.id.buttonSaveRecording).performClick();
        assertEquals("Required!", title.getError());
        // After trimming, " ab " has two characters, below the three-character minimum.
        title.setText(" ab ");
        form.findViewById(R.id.buttonSaveRecording).performClick();
        assertEquals("Recording title must contain at least 3 characters!", title.getError());
        // The same name in upper case is rejected, so the duplicate check ignores case.
        title.setText(row.getFileName().toUpperCase());
        form.findViewById(R.id.buttonSaveRecording).performClick();
        assertEquals("Recording title already exist. Please enter different title!", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog().isShowing());

        title.setText("Meeting");
        form.findViewById(R.id.buttonSaveRecording).performClick();
        // The dialog closes only after a valid, unused title is saved.
        assertFalse(dialog().isShowing());
        row = RecordingQueries.getRecordings(context, "").get(0);
        assertEquals("Meeting", row.getFileName());
        assertEquals("1", row.getLabelId());
    }

    @Test
    public void aShortReadAndTheReadUnderWayAtStopAreRecordedWhole() throws Exception {
        // Released when the second read begins, so the Stop click lands while that read is still
        // in progress.
        final Semaphore secondRead = new Semaphore(0);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            int reads;

            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                Arrays.fill(data, offset, offset + size, (byte) 7);
                if (++reads == 2) {
                    // Stop is tapped while the microphone is still filling this read.
                    secondRead.release();
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                } else if (reads > 2) {
                    return AudioRecord.ERROR_INVALID_OPERATION;
                }
                // The first read returns 1000 bytes instead of the full size, the second returns
                // all it was asked for, and any later read fails.
                return reads == 1 ? 1000 : size;
            }
        });
        startRecording(".wav");
        assertTrue(secondRead.tryAcquire(10, TimeUnit.SECONDS));
        click(R.id.linearLayoutStopRecording);
        deliverToService();

        byte[] wav = Files.readAllBytes(new File(RecordingQueries.getRecordings(context, "").get(0).getFilePath()).toPath());
        // Only the 1000 bytes of the short read are kept, and the second read is kept whole
        // despite Stop arriving during it: 1000 + 66150 = 67150.
        assertEquals(1000 + READ, littleEndian(wav, 40));
        assertEquals(44 + 1000 + READ, wav.length);
    }

    @Test
    public void cancellingTheSaveDialogDeletesTheRowAndTheFile() throws Exception {
        microphone(1);
        startRecording(".wav");
        awaitSamples();
        click(R.id.linearLayoutStopRecording);
        deliverToService();
        RecordingSettings row = RecordingQueries.getRecordings(context, "").get(0);
        assertTrue(new File(row.getFilePath()).exists());

        // Cancelling the save dialog removes both the stored row and the file.
        dialog().getCustomView().findViewById(R.id.buttonCancelRecording).performClick();
        assertTrue(RecordingQueries.getRecordings(context, "").isEmpty());
        assertFalse(new File(row.getFilePath()).exists());
    }

    @Test
    public void pausedAndResumedPartsAreMergedIntoOneWav() throws Exception {
        microphone(2);
        startRecording(".wav");
        awaitSamples();
        click(R.id.linearLayoutPauseRecording);
        deliverToService();
        assertEquals("Resume", notificationActions()[1].title);
        assertEquals(View.VISIBLE, main.findViewById(R.id.linearLayoutResumeRecording).getVisibility());
        // The part paths are copied so the check sees the list as it is now.
        List<String> parts = new ArrayList<>(service.get().filesToMerge);
        long firstPart = new File(parts.get(0)).length();
        // The first part is already a complete WAV of two reads: 44 + 132300 = 132344 bytes.
        assertEquals(44 + 2 * READ, firstPart);

        click(R.id.linearLayoutResumeRecording);
        // Resuming makes a new AudioRecord, which gets a fresh source of two reads; awaitSamples
        // then takes that source's permit.
        deliverToService();
        awaitSamples();
        assertEquals("Pause", notificationActions()[1].title);
        parts = new ArrayList<>(service.get().filesToMerge);
        // The merged recording is stored under this base name, without a part index.
        String base = service.get().baseName;
        click(R.id.linearLayoutStopRecording);
        deliverToService();

        RecordingSettings row = RecordingQueries.getRecordings(context, "").get(0);
        assertEquals(base, row.getFileName());
        assertEquals(RecorderUtils.getFilePath(SettingsDao.loadSettings(context).getFileLocation(), base, ".wav"), row.getFilePath());
        byte[] wav = Files.readAllBytes(new File(row.getFilePath()).toPath());
        // Each part holds two reads, so the merged data is twice one part's data, under a single
        // 44-byte header.
        assertEquals(2 * (firstPart - 44), littleEndian(wav, 40));
        assertEquals(2 * (firstPart - 44) + 36, littleEndian(wav, 4));
        assertEquals(44 + 2 * (firstPart - 44), wav.length);
        // Every byte after the header is a sample, so no header bytes from the second part ended
        // up in the data.
        for (int i = 44; i < wav.length; i++) {
            assertEquals(7, wav[i]);
        }
        // The part files are deleted once the merge succeeds.
        for (String part : parts) {
            assertFalse(new File(part).exists());
        }
    }

    @Test
    public void mp4AndThreeGpAreSetUpFromTheSettings() throws Exception {
        SettingsDao.setRecordBitrate(context, 128000);
        startRecording(".mp4");
        MediaRecorder recorder = service.get().recorder;
        assertEquals(MediaRecorder.OutputFormat.MPEG_4, shadowOf(recorder).getOutputFormat());
        assertEquals(MediaRecorder.AudioEncoder.AAC, shadowOf(recorder).getAudioEncoder());
        assertEquals(128000, shadowOf(recorder).getAudioEncodingBitRate());
        // 44100 comes from the default quality "44.1", because no quality is set before this
        // start.
        assertEquals(44100, shadowOf(recorder).getAudioSamplingRate());
        assertEquals(service.get().filesToMerge.get(0), shadowOf(recorder).getOutputPath());
        assertTrue(shadowOf(recorder).getOutputPath().endsWith("_0.mp4"));

        // Settings changed while recording take effect only when the next part starts, here on
        // resume: ".3gp" with quality "8" gives AMR_NB at 8000 Hz.
        SettingsDao.setRecordFormat(context, ".3gp");
        SettingsDao.setRecordQuality(context, "8");
        click(R.id.linearLayoutPauseRecording);
        deliverToService();
        click(R.id.linearLayoutResumeRecording);
        deliverToService();
        recorder = service.get().recorder;
        assertEquals(MediaRecorder.OutputFormat.THREE_GPP, shadowOf(recorder).getOutputFormat());
        assertEquals(MediaRecorder.AudioEncoder.AMR_NB, shadowOf(recorder).getAudioEncoder());
        assertEquals(8000, shadowOf(recorder).getAudioSamplingRate());
    }

    /** The device's recorder: while failStop is set, stop fails as it does before any audio. */
    @Implements(MediaRecorder.class)
    public static class DeviceMediaRecorder extends ShadowMediaRecorder {
        /**
         * Static, so it reaches every shadow instance; the test resets it in a finally block so
         * later tests see a normal stop.
         */
        static boolean failStop;

        @Implementation
        @Override
        protected void stop() {
            if (failStop) {
                throw new RuntimeException("stop failed.");
            }
            super.stop();
        }
    }

    @Test
    @Config(shadows = DeviceMediaRecorder.class)
    public void aPartThatFailsToStopIsReleasedAndAFailedMergeStoresTheLastPart() throws Exception {
        startRecording(".mp4");
        MediaRecorder first = service.get().recorder;
        DeviceMediaRecorder.failStop = true;
        try {
            // Action 1 is Pause; the first recorder must still reach the released state although
            // its stop throws.
            tapNotificationAction(1);
        } finally {
            DeviceMediaRecorder.failStop = false;
        }
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(first).getState());
        assertEquals("Resume", notificationActions()[1].title);

        tapNotificationAction(1);
        List<String> parts = new ArrayList<>(service.get().filesToMerge);
        // The failed part is left unwritten; the second is a whole MP4.
        assertTrue(new File(parts.get(0)).createNewFile());
        File last = new File(parts.get(1));
        // 43 real AAC frames make the second part a parsable MP4 at the very path the service
        // chose.
        mp4(last.getParentFile(), last.getName().replace(".mp4", ""), 43);
        tapNotificationAction(0);

        RecordingSettings row = RecordingQueries.getRecordings(context, "").get(0);
        // After the failed merge the row points at the last part's own path and name, not at the
        // base name.
        assertEquals(last.getPath(), row.getFilePath());
        assertEquals(last.getName(), row.getFileName() + row.getFileExtension());
        assertEquals(RecorderUtils.formatFileSize(last.length()), row.getFileSize());
    }

    /** An MP4 of ADTS AAC frames: 1024 samples at 44.1 kHz each. */
    private static String mp4(File folder, String name, int frames) throws Exception {
        File adts = new File(folder, name + ".aac");
        try (FileOutputStream out = new FileOutputStream(adts)) {
            for (int i = 0; i < frames; i++) {
                // Each frame is a 7-byte header plus 10 payload bytes. The 13-bit length 17 is
                // split over three header bytes: 17 >> 11 = 0 in the low bits of the fourth byte,
                // 17 >> 3 = 2 in the fifth, and (17 & 7) << 5 = 0x20 in the top of the sixth.
                int length = 7 + 10;
                out.write(new byte[]{(byte) 0xFF, (byte) 0xF1, 0x50, (byte) (0x40 | length >> 11),
                        (byte) (length >> 3), (byte) ((length & 7) << 5 | 0x1F), (byte) 0xFC});
                // The payload of each frame is ten zero bytes.
                out.write(new byte[10]);
            }
        }
        Movie movie = new Movie();
        movie.addTrack(new AACTrackImpl(new FileDataSourceImpl(adts)));
        Container container = new DefaultMp4Builder().build(movie);
        File mp4 = new File(folder, name + ".mp4");
        // The channel is closed by try-with-resources after the container is written.
        try (FileChannel channel = new RandomAccessFile(mp4, "rw").getChannel()) {
            container.writeContainer(channel);
        }
        return mp4.getPath();
    }

    private static long duration(String mp4) throws Exception {
        Track track = MovieCreator.build(mp4).getTracks().get(0);
        // Converts timescale units to milliseconds as whole seconds plus a scaled remainder. At
        // timescale 44100, 43 frames give 44032 units, so 0 × 1000 + 44032000 / 44100 = 998 ms.
        return track.getDuration() / track.getTrackMetaData().getTimescale() * 1000
                + track.getDuration() % track.getTrackMetaData().getTimescale() * 1000 / track.getTrackMetaData().getTimescale();
    }

    @Test
    public void mergeMediaFilesAppendsTheAudioOfEachFile() throws Exception {
        File folder = Files.createTempDirectory("merge").toFile();
        ArrayList<String> parts = new ArrayList<>(Arrays.asList(mp4(folder, "a", 43), mp4(folder, "b", 86)));
        String merged = new File(folder, "merged.mp4").getPath();

        assertTrue(RecorderUtils.mergeMediaFiles(true, parts, merged));
        // The tolerance is 1 ms because each of the three durations is rounded down separately.
        assertEquals(duration(parts.get(0)) + duration(parts.get(1)), duration(merged), 1);
        // The merged track holds 43 + 86 = 129 frames of 1024 samples, 132096 units.
        assertEquals(129 * 1024, MovieCreator.build(merged).getTracks().get(0).getDuration());
        // A missing input file makes the merge return false instead of throwing.
        assertFalse(RecorderUtils.mergeMediaFiles(true, new ArrayList<>(Arrays.asList(new File(folder, "none.mp4").getPath())), merged));
        // A target path containing a space and '%' is written just the same.
        String percent = new File(folder, "Talk 50%_2026.mp4").getPath();
        assertTrue(RecorderUtils.mergeMediaFiles(true, parts, percent));
        assertEquals(129 * 1024, MovieCreator.build(percent).getTracks().get(0).getDuration());
    }

    @Test
    public void stopAfterReopeningTheAppShowsOnlyTheSaveDialog() throws Exception {
        microphone(1);
        Device.grantPermissions();
        Device.storage(500);
        // An earlier MainActivity is created and fully destroyed before the one the test uses.
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        startRecording(".wav");
        awaitSamples();
        click(R.id.linearLayoutStopRecording);
        deliverToService();

        // No toast was shown at all, only the save dialog.
        assertNull(ShadowToast.getLatestToast());
        assertTrue(dialog().isShowing());
    }

    @Test
    public void cancelFromTheTabDeletesThePartsAndStoresNoRow() throws Exception {
        microphone(1);
        startRecording(".wav");
        awaitSamples();
        String part = service.get().filesToMerge.get(0);
        click(R.id.linearLayoutPauseRecording);
        deliverToService();
        click(R.id.linearLayoutCancelRecording);
        // Declining the cancel prompt leaves the recording paused: Resume is shown and Pause is
        // hidden.
        dialog().getActionButton(DialogAction.NEGATIVE).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.linearLayoutResumeRecording).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.linearLayoutPauseRecording).getVisibility());

        click(R.id.linearLayoutCancelRecording);
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        // Confirming makes the app start the service with the cancel intent, which this delivers.
        deliverToService();

        assertFalse(new File(part).exists());
        assertTrue(RecordingQueries.getRecordings(context, "").isEmpty());
        assertEquals(View.VISIBLE, main.findViewById(R.id.linearLayoutStartRecording).getVisibility());
        // The tab is reset to its starting state, with Start and Pause both visible again.
        assertEquals(View.VISIBLE, main.findViewById(R.id.linearLayoutPauseRecording).getVisibility());
    }

    @Test
    public void cancelFromTheNotificationDeletesThePartsAndResetsTheTab() throws Exception {
        microphone(1);
        startRecording(".wav");
        awaitSamples();
        String part = service.get().filesToMerge.get(0);
        tapNotificationAction(1);
        // Action 1 pauses and action 2 cancels.
        tapNotificationAction(2);

        assertFalse(new File(part).exists());
        assertTrue(RecordingQueries.getRecordings(context, "").isEmpty());
        assertEquals(View.VISIBLE, main.findViewById(R.id.linearLayoutStartRecording).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.linearLayoutPauseRecording).getVisibility());
        assertEquals("Your recording has been cancelled!", ShadowToast.getTextOfLatestToast());
        // After a cancel the service stops itself.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void stopFromTheNotificationStoresTheRecordingUnderTheDefaultTitle() throws Exception {
        microphone(1);
        startRecording(".wav");
        awaitSamples();
        tapNotificationAction(0);

        RecordingSettings row = RecordingQueries.getRecordings(context, "").get(0);
        assertTrue(row.getFileName().startsWith("Record_"));
        assertTrue(new File(row.getFilePath()).exists());
        // Stopping from the notification saves at once under the default title, with no save
        // dialog.
        assertEquals("Your recording has been saved with default setting!", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, main.findViewById(R.id.linearLayoutStartRecording).getVisibility());
    }

    private void ring() {
        // This is the action string of TelephonyManager.ACTION_PHONE_STATE_CHANGED; idle then
        // delivers the broadcast to registered receivers.
        Intent ringing = new Intent("android.intent.action.PHONE_STATE");
        ringing.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING);
        context.sendBroadcast(ringing);
        idle();
    }

    @Test
    public void ringingCallPausesTheRecordingOnlyWithTheSettingOn() throws Exception {
        startRecording(".mp4");
        // The hold setting defaults to "0", so this ring leaves the recording running.
        ring();
        assertEquals("Pause", notificationActions()[1].title);
        assertEquals(View.VISIBLE, main.findViewById(R.id.linearLayoutPauseRecording).getVisibility());

        SettingsDao.setHoldRecordingOnCall(context, "1");
        ring();
        assertEquals("Resume", notificationActions()[1].title);
        assertEquals(View.VISIBLE, main.findViewById(R.id.linearLayoutResumeRecording).getVisibility());
        // Holding for a call releases the recorder and clears the service's field.
        assertNull(service.get().recorder);
    }

    @Test
    public void startIsRefusedAtFivePercentFreeSpace() {
        main = Device.startMain();
        // 50 of 1000 blocks is 5% free, which refuses the start; 60 blocks, 6%, allows it.
        Device.storage(50);
        click(R.id.linearLayoutStartRecording);
        assertEquals("No more space available. Please check your storage space!", ShadowToast.getTextOfLatestToast());
        // A null result means the click queued no service start.
        assertNull(shadowOf(Device.app()).getNextStartedService());

        Device.storage(60);
        click(R.id.linearLayoutStartRecording);
        assertEquals(ForegroundRecordingService.class.getName(),
                shadowOf(Device.app()).getNextStartedService().getComponent().getClassName());
    }
}
