/*
 * Header data for a section (name, totals, avatar, background) together with its posts.
 */
package com.alsavo.app.mc4.bean;

import com.alsavo.commons.bean.DDImage;

import java.io.Serializable;
import java.util.ArrayList;

public class SeekhelpListBean implements Serializable {

    public String id;
    public String name;
    public int seekhelpTotal;
    public int memberTotal;
    public DDImage avatar;
    public DDImage background;
    private ArrayList<SeekhelpDetailBean> content;// 列表内容

    /**
     * Creates the post list on first call, so a page without content yields an empty list that can
     * be appended to.
     */
    public ArrayList<SeekhelpDetailBean> getList() {
        if (this.content == null) {
            this.content = new ArrayList<SeekhelpDetailBean>();
        }
        return this.content;
    }

}
