/*
 * Section record whose sort_id and seekhelp_total arrive as strings and whose isChoose flag starts
 * false.
 */
package com.alsavo.app.mc4.bean;

import com.alsavo.commons.bean.DDImage;

import java.io.Serializable;

public class SeekhelpSectionBean implements Serializable {
    public String id;
    public String name;
    public String sort_id;
    public String seekhelp_total;
    public DDImage avatar;
    public boolean isChoose = false;
}
