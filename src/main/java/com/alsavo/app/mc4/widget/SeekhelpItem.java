/*
 * Builds and fills the view of one post, used as a list row and, on the detail screen, as the
 * whole page. The constructor inflates seekhelp4_item, injects fields by name, and wires each
 * control to the caller's operationListener. setData redraws everything from a SeekhelpDetailBean
 * and rebuilds the image strip and the comment and reply lines from scratch. This way a reused
 * holder never keeps views from an earlier post.
 */
package com.alsavo.app.mc4.widget;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsavo.app.mc4.SeekhelpFragment;
import com.alsavo.app.mc4.SeekhelpUtil;
import com.alsavo.app.mc4.bean.SeekhelpCommentBean;
import com.alsavo.app.mc4.bean.SeekhelpDetailBean;
import com.alsavo.app.mc4.bean.SeekhelpReplyBean;
import com.alsavo.commons.bean.DDImage;
import com.alsavo.commons.bean.DDUserBean;
import com.alsavo.image.DDFirstFadeInDisplay;
import com.alsavo.image.DDImageConfig;
import com.alsavo.image.DDImageLoader;
import com.alsavo.ui.R;
import com.alsavo.ui.context.DDUIApplication;
import com.alsavo.ui.context.DDUserSharePreference;
import com.alsavo.ui.listview.ViewHolder;
import com.alsavo.ui.utils.DDScreenUtils;
import com.alsavo.ui.utils.InjectByName;
import com.alsavo.ui.utils.Injection;
import com.alsavo.ui.view.RoundImageView;
import com.alsavo.ui.widget.DDImageView;

/**
 * One post: author, time, text under its section label, images, the comment, praise, share and
 * delete controls, and its comments with their replies. Every view that calls a listener carries
 * this row as its tag; a comment's view (id sk_comment_item) also carries its comment under that id,
 * for the screens that answer comments.
 */
public class SeekhelpItem extends ViewHolder {
    /**
     * Background colour of the section label drawn at the start of the content text.
     */
    private static final int LABEL_BACKGROUND = 0xffd6f4f7;
    @InjectByName
    private LinearLayout sk_item_layout;
    @InjectByName
    private RoundImageView sk_detail_head;
    @InjectByName
    private TextView sk_detail_name;
    @InjectByName
    private TextView sk_detail_time;
    @InjectByName
    private TextView sk_detail_content;
    @InjectByName
    private LinearLayout sk_detail_images;
    @InjectByName
    private TextView ll_comment_layout;
    @InjectByName
    private TextView ll_praise_layout;
    @InjectByName
    private TextView ll_share_layout;
    @InjectByName
    private TextView ll_delete_layout;
    @InjectByName
    private LinearLayout sk_detail_comments;

    /**
     * Both listeners are handed to ItemSpannableString on each setData; itemOnClick may be null,
     * as the detail screen passes it.
     */
    private final OnClickListener operationListener;
    private final OnClickListener itemOnClick;
    /**
     * The bean last given to setData; getData returns it, and it is null before the first call.
     */
    private SeekhelpDetailBean detail;

