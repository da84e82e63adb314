/*
 * Loads the recording format choices from record_formats as FormatOption objects, pairing a
 * display title with its extension type such as .wav or .mp4. One DatabaseHelper connection is
 * opened per call and closed with the cursor before the list is returned. A table with no rows
 * gives an empty list.
 */
package com.jaldeza.voicerecorder.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jaldeza.voicerecorder.model.FormatOption;

import java.util.ArrayList;

public class FormatQueries {

    public static ArrayList<FormatOption> getRecordFormats(Context context) {
        //Define the result
        ArrayList<FormatOption> formats = new ArrayList<FormatOption>();
        //Define the database connection helper
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        //Open database connection
        SQLiteDatabase database = databaseHelper.getReadableDatabase();
        //Build query
        String query = "select title, type from record_formats;";
        //Execute query
        Cursor cursor = database.rawQuery(query, null);
        //Handle Response
        if(cursor!=null && cursor.getCount()>0){
            while(cursor.moveToNext()){
                FormatOption formatOption = new FormatOption();
                formatOption.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                // type holds the extension string itself, the same form the settings row stores in
                // record_format, such as '.mp4'.
                formatOption.setType(cursor.getString(cursor.getColumnIndex("type")));
                formats.add(formatOption);
            }
        }
        //Close database connections
        cursor.close();
        database.close();
        //Return the result
        return formats;
    }
}
