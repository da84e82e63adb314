/*
 * Stores and reads rows of the recordings table through RecordingSettings objects. Inserts are
 * built as literal SQL by buildInsertRecordingSql and run in a transaction, while updates and
 * deletes bind their values. Reads map every column back onto RecordingSettings, newest first,
 * with an optional title filter. Title checks compare lower-cased titles, and one of them skips a
 * given id. Each method opens a DatabaseHelper connection and closes it before returning.
 */
package com.jaldeza.voicerecorder.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jaldeza.voicerecorder.model.RecordingSettings;
import com.jaldeza.voicerecorder.util.RecorderUtils;

import java.util.ArrayList;

public class RecordingQueries {

    /**
     * Unlike recordingExists, skips the row with recordingId, so a title that only changes case,
     * such as "Memo" to "memo", does not conflict with itself. Both arguments go through
     * String.valueOf, so null is searched as "null".
     */
    public static Boolean recordingTitleConflicts(Context context, String recordingTitle, String recordingId) {
        Boolean response = false;
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        SQLiteDatabase database = databaseHelper.getReadableDatabase();

        String query = "select * from recordings where _id != ? and lower(file_title) = lower(?);";

        Cursor cursor = database.rawQuery(query,
                new String[]{String.valueOf(recordingId), String.valueOf(recordingTitle)});
        if (cursor != null && cursor.getCount() > 0) {
            response = true;
            cursor.close();
            database.close();
        } else {
            response = false;
            cursor.close();
            database.close();
        }
        return response;
    }

    /**
     * The duration goes to file_time_interval, the file path to file_location and the quality to
     * file_quality; getRecordings reads them back from the same columns. The status column always
     * gets '1'.
     */
    public static String buildInsertRecordingSql(RecordingSettings recording) {

        // Each value except file_title goes through String.valueOf, so a null object field is
        // stored as the text null. Every value then passes through RecorderUtils.escapeQuotes and
        // is placed inside single quotes. The two dates come from separate getCurrentDate calls.
        String insertRecordingSql = "INSERT INTO `recordings`"
                + "(`file_title`,"
                + "`label_id`,"
                + "`file_size`,"
                + "`file_time_interval`,"
                + "`file_location`,"
                + "`file_format`,"
                + "`file_quality`,"
                + "`status`,"
                + "`created_date`,"
                + "`modified_date`)"
                + "VALUES ('" + RecorderUtils.escapeQuotes(recording.fileName) + "',"
                + "'" + RecorderUtils.escapeQuotes(String.valueOf(recording.labelId)) + "',"
                + "'" + RecorderUtils.escapeQuotes(String.valueOf(recording.fileSize)) + "',"
                + "'" + RecorderUtils.escapeQuotes(String.valueOf(recording.duration)) + "','"
                + RecorderUtils.escapeQuotes(String.valueOf(recording.filePath)) + "',"
                + "'" + RecorderUtils.escapeQuotes(String.valueOf(recording.fileExtension)) + "',"
                + "'" + RecorderUtils.escapeQuotes(String.valueOf(recording.quality)) + "',"
                + "'1','" + RecorderUtils.getCurrentDate("yyyy-MM-dd HH:mm:ss") + "',"
                + "'" + RecorderUtils.getCurrentDate("yyyy-MM-dd HH:mm:ss") + "');";

        return insertRecordingSql;
    }

    /**
     * Opening a writable database makes SQLiteOpenHelper run onCreate or onUpgrade if needed, so
     * calling this early builds or upgrades the schema before any query. The helper is closed
     * straight away.
     */
    public static void initDatabase(Context context) {
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        databaseHelper.getWritableDatabase();
        databaseHelper.close();
    }

    /**
     * Has no catch, so a failed insert throws to the caller once the transaction has ended.
     */
    public static void insertRecording(Context context, RecordingSettings recording) {
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        SQLiteDatabase database = databaseHelper.getWritableDatabase();
        // endTransaction commits only if setTransactionSuccessful was reached, so a failed insert
        // leaves no partial row.
        database.beginTransaction();
        try {
            String sql = RecordingQueries.buildInsertRecordingSql(recording);
            database.execSQL(sql);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            database.close();
        }
    }

    /**
     * Removes the row outright rather than changing its status column. It returns true whenever
     * execSQL does not throw, even for an id that matches no row, and false on any exception.
     */
    public static boolean deleteRecording(Context context, String recordingId) {
        boolean response = false;
        try {
            DatabaseHelper databaseHelper = new DatabaseHelper(context);
            SQLiteDatabase database = databaseHelper.getWritableDatabase();

            String query = "DELETE from recordings WHERE _id = ?;";

            database.execSQL(query, new Object[]{recordingId});
            database.close();
            response = true;
        } catch (Exception ex) {

        }

        return response;
    }