    public SeekhelpItem(Activity activity, OnClickListener operationListener, OnClickListener itemOnClick) {
        super(activity);
        this.operationListener = operationListener;
        this.itemOnClick = itemOnClick;
        // holder is created here; callers reach the row's views through it.
        holder = DDUIApplication.getView(R.layout.seekhelp4_item);
        Injection.init2(this, holder);
        // The same listener is shared by every row, so it finds the row through the tag set on
        // each control.
        View[] controls = {sk_item_layout, sk_detail_head, sk_detail_name, ll_comment_layout,
                ll_praise_layout, ll_share_layout, ll_delete_layout};
        for (View control : controls) {
            control.setTag(this);
            control.setOnClickListener(operationListener);
        }
        sk_detail_content.setTag(this);
        // LinkMovementMethod lets the clickable spans in the content receive taps; the content
        // view gets a tag but no listener of its own.
        sk_detail_content.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public Object getData() {
        return detail;
    }

    @Override
    public void setData(int position, Object data) {
        // data must be a SeekhelpDetailBean, otherwise the cast fails.
        detail = (SeekhelpDetailBean) data;
        sk_detail_name.setText(detail.memberName);
        sk_detail_time.setText(detail.createTime);
        DDImageLoader.loadImage(detail.memberAvatar == null ? "" : detail.memberAvatar.getImageUrl(80),
                sk_detail_head, new DDImageConfig(R.drawable.seekhelp4_default_portrait,
                        R.drawable.seekhelp4_default_portrait), null);
        // 板块名作为标签，点击标签切换板块，点击正文进入详情
        sk_detail_content.setText(new ItemSpannableString(detail.sectionName,
                SeekhelpUtil.contentReplace(detail.content), LABEL_BACKGROUND,
                SeekhelpFragment.getThemeColor(), 0.8f, operationListener, itemOnClick).getSpannable());

        // Cleared first so a reused holder doesn't pile up images from earlier posts.
        sk_detail_images.removeAllViews();
        // Each image is an 80dp square with 8dp above and to its right, loaded at width 200.
        int size = DDScreenUtils.toDip(80);
        for (DDImage image : detail.getContentImg()) {
            DDImageView imageView = new DDImageView(mContext, null);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.setMargins(0, DDScreenUtils.toDip(8), DDScreenUtils.toDip(8), 0);
            imageView.setScaleType(DDImageView.ScaleType.CENTER_CROP);
            sk_detail_images.addView(imageView, lp);
            DDImageLoader.loadImage(image.getImageUrl(200), imageView, DDFirstFadeInDisplay.getDefaultListener());
        }

        ll_comment_layout.setText("评论 " + detail.commentNum);
        // For example, a praised post with jointNum 6 reads 已赞 6 and the control is drawn
        // selected.
        ll_praise_layout.setText((detail.is_joint ? "已赞 " : "赞 ") + detail.jointNum);
        ll_praise_layout.setSelected(detail.is_joint);
        ll_share_layout.setText("分享 " + detail.shareNum);
        // 只能删除自己的帖子
        DDUserBean user = DDUserSharePreference.getSp().getUser();
        // Hidden when nobody is signed in, or when the signed-in member is not the author.
        ll_delete_layout.setVisibility(user != null && TextUtils.equals(user.memberId, detail.memberId)
                ? View.VISIBLE : View.GONE);

        // Each comment line is numbered from 1 and indented 4dp. Its replies follow it, indented
        // 20dp, and the reply lines get no id or tag.
        sk_detail_comments.removeAllViews();
        for (int i = 0; i < detail.getCommentList().size(); i++) {
            SeekhelpCommentBean comment = detail.getCommentList().get(i);
            TextView commentView = addLine(Int_To_String.formatTo(i + 1) + "  " + comment.memberName
                    + "：" + comment.content, DDScreenUtils.toDip(4));
            // The id lets the detail screen find comment lines, and the second tag carries the
            // comment it answers.
            commentView.setId(R.id.sk_comment_item);
            commentView.setTag(this);
            commentView.setTag(R.id.sk_comment_item, comment);
            for (SeekhelpReplyBean reply : comment.getReplyList()) {
                addLine(reply.memberName + " 回复：" + reply.content, DDScreenUtils.toDip(20));
            }
        }
        // The whole block is GONE when the post has no comments.
        sk_detail_comments.setVisibility(detail.getCommentList().isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * Appends one dark grey line to the comments block; indent becomes its left padding, with 2dp
     * above and below.
     */
    private TextView addLine(String text, int indent) {
        TextView line = new TextView(mContext);
        line.setText(text);
        line.setTextColor(Color.DKGRAY);
        line.setPadding(indent, DDScreenUtils.toDip(2), 0, DDScreenUtils.toDip(2));
        sk_detail_comments.addView(line);
        return line;
    }
}
