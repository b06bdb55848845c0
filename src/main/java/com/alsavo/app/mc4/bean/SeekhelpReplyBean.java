/*
 * One reply under a comment, with commentFid, commentType and sortId kept as strings beside the
 * author, text and time.
 */
package com.alsavo.app.mc4.bean;

import com.alsavo.commons.bean.DDImage;

import java.io.Serializable;

public class SeekhelpReplyBean implements Serializable {

    public String id;
    public String memberId;
    public String memberName;
    public String content;
    public String createTime;
    public DDImage memberAvatar;
    public String cid;
    public String commentFid;
    public String commentType;
    public String sortId;
}
