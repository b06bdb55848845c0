/*
 * One entry of a mixed list, with its counts held as strings, an optional image list and a
 * PageBaseTime timeLine beside the post fields.
 */
package com.alsavo.app.mc4.bean;

import com.alsavo.commons.bean.DDImage;

import java.io.Serializable;
import java.util.ArrayList;

public class PageListDetailBean implements Serializable {
	public String id;
	public String sectionId;
	public String sectionName;
	public String memberId;
	public String memberName;
	public DDImage memberAvatar;
	public String content;
	public String seekhelpContent;
	public String createTime;
	public String commentNum;
	public String shareNum;
	public String jointNum;
	public String jointType;
	public String location;
	public boolean is_joint;
	public ArrayList<DDImage> contentImage;
	public String cid;
	public String commentType;
	public String sortId;
	public boolean isTimeShow = false;
	public int dataType;
	public PageBaseTime timeLine;
	public int more;
	public int paddingTop;
	/**
	 * Treats a missing image list as zero images, so callers need no null check.
	 */
	public int getImageCount() {
		return contentImage != null ? contentImage.size() : 0;
	}

}
