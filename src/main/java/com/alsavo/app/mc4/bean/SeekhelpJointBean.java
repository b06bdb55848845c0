/*
 * Record of one support entry: member, time, the commentId it points at, cid and jointType, all
 * public strings apart from the avatar.
 */
package com.alsavo.app.mc4.bean;

import com.alsavo.commons.bean.DDImage;

import java.io.Serializable;

public class SeekhelpJointBean implements Serializable {
    public String id;
    public String memberId;
    public String memberName;
    public DDImage memberAvatar;
    public String createTime;
    public String commentId;
    public String cid;
    public String jointType;
}
