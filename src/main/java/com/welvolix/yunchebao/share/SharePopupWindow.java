/*
 * Builds a bottom sheet that lists the share platforms and shares prepared content to the one the
 * user taps. The caller first sets the content with initShareParams and the result listener with
 * setPlatformActionListener. It then calls showShareWindow, which builds the popup, and only after
 * that showAtLocation, which needs the popup to exist. The three static arrays run in parallel, so
 * grid position i uses PLATFORMS[i], TITLES[i] and ICONS[i].
 */
package com.welvolix.yunchebao.share;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.welvolix.yunchebao.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 底部分享窗口: 平台宫格 (QQ, 微信), 点击后用 ShareSDK 分享 initShareParams 给的内容,
 * 结果交给 setPlatformActionListener 设置的监听.
 * 窗口本身是内部的 PopupWindow: 调用方以 findViewById(..) 的结果调用 showAtLocation, 若继承
 * PopupWindow, 它隐藏的 showAtLocation(IBinder, ...) 会让这个调用有歧义.
 */
public class SharePopupWindow {

	/**
	 * Keep PLATFORMS, TITLES and ICONS the same length and in the same order, because the click
	 * handler indexes PLATFORMS with the grid position.
	 */
	private static final String[] PLATFORMS = { QQ.NAME, Wechat.NAME };
	private static final String[] TITLES = { "QQ", "微信" };
	private static final int[] ICONS = { R.drawable.logo_qq,
			R.drawable.logo_wechat };

	private Context context;
	private PopupWindow popupWindow;
	private PlatformActionListener platformActionListener;
	private Platform.ShareParams shareParams;

	public SharePopupWindow(Context cx) {
		this.context = cx;
	}

	public void setPlatformActionListener(
			PlatformActionListener platformActionListener) {
		this.platformActionListener = platformActionListener;
	}

	/**
	 * 构建分享窗口
	 */
	public void showShareWindow() {
		View view = LayoutInflater.from(context).inflate(R.layout.share_layout,
				null);
		GridView gridView = (GridView) view.findViewById(R.id.share_gridview);
		// Builds one map per platform; SimpleAdapter binds its "icon" key to share_icon and its
		// "title" key to share_title in share_item.
		ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < PLATFORMS.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("icon", ICONS[i]);
			map.put("title", TITLES[i]);
			items.add(map);
		}
		gridView.setAdapter(new SimpleAdapter(context, items,
				R.layout.share_item, new String[] { "icon", "title" },
				new int[] { R.id.share_icon, R.id.share_title }));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				// The position maps straight to PLATFORMS because the items were added in
				// PLATFORMS order; the popup closes once the share call has been made.
				share(PLATFORMS[position]);
				popupWindow.dismiss();
			}
		});
		view.findViewById(R.id.btn_cancel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						popupWindow.dismiss();
					}
				});

		// The final true makes the popup focusable, so it takes key input such as back.
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setAnimationStyle(R.style.AnimBottom);
		// A background drawable is set because a PopupWindow needs one before outside touches and
		// the back key will dismiss it.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
	}

	/**
	 * 在 parent 所在窗口中显示 (先调用 showShareWindow)
	 */
	public void showAtLocation(View parent, int gravity, int x, int y) {
		popupWindow.showAtLocation(parent, gravity, x, y);
	}

	/**
	 * 初始化分享参数
	 */
	public void initShareParams(ShareModel shareModel) {
		// A null model leaves shareParams as it was, so an earlier model's content is shared, or
		// null if none was ever set.
		if (shareModel != null) {
			Platform.ShareParams sp = new Platform.ShareParams();
			sp.setTitle(shareModel.getTitle());
			sp.setText(shareModel.getText());
			sp.setUrl(shareModel.getUrl());
			sp.setImageUrl(shareModel.getImageUrl());
			sp.setTitleUrl(shareModel.getUrl());
			shareParams = sp;
		}
	}

	private void share(String name) {
		// The listener and the parameters are read when the user taps, so values set after
		// showShareWindow still take effect.
		Platform platform = ShareSDK.getPlatform(context, name);
		platform.setPlatformActionListener(platformActionListener);
		platform.share(shareParams);
	}
}
