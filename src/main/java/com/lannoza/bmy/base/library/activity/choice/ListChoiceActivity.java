/*
 * Activity subclass that adds only a log tag to its base.
 */
package com.lannoza.bmy.base.library.activity.choice;

import com.lannoza.bmy.base.library.activity.BaseFragmentActivity;

/**
 * list选择
 */
public class ListChoiceActivity extends BaseFragmentActivity {

    private final String TAG = "ListChoiceActivity";
}
