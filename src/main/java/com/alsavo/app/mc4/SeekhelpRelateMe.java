/*
 * Shows the current user's list of PageRelateMeBean entries from seekhelp/relateme, paged with
 * start and count and sent with the access token. An action-bar item posts to
 * seekhelp/relateme/clear, and on success the list's rows are cleared. A refresh may first show a
 * cached copy stored under the bare URL, and a successful refresh saves a new copy there. Loads of
 * more rows append, an empty one shows a no-more-data toast, and load-more stays enabled only
 * while pages come back full.
 */
package com.alsavo.app.mc4;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.volley.RequestCallBack;
import com.alsavo.app.mc4.bean.PageRelateMeBean;
import com.alsavo.app.mc4.widget.PageItemRelateMe;
import com.alsavo.commons.constants.DDConstants;
import com.alsavo.commons.dbbean.DDCacheBean;
import com.alsavo.http.DDHttp;
import com.alsavo.http.DDUrlBuilder;
import com.alsavo.http.NetCode;
import com.alsavo.http.RequestParams;
import com.alsavo.http.data.ArrayRCB;
import com.alsavo.http.data.ResultBean;
import com.alsavo.ui.R;
import com.alsavo.ui.activity.DDBaseActivity;
import com.alsavo.ui.context.DDUserSharePreference;
import com.alsavo.ui.dialog.DDToast;
import com.alsavo.ui.listview.DataAdapter;
import com.alsavo.ui.listview.DataLoadListener;
import com.alsavo.ui.listview.ListViewLayout;
import com.alsavo.ui.listview.ViewHolder;
import com.alsavo.ui.listview.ViewHolderDelegate;
import com.alsavo.ui.utils.DDCacheUtils;
import com.alsavo.ui.utils.DDScreenUtils;
import com.alsavo.utils.DDJsonUtils;

import java.util.ArrayList;

public class SeekhelpRelateMe extends DDBaseActivity implements DataLoadListener<ListViewLayout> {

    /**
     * Kept so postClear's callback can reach the adapter; onLoadData uses its own listView
     * parameter instead.
     */
    private ListViewLayout listView;
    private TextView clearMsg;
    /**
     * Id given to addCustomerMenu for the clear item and matched in onMenuClick.
     */
    private static final int MENU_CLEAR_MSG = 2000;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The delegate supplies a new PageItemRelateMe whenever the adapter asks for a row holder.
        DataAdapter listAdapter = new DataAdapter(new ViewHolderDelegate() {
            @Override
            public ViewHolder getItemView() {
                return new PageItemRelateMe(mContext);
            }
        });
        listView = new ListViewLayout(mContext, null);
        listView.setListLoadCall(this);
        listView.setProgressBarColor(SeekhelpFragment.getThemeColor());

