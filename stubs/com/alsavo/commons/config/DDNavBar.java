package com.alsavo.commons.config;

import java.io.Serializable;

/** Replacement of the app framework (stubs/): a module's navigation bar settings. */
public class DDNavBar implements Serializable {
    /** 1 weather, 2 menu, 3 back. */
    public int navLeftComponent;
}
