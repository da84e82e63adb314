/*
 * Loads the bitrate choices from the record_bitrates table as BitrateOption objects, each with a
 * display title and an integer bit rate. Each call opens its own DatabaseHelper connection and
 * reads every row with no filter or ordering clause. It closes the cursor and the database before
 * returning, and an empty table gives an empty list.
 */
package com.jaldeza.voicerecorder.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jaldeza.voicerecorder.model.BitrateOption;

import java.util.ArrayList;

public class BitrateQueries {

    public static ArrayList<BitrateOption> getBitrates(Context context) {
        //Define the result
        ArrayList<BitrateOption> bitrates = new ArrayList<BitrateOption>();
        //Define the database connection helper
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        //Open database connection
        SQLiteDatabase database = databaseHelper.getReadableDatabase();
        //Build query
        String query = "select title, value from record_bitrates;";
        //Execute query
        Cursor cursor = database.rawQuery(query, null);
        //Handle Response
        if(cursor!=null && cursor.getCount()>0){
            // moveToNext starts before the first row, so the loop visits each row once; the five
            // seeded rows give five options.
            while(cursor.moveToNext()){
                BitrateOption bitrateOption = new BitrateOption();
                bitrateOption.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                bitrateOption.setValue(cursor.getInt(cursor.getColumnIndex("value")));
                bitrates.add(bitrateOption);
            }
        }
        //Close database connections
        cursor.close();
        database.close();
        //Return the result
        return bitrates;
    }
}
