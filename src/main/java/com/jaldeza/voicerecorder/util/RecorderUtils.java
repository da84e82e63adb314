/*
 * Static helpers for a recorder: converting between playback positions and percentages, finding
 * the recordings folder, formatting sizes and durations, joining MP4 parts, and reading network
 * state and free storage. The folder helpers all resolve to base/logTag and create that folder on
 * first use, so getFilePath and getRecordingFileSize agree on where a recording lives.
 * formatFileSize is shared by getRecordingFileSize and getFreeSpace.
 */
package com.jaldeza.voicerecorder.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;
import com.jaldeza.voicerecorder.model.RecordingSettings;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

public class RecorderUtils {

    public static String currentPath = "";

    // Portion of the duration, truncated to whole seconds, returned in milliseconds
    public static int getPortionMillis(int percent, int totalDuration){
        // Integer division drops the milliseconds first. With percent 25 and totalDuration 10500,
        // 10500/1000 is 10, times 0.25 is 2.5.
        double portionTime = (totalDuration/1000) * ((double)percent/100);
        // The cast applies to portionTime before multiplying, so 2.5 becomes 2, then 2000.
        int milliSeconds = (int)portionTime * 1000;
        return milliSeconds;
    }

    /**
     * Both durations are truncated to whole seconds first, so 4999 of 10000 ms gives 4/10, which
     * is 40. A totalDuration under 1000 makes the divisor 0, and the double division gives
     * Infinity (cast to Integer.MAX_VALUE), or NaN (cast to 0) when currentSeconds is also 0.
     */
    public static int getPercent(long currentDuration, long totalDuration){
        int totalSeconds = (int) (totalDuration/1000);
        int currentSeconds = (int) (currentDuration/1000);

        double percentage = (double)currentSeconds/totalSeconds * 100;

        return (int) percentage;
    }

