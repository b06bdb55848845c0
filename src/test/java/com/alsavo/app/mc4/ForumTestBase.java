/*
 * Shared helpers for Robolectric tests of the forum screens against a local SeekhelpServer. Before
 * each test a server starts; the first one gets a port from the server and records it in the
 * seekhelp.api.host system property. Later tests reuse that port. After each test the server stops
 * and the static SeekhelpUtil counters are reset. The helpers run the main looper while waiting
 * for HTTP answers, call the server directly as another client would, sign in a seed member, open
 * the forum activity, and find tabs, rows, titles and texts by walking the view tree.
 */
package com.alsavo.app.mc4;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alsavo.app.mc4.bean.SeekhelpColumnBean;
import com.alsavo.app.mc4.bean.SeekhelpDetailBean;
import com.alsavo.app.mc4.bean.SeekhelpSectionBean;
import com.alsavo.app.mc4.widget.SeekhelpItem;
import com.alsavo.commons.bean.DDUserBean;
import com.alsavo.commons.config.DDModule;
import com.alsavo.commons.constants.DDConstants;
import com.alsavo.server.SeekhelpServer;
import com.alsavo.ui.context.DDUserSharePreference;
import com.alsavo.ui.listview.ListViewLayout;
import com.alsavo.ui.view.DDActionBar;
import com.alsavo.utils.DDJsonUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Each test gets a new forum server on the port that DDConstants.API_HOST names. */
@RunWith(RobolectricTestRunner.class)
public abstract class ForumTestBase {
    protected static final String OTHER_TOKEN = "seed-token-102";
    /**
     * Static so it carries over between tests; 0 until the first server has started.
     */
    protected static int port;
    protected SeekhelpServer server;

    @Before
    public void startServer() throws IOException {
        // With port 0 the server picks the port, which is then read back and kept for every later
        // start.
        server = SeekhelpServer.start(port);
        if (port == 0) {
            port = server.port();
            System.setProperty("seekhelp.api.host", "http://localhost:" + port + "/");
        }
    }

    @After
    public void stopServer() {
        server.stop();
        // Statics outlive each test, so they are reset: the page size goes back to 20, and the
        // open-page count to 0 in case pages were left undestroyed.
        SeekhelpUtil.LIST_PAGE_COUNT = 20;
        SeekhelpUtil.OPEN_PAGE_COUNT = 0;
    }

    protected void restartServer() throws IOException {
        server.stop();
        // Restarts on the same port so the address the app uses stays valid.
        server = SeekhelpServer.start(port);
    }

