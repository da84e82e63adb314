/*
 * Reads the settings table into a SettingsColumns and updates its columns one at a time. Each
 * method opens its own connection through DatabaseHelper and closes it before returning, so the
 * calls share no state and can come in any order. loadJoinedSettings swaps the stored format,
 * quality and bitrate keys for their titles from three lookup tables, while loadSettings returns
 * the raw stored values. Each setter writes its column in every row of settings, because the
 * UPDATE has no WHERE clause, and reports any exception as false.
 */
package com.jaldeza.voicerecorder.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jaldeza.voicerecorder.model.SettingsColumns;

public class SettingsDao {

	/**
	 * Returns display titles for format, quality and bitrate. Because of the inner joins, a
	 * settings row whose format, quality or bitrate has no matching lookup row yields no result at
	 * all.
	 */
	public static SettingsColumns loadJoinedSettings(Context context){
		SettingsColumns settingsColumns = new SettingsColumns();
		SQLiteDatabase databaseConnection = new DatabaseHelper(context).getReadableDatabase();
		// The aliases reuse the stored column names so the same getColumnIndex calls as in
		// loadSettings work, but here those columns hold titles, not keys.
		Cursor cursor = databaseConnection.rawQuery(
                    "select rf.title as record_format, rq.title as record_quality, rb.title as record_bitrate, " +
                    "file_location, default_text, allow_labels, hold_recording_on_call from settings as s  " +
                    "inner join record_formats as rf on rf.type = s. record_format " +
                    "inner join record_qualities as rq on rq.value = s. record_quality " +
                    "inner join record_bitrates as rb on rb.value = s. record_bitrate;"
                , null);
		cursor.moveToFirst();
		// Only the first row is read. On an empty result the copy is skipped and the object keeps
		// the constructor defaults, so getRecordFormat() returns "record_format" rather than null.
		if(cursor != null && cursor.getCount() > 0) {
			settingsColumns.setRecordFormat(cursor.getString(cursor.getColumnIndex("record_format")));
			settingsColumns.setRecordQuality(cursor.getString(cursor.getColumnIndex("record_quality")));
			settingsColumns.setRecordBitrate(cursor.getString(cursor.getColumnIndex("record_bitrate")));
			settingsColumns.setFileLocation(cursor.getString(cursor.getColumnIndex("file_location")));
			settingsColumns.setDefaultText(cursor.getString(cursor.getColumnIndex("default_text")));
			settingsColumns.setAllowLabels(cursor.getString(cursor.getColumnIndex("allow_labels")));
			// The hold_recording_on_call column ends up in the pauseRecordingOnCall field.
			settingsColumns.setPauseRecordingOnCall(cursor.getString(cursor.getColumnIndex("hold_recording_on_call"))); 
		}
		// The cursor reads from the connection, so it is closed first.
		cursor.close();
		databaseConnection.close();		
		return settingsColumns;
	}	
	
	/**
	 * Returns the stored keys themselves, the values the joins in loadJoinedSettings match on, not
	 * their titles.
	 */
	public static SettingsColumns loadSettings(Context context){
		SettingsColumns settingsColumns = new SettingsColumns();
		SQLiteDatabase databaseConnection = new DatabaseHelper(context).getReadableDatabase();
		Cursor cursor = databaseConnection.rawQuery("select * from settings;", null);
		cursor.moveToFirst();
		if(cursor != null && cursor.getCount() > 0) {
			settingsColumns.setRecordFormat(cursor.getString(cursor.getColumnIndex("record_format")));
			settingsColumns.setRecordQuality(cursor.getString(cursor.getColumnIndex("record_quality")));
			settingsColumns.setRecordBitrate(cursor.getString(cursor.getColumnIndex("record_bitrate")));
			settingsColumns.setFileLocation(cursor.getString(cursor.getColumnIndex("file_location")));
			settingsColumns.setDefaultText(cursor.getString(cursor.getColumnIndex("default_text")));
			settingsColumns.setAllowLabels(cursor.getString(cursor.getColumnIndex("allow_labels")));
			settingsColumns.setPauseRecordingOnCall(cursor.getString(cursor.getColumnIndex("hold_recording_on_call"))); 
		}
		cursor.close();
		databaseConnection.close();		
		return settingsColumns;
	}	

