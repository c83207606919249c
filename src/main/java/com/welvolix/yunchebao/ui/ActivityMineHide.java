/*
 * Shows how many merchants the logged-in user has favourited in each of five categories, and opens
 * the matching list screen when a category is tapped. init sets the labels to 0 and posts message
 * 1 to mHandler. That message sends a shop/getFavouriteTotalList request through handleHttp with
 * mHandler as the reply target. The success message parses the JSON reply and writes each
 * category's total into its label and count field. The click handler reads those count fields, so
 * most categories answer with a toast until a reply has set their count to at least 1. A
 * LOGIN_REFRESH broadcast sets isFresh, and the next onResume repeats the request.
 */
package com.welvolix.yunchebao.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.welvolix.yunchebao.App;
import com.welvolix.yunchebao.R;
import com.welvolix.yunchebao.config.Const;
import com.welvolix.yunchebao.ui.base.MyBaseActivity;
import com.welvolix.yunchebao.util.MyRequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zzy.zzyutils.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.nutz.json.Json;
import org.nutz.lang.Strings;

public class ActivityMineHide extends MyBaseActivity {
    /**
     * Action string shared by the IntentFilter in init and the check in the receiver; a broadcast
     * with this action marks the screen for reloading.
     */
    public static String LOGIN_REFRESH = "com.welvolix.yunchebao.hide.REFRESH";
    @ViewInject(R.id.common_head_right_txt_title)
    private TextView txt_title;
    /**
     * Set by the receiver and cleared by onResume, so any number of broadcasts between two resumes
     * cause a single reload.
     */
    private boolean isFresh;
    private MyBroadcastReceiver broad;
    @ViewInject(R.id.setting_email)
    private TextView tv_weixiu;
    @ViewInject(R.id.setting_email1)
    private TextView tv_tc;
    @ViewInject(R.id.setting_email11)
    private TextView tv_jiayou;
    @ViewInject(R.id.setting_email111)
    private TextView tv_qichepeijian;
    @ViewInject(R.id.setting_email1111)
    private TextView tv_shangcheng;
    /**
     * Totals from the last reply for module ids 1, 5, 6 and 4 in that order. They start at 0 and
     * are overwritten only for modules present in a reply, so a module missing from a later reply
     * keeps its old count.
     */
    private int weixiucount, fourscount, shopcount, qichepeijiancount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_mine_hide);
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        // The receiver is registered here and unregistered only in onDestroy, so it also hears
        // broadcasts while another screen is in front; those take effect on the next onResume.
        broad = new MyBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter(LOGIN_REFRESH);
        registerReceiver(broad, intentFilter);

        txt_title.setText("收藏");
        // Each label is the favourites caption followed by a number in a green font tag; it reads
        // 0 until the first reply replaces the number.
        tv_weixiu.setText(Html.fromHtml("收藏的商户信息  <font color='#83cf53'>" + "0"
                + "</font>"));
        tv_tc.setText(Html.fromHtml("收藏的商户信息  <font color='#83cf53'>" + "0"
                + "</font>"));
        tv_qichepeijian.setText(Html.fromHtml("收藏的商户信息  <font color='#83cf53'>" + "0"
                + "</font>"));
        tv_shangcheng.setText(Html.fromHtml("收藏的商户信息  <font color='#83cf53'>" + "0"
                + "</font>"));
        // The message is queued rather than handled directly, so the request is built on the main
        // looper after onCreate has returned.
        mHandler.sendEmptyMessage(1);
    }

    /**
     * 接收广播 刷新页面 public module
     *
     * @category 接收广播
     */
    public class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter registered in init matches only LOGIN_REFRESH, so this check passes for
            // every intent delivered here.
            if (intent.getAction().equals(LOGIN_REFRESH)) {
                isFresh = true;
            }
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with registerReceiver in init, so the receiver does not outlive the activity.
        unregisterReceiver(broad);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // The flag is cleared before posting, so a broadcast arriving after this point schedules
        // another reload for the following resume.
        if (isFresh) {
            isFresh = false;
            mHandler.sendEmptyMessage(1);
        }
        super.onResume();
    }

    @SuppressLint("HandlerLeak")
    public Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    // The request parameters are the user's uid and sign from App.getUserPar(),
                    // converted to strings by StringUtils.getString.
                    HashMap<String, String> mapLettle = new HashMap<String, String>();
                    mapLettle.put("uid",
                            StringUtils.getString(App.getUserPar().get("uid")));
                    mapLettle.put("sign",
                            StringUtils.getString(App.getUserPar().get("sign")));

                    // The envelope carries client, method and parameters, and Nutz Json serialises
                    // it into the single string that handleHttp sends.
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    // "client" is the device type as text, "2" for a tablet or "1" for a phone.
                    map.put("client", App.isTabletDevice() + "");
                    map.put("method", "shop/getFavouriteTotalList");
                    map.put("parameters", mapLettle);

                    // mHandler is passed as the reply target and the progress text is shown while
                    // the call is pending; the success and error cases below close the dialog.
                    handleHttp(StringUtils.getString(Json.toJson(map)), mHandler, "",
                            "正在请求数据", false);
                    break;
                case MyRequestCallBack.REQUEST_OK_1008611:

                    try {
                        // The reply body is read from the "net" entry of the Bundle in msg.obj and
                        // trimmed before parsing.
                        String netString = StringUtils.getString(
                                ((Bundle) msg.obj).getString("net"))
                                .trim();
                        HashMap<String, Object> netHashMap = (HashMap<String, Object>) Json
                                .fromJson(netString);
                        // checkState decides success from the "result" field; in both branches the
                        // server's "message" is shown as a toast.
                        if (checkState(StringUtils
                                .getString(netHashMap.get("result")))) {
                            Toast(StringUtils.getString(netHashMap
                                    .get("message")));
                            HashMap<String, Object> dataHashMap = (HashMap<String, Object>) netHashMap
                                    .get("data");
                            if (dataHashMap != null) {
                                // Expected shape: data.list is a list of maps, each with a
                                // moduleId and a total. For example, {moduleId: "5", total: "3"}
                                // sets fourscount to 3 and makes tv_tc show 3.
                                ArrayList<HashMap<String, Object>> listArray = (ArrayList<HashMap<String, Object>>) dataHashMap
                                        .get("list");
                                if (listArray != null && listArray.size() > 0) {
                                    for (int i = 0; i < listArray.size(); i++) {
                                        String moduleId = StringUtils
                                                .getString(listArray.get(i).get(
                                                        "moduleId"));
                                        String count = StringUtils
                                                .getString(listArray.get(i).get(
                                                        "total"));
                                        // Module ids map to rows as 1 weixiu, 3 jiayou, 5 tc, 4
                                        // qichepeijian and 6 shangcheng; any other id is ignored.
                                        // A total that is not an integer makes Integer.parseInt
                                        // throw, which leaves the handler after the finally block
                                        // closes the dialog.
                                        if (Strings.equals("1", moduleId)) {
                                            weixiucount = Integer.parseInt(count);
                                            tv_weixiu.setText(Html
                                                    .fromHtml("收藏的商户信息  <font color='#83cf53'>"
                                                            + count + "</font>"));
                                        } else if (Strings.equals("3", moduleId)) {
                                            // Module 3 only updates its label; no count is stored
                                            // for it, and its click opens the list without a count
                                            // check.
                                            tv_jiayou.setText(Html
                                                    .fromHtml("收藏的商户信息  <font color='#83cf53'>"
                                                            + count + "</font>"));
                                        } else if (Strings.equals("5", moduleId)) {
                                            fourscount = Integer.parseInt(count);
                                            tv_tc.setText(Html
                                                    .fromHtml("收藏的商户信息  <font color='#83cf53'>"
                                                            + count + "</font>"));
                                        } else if (Strings.equals("4", moduleId)) {
                                            qichepeijiancount = Integer.parseInt(count);
                                            tv_qichepeijian.setText(Html
                                                    .fromHtml("收藏的商户信息  <font color='#83cf53'>"
                                                            + count + "</font>"));
                                        } else if (Strings.equals("6", moduleId)) {
                                            shopcount = Integer.parseInt(count);
                                            tv_shangcheng
                                                    .setText(Html
                                                            .fromHtml("收藏的商户信息  <font color='#83cf53'>"
                                                                    + count
                                                                    + "</font>"));
                                        }
                                    }
                                }
                            }
                        } else {
                            Toast(StringUtils.getString(netHashMap
                                    .get("message")));
                        }

                    } finally {
                        // The finally block closes the progress dialog even when parsing or one of
                        // the casts throws.
                        dismissDialog();
                    }
                // On a request error only the dialog is closed, and the labels keep their current
                // numbers.
                case MyRequestCallBack.REQUEST_ERROR_10086:
                    dismissDialog();
                    break;
            }
        }
    };

    @Override
    @OnClick({R.id.common_head_right_txt_back, R.id.activity_hide_1,
            R.id.activity_hide_11, R.id.activity_hide_111, R.id.activity_hide_1111,
            R.id.setting_email, R.id.setting_email_go, R.id.setting_email1,
            R.id.setting_email_go1, R.id.setting_email11, R.id.setting_email_go11,
            R.id.setting_email111, R.id.setting_email_go111, R.id.setting_email1111,
            R.id.setting_email_go1111, R.id.activity_hide_11111})
    public void onClick(View view) {
        // Each category can be opened from three views, which are grouped in one case.
        switch (view.getId()) {
            case R.id.common_head_right_txt_back:
                finish();
                break;
            case R.id.activity_hide_1:
            case R.id.setting_email_go:
            case R.id.setting_email:
                // Opens ActivityHideList for module "1" only when the last reply reported at least
                // one favourite; before any reply the count is 0 and the toast is shown instead.
                if (weixiucount >= 1) {
                    Intent mIntent = new Intent(this, ActivityHideList.class);
                    mIntent.putExtra("moduleId", "1");
                    startActivity(mIntent);
                } else {
                    Toast("该分类没有收藏商家");
                }

                break;
            case R.id.activity_hide_11:
            case R.id.setting_email1:
            case R.id.setting_email_go1:
                if (fourscount >= 1) {
                    Intent mIntent = new Intent(this, ActivityHideList.class);
                    mIntent.putExtra("moduleId", "5");
                    startActivity(mIntent);
                } else {
                    Toast("该分类没有收藏商家");
                }

                break;
            case R.id.activity_hide_111:
            case R.id.setting_email11:
            case R.id.setting_email_go11:
                // Module 3 opens ActivityHideList unconditionally, because no count is kept for
                // it.
                Intent mIntent11 = new Intent(this, ActivityHideList.class);
                mIntent11.putExtra("moduleId", "3");
                startActivity(mIntent11);
                break;
            case R.id.activity_hide_1111:
            case R.id.setting_email111:
            case R.id.setting_email_go111:
                if (qichepeijiancount >= 1) {
                    // These static Const fields are set before GoodsActivity starts. Module 4 uses
                    // "Accessory" and module 6 uses "Goods", so the two entries differ only in
                    // that flag and in the moduleId extra.
                    Const.FavouriteOrGoods = "Favourite";
                    Const.AccessoryOrGoods = "Accessory";
                    Intent mIntent111 = new Intent(this, GoodsActivity.class);
                    mIntent111.putExtra("moduleId", "4");
                    startActivity(mIntent111);
                } else {
                    Toast("该分类没有收藏商家");
                }

                break;
            case R.id.activity_hide_11111:
            case R.id.setting_email1111:
            case R.id.setting_email_go1111:
                if (shopcount >= 1) {
                    Const.FavouriteOrGoods = "Favourite";
                    Const.AccessoryOrGoods = "Goods";
                    Intent mIntent1111 = new Intent(this, GoodsActivity.class);
                    mIntent1111.putExtra("moduleId", "6");
                    startActivity(mIntent1111);
                } else {
                    Toast("该分类没有收藏商家");
                }

                break;
        }
        // super.onClick runs after the switch for every click, including the back button after
        // finish.
        super.onClick(view);

    }

}
