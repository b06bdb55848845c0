/*
 * Serializable id and name pair with an isChoose flag.
 */
package com.alsavo.app.mc4.bean;

import java.io.Serializable;

public class SeekhelpColumnBean implements Serializable {
    public String id;
    public String name;
    public boolean isChoose;

    public SeekhelpColumnBean(String id, String name, boolean isChoose) {
        super();
        this.id = id;
        this.name = name;
        this.isChoose = isChoose;
    }

    /**
     * Leaves id and name null and isChoose false, for callers that fill the fields afterwards.
     */
    public SeekhelpColumnBean() {
        super();
    }
}
