/*
 * Shows a screen with a fixed header title and a back button that closes it.
 */
package com.welvolix.yunchebao.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welvolix.yunchebao.R;
import com.welvolix.yunchebao.ui.base.MyBaseActivity;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class ActivityAicLearnDetail extends MyBaseActivity {
	@ViewInject(R.id.common_head_right_txt_title)
	private TextView txt_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, and init() runs afterwards because it writes to
		// the injected txt_title.
		setContentView(R.layout.activity_aic_learn_detail);
		super.onCreate(savedInstanceState);
		init();
	}

	private void init() {
		txt_title.setText("车主学堂");
	}

	@OnClick({ R.id.common_head_right_txt_back })
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.common_head_right_txt_back:
			this.finish();
			break;

		default:
			break;
		}
	}

}
