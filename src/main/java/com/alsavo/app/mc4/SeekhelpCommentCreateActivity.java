/*
 * Shows a comment-entry screen that slides in from the bottom and learns from the launching intent
 * which content the comment belongs to. Submitting checks connectivity and non-empty text, then
 * posts the text with the user's access token to seekhelp/comment/create. On success the created
 * comment is sent back to the caller as the activity result and the screen closes. On failure the
 * submit button is re-enabled and the server or network message is shown, and a touch that no view
 * handles closes the screen.
 */
package com.alsavo.app.mc4;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsavo.app.mc4.bean.SeekhelpCommentBean;
import com.alsavo.commons.constants.DDConstants;
import com.alsavo.http.DDHttp;
import com.alsavo.http.DDUrlBuilder;
import com.alsavo.http.NetCode;
import com.alsavo.http.RequestParams;
import com.alsavo.http.data.ObjectRCB;
import com.alsavo.ui.R;
import com.alsavo.ui.context.DDUserSharePreference;
import com.alsavo.ui.dialog.DDToast;
import com.alsavo.ui.utils.DDScreenUtils;
import com.alsavo.utils.DDUtil;

public class SeekhelpCommentCreateActivity extends Activity implements
        View.OnClickListener {

    private EditText mCommentContent;
    private Context mContext;
    /**
     * Read from the intent in onCreate and used only on submit, where it supplies cid, commentType
     * and commentFid.
     */
    private SeekhelpCommentBean mCommentBean;
    private ImageView mCloseView;
    private ImageView mSubmitView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Slides the screen in from the bottom; finish turns the exit animation off.
        overridePendingTransition(R.anim.slide_bottom_in, R.anim.slide_bottom_out);
        setContentView(R.layout.seekhelp4_comment_create_layout);
        mContext = this;
        setFullScreen();
        initViews();
        mCommentBean = (SeekhelpCommentBean) getIntent().getSerializableExtra(SeekhelpUtil.COMMENT_DATA);
    }

    /**
     * Only the width is changed, to the value held in DDScreenUtils.WIDTH; the window height is
     * left as it is.
     */
    private void setFullScreen() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = DDScreenUtils.WIDTH;
        getWindow().setAttributes(lp);
    }

    private void initViews() {
        ((TextView) findViewById(R.id.share_title)).setText("评论");
        mSubmitView = (ImageView) findViewById(R.id.comment_submit);
        mCloseView = (ImageView) findViewById(R.id.share_close_btn);
        mCloseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Submit clicks go to this activity's onClick, which checks connectivity before posting.
        mSubmitView.setOnClickListener(this);
        mCommentContent = (EditText) findViewById(R.id.comment_edit_input);
    }

    /**
     * Every close path, including the close button, an outside touch and a successful post, comes
     * through here. overridePendingTransition(0, 0) after super.finish() removes the exit
     * animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Activity.onTouchEvent receives only touches that no view consumed, so a tap outside the
     * content closes the screen.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        finish();
        return true;
    }

    @Override
    public void onClick(View v) {
        // When offline a toast is shown and no request is made, so the submit button stays
        // clickable.
        if (v.getId() == R.id.comment_submit) {
            if (!DDUtil.isConnected()) {
                DDToast.showToast(mContext, R.string.tip_no_connection);
            } else {
                postComment(mCommentBean);
            }
        }
    }

    /**
     * Empty text returns before the button is disabled. Otherwise the button stays unclickable
     * until onFail re-enables it, which stops a second post while one is pending; success finishes
     * instead.
     */
    private void postComment(final SeekhelpCommentBean detail) {
        String content = mCommentContent.getText().toString();

        if (TextUtils.isEmpty(content)) {
            DDToast.showToast(mContext, R.string.tip_no_content);
            return;
        } else {
            mSubmitView.setClickable(false);
        }

        DDUserSharePreference sp = DDUserSharePreference.getSp();
        String token = sp.getToken();

        DDUrlBuilder builder = new DDUrlBuilder(DDConstants.API_HOST);
        builder.add("seekhelp/comment/create");

        RequestParams params = new RequestParams();
        params.put("contentId", detail.cid);
        params.put("accessToken", token);
        params.put("location", "");
        // commentFid is sent only for the COMMENT_TYPE_VICE comment type; other types omit it.
        if (TextUtils.equals(detail.commentType, SeekhelpUtil.COMMENT_TYPE_VICE)) {
            params.put("commentFid", detail.commentFid);
        }
        params.put("commentType", detail.commentType);
        params.put("content", content);

        DDHttp.POST(builder.toString(), params,
                new ObjectRCB<SeekhelpCommentBean>() {
                    @Override
                    protected void onSuccess(SeekhelpCommentBean bean) {
                        DDToast.showToast(mContext, getResources()
                                .getString(R.string.seekhelp4_comment_ok));
                        // The launching intent is reused as the result, and putExtra replaces its
                        // COMMENT_DATA with the comment the server returned.
                        Intent intent = getIntent();
                        intent.putExtra(SeekhelpUtil.COMMENT_DATA, bean);
                        // The caller tells this result apart by code INTENT_COMMENT and reads the
                        // new comment from COMMENT_DATA.
                        setResult(SeekhelpUtil.INTENT_COMMENT, intent);
                        finish();
                    }

                    @Override
                    public void onError(NetCode netCode) {
                        // Network errors go through onFail with code 0, so the button is
                        // re-enabled and codeStr is shown.
                        onFail(0, netCode.codeStr);
                    }

                    @Override
                    protected void onFail(int code, String msg) {
                        mSubmitView.setClickable(true);
                        DDToast.showToast(mContext, msg);
                    }
                });
    }

}
