package com.alsavo.ui.listview;

/** Replacement of the app framework (stubs/): loads a list's first page or its next one. */
public interface DataLoadListener<T> {
    void onLoadData(T view, boolean isRefresh);
}
