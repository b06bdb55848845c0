/*
 * Tests the forum section screen and the list fragment in its detail_container against the server
 * from ForumTestBase. Posts are seeded on the server, and the forum is opened. Each tab's list is
 * found with page by its title, and the test either clicks views or dispatches touches, then waits
 * with await for the asynchronous loads. Activities the list starts are checked through the
 * shadow's started intents, and their results are handed back with receiveResult. Some tests
 * change static settings such as SeekhelpUtil.LIST_PAGE_COUNT and DDConfig's sortId. The detail
 * test reuses jointNum to read a post's praise count from the server.
 */
package com.alsavo.app.mc4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alsavo.app.mc4.widget.SeekhelpItem;
import com.alsavo.commons.bean.DDUserBean;
import com.alsavo.commons.config.DDConfig;
import com.alsavo.commons.control.DDController;
import com.alsavo.ui.R;
import com.alsavo.ui.context.DDUserSharePreference;
import com.alsavo.ui.listview.ListViewLayout;
import com.alsavo.ui.view.RoundImageView;
import com.alsavo.utils.DDJsonUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

public class SeekhelpFragmentTest extends ForumTestBase {

    @Test
    public void tabLoadsItsPostsWhenFirstChosenAndNamesTheTitle() throws Exception {
        publish(OTHER_TOKEN, "12", "去机场怎么走");
        publish(OTHER_TOKEN, "11", "哪里修手机");
        SeekhelpSectionActivity forum = openForum();
        assertEquals("全部板块", title(forum).getText());
        // Newest first: the "11" post was published second, so it heads the list, and it belongs
        // to the section titled 生活求助.
        assertEquals(List.of("哪里修手机", "去机场怎么走"), contents(page(forum, "全部板块")));

        // Clicking a tab's title builds and loads that section's page only then. Before that, page
        // can return null, so the await checks for null before asking isNetWorkData.
        text(forum.getWindow().getDecorView(), "交通出行").performClick();
        await(() -> page(forum, "交通出行") != null && page(forum, "交通出行").isNetWorkData());
        assertEquals("交通出行", title(forum).getText());
        // The section tab lists only posts published with that section id ("12").
        assertEquals(List.of("去机场怎么走"), contents(page(forum, "交通出行")));
    }

    @Test
    public void titlePopupSwitchesBetweenLatestReplyAndNewestPosts() throws Exception {
        String older = publish(OTHER_TOKEN, "11", "先发的帖子");
        publish(OTHER_TOKEN, "11", "后发的帖子");
        call("seekhelp/comment/create", "accessToken", OTHER_TOKEN, "contentId", older,
                "commentType", "main", "content", "顶");
        SeekhelpSectionActivity forum = openForum();
        ListViewLayout all = page(forum, "全部板块");
        // The default order is by latest reply. The older post has a comment, so it comes before
        // the newer post without one.
        assertEquals(List.of("先发的帖子", "后发的帖子"), contents(all));

        ((View) title(forum).getParent()).performClick();
        // The popup is not inside the activity's view tree, so it is fetched from the application
        // shadow as the latest popup window.
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        popup.findViewById(R.id.sk_item_newtopic).performClick();
        // sk_item_newtopic sorts by posting time, which puts the later post first. sk_item_newrep
        // restores the reply order.
        await(() -> contents(all).get(0).equals("后发的帖子"));
        popup.findViewById(R.id.sk_item_newrep).performClick();
        await(() -> contents(all).get(0).equals("先发的帖子"));
    }

    @Test
    public void pullingTheListDownRefreshesIt() throws Exception {
        SeekhelpSectionActivity forum = openForum();
        ListViewLayout all = page(forum, "全部板块");
        assertTrue(contents(all).isEmpty());
        // The post is published only after the list has loaded empty, so only a refresh can show
        // it.
        publish(OTHER_TOKEN, "11", "刚发的帖子");

        ListView list = all.getListView();
        long now = SystemClock.uptimeMillis();
        // This is a downward drag from y 10 to y 400, 390 pixels in all. The list layout treats it
        // as a pull-down, which triggers a refresh.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, 400, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 400, 0));
        await(() -> contents(all).equals(List.of("刚发的帖子")));
    }

