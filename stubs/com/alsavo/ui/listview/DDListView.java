package com.alsavo.ui.listview;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.alsavo.ui.utils.DDScreenUtils;

/**
 * Replacement of the app framework (stubs/): the list of a ListViewLayout, refreshed by pulling its
 * header down and loading more from its footer.
 */
public class DDListView extends ListView implements AbsListView.OnScrollListener {
    private final ListViewLayout layout;
    private final TextView footer;
    private DataAdapter adapter;
    private BaseXHeader header;
    private boolean pullLoad;
    private boolean loading;
    private float lastY;

    public DDListView(Context context, ListViewLayout layout) {
        super(context);
        this.layout = layout;
        setHeaderView(new TextHeader(context));
        footer = new TextView(context);
        footer.setGravity(Gravity.CENTER);
        int p = DDScreenUtils.toDip(12);
        footer.setPadding(p, p, p, p);
        footer.setOnClickListener(v -> loadMore());
        setOnScrollListener(this);
    }

    /** Puts another pull-to-refresh header in place of the current one. */
    public void setHeaderView(BaseXHeader newHeader) {
        if (header != null) {
            removeHeaderView(header);
        }
        header = newHeader;
        addHeaderView(header, null, false);
        header.setVisiableHeight(0);
    }

    public void setAdapter(DataAdapter adapter) {
        this.adapter = adapter;
        super.setAdapter(adapter);
    }

    public DataAdapter getMyAdapter() {
        return adapter;
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoad = enable;
        if (enable && getFooterViewsCount() == 0) {
            footer.setText("加载更多");
            addFooterView(footer);
        } else if (!enable) {
            removeFooterView(footer);
        }
    }

    public void setPadding(int top, int bottom) {
        setPadding(0, top, 0, bottom);
        setClipToPadding(false);
    }

    public void showRefreshProgress() {
        header.setState(2);
        header.setVisiableHeight(header.getRefreshingHeight());
    }

    public void setRefreshTime(String time) {
        header.setRefreshTime(time);
    }

    void stopLoad() {
        loading = false;
        footer.setText("加载更多");
        header.setState(3);
        header.setVisiableHeight(0);
    }

    private void loadMore() {
        if (pullLoad && !loading) {
            loading = true;
            footer.setText("正在加载…");
            layout.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int height = header.getVisiableHeight();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                if (getFirstVisiblePosition() == 0 && (height > 0 || dy > 0)) {
                    header.setVisiableHeight(Math.round(Math.max(height, 0) + dy / 1.8f));
                    header.setState(1);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (height > header.getDefaultHeight()) {
                    showRefreshProgress();
                    layout.onRefresh();
                    return true;
                } else if (height > 0) {
                    header.setState(3);
                    header.setVisiableHeight(0);
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int state) {
        if (state == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
            loadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int first, int visible, int total) {
    }

    /** The header used when the screen sets none: one line of text. */
    private static class TextHeader extends BaseXHeader {
        private final TextView text;
        private String time = "";

        TextHeader(Context context) {
            super(context);
            text = new TextView(context);
            text.setGravity(Gravity.CENTER);
            addView(text, LayoutParams.MATCH_PARENT, 0);
            setDefaultHeight(DDScreenUtils.toDip(60));
            setRefreshingHeight(DDScreenUtils.toDip(60));
        }

        @Override
        public void setState(int state) {
            mState = state;
            text.setText((state == 2 ? "正在刷新…" : "下拉刷新") + time);
        }

        @Override
        public void setRefreshEnable(boolean isEnable) {
            text.setVisibility(isEnable ? VISIBLE : INVISIBLE);
        }

        @Override
        public void setRefreshTime(String refreshTime) {
            time = "\n上次更新 " + refreshTime;
        }

        @Override
        public void setVisiableHeight(int height) {
            text.getLayoutParams().height = Math.max(height, 0);
            text.requestLayout();
        }

        @Override
        public int getVisiableHeight() {
            return text.getLayoutParams().height;
        }
    }
}
