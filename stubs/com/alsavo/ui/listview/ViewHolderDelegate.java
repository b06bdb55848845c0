package com.alsavo.ui.listview;

/** Replacement of the app framework (stubs/): makes the rows of a DataAdapter. */
public interface ViewHolderDelegate {
    ViewHolder getItemView();
}
