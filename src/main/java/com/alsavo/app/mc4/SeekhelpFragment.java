/*
 * Shows forum-style help topics grouped by section, with one swipeable list per section under a
 * tab strip. Building the view starts loadData, which waits 500 ms and then loads the section
 * list, first from the cache and then from the network. The result goes to loadColumn and then to
 * initDataView, which builds one list per section; a tab's first selection calls onLoadData for
 * that list. currentId is shared by every step: it indexes sectionList, itemViews, columns_change,
 * tabLoaded and latestReplyOrder, and index 0 is the "all" entry added in front of the server
 * sections. Row taps store the tapped row in cacheView and cacheBean, and onActivityResult later
 * updates or removes that row.
 */
package com.alsavo.app.mc4;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestCallBack;
import com.alsavo.app.mc4.bean.SeekhelpColumnBean;
import com.alsavo.app.mc4.bean.SeekhelpCommentBean;
import com.alsavo.app.mc4.bean.SeekhelpDetailBean;
import com.alsavo.app.mc4.bean.SeekhelpListBean;
import com.alsavo.app.mc4.bean.SeekhelpSectionBean;
import com.alsavo.app.mc4.widget.SeekhelpItem;
import com.alsavo.commons.bean.DDImage;
import com.alsavo.commons.bean.DDUserBean;
import com.alsavo.commons.config.DDConfig;
import com.alsavo.commons.config.DDNavBar;
import com.alsavo.commons.constants.DDConstants;
import com.alsavo.commons.control.DDController;
import com.alsavo.commons.dbbean.DDCacheBean;
import com.alsavo.http.DDHttp;
import com.alsavo.http.DDUrlBuilder;
import com.alsavo.http.NetCode;
import com.alsavo.http.RequestParams;
import com.alsavo.http.data.ArrayRCB;
import com.alsavo.http.data.ObjectRCB;
import com.alsavo.http.data.ResultBean;
import com.alsavo.image.DDImageConfig;
import com.alsavo.image.DDImageLoader;
import com.alsavo.ui.R;
import com.alsavo.ui.base.DDBaseModuleFragment;
import com.alsavo.ui.context.DDUIApplication;
import com.alsavo.ui.context.DDUserSharePreference;
import com.alsavo.ui.dialog.DDAlert;
import com.alsavo.ui.dialog.DDToast;
import com.alsavo.ui.dweather.DDWeatherView;
import com.alsavo.ui.listview.DataAdapter;
import com.alsavo.ui.listview.DataLoadListener;
import com.alsavo.ui.listview.ListViewLayout;
import com.alsavo.ui.listview.ViewHolder;
import com.alsavo.ui.listview.ViewHolderDelegate;
import com.alsavo.ui.tab.DDPagerTabStrip;
import com.alsavo.ui.utils.DDCacheUtils;
import com.alsavo.ui.utils.DDScreenUtils;
import com.alsavo.ui.view.DDCoverLayer;
import com.alsavo.ui.view.RoundImageView;
import com.alsavo.utils.DDJsonUtils;
import com.alsavo.utils.DDStringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the DataLoadListener of every per-section ListViewLayout, so refresh and paging requests
 * from any list come back to onLoadData here.
 */