    @Test
    public void moreLoadsPageByPageUntilAnEmptyPage() throws Exception {
        signIn();
        // With a page size of 2, the four posts fill two pages, and the first page holds the two
        // newest, 四 and 三.
        SeekhelpUtil.LIST_PAGE_COUNT = 2;
        for (String content : new String[] {"一", "二", "三", "四"}) {
            publish(OTHER_TOKEN, "11", content);
        }
        SeekhelpSectionActivity forum = openForum();
        ListViewLayout all = page(forum, "全部板块");
        assertEquals(List.of("四", "三"), contents(all));

        loadMore(all);
        await(() -> contents(all).size() == 4);
        // Clicking praise on a row that load more added shows those rows work, and the order stays
        // unchanged afterwards.
        rows(all).get(3).holder.findViewById(R.id.ll_praise_layout).performClick();
        assertEquals(List.of("四", "三", "二", "一"), contents(all));
        loadMore(all);
        // The third page comes back empty. That gives the no-more-data toast, and nothing is
        // appended.
        await(() -> string(R.string.seekhelp4_no_more_data).equals(toast()));
        assertEquals(4, contents(all).size());
    }

    @Test
    public void withoutNetworkTheCacheShowsAndWithoutCacheTheFailureCoverReloads() throws Exception {
        server.stop();
        SeekhelpSectionActivity first = startForum();
        // With no network and no cache, the list shows a failure cover whose text, when clicked,
        // retries the load.
        await(() -> text(first.getWindow().getDecorView(), "加载失败，点击重试") != null);
        restartServer();
        publish(OTHER_TOKEN, "11", "缓存里的帖子");
        // The retry loads from the restarted server. This also stores the post in the cache the
        // second forum reads.
        text(first.getWindow().getDecorView(), "加载失败，点击重试").performClick();
        await(() -> page(first, "全部板块") != null && page(first, "全部板块").isNetWorkData());
        first.finish();
        server.stop();

        // A new forum is started with the server stopped again. It now has a cache, so both the
        // tabs and the post are expected to come from it.
        SeekhelpSectionActivity forum = startForum();
        await(() -> page(forum, "全部板块") != null && !contents(page(forum, "全部板块")).isEmpty());
        // settle lets pending work finish before asserting, so a late failure cover would still be
        // caught.
        settle();
        assertEquals(List.of("全部板块", "生活求助", "交通出行"), tabs(forum));
        ListViewLayout all = page(forum, "全部板块");
        assertEquals(List.of("缓存里的帖子"), contents(all));
        assertNull(text(all, "加载失败，点击重试"));
    }

    @Test
    public void noSectionsFromTheServerShowTheEmptyCover() {
        // The test expects the server to offer no sections for sortId 9, which leaves the empty
        // cover. finally puts back 1 so later tests see the sections again.
        DDConfig.appConfig.appInfo.sortId = "9";
        try {
            SeekhelpSectionActivity forum = startForum();
            await(() -> text(forum.getWindow().getDecorView(), "暂无数据") != null);
        } finally {
            DDConfig.appConfig.appInfo.sortId = "1";
        }
    }

    @Test
    public void rejectedTokenClearsTheUserSignsInAgainAndKeepsShownRows() {
        DDUserBean stale = new DDUserBean();
        stale.memberId = "101";
        stale.accessToken = "expired";
        // A saved user whose token the server rejects.
        DDUserSharePreference.getSp().saveUser(stale);
        startForum();
        await(() -> string(R.string.seekhelp4_re_login).equals(toast()));
        // After the re_login toast, the stored token has been replaced with member 101's token, so
        // the user was signed in again.
        assertEquals("seed-token-101", DDUserSharePreference.getSp().getToken());

        publish(OTHER_TOKEN, "11", "一");
        publish(OTHER_TOKEN, "11", "二");
        // With a page size of 1, the two posts give one row at first, and load more asks for the
        // second page.
        SeekhelpUtil.LIST_PAGE_COUNT = 1;
        ListViewLayout all = page(openForum(), "全部板块");
        // The token goes stale only after the first page is shown, so the rejection hits the
        // load-more request.
        DDUserSharePreference.getSp().saveUser(stale);
        loadMore(all);
        await(() -> !"expired".equals(DDUserSharePreference.getSp().getToken()));
        settle();
        // The row already shown stays, and no empty cover appears, though the rejected page adds
        // nothing.
        assertEquals(List.of("二"), contents(all));
        assertNull(text(all, "暂无数据"));
    }

