/*
 * Lists push messages stored in the local database in a list whose rows can be swiped to delete
 * them. init clears App.msgCount, broadcasts MenuFragment.LOGIN_REFRESH and starts MyAsyncTask.
 * That task reads every PushPo row in the background and hands mapsArray to a CommonBaseAdapter,
 * whose rows come from getView. The activity is also the swipe menu creator and the menu click
 * listener. A menu click deletes the row from the database, then from mapsArray, and refreshes the
 * adapter.
 */
package com.welvolix.yunchebao.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.welvolix.yunchebao.App;
import com.welvolix.yunchebao.R;
import com.welvolix.yunchebao.fragment.MenuFragment;
import com.welvolix.yunchebao.po.PushPo;
import com.welvolix.yunchebao.ui.base.MyBaseActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zzy.zzyutils.adapter.CommonBaseAdapter;
import com.zzy.zzyutils.utils.StringUtils;

import java.util.ArrayList;
import java.util.Date;

import org.nutz.lang.Times;

public class ActivityMsgCenter extends MyBaseActivity implements
        SwipeMenuCreator, SwipeMenuListView.OnMenuItemClickListener, CommonBaseAdapter.GetView {

    /**
     * 标题
     */
    @ViewInject(R.id.common_head_right_txt_title)
    private TextView tv_title;

    /**
     * 消息列表
     */
    @ViewInject(R.id.weiz_search_list)
    private SwipeMenuListView list;
    /**
     * 消息列表适配器
     */
    private CommonBaseAdapter<PushPo> mAdapter;

    @SuppressLint({"InlinedApi", "NewApi"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_msg_center);
        super.onCreate(savedInstanceState);

        init();
    }

    /**
     * 初始化
     */
    private void init() {
        // The counter is reset before the broadcast is sent, so anything that handles the
        // broadcast and reads App.msgCount sees 0.
        App.msgCount = 0;
        Intent mIntent = new Intent();
        mIntent.setAction(MenuFragment.LOGIN_REFRESH);
        sendBroadcast(mIntent);
        tv_title.setText("消息中心");
        // mapsArray must exist before the task starts, because doInBackground appends to it.
        mapsArray = new ArrayList<PushPo>();
        list.setMenuCreator(this);
        list.setOnMenuItemClickListener(this);
        new MyAsyncTask().execute("");
    }

    @Override
    @OnClick({R.id.common_head_right_txt_back})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.common_head_right_txt_back:
                finish();
                break;
        }

    }

    /**
     * Rows in display order; getView, onPostExecute and onMenuItemClick all index into this list,
     * so its positions must match the adapter's.
     */
    private ArrayList<PushPo> mapsArray;

    @Override
    public View getView(int postion, View containview, int flag) {
        if (containview == null) {
            // A row view is inflated and its ViewHolder injected only when no recycled view is
            // passed in; reused views keep their holder in the tag.
            containview = LayoutInflater.from(this).inflate(R.layout.activity_msg_center_list_item, null);
            ViewHolder mHolder = new ViewHolder();
            ViewUtils.inject(mHolder, containview);
            containview.setTag(mHolder);
        }
        ViewHolder mHolder = (ViewHolder) containview.getTag();
        mHolder.tv_content.setText(mapsArray.get(postion).getContent());
        mHolder.tv_title.setText(mapsArray.get(postion).getTitle());
        // The row id is formatted as a millisecond timestamp into month-day hour:minute, so the id
        // column also serves as the message time.
        mHolder.tv_time.setText(Times.format("MM-dd HH:mm", new Date(mapsArray
                .get(postion).getId())));
        return containview;
    }

    /**
     * 选项类定义
     */
    private class ViewHolder {
        @ViewInject(R.id.msg_list_title)
        private TextView tv_title;
        @ViewInject(R.id.msg_list_content)
        private TextView tv_content;
        @ViewInject(R.id.msg_list_time)
        private TextView tv_time;
    }

    /**
     * 线程
     */
    private class MyAsyncTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            showProgressDialog("", "正在获取数据", true);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... arg0) {
            // s stays null when the query or a cast throws; the exception is swallowed and
            // onPostExecute takes its failure branch.
            String s = null;

            try {
                // The Selector orders by id descending, so with ids used as times the newest
                // message comes first.
                ArrayList<Object> mpo = (ArrayList<Object>) mDbUtils
                        .findAll(Selector.from(PushPo.class).orderBy("id",
                                true));
                if (mpo != null && mpo.size() > 0) {
                    for (int i = 0; i < mpo.size(); i++) {
                        // Only PushPo instances are kept. Rows are appended to mapsArray on the
                        // background thread, before onPostExecute touches the adapter.
                        if (mpo.get(i) instanceof PushPo) {
                            mapsArray.add((PushPo) mpo.get(i));
                        }
                    }
                }
                s = "OK";
            } catch (Exception e) {
            }
            return s;
        }

        @Override
        protected void onPostExecute(String result) {
            dismissDialog();
            if (StringUtils.checkNull(result)) {
                if (mapsArray.size() > 0) {

                    // The adapter is created on the first non-empty load and only refreshed
                    // afterwards; an empty table leaves the list without an adapter and shows a
                    // toast.
                    if (mAdapter == null) {
                        mAdapter = new CommonBaseAdapter<PushPo>(mapsArray, 0,
                                ActivityMsgCenter.this);
                        list.setAdapter(mAdapter);
                    } else {
                        mAdapter.refresh(mapsArray);
                    }
                } else {
                    Toast("暂无数据");
                }
            } else {
                Toast("数据请求失败");
            }
            super.onPostExecute(result);
        }
    }


    @Override
    public void create(SwipeMenu menu) {
        list.refreshDrawableState();
        SwipeMenuItem item = new SwipeMenuItem(getApplicationContext());
        item.setBackground(new ColorDrawable(Color.rgb(229, 24, 94)));
        // The int cast applies before the multiplication, so a 16.5 px margin gives 16 * 5 = 80 px
        // of width.
        item.setWidth((int) getResources().getDimension(R.dimen.activity_vertical_margin) * 5);
        item.setIcon(R.drawable.wzdelete_swipe_list);
        menu.addMenuItem(item);
    }

    @Override
    public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
        try {
            // The database row is deleted first; if deleteById throws, the list entry is kept, the
            // adapter is not refreshed and true is still returned.
            mDbUtils.deleteById(PushPo.class, mapsArray.get(position).getId());
            mapsArray.remove(position);
            mAdapter.refresh(mapsArray);
        } catch (DbException e) {
            e.printStackTrace();
            System.out.println(e.getMessage() + "删除失败");
        }
        return true;
    }
}
