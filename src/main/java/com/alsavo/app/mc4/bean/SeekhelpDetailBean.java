/*
 * One post with counts as ints and three private lists (content images, comments, supports) that
 * the getters create on first access, plus an isValid check on required text fields.
 */
package com.alsavo.app.mc4.bean;

import android.text.TextUtils;

import com.alsavo.commons.bean.DDImage;

import java.io.Serializable;
import java.util.ArrayList;

public class SeekhelpDetailBean implements Serializable {
    public String id;
    public String sectionId;
    public String sectionName;
    public String memberId;
    public String memberName;
    public DDImage memberAvatar;
    public String content;
    public String createTime;
    public int commentNum;
    public int shareNum;
    public int jointNum;
    public boolean is_joint = false;
    public String location;
    private ArrayList<DDImage> contentImage;
    public String sortId;
    private ArrayList<SeekhelpCommentBean> comment;
    private ArrayList<SeekhelpJointBean> joint;

    /**
     * 返回内容图片列表
     */
    public ArrayList<DDImage> getContentImg() {
        // Each getter returns the stored instance, so adding to the result changes this post; a
        // null field becomes an empty list here.
        if (contentImage == null) {
            contentImage = new ArrayList<DDImage>();
        }
        return contentImage;
    }

    /**
     * 返回评论列表
     */
    public ArrayList<SeekhelpCommentBean> getCommentList() {
        if (comment == null) {
            comment = new ArrayList<SeekhelpCommentBean>();
        }
        return comment;
    }

    /**
     * 返回支持列表
     */
    public ArrayList<SeekhelpJointBean> getJointList() {
        if (joint == null) {
            joint = new ArrayList<SeekhelpJointBean>();
        }
        return joint;
    }

    /**
     * 检查该条数据是否合法
     */
    public boolean isValid() {
        // Needs id, sectionId, memberId and content all non-null and non-empty; memberName, counts
        // and lists are not checked, so a post with images but no text fails.
        if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(sectionId)
                && !TextUtils.isEmpty(memberId) && !TextUtils.isEmpty(content)) {
            return true;
        } else {
            return false;
        }
    }

}
