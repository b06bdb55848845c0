/*
 * Plain serializable record of one related item: who acted, when, its text, an orgContent text and
 * any images, all public and unchecked.
 */
package com.alsavo.app.mc4.bean;

import com.alsavo.commons.bean.DDImage;

import java.io.Serializable;
import java.util.ArrayList;

public class PageRelateMeBean implements Serializable{
	public String cid;
	public String type;
	public String memberId;
	public String memberName;
	public DDImage memberAvatar;
	public String createTime;
	public ArrayList<DDImage> contentImage;
	public String content;
	public String orgContent;
}
