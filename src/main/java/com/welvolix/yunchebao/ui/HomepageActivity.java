/*
 * Hosts the home screen in a MenuDrawer, with a MenuFragment in the left menu and a
 * ContentFragment as the content. It offers a public toggle, and the back key closes an open menu
 * first. It extends FragmentActivity directly, so it registers itself in App's activity stack.
 */
package com.welvolix.yunchebao.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import net.simonvt.menudrawer.MenuDrawer;

import com.welvolix.yunchebao.App;
import com.welvolix.yunchebao.R;
import com.welvolix.yunchebao.fragment.ContentFragment;
import com.welvolix.yunchebao.fragment.MenuFragment;

/**
 * 首页: 左侧滑出菜单 (MenuFragment), 内容为 ContentFragment
 */
public class HomepageActivity extends FragmentActivity {

	private MenuDrawer mMenuDrawer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_homepage);
		App.addActivityStack(this);

		mMenuDrawer = (MenuDrawer) findViewById(R.id.homepage_drawer);
		// 菜单宽度 = 屏幕宽度 - 露出的内容宽度
		int width = getResources().getDisplayMetrics().widthPixels;
		int offset = getResources().getDimensionPixelSize(
				R.dimen.slidingmenu_offset);
		// e.g. a 1080 px screen with a 200 px offset gives 880 px; an 800 px offset would give 540
		// px, because the menu never drops below half the screen.
		mMenuDrawer.setMenuSize(Math.max(width - offset, width / 2));
		// 只从左边缘拖出, 首页横向轮播图不受影响
		mMenuDrawer.setTouchMode(MenuDrawer.TOUCH_MODE_BEZEL);

		// On recreation the fragment manager restores both fragments, so adding them again would
		// stack duplicates.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.menu_frame, new MenuFragment())
					.replace(R.id.content_frame, new ContentFragment())
					.commit();
		}
	}

	/**
	 * 打开/关闭侧滑菜单
	 */
	public void toggle() {
		mMenuDrawer.toggleMenu();
	}

	@Override
	public void onBackPressed() {
		// 菜单开着时返回键先关菜单
		int state = mMenuDrawer.getDrawerState();
		if (state == MenuDrawer.STATE_OPEN || state == MenuDrawer.STATE_OPENING) {
			mMenuDrawer.closeMenu();
			return;
		}
		super.onBackPressed();
	}
}
