/*
 * Tests the post detail screen against the forum server that ForumTestBase runs. Each test seeds
 * posts and comments with server calls. It then builds the screen with Robolectric in one of two
 * ways: from an intent whose bean carries only an id, or by clicking a forum row and building from
 * the intent that click started. loaded waits until the post layout is visible before any
 * assertion runs. Results from the comment sheet and from the detail screen are handed back with
 * receiveResult, so the opener can update its rows. Praise, delete and failure cases check both
 * the screen and the server or the result code afterwards.
 */
package com.alsavo.app.mc4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alsavo.app.mc4.bean.SeekhelpCommentBean;
import com.alsavo.app.mc4.bean.SeekhelpDetailBean;
import com.alsavo.http.NetCode;
import com.alsavo.ui.R;
import com.alsavo.ui.listview.ListViewLayout;
import com.alsavo.utils.DDJsonUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class SeekhelpDetailActivityTest extends ForumTestBase {

    @Test
    public void postLoadsByIdWithItsCommentsFloorsAndReplies() throws Exception {
        String id = publish(OTHER_TOKEN, "12", "末班车几点");
        call("seekhelp/comment/create", "accessToken", "seed-token-103", "contentId", id,
                "commentType", "main", "content", "十一点");
        // The create response's data object holds the new comment's id, so the second main
        // comment's id is pulled out here. The vice reply below uses it as commentFid.
        String fid = DDJsonUtils.parseJsonBykey(DDJsonUtils.parseJsonBykey(call("seekhelp/comment/create",
                "accessToken", "seed-token-101", "contentId", id, "commentType", "main", "content", "周末晚些"),
                "data"), "id");
        // A vice comment with commentFid is listed as a reply line after the floored main
        // comments. It has no floor of its own, as the last assertion shows.
        call("seekhelp/comment/create", "accessToken", OTHER_TOKEN, "contentId", id,
                "commentType", "vice", "commentFid", fid, "content", "谢谢");
        SeekhelpDetailActivity detail = openDetail(id);
        View post = detail.findViewById(R.id.sk_item_layout);
        assertEquals("阿梅", text(post, R.id.sk_detail_name));
        // The expected text keeps the exact leading spaces and the name of the section the post
        // was published in ("12" here) before the post text.
        assertEquals("   交通出行     末班车几点", text(post, R.id.sk_detail_content));
        // Only the two main comments are counted. The vice reply does not raise the count to 3.
        assertEquals("评论 2", text(post, R.id.ll_comment_layout));
        // Floors follow creation order: the first main comment is 一楼 and the second is 二楼. The
        // reply line names the replier instead of a floor.
        assertEquals(List.of("一楼  老周：十一点", "二楼  小林：周末晚些", "阿梅 回复：谢谢"), lines(detail));
    }

    @Test
    public void commentAndReplyFromTheSheetShowAtOnce() throws Exception {
        // The sheet posts as the signed-in member, whose name then appears in the new lines.
        signIn();
        SeekhelpDetailActivity detail = openDetail(publish(OTHER_TOKEN, "11", "谁有充电宝"));
        detail.findViewById(R.id.ll_comment_layout).performClick();
        // Clicking the comment layout starts the sheet for a result, and answer consumes that
        // started intent.
        SeekhelpCommentBean main = answer(detail, "我有");
        assertEquals(SeekhelpUtil.COMMENT_TYPE_MAIN, main.commentType);
        assertEquals(List.of("一楼  小林：我有"), lines(detail));

        // The comment line is found by its shown text and clicked. This starts a second sheet for
        // a reply to that floor.
        text(detail.getWindow().getDecorView(), "一楼  小林：我有").performClick();
        SeekhelpCommentBean reply = answer(detail, "在三楼");
        assertEquals(SeekhelpUtil.COMMENT_TYPE_VICE, reply.commentType);
        // The reply appears right under its floor once the sheet's result has been received, with
        // no reopening of the screen.
        assertEquals(List.of("一楼  小林：我有", "小林 回复：在三楼"), lines(detail));
    }

    /** Answers in the comment sheet that the screen opened; returns what the sheet was given. */
    private static SeekhelpCommentBean answer(Activity from, String text) {
        // This takes the latest activity the screen started for a result, so it must follow the
        // click that opened the sheet. With no started activity, started is null and the next line
        // throws.
        IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        SeekhelpCommentCreateActivity sheet = Robolectric.buildActivity(SeekhelpCommentCreateActivity.class,
                started.intent).setup().get();
        ((TextView) sheet.findViewById(R.id.comment_edit_input)).setText(text);
        sheet.findViewById(R.id.comment_submit).performClick();
        // Submitting completes asynchronously, and the sheet finishes itself only after success.
        // Reading the result code any earlier would see no result.
        await(sheet::isFinishing);
        // Robolectric does not deliver results between activities on its own. This passes the
        // sheet's code and intent to the opener's onActivityResult.
        shadowOf(from).receiveResult(started.intent, shadowOf(sheet).getResultCode(), shadowOf(sheet).getResultIntent());
        // The bean is read from the intent that started the sheet, not from the result, so it
        // shows the comment type the screen chose.
        return (SeekhelpCommentBean) started.intent.getSerializableExtra(SeekhelpUtil.COMMENT_DATA);
    }

    @Test
    public void praiseInTheDetailComesBackToTheForumRow() throws Exception {
        String token = signIn();
        String id = publish(OTHER_TOKEN, "11", "帮我点个赞");
        SeekhelpSectionActivity forum = openForum();
        // The detail is opened from a forum row so that its result can later be replayed into that
        // same forum with the matching request.
        rows(page(forum, "全部板块")).get(0).holder.performClick();
        IntentForResult started = shadowOf(forum).getNextStartedActivityForResult();
        SeekhelpDetailActivity detail = loaded(Robolectric.buildActivity(SeekhelpDetailActivity.class,
                started.intent).setup().get());

        detail.findViewById(R.id.ll_praise_layout).performClick();
        // Praise toggles on each click. Three clicks are an odd count, so the screen ends praised
        // with a count of 1.
        await(() -> praise(detail).equals("已赞 1"));
        // The count is read back from the server with the signed-in token, which shows the toggles
        // reached it and not only the label.
        assertEquals("1", SeekhelpFragmentTest.jointNum(id, token));
        detail.findViewById(R.id.ll_praise_layout).performClick();
        await(() -> praise(detail).equals("赞 0"));
        detail.findViewById(R.id.ll_praise_layout).performClick();
        await(() -> praise(detail).equals("已赞 1"));
        detail.finish();
        // Finishing the detail sets INTENT_DETAIL as its result code, and that code tells the
        // forum to take the changed post from the result intent.
        assertEquals(SeekhelpUtil.INTENT_DETAIL, shadowOf(detail).getResultCode());

        shadowOf(forum).receiveResult(started.intent, SeekhelpUtil.INTENT_DETAIL, shadowOf(detail).getResultIntent());
        ListViewLayout all = page(forum, "全部板块");
        assertEquals("已赞 1", praise(forum));
        // Both the forum's label and its adapter bean's jointNum show the praise made in the
        // detail.
        assertEquals(1, ((SeekhelpDetailBean) all.getListView().getMyAdapter().items.get(0)).jointNum);
    }

    @Test
    public void deletingOwnPostClosesWith2003AndTheRowGoes() throws Exception {
        publish(signIn(), "11", "不要了");
        SeekhelpSectionActivity forum = openForum();
        rows(page(forum, "全部板块")).get(0).holder.performClick();
        IntentForResult started = shadowOf(forum).getNextStartedActivityForResult();
        SeekhelpDetailActivity detail = loaded(Robolectric.buildActivity(SeekhelpDetailActivity.class,
                started.intent).setup().get());
        detail.findViewById(R.id.ll_delete_layout).performClick();
        // The delete button only opens a confirmation dialog. Nothing is sent until its confirm
        // button is clicked.
        text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
        await(detail::isFinishing);
        assertEquals(SeekhelpUtil.INTENT_DELETE, shadowOf(detail).getResultCode());
        // The server's post listing now returns an empty content array.
        assertTrue(call("seekhelp/1/seekhelp").contains("\"content\":[]"));

        // Replaying INTENT_DELETE makes the forum remove the row without reloading the page.
        shadowOf(forum).receiveResult(started.intent, SeekhelpUtil.INTENT_DELETE, shadowOf(detail).getResultIntent());
        assertTrue(contents(page(forum, "全部板块")).isEmpty());
    }

    @Test
    public void missingPostSaysSo() {
        SeekhelpDetailBean bean = new SeekhelpDetailBean();
        // The server has no post with this id, so the screen only toasts. loaded is not used
        // because the post layout would never become visible.
        bean.id = "404";
        Robolectric.buildActivity(SeekhelpDetailActivity.class,
                new Intent().putExtra(SeekhelpUtil.SEEKHELP_DATA, bean)).setup();
        await(() -> "帖子不存在".equals(toast()));
    }

    @Test
    public void failedPraiseOrDeleteLeavesThePostAsItWas() throws Exception {
        SeekhelpDetailActivity detail = openDetail(publish(signIn(), "11", "断网了"));
        // With the server stopped, both the praise and the delete requests fail with the NET_ERROR
        // toast.
        server.stop();
        detail.findViewById(R.id.ll_praise_layout).performClick();
        await(() -> NetCode.NET_ERROR.codeStr.equals(toast()));
        // The label stays at the unpraised 0 after the failure.
        assertEquals("赞 0", praise(detail));

        detail.findViewById(R.id.ll_delete_layout).performClick();
        text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
        // The praise failure left the same toast text behind. Clearing it makes the next await
        // match only the delete's own failure.
        ShadowToast.reset();
        await(() -> NetCode.NET_ERROR.codeStr.equals(toast()));
        // A failed delete leaves the screen open, unlike the success path, which finishes with
        // INTENT_DELETE.
        assertFalse(detail.isFinishing());
    }

    private static SeekhelpDetailActivity openDetail(String id) {
        // Only the id is set. The name, content and comments asserted later come from the screen's
        // own load.
        SeekhelpDetailBean bean = new SeekhelpDetailBean();
        bean.id = id;
        return loaded(Robolectric.buildActivity(SeekhelpDetailActivity.class,
                new Intent().putExtra(SeekhelpUtil.SEEKHELP_DATA, bean)).setup().get());
    }

    private static SeekhelpDetailActivity loaded(SeekhelpDetailActivity detail) {
        // The post layout becomes visible only after loading. Asserting sooner would read empty
        // fields.
        await(() -> detail.findViewById(R.id.sk_item_layout).getVisibility() == View.VISIBLE);
        return detail;
    }

    private static String praise(Activity screen) {
        // The label is searched from the window's decor view, so the same helper works on the
        // forum, where the label sits inside the first list row.
        return text(screen.getWindow().getDecorView(), R.id.ll_praise_layout);
    }

    /** The comment and reply lines under the post. */
    private static List<String> lines(Activity screen) {
        // Every child of sk_detail_comments is cast to TextView. A child of any other type would
        // throw ClassCastException.
        ViewGroup comments = (ViewGroup) screen.findViewById(R.id.sk_detail_comments);
        List<String> lines = new ArrayList<String>();
        for (int i = 0; i < comments.getChildCount(); i++) {
            lines.add(((TextView) comments.getChildAt(i)).getText().toString());
        }
        return lines;
    }
}
