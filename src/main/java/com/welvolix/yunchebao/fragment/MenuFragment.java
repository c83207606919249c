/*
 * Drives the menu screen that shows login state, car name, sign-in streak, remaining lottery
 * chances and an unread-message badge, and sends each tap to the matching screen. All displayed
 * data comes from static state on App (login flag, user parameters, msgCount). initData repaints
 * it on every resume, on unhide and after the login button, and a broadcast receiver repaints part
 * of it when LOGIN_REFRESH arrives. Network work goes through mHandler: message 1 fetches sign-in
 * data and message 2 runs an update check. Both call handleHttp, whose replies come back to the
 * same handler and are parsed there.
 */
package com.welvolix.yunchebao.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.welvolix.yunchebao.App;
import com.welvolix.yunchebao.R;
import com.welvolix.yunchebao.fragment.base.MyBaseFragment;
import com.welvolix.yunchebao.share.ShareModel;
import com.welvolix.yunchebao.share.SharePopupWindow;
import com.welvolix.yunchebao.ui.ActivityAbout;
import com.welvolix.yunchebao.ui.ActivityCatchManage;
import com.welvolix.yunchebao.ui.ActivityCheck;
import com.welvolix.yunchebao.ui.ActivityFeedBack;
import com.welvolix.yunchebao.ui.ActivityMineHide;
import com.welvolix.yunchebao.ui.ActivityMsgCenter;
import com.welvolix.yunchebao.ui.ActivityWeizSearchList;
import com.welvolix.yunchebao.ui.LoginActivity;
import com.welvolix.yunchebao.ui.MyOrderActivity;
import com.welvolix.yunchebao.ui.RecevingAddressActivity;
import com.welvolix.yunchebao.ui.SettingAcountActivity;
import com.welvolix.yunchebao.util.MyRequestCallBack;
import com.welvolix.yunchebao.view.RoundAngleImageView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zzy.zzyutils.utils.DialogUtils;
import com.zzy.zzyutils.utils.StringUtils;

import java.util.HashMap;

import org.nutz.json.Json;

