/*
 * Shows a header-only screen titled 常见问题 with 完成 on the right, using the activity_weiz_change_car
 * layout.
 */
package com.welvolix.yunchebao.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welvolix.yunchebao.R;
import com.welvolix.yunchebao.ui.base.MyBaseActivity;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 常见问题
 */
public class ActivityWeizQuestion extends MyBaseActivity {

	@ViewInject(R.id.common_head_right_txt_title)
	private TextView txt_title;
	@ViewInject(R.id.common_head_right_txt_right)
	private TextView txt_right;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_weiz_change_car);
		super.onCreate(savedInstanceState);
		// init() sets the header texts, so it runs after the layout is set and super.onCreate
		// returns.
		init();
	}

	private void init() {
		txt_title.setText("常见问题");
		txt_right.setText("完成");
	}

	/**
	 * Back finishes the activity; a tap on the right-hand text reaches the default branch.
	 */
	@OnClick({ R.id.common_head_right_txt_right, R.id.common_head_right_txt_back })
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_head_right_txt_back:
			finish();
			break;

		default:
			break;
		}
	}
}
