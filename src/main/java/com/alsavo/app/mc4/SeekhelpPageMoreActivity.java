/*
 * Lists more timeline entries for one member, one date and one kind (posts, comments or likes),
 * starting from a PageListDetailBean passed in the intent and drawn with HomePageAdapter. Each
 * load posts to seekhelp/timeline/more with the member or access token, the date, the type, and
 * start and count for paging. A refresh can show a cached copy of the same request first, then
 * replaces it with the network result and saves that result. A load of more rows appends them, and
 * pulling to load more stays enabled only after a page of at least 15 rows.
 */
package com.alsavo.app.mc4;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.volley.RequestCallBack;
import com.alsavo.app.mc4.bean.PageListDetailBean;
import com.alsavo.commons.constants.DDConstants;
import com.alsavo.commons.dbbean.DDCacheBean;
import com.alsavo.http.DDHttp;
import com.alsavo.http.DDUrlBuilder;
import com.alsavo.http.NetCode;
import com.alsavo.http.RequestParams;
import com.alsavo.http.data.ResultBean;
import com.alsavo.ui.R;
import com.alsavo.ui.activity.DDBaseActivity;
import com.alsavo.ui.context.DDUserSharePreference;
import com.alsavo.ui.dialog.DDToast;
import com.alsavo.ui.listview.DataAdapter;
import com.alsavo.ui.listview.DataLoadListener;
import com.alsavo.ui.listview.ListViewLayout;
import com.alsavo.ui.utils.DDCacheUtils;
import com.alsavo.ui.utils.DDScreenUtils;

import java.util.ArrayList;