	/**
	 * The value is bound as an argument rather than spliced into the SQL, so quotes in a path need
	 * no escaping. Returns true only if opening, executing and closing all finish; any exception
	 * is swallowed and gives false.
	 */
	public static boolean setFileLocation(Context context, String value){
		boolean success = false;
		try{
			SQLiteDatabase databaseConnection = new DatabaseHelper(context).getWritableDatabase();
			String sql = "UPDATE settings SET file_location = ?;";
			databaseConnection.execSQL(sql, new Object[]{value});	
			databaseConnection.close();
			success = true;
		}catch (Exception e){}
		return success;
	}	

	public static boolean setDefaultText(Context context, String value){
		boolean success = false;
		try{
			SQLiteDatabase databaseConnection = new DatabaseHelper(context).getWritableDatabase();
			String sql = "UPDATE settings SET default_text = ?;";
			databaseConnection.execSQL(sql, new Object[]{value});	
			databaseConnection.close();
			success = true;
		}catch (Exception e){}
		return success;
	}	

	public static boolean setAllowLabels(Context context, String value){
		boolean success = false;
		try{
			SQLiteDatabase databaseConnection = new DatabaseHelper(context).getWritableDatabase();
			String sql = "UPDATE settings SET allow_labels = ?;";
			databaseConnection.execSQL(sql, new Object[]{value});	
			databaseConnection.close();
			success = true;
		}catch (Exception e){}
		return success;
	}	

	/**
	 * Writes the column that both loaders copy into pauseRecordingOnCall.
	 */
	public static boolean setHoldRecordingOnCall(Context context, String value){
		boolean success = false;
		try{
			SQLiteDatabase databaseConnection = new DatabaseHelper(context).getWritableDatabase();
			String sql = "UPDATE settings SET hold_recording_on_call = ?;";
			databaseConnection.execSQL(sql, new Object[]{value});	
			databaseConnection.close();
			success = true;
		}catch (Exception e){}
		return success;
	}	

	/**
	 * The value must equal some record_formats.type, or loadJoinedSettings finds no row.
	 */
	public static boolean setRecordFormat(Context context, String value){
		boolean success = false;
		try{
			SQLiteDatabase databaseConnection = new DatabaseHelper(context).getWritableDatabase();
			String sql = "UPDATE settings SET record_format = ?;";
			databaseConnection.execSQL(sql, new Object[]{value});	
			databaseConnection.close();
			success = true;
		}catch (Exception e){}
		return success;
	}	

	/**
	 * The value must equal some record_qualities.value, or loadJoinedSettings finds no row.
	 */
	public static boolean setRecordQuality(Context context, String value){
		boolean success = false;
		try{
			SQLiteDatabase databaseConnection = new DatabaseHelper(context).getWritableDatabase();
			String sql = "UPDATE settings SET record_quality = ?;";
			databaseConnection.execSQL(sql, new Object[]{value});	
			databaseConnection.close();
			success = true;
		}catch (Exception e){}
		return success;
	}	

	/**
	 * The int goes straight into the SQL text, so 128 gives "UPDATE settings SET record_bitrate =
	 * 128;". It must equal some record_bitrates.value for the join to match.
	 */
	public static boolean setRecordBitrate(Context context, int value){
		boolean success = false;
		try{
			SQLiteDatabase databaseConnection = new DatabaseHelper(context).getWritableDatabase();
			String sql = "UPDATE settings SET record_bitrate = "+ value +";";
			databaseConnection.execSQL(sql);	
			databaseConnection.close();
			success = true;
		}catch (Exception e){}
		return success;
	}	
}
