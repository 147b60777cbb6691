/*
 * Stores lists of package names in the rec_app_pkg table, each row tagged with a type ("freq" or
 * "other") and a config version. refreshRecords rewrites the whole table when no row carries the
 * given version, and loadPackageNames reads back the names of one type. Each call opens its own
 * database through PackageDbHelper and closes it before returning, so callers share no connection
 * between calls.
 */
package com.pelvorix.vbox.main.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PackageRecords {
    /**
     * Create Table rec_app_pkg
     *
     * @param db The VB database
     */
    public static void createTable(SQLiteDatabase db) {
        // Dropping first means createTable always yields an empty table, even though the CREATE
        // statement below also says if not exists.
        db.execSQL("DROP TABLE IF EXISTS rec_app_pkg");
        db.execSQL("CREATE TABLE if not exists rec_app_pkg (_id INTEGER PRIMARY KEY,packageName TEXT,packageType TEXT,version INTEGER )");
    }

    /**
     * Drop Table rec_app_pkg
     *
     * @param db The VB database
     */
    public static void dropTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS rec_app_pkg");
    }

    /**
     * Load the records of one package type
     *
     * @param context     Application context
     * @param packageType freq or other
     * @return All packageNames that match the packageType
     */
    public static Map<String, String> loadPackageNames(Context context, String packageType) {
        String[] columns = {"_id", "packageName", "packageType", "version"};
        String selection = "packageType =?";
        // String concatenation turns a null packageType into the text "null", so the query never
        // receives a null bind argument.
        String[] selectionArgs = {packageType + ""};
        SQLiteDatabase db = new PackageDbHelper(context).getReadableDatabase();
        Cursor cursor = db.query("rec_app_pkg", columns, selection, selectionArgs, null, null, null);
        // Keys and values are both the package name, so the map works as a set: duplicate rows
        // collapse to one entry, and a type with no rows yields an empty map.
        Map<String, String> packageNames = new HashMap<>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String pkgName = cursor.getString(cursor.getColumnIndex("packageName"));
                packageNames.put(pkgName, pkgName);
            }
            cursor.close();
        }
        db.close();
        return packageNames;
    }

    /**
     * Refresh Records
     *
     * @param context Application context
     * @param freqPkgs packages stored with type freq
     * @param otherPkgs packages stored with type other
     * @param confVersion The version of the records
     */
    public static void refreshRecords(Context context, List<String> freqPkgs, List<String> otherPkgs, int confVersion) {
        String[] columns = {"_id", "packageName", "packageType", "version"};
        String selection = "version = ?";
        SQLiteDatabase db = new PackageDbHelper(context).getWritableDatabase();
        // Looks only for rows already stamped with confVersion; finding none means the stored
        // lists are from another version or the table is empty.
        Cursor cursor = db.query("rec_app_pkg", columns, selection, new String[]{confVersion + ""}, null, null, null);
        boolean needRefresh = true;
        if (cursor != null && cursor.getCount() != 0) {
            cursor.moveToFirst();
            // Every row this query returns has version equal to confVersion, so any match leaves
            // needRefresh false.
            int version = cursor.getInt(cursor.getColumnIndex("version"));
            if (version < confVersion) {
                needRefresh = true;
            } else {
                needRefresh = false;
            }
        } else {
            needRefresh = true;
        }
        if (cursor != null) {
            cursor.close();
        }
        if (needRefresh) {
            // A rebuild wipes the rows of both types before inserting, so the table only ever
            // holds one version's lists. Example: rows at version 2 and confVersion 3 find no
            // match, so they are replaced with rows stamped 3.
            PackageRecords.dropTable(db);
            PackageRecords.createTable(db);
            // Wrapping the inserts in one transaction commits them together instead of each insert
            // committing on its own.
            db.beginTransaction();
            if (freqPkgs != null && freqPkgs.size() > 0) {
                for (String pkg : freqPkgs) {
                    ContentValues cv = new ContentValues();
                    cv.put("packageName", pkg);
                    cv.put("packageType", "freq");
                    cv.put("version", confVersion);
                    db.insert("rec_app_pkg", null, cv);
                }
            }
            if (otherPkgs != null && otherPkgs.size() > 0) {
                for (String pkg : otherPkgs) {
                    ContentValues cv = new ContentValues();
                    cv.put("packageName", pkg);
                    cv.put("packageType", "other");
                    cv.put("version", confVersion);
                    db.insert("rec_app_pkg", null, cv);
                }
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        }
        db.close();
    }
}
