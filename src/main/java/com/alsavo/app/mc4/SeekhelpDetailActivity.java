/*
 * Shows one post fetched from the server and lets a signed-in member comment on it, answer a
 * comment, praise or unpraise it, delete it, or open the author's home page. onCreate puts a
 * single SeekhelpItem row inside a ScrollView and keeps it hidden until loadDetail returns. After
 * that, every change is made to the shared detail field and then redrawn by showDetail. New
 * comments are written in SeekhelpCommentCreateActivity and merged locally in onActivityResult
 * instead of reloading. Whichever way the screen closes, finish hands detail back, and the deleted
 * flag picks the result code.
 */
package com.alsavo.app.mc4;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.alsavo.app.mc4.bean.SeekhelpCommentBean;
import com.alsavo.app.mc4.bean.SeekhelpDetailBean;
import com.alsavo.app.mc4.bean.SeekhelpReplyBean;
import com.alsavo.app.mc4.widget.SeekhelpItem;
import com.alsavo.commons.constants.DDConstants;
import com.alsavo.commons.control.DDController;
import com.alsavo.http.DDHttp;
import com.alsavo.http.DDUrlBuilder;
import com.alsavo.http.NetCode;
import com.alsavo.http.RequestParams;
import com.alsavo.http.data.ObjectRCB;
import com.alsavo.ui.R;
import com.alsavo.ui.activity.DDBaseActivity;
import com.alsavo.ui.context.DDUserSharePreference;
import com.alsavo.ui.dialog.DDAlert;
import com.alsavo.ui.dialog.DDToast;
import com.alsavo.utils.DDJsonUtils;

/**
 * One post with its comments and their replies. Opened with a SeekhelpDetailBean (at least its id)
 * in SEEKHELP_DATA; it closes with result 2003 when the post was deleted, otherwise 2000 with the
 * updated bean.
 */