        listView.getListView().setPadding(0, DDScreenUtils.toDip(10));
        listView.getListView().setAdapter(listAdapter);
        listView.firstLoad();
        setContentView(listView);
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        actionBar.setTitle("我的消息");
        actionBar.setBackgroundColor(SeekhelpFragment.getThemeColor());
        actionBar.setActionView(getActionView(R.drawable.seekhelp4_navbar_back_nor));
        clearMsg = new TextView(mContext);
        clearMsg.setTextSize(16);
        clearMsg.setText("清空");
        clearMsg.setTextColor(Color.WHITE);
        clearMsg.setPadding(DDScreenUtils.toDip(10), DDScreenUtils.toDip(10),
                DDScreenUtils.toDip(10), DDScreenUtils.toDip(10));
        // Taps on this text view arrive in onMenuClick with MENU_CLEAR_MSG as the id.
        actionBar.addCustomerMenu(MENU_CLEAR_MSG, clearMsg);
    }

    @Override
    public void onMenuClick(int mid, View v) {
        // The base class handles the id first; only the clear item is handled here.
        super.onMenuClick(mid, v);

        if (mid == MENU_CLEAR_MSG) {
            postClear();
        }
    }

    /**
     * The access token is sent only when logged in. A success clears only the rows held locally
     * and does not reload from the server.
     */
    private void postClear() {
        DDUrlBuilder builder = new DDUrlBuilder(DDConstants.API_HOST);
        builder.add("seekhelp/relateme/clear");

        RequestParams params = new RequestParams();
        if (DDUserSharePreference.getSp().isLogin()) {
            params.add("accessToken", DDUserSharePreference.getSp().getToken());
        }

        DDHttp.POST(builder.toString(), params, new RequestCallBack<ResultBean>() {

            @Override
            public void onResponse(String data) {
                if (activityIsNULL()) return;
                try {
                    ResultBean bean = new ResultBean(data);
                    if (bean.code == NetCode.RESULT_OK.code) {
                        // The response's data field is kept in the callback's resultData before
                        // onSuccess runs.
                        resultData = bean.data;
                        onSuccess(bean.code, bean.msg, resultData);
                    } else {
                        onFail(bean.code, bean.msg);
                    }
                } catch (Exception e) {
                    onError(NetCode.DATA_ERROR);
                }
            }

            @Override
            public void onError(NetCode netCode) {
                if (activityIsNULL()) return;
                // Network errors are shown as a toast with codeStr, not as the list's failure
                // state.
                onFail(0, netCode.codeStr);
            }

            protected void onSuccess(int code, String msg, String data) {
                if (activityIsNULL()) return;
                DataAdapter adapter = (DataAdapter) listView.getListView()
                        .getMyAdapter();
                adapter.clearData();
            }

            protected void onFail(int code, String msg) {
                if (activityIsNULL()) return;
                DDToast.showToast(mContext, msg);
            }
        });
    }

    /**
     * A refresh asks from row 0; any other load asks from the current row count. For example, with
     * 20 rows shown, start is "20".
     */
    @Override
    public void onLoadData(final ListViewLayout listView, final boolean isRefresh) {
        final DataAdapter listAdapter = (DataAdapter) listView.getListView()
                .getMyAdapter();
        DDUrlBuilder builder = new DDUrlBuilder(DDConstants.API_HOST);
        builder.add("seekhelp/relateme");
        final String url = builder.toString();

        RequestParams params = new RequestParams();
        // Unlike postClear, the token is sent here whether or not the user is logged in.
        params.add("accessToken", DDUserSharePreference.getSp().getToken());
        params.add("start", (isRefresh) ? "0" : String.valueOf(listAdapter.getCount()));
        params.add("count", String.valueOf(SeekhelpUtil.LIST_PAGE_COUNT));

        if (isRefresh) {
            listView.getListView().showRefreshProgress();
        }

        if (isRefresh) {
            // The cache is read only when isNetWorkData() is false. Its key is the URL alone, so
            // it ignores the paging parameters, and only a non-empty cached list is drawn.
            if (!listView.isNetWorkData()) {
                DDCacheBean cache = DDCacheUtils.readCache(db, url);
                if (cache != null) {
                    ArrayList<PageRelateMeBean> tempList = (ArrayList<PageRelateMeBean>) DDJsonUtils
                            .parseList(cache.getData(),
                                    PageRelateMeBean.class);
                    if (tempList != null && tempList.size() > 0) {
                        listAdapter.clearData();
                        listAdapter.appendData(tempList);
                        listView.updateRefreshTime(cache.getSavetime());
                        listView.showData(false);
                    }
                }
            }
        }

        DDHttp.POST(url, params, new ArrayRCB<PageRelateMeBean>() {
            @Override
            public void onSuccess(ArrayList<PageRelateMeBean> ts) {
                if (activityIsNULL()) return;
                // A null list is ignored, so the list view's state and load-more setting stay as
                // they were.
                if (ts != null) {
                    // An empty page from a load of more rows only shows a toast. An empty refresh
                    // still goes to the else branch, which saves the cache and clears the rows, so
                    // the list ends up empty.
                    if (!isRefresh && ts.size() == 0) {
                        DDToast.showToast(mContext, getResources().getString(R.string.seekhelp4_no_more_data));
                    } else {
                        if (isRefresh) {
                            listView.updateRefreshTime(String.valueOf(System.currentTimeMillis()));
                            DDCacheUtils.saveCache(db, new DDCacheBean(url, resultData));
                            listAdapter.clearData();
                        }
                        listAdapter.appendData(ts);
                    }
                    listView.showData(true);
                    // For example, a page of exactly LIST_PAGE_COUNT rows keeps load-more on,
                    // while an empty page turns it off.
                    listView.getListView().setPullLoadEnable(
                            ts.size() >= SeekhelpUtil.LIST_PAGE_COUNT);
                }
            }

            @Override
            public void onError(NetCode netCode) {
                if (activityIsNULL()) return;
                listView.showFailure();
            }

            // Shows the server message, then hands the list to SeekhelpUtil.showEmptyOrRows.
            protected void onFail(int code, String msg) {
                if (activityIsNULL()) return;
                DDToast.showToast(mContext, msg);
                SeekhelpUtil.showEmptyOrRows(listView);
            }
        });
    }
}
