/*
 * Shows a member's page. Each load posts to seekhelp/timeline, fills the header with name, post
 * count, avatar, background and relate-me count, and replaces the list's rows with the returned
 * timeline. ListViewLayout drives loading through onLoadData. firstLoad starts it, and
 * pull-to-refresh or returning from SeekhelpRelateMe repeats it. Loading further pages is switched
 * off, and each load clears the rows before adding new ones.
 */
package com.alsavo.app.mc4;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alsavo.app.mc4.bean.PageInfoBean;
import com.alsavo.app.mc4.widget.SeekHelpRefreshHeader;
import com.alsavo.commons.bean.DDImage;
import com.alsavo.commons.constants.DDConstants;
import com.alsavo.http.DDHttp;
import com.alsavo.http.NetCode;
import com.alsavo.http.RequestParams;
import com.alsavo.http.data.ResultBean;
import com.alsavo.image.DDFirstFadeInDisplay;
import com.alsavo.image.DDImageConfig;
import com.alsavo.image.DDImageLoader;
import com.alsavo.ui.R;
import com.alsavo.ui.activity.DDBaseActivity;
import com.alsavo.ui.context.DDUserSharePreference;
import com.alsavo.ui.dialog.DDToast;
import com.alsavo.ui.listview.DataAdapter;
import com.alsavo.ui.listview.DataLoadListener;
import com.alsavo.ui.listview.ListViewLayout;
import com.alsavo.ui.utils.DDScreenUtils;
import com.alsavo.ui.utils.InjectByName;
import com.alsavo.ui.utils.Injection;
import com.alsavo.ui.view.RoundImageView;
import com.alsavo.ui.widget.DDImageView;
import com.alsavo.utils.DDJsonUtils;
import com.android.volley.RequestCallBack;

/**
 * A member's home page: the header and the timeline of their posts, comments and praises by day.
 * Without MEMBER_ID it is one's own page, with the entry to one's relate-me messages. Open pages
 * are counted in SeekhelpUtil.OPEN_PAGE_COUNT.
 */
public class SeekhelpPageActivity extends DDBaseActivity implements DataLoadListener<ListViewLayout> {
    @InjectByName
    private DDImageView page_background;
    @InjectByName
    private RoundImageView page_avatar;
    @InjectByName
    private TextView page_name;
    @InjectByName
    private TextView page_count;
    @InjectByName
    private TextView page_relate;
    @InjectByName
    private ListViewLayout page_list;
    /**
     * When null, this is one's own page: the request sends the token instead, and the title and
     * the relate-me entry change.
     */
    private String memberId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate because initActionBar needs it for the title and may run
        // inside the base class's onCreate.
        memberId = getIntent().getStringExtra(SeekhelpUtil.MEMBER_ID);
        super.onCreate(savedInstanceState);
        // Raised here and lowered in onDestroy, so the count follows the pages that are still
        // alive.
        SeekhelpUtil.OPEN_PAGE_COUNT++;
        setContentView(R.layout.seekhelp4_page_layout);
        // Binds each InjectByName field to the view of the same name in the layout, so it must
        // come after setContentView.
        Injection.init2(this, getWindow().getDecorView());
        page_relate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(mContext, SeekhelpRelateMe.class), 0);
            }
        });
        page_list.setListLoadCall(this);
        page_list.setProgressBarColor(SeekhelpFragment.getThemeColor());
        page_list.getListView().setHeaderView(new SeekHelpRefreshHeader(mContext,
                R.layout.seekhelp4_refresh_header, DDScreenUtils.toDip(60)));
        page_list.getListView().setAdapter(new HomePageAdapter(mContext, null));
        page_list.getListView().setPullLoadEnable(false);
        // firstLoad leads to onLoadData with this screen as the listener set above.
        page_list.firstLoad();
    }

    @Override
    protected void initActionBar() {
        actionBar.setTitle(memberId == null ? "我的主页" : "TA的主页");
        actionBar.setBackgroundColor(SeekhelpFragment.getThemeColor());
        actionBar.setActionView(getActionView(R.drawable.seekhelp4_navbar_back_nor));
    }

    /** Back from the relate-me messages, the page reloads to show their current count. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Refreshes on any result, whatever its codes.
        page_list.onRefresh();
    }

    @Override
    protected void onDestroy() {
        SeekhelpUtil.OPEN_PAGE_COUNT--;
        super.onDestroy();
    }

    @Override
    public void onLoadData(final ListViewLayout listView, boolean isRefresh) {
        RequestParams params = new RequestParams();
        // One's own page is asked for by token; another member's page by memberId.
        if (memberId == null) {
            params.add("accessToken", DDUserSharePreference.getSp().getToken());
        } else {
            params.add("memberId", memberId);
        }
        DDHttp.POST(DDConstants.API_HOST + "seekhelp/timeline", params, new RequestCallBack<ResultBean>() {
            @Override
            protected void onSuccess(int code, String msg, String data) {
                if (activityIsNULL()) return;
                PageInfoBean page = SeekhelpUtil.parsePageList(data);
                // Name and avatar are read directly from the raw data JSON by key, apart from the
                // PageInfoBean parse.
                page_name.setText(DDJsonUtils.parseJsonBykey(data, "memberName"));
                page_count.setText("帖子 " + page.count);
                DDImage avatar = DDJsonUtils.parseBean(DDJsonUtils.parseJsonBykey(data, "memberAvatar"), DDImage.class);
                // A missing avatar or background gives an empty URL; the avatar's config names the
                // default portrait.
                DDImageLoader.loadImage(avatar == null ? "" : avatar.getImageUrl(100), page_avatar,
                        new DDImageConfig(R.drawable.seekhelp4_default_portrait,
                                R.drawable.seekhelp4_default_portrait), null);
                DDImageLoader.loadImage(page.background == null ? "" : page.background.getImageUrl(640),
                        page_background, DDFirstFadeInDisplay.getDefaultListener());
                // The entry shows only on one's own page when relateNum is neither empty nor "0";
                // for example, "3" shows 3条与我相关的消息. The text is set even while the entry is
                // hidden.
                boolean related = memberId == null && !TextUtils.isEmpty(page.relateNum)
                        && !page.relateNum.equals("0");
                page_relate.setVisibility(related ? View.VISIBLE : View.GONE);
                page_relate.setText(page.relateNum + "条与我相关的消息");
                DataAdapter adapter = listView.getListView().getMyAdapter();
                // Clearing before appending makes each refresh replace the rows rather than add to
                // them.
                adapter.clearData();
                adapter.appendData(page.getList());
                listView.showData(true);
            }

            @Override
            public void onError(NetCode netCode) {
                if (activityIsNULL()) return;
                // A network error shows the list's failure state, while a server refusal shows its
                // message as a toast and then either the empty state or the current rows.
                listView.showFailure();
            }

            @Override
            protected void onFail(int code, String msg) {
                if (activityIsNULL()) return;
                DDToast.showToast(mContext, msg);
                SeekhelpUtil.showEmptyOrRows(listView);
            }
        });
    }
}
