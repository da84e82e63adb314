/*
 * Robolectric tests of the settings database. A fresh open must seed formats, qualities, bitrates
 * and one settings row with defaults. A database written by hand at version 3, whose settings
 * table lacks the later columns, must gain them on first open and keep the values it already held.
 * assertDefaults holds the checks the two paths share.
 */
package com.jaldeza.voicerecorder;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.jaldeza.voicerecorder.database.BitrateQueries;
import com.jaldeza.voicerecorder.database.FormatQueries;
import com.jaldeza.voicerecorder.database.QualityQueries;
import com.jaldeza.voicerecorder.database.RecordingQueries;
import com.jaldeza.voicerecorder.database.SettingsDao;
import com.jaldeza.voicerecorder.model.SettingsColumns;
import com.jaldeza.voicerecorder.util.RecorderUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    private final Context context = Device.app();

    private void assertDefaults(SettingsColumns settings) {
        assertEquals(".mp4", settings.getRecordFormat());
        assertEquals("44.1", settings.getRecordQuality());
        assertEquals("96000", settings.getRecordBitrate());
        assertEquals("Record", settings.getDefaultText());
        assertEquals("1", settings.getAllowLabels());
        assertEquals("0", settings.getPauseRecordingOnCall());
        // The bitrate seeds are checked here, so the upgrade path must add all five as well.
        assertEquals(5, BitrateQueries.getBitrates(context).size());
    }

    @Test
    public void firstOpenCreatesTheSchemaWithItsSeeds() {
        RecordingQueries.initDatabase(context);
        assertEquals(3, FormatQueries.getRecordFormats(context).size());
        assertEquals(6, QualityQueries.getRecordQualities(context).size());
        SettingsColumns settings = SettingsDao.loadSettings(context);
        assertDefaults(settings);
        assertEquals(RecorderUtils.getRecordingsDirectory(), settings.getFileLocation());
    }

    @Test
    public void versionThreeDatabaseIsUpgradedOnOpen() {
        // The file is opened under the app's database name, so the app's own open finds this old
        // file instead of creating a new one.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("voice_recorder.db"), null);
        old.execSQL("CREATE TABLE settings (_id INTEGER NOT NULL UNIQUE, record_format TEXT, record_quality TEXT, "
                + "file_location TEXT, default_text TEXT, allow_labels INTEGER NOT NULL DEFAULT 1, PRIMARY KEY(_id))");
        old.execSQL("INSERT INTO settings (record_format, record_quality, file_location, default_text) "
                + "VALUES ('.mp4', '44.1', '/old', 'Record')");
        // Version 3 makes the app's helper upgrade the file instead of creating it, and closing
        // the file first lets the helper open it.
        old.setVersion(3);
        old.close();

        assertDefaults(SettingsDao.loadSettings(context));
        // The stored location survives the upgrade, whereas a fresh database uses the recordings
        // directory.
        assertEquals("/old", SettingsDao.loadSettings(context).getFileLocation());
    }
}
