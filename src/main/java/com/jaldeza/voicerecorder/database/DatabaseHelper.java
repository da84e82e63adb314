/*
 * Defines and seeds the recorder's SQLite schema: one settings row, labels, recordings, and three
 * option tables for formats, sample rates and bit rates. SQLiteOpenHelper calls onCreate on a
 * fresh database to build all six tables. It calls onUpgrade when the stored version is below
 * DB_VERSION, and that adds the two newer settings columns and the bitrate table. Both run inside
 * the transaction SQLiteOpenHelper opens, so a failing statement rolls the whole step back and the
 * stored version stays unchanged.
 */
package com.jaldeza.voicerecorder.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jaldeza.voicerecorder.util.RecorderUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Raising this makes the next open of an older database run onUpgrade; a new install gets the
     * full schema from onCreate.
     */
    private final static int DB_VERSION = 4;

    public DatabaseHelper(Context context) {
        // Every instance opens the same voice_recorder.db file, so the query classes can build a
        // fresh helper per call and still see one shared database.
        super(context, "voice_recorder.db", null, DB_VERSION);
    }

    /**
     * Uses the device's default time zone and locale. Each call reads the clock anew, so the two
     * calls per seed row can differ if a second passes between them.
     */
    private String getTimestamp() {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return dateFormat.format(calendar.getTime());
    }

    /**
     * Creates settings and inserts its single row. The defaults '.mp4', '44.1' and 96000 each
     * match a seeded row of record_formats, record_qualities and record_bitrates. The recordings
     * directory is bound as a parameter, and the quoted '1' and '0' are stored as integers through
     * INTEGER column affinity.
     */
    private void createSettingTable(SQLiteDatabase db) {

        //Get File path
        String filePath = RecorderUtils.getRecordingsDirectory();

        //Create SQL
        String settingSql = "CREATE TABLE `settings` (`_id`  INTEGER NOT NULL UNIQUE, "
                + "`record_format` TEXT, "
                + "`record_quality` TEXT, "
                + "`record_bitrate` INTEGER, "
                + "`file_location` TEXT, "
                + "`default_text` TEXT, "
                + "`allow_labels` INTEGER NOT NULL DEFAULT 1, "
                + "`hold_recording_on_call` INTEGER NOT NULL DEFAULT 0, "
                + "PRIMARY KEY(_id));";

        //Execute SQL
        db.execSQL(settingSql);

        //Prepare insert statement
        settingSql = "INSERT INTO `settings`"
                + "(`record_format`, `record_quality`, "
                + "`record_bitrate`,"
                + "`file_location`,"
                + "`default_text`, "
                + "`allow_labels`, "
                + "`hold_recording_on_call`) VALUES "
                + "('.mp4','44.1',"
                + "96000,?,'Record', '1', '0');";

        //Execute SQL
        db.execSQL(settingSql, new Object[]{filePath});
    }

    /**
     * Creates labels with no rows. _id is an INTEGER PRIMARY KEY and so aliases the rowid, which
     * lets an insert that omits it, as buildInsertLabelSql does, get an id from SQLite.
     */
    private void createLabelTable(SQLiteDatabase db) {

        //Create SQL
        String labelSql = "CREATE TABLE `labels` (`_id`\tINTEGER NOT NULL UNIQUE, "
                + "`label_title` TEXT, "
                + "`status` INTEGER NOT NULL DEFAULT 1, "
                + "`created_date` TEXT, "
                + "`modified_date` TEXT, "
                + "PRIMARY KEY(_id));";


        //Execute SQL
        db.execSQL(labelSql);
    }

    /**
     * Holds no seed rows. RecordingQueries writes and reads these columns.
     */
    private void createRecordingTable(SQLiteDatabase db) {

        //Create SQL
        String recordingSql = "CREATE TABLE `recordings` (`_id`\tINTEGER NOT NULL UNIQUE, "
                + "`file_title` TEXT, "
                + "`label_id` TEXT, "
                + "`file_size` TEXT, "
                + "`file_time_interval` TEXT, "
                + "`file_location` TEXT,  "
                + "`file_format` TEXT, "
                + "`file_quality` TEXT, "
                + "`status` INTEGER NOT NULL DEFAULT 1, "
                + "`created_date` TEXT, "
                + "`modified_date` TEXT, "
                + "PRIMARY KEY(_id));";

        //Execute SQL
        db.execSQL(recordingSql);
    }

    /**
     * Creates record_formats and seeds .wav, .mp4 and .3gp in that order. The inserts leave out
     * status, so each row takes the default of 1.
     */
    private void createRecordFormatTable(SQLiteDatabase db) {

        //Create SQL
        String recordingFormatSql = "CREATE TABLE `record_formats` (`_id`\tINTEGER NOT NULL UNIQUE, "
                + "`title` TEXT, "
                + "`type` TEXT, "
                + "`status` INTEGER NOT NULL DEFAULT 1, "
                + "`created_date` TEXT, "
                + "`modified_date` TEXT, "
                + "PRIMARY KEY(_id));";

        //Execute SQL
        db.execSQL(recordingFormatSql);

        //Insert default types

        //WAV format
        recordingFormatSql = "INSERT INTO `record_formats`(`title`, "
                + "`type`, "
                + "`created_date`, "
                + "`modified_date`) VALUES "
                + "('High Quality (.wav)','.wav','" + getTimestamp() + "','" + getTimestamp() + "');";

        //Execute SQL
        db.execSQL(recordingFormatSql);

        //MP4 format
        recordingFormatSql = "INSERT INTO `record_formats`(`title`, "
                + "`type`, "
                + "`created_date`, "
                + "`modified_date`) VALUES "
                + "('Good Quality (.mp4)','.mp4','" + getTimestamp() + "','" + getTimestamp() + "');";

        //Execute SQL
        db.execSQL(recordingFormatSql);

        //AMR format
        recordingFormatSql = "INSERT INTO `record_formats`(`title`, "
                + "`type`, "
                + "`created_date`, "
                + "`modified_date`) VALUES "
                + "('AMR (.3gp)','.3gp','" + getTimestamp() + "','" + getTimestamp() + "');";

        //Execute SQL
        db.execSQL(recordingFormatSql);
    }

    /**
     * Creates record_qualities and seeds 8, 11, 16, 22, 32 and 44.1. value is TEXT, so '44.1'
     * stays the exact string the settings row uses.
     */
    private void createRecordQualityTable(SQLiteDatabase db) {
        //Create SQL
        String recordingQualitySql = "CREATE TABLE `record_qualities` (`_id`\tINTEGER NOT NULL UNIQUE, "
                + "`title` TEXT, "
                + "`value` TEXT, "
                + "`status` INTEGER NOT NULL DEFAULT 1, "
                + "`created_date` TEXT, "
                + "`modified_date` TEXT, "
                + "PRIMARY KEY(_id));";

        //Execute SQL
        db.execSQL(recordingQualitySql);

        //Insert default qualities

        //8 Quality
        recordingQualitySql = "INSERT INTO `record_qualities`(`title`, "
                + "`value`, "
                + "`created_date`, "
                + "`modified_date`) VALUES "
                + "('8 KHz (Phone)','8','" + getTimestamp() + "','" + getTimestamp() + "');";

        //Execute SQL
        db.execSQL(recordingQualitySql);

        //11 Quality
        recordingQualitySql = "INSERT INTO `record_qualities`(`title`, "
                + "`value`, "
                + "`created_date`, "
                + "`modified_date`) VALUES "
                + "('11 KHz','11','" + getTimestamp() + "','" + getTimestamp() + "');";

        //Execute SQL
        db.execSQL(recordingQualitySql);

        //16 Quality
        recordingQualitySql = "INSERT INTO `record_qualities`(`title`, "
                + "`value`, "
                + "`created_date`, "
                + "`modified_date`) VALUES "
                + "('16 KHz','16','" + getTimestamp() + "','" + getTimestamp() + "');";

        //Execute SQL
        db.execSQL(recordingQualitySql);

        //22 Quality
        recordingQualitySql = "INSERT INTO `record_qualities`(`title`, "
                + "`value`, "
                + "`created_date`, "
                + "`modified_date`) VALUES "
                + "('22 KHz (FM Radio)','22','" + getTimestamp() + "','" + getTimestamp() + "');";

        //Execute SQL
        db.execSQL(recordingQualitySql);

        //32 Quality
        recordingQualitySql = "INSERT INTO `record_qualities`(`title`, "
                + "`value`, "
                + "`created_date`, "
                + "`modified_date`) VALUES "
                + "('32 KHz','32','" + getTimestamp() + "','" + getTimestamp() + "');";

        //Execute SQL
        db.execSQL(recordingQualitySql);

        //44.1 Quality
        recordingQualitySql = "INSERT INTO `record_qualities`(`title`, "
                + "`value`, "
                + "`created_date`, "
                + "`modified_date`) VALUES "
                + "('44.1 KHz (CD)','44.1','" + getTimestamp() + "','" + getTimestamp() + "');";

        //Execute SQL
        db.execSQL(recordingQualitySql);
    }

    /**
     * Creates record_bitrates and seeds five rates whose value is the title's kbps times 1000, so
     * '64 kbps' is stored as 64000. Both onCreate and onUpgrade call it, and its CREATE TABLE has
     * no IF NOT EXISTS, so it throws when the table already exists.
     */
    private void createRecordBitrateTable(SQLiteDatabase db) {
        //Create SQL
        String recordingBitrateSql = "CREATE TABLE `record_bitrates` (`_id`\tINTEGER NOT NULL UNIQUE, "
                + "`title` TEXT, "
                + "`value` INTEGER, "
                + "`status` INTEGER NOT NULL DEFAULT 1, "
                + "`created_date` TEXT, "
                + "`modified_date` TEXT, "
                + "PRIMARY KEY(_id));";

        //Execute SQL
        db.execSQL(recordingBitrateSql);

        recordingBitrateSql = "INSERT INTO `record_bitrates`(`title`, "
                + "`value`, "
                + "`created_date`, "
                + "`modified_date`) VALUES "
                + "('64 kbps',64000,'" + getTimestamp() + "','" + getTimestamp() + "');";

        //Execute SQL
        db.execSQL(recordingBitrateSql);

        // 96000 is also the settings row's seed and the onUpgrade column default, so both new and
        // upgraded databases start on a listed rate.
        recordingBitrateSql = "INSERT INTO `record_bitrates`(`title`, "
                + "`value`, "
                + "`created_date`, "
                + "`modified_date`) VALUES "
                + "('96 kbps',96000,'" + getTimestamp() + "','" + getTimestamp() + "');";

        //Execute SQL
        db.execSQL(recordingBitrateSql);

        recordingBitrateSql = "INSERT INTO `record_bitrates`(`title`, "
                + "`value`, "
                + "`created_date`, "
                + "`modified_date`) VALUES "
                + "('128 kbps',128000,'" + getTimestamp() + "','" + getTimestamp() + "');";

        //Execute SQL
        db.execSQL(recordingBitrateSql);

        recordingBitrateSql = "INSERT INTO `record_bitrates`(`title`, "
                + "`value`, "
                + "`created_date`, "
                + "`modified_date`) VALUES "
                + "('256 kbps',256000,'" + getTimestamp() + "','" + getTimestamp() + "');";

        //Execute SQL
        db.execSQL(recordingBitrateSql);

        // Rates added here reach only databases created or upgraded later; a database already at
        // DB_VERSION runs neither onCreate nor onUpgrade again.
        recordingBitrateSql = "INSERT INTO `record_bitrates`(`title`, "
                + "`value`, "
                + "`created_date`, "
                + "`modified_date`) VALUES "
                + "('320 kbps',320000,'" + getTimestamp() + "','" + getTimestamp() + "');";

        //Execute SQL
        db.execSQL(recordingBitrateSql);
    }

    /**
     * The settings table built here already has record_bitrate and hold_recording_on_call, so a
     * new database needs none of the onUpgrade steps. No table references another, so the order of
     * the six calls does not matter.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {


        //Create Setting Table
        createSettingTable(db);

        //Create Label Table
        createLabelTable(db);

        //Create Recording Table
        createRecordingTable(db);

        //Create Record Format Table
        createRecordFormatTable(db);

        //Create Record Quality Table
        createRecordQualityTable(db);

        //Create Record Bitrate Table
        createRecordBitrateTable(db);
    }

    /**
     * Expects settings without record_bitrate and hold_recording_on_call and no record_bitrates
     * table; ALTER TABLE ADD COLUMN and CREATE TABLE throw when these are already present.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // SQLiteOpenHelper calls onUpgrade only with a lower stored version, so every older
        // database, whatever its version, takes the same three steps.
        if (newVersion > oldVersion) {

            //Add bitrate setting
            String alterQuery = "ALTER TABLE settings"
                    + " ADD COLUMN record_bitrate"
                    + " INTEGER DEFAULT 96000";
            // The default fills the existing settings row with 96000, the seeded 96 kbps option.
            db.execSQL(alterQuery);

            //Add hold-on-call setting
            alterQuery = "ALTER TABLE settings"
                    + " ADD COLUMN hold_recording_on_call"
                    + " INTEGER DEFAULT 0";
            // Existing rows get 0, the same value onCreate stores for a new database.
            db.execSQL(alterQuery);

            //Create Record Bitrate Table
            createRecordBitrateTable(db);

        }
    }
}
