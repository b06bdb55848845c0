/*
 * Wraps a page of list entries together with a background image and two counts kept as strings;
 * the private entry list is created on first use by either method.
 */
package com.alsavo.app.mc4.bean;

import com.alsavo.commons.bean.DDImage;

import java.io.Serializable;
import java.util.ArrayList;

public class PageInfoBean implements Serializable {
	public DDImage background;
	public String count;
	public String relateNum;
	private ArrayList<PageListDetailBean> content;// 列表内容

	public ArrayList<PageListDetailBean> getList() {
		if (content == null) {
			content = new ArrayList<PageListDetailBean>();
		}
		return content;
	}

	public void addList(final ArrayList<PageListDetailBean> list) {
		if (content == null) {
			content = new ArrayList<PageListDetailBean>();
		}
		// A null list throws here, so callers with nothing to add should pass an empty list
		// instead.
		content.addAll(list);
	}
}
