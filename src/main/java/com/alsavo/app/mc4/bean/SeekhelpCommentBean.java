/*
 * One comment with its counts as ints, a support flag defaulting to false, and two private child
 * lists, replies and supports, that are reached only through their getters.
 */
package com.alsavo.app.mc4.bean;

import com.alsavo.commons.bean.DDImage;

import java.io.Serializable;
import java.util.ArrayList;

public class SeekhelpCommentBean implements Serializable {
    public String id;
    public String memberId;
    public String memberName;
    public String content;
    public String createTime;
    public int commentNum;
    public int jointNum;
    public boolean is_joint = false;
    public String location;
    public DDImage memberAvatar;
    public String cid;
    public String commentFid;
    public String commentType;
    public String sortId;
    private ArrayList<SeekhelpReplyBean> reply;
    private ArrayList<SeekhelpJointBean> joint;

    /**
     * 返回评论回复列表
     */
    public ArrayList<SeekhelpReplyBean> getReplyList() {
        // Creating the list on first call means callers always get a non-null list, and items they
        // add stay on this comment because the same instance is returned each time.
        if (reply == null) {
            reply = new ArrayList<SeekhelpReplyBean>();
        }
        return reply;
    }

    /**
     * 返回评论支持列表
     */
    public ArrayList<SeekhelpJointBean> getJointList() {
        if (joint == null) {
            joint = new ArrayList<SeekhelpJointBean>();
        }
        return joint;
    }

}
