/*
 * Shows a list of car-manual entries passed in the launching Intent, and opens a detail page for
 * entries that are not parents. init copies the row maps from the "map" extra into mapArraysCity
 * and binds them through CommonBaseAdapter, which calls back getView to fill each row. Each row's
 * title and arrow carry a NotePoP tag with that row's data, and ViewHolder.onClick reads the tag
 * to decide whether to open ActivityAicNoteDetail with the row's title and itemUrl.
 */
package com.welvolix.yunchebao.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welvolix.yunchebao.R;
import com.welvolix.yunchebao.ui.base.MyBaseActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zzy.zzyutils.adapter.CommonBaseAdapter;
import com.zzy.zzyutils.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.nutz.lang.Strings;

public class ActivityNoteSeconde extends MyBaseActivity implements CommonBaseAdapter.GetView {
	@ViewInject(R.id.common_head_right_txt_title)
	private TextView txt_title;
	@ViewInject(R.id.weiz_pronvice_list_city)
	private ListView list;
	private CommonBaseAdapter<HashMap<String, Object>> mAdapterCity;
	private ArrayList<HashMap<String, Object>> mapArraysCity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate so the base class's onCreate already works on
		// this screen's layout.
		setContentView(R.layout.activity_note_seconde);
		super.onCreate(savedInstanceState);
		init();
	}

	@Override
	@OnClick({ R.id.common_head_right_txt_back })
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.common_head_right_txt_back:
			finish();
			break;
		default:
			break;
		}
	}

	private void init() {
		txt_title.setText("爱车手册");
		setBitmap2FileDir("imgcatch");
		mapArraysCity = new ArrayList<HashMap<String, Object>>();
		// The extra must be a map whose "data" entry is a map whose "list" entry is a list of row
		// maps with "id", "itemUrl", "isParent" and "title" keys. An empty list leaves the screen
		// with no adapter.
		if (getIntent().getSerializableExtra("map") != null) {
			@SuppressWarnings("unchecked")
			ArrayList<HashMap<String, Object>> map = (ArrayList<HashMap<String, Object>>) ((HashMap<String, Object>) ((HashMap<String, Object>) getIntent().getSerializableExtra("map")).get("data")).get("list");
			if (map != null && map.size() > 0) {
				mapArraysCity.clear();
				mapArraysCity.addAll(map);
				if (mAdapterCity == null) {
					// The flag 1 given here comes back to getView as its flag argument and is
					// stored in every NotePoP.
					mAdapterCity = new CommonBaseAdapter<HashMap<String, Object>>(mapArraysCity, 1, this);
					list.setAdapter(mAdapterCity);
				} else {
					mAdapterCity.refresh(mapArraysCity);
				}
			}
		}
	}

	@Override
	public View getView(final int postion, View convertView, final int flag) {
		ViewHolder mHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(this).inflate(R.layout.activity_weiz_pronvince_list_item, null);
			mHolder = new ViewHolder();
			ViewUtils.inject(mHolder, convertView);
			convertView.setTag(mHolder);
		}
		mHolder = (ViewHolder) convertView.getTag();
		// A recycled row may still have its arrow GONE from an earlier row, so visibility is reset
		// before the isParent check.
		mHolder.img_go.setVisibility(View.VISIBLE);

		String id = StringUtils.getString(mapArraysCity.get(postion).get("id"));
		String url = StringUtils.getString(mapArraysCity.get(postion).get("itemUrl"));
		String isParent = StringUtils.getString(mapArraysCity.get(postion).get("isParent"));
		String title = StringUtils.getString(mapArraysCity.get(postion).get("title"));

		mHolder.tv_title.setText(StringUtils.getString(mapArraysCity.get(postion).get("title")));
		// Both views get equal tags, so the click handler can read the title's tag whichever view
		// was tapped.
		mHolder.tv_title.setTag(new NotePoP(id, url, isParent, flag, title));
		mHolder.img_go.setTag(new NotePoP(id, url, isParent, flag, title));

		// Combined with onClick: isParent "0" hides the arrow and the title opens the detail page;
		// "1" shows the arrow but a tap does nothing; any other value shows the arrow and opens
		// the page.
		if (Strings.equals("0", isParent)) {
			mHolder.img_go.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Row values captured when the row is bound and read back by ViewHolder.onClick.
	 */
	private class NotePoP {
		int flag;
		String id, itemUrl, isParent, title;

		public NotePoP(String id, String itemUrl, String isParent, int flag, String title) {
			this.flag = flag;
			this.id = id;
			this.isParent = isParent;
			this.itemUrl = itemUrl;
			this.title = title;
		}
	}

	private class ViewHolder {
		@ViewInject(R.id.activity_weiz_pronvince_list_text)
		private TextView tv_title;
		@ViewInject(R.id.activity_weiz_choose_go_img)
		private ImageView img_go;

		@OnClick({ R.id.activity_weiz_pronvince_list_text, R.id.activity_weiz_choose_go_img })
		public void onClick(View view) {
			// Only views bound by getView carry a tag, so a tap before binding does nothing.
			if (view.getTag() != null) {
				NotePoP mpo = (NotePoP) tv_title.getTag();
				if (!Strings.equals("1", mpo.isParent)) {
					Intent mIntent = new Intent(ActivityNoteSeconde.this, ActivityAicNoteDetail.class);
					mIntent.putExtra("title", mpo.title);
					mIntent.putExtra("url", mpo.itemUrl);
					startActivity(mIntent);
				}
			}
		}
	}
}
