/*
 * Tests the member home page, the per-day full list, the relate-me list, the open-page limit in
 * goToHomePage, and two pure helpers: parsePageList and Int_To_String.formatTo. openPage and
 * openMore build their screens and wait until the first ListViewLayout holds network data. items
 * reads that adapter's PageListDetailBean items, and row asks the adapter for a row view after
 * skipping the list's headers. Data is seeded on the server with call, using the base class's
 * member tokens.
 */
package com.alsavo.app.mc4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alsavo.app.mc4.bean.PageListDetailBean;
import com.alsavo.app.mc4.bean.SeekhelpDetailBean;
import com.alsavo.app.mc4.widget.Int_To_String;
import com.alsavo.ui.R;
import com.alsavo.ui.listview.ListViewLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

public class SeekhelpPageActivityTest extends ForumTestBase {

    @Test
    public void ownPageShowsHeaderTimelineByDayAndRelateMeEntry() throws Exception {
        String token = signIn();
        String mine = publish(token, "11", "我的求助");
        String theirs = publish(OTHER_TOKEN, "12", "别人的求助");
        comment(token, theirs, "我也想知道");
        call("seekhelp/joint/create", "accessToken", token, "contentId", theirs, "jointType", "main");
        comment(OTHER_TOKEN, mine, "试试这个");
        Activity page = openPage(null);
        assertEquals("小林", text(page.getWindow().getDecorView(), R.id.page_name));
        // The count covers only the member's own posts, so it is 1. The relate line counts the one
        // comment another member left on that post.
        assertEquals("帖子 1", text(page.getWindow().getDecorView(), R.id.page_count));
        assertEquals("1条与我相关的消息", text(page.getWindow().getDecorView(), R.id.page_relate));

        List<PageListDetailBean> timeline = items(page);
        // The timeline has three entries: the member's own post, the member's comment, and the
        // post the member praised. The last shows the praised post's content.
        assertEquals(3, timeline.size());
        assertEquals("我的求助", timeline.get(0).content);
        assertEquals("我也想知道", timeline.get(1).content);
        assertEquals("别人的求助", timeline.get(2).seekhelpContent);
        // Only the first entry of a day carries the day heading.
        assertTrue(timeline.get(0).isTimeShow);

        // Clicking a comment's content opens the detail of the post it was written on, not the
        // member's own post.
        rowView(page, 1).findViewById(R.id.mypage_comment_content).performClick();
        Intent detail = shadowOf(page).getNextStartedActivity();
        assertEquals(theirs, ((SeekhelpDetailBean) detail.getSerializableExtra(SeekhelpUtil.SEEKHELP_DATA)).id);
        page.findViewById(R.id.page_relate).performClick();
        Intent relate = shadowOf(page).getNextStartedActivity();
        assertEquals(SeekhelpRelateMe.class.getName(), relate.getComponent().getClassName());
        call("seekhelp/relateme/clear", "accessToken", token);
        // Once the relate-me entries are cleared on the server, returning from that screen reloads
        // the page, and the entry hides when there is nothing to show.
        shadowOf(page).receiveResult(relate, Activity.RESULT_CANCELED, null);
        await(() -> page.findViewById(R.id.page_relate).getVisibility() == View.GONE);
    }

    @Test
    public void moreOfADayOpensThatDaysFullListPageByPage() throws Exception {
        String token = signIn();
        String post = publish(OTHER_TOKEN, "11", "大家来评论");
        for (int i = 1; i <= 16; i++) {
            comment(token, post, String.valueOf(i));
        }
        Activity page = openPage(null);
        // The page shows only the three newest comments of the day. The last of them carries the
        // link with the day's total of 16.
        assertEquals(List.of("16", "15", "14"), contents(items(page)));
        TextView more = rowView(page, 2).findViewById(R.id.mypage_more_count);
        assertEquals("查看全部16个评论", more.getText().toString());
        more.performClick();

        // The page size is set before the full list is built. Its first page then holds 15
        // comments, and load more adds the 16th, the oldest, "1".
        SeekhelpUtil.LIST_PAGE_COUNT = 15;
        SeekhelpPageMoreActivity all = Robolectric.buildActivity(SeekhelpPageMoreActivity.class,
                shadowOf(page).getNextStartedActivity()).setup().get();
        await(() -> items(all).size() == 15);
        assertEquals("评论列表", title(all).getText().toString());
        loadMore(views(all.getWindow().getDecorView(), ListViewLayout.class).get(0));
        await(() -> items(all).size() == 16);
        settle();
        assertEquals("1", contents(items(all)).get(15));
        assertEquals(16, items(all).size());
    }

