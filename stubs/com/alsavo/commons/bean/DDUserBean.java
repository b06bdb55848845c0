package com.alsavo.commons.bean;

import java.io.Serializable;

/** Replacement of the app framework (stubs/): the signed-in member. */
public class DDUserBean implements Serializable {
    public String memberId;
    public String memberName;
    public DDImage avatar;
    public String accessToken;
}