public class SeekhelpPageMoreActivity extends DDBaseActivity implements
        DataLoadListener<ListViewLayout> {

    /**
     * Required intent extra whose dataType, memberId and timeLine set the title and every request.
     */
    private PageListDetailBean mDetail;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDetail = (PageListDetailBean) getIntent().getSerializableExtra(SeekhelpUtil.HOMEPAGE_DATA);
        // Text and image posts share the post-list title; unknown types fall back to posts.
        switch (mDetail.dataType) {
            case SeekhelpUtil.LIST_TYPE_SEEKHELP:
                actionBar.setTitle("发帖列表");
                break;
            case SeekhelpUtil.LIST_TYPE_IMAGE:
                actionBar.setTitle("发帖列表");
                break;
            case SeekhelpUtil.LIST_TYPE_COMMENT:
                actionBar.setTitle("评论列表");
                break;
            case SeekhelpUtil.LIST_TYPE_JOINT:
                actionBar.setTitle("点赞列表");
                break;
            default:
                actionBar.setTitle("发帖列表");
                break;
        }
        ListViewLayout listView = new ListViewLayout(mContext, null);
        listView.setBackgroundColor(Color.WHITE);
        listView.setListLoadCall(this);
        listView.setProgressBarColor(SeekhelpFragment.getThemeColor());

        // Load-more stays off until onSuccess sees a full page.
        listView.getListView().setPullLoadEnable(false);
        // HomePageAdapter's getView builds rows through getItemView and never reads the delegate,
        // which is passed as null.
        HomePageAdapter listAdapter = new HomePageAdapter(mContext, null);
        listView.getListView().setAdapter(listAdapter);
        listView.getListView().setPadding(0, DDScreenUtils.toDip(10));
        listView.firstLoad();
        setContentView(listView);
    }

    @Override
    protected void initActionBar() {
        actionBar.setBackgroundColor(SeekhelpFragment.getThemeColor());
        actionBar.setActionView(getActionView(R.drawable.seekhelp4_navbar_back_nor));
    }

    /**
     * A refresh asks from row 0 and replaces the adapter's rows. Any other load asks from the
     * current row count and appends.
     */
    @Override
    public void onLoadData(final ListViewLayout listView, final boolean isRefresh) {
        final DataAdapter adapter = (DataAdapter) listView.getListView()
                .getMyAdapter();
        DDUrlBuilder builder = new DDUrlBuilder(DDConstants.API_HOST);
        builder.add("seekhelp/timeline/more");

        RequestParams params = new RequestParams();
        // When memberId is empty or "0", the list is requested for the logged-in user by access
        // token; otherwise the named member is sent.
        if (TextUtils.isEmpty(mDetail.memberId) || mDetail.memberId.equals("0")) {
            params.add("accessToken", DDUserSharePreference.getSp().getToken());
        } else {
            params.add("memberId", mDetail.memberId);
        }
        if (mDetail.timeLine != null) {
            // For example year 2020, month 5, day 3 gives "2020-5-3".
            StringBuilder time = new StringBuilder(mDetail.timeLine.year);
            time.append("-");
            time.append(mDetail.timeLine.month);
            time.append("-");
            time.append(mDetail.timeLine.day);
            params.add("time", time.toString());
        }

        // Image posts use the same request type as text posts, and an unknown dataType sends no
        // type at all.
        switch (mDetail.dataType) {
            case SeekhelpUtil.LIST_TYPE_SEEKHELP:
            case SeekhelpUtil.LIST_TYPE_IMAGE:
                params.add("type", "seekhelp");
                break;
            case SeekhelpUtil.LIST_TYPE_COMMENT:
                params.add("type", "comment");
                break;
            case SeekhelpUtil.LIST_TYPE_JOINT:
                params.add("type", "joint");
                break;
            default:
                break;
        }
        // For example, with 30 rows already shown, a load of more rows sends start "30".
        params.add("start", isRefresh ? "0" : String.valueOf(adapter.getCount()));
        params.add("count", String.valueOf(SeekhelpUtil.LIST_PAGE_COUNT));

        final String url = builder.toString();
        // The cache is keyed by the URL with its params, so each member, day and type has its own.
        final String cacheKey = url + "?" + params;
        if (isRefresh) {
            listView.getListView().showRefreshProgress();
        }

        if (isRefresh) {
            if (listView.isNetWorkData()) {
                // A cached response is only read when isNetWorkData() is true. It is drawn at
                // once, and the later network success clears and replaces it.
                DDCacheBean cache = DDCacheUtils.readCache(db, cacheKey);
                if (cache != null) {
                    ArrayList<PageListDetailBean> tempList = SeekhelpUtil
                            .parsePageList(cache.getData(), mDetail.timeLine,
                                    mDetail.dataType);
                    adapter.clearData();
                    adapter.appendData(tempList);
                    listView.getListView().setRefreshTime(cache.getSavetime());
                    listView.showData(false);
                }
            }
        }

        DDHttp.POST(url, params, new RequestCallBack<ResultBean>() {

            @Override
            public void onResponse(String data) {
                // Each callback returns at once when activityIsNULL() is true, so no views are
                // touched then.
                if (activityIsNULL()) return;
                try {
                    // Exceptions from parsing, or thrown inside onSuccess or onFail, are caught
                    // below and turned into DATA_ERROR, which shows the failure state.
                    ResultBean bean = new ResultBean(data);
                    if (bean.code == NetCode.RESULT_OK.code) {
                        onSuccess(bean.code, bean.msg, data);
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
                listView.showFailure();
            }

            protected void onSuccess(int code, String msg, String data) {
                if (activityIsNULL()) return;
                ArrayList<PageListDetailBean> tempList = SeekhelpUtil
                        .parsePageList(data, mDetail.timeLine,
                                mDetail.dataType);
                // A null parse result leaves the rows unchanged; the list is still shown and
                // load-more is turned off.
                if (tempList != null) {
                    if (isRefresh) {
                        adapter.clearData();
                        adapter.appendData(tempList);
                        listView.updateRefreshTime(String.valueOf(System.currentTimeMillis()));
                        // Only refresh responses are cached, stored as the raw response text under
                        // cacheKey.
                        DDCacheUtils.saveCache(db, new DDCacheBean(cacheKey, data));
                    } else {
                        adapter.appendData(tempList);
                    }
                }
                listView.showData(true);
                // For example, 15 rows keeps load-more on, while 12 rows or a null list turns it
                // off.
                listView.getListView().setPullLoadEnable(
                        tempList != null && tempList.size() >= 15);
            }

            protected void onFail(int code, String msg) {
                if (activityIsNULL()) return;
                DDToast.showToast(mContext, msg);
                SeekhelpUtil.showEmptyOrRows(listView);
            }
        });
    }
}
