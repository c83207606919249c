/*
 * Shows one manual page: the title and url from the Intent go to the header and to a WebView with
 * JavaScript enabled. Its WebViewClient keeps followed links in the same WebView and shows a
 * progress dialog from each page start until that page finishes. The back text closes the screen.
 */
package com.welvolix.yunchebao.ui;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.welvolix.yunchebao.R;
import com.welvolix.yunchebao.ui.base.MyBaseActivity;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class ActivityAicNoteDetail extends MyBaseActivity {

	private String title,url;
	@ViewInject(R.id.common_head_right_txt_title)
	private TextView txt_title;
	@ViewInject(R.id.aic_note_detail_web)
	private WebView web;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_aic_note_detail);
		super.onCreate(savedInstanceState);
		init();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void init() {
		title=getIntent().getStringExtra("title");
		url=getIntent().getStringExtra("url");
		txt_title.setText(title);
		web.getSettings().setJavaScriptEnabled(true);
		web.setWebViewClient(client);
		web.loadUrl(url);
	}
	/**
	 * A dialog is opened on each page start and closed on each finish, so a link followed inside
	 * the page gets its own loading dialog.
	 */
	WebViewClient client=new WebViewClient(){
		/**
		 * 在当前webview内打开网页中的超链接
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			// Loaded here, inside this WebView, so true tells the WebView not to load it again.
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			dismissDialog();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			showProgressDialog("", "加载中...", true);
		}
	};

	@Override
	@OnClick({R.id.common_head_right_txt_back})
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