public class MenuFragment extends MyBaseFragment implements PlatformActionListener, Handler.Callback {
    /**
     * These views are bound by ViewUtils.inject in initView, so they stay null until the layout is
     * inflated. Several field names do not match their ids (the push checkbox uses
     * forget_pw_check, and the badge uses setting_pw).
     */
    @ViewInject(R.id.forget_pw_check)		private CheckBox check_push;
    @ViewInject(R.id.setting_pw)			private TextView tv_count;
    @ViewInject(R.id.setting_head_img)		private RoundAngleImageView img_head;
    @ViewInject(R.id.setting_head_name)		private TextView tv_name;
    @ViewInject(R.id.setting_head_email)	private TextView tv_email;
    @ViewInject(R.id.setting_head_car_name)	private TextView tv_carname;
    @ViewInject(R.id.login_go)				private Button but_login;
    @ViewInject(R.id.setting_luck)			private TextView tv_luck;
    @ViewInject(R.id.setting_already)		private TextView tv_alread;
    @ViewInject(R.id.tv_myOrder)		private TextView tv_myOrder;
    @ViewInject(R.id.tv_addressManager)		private TextView tv_addressManager;
    /**
     * The receiver's filter matches only this action string.
     */
    public static String LOGIN_REFRESH = "com.welvolix.yunchebao.content.MENUREFRESH";
    /**
     * Created once by the null check in initData and released in onDestroy.
     */
    private MyBroadcastReceiver broad;
	private SharePopupWindow share;
	/**
	 * These four values fill the ShareModel each time the share item is tapped.
	 */
	private String text = "云车宝-汽车生活服务APP用着不错，你也安装试试。下载地址：https://itunes.apple.com/us/app/yun-che-bao-qi-che-sheng-huo/id955289758?l=zh&ls=1&mt=8";
    private String imageurl = "";
    private String title = "云车宝";
    private String url = "www.baidu.com";
    /**
     * Repaints only the badge and the car name from App statics. When logged in, it also posts
     * message 1 so the streak and chance counts are fetched again.
     */
    public class MyBroadcastReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals(LOGIN_REFRESH)){
                // INVISIBLE, not GONE, keeps the badge's space in the layout, so the row does not
                // shift when the count changes.
                if(App.msgCount==0){
                    tv_count.setVisibility(View.INVISIBLE);
                }else{
                    tv_count.setVisibility(View.VISIBLE);
                    tv_count.setText(App.msgCount+"");
                }
                if(App.isLogin()){
                    String carName = StringUtils.getString(App.getUserPar().get("carName"));
                    // When checkNull passes, the stored car name is shown. Otherwise a placeholder
                    // is shown in its place.
                    if (StringUtils.checkNull(carName)) {
                        tv_carname.setText(carName);
                    }else{
                        tv_carname.setText("未绑定");
                    }
                    mHandler.sendEmptyMessage(1);
                }else {
                    tv_carname.setText("未登录");
                }
            }
        }
    }
    @Override
    public void onDestroy() {
        // Unregisters the receiver that initData registered on the same activity.
        getActivity().unregisterReceiver(broad);
        super.onDestroy();
    }
    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container,
                            Bundle savedInstanceState) {
        // Inflating with a null parent means the layout's root params are not applied. inject then
        // binds both the @ViewInject fields and the @OnClick handler on this fragment.
        View view = inflater.inflate(R.layout.layout_menu, null);
        ViewUtils.inject(this, view);
        return view;
    }

    /**
     * Runs from onResume, from onHiddenChanged when shown, and after the login button, so every
     * step except receiver registration repeats each time. Without the null check the receiver
     * would be registered again on every call.
     */
    @SuppressLint("NewApi")
    @Override
    protected void initData(Bundle savedInstanceState) {
        // initData 会被多次调用，接收器只注册一次
        if (broad == null) {
            broad = new MyBroadcastReceiver();
            IntentFilter intentFilter = new IntentFilter(LOGIN_REFRESH);
            getActivity().registerReceiver(broad, intentFilter);
        }
        setBitmap2FileDir("imgcatch");
        ShareSDK.initSDK(getActivity());

        // Logged out shows placeholders and hard zeros for streak and chances, because no sign-in
        // request is sent in that state. Logged in fills name, email and car from App.getUserPar.
        if(!App.isLogin()){
            but_login.setText("登录");
            but_login.setBackgroundDrawable(getResources().getDrawable(R.drawable.but_click_state));
            tv_name.setText(StringUtils.getString("未登录"));
            tv_email.setText(StringUtils.getString("未登录"));
            tv_carname.setText(StringUtils.getString("未登录"));
            tv_alread.setText(Html.fromHtml("已连续签到<font color='#83cf53'>0</font>天"));
            tv_luck.setText(Html.fromHtml("剩余<font color='#FFA600'>0</font>次抽奖机会"));
        }else{
            but_login.setText("退出当前账号");
            String s = "";
            if (StringUtils.checkNull(StringUtils.getString(App.getUserPar().get("carName")))) {
                s = StringUtils.getString(App.getUserPar().get("carName"));
            }else{
                s = "未绑定";
            }
            // The logged-in state switches the button to the logout label and a different
            // background drawable.
            but_login.setBackgroundDrawable(getResources().getDrawable(R.drawable.but_nulogin_click_state));
            tv_name.setText(StringUtils.getString(App.getUserPar().get("nickName")));
            tv_email.setText(StringUtils.getString(App.getUserPar().get("email")));
            tv_carname.setText(StringUtils.getString(s));
        }
        // The avatar is read whether or not the user is logged in. It is expected to be a map
        // holding a "url" entry, and when it is absent the bundled default head image is shown.
        @SuppressWarnings("unchecked")
        HashMap<String,String> headMap = (HashMap<String, String>) App.getUserPar().get("avatar");
        if (headMap!=null) {
            showImage(img_head, StringUtils.getString(headMap.get("url")));
        }else {
            img_head.setImageResource(R.drawable.iheadpic2x);
        }
        // Only a logged-in user has uid and sign values, so message 1 is posted only then.
        if(App.isLogin()){
            mHandler.sendEmptyMessage(1);
        }
        // The same badge rule as the receiver: zero hides it, and any other count is shown as
        // text.
        if(App.msgCount==0){
            tv_count.setVisibility(View.INVISIBLE);
        }else{
            tv_count.setVisibility(View.VISIBLE);
            tv_count.setText(App.msgCount+"");
        }
    }
    @Override
    public void onHiddenChanged(boolean hidden) {
        // Repaints when the fragment becomes visible again, so a login or logout that happened
        // while it was hidden shows up.
        if (hidden == false) {
            initData(null);
        }
        super.onHiddenChanged(hidden);
    }
    @Override
    public void onResume() {
        initData(null);
        super.onResume();
    }
    @SuppressLint("HandlerLeak")
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MyRequestCallBack.REQUEST_OK_1008611:
                    try {
                        // The reply bundle carries the raw JSON text under "net" and a "flag" int.
                        // Case 2 is the only place here that sets flag 2, so any other flag is
                        // treated as the sign-in reply.
                        Bundle bun = (Bundle) msg.obj;
                        String net = StringUtils.getString(bun.getString("net")).trim();
                        int flag = bun.getInt("flag");
                        HashMap<String, Object> netHashMap = (HashMap<String, Object>) Json.fromJson(net);
                        // When the "result" field fails checkState, the server's "message" is
                        // shown as a toast and no view changes.
                        if (checkState(StringUtils
                                .getString(netHashMap.get("result")))) {
                            if(flag!=2){
                                @SuppressWarnings("unchecked")
                                HashMap<String, Object> dataMap = (HashMap<String, Object>) netHashMap.get("data");
                                // For data {runningDay: 5, chance: 3}, the texts read a streak of
                                // 5 days and 3 chances left, with the numbers in green and orange.
                                // The chance value is also stored under "huode".
                                tv_alread.setText(Html.fromHtml("已连续签到<font color='#83cf53'>"+StringUtils.getString(dataMap.get("runningDay"))+"</font>天"));
                                tv_luck.setText(Html.fromHtml("剩余<font color='#FFA600'>"+StringUtils.getString(dataMap.get("chance"))+"</font>次抽奖机会"));
                                App.saveUserPar("huode", StringUtils.getString(dataMap.get("chance")));
                            }else{
                                @SuppressWarnings("unchecked")
                                HashMap<String, Object> dataM = (HashMap<String, Object>) netHashMap.get("data");
                                String url = StringUtils.getString(dataM.get("downloadUrl"));
                                // A non-empty downloadUrl opens a two-choice dialog carrying that
                                // URL in a bundle, which case 500 later opens. Without a URL only
                                // the message is toasted.
                                if (StringUtils.checkNull(url)) {
                                    Bundle bunUrl = new Bundle();
                                    bunUrl.putString("downloadUrl", url);
                                    DialogUtils.twoChoiceDialog(mHandler,StringUtils.getString(netHashMap.get("message")), "下载", "取消", getActivity(), bunUrl);
                                }else {
                                    Toast(StringUtils.getString(netHashMap.get("message")));
                                }
                            }
                        }else{
                            Toast(StringUtils.getString(netHashMap.get("message")));
                        }
                    } finally {
                        // finally closes the progress dialog even if parsing or a cast throws. The
                        // exception still propagates.
                        dismissDialog();
                    }
                    // 无 break，继续进入 10086 分支
                case MyRequestCallBack.REQUEST_ERROR_10086:
                    dismissDialog();
                    break;
                case 500:
                    if (msg.obj==null) {
                        startActivity(new Intent(getActivity(),LoginActivity.class));
                    }else {
                        Bundle bun = (Bundle) msg.obj;
                        String url = bun.getString("downloadUrl");
                        // ACTION_VIEW lets the system choose an app to open the download URL.
                        Uri uri = Uri.parse(url);
                        Intent intent=new Intent(Intent.ACTION_VIEW,uri);
                        startActivity(intent);
                    }
                    break;
                case 1:{
                    // Builds {client, method: "signin/getMemberSignInItem", parameters: {uid,
                    // sign}} and serializes it with Nutz Json. handleHttp is given mHandler, so
                    // the reply returns here as REQUEST_OK with a flag that is not 2.
                    HashMap<String,String> mapLettle=new HashMap<String,String>();
                    mapLettle.put("uid", StringUtils.getString(App.getUserPar().get("uid")));
                    mapLettle.put("sign",StringUtils.getString(App.getUserPar().get("sign")));
                    HashMap<String,Object> map=new HashMap<String,Object>();
                    // Sends the boolean from isTabletDevice as the string "true" or "false".
                    map.put("client", App.isTabletDevice()+"");
                    map.put("method", "signin/getMemberSignInItem");
                    map.put("parameters",mapLettle);
                    handleHttp(StringUtils.getString(Json.toJson(map)), mHandler, "", "", false);
                }
                    break;
                case 2:
                    // Flag 2 travels with the request so that the reply branch above can tell the
                    // update check apart from the sign-in reply.
                    Bundle bun = new Bundle();
                    bun.putInt("flag", 2);
                    HashMap<String,String> mapLettle1=new HashMap<String,String>();
                    // Sends the installed versionName. If it cannot be read, getVersion falls back
                    // to "1.0".
                    mapLettle1.put("version", StringUtils.getString(getVersion()));
                    HashMap<String,Object> map1=new HashMap<String,Object>();
                    map1.put("client", App.isTabletDevice()+"");
                    map1.put("method", "public/checkUpdate");
                    map1.put("parameters",mapLettle1);
                    // Unlike the sign-in request, this one passes progress text, so a loading
                    // dialog is shown while it runs.
                    handleHttp(StringUtils.getString(Json.toJson(map1)), mHandler, "", "正在请求数据", false, bun);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Every id in the list routes here, and several ids share one branch. Gated branches show a
     * login prompt and return early, which skips super.onClick. All other branches break and reach
     * it.
     */
    @Override
    @OnClick({R.id.login_go, R.id.setting_head_img, R.id.setting_head_img_right,R.id.setting_pw_go,R.id.setting_head_name,R.id.setting_head_email,R.id.setting_pw_go1,
        R.id.setting_pw_go2,R.id.setting_pw_go3,R.id.setting_pw_go4,R.id.setting_pw_go13,R.id.setting_pw_go14,R.id.setting_pw_go356,R.id.setting_pw_go43, R.id.setting_pw1,
        R.id.setting_pw,R.id.setting_pw2,R.id.setting_check_img,R.id.setting_check_name,R.id.setting_already,R.id.setting_luck,R.id.setting_head_car_name,
        R.id.mine_message_center, R.id.mine_hide1, R.id.mine_car_manage,R.id.setting_head_img_right1,R.id.tv_myOrder,
        R.id.tv_addressManager, R.id.forget_pw_check, R.id.setting_pw22, R.id.setting_pw222, R.id.setting_pw2222,
        R.id.setting_pw22222})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_myOrder:
                // The prompt passes a null bundle, which case 500 takes as a request to open
                // LoginActivity.
                if (!App.isLogin()) {
                    DialogUtils.twoChoiceDialog(mHandler, "该操作需要您先登录帐号", "登录", "取消", getActivity(), null);
                    return;
                }
                startActivity(new Intent(getActivity(), MyOrderActivity.class));
                break;
            case R.id.tv_addressManager:
                if (!App.isLogin()) {
                    DialogUtils.twoChoiceDialog(mHandler, "该操作需要您先登录帐号", "登录", "取消", getActivity(), null);
                    return;
                }
                Intent intent = new Intent(getActivity(),
                        RecevingAddressActivity.class);
                // The fromFlag extra is set to true on the address screen intent.
                intent.putExtra("fromFlag", true);
                startActivity(intent);
                break;
            case R.id.setting_check_name:
            case R.id.setting_check_img:
            case R.id.setting_already:
            case R.id.setting_luck:
            case R.id.setting_head_img_right1:
                if (!App.isLogin()) {
                    DialogUtils.twoChoiceDialog(mHandler, "该操作需要您先登录帐号", "登录", "取消", getActivity(), null);
                    return;
                }
                startActivity(new Intent(getActivity(),ActivityCheck.class));
                break;
            case R.id.setting_head_name:
            case R.id.setting_head_img:
            case R.id.setting_head_img_right:
            case R.id.setting_head_email:
            case R.id.setting_head_car_name:
                if (!App.isLogin()) {
                    DialogUtils.twoChoiceDialog(mHandler, "该操作需要您先登录帐号", "登录", "取消", getActivity(), null);
                    return;
                }
                startActivity(new Intent(getActivity(),SettingAcountActivity.class));
                break;
            case R.id.setting_pw_go2:
            case R.id.mine_message_center:
            case R.id.setting_pw:
                // The message center is the only profile destination here that opens without a
                // login check.
                startActivity(new Intent(getActivity(),ActivityMsgCenter.class));
                break;
            case R.id.setting_pw_go:
            case R.id.mine_car_manage:
                if (!App.isLogin()) {
                    DialogUtils.twoChoiceDialog(mHandler, "该操作需要您先登录帐号", "登录", "取消", getActivity(), null);
                    return;
                }
                startActivity(new Intent(getActivity(),ActivityWeizSearchList.class));
                break;
            case R.id.setting_pw_go1:
            case R.id.mine_hide1:
                if (!App.isLogin()) {
                    DialogUtils.twoChoiceDialog(mHandler, "该操作需要您先登录帐号", "登录", "取消", getActivity(), null);
                    return;
                }
                startActivity(new Intent(getActivity(),ActivityMineHide.class));
                break;
            case R.id.setting_pw_go4:
            case R.id.setting_pw2:
                startActivity(new Intent(getActivity(),ActivityFeedBack.class));
                break;
            case R.id.setting_pw_go3:
            case R.id.setting_pw1:
                startActivity(new Intent(getActivity(),ActivityCatchManage.class));
                break;
            case R.id.setting_pw_go13:
            case R.id.setting_pw222:{
                // Only posts message 2, and the update request itself is built in the handler.
                mHandler.sendEmptyMessage(2);
            }
                break;
            case R.id.setting_pw_go14:
            case R.id.setting_pw22:
                startActivity(new Intent(getActivity(),ActivityAbout.class));
                break;
            case R.id.setting_pw_go356:
            case R.id.setting_pw22222:{
                // Opens a fixed web page through the system's view handler.
                Intent intent2 = new Intent("android.intent.action.VIEW", Uri.parse("http://www.baidu.com"));
                startActivity(intent2);
            }break;
            case R.id.setting_pw_go43:
            case R.id.setting_pw2222:{
                // A new popup is built on each tap and registers this fragment as the platform
                // listener. Because the listener callbacks below are empty, share results have no
                // effect here.
                this.share = new SharePopupWindow(getActivity());
                this.share.setPlatformActionListener(this);
                ShareModel model = new ShareModel();
                model.setImageUrl(imageurl);
                model.setText(text);
                model.setTitle(title);
                model.setUrl(url);
                share.initShareParams(model);
                share.showShareWindow();
                // The popup is anchored to a view looked up in the host activity, not in this
                // fragment's layout, and shown at the bottom centre.
                share.showAtLocation(getActivity().findViewById(R.id.common_head_right_txt_title), Gravity.BOTTOM| Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            }
            case R.id.login_go:
                // Logout clears login state, zeroes both counters and broadcasts ContentFragment's
                // refresh action. initData then repaints right away. After starting LoginActivity,
                // the screen stays logged out until onResume repaints it on return.
                if(App.isLogin()){//自动切换登录与退出当前账号
                    App.unLogin();
                    tv_alread.setText(Html.fromHtml("已连续签到<font color='#83cf53'>"+0+"</font>天"));
                    tv_luck.setText(Html.fromHtml("剩余<font color='#FFA600'>"+0+"</font>次抽奖机会"));
                    Intent mIntent = new Intent();
                    mIntent.setAction(ContentFragment.LOGIN_REFRESH);
                    getActivity().sendBroadcast(mIntent);
                }else{
                    startActivity(new Intent(getActivity(),LoginActivity.class));

                }
                initData(null);
                break;
            case R.id.forget_pw_check:
                // The checkbox state decides the push state. Each call checks isPushStopped first,
                // so resumePush or stopPush runs only when the state actually changes.
                if (check_push.isChecked()) {
                    if (JPushInterface.isPushStopped(App.getContext())) {// 判断推送是否已停止
                        JPushInterface.resumePush(App.getContext());// 恢复极光推送
                    }
                }else {
                    if (!JPushInterface.isPushStopped(App.getContext())) {// 判断推送是否被关闭
                        JPushInterface.stopPush(App.getContext());// 关闭极光推送
                    }
                }
                break;
            default:
                break;
        }
        super.onClick(view);
    }

    /**
     * Reads versionName from PackageManager for this package. Any exception, including a missing
     * activity, is printed and turned into "1.0".
     */
    public String getVersion() {
        try {
            PackageManager manager = getActivity().getPackageManager();
            PackageInfo info = manager.getPackageInfo(getActivity().getPackageName(), 0);
            String version = info.versionName;
            return version;
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("版本号获取失败");
            return "1.0";
        }
    }

    /**
     * Share callbacks are implemented with empty bodies, so cancel, completion and error are all
     * ignored.
     */
    @Override
    public void onCancel(Platform platform, int action) {

    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> res) {

    }

    @Override
    public void onError(Platform platform, int action, Throwable t) {

    }

    /**
     * Returns false for every message. mHandler is a separate anonymous Handler and does not use
     * this callback.
     */
    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

}
