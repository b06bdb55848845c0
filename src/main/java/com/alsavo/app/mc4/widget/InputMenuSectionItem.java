/*
 * Menu row for one SeekhelpSectionBean: the constructor inflates the layout and binds the named
 * views, and setData shows the section name, an overlay view when the section is chosen, and its
 * avatar through DDImageLoader.
 */
package com.alsavo.app.mc4.widget;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.alsavo.app.mc4.bean.SeekhelpSectionBean;
import com.alsavo.commons.bean.DDImage;
import com.alsavo.image.DDImageConfig;
import com.alsavo.image.DDImageLoader;
import com.alsavo.ui.R;
import com.alsavo.ui.context.DDUIApplication;
import com.alsavo.ui.listview.ViewHolder;
import com.alsavo.ui.utils.InjectByName;
import com.alsavo.ui.utils.Injection;
import com.alsavo.ui.view.RoundImageView;

public class InputMenuSectionItem extends ViewHolder {

    @InjectByName
    private RoundImageView menu_section_header;
    @InjectByName
    private TextView menu_section_name;
    @InjectByName
    private TextView menu_section_header_bg;  //渲染背景色

    public InputMenuSectionItem(Context context) {
        super(context);
        holder = DDUIApplication.getView(R.layout.seekhelp4_input_menu_section_item);
        // Must follow the holder assignment, because holder is the view it is given to search.
        Injection.init2(this, holder);
    }

    @Override
    public void setData(int position, Object data) {
        SeekhelpSectionBean item = (SeekhelpSectionBean) data;
        menu_section_name.setText(item.name);
        // The overlay is set on every bind, so a recycled row never keeps the previous section's
        // chosen state.
        if (item.isChoose) {
            menu_section_header_bg.setVisibility(View.VISIBLE);
        } else {
            menu_section_header_bg.setVisibility(View.GONE);
        }
        DDImage img = item.avatar;
        // A null avatar gives an empty URL instead of a null dereference; the config names the
        // default logo for both of its drawables.
        String url = img == null ? "" : img.getImageUrl(80);
        DDImageLoader.loadImage(url, menu_section_header, new DDImageConfig(R.drawable.seekhelp4_default_logo, R.drawable.seekhelp4_default_logo), null);
    }

}