    /**
     * Same as getOrCreateDirectory with the external storage root as the base.
     */
    public static String getRecordingsDirectory(){
        String mainDirectory = Environment.getExternalStorageDirectory().getPath();
        File file = new File(mainDirectory, AppStrings.logTag);
        if(!file.exists()){
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }

    public static String formatFileSize(long fileSize){
        // Converting file size to KB or MB if >= 1024
        String unit=null;
        long newFileSize = fileSize;
        // Divisions truncate and no space is added before the unit: 1048575 bytes becomes 1023 KB,
        // while 500 bytes stays "500" with no unit.
        if(newFileSize >= 1024){
            newFileSize = newFileSize / 1024;
            unit = "KB";
            if(newFileSize >= 1024){
                newFileSize = newFileSize / 1024;
                unit = "MB";
            }
        }
        // Appending , after every 3 digits
        StringBuilder sb = new StringBuilder(Long.toString(newFileSize));
        // Inserts from the right in steps of three, so "1023" becomes "1,023" and the result above
        // is "1,023KB".
        for (int i = sb.length() - 3; i > 0; i -= 3) {
            sb.insert(i, ',');
        }
        if(unit != null){
            sb.append(unit);
        }
        return sb.toString();
    }

    public static String getAppVersion(Context context){
        String versionName = null;
        try {
            // Any failure in the package lookup leaves the result null.
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        }catch(Exception e){}
        return versionName;
    }

    public static String getRecordingFileSize(RecordingSettings recordingSettings, String mainDirectory){
        // File.length() is 0 for a file that does not exist, so a missing recording shows as "0".
        File file = new File(mainDirectory+"/"+AppStrings.logTag+"/"+recordingSettings.getFileName() + recordingSettings.getFileExtension());
        return formatFileSize(file.length());
    }

    public static String getOrCreateDirectory(String mainDirectory){
        File file = new File(mainDirectory, AppStrings.logTag);
        if(!file.exists()){
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }

    /**
     * The extension is appended directly, so it must carry its own dot.
     */
    public static String getFilePath(String mainDirectory, String fileName, String fileExtension){
        File file = new File(mainDirectory, AppStrings.logTag);
        if(!file.exists()){
            file.mkdirs();
        }
        return file.getAbsolutePath()+"/"+fileName + fileExtension;
    }

    public static void restartActivity(Activity activity){
        activity.finish();
        // Relaunches with the same Intent, so its extras carry over to the new instance.
        activity.startActivity(activity.getIntent());
    }

    // Appends the audio or video tracks of all source files into one target file
    public static boolean mergeMediaFiles(boolean isAudio, ArrayList<String> sourceFiles, String targetFile) {
        try {
            // These are the MP4 handler types for audio and video tracks; tracks of any other kind
            // are left out.
            String mediaKey = isAudio ? "soun" : "vide";
            List<Movie> listMovies = new ArrayList<Movie>();
            for (String filename : sourceFiles) {
                listMovies.add(MovieCreator.build(filename));
            }
            List<Track> listTracks = new LinkedList<Track>();
            // Tracks are collected in sourceFiles order, which is the order AppendTrack plays
            // them.
            for (Movie movie : listMovies) {
                for (Track track : movie.getTracks()) {
                    if (track.getHandler().equals(mediaKey)) {
                        listTracks.add(track);
                    }
                }
            }
            Movie outputMovie = new Movie();
            // With no matching tracks the movie stays empty; it is still written and the method
            // still returns true.
            if(!listTracks.isEmpty()) {
                outputMovie.addTrack(new AppendTrack(listTracks.toArray(new Track[listTracks.size()])));
            }
            Container container = new DefaultMp4Builder().build(outputMovie);
            // Opens targetFile for writing, creating it if needed.
            FileChannel fileChannel = new RandomAccessFile(targetFile, "rw").getChannel();
            try {
                container.writeContainer(fileChannel);
            } finally {
                // The channel is closed even when the write fails; the exception then reaches the
                // catch below and the method returns false.
                fileChannel.close();
            }
            return true;
        }catch (Exception e) {
            // A part that is not a whole MP4, such as one whose recorder stopped before any
            // audio, fails inside the parser with a runtime exception.
            Log.e(AppStrings.logTag, "Error merging media files. exception: "+e.getMessage());
            return false;
        }
    }

    // Method to format the duration time
    public static String formatDuration(long milliseconds){
        // Hours appear only when non-zero, and only then are minutes padded. 3725000 ms gives 1, 2
        // and 5, which is "1:02:05"; 65000 ms gives "1:05".
        int hours = (int) (milliseconds / 3600000);
        int minutes = (int) (milliseconds % 3600000) / 60000;
        int seconds = (int) ((milliseconds % 3600000) % 60000 / 1000);
        String minutesString = ((hours > 0) ? hours+":"+(minutes < 10 ? "0" : "") : "") + minutes+":";
        String secondsString = seconds < 10 ? "0" + seconds: "" + seconds;
        return minutesString + secondsString;
    }

    public static boolean isNull(String text){
        return (text == null);
    }

    public static void deleteFile(String filePath){
        File file = new File(filePath);
        if (file.exists()) {
            // A missing path is a no-op, and the result of delete is not checked.
            file.delete();
        }
    }

    public static boolean isNetworkConnected(Context context) {
        // Returns true as soon as any network the manager reports is CONNECTED. A missing service
        // or list gives false.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo[] netInfo = cm.getAllNetworkInfo();
            if (netInfo != null) {
                for (int i = 0; i < netInfo.length; i++) {
                    if (netInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
                return false;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    public static String getCurrentDate(String outputDateFormat){
        Calendar cal = Calendar.getInstance();
        // The pattern is applied in the device's default locale and time zone.
        SimpleDateFormat sdf = new SimpleDateFormat(outputDateFormat);
        return sdf.format(cal.getTime());
    }

    public static String escapeQuotes(String text){
        // Doubles each single quote for use inside an SQL string literal, so it's becomes it''s. A
        // single quote has no special meaning in a regex, so replaceAll matches it literally.
        return text.replaceAll("'","''");
    }

    public static int getFreeSpacePercent(String filePath){
        int space = 0;
        File file = new File(filePath);
        if (file.exists()) {
            StatFs stat = new StatFs(file.getPath());
            long blockCount = stat.getBlockCount();
            long availableBlocks = stat.getAvailableBlocks();
            // Multiplying by 100 before dividing keeps whole-percent precision: 250 of 1000 blocks
            // gives 25. A path that does not exist gives 0.
            space =  (int) ((availableBlocks * 100L) / blockCount);
        }
        return space;
    }

    public static String getFreeSpace(String filePath){
        String freeSpace = "NA";
        File file = new File(filePath);
        if (file.exists()) {
            StatFs stat = new StatFs(filePath);
            // Both factors are ints, and casting each to long before multiplying keeps the byte
            // count from overflowing. A path that does not exist gives "NA".
            long bytesAvailable = (long)stat.getBlockSize() *(long)stat.getAvailableBlocks();
            freeSpace = formatFileSize(bytesAvailable);
        }
        return freeSpace;
    }
}