public class SeekhelpFragment extends DDBaseModuleFragment implements DataLoadListener<ListViewLayout> {
    // view
    private static int themeColor;
    /**
     * Tag passed to DDImageLoader.cancel in onDestroy.
     */
    private final String IMG_TAG = "imageLoader";
    private DDCoverLayer coverlayer_layout;
    private RoundImageView menuUser;
    private ImageView menuEdit;
    private ViewPager pager_view;
    private DDPagerTabStrip columns_view;
    /**
     * One list per tab, at the same index as columns_change, sectionList, tabLoaded and
     * latestReplyOrder; initDataView replaces the list but reuses the existing entries by
     * position.
     */
    private ArrayList<ListViewLayout> itemViews;
    // data
    private SeekhelpListBean mListBean;
    private SeekhelpSectionBean mSectionBean;
    /**
     * Overwritten from latestReplyOrder at the start of every onLoadData, so the popup handlers
     * setting it has no lasting effect.
     */
    private boolean isReplyList = true;
    /**
     * Index of the selected tab, set in the radio group listener; 0 is the "all" tab, which adds
     * no section filter to requests and preselects no section when publishing.
     */
    private int currentId = 0;
    private ArrayList<SeekhelpSectionBean> sectionList;
    private LinearLayout menuTitle;
    private TextView actionTitle;
    private RelativeLayout sk_item_newtopic, sk_item_newrep;
    private TextView sk_item_newtopic_select, sk_item_newrep_select;
    private PopupWindow sectionPopMenu;
    /**
     * Row and bean of the last tapped list item; onActivityResult applies detail, delete and
     * comment results to this pair, so each result lands on whichever row was tapped most
     * recently.
     */
    private SeekhelpItem cacheView;
    private SeekhelpDetailBean cacheBean;
    private String[] tabLoaded = null;
    /**
     * Sort choice per section: true asks for the latest-comment list, false for the plain topic
     * list. loadColumn resets every entry to true.
     */
    private boolean[] latestReplyOrder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver is registered in onCreate and unregistered in onDestroy, so a view that is
        // destroyed and made again keeps it.
        getActivity().registerReceiver(userInfoReceiver, new IntentFilter(DDConstants.ACTION_USER_INFO));
    }

    @Override
    protected View getContentView(LayoutInflater inflater) {
        // Stored before anything else in the view is built so that getThemeColor, used for the
        // cover progress bar just below, returns the module's color.
        themeColor = module.getThemeColor();
        View root_view = inflater.inflate(R.layout.dd_pager_list_layout, null);
        coverlayer_layout = (DDCoverLayer) root_view.findViewById(R.id.coverlayer_layout);
        columns_view = (DDPagerTabStrip) root_view.findViewById(R.id.columns_view);
        pager_view = (ViewPager) root_view.findViewById(R.id.pager_view);

        coverlayer_layout.setProgressBarColor(getThemeColor());
        // One listener serves both the empty and the failure cover, and it restarts the whole
        // sequence from the section list rather than reloading a single tab.
        OnClickListener reloadListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        };
        coverlayer_layout.setEmptyClickListener(reloadListener);
        coverlayer_layout.setFailureClickLisntener(reloadListener);
        // Starts loading while the view is still being created; loadData shows the loading cover
        // at once and defers the request.
        loadData();
        return root_view;
    }

    /** 初始化actionBar */
    @Override
    protected void initActionBar() {
        DDNavBar navBar = module.navBar;
        // navLeftComponent picks the left action view: 1 a weather widget, 2 a menu icon, 3 a back
        // icon. Any other value assigns no action view here.
        switch (navBar.navLeftComponent) {
            case 1:
                actionWedget = new DDWeatherView(mContext, null);
                RelativeLayout rel = new RelativeLayout(mActivity);
                // The weather widget sits in a container of width toDip(82) that fills the bar's
                // height, so its size does not depend on the widget's own layout.
                rel.setLayoutParams(new RelativeLayout.LayoutParams(DDScreenUtils.toDip(82),
                        LayoutParams.MATCH_PARENT));
                rel.addView(actionWedget.getView());
                actionWedget.init();
                actionView = actionBar.setActionView(rel);

                break;
            case 2:
                actionView = actionBar.setActionView(getActionView(R.drawable.navbar_menu_selector));
                break;
            case 3:
                actionView = actionBar.setActionView(getActionView(R.drawable.seekhelp4_navbar_back_shadow));
                break;
            default:
                break;
        }
        actionBar.setBackgroundColor(getThemeColor());

        // Avatar button: a 30 by 30 view with a 10 margin on every side, so it takes up 50 by 50
        // in the bar. It keeps the default icon until resetUserInfo loads the user's picture.
        menuUser = new RoundImageView(mContext, null);
        int p = DDScreenUtils.toDip(10);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DDScreenUtils.toDip(30), DDScreenUtils.toDip(30));
        lp.setMargins(p, p, p, p);
        lp.gravity = Gravity.CENTER;
        menuUser.setPadding(DDScreenUtils.toDip(1), DDScreenUtils.toDip(1), DDScreenUtils.toDip(2),
                DDScreenUtils.toDip(2));
        menuUser.setLayoutParams(lp);
        menuUser.setImageResource(R.drawable.seekhelp4_user_center_nor);
        actionBar.addCustomerMenu(SeekhelpUtil.MENU_RIGHT_USER, menuUser);
        // getMenuView gives the edit icon a 45 by 45 box with padding 10 on every side.
        menuEdit = getMenuView(new ImageView(mContext));
        menuEdit.setImageResource(R.drawable.seekhelp4_menu_edit_nor);
        actionBar.addCustomerMenu(SeekhelpUtil.MENU_RIGHT_EDIT, menuEdit);

        // The title is a text plus an expand arrow in one horizontal layout that is tapped as a
        // single unit. The radio group listener sets its text to the selected section's name.
        actionTitle = new TextView(mContext);
        menuTitle = new LinearLayout(mContext);
        menuTitle.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        menuTitle.setGravity(Gravity.CENTER);
        menuTitle.addView(actionTitle);
        ImageView iv = new ImageView(mContext);
        iv.setBackgroundResource(R.drawable.seekhelp4_menu_icon_exp);
        menuTitle.addView(iv);
        actionBar.setTitle(actionTitle, menuTitle);

        menuTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is toggled: a tap while it shows closes it. Before the popup opens,
                // the two check marks are set from the current section's stored order, so
                // switching tabs shows that tab's own choice.
                if (mListBean != null) {
                    if (sectionPopMenu.isShowing()) {
                        sectionPopMenu.dismiss();
                    } else {
                        // latestReplyOrder is created only in loadColumn. Requiring mListBean means
                        // at least one list has loaded, so the array exists when the popup opens.
                        if (latestReplyOrder[currentId]) {
                            sk_item_newtopic_select.setVisibility(View.INVISIBLE);
                            sk_item_newrep_select.setVisibility(View.VISIBLE);
                        } else {
                            sk_item_newtopic_select.setVisibility(View.VISIBLE);
                            sk_item_newrep_select.setVisibility(View.INVISIBLE);
                        }
                        // Drops down from the bottom edge of the action bar with no offset.
                        sectionPopMenu.showAsDropDown(actionBar, 0, 0);
                    }
                }
            }
        });

        View rootView = DDUIApplication.getView(R.layout.seekhelp4_section_dialog_new);
        // Full screen width with a half-transparent background. With a background drawable,
        // outside touch and focus enabled, a tap outside the popup or the back key closes it.
        sectionPopMenu = new PopupWindow(rootView, DDScreenUtils.WIDTH, LayoutParams.WRAP_CONTENT);
        sectionPopMenu.setBackgroundDrawable(new ColorDrawable(0x80000000));// 半透明
        sectionPopMenu.setOutsideTouchable(true);
        sectionPopMenu.setFocusable(true);
        sk_item_newtopic = (RelativeLayout) rootView.findViewById(R.id.sk_item_newtopic);
        sk_item_newtopic_select = (TextView) rootView.findViewById(R.id.sk_item_newtopic_select);
        sk_item_newrep = (RelativeLayout) rootView.findViewById(R.id.sk_item_newrep);
        sk_item_newrep_select = (TextView) rootView.findViewById(R.id.sk_item_newrep_select);
        // "New topics" order: stores false for the current section only, then reloads that
        // section's list from the first page, because onLoadData reads its sort choice from
        // latestReplyOrder.
        sk_item_newtopic.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isReplyList = false;
                latestReplyOrder[currentId] = false;
                onLoadData(itemViews.get(currentId), true);
                sk_item_newtopic_select.setVisibility(View.VISIBLE);
                sk_item_newrep_select.setVisibility(View.INVISIBLE);
                sectionPopMenu.dismiss();
            }
        });
        // "Latest replies" order: stores true for the current section and reloads its list from
        // the start, mirroring the handler above.
        sk_item_newrep.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isReplyList = true;
                latestReplyOrder[currentId] = true;
                onLoadData(itemViews.get(currentId), true);
                sk_item_newtopic_select.setVisibility(View.INVISIBLE);
                sk_item_newrep_select.setVisibility(View.VISIBLE);
                sectionPopMenu.dismiss();
            }
        });
    }

    /**
     * Static, so list item views can read the theme color without a reference to this fragment.
     */
    public static int getThemeColor() {
        return themeColor;
    }

    @Override
    protected boolean isBelowActionBar() {
        return false;
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate; the receiver has to come off before the
        // fragment goes.
        getActivity().unregisterReceiver(userInfoReceiver);
        super.onDestroy();
        // Stops pending image loads queued under IMG_TAG.
        DDImageLoader.cancel(IMG_TAG);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On a publish success, the current section's list refreshes so the new topic shows.
        if (requestCode == SeekhelpUtil.INTENT_PUBLISH && resultCode == Activity.RESULT_OK) {
            // 刷新 当前页面数据
            ListViewLayout lvl = itemViews.get(currentId);
            lvl.onRefresh();
        } else {
            switch (requestCode) {
                case SeekhelpUtil.INTENT_DETAIL:
                    // INTENT_DELETE comes back from the detail screen for a deleted topic, and the
                    // cached row is removed. INTENT_DETAIL returns an edited bean that replaces the
                    // row.
                    if (resultCode == SeekhelpUtil.INTENT_DELETE) {
                        // 删除帖子
                        resetItemView(cacheView, cacheBean, true);
                    } else if (resultCode == SeekhelpUtil.INTENT_DETAIL) {
                        // A detail result must carry the edited bean under SEEKHELP_DATA;
                        // resetItemView then redraws the row and swaps the bean into the adapter
                        // by id.
                        SeekhelpDetailBean bean = (SeekhelpDetailBean) data
                                .getSerializableExtra(SeekhelpUtil.SEEKHELP_DATA);
                        resetItemView(cacheView, bean, false);
                    }
                    break;
                case SeekhelpUtil.INTENT_COMMENT:
                    if (resultCode == SeekhelpUtil.INTENT_COMMENT) {
                        // 评论贴子
                        SeekhelpCommentBean bean = (SeekhelpCommentBean) data
                                .getSerializableExtra(SeekhelpUtil.COMMENT_DATA);
                        // The comment bean sent back lacks author fields, so they are filled from
                        // the stored user. The comment screen is only opened when the user is
                        // logged in, so a user is expected here.
                        DDUserBean user = DDUserSharePreference.getSp().getUser();
                        bean.memberAvatar = user.avatar;
                        bean.memberId = user.memberId;
                        bean.memberName = user.memberName;
                        // 更新数据，更新View
                        cacheBean.commentNum++;
                        cacheBean.getCommentList().add(bean);
                        resetItemView(cacheView, cacheBean, false);
                    }
                    break;

                default:
                    break;
            }
        }
    }

    // 菜单栏点击事件处理
    @Override
    public void onMenuClick(int mid, View v) {
        // mid values match the ids the two custom menus were added with in initActionBar.
        super.onMenuClick(mid, v);
        switch (mid) {
            case SeekhelpUtil.MENU_RIGHT_USER:// 用户
                if (mListBean != null) {
                    // 跳到个人中心
                    SeekhelpUtil.goToMyPage(mContext);
                }
                break;
            case SeekhelpUtil.MENU_RIGHT_EDIT:
                if (mListBean != null && sectionList != null) {
                    // 发帖,先判断是否登录
                    if (DDUserSharePreference.getSp().isLogin()) {
                        Intent publish = new Intent(mActivity, SeekhelpPublishActivity.class);
                        // When a specific section tab is open, it is preselected on the publish
                        // screen; on the "all" tab only the full list is passed. A successful
                        // publish comes back to onActivityResult and refreshes the current list.
                        if (currentId != 0) {
                            publish.putExtra(SeekhelpUtil.SECTION_DATA, sectionList.get(currentId));
                        }
                        publish.putExtra(SeekhelpUtil.SECTION_LIST, sectionList);
                        startActivityForResult(publish, SeekhelpUtil.INTENT_PUBLISH);
                    } else {
                        // 去登录/注册
                        DDToast.showToast(mContext, mContext.getResources()
                                .getString(R.string.seekhelp4_check_after_login));
                        DDController.goToLogin(mActivity);
                    }
                }

                break;

            default:
                break;
        }
    }

    // 用户登录状态改变
    @Override
    protected void resetUserInfo() {
        // Three cases: no stored user shows the default icon on a transparent background; a user
        // with an avatar that is null or prints as empty shows the default portrait; otherwise the
        // 50-size avatar image loads, with the default icon as placeholder and error image.
        DDUserBean userBean = DDUserSharePreference.getSp().getUser();
        if (userBean == null) {
            menuUser.setImageResource(R.drawable.seekhelp4_user_center_nor);
            menuUser.setBackgroundColor(0);
        } else {
            if (userBean.avatar == null || TextUtils.isEmpty(userBean.avatar.toString())) {
                menuUser.setImageResource(R.drawable.seekhelp4_default_portrait);
            } else
                DDImageLoader.loadImage(userBean.avatar.getImageUrl(50), menuUser, new DDImageConfig(
                        R.drawable.seekhelp4_user_center_nor, R.drawable.seekhelp4_user_center_nor), null);
        }
    }

    /**
     * A 45 by 45 box with padding 10 on each side leaves 25 by 25 for the icon: 45 - 10 - 10 = 25.
     */
    private ImageView getMenuView(ImageView v) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DDScreenUtils.toDip(45), DDScreenUtils.toDip(45));
        int p = DDScreenUtils.toDip(10);
        v.setPadding(p, p, p, p);
        v.setLayoutParams(lp);
        return v;
    }

    /**
     * 更新帖子列表指定数据
     */
    private void resetItemView(SeekhelpItem item, SeekhelpDetailBean detail, boolean isDelete) {
        // Works on the adapter of itemViews.get(currentId), so the row must belong to the selected
        // tab. Deleting removes the bean itself from that adapter.
        if (isDelete) {
            DataAdapter adapter = (DataAdapter) itemViews.get(currentId).getListView().getMyAdapter();
            adapter.removeItem(detail);
        } else {
            // Redraws the visible row at once. The loop then replaces every adapter entry with the
            // same id, not only the first, and notifies after each match, so the row also keeps
            // the new data when it is recycled.
            item.setData(0, detail);
            // When the id matches, the entry in the current tab's adapter is replaced, so the row
            // keeps the new data when it is shown again.
            DataAdapter adapter = (DataAdapter) itemViews.get(currentId).getListView().getMyAdapter();
            for (int i = 0; i < adapter.items.size(); i++) {
                if (TextUtils.equals(((SeekhelpDetailBean) adapter.items.get(i)).id, detail.id)) {
                    adapter.items.set(i, detail);
                    adapter.notifyDataSetChanged();
                }
            }

        }
    }

    /**
     * 删除帖子
     */
    private void postDelete(SeekhelpDetailBean detail) {
        // Sends GET seekhelp/delete/<topic id>/<token>. Success is ignored and failure only shows
        // a toast; the row is removed locally by the caller whatever the server answers.
        String token = DDUserSharePreference.getSp().getToken();
        DDUrlBuilder builder = new DDUrlBuilder(DDConstants.API_HOST);
        builder.add("seekhelp/delete/");
        builder.add(detail.id);
        builder.add("/");
        builder.add(token);
        DDHttp.GET(builder.toString(), new RequestCallBack<ResultBean>() {

            @Override
            public void onResponse(String data) {
                // Parses the raw response itself: a code equal to RESULT_OK goes to onSuccess,
                // another code goes to onFail with the server message, and a parse exception
                // becomes DATA_ERROR. onError turns that into onFail with code 0, so every failure
                // ends in a toast.
                try {
                    ResultBean bean = new ResultBean(data);
                    if (bean.code == NetCode.RESULT_OK.code) {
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
                onFail(0, netCode.codeStr);
            }

            @Override
            protected void onSuccess(int code, String msg, String data) {
            }

            @Override
            protected void onFail(int code, String msg) {
                DDToast.showToast(mContext, msg);
            }
        });
    }

    /**
     * 点赞帖子
     */
    private void postPraise(String cid) {
        // Likes a topic by POSTing contentId, accessToken and jointType (the main-post type) to
        // seekhelp/joint/create. The response is handled as in postDelete: only failures are
        // shown.
        String token = DDUserSharePreference.getSp().getToken();
        DDUrlBuilder builder = new DDUrlBuilder(DDConstants.API_HOST);
        builder.add("seekhelp/joint/create");
        RequestParams params = new RequestParams();
        params.put("contentId", cid);
        params.put("accessToken", token);
        params.put("jointType", SeekhelpUtil.COMMENT_TYPE_MAIN);
        DDHttp.POST(builder.toString(), params, new RequestCallBack<ResultBean>() {

            @Override
            public void onResponse(String data) {
                try {
                    ResultBean bean = new ResultBean(data);
                    if (bean.code == NetCode.RESULT_OK.code) {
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
                onFail(0, netCode.codeStr);
            }

            @Override
            protected void onSuccess(int code, String msg, String data) {
            }

            @Override
            protected void onFail(int code, String msg) {
                DDToast.showToast(mContext, msg);
            }
        });
    }

    /**
     * 取消点赞
     */
    private void cancelPraise(String cid) {
        // Removes a like by POSTing the same three fields to seekhelp/joint/delete, with the same
        // handling where only failures show a toast.
        String token = DDUserSharePreference.getSp().getToken();
        DDUrlBuilder builder = new DDUrlBuilder(DDConstants.API_HOST);
        builder.add("seekhelp/joint/delete");
        RequestParams params = new RequestParams();
        params.add("contentId", cid);
        params.add("accessToken", token);
        params.add("jointType", SeekhelpUtil.COMMENT_TYPE_MAIN);
        DDHttp.POST(builder.toString(), params, new RequestCallBack<ResultBean>() {

            @Override
            public void onResponse(String data) {
                try {
                    ResultBean bean = new ResultBean(data);
                    if (bean.code == NetCode.RESULT_OK.code) {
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
                onFail(0, netCode.codeStr);
            }

            @Override
            protected void onSuccess(int code, String msg, String data) {
            }

            @Override
            protected void onFail(int code, String msg) {
                DDToast.showToast(mContext, msg);
            }
        });
    }

    /**
     * Refreshes the avatar button whenever a user-info broadcast arrives; the action check matches
     * the only action in the filter registered in onCreate.
     */
    private BroadcastReceiver userInfoReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.equals(action, DDConstants.ACTION_USER_INFO)) {
                resetUserInfo();
            }
        }
    };

    /**
     * Shows the loading cover right away and starts the section request on mHandler 500 ms later.
     */
    public void loadData() {
        coverlayer_layout.showLoading();
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                loadSectionList();
            }
        }, 500);
    }

    /**
     * The cache key is the full URL, which includes the app's sortId. A cached list builds the
     * tabs at once, and the network request below still runs and rebuilds them. For example, 3
     * cached sections give 4 tabs; if the server then returns 5, loadColumn runs again with 6 and
     * initDataView reuses the first 4 lists and creates 2.
     */
    private void loadSectionList() {
        DDUrlBuilder builder = new DDUrlBuilder(DDConstants.API_HOST);
        builder.add("seekhelp/section/list/");
        builder.add(DDConfig.appConfig.appInfo.sortId);
        final String url = builder.toString();
        DDCacheBean cacheBean = DDCacheUtils.readCache(db, url);
        if (cacheBean != null) {
            sectionList = (ArrayList<SeekhelpSectionBean>) DDJsonUtils.parseList(cacheBean.getData(),
                    SeekhelpSectionBean.class);
            if (sectionList != null && sectionList.size() > 0) {
                // The "all" entry gets id "1" and goes to index 0, but only when the cached list
                // is non-empty, so index 0 is the "all" tab only in that case.
                SeekhelpSectionBean allBean = new SeekhelpSectionBean();
                allBean.id = "1";
                allBean.name = "全部板块";
                sectionList.add(0, allBean);
            }
            loadColumn();
        }
        DDHttp.GET(url, new ArrayRCB<SeekhelpSectionBean>() {

            @Override
            public void onSuccess(ArrayList<SeekhelpSectionBean> ts) {
                if (!activityIsNULL()) {
                    // An empty or null response leaves sectionList as it was, which may be the
                    // cached copy; with none held, the empty cover offers a tap to load again. The
                    // section list is cached before the "all" entry is inserted, so the cache holds
                    // only server sections.
                    if (ts != null && ts.size() > 0) {
                        sectionList = ts;
                        // resultData holds the raw response, which is cached as it came from the
                        // server.
                        DDCacheUtils.saveCache(db, new DDCacheBean(url, resultData));
                        SeekhelpSectionBean allBean = new SeekhelpSectionBean();
                        allBean.id = "1";
                        allBean.name = "全部板块";
                        sectionList.add(0, allBean);
                    }
                    if (sectionList != null) {
                        loadColumn();
                    } else {
                        coverlayer_layout.showEmpty();
                    }
                }
            }

            @Override
            protected void onFail(int code, String msg) {
                if (!activityIsNULL()) {
                    DDToast.showToast(mContext, msg);
                    // With no sections held, the failure cover offers a tap to load again.
                    if (sectionList == null) {
                        coverlayer_layout.showFailure();
                    }
                }
            }

            @Override
            public void onError(NetCode netCode) {
                if (!activityIsNULL()) {
                    onFail(0, netCode.codeStr);
                }
            }
        });
    }

    // 数据
    private List<SeekhelpColumnBean> columns_change = new ArrayList<SeekhelpColumnBean>();

    /**
     * Needs a non-null sectionList. Rebuilds the columns from it, carrying each section's isChoose
     * flag. Each call makes a fresh latestReplyOrder of the same size with every entry true, so
     * earlier per-section sort choices are lost.
     */
    public void loadColumn() {
        // 栏目
        columns_change.clear();
        latestReplyOrder = new boolean[sectionList.size()];
        for (int i = 0; i < sectionList.size(); i++) {
            SeekhelpColumnBean column = new SeekhelpColumnBean(sectionList.get(i).id, sectionList.get(i).name,
                    sectionList.get(i).isChoose);
            columns_change.add(column);
            latestReplyOrder[i] = true;// 默认所有列表都为最新回复列表
        }
        initDataView(columns_change);
    }

    private RadioGroup columnRadioGroup;

    /**
     * Must follow loadColumn, since the tab listener and the publish menu read columns_change,
     * sectionList and latestReplyOrder at the same indexes as these columns.
     */
    public void initDataView(final List<SeekhelpColumnBean> columns) {
        coverlayer_layout.hideAll();
        // tabLoaded[i] marks that tab i has done its first load. It is sized to the columns and
        // rebuilt on every initDataView, so after a reload each tab fetches again when it is first
        // selected.
        tabLoaded = new String[columns.size()];
        columns_view.setVisibility(View.VISIBLE);
        columns_view.setIndicatorStyle(1);
        columns_view.setBackgroundColor(DDScreenUtils.parseColor("#fff"));
        LayoutParams lpColumns = (LayoutParams) columns_view.getLayoutParams();
        lpColumns.height = DDScreenUtils.to320(35);
        lpColumns.topMargin = actionBar.getBarHeight();
        columns_view.setLayoutParams(lpColumns);
        columns_view.setIndicatorColor(DDScreenUtils.parseColor("#0bbfce"));
        columns_view.setIndicatorHeight(DDScreenUtils.to320(2));
        // With fewer than 4 tabs, the strip expands them to share the full width; with 4 or more,
        // each keeps only its 33 padding.
        if (columns.size() < 4) {
            columns_view.setShouldExpand(true);
        }
        columns_view.setTabPadding(DDScreenUtils.to320(33));
        columns_view.setUnderlineColor(DDScreenUtils.parseColor("d9d9d9"));
        int[][] states = { new int[] { android.R.attr.state_pressed }, new int[] { android.R.attr.state_checked },
                new int[] {} };
        int[] color = new int[] { DDScreenUtils.parseColor("#0bbfce"), DDScreenUtils.parseColor("#0bbfce"),
                DDScreenUtils.parseColor("#888888") };
        ColorStateList csl = new ColorStateList(states, color);
        columns_view.setTabTextColor(csl);
        columns_view.setTextSize(12);
        // Takes the strip's first child to be the RadioGroup that holds one button per tab. A
        // checked id is turned into a tab index by searching the group's children by position.
        columnRadioGroup = (RadioGroup) columns_view.getChildAt(0);
        columnRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup radiogroup, int i) {
                // For the checked tab, this sets currentId, loads the list on first selection,
                // sets the title and enlarges the text to 15; every other button goes back to 12.
                // Example: tab 2 checked for the first time gives tabLoaded[2] null, so onLoadData
                // refreshes itemViews.get(2) and the entry becomes "has".
                for (int c = 0; c < radiogroup.getChildCount(); c++) {
                    if (radiogroup.getChildAt(c).getId() == i) {
                        currentId = c;
                        RadioButton currBtn = (RadioButton) radiogroup.getChildAt(c);
                        if (DDStringUtils.isNull(tabLoaded[currentId])) {
                            onLoadData(itemViews.get(currentId), true);
                            tabLoaded[currentId] = "has";
                        }
                        actionTitle.setText(columns_change.get(currentId).name);
                        currBtn.setTextSize(15);
                    } else {
                        RadioButton everyBtn = (RadioButton) radiogroup.getChildAt(c);
                        everyBtn.setTextSize(12);
                    }
                }
            }
        });
        // The top padding is the bar height plus the 35-unit tab strip, so the first row clears
        // both; the bottom padding follows the module's uiPaddingBottom.
        ArrayList<ListViewLayout> newItems = new ArrayList<ListViewLayout>();
        int paddingTop = actionBar.getBarHeight();
        paddingTop += DDScreenUtils.to320(35);
        int paddingBottom = DDScreenUtils.to320(module.uiPaddingBottom);
        int size = columns.size();
        for (int i = 0; i < size; i++) {
            ListViewLayout listViewLayout;
            // Lists are reused by position and only extra tabs get a new list. Lists past the new
            // column count drop out when itemViews is replaced. Each new list's adapter builds
            // SeekhelpItem rows wired to both click listeners.
            if (itemViews == null || i >= itemViews.size()) {
                listViewLayout = new ListViewLayout(mContext, null);
                listViewLayout.setListLoadCall(this);
                listViewLayout.getListView().setAdapter(new DataAdapter(new ViewHolderDelegate() {

                    @Override
                    public ViewHolder getItemView() {
                        return new SeekhelpItem(mActivity, operationListener, itemOnClick);
                    }
                }));
                // Paging stays off until a network page fills, which is when onLoadData turns it
                // on.
                listViewLayout.getListView().setPullLoadEnable(false);
                listViewLayout.getListView().setPadding(paddingTop, paddingBottom);
                listViewLayout.setProgressBarColor(module.getThemeColor());
            } else {
                listViewLayout = itemViews.get(i);
            }
            // Each list is tagged with its column bean, even when reused, so the tag follows the
            // current columns.
            listViewLayout.setTag(columns.get(i));
            newItems.add(listViewLayout);
        }
        itemViews = newItems;
        // The pager key for each page is the ListViewLayout itself, hence the identity test in
        // isViewFromObject. instantiateItem adds a view only when it has no parent yet, so a page
        // already in the container is not added twice.
        pager_view.setAdapter(new PagerAdapter() {

            @Override
            public CharSequence getPageTitle(int position) {
                return columns.get(position).name;
            }

            @Override
            public int getCount() {
                return columns.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ListViewLayout view = itemViews.get(position);
                if (view.getParent() == null) {
                    container.addView(view, 0);
                }
                return view;
            }

        });
        // The tab of the section this fragment was given is the one shown first.
        SeekhelpSectionBean given = (SeekhelpSectionBean) getArguments().getSerializable(SeekhelpUtil.SECTION_DATA);
        for (int i = 0; i < columns.size(); i++) {
            if (given != null && TextUtils.equals(columns.get(i).id, given.id)) {
                pager_view.setCurrentItem(i, false);
            }
        }
        columns_view.setViewPager(pager_view);
    }

    // 帖子操作监听
    public OnClickListener operationListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            cacheView = (SeekhelpItem) v.getTag();
            cacheBean = (SeekhelpDetailBean) cacheView.getData();
            int viewId = v.getId();
            if (viewId == R.id.sk_item_layout) {// 进入帖子详情
                Intent detail = new Intent(mActivity, SeekhelpDetailActivity.class);
                detail.putExtra(SeekhelpUtil.SEEKHELP_DATA, cacheBean);
                startActivityForResult(detail, SeekhelpUtil.INTENT_DETAIL);
            } else if (viewId == R.id.sk_detail_content) {
                // Tabs are matched to the topic by section name, not by id. sectionName must be
                // non-null, and if several tabs share a name the last match wins.
                for (int i = 0; i < columns_change.size(); i++) {
                    if (cacheBean.sectionName.toString().equals(columns_change.get(i).name)) {
                        pager_view.setCurrentItem(i, true);
                    }
                }
            } else {
                if (DDUserSharePreference.getSp().isLogin()) {
                    if (viewId == R.id.ll_comment_layout) {// 发表评论
                        Intent comment = new Intent(mActivity, SeekhelpCommentCreateActivity.class);
                        SeekhelpCommentBean bean = new SeekhelpCommentBean();
                        bean.cid = cacheBean.id;
                        bean.commentType = SeekhelpUtil.COMMENT_TYPE_MAIN;
                        bean.sortId = cacheBean.sortId;
                        comment.putExtra(SeekhelpUtil.COMMENT_DATA, bean);
                        startActivityForResult(comment, SeekhelpUtil.INTENT_COMMENT);
                    } else if (viewId == R.id.ll_delete_layout) {// 删除
                        final DDAlert dialog = new DDAlert(getActivity());
                        dialog.setTitle("提示");
                        dialog.setMessage("确定要删除该帖子吗?");
                        dialog.addButton("确定", new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // The delete request is sent and the row is removed from the
                                // current list at once, without waiting for the server's answer.
                                postDelete(cacheBean);
                                resetItemView(cacheView, cacheBean, true);
                            }
                        });
                        dialog.addButton("取消", new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    } else if (viewId == R.id.ll_praise_layout) {// 赞
                        // Like toggling updates the flag and count before the request finishes,
                        // and a failed request only shows a toast without undoing them. The count
                        // is clamped at 0: with is_joint true and jointNum 0, it would drop to -1
                        // and is set back to 0.
                        if (cacheBean.is_joint) {
                            cacheBean.is_joint = false;
                            cancelPraise(cacheBean.id);
                            cacheBean.jointNum--;
                            if (cacheBean.jointNum < 0) {// 小于0 ，数据出错
                                cacheBean.jointNum = 0;
                            }
                        } else {
                            cacheBean.is_joint = true;
                            postPraise(cacheBean.id);
                            cacheBean.jointNum++;
                        }
                        resetItemView(cacheView, cacheBean, false);
                    } else if (viewId == R.id.ll_share_layout) {// 分享
                        // Sharing needs non-null, non-empty content. The first content image, at
                        // size 200, becomes the thumbnail, or an empty string if there is none.
                        // The title is the first 20 characters of the cleaned text: a 45-character
                        // text gives a 20-character title, a 12-character text is used whole.
                        DDImage img = null;
                        if (cacheBean != null && !cacheBean.content.isEmpty()) {
                            if (cacheBean.getContentImg() != null && cacheBean.getContentImg().size() > 0) {
                                img = cacheBean.getContentImg().get(0);
                            }
                            String str = SeekhelpUtil.contentReplace(cacheBean.content);
                            int num = 20;
                            if (str.length() <= 20) {
                                num = str.length();
                            }
                            DDController.share(mActivity,
                                    str.substring(0, num), str, DDConfig.appConfig.appInfo.shareUrl,
                                    img != null ? img.getImageUrl(200) : "", "");
                        }
                    } else if (viewId == R.id.sk_detail_head || viewId == R.id.sk_detail_name) {
                        // Tapping the avatar or the name opens that member's home page.
                        SeekhelpUtil.goToHomePage(mContext, cacheBean.memberId);
                    }
                } else {
                    DDToast.showToast(mContext, mContext.getResources().getString(R.string.seekhelp4_check_after_login));
                    DDController.goToLogin(mActivity);
                }
            }
        }
    };

    /**
     * Second listener handed to each SeekhelpItem; it reacts only to the content area, which it
     * uses to open the detail screen. SeekhelpItem decides which of its views gets which listener.
     */
    public OnClickListener itemOnClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            cacheView = (SeekhelpItem) v.getTag();
            cacheBean = (SeekhelpDetailBean) cacheView.getData();
            int viewId = v.getId();
            if (viewId == R.id.sk_detail_content) {
                Intent detail = new Intent(mActivity, SeekhelpDetailActivity.class);
                detail.putExtra(SeekhelpUtil.SEEKHELP_DATA, cacheBean);
                startActivityForResult(detail, SeekhelpUtil.INTENT_DETAIL);
            }

        }
    };

    @Override
    public void onLoadData(final ListViewLayout listView, final boolean isRefresh) {
        final String token = DDUserSharePreference.getSp().getToken();
        final DataAdapter adapter = (DataAdapter) listView.getListView().getMyAdapter();

        DDUrlBuilder builder = new DDUrlBuilder(DDConstants.API_HOST);
        builder.add("seekhelp/");
        builder.add(String.valueOf(DDConfig.appConfig.appInfo.id));

        // Each section keeps its own sort choice in latestReplyOrder, so isReplyList is
        // overwritten here from that array rather than trusted from the popup. True picks the
        // latest-comment endpoint, false picks the plain topic endpoint.
        isReplyList = latestReplyOrder[currentId];
        if (isReplyList)
            builder.add("/latest_comment?");
        else
            builder.add("/seekhelp?");

        if (!TextUtils.isEmpty(token)) {
            builder.add("accessToken", token);
        }

        if (sectionList != null && currentId != 0) {
            mSectionBean = sectionList.get(currentId);
        } else {
            mSectionBean = null;
        }
        if (mSectionBean != null) {
            builder.add("section_id", mSectionBean.id);
        }
        // A refresh starts at 0; a page load starts at the number of rows already held. With 20
        // rows shown, the next request asks from start 20.
        builder.add("start", isRefresh ? "0" : adapter.getCount());
        builder.add("count", SeekhelpUtil.LIST_PAGE_COUNT);

        if (isRefresh)
            listView.getListView().showRefreshProgress();

        final String url = builder.toString();
        // Cached rows are shown only on a refresh before this list has shown network data. The
        // cache key is the full URL, so it matches only the same section, sort, token and start.
        // The stored response is unwrapped from its "data" key, and the rows are replaced only
        // when the cached page is non-empty.
        if (isRefresh && !listView.isNetWorkData()) {// 有缓存，显示缓存
            DDCacheBean cacheBean = DDCacheUtils.readCache(db, url);
            if (cacheBean != null) {
                String cacheData = DDJsonUtils.parseJsonBykey(cacheBean.getData(), "data");
                mListBean = DDJsonUtils.parseBean(cacheData, SeekhelpListBean.class);
                if (mListBean != null) {
                    ArrayList<SeekhelpDetailBean> tempList = mListBean.getList();
                    if (tempList != null && tempList.size() > 0) {
                        adapter.clearData();
                        adapter.appendData(mListBean.getList());
                        listView.updateRefreshTime(cacheBean.getSavetime());
                        listView.showData(false);
                    }
                }
            }
        }

        // A null bean is ignored, and its list must be non-null. An empty page while paging only
        // shows a "no more data" toast. A refresh caches the response, clears the adapter and
        // appends the new rows. Paging is enabled only when a full page of LIST_PAGE_COUNT rows
        // arrives, so any shorter page turns it off.
        DDHttp.GET(url, new ObjectRCB<SeekhelpListBean>() {

            @Override
            public void onSuccess(final SeekhelpListBean ts) {
                if (!activityIsNULL()) {
                    if (ts != null) {
                        mListBean = ts;
                        ArrayList<SeekhelpDetailBean> tempList = ts.getList();
                        if (!isRefresh && tempList.size() == 0) {
                            DDToast.showToast(mContext, getResources()
                                    .getString(R.string.seekhelp4_no_more_data));
                        } else {
                            if (isRefresh) {
                                listView.updateRefreshTime(String.valueOf(System
                                        .currentTimeMillis()));
                                DDCacheUtils
                                        .saveCache(db, new DDCacheBean(url, getData()));
                                adapter.clearData();
                            }
                            adapter.appendData(tempList);
                        }
                        listView.showData(true);
                        listView.getListView().setPullLoadEnable(
                                tempList.size() >= SeekhelpUtil.LIST_PAGE_COUNT);
                    }
                }
            }

            @Override
            protected void onFail(int code, String msg) {
                if (!activityIsNULL()) {
                    // The server message "NO_ACCESS_TOKEN" means the stored login was refused: the
                    // stored user is cleared, the user is told to log in again, and the login
                    // screen opens. Any other failure only shows its message.
                    if (TextUtils.equals(msg, "NO_ACCESS_TOKEN")) {
                        DDUserSharePreference.getSp().clear();
                        DDToast.showToast(mContext, getResources().getString(
                                R.string.seekhelp4_re_login));
                        SeekhelpUtil.showEmptyOrRows(listView);
                        // 去登录
                        DDController.goToLogin(mActivity);
                    } else {
                        DDToast.showToast(mContext, msg);
                        SeekhelpUtil.showEmptyOrRows(listView);
                    }
                }
            }

            @Override
            public void onError(NetCode netCode) {
                // A transport error shows this list's failure view rather than a toast.
                if (!activityIsNULL()) {
                    listView.showFailure();
                }

            }
        });
    }

}
