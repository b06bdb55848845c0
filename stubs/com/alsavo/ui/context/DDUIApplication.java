package com.alsavo.ui.context;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alsavo.ui.utils.DDCacheUtils;
import com.alsavo.ui.utils.DDScreenUtils;

/** Replacement of the app framework (stubs/): the application, with its context and cache. */
public class DDUIApplication extends Application {
    private static DDUIApplication app;
    private SQLiteDatabase db;

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        DDScreenUtils.init(this);
        db = DDCacheUtils.open(this);
    }

    public static Context getContext() {
        return app;
    }

    public static SQLiteDatabase getDb() {
        return app.db;
    }

    public static View getView(int layout) {
        return LayoutInflater.from(app).inflate(layout, null);
    }

    /** Inflates the layout into root. */
    public static View getView(int layout, ViewGroup root) {
        return LayoutInflater.from(app).inflate(layout, root);
    }
}
