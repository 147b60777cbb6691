/*
 * Opens the VB.db SQLite database and builds its one package table through PackageRecords when the
 * database is first created.
 */
package com.pelvorix.vbox.main.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PackageDbHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "VB.db";
    private static final int DATABASE_VERSION = 2;

    public PackageDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        PackageRecords.createTable(sqLiteDatabase);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Only an upgrade from version 1 rebuilds the table, and that drops every stored row; any
        // other old version falls through and leaves the table as it is.
        switch (oldVersion) {
            case 1:
                PackageRecords.dropTable(sqLiteDatabase);
                onCreate(sqLiteDatabase);
                break;
        }
    }

}
