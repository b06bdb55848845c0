package com.alsavo.ui.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alsavo.commons.dbbean.DDCacheBean;

/** Replacement of the app framework (stubs/): answers cached in SQLite, keyed by URL. */
public class DDCacheUtils {

    public static SQLiteDatabase open(Context context) {
        SQLiteDatabase db = context.openOrCreateDatabase("dd_cache.db", Context.MODE_PRIVATE, null);
        db.execSQL("CREATE TABLE IF NOT EXISTS cache (url TEXT PRIMARY KEY, data TEXT, savetime TEXT)");
        return db;
    }

    /** Null when the URL has nothing cached. */
    public static DDCacheBean readCache(SQLiteDatabase db, String url) {
        try (Cursor cursor = db.query("cache", new String[] {"data", "savetime"}, "url = ?",
                new String[] {url}, null, null, null)) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            DDCacheBean bean = new DDCacheBean(url, cursor.getString(0));
            bean.savetime = cursor.getString(1);
            return bean;
        }
    }

    public static void saveCache(SQLiteDatabase db, DDCacheBean bean) {
        ContentValues values = new ContentValues();
        values.put("url", bean.url);
        values.put("data", bean.data);
        values.put("savetime", bean.savetime);
        db.insertWithOnConflict("cache", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
