/*
 * Reads and writes the labels table: inserting a new label, listing labels with an optional active
 * filter, case-insensitive duplicate checks, looking up a title by id, and updating status or
 * title. Each method opens its own DatabaseHelper connection and closes it before returning. The
 * write methods turn any exception into false, while the read methods let exceptions reach the
 * caller.
 */
package com.jaldeza.voicerecorder.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jaldeza.voicerecorder.model.CommonColumns;
import com.jaldeza.voicerecorder.util.RecorderUtils;

import java.util.ArrayList;

public class LabelQueries {

    /**
     * The title goes into a single-quoted literal after RecorderUtils.escapeQuotes, and status is
     * fixed at '1'. The two dates come from separate getCurrentDate calls, and _id is left for
     * SQLite to assign.
     */
    public static String buildInsertLabelSql(String label) {

        String insertLabelSql = "INSERT INTO `labels`"
                + "(`label_title`,`status`"
                + ",`created_date`,`modified_date`)"
                + "VALUES ('" + RecorderUtils.escapeQuotes(label) + "','1','" + RecorderUtils.getCurrentDate("yyyy-MM-dd HH:mm:ss") + "','"
                + RecorderUtils.getCurrentDate("yyyy-MM-dd HH:mm:ss") + "');";


        return insertLabelSql;
    }

    /**
     * type and labelId must be non-null, since both are dereferenced. A type other than active, in
     * any case, returns every label, and active with an empty labelId returns only status 1 rows.
     * Active with labelId 7 also returns label 7 even when its status is 0.
     */
    public static ArrayList<CommonColumns> getLabels(Context context, String type, String labelId) {
        ArrayList<CommonColumns> labelList = new ArrayList<CommonColumns>();
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        SQLiteDatabase database = databaseHelper.getReadableDatabase();
        String query = "select * from labels;";
        String[] queryArgs = null;
        if (type.equalsIgnoreCase("active") && labelId.isEmpty()) {
            query = "select * from labels where status = '1';";
        } else if (type.equalsIgnoreCase("active") && !labelId.isEmpty()) {
            query = "select * from labels where status = '1' or _id = ?;";
            queryArgs = new String[]{labelId};
        }
        Cursor cursor = database.rawQuery(query, queryArgs);

        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                CommonColumns label = new CommonColumns();
                label.setIdColumn(cursor.getString(cursor.getColumnIndex("_id")));
                label.setLabelTitleColumn(cursor.getString(cursor.getColumnIndex("label_title")));
                label.setStatusColumn(cursor.getString(cursor.getColumnIndex("status")));
                labelList.add(label);
            }
        }
        cursor.close();
        database.close();
        return labelList;
    }


    /**
     * Returns true only after the insert commits. If opening the database or the insert throws,
     * the finally block still ends the transaction and closes the connection before the catch
     * returns false.
     */
    public static boolean insertLabel(Context context, String label) {
        boolean response = false;
        try {
            DatabaseHelper databaseHelper = new DatabaseHelper(context);
            SQLiteDatabase database = databaseHelper.getWritableDatabase();
            database.beginTransaction();
            try {
                String insertLabelQuery = LabelQueries.buildInsertLabelSql(label);
                database.execSQL(insertLabelQuery);
                database.setTransactionSuccessful();
            } finally {
                // Commits only when setTransactionSuccessful ran, otherwise rolls the insert back.
                database.endTransaction();
                database.close();
            }
            response = true;
        } catch (Exception ex) {

        }

        return response;
    }

    /**
     * lower() on both sides makes "Work" match a stored "work", though SQLite's built-in lower()
     * folds ASCII letters only. A null label is searched as the string "null" via String.valueOf.
     */
    public static Boolean labelExists(Context context, String label) {
        Boolean response = false;
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        SQLiteDatabase database = databaseHelper.getReadableDatabase();

        String query = "select * from labels where lower(label_title) = lower(?);";

        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(label)});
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
     * Skips the row with id, so renaming label 3 from "Work" to "WORK" finds no conflict unless
     * another label already has that title.
     */
    public static Boolean labelExistsExcludingId(Context context, String title, String id) {
        Boolean response = false;
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        SQLiteDatabase database = databaseHelper.getReadableDatabase();

        String query = "select * from labels where _id != ? and lower(label_title) = lower(?);";

        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(id), String.valueOf(title)});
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
     * Returns "" when no row has this id, otherwise the first matching row's title.
     */
    public static String getLabelTitle(Context context, String id) {
        String label = "";
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        SQLiteDatabase database = databaseHelper.getReadableDatabase();

        String query = "select * from labels where _id = ?;";

        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(id)});
        cursor.moveToFirst();
        if (cursor != null && cursor.getCount() > 0) {
            label = cursor.getString(cursor.getColumnIndex("label_title"));
        }
        cursor.close();
        database.close();
        return label;
    }

    /**
     * Runs without a transaction and returns true whenever execSQL does not throw, even when no
     * row has labelId, since execSQL reports no row count.
     */
    public static boolean updateLabelStatus(Context context, String status, String labelId) {
        boolean response = false;
        try {
            DatabaseHelper databaseHelper = new DatabaseHelper(context);
            SQLiteDatabase database = databaseHelper.getWritableDatabase();

            String query = "UPDATE labels SET status = ? where _id = ?;";

            database.execSQL(query, new Object[]{status, labelId});
            database.close();
            response = true;
        } catch (Exception ex) {

        }

        return response;
    }

    public static boolean updateLabelTitle(Context context, String title, String labelId) {
        boolean response = false;
        try {
            DatabaseHelper databaseHelper = new DatabaseHelper(context);
            SQLiteDatabase database = databaseHelper.getWritableDatabase();

            String query = "UPDATE labels SET label_title = ? where _id = ?;";

            database.execSQL(query, new Object[]{title, labelId});
            database.close();
            response = true;
        } catch (Exception ex) {

        }

        return response;
    }
}