    @Test
    public void rowShowsThePostWithItsCommentsAndDeleteOnlyOnOwnPosts() throws Exception {
        String token = signIn();
        // This post is published first, but its comment puts it first under the default
        // latest-reply order.
        String mine = publish(token, "11", "我的帖子");
        publish(OTHER_TOKEN, "12", "别人的帖子");
        call("seekhelp/comment/create", "accessToken", OTHER_TOKEN, "contentId", mine,
                "commentType", "main", "content", "我来帮你");
        SeekhelpSectionActivity forum = openForum();
        List<SeekhelpItem> rows = rows(page(forum, "全部板块"));
        View own = rows.get(0).holder;
        assertEquals("小林", text(own, R.id.sk_detail_name));
        // The "11" section's name is shown before the post text.
        assertEquals("   生活求助     我的帖子", text(own, R.id.sk_detail_content));
        assertEquals("评论 1", text(own, R.id.ll_comment_layout));
        assertEquals("一楼  阿梅：我来帮你", text(own, R.id.sk_comment_item));
        // The delete button is visible only on the signed-in member's own post.
        assertEquals(View.VISIBLE, own.findViewById(R.id.ll_delete_layout).getVisibility());
        assertEquals(View.GONE, rows.get(1).holder.findViewById(R.id.ll_delete_layout).getVisibility());

        // The content text carries clickable spans. spans[1] opens the post detail, and spans[0]
        // switches to the post's section tab.
        ClickableSpan[] spans = spans(own);
        spans[1].onClick(own.findViewById(R.id.sk_detail_content));
        IntentForResult detail = shadowOf(forum).getNextStartedActivityForResult();
        assertEquals(SeekhelpDetailActivity.class.getName(), detail.intent.getComponent().getClassName());
        // requestCode is masked with 0xffff because the support library puts a fragment index in
        // the upper 16 bits of requests that fragments start. The low 16 bits hold the code the
        // fragment used.
        assertEquals(SeekhelpUtil.INTENT_DETAIL, detail.requestCode & 0xffff);
        spans[0].onClick(own.findViewById(R.id.sk_detail_content));
        await(() -> "生活求助".equals(title(forum).getText().toString()));
    }

    private static ClickableSpan[] spans(View row) {
        Spanned content = (Spanned) ((TextView) row.findViewById(R.id.sk_detail_content)).getText();
        return content.getSpans(0, content.length(), ClickableSpan.class);
    }

    @Test
    public void praiseAndUnpraiseReachTheServer() throws Exception {
        String token = signIn();
        String id = publish(OTHER_TOKEN, "11", "求赞");
        SeekhelpSectionActivity forum = openForum();
        View row = rows(page(forum, "全部板块")).get(0).holder;
        row.findViewById(R.id.ll_praise_layout).performClick();
        // The label is asserted without waiting, so the row changes at once. Only the server count
        // needs await.
        assertEquals("已赞 1", text(row, R.id.ll_praise_layout));
        await(() -> jointNum(id, token).equals("1"));
        row.findViewById(R.id.ll_praise_layout).performClick();
        assertEquals("赞 0", text(row, R.id.ll_praise_layout));
        await(() -> jointNum(id, token).equals("0"));
    }

    static String jointNum(String id, String token) {
        // The token goes in the query string so the server reports the count for that member. An
        // empty token reads it as a signed-out caller.
        String data = DDJsonUtils.parseJsonBykey(call("seekhelp/detail/" + id + "?accessToken=" + token), "data");
        return DDJsonUtils.parseJsonBykey(data, "jointNum");
    }

    @Test
    public void deletingOwnPostAfterConfirmRemovesItHereAndOnTheServer() throws Exception {
        publish(signIn(), "11", "要删的帖子");
        SeekhelpSectionActivity forum = openForum();
        ListViewLayout all = page(forum, "全部板块");
        rows(all).get(0).holder.findViewById(R.id.ll_delete_layout).performClick();
        text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
        // The row goes right after the confirm, before the server has finished, which is why only
        // the server check waits.
        assertTrue(contents(all).isEmpty());
        await(() -> call("seekhelp/1/seekhelp").contains("\"content\":[]"));
    }

    @Test
    public void commentFromTheSheetIsStoredAndShowsUnderThePost() throws Exception {
        signIn();
        String id = publish(OTHER_TOKEN, "11", "求评论");
        SeekhelpSectionActivity forum = openForum();
        ListViewLayout all = page(forum, "全部板块");
        rows(all).get(0).holder.findViewById(R.id.ll_comment_layout).performClick();
        IntentForResult started = shadowOf(forum).getNextStartedActivityForResult();

        SeekhelpCommentCreateActivity sheet = org.robolectric.Robolectric
                .buildActivity(SeekhelpCommentCreateActivity.class, started.intent).setup().get();
        sheet.findViewById(R.id.comment_submit).performClick();
        // An empty submit only toasts tip_no_content. The sheet stays open and sends nothing.
        assertEquals(string(R.string.tip_no_content), toast());
        ((TextView) sheet.findViewById(R.id.comment_edit_input)).setText("我知道");
        sheet.findViewById(R.id.comment_submit).performClick();
        await(sheet::isFinishing);
        assertTrue(call("seekhelp/detail/" + id).contains("我知道"));

        // Handing the sheet's result back lets the row show the new comment as 一楼 and raise its
        // count to 1, without a reload.
        shadowOf(forum).receiveResult(started.intent, shadowOf(sheet).getResultCode(), shadowOf(sheet).getResultIntent());
        assertEquals("一楼  小林：我知道", text(rows(all).get(0).holder, R.id.sk_comment_item));
        assertEquals("评论 1", text(rows(all).get(0).holder, R.id.ll_comment_layout));
    }