public class SeekhelpDetailActivity extends DDBaseActivity {
    /**
     * Starts as the intent's bean, of which only the id is read. It is replaced by the server's
     * copy once loadDetail succeeds, then changed in place by comments and praises.
     */
    private SeekhelpDetailBean detail;
    private SeekhelpItem item;
    /**
     * Set only after the server confirms the delete; finish reads it to choose the result code.
     */
    private boolean deleted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        detail = (SeekhelpDetailBean) getIntent().getSerializableExtra(SeekhelpUtil.SEEKHELP_DATA);
        // The one operationListener serves both the row's own controls and, through showDetail,
        // each comment line.
        item = new SeekhelpItem(this, operationListener, null);
        // Kept hidden until the first showDetail, so an empty row never shows before the bean
        // arrives.
        item.holder.setVisibility(View.INVISIBLE);
        item.holder.findViewById(R.id.ll_share_layout).setVisibility(View.GONE);
        ScrollView scroll = new ScrollView(mContext);
        scroll.addView(item.holder);
        setContentView(scroll);
        // detail must be non-null here, because loadDetail reads detail.id at once.
        loadDetail();
    }

    @Override
    protected void initActionBar() {
        actionBar.setTitle("帖子详情");
        actionBar.setBackgroundColor(SeekhelpFragment.getThemeColor());
        actionBar.setActionView(getActionView(R.drawable.seekhelp4_navbar_back_nor));
    }

    private void loadDetail() {
        DDUrlBuilder builder = new DDUrlBuilder(DDConstants.API_HOST);
        builder.add("seekhelp/detail/");
        builder.add(detail.id);
        builder.add("accessToken", DDUserSharePreference.getSp().getToken());
        DDHttp.GET(builder.toString(), new Answer<SeekhelpDetailBean>() {
            @Override
            protected void onSuccess(SeekhelpDetailBean bean) {
                // The answer may arrive after the screen is gone; then nothing is touched.
                if (activityIsNULL()) return;
                // Replaces the whole bean, so any local change made before the answer is dropped.
                detail = bean;
                showDetail();
            }
        });
    }

    /**
     * setData recreates the comment lines on every call, so their listeners have to be set again
     * after each redraw.
     */
    private void showDetail() {
        item.setData(0, detail);
        item.holder.setVisibility(View.VISIBLE);
        // 点击评论即回复该评论
        ViewGroup comments = (ViewGroup) item.holder.findViewById(R.id.sk_detail_comments);
        // Only comment lines carry the id sk_comment_item; reply lines have no id and stay
        // unclickable.
        for (int i = 0; i < comments.getChildCount(); i++) {
            if (comments.getChildAt(i).getId() == R.id.sk_comment_item) {
                comments.getChildAt(i).setOnClickListener(operationListener);
            }
        }
    }

    /**
     * The login check runs before the id switch, so a signed-out member who taps any control, even
     * the avatar, is sent to sign in.
     */
    private OnClickListener operationListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            if (!DDUserSharePreference.getSp().isLogin()) {
                DDToast.showToast(mContext, R.string.seekhelp4_check_after_login);
                DDController.goToLogin(SeekhelpDetailActivity.this);
            } else if (viewId == R.id.ll_comment_layout) {
                comment(SeekhelpUtil.COMMENT_TYPE_MAIN, null);
            } else if (viewId == R.id.sk_comment_item) {
                // The comment comes from the tag that SeekhelpItem.setData put on its line.
                comment(SeekhelpUtil.COMMENT_TYPE_VICE, (SeekhelpCommentBean) v.getTag(R.id.sk_comment_item));
            } else if (viewId == R.id.ll_praise_layout) {
                praise();
            } else if (viewId == R.id.ll_delete_layout) {
                final DDAlert dialog = new DDAlert(SeekhelpDetailActivity.this);
                dialog.setTitle("提示");
                dialog.setMessage("确定要删除该帖子吗?");
                dialog.addButton("确定", new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deletion starts only from the confirm button; the cancel button's
                        // handler is empty.
                        delete();
                    }
                });
                dialog.addButton("取消", new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                dialog.show();
            } else if (viewId == R.id.sk_detail_head || viewId == R.id.sk_detail_name) {
                SeekhelpUtil.goToHomePage(mContext, detail.memberId);
            }
        }
    };

    /**
     * Fills the bean the editor needs: cid and sortId from the post, and commentFid only when
     * answering a comment. The editor's answer returns through onActivityResult under
     * INTENT_COMMENT.
     */
    private void comment(String commentType, SeekhelpCommentBean answered) {
        SeekhelpCommentBean bean = new SeekhelpCommentBean();
        bean.cid = detail.id;
        bean.commentType = commentType;
        bean.sortId = detail.sortId;
        if (answered != null) {
            bean.commentFid = answered.id;
        }
        Intent comment = new Intent(mContext, SeekhelpCommentCreateActivity.class);
        comment.putExtra(SeekhelpUtil.COMMENT_DATA, bean);
        startActivityForResult(comment, SeekhelpUtil.INTENT_COMMENT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must equal INTENT_COMMENT. Any other result leaves detail unchanged, and data
        // is read only after this check.
        if (requestCode != SeekhelpUtil.INTENT_COMMENT || resultCode != SeekhelpUtil.INTENT_COMMENT) {
            return;
        }
        SeekhelpCommentBean bean = (SeekhelpCommentBean) data.getSerializableExtra(SeekhelpUtil.COMMENT_DATA);
        // A reply is turned into a SeekhelpReplyBean by a Gson round trip, which copies fields
        // with matching names. It is added to every listed comment whose id equals commentFid;
        // with no match, nothing changes.
        if (SeekhelpUtil.COMMENT_TYPE_VICE.equals(bean.commentType)) {
            for (SeekhelpCommentBean comment : detail.getCommentList()) {
                if (comment.id.equals(bean.commentFid)) {
                    comment.getReplyList().add(DDJsonUtils.parseBean(
                            DDJsonUtils.GSON.toJson(bean), SeekhelpReplyBean.class));
                }
            }
        } else {
            // A main comment goes to the end of the list and raises commentNum by one; a reply
            // changes no count.
            detail.getCommentList().add(bean);
            detail.commentNum++;
        }
        showDetail();
    }

    /**
     * Toggles the praise: when is_joint is false the request goes to joint/create, otherwise to
     * joint/delete. Local state changes only on success. For example, not praised with jointNum 5
     * becomes praised with 6.
     */
    private void praise() {
        final boolean praise = !detail.is_joint;
        RequestParams params = new RequestParams();
        params.put("contentId", detail.id);
        params.put("accessToken", DDUserSharePreference.getSp().getToken());
        params.put("jointType", SeekhelpUtil.COMMENT_TYPE_MAIN);
        DDHttp.POST(DDConstants.API_HOST + (praise ? "seekhelp/joint/create" : "seekhelp/joint/delete"),
                params, new Answer<Object>() {
                    @Override
                    protected void onSuccess(Object nothing) {
                        if (activityIsNULL()) return;
                        detail.is_joint = praise;
                        detail.jointNum += praise ? 1 : -1;
                        showDetail();
                    }
                });
    }

    /**
     * Only on success does deleted become true and the screen close; a failure shows a toast and
     * the screen stays open.
     */
    private void delete() {
        DDUrlBuilder builder = new DDUrlBuilder(DDConstants.API_HOST);
        builder.add("seekhelp/delete/");
        builder.add(detail.id);
        builder.add("/");
        builder.add(DDUserSharePreference.getSp().getToken());
        DDHttp.GET(builder.toString(), new Answer<Object>() {
            @Override
            protected void onSuccess(Object nothing) {
                if (activityIsNULL()) return;
                deleted = true;
                finish();
            }
        });
    }

    /**
     * The back button and a successful delete both end here, so the caller always receives detail.
     */
    @Override
    public void finish() {
        Intent result = new Intent();
        result.putExtra(SeekhelpUtil.SEEKHELP_DATA, detail);
        setResult(deleted ? SeekhelpUtil.INTENT_DELETE : SeekhelpUtil.INTENT_DETAIL, result);
        super.finish();
    }

    /** An answer whose failure is shown as a toast. */
    private abstract class Answer<T> extends ObjectRCB<T> {
        /**
         * A network error goes to onFail with code 0 and the error's text, so both kinds of
         * failure end in the same toast.
         */
        @Override
        public void onError(NetCode netCode) {
            onFail(0, netCode.codeStr);
        }

        @Override
        protected void onFail(int code, String msg) {
            if (activityIsNULL()) return;
            DDToast.showToast(mContext, msg);
        }
    }
}
