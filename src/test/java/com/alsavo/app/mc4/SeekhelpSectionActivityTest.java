/*
 * Tests the forum screen's tabs and section switching. Switching is driven through switchSection
 * with beans that carry only an id. The tests check which fragment sits in detail_container, the
 * title, and the tab list. One test switches away and back to confirm the first fragment instance
 * is reused. Another recreates the activity to check that only the restored section's fragment
 * comes back.
 */
package com.alsavo.app.mc4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.alsavo.app.mc4.bean.SeekhelpSectionBean;
import com.alsavo.ui.R;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

public class SeekhelpSectionActivityTest extends ForumTestBase {

    @Test
    public void forumShowsServerSectionsAsTabsAfterAllSections() {
        // The fixed 全部板块 tab comes first, then the server's sections in server order.
        assertEquals(List.of("全部板块", "生活求助", "交通出行"), tabs(openForum()));
    }

    @Test
    public void switchSectionShowsItsSectionsTabReusesEarlierFragmentsAndBackCloses() {
        SeekhelpSectionActivity forum = openForum();
        // The first fragment is kept so it can be compared by identity after switching away and
        // back.
        Fragment first = shown(forum);
        forum.switchSection(section("12"));
        await(() -> shown(forum) != first && page(forum, "交通出行") != null && page(forum, "交通出行").isNetWorkData());
        assertNotSame(first, shown(forum));
        // The bean passed in has no name, so the title 交通出行 must come from the forum's own section
        // data for id 12.
        assertEquals("交通出行", title(forum).getText().toString());

        forum.switchSection(section("1"));
        // The condition requires the very same instance as before, which shows the earlier
        // fragment is reused rather than rebuilt.
        await(() -> shown(forum) == first && page(forum, "全部板块") != null);
        assertEquals(List.of("全部板块", "生活求助", "交通出行"), tabs(forum));
        ((ViewGroup) actionBar(forum).getChildAt(0)).getChildAt(0).performClick();
        assertTrue(forum.isFinishing());
    }

    @Test
    public void recreatedForumHoldsOnlyTheRestoredSectionAndSwitchesOn() {
        ActivityController<SeekhelpSectionActivity> controller = forum().setup();
        controller.get().switchSection(section("12"));
        controller.recreate();
        SeekhelpSectionActivity forum = controller.get();
        await(() -> page(forum, "交通出行") != null && page(forum, "交通出行").isNetWorkData());
        // After recreation, detail_container holds one child: the restored section 12, and no copy
        // of the first section.
        assertEquals(1, ((ViewGroup) forum.findViewById(R.id.detail_container)).getChildCount());
        forum.switchSection(section("1"));
        // Pending transactions are run so that shown() reflects the switch right away, without
        // waiting.
        forum.getSupportFragmentManager().executePendingTransactions();
        assertEquals("1", ((SeekhelpSectionBean) shown(forum).getArguments()
                .getSerializable(SeekhelpUtil.SECTION_DATA)).id);
    }

    private static Fragment shown(SeekhelpSectionActivity forum) {
        return forum.getSupportFragmentManager().findFragmentById(R.id.detail_container);
    }

    /**
     * Only id is set and name stays null, so any title the forum shows for it comes from
     * elsewhere.
     */
    private static SeekhelpSectionBean section(String id) {
        SeekhelpSectionBean bean = new SeekhelpSectionBean();
        bean.id = id;
        return bean;
    }
}
