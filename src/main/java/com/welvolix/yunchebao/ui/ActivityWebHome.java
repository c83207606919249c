/*
 * Shows the login layout, sets the header title in init and closes the activity when the header's
 * back control is pressed.
 */
package com.welvolix.yunchebao.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welvolix.yunchebao.R;
import com.welvolix.yunchebao.ui.base.MyBaseActivity;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class ActivityWebHome extends MyBaseActivity {

	@ViewInject(R.id.common_head_right_txt_title)
	private TextView txt_title;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 布局文件
		setContentView(R.layout.activity_login);
		super.onCreate(savedInstanceState);
		init();
	}

	/**
	 * 设置标题内容
	 */
	private void init() {
		txt_title.setText("云车宝登陆");
		
	}
	
	@Override
	@OnClick(R.id.common_head_right_txt_back)
	public void onClick(View view) {
		// Only the back control is handled; any other id falls through the switch and does
		// nothing.
		switch (view.getId()) {
		// 返回按钮被按下
		case R.id.common_head_right_txt_back:
			finish();
			break;
		}
	}

}