    @Test
    public void shareOffersThePostText() throws Exception {
        signIn();
        publish(OTHER_TOKEN, "11", "分享这个帖子");
        SeekhelpSectionActivity forum = openForum();
        rows(page(forum, "全部板块")).get(0).holder.findViewById(R.id.ll_share_layout).performClick();
        Intent chooser = shadowOf(forum).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The chooser wraps the send intent, whose text begins with the post's content.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("分享这个帖子"));
    }

    @Test
    public void authorMenusAndEditOpenTheirScreens() throws Exception {
        signIn();
        publish(OTHER_TOKEN, "11", "看看作者");
        SeekhelpSectionActivity forum = openForum();
        // Clicking the author's head opens that author's page. The post came from OTHER_TOKEN,
        // whose member id is 102.
        rows(page(forum, "全部板块")).get(0).holder.findViewById(R.id.sk_detail_head).performClick();
        Intent page = shadowOf(forum).getNextStartedActivity();
        assertEquals(SeekhelpPageActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("102", page.getStringExtra(SeekhelpUtil.MEMBER_ID));

        menu(forum, 0).performClick();
        Intent own = shadowOf(forum).getNextStartedActivity();
        assertEquals(SeekhelpPageActivity.class.getName(), own.getComponent().getClassName());
        // The first action bar menu opens the member's own page, which is shown by the absence of
        // a MEMBER_ID extra.
        assertFalse(own.hasExtra(SeekhelpUtil.MEMBER_ID));

        // The section tab is visited and then the all tab is chosen again, so publishing starts
        // from the all tab.
        text(forum.getWindow().getDecorView(), "交通出行").performClick();
        await(() -> page(forum, "交通出行") != null && page(forum, "交通出行").isNetWorkData());
        text(forum.getWindow().getDecorView(), "全部板块").performClick();
        menu(forum, 1).performClick();
        IntentForResult publish = shadowOf(forum).getNextStartedActivityForResult();
        assertEquals(SeekhelpUtil.INTENT_PUBLISH, publish.requestCode & 0xffff);
        // The publish screen receives all three section entries. It gets no preselected section
        // because the all tab is current.
        assertEquals(3, ((List<?>) publish.intent.getSerializableExtra(SeekhelpUtil.SECTION_LIST)).size());
        assertFalse(publish.intent.hasExtra(SeekhelpUtil.SECTION_DATA));
    }

    @Test
    public void signedOutActionsAskToSignInFirst() throws Exception {
        String id = publish(OTHER_TOKEN, "11", "没登录");
        SeekhelpSectionActivity forum = openForum();
        rows(page(forum, "全部板块")).get(0).holder.findViewById(R.id.ll_praise_layout).performClick();
        // A signed-out praise only toasts check_after_login.
        assertEquals(string(R.string.seekhelp4_check_after_login), toast());
        // The member is signed in afterwards, but the praise that led there was not sent: the
        // server count read below stays 0.
        assertTrue(DDUserSharePreference.getSp().isLogin());
        settle();
        assertEquals("0", jointNum(id, ""));
    }

    @Test
    public void actionBarAvatarFollowsTheSignedInMember() {
        SeekhelpSectionActivity forum = openForum();
        Fragment shown = forum.getSupportFragmentManager().findFragmentById(R.id.detail_container);
        // Detaching and reattaching the fragment rebuilds its view, including the avatar in the
        // action bar menu, before the avatar is read.
        forum.getSupportFragmentManager().beginTransaction().detach(shown).commit();
        forum.getSupportFragmentManager().executePendingTransactions();
        forum.getSupportFragmentManager().beginTransaction().attach(shown).commit();
        forum.getSupportFragmentManager().executePendingTransactions();
        RoundImageView avatar = (RoundImageView) menu(forum, 0);
        // Signed out, the avatar slot shows the user_center_nor drawable. After goToLogin it
        // switches to the default portrait.
        assertEquals(R.drawable.seekhelp4_user_center_nor, shadowOf(avatar.getDrawable()).getCreatedFromResId());
        DDController.goToLogin(forum);
        await(() -> shadowOf(avatar.getDrawable()).getCreatedFromResId() == R.drawable.seekhelp4_default_portrait);
    }
}