    /**
     * Values bind in placeholder order: label to label_id, title to file_title and recordingId to
     * _id. modified_date is left unchanged.
     */
    public static boolean updateRecording(Context context, String label, String title, String recordingId) {
        boolean response = false;
        try {
            DatabaseHelper databaseHelper = new DatabaseHelper(context);
            SQLiteDatabase database = databaseHelper.getWritableDatabase();

            String query = "UPDATE recordings SET "
                    + "label_id = ?"
                    + ", file_title = ? where "
                    + "_id = ?;";

            database.execSQL(query, new Object[]{label, title, recordingId});
            database.close();
            response = true;
        } catch (Exception ex) {

        }

        return response;
    }

    /**
     * Only the id and the file path are read.
     */
    public static RecordingSettings getLastRecording(Context context) {
        RecordingSettings recordingSettings = new RecordingSettings();
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        SQLiteDatabase database = databaseHelper.getWritableDatabase();
        // With max() and no GROUP BY, SQLite returns one row whose bare columns come from the row
        // holding the largest _id. On an empty table that single row is all null, so getCount is 1
        // and the id and path are set to null.
        String query = "select max(_id) as lastId, * from recordings;";
        Cursor cursor = database.rawQuery(query, null);
        cursor.moveToFirst();
        if (cursor != null && cursor.getCount() > 0) {
            recordingSettings.setId(cursor.getString(cursor.getColumnIndex("_id")));
            recordingSettings.setFilePath(cursor.getString(cursor.getColumnIndex("file_location")));
        }
        cursor.close();
        database.close();
        return recordingSettings;
    }

    /**
     * filter must be non-null, and a blank or whitespace-only filter lists all rows. Otherwise the
     * untrimmed filter is bound into LIKE '%' || ? || '%', a substring match SQLite treats
     * case-insensitively for ASCII, where % and _ in the filter act as wildcards. Rows come newest
     * first, with created_date compared as text.
     */
    public static ArrayList<RecordingSettings> getRecordings(Context context, String filter) {
        ArrayList<RecordingSettings> recordings = new ArrayList<RecordingSettings>();
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        SQLiteDatabase database = databaseHelper.getReadableDatabase();
        String query = "select * from recordings order by created_date desc;";
        String[] queryArgs = null;
        if (!filter.trim().isEmpty()) {
            query = "select * from recordings where file_title LIKE ('%' || ? || '%') order by created_date desc;";
            queryArgs = new String[]{filter};
        }

        Cursor cursor = database.rawQuery(query, queryArgs);

        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                RecordingSettings recording = new RecordingSettings();
                recording.setId(cursor.getString(cursor.getColumnIndex("_id")));
                recording.setFileName(cursor.getString(cursor.getColumnIndex("file_title")));
                recording.setFileExtension(cursor.getString(cursor.getColumnIndex("file_format")));
                recording.setFileSize(cursor.getString(cursor.getColumnIndex("file_size")));
                recording.setFilePath(cursor.getString(cursor.getColumnIndex("file_location")));
                recording.setDuration(cursor.getString(cursor.getColumnIndex("file_time_interval")));
                recording.setQuality(cursor.getString(cursor.getColumnIndex("file_quality")));
                recording.setLabelId(cursor.getString(cursor.getColumnIndex("label_id")));
                recording.setModifiedDate(cursor.getString(cursor.getColumnIndex("modified_date")));
                recording.setCreatedDate(cursor.getString(cursor.getColumnIndex("created_date")));
                recordings.add(recording);
            }
        }
        cursor.close();
        database.close();
        return recordings;
    }

    /**
     * Matches any recording with the same title ignoring case, such as "Memo" against "MEMO";
     * unlike recordingTitleConflicts, no row is excluded.
     */
    public static Boolean recordingExists(Context context, String recordingTitle) {
        Boolean response = false;
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        SQLiteDatabase database = databaseHelper.getReadableDatabase();

        String query = "select * from recordings where lower(file_title) = lower(?);";

        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(recordingTitle)});
        if (cursor != null && cursor.getCount() > 0) {
            response = true;
            cursor.close();
            database.close();
        } else {
            response = false;
            cursor.close();
            database.close();
        }
        return response;
    }
}
