/*
 * Shows a list of promotion images from the host ActivityWebActivities, one image per row, and
 * opens ActivityWebDetail with the entry's name and link when an image is tapped. initData fills
 * the list from the activity's value, and onHiddenChanged refills it each time the fragment
 * becomes visible. Each entry is a map whose "icon" value is itself a map holding the image "url",
 * and whose "name" and "link" values go to the detail screen.
 */
package com.welvolix.yunchebao.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.welvolix.yunchebao.R;
import com.welvolix.yunchebao.fragment.base.MyBaseFragment;
import com.welvolix.yunchebao.ui.ActivityWebActivities;
import com.welvolix.yunchebao.ui.ActivityWebDetail;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zzy.zzyutils.adapter.CommonBaseAdapter;
import com.zzy.zzyutils.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class FragmentActivities extends MyBaseFragment implements CommonBaseAdapter.GetView {
    @ViewInject(R.id.list)
    private ListView list;
    private CommonBaseAdapter<HashMap<String, Object>> mAdapter;
    private ActivityWebActivities mContext;
    /**
     * Handed to the adapter once and then cleared and refilled in place, so the adapter and the
     * click handler always index the current entries.
     */
    private ArrayList<HashMap<String, Object>> valueArrayMap;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_near_list, container, false);
        ViewUtils.inject(this, view);
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Refills only when the fragment is being shown, not when it is hidden.
        if (!hidden) {
            fillList();
        }
        super.onHiddenChanged(hidden);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        mContext = (ActivityWebActivities) getActivity();
        valueArrayMap = new ArrayList<>();
        setBitmap2FileDir("imgcatch");
        // A divider height of zero lets the image rows sit against each other.
        list.setDividerHeight(0);
        fillList();
    }

    private void fillList() {
        valueArrayMap.clear();
        valueArrayMap.addAll(mContext.getValue());
        if (mAdapter == null) {
            mAdapter = new CommonBaseAdapter<>(valueArrayMap, 0, this);
            list.setAdapter(mAdapter);
        } else {
            mAdapter.refresh(valueArrayMap);
        }
    }

    @Override
    public View getView(int postion, View view, int flag) {
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.activity_web_youhui_list_item, null);
            ViewHolder mHolder = new ViewHolder();
            ViewUtils.inject(mHolder, view);
            view.setTag(mHolder);
        }
        ViewHolder mHolder = (ViewHolder) view.getTag();
        //图片
        showImage(mHolder.img_icon, StringUtils.getString(((HashMap) valueArrayMap.get(postion).get("icon")).get("url")));
        // The position tag lets the click handler find this row's entry.
        mHolder.img_icon.setTag(postion);
        return view;
    }

    private class ViewHolder {
        @ViewInject(R.id.activity_web_youhui_list_img)
        private ImageView img_icon;

        @OnClick(R.id.activity_web_youhui_list_img)
        public void onClick(View v) {
            String url;
            int postion;
            switch (v.getId()) {
                case R.id.activity_web_youhui_list_img:
                    // Parses the row position stored on the image in getView.
                    postion = Integer.parseInt(StringUtils.getString(v.getTag()));
                    String name = StringUtils.getString(valueArrayMap.get(postion).get("name"));
                    url = StringUtils.getString(valueArrayMap.get(postion).get("link"));
                    Intent intent = new Intent(getActivity(), ActivityWebDetail.class);
                    intent.putExtra("name", name);
                    intent.putExtra("link", url);
                    // Both flags are sent as empty strings.
                    intent.putExtra("isBrowse", "");
                    intent.putExtra("onlyShow", "");
                    startActivity(intent);
                    break;
            }
        }
    }
}