    /** Runs the main thread until the condition holds. */
    protected static void await(BooleanSupplier condition) {
        // Up to 300 rounds, each advancing the looper's clock by 100ms and then sleeping 20ms so
        // network threads can answer. The sleeps alone add up to about 6 seconds before the test
        // fails.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }

    /** Lets pending requests come back. */
    protected static void settle() {
        // Waits about 600ms of real time while the looper keeps running.
        long end = System.currentTimeMillis() + 600;
        await(() -> System.currentTimeMillis() > end);
    }

    /** Calls the server as another client would; form fields as key, value, ... */
    protected static String call(String path, String... form) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(DDConstants.API_HOST + path).openConnection();
            // With form fields, setDoOutput turns the request into a POST carrying them; without
            // any, it stays a GET.
            if (form.length > 0) {
                StringBuilder body = new StringBuilder();
                for (int i = 0; i < form.length; i += 2) {
                    // form must hold key and value pairs, or the index runs past its end. Only
                    // values are URL-encoded, and a trailing & is left.
                    body.append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8")).append('&');
                }
                connection.setDoOutput(true);
                connection.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            // An HTTP error status makes getInputStream throw, and that surfaces as
            // UncheckedIOException.
            return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Publishes a post as the member with the token; returns its id. */
    protected static String publish(String token, String sectionId, String content) {
        // Reads the response's data object, then the id inside it.
        String data = DDJsonUtils.parseJsonBykey(call("seekhelp/create", "accessToken", token,
                "section_id", sectionId, "content", content), "data");
        return DDJsonUtils.parseJsonBykey(data, "id");
    }

    /** Signs in the first seed member, as the sign-in stand-in does; returns the token. */
    protected static String signIn() {
        // Saves the first member from the seed file into the app's user preference and returns its
        // access token.
        DDUserBean user = DDJsonUtils.parseBean(SeekhelpServer.readSeed().getAsJsonArray("members")
                .get(0).toString(), DDUserBean.class);
        DDUserSharePreference.getSp().saveUser(user);
        return user.accessToken;
    }

    /** Opens the forum as the app shell does and waits for the first tab's posts. */
    protected static SeekhelpSectionActivity openForum() {
        SeekhelpSectionActivity forum = startForum();
        // Waits until the 全部板块 tab's list exists and has received data from the network.
        await(() -> page(forum, "全部板块") != null && page(forum, "全部板块").isNetWorkData());
        return forum;
    }

    protected static SeekhelpSectionActivity startForum() {
        // setup takes the activity through create, start and resume.
        return forum().setup().get();
    }

    protected static ActivityController<SeekhelpSectionActivity> forum() {
        SeekhelpSectionBean all = new SeekhelpSectionBean();
        all.id = "1";
        all.name = "全部板块";
        // The intent carries a new DDModule under module and the 全部板块 section with id 1.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SeekhelpSectionActivity.class)
                .putExtra("module", new DDModule()).putExtra(SeekhelpUtil.SECTION_DATA, all);
        return Robolectric.buildActivity(SeekhelpSectionActivity.class, intent);
    }

    /** The texts of the tabs. */
    protected static List<String> tabs(SeekhelpSectionActivity forum) {
        List<String> tabs = new ArrayList<String>();
        for (RadioButton tab : views(forum.getWindow().getDecorView(), RadioButton.class)) {
            tabs.add(tab.getText().toString());
        }
        return tabs;
    }

    /** The title in the action bar. */
    protected static TextView title(Activity screen) {
        // The title is the first TextView under the action bar's second child; menu looks under
        // its third child.
        return views(actionBar(screen).getChildAt(1), TextView.class).get(0);
    }

    /** The action bar's menu at that place, left first. */
    protected static View menu(Activity screen, int index) {
        return ((ViewGroup) actionBar(screen).getChildAt(2)).getChildAt(index);
    }

    protected static DDActionBar actionBar(Activity screen) {
        return views(screen.getWindow().getDecorView(), DDActionBar.class).get(0);
    }

    /** The contents of the posts that a tab holds, top first. */
    protected static List<String> contents(ListViewLayout page) {
        List<String> contents = new ArrayList<String>();
        // Every adapter item is expected to be a SeekhelpDetailBean, otherwise the cast fails.
        for (Object post : page.getListView().getMyAdapter().items) {
            contents.add(((SeekhelpDetailBean) post).content);
        }
        return contents;
    }

    /** The first view under root that shows the text. */
    protected static TextView text(View root, String text) {
        for (TextView view : views(root, TextView.class)) {
            // Exact match on the whole text, first in depth-first order; null when nothing
            // matches.
            if (view.getText().toString().equals(text)) {
                return view;
            }
        }
        return null;
    }

    /** The text of the view with that id under root. */
    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** The list of the tab with that name, once the pager holds it. */
    protected static ListViewLayout page(SeekhelpSectionActivity forum, String tab) {
        for (View view : views(forum.getWindow().getDecorView(), ListViewLayout.class)) {
            // Tab lists are tagged with their SeekhelpColumnBean and matched by name; null while
            // the pager has not created that tab.
            if (view.getTag() != null && tab.equals(((SeekhelpColumnBean) view.getTag()).name)) {
                return (ListViewLayout) view;
            }
        }
        return null;
    }

    /** The rows that the list shows, top first. */
    protected static List<SeekhelpItem> rows(ListViewLayout page) {
        ListView list = page.getListView();
        // Measuring and laying out at 320 by 2000 makes the ListView create child views, so only
        // rows that fit in that height are returned.
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 2000);
        List<SeekhelpItem> rows = new ArrayList<SeekhelpItem>();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).getTag() instanceof SeekhelpItem) {
                rows.add((SeekhelpItem) list.getChildAt(i).getTag());
            }
        }
        return rows;
    }

    /** Taps the list's footer, which loads the next page. */
    protected static void loadMore(ListViewLayout page) {
        ListView list = page.getListView();
        // The footer is the adapter's last position; getView builds a fresh view for it and clicks
        // that view.
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
    }

    /**
     * Depth-first and in child order, with root itself included when it has the type.
     */
    protected static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<T>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }
}
