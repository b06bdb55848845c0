package com.alsavo.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.alsavo.ui.context.DDUIApplication;
import com.alsavo.ui.view.DDActionBar;

/** Replacement of the app framework (stubs/): a screen with the action bar above its content. */
public class DDBaseActivity extends Activity implements DDActionBar.OnMenuClickListener {
    protected Context mContext;
    protected SQLiteDatabase db;
    protected DDActionBar actionBar;
    private LinearLayout root;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        db = DDUIApplication.getDb();
        actionBar = new DDActionBar(this, this);
        root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(actionBar, LinearLayout.LayoutParams.MATCH_PARENT, actionBar.getBarHeight());
        super.setContentView(root);
        initActionBar();
    }

    protected void initActionBar() {
    }

    @Override
    public void setContentView(View view) {
        if (root.getChildCount() > 1) {
            root.removeViewAt(1);
        }
        root.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
    }

    @Override
    public void setContentView(int layout) {
        setContentView(getLayoutInflater().inflate(layout, root, false));
    }

    /** The back control. */
    public View getActionView(int drawable) {
        return actionBar.createActionView(drawable, v -> finish());
    }

    @Override
    public void onMenuClick(int mid, View v) {
    }

    public boolean activityIsNULL() {
        return isFinishing() || isDestroyed();
    }
}
