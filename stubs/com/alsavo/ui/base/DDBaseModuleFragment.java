package com.alsavo.ui.base;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alsavo.commons.config.DDModule;
import com.alsavo.commons.interfaces.DDHomeEvent;
import com.alsavo.ui.context.DDUIApplication;
import com.alsavo.ui.dweather.DDWeatherView;
import com.alsavo.ui.view.DDActionBar;

/**
 * Replacement of the app framework (stubs/): a module's screen as a fragment, with its action bar
 * on top. The view is made once and shown again when the fragment is added again.
 */
public abstract class DDBaseModuleFragment extends Fragment implements DDActionBar.OnMenuClickListener {
    protected DDModule module;
    protected Context mContext;
    protected Activity mActivity;
    protected SQLiteDatabase db;
    protected Handler mHandler = new Handler();
    protected DDActionBar actionBar;
    protected View actionView;
    protected DDWeatherView actionWedget;
    private FrameLayout rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        module = (DDModule) getArguments().getSerializable("module");
        mActivity = getActivity();
        mContext = mActivity;
        db = DDUIApplication.getDb();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = new FrameLayout(mContext);
            actionBar = new DDActionBar(mContext, this);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            if (isBelowActionBar()) {
                lp.topMargin = actionBar.getBarHeight();
            }
            rootView.addView(getContentView(inflater), lp);
            initActionBar();
            rootView.addView(actionBar, FrameLayout.LayoutParams.MATCH_PARENT, actionBar.getBarHeight());
        } else if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        resetUserInfo();
        return rootView;
    }

    protected abstract View getContentView(LayoutInflater inflater);

    protected void initActionBar() {
    }

    /** False lets the content start at the top of the screen, behind the bar. */
    protected boolean isBelowActionBar() {
        return true;
    }

    protected void resetUserInfo() {
    }

    /** The left control, handed to the host activity. */
    public View getActionView(int drawable) {
        return actionBar.createActionView(drawable, v -> ((DDHomeEvent) getActivity()).moduleLeftClick());
    }

    @Override
    public void onMenuClick(int mid, View v) {
    }

    public boolean activityIsNULL() {
        return !isAdded() || getActivity().isFinishing();
    }
}
