/*
 * Loads the sample-rate choices from record_qualities as QualityOption objects with a display
 * title and a value. Each call opens and closes its own DatabaseHelper connection and returns the
 * rows unfiltered and unordered. An empty table gives an empty list.
 */
package com.jaldeza.voicerecorder.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jaldeza.voicerecorder.model.QualityOption;

import java.util.ArrayList;

public class QualityQueries {

    public static ArrayList<QualityOption> getRecordQualities(Context context) {
        //Define the result
        ArrayList<QualityOption> qualities = new ArrayList<QualityOption>();
        //Define the database connection helper
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        //Open database connection
        SQLiteDatabase database = databaseHelper.getReadableDatabase();
        //Build query
        String query = "select title, value from record_qualities;";
        //Execute query
        Cursor cursor = database.rawQuery(query, null);
        //Handle Response
        if(cursor!=null && cursor.getCount()>0){
            while(cursor.moveToNext()){
                QualityOption qualityOption = new QualityOption();
                qualityOption.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                // value is read as a string, not a number, because the stored values include
                // fractions such as '44.1' next to whole ones like '8'.
                qualityOption.setValue(cursor.getString(cursor.getColumnIndex("value")));
                qualities.add(qualityOption);
            }
        }
        //Close database connections
        cursor.close();
        database.close();
        //Return the result
        return qualities;
    }
}
