/*
 * Tests the publish screen against the forum server: one test posts text with a picture and
 * follows it back into the forum tab, one sends empty text, and one sends with the server stopped.
 * The first test passes the same started intent through three steps. It is captured from the
 * forum's start-for-result, used to build the publish activity, and then handed back to the forum
 * with RESULT_OK. Server state is checked directly through call() on the seekhelp listing, not
 * only through the screen.
 */
package com.alsavo.app.mc4;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alsavo.app.mc4.bean.SeekhelpSectionBean;
import com.alsavo.commons.constants.DDConstants;
import com.alsavo.http.NetCode;
import com.alsavo.ui.R;
import com.alsavo.ui.listview.ListViewLayout;
import com.alsavo.utils.DDJsonUtils;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class SeekhelpPublishActivityTest extends ForumTestBase {

    @Test
    public void postWithPictureGoesIntoTheActiveSectionAndTopsItsTab() throws Exception {
        signIn();
        SeekhelpSectionActivity forum = openForum();
        // The 交通出行 tab is chosen first, so it is the active section when the publish screen is
        // opened from the menu.
        text(forum.getWindow().getDecorView(), "交通出行").performClick();
        await(() -> page(forum, "交通出行") != null && page(forum, "交通出行").isNetWorkData());
        // Menu item 1 starts the publish screen for a result; its intent is taken at once so it
        // can be replayed below.
        menu(forum, 1).performClick();
        IntentForResult started = shadowOf(forum).getNextStartedActivityForResult();

        SeekhelpPublishActivity publish = Robolectric.buildActivity(SeekhelpPublishActivity.class,
                started.intent).setup().get();
        byte[] picture = "picture bytes".getBytes(StandardCharsets.UTF_8);
        File file = new File(publish.getCacheDir(), "photo.png");
        Files.write(file.toPath(), picture);
        // The add-image click starts a picker activity, which the test answers itself with
        // RESULT_OK and the file's URI.
        publish.findViewById(R.id.publish_add_image).performClick();
        shadowOf(publish).receiveResult(shadowOf(publish).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(file)));
        ((EditText) publish.findViewById(R.id.publish_content)).setText("车站在哪");
        text(actionBar(publish), "发送").performClick();
        await(publish::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(publish).getResultCode());

        // Delivering the result under the same intent the forum started lets the forum refresh the
        // tab it opened the screen from.
        shadowOf(forum).receiveResult(started.intent, Activity.RESULT_OK, null);
        ListViewLayout tab = page(forum, "交通出行");
        // The tab must hold exactly the new post, and nothing else, for the wait to end.
        await(() -> contents(tab).equals(List.of("车站在哪")));
        assertEquals(1, ((ViewGroup) rows(tab).get(0).holder.findViewById(R.id.sk_detail_images)).getChildCount());
        // The server is asked for section 12 directly, which the section tests show is 交通出行; this
        // proves the post landed in the active section. The first post's first contentImage URL is
        // then read.
        String url = JsonParser.parseString(call("seekhelp/1/seekhelp?section_id=12")).getAsJsonObject()
                .getAsJsonObject("data").getAsJsonArray("content").get(0).getAsJsonObject()
                .getAsJsonArray("contentImage").get(0).getAsJsonObject().get("url").getAsString();
        assertTrue(url.startsWith(DDConstants.API_HOST));
        assertArrayEquals(picture, new URL(url).openStream().readAllBytes());
    }

    @Test
    public void emptyTextShowsTheTipAndSendsNothing() throws Exception {
        signIn();
        SeekhelpPublishActivity publish = open();
        // With no text entered, the send click must stop before any request.
        text(actionBar(publish), "发送").performClick();
        assertEquals(string(R.string.tip_no_content), toast());
        // After settling, the screen must still be open, and the server listing must still have an
        // empty content array.
        settle();
        assertFalse(publish.isFinishing());
        assertTrue(call("seekhelp/1/seekhelp").contains("\"content\":[]"));
    }

    @Test
    public void serverFailureKeepsTheScreenAndSaysSo() throws Exception {
        signIn();
        SeekhelpPublishActivity publish = open();
        ((EditText) publish.findViewById(R.id.publish_content)).setText("发不出去");
        // Stopping the server makes the post fail at the connection, so the error path is taken.
        server.stop();
        TextView send = text(actionBar(publish), "发送");
        send.performClick();
        // Send is disabled while the request is pending and must be enabled again once the failure
        // toast shows.
        assertFalse(send.isClickable());
        await(() -> NetCode.NET_ERROR.codeStr.equals(toast()));
        assertFalse(publish.isFinishing());
        assertTrue(send.isClickable());
    }

    /** Opened as the forum's 全部板块 tab opens it. */
    private static SeekhelpPublishActivity open() throws Exception {
        // The list is built from the data field of the server's section list, in server order.
        ArrayList<SeekhelpSectionBean> sections = DDJsonUtils.parseList(DDJsonUtils.parseJsonBykey(
                call("seekhelp/section/list/1"), "data"), SeekhelpSectionBean.class);
        // An empty bean is put first so the list matches the forum's tab order, where 全部板块 comes
        // before the server sections.
        sections.add(0, new SeekhelpSectionBean());
        return Robolectric.buildActivity(SeekhelpPublishActivity.class, new Intent()
                .putExtra(SeekhelpUtil.SECTION_LIST, sections)).setup().get();
    }
}
