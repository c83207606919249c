/*
 * Home page fragment whose initView returns a null view and whose initData does nothing, so it
 * shows no content of its own.
 */
package com.welvolix.yunchebao.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welvolix.yunchebao.fragment.base.MyBaseFragment;

public class HomePageFragment extends MyBaseFragment {

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return null;
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
	}

}
