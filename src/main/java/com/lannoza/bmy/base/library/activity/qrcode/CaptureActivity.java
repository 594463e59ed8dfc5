package com.lannoza.bmy.base.library.activity.qrcode;

import com.lannoza.bmy.base.library.activity.BaseFragmentActivity;

/**
 * 二维码扫描
 */
public class CaptureActivity extends BaseFragmentActivity {

	private final String TAG = "CaptureActivity";
}
