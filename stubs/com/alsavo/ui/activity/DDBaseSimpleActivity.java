package com.alsavo.ui.activity;

import android.support.v4.app.FragmentActivity;

/** Replacement of the app framework (stubs/): a plain activity that hosts fragments. */
public class DDBaseSimpleActivity extends FragmentActivity {
}
