/*
 * Shows a date wheel that starts on today's date and sends the chosen date to the server as the
 * member's birthday. init builds the WheelMain picker over the injected timepickerview. A tap on
 * login_go posts message 1 to mHandler, which builds and sends the update request. The reply comes
 * back to the same handler; on success the birthday is saved in App's user parameters and the
 * screen closes.
 */
package com.welvolix.yunchebao.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.welvolix.yunchebao.App;
import com.welvolix.yunchebao.R;
import com.welvolix.yunchebao.ui.base.MyBaseActivity;
import com.welvolix.yunchebao.util.MyRequestCallBack;
import com.gghl.view.wheelview.JudgeDate;
import com.gghl.view.wheelview.ScreenInfo;
import com.gghl.view.wheelview.WheelMain;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zzy.zzyutils.utils.StringUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

import org.nutz.json.Json;

/**
 * 生日设置
 */
public class ActivitySettingChangeBirthDay extends MyBaseActivity {
	
	@ViewInject(R.id.common_head_right_txt_title)
	private TextView txt_title;
	@ViewInject(R.id.timePicker1)
	private View timepickerview;
	
	
	private WheelMain wheelMain;
	
	private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so it already exists when the base class's
		// onCreate runs; init comes last because it uses the injected views.
		setContentView(R.layout.activity_setting_change_birth_day);
		super.onCreate(savedInstanceState);
		init();
	}
	
	private void init() {
		txt_title.setText("生日");
		
		Calendar calendar = Calendar.getInstance();
		ScreenInfo screenInfo = new ScreenInfo(this);
		wheelMain = new WheelMain(timepickerview);
		// The picker gets the screen height before initDateTimePicker lays out its wheels.
		wheelMain.screenheight = screenInfo.getHeight();
		// Calendar months are zero-based, so 1 is added: a MONTH of 2 is written as "3". Day and
		// month are not zero-padded.
		String time = calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH)+1) + "-" + calendar.get(Calendar.DAY_OF_MONTH);
		if (JudgeDate.isDate(time, "yyyy-MM-dd")) {
			try {
				// Parsing with the "yyyy-MM-dd" format clears the time of day. If parsing fails,
				// the stack trace is printed and the calendar keeps the current moment, which has
				// the same date.
				calendar.setTime(dateFormat.parse(time));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		int year = calendar.get(Calendar.YEAR);
		// This month stays zero-based, as Calendar gives it, and is passed to the picker that way.
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		wheelMain.initDateTimePicker(year, month, day);
	}
	
	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(android.os.Message msg) 
		{
			switch (msg.what) 
			{	
			
			case MyRequestCallBack.REQUEST_ERROR_10086:
				dismissDialog();
				break;
			// Message 1 builds the update request. Every profile field except birthday is sent
			// empty, along with uid and sign taken from the stored user parameters.
			case 1:
				HashMap<String, String> mapLettle = new HashMap<String, String>();
				//获取用户  参数
				mapLettle.put("nickname",StringUtils.getString(""));
				mapLettle.put("email",StringUtils.getString(""));
				mapLettle.put("avatar",StringUtils.getString(""));
				mapLettle.put("provinceId",StringUtils.getString(""));
				mapLettle.put("cityId",StringUtils.getString(""));
				mapLettle.put("sex",StringUtils.getString(""));
				mapLettle.put("birthday",StringUtils.getString(wheelMain.getTime()));
				mapLettle.put("uid",StringUtils.getString(App.getUserPar().get("uid")));
				mapLettle.put("sign",StringUtils.getString(App.getUserPar().get("sign")));

				HashMap<String, Object> map = new HashMap<String, Object>();
				// "client" carries App.isTabletDevice() turned into the text "true" or "false".
				map.put("client", App.isTabletDevice()+"");
				map.put("method", "member/setUpdateMemberInfo");
				map.put("parameters", mapLettle);
				// mHandler is passed as the callback, so the HTTP result comes back to this switch
				// as REQUEST_OK_1008611 or REQUEST_ERROR_10086.
				handleHttp(StringUtils.getString(Json.toJson(map)), mHandler, "", "正在请求数据", false);
				break;
			case MyRequestCallBack.REQUEST_OK_1008611:	
				try {
					// The response text is read from the "net" key of the Bundle in msg.obj, then
					// parsed from JSON into a map.
					String netString = StringUtils.getString(((Bundle) msg.obj).getString("net")).trim();
					HashMap<String, Object> netHashMap = (HashMap<String, Object>) Json.fromJson(netString);
					
					if (checkState(StringUtils.getString(netHashMap.get("result"))))
					{
						Toast(StringUtils.getString(netHashMap.get("message")));
						// The birthday is read from the wheel again here, so it matches what was
						// sent only if the wheel has not moved since.
						App.saveUserPar("birthday", StringUtils.getString(wheelMain.getTime()));
						finish();
					}else {
						Toast(StringUtils.getString(netHashMap.get("message")));
					}
				} catch (Exception e) {
					// Any failure in casting, parsing or reading the map ends up here and shows
					// one generic message instead of the server's.
					Toast("数据请求失败");
				} finally {
					dismissDialog();
				}	
				// falls through: the dialog is dismissed once more below
				dismissDialog();
				break;	
			default:
				break;
			
			}
		}
	};
	
	@Override
	@OnClick({R.id.common_head_right_txt_back,R.id.login_go})
	public void onClick(View v)
	{
		switch (v.getId()) {
		case R.id.common_head_right_txt_back:
			finish();
			break;
		case R.id.login_go:
			mHandler.sendEmptyMessage(1);
			break;
		default:
			break;
		}
		// Every click, including back, is also passed to the base class's onClick after the
		// switch.
		super.onClick(v);
	}
}
