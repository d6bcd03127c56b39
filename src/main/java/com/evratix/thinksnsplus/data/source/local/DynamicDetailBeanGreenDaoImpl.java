/*
 * Keeps feeds on the device in one SQLite table, each stored as its Gson JSON under its feed mark,
 * with its id beside it. insertOrReplace writes a row, replacing any row with the same mark, and
 * deleteSingleCache removes rows that match the feed's mark or id. The database opens on the first
 * getWritableDatabase call.
 */
package com.evratix.thinksnsplus.data.source.local;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evratix.thinksnsplus.data.beans.DynamicDetailBean;
import com.google.gson.Gson;

/**
 * The feeds cached on the device, each as its JSON form under its feed mark.
 */
public class DynamicDetailBeanGreenDaoImpl extends SQLiteOpenHelper {

    public DynamicDetailBeanGreenDaoImpl(Context context) {
        super(context, "dynamic_detail.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // feed_mark is the primary key, so a second insert for a mark replaces the row rather than
        // adding one.
        db.execSQL("CREATE TABLE dynamic_detail (feed_mark INTEGER PRIMARY KEY, id INTEGER, data TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void insertOrReplace(DynamicDetailBean dynamic) {
        ContentValues values = new ContentValues();
        values.put("feed_mark", dynamic.feed_mark);
        values.put("id", dynamic.getId());
        values.put("data", new Gson().toJson(dynamic));
        getWritableDatabase().insertWithOnConflict("dynamic_detail", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void deleteSingleCache(DynamicDetailBean dynamic) {
        // Matches either key, so a row is removed even if only its mark or only its id agrees.
        getWritableDatabase().delete("dynamic_detail", "feed_mark = ? OR id = ?",
                new String[]{String.valueOf(dynamic.feed_mark), String.valueOf(dynamic.getId())});
    }
}
