/*
 * Opens the "temp.db" SQLite database at version 1 and creates a records table with an
 * autoincrement id and a name.
 */
package com.pelritra.water.store.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 功能：搜索历史数据库，表 records
 */
public class TempDbHelper extends SQLiteOpenHelper {

    public TempDbHelper(Context context) {
        super(context, "temp.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file is first created.
        db.execSQL("create table records(id integer primary key autoincrement, name varchar(200))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