    @Test
    public void eachMembersFullListRefreshesFromItsOwnCache() throws Exception {
        publish(OTHER_TOKEN, "11", "阿梅的帖子");
        publish("seed-token-103", "12", "老周的帖子");
        Activity amei = openMore("102");
        // Both members' full lists are loaded, so both are cached before the server stops.
        openMore("103");
        server.stop();
        views(amei.getWindow().getDecorView(), ListViewLayout.class).get(0).onRefresh();
        settle();
        // The offline refresh shows this member's own cached rows, not those of the list loaded
        // last.
        assertEquals(List.of("阿梅的帖子"), contents(items(amei)));
    }

    @Test
    public void anotherMembersPageHasNoRelateMeEntry() throws Exception {
        signIn();
        publish(OTHER_TOKEN, "11", "阿梅的帖子");
        Activity page = openPage("102");
        assertEquals("阿梅", text(page.getWindow().getDecorView(), R.id.page_name));
        assertEquals(View.GONE, page.findViewById(R.id.page_relate).getVisibility());
        assertEquals(List.of("阿梅的帖子"), contents(items(page)));
    }

    @Test
    public void ownIdOpensOwnPageAndNoMoreThanFivePagesOpen() {
        signIn();
        Activity forum = Robolectric.buildActivity(Activity.class).setup().get();
        SeekhelpUtil.goToHomePage(forum, "101");
        // Asking for the signed-in member's own id opens the page without a MEMBER_ID, just like
        // the own-page menu.
        assertFalse(shadowOf(forum).getNextStartedActivity().hasExtra(SeekhelpUtil.MEMBER_ID));
        List<ActivityController<SeekhelpPageActivity>> pages = new ArrayList<>();
        // The loop runs from 0 through OPEN_PAGE_MAX, so OPEN_PAGE_MAX + 1 pages are created, one
        // over the limit.
        for (int i = 0; i <= SeekhelpUtil.OPEN_PAGE_MAX; i++) {
            pages.add(Robolectric.buildActivity(SeekhelpPageActivity.class).create());
        }
        SeekhelpUtil.goToHomePage(forum, "102");
        assertEquals(string(R.string.seekhelp4_page_limit), toast());
        // Over the limit, goToHomePage only toasts and starts nothing.
        assertNull(shadowOf(forum).getNextStartedActivity());

        // After two pages are destroyed, OPEN_PAGE_MAX - 1 remain open, so opening another page is
        // allowed again.
        pages.get(0).destroy();
        pages.get(1).destroy();
        SeekhelpUtil.goToHomePage(forum, "102");
        assertEquals("102", shadowOf(forum).getNextStartedActivity().getStringExtra(SeekhelpUtil.MEMBER_ID));
    }

    @Test
    public void relateMeListsOthersCommentsAndPraisesAndClears() throws Exception {
        String token = signIn();
        String mine = publish(token, "11", "有人吗");
        comment(OTHER_TOKEN, mine, "我在");
        call("seekhelp/joint/create", "accessToken", OTHER_TOKEN, "contentId", mine, "jointType", "main");
        SeekhelpRelateMe relate = Robolectric.buildActivity(SeekhelpRelateMe.class).setup().get();
        ListViewLayout list = views(relate.getWindow().getDecorView(), ListViewLayout.class).get(0);
        await(list::isNetWorkData);
        // The praise entry is listed before the comment entry on the same post.
        View praise = row(list, 0);
        View comment = row(list, 1);
        assertEquals(View.VISIBLE, praise.findViewById(R.id.seekhelp2_page_praise).getVisibility());
        assertEquals("我在", text(comment, R.id.seekhelp2_page_comment));
        assertEquals("有人吗", text(comment, R.id.seekhelp2_page_content));

        comment.performClick();
        assertEquals(mine, ((SeekhelpDetailBean) shadowOf(relate).getNextStartedActivity()
                .getSerializableExtra(SeekhelpUtil.SEEKHELP_DATA)).id);
        // Clicking the name opens the commenter's page with that member's id.
        comment.findViewById(R.id.seekhelp2_page_name).performClick();
        assertEquals("102", shadowOf(relate).getNextStartedActivity().getStringExtra(SeekhelpUtil.MEMBER_ID));

        // Clear empties both the shown list and the server's relate-me data.
        text(actionBar(relate), "清空").performClick();
        await(() -> list.getListView().getMyAdapter().getCount() == 0);
        assertTrue(call("seekhelp/relateme", "accessToken", token).contains("\"data\":[]"));
    }

