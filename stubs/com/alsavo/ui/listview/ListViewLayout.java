package com.alsavo.ui.listview;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.alsavo.ui.view.DDCoverLayer;

/**
 * Replacement of the app framework (stubs/): a list under a cover that shows loading, empty and
 * failure; a tap on the empty or failure cover loads again.
 */
public class ListViewLayout extends FrameLayout {
    private final DDListView listView;
    private final DDCoverLayer cover;
    private DataLoadListener<ListViewLayout> loadCall;
    private boolean netWorkData;

    public ListViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        listView = new DDListView(context, this);
        cover = new DDCoverLayer(context, null);
        addView(listView);
        addView(cover);
        OnClickListener reload = v -> firstLoad();
        cover.setEmptyClickListener(reload);
        cover.setFailureClickLisntener(reload);
    }

    public DDListView getListView() {
        return listView;
    }

    public void setListLoadCall(DataLoadListener<ListViewLayout> loadCall) {
        this.loadCall = loadCall;
    }

    public void setProgressBarColor(int color) {
        cover.setProgressBarColor(color);
    }

    public void firstLoad() {
        cover.showLoading();
        onRefresh();
    }

    public void onRefresh() {
        loadCall.onLoadData(this, true);
    }

    void onLoadMore() {
        loadCall.onLoadData(this, false);
    }

    /** True once data from the network was shown. */
    public boolean isNetWorkData() {
        return netWorkData;
    }

    public void showData(boolean fromNetwork) {
        netWorkData |= fromNetwork;
        listView.stopLoad();
        if (fromNetwork && listView.getMyAdapter().getCount() == 0) {
            cover.showEmpty();
        } else {
            cover.hideAll();
        }
    }

    public void showEmpty() {
        listView.stopLoad();
        cover.showEmpty();
    }

    /** Rows already shown stay; the failure cover shows only over an empty list. */
    public void showFailure() {
        listView.stopLoad();
        if (listView.getMyAdapter().getCount() > 0) {
            cover.hideAll();
        } else {
            cover.showFailure();
        }
    }

    /** Shows the time, given in milliseconds, in the pull-to-refresh header. */
    public void updateRefreshTime(String millis) {
        listView.setRefreshTime(DateFormat.format("MM-dd HH:mm", Long.parseLong(millis)).toString());
    }
}
