/*
 * Shows a fixed screen with its title set in onCreate, and closes it when the header back button
 * is tapped.
 */
package com.welvolix.yunchebao.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welvolix.yunchebao.R;
import com.welvolix.yunchebao.ui.base.MyBaseActivity;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 关于云车宝
 */
public class ActivityAbout extends MyBaseActivity {
	@ViewInject(R.id.common_head_right_txt_title)
	private TextView tv_tilte;

	@Override
	@SuppressLint({ "InlinedApi", "NewApi" })
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_about);
		super.onCreate(savedInstanceState);
		tv_tilte.setText("关于云车宝");
	}

	@Override
	@OnClick({ R.id.common_head_right_txt_back })
	public void onClick(View v) {
		// finish runs first, then the base class handles the same click.
		finish();
		super.onClick(v);
	}
}