    @Test
    public void parsePageListGroupsByDayMarksMoreAndReadsPraised() {
        // Each day has a formatTime object and a data object. The %s slots take the day number and
        // the body of that day's data.
        String day = "{\"formatTime\":{\"year\":\"2026\",\"month\":\"12\",\"day\":\"%s\"},\"data\":{%s}}";
        String result = "{\"relatemeNum\":\"2\",\"count\":\"1\",\"content\":["
                + String.format(day, "12", "\"seekhelp\":{\"data\":[{\"id\":\"1\",\"is_joint\":true,"
                        + "\"contentImage\":[{\"url\":\"http://x/1\"}]}]},"
                        + "\"comment\":{\"data\":[{\"content\":\"a\",\"is_joint\":true},{\"content\":\"b\"}],\"more\":5},"
                        + "\"joint\":{\"data\":[{\"cid\":\"1\"}],\"more\":1}")
                + "," + String.format(day, "11", "\"comment\":{\"data\":[{\"content\":\"c\"}],\"more\":1}") + "]}";
        // Worked example. Day 12 holds 1 post, 2 comments with more 5, and 1 praise with more 1.
        // Day 11 holds 1 comment with more 1. The result is five flat entries: dataType 1 for the
        // post, 2 for each comment and 3 for the praise. isTimeShow is true only on each day's
        // first entry. more is 5 on the last comment of day 12 and 0 elsewhere. is_joint comes
        // from each item, and the praise entry counts as true.
        List<PageListDetailBean> list = SeekhelpUtil.parsePageList(result).getList();
        List<String> shape = new ArrayList<String>();
        for (PageListDetailBean item : list) {
            shape.add(item.dataType + ":" + item.timeLine.day + ":" + item.isTimeShow + ":" + item.more + ":" + item.is_joint);
        }
        assertEquals(List.of("1:12:true:0:true", "2:12:false:0:true", "2:12:false:5:false",
                "3:12:false:0:true", "2:11:true:0:false"), shape);
    }

    @Test
    public void floorsAreWrittenInChinese() {
        List<String> floors = new ArrayList<String>();
        // 10 becomes 十 without a leading 一. 101 needs 零 for the missing tens. 110 keeps 一 before 十
        // after the hundreds.
        for (int floor : new int[] {1, 10, 12, 20, 21, 101, 110, 1000}) {
            floors.add(Int_To_String.formatTo(floor).toString());
        }
        assertEquals(List.of("一楼", "十楼", "十二楼", "二十楼", "二十一楼", "一百零一楼", "一百一十楼", "一千楼"), floors);
    }

    private static void comment(String token, String post, String text) throws Exception {
        call("seekhelp/comment/create", "accessToken", token, "contentId", post, "commentType", "main",
                "content", text);
    }

    private static Activity openPage(String memberId) {
        // A null memberId leaves out the extra, which opens the signed-in member's own page.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SeekhelpPageActivity.class);
        if (memberId != null) {
            intent.putExtra(SeekhelpUtil.MEMBER_ID, memberId);
        }
        Activity page = Robolectric.buildActivity(SeekhelpPageActivity.class, intent).setup().get();
        await(() -> views(page.getWindow().getDecorView(), ListViewLayout.class).get(0).isNetWorkData());
        return page;
    }

    private static Activity openMore(String memberId) {
        PageListDetailBean day = new PageListDetailBean();
        day.memberId = memberId;
        // The day is today's date, so the list asks for the day the test data was created on.
        day.timeLine = SeekhelpUtil.parseTime(LocalDate.now().toString());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SeekhelpPageMoreActivity.class)
                .putExtra(SeekhelpUtil.HOMEPAGE_DATA, day);
        Activity more = Robolectric.buildActivity(SeekhelpPageMoreActivity.class, intent).setup().get();
        await(() -> views(more.getWindow().getDecorView(), ListViewLayout.class).get(0).isNetWorkData());
        return more;
    }

    private static List<PageListDetailBean> items(Activity screen) {
        List<PageListDetailBean> items = new ArrayList<PageListDetailBean>();
        for (Object item : views(screen.getWindow().getDecorView(), ListViewLayout.class).get(0)
                .getListView().getMyAdapter().items) {
            items.add((PageListDetailBean) item);
        }
        return items;
    }

    private static List<String> contents(List<PageListDetailBean> items) {
        List<String> contents = new ArrayList<String>();
        for (PageListDetailBean item : items) {
            contents.add(item.content);
        }
        return contents;
    }

    private static View rowView(Activity screen, int position) {
        return row(views(screen.getWindow().getDecorView(), ListViewLayout.class).get(0), position);
    }

    /** The row view at that position of the list's own items. */
    private static View row(ListViewLayout list, int position) {
        ListView view = list.getListView();
        // The ListView's adapter wraps the item adapter with its headers, so the position is
        // shifted past them. A null convertView asks for a new row instead of reusing a shown one.
        return view.getAdapter().getView(position + view.getHeaderViewsCount(), null, view);
    }
}
