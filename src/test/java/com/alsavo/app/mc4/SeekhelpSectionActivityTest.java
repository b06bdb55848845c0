package com.alsavo.app.mc4;

import static org.junit.Assert.assertEquals;

import android.widget.RadioButton;

import com.alsavo.ui.R;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class SeekhelpSectionActivityTest extends ForumTestBase {

    @Test
    public void forumShowsServerSectionsAsTabsAfterAllSections() {
        SeekhelpSectionActivity forum = openForum();
        List<String> tabs = new ArrayList<String>();
        for (RadioButton tab : views(forum.findViewById(R.id.columns_view), RadioButton.class)) {
            tabs.add(tab.getText().toString());
        }
        assertEquals(List.of("全部板块", "生活求助", "交通出行"), tabs);
    }
}
