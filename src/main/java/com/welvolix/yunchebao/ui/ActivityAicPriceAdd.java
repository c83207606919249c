package com.welvolix.yunchebao.ui;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.welvolix.yunchebao.App;
import com.welvolix.yunchebao.R;
import com.welvolix.yunchebao.ui.base.MyBaseActivity;
import com.welvolix.yunchebao.util.MyRequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zzy.zzyutils.utils.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.nutz.json.Json;
import org.nutz.lang.Times;

/**
 * 养车费用添加
 * 
 *
 */
public class ActivityAicPriceAdd extends MyBaseActivity {

	@ViewInject(R.id.common_head_right_txt_title)
	private TextView tv_title;// 标题
	@ViewInject(R.id.aic_price_time)
	private TextView tv_date;// 日期

	@ViewInject(R.id.aic_price_add_input)
	private EditText edit_input;// 添加记录

	@ViewInject(R.id.aic_price_add1)
	private CheckBox check_1;
	@ViewInject(R.id.aic_price_add2)
	private CheckBox check_2;
	@ViewInject(R.id.aic_price_add3)
	private CheckBox check_3;
	@ViewInject(R.id.aic_price_add4)
	private CheckBox check_4;
	@ViewInject(R.id.aic_price_add5)
	private CheckBox check_5;
	@ViewInject(R.id.aic_price_add6)
	private CheckBox check_6;
	@ViewInject(R.id.aic_price_add7)
	private CheckBox check_7;
	@ViewInject(R.id.aic_price_add8)
	private CheckBox check_8;
	/**
	 * Holds the eight cost-type boxes so handleCheck can leave exactly one of them checked.
	 */
	private ArrayList<CheckBox> checkArray;

	@SuppressLint({ "InlinedApi", "NewApi" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, and init() runs after it. init() relies on the
		// @ViewInject fields already being filled at that point.
		setContentView(R.layout.activity_aic_price_add);
		super.onCreate(savedInstanceState);
		init();
	}

	private void init() {
		tv_title.setText("养车费用");
		mCalendar = Calendar.getInstance();
		// Tags "1" to "8" are what onClick copies into costType, which is sent as the cost "type".
		check_1.setTag("1");
		check_2.setTag("2");
		check_3.setTag("3");
		check_4.setTag("4");
		check_5.setTag("5");
		check_6.setTag("6");
		check_7.setTag("7");
		check_8.setTag("8");
		checkArray = new ArrayList<CheckBox>();
		checkArray.add(check_1);
		checkArray.add(check_2);
		checkArray.add(check_3);
		checkArray.add(check_4);
		checkArray.add(check_5);
		checkArray.add(check_6);
		checkArray.add(check_7);
		checkArray.add(check_8);
		// Defaults to today. The label shows "今天" with the MM月dd日 date in gray, and costDate
		// holds the same day as yyyy-MM-dd, so the date check passes without opening the picker.
		tv_date.setText(Html.fromHtml("今天<font color='#B4B4B4'>("
				+ Times.format("MM月dd日", new Date(System.currentTimeMillis()))
				+ ")</font>"));
		costDate = Times.format("yyyy-MM-dd",
				new Date(System.currentTimeMillis()));
	}

	@OnClick({ R.id.common_head_right_txt_back, R.id.aic_price_time,
			R.id.login_go, R.id.aic_price_add1, R.id.aic_price_add2,
			R.id.aic_price_add3, R.id.aic_price_add4, R.id.aic_price_add5,
			R.id.aic_price_add6, R.id.aic_price_add7, R.id.aic_price_add8 })
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_head_right_txt_back:
			finish();
			break;
		case R.id.aic_price_time:
			showTimeDialog();
			break;
		case R.id.aic_price_add1:
		case R.id.aic_price_add2:
		case R.id.aic_price_add3:
		case R.id.aic_price_add4:
		case R.id.aic_price_add5:
		case R.id.aic_price_add6:
		case R.id.aic_price_add7:
		case R.id.aic_price_add8:
			// The boxes behave as a single choice: the clicked box becomes costType's value and every
			// other box is unchecked.
			handleCheck(v.getId());
			costType = StringUtils.getString(v.getTag());
			break;
		case R.id.login_go:
			checkUpload();
			break;
		default:
			break;
		}
		// Every click, handled or not, is also passed to the base class.
		super.onClick(v);
	}

	/**
	 * 检查添加
	 */
	private void checkUpload() {
		// Checks run in order and stop at the first missing value, each with its own message. Only
		// when date, amount and type are all set is message 1 posted to build the request.
		if (!StringUtils.checkNull(costDate)) {
			Toast("请选择要添加的日期");
			return;
		}
		if (!StringUtils.checkNull(StringUtils.getString(edit_input.getText()))) {
			Toast("请输入添加的费用");
			return;
		}

		if (!StringUtils.checkNull(costType)) {
			Toast("请选择费用模块");
			return;
		}

		mHandler.sendEmptyMessage(1);
	}

	private Calendar mCalendar;

	/**
	 * 显示时间ＤＩＡＬＯＧ
	 */
	private void showTimeDialog() {
		// The picker always opens at mCalendar's date, which is taken once in init and never moved
		// by a picked date.
		new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				// monthOfYear is zero-based, hence +1. Month and day are zero-padded for
				// costDate, so month index 2, day 7 shows "3月7日" and stores "year-03-07".
				tv_date.setText(new StringBuilder().append(monthOfYear + 1)
						.append("月").append(dayOfMonth).append("日"));
				costDate = new StringBuilder().append(year).append("-")
						.append((monthOfYear + 1) >= 10 ? (monthOfYear + 1)
								: ("0" + (monthOfYear + 1))).append("-")
						.append((dayOfMonth >= 10 ? dayOfMonth : "0"
								+ dayOfMonth)).toString();
			}
		}, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH),
				mCalendar.get(Calendar.DAY_OF_MONTH)).show();
	}

	/**
	 * costDate is sent as createdTime; costType is null until a type box is clicked.
	 */
	private String costDate;
	private String costType;

	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			HashMap<String, Object> map;
			switch (msg.what) {
			// The server reply arrives as a JSON string under "net" in a Bundle. On success,
			// ActivityAicPrice.isFresh is set before finishing. A reply that does not parse toasts
			// a failure and the form stays; the dialog is dismissed in finally either way.
			case MyRequestCallBack.REQUEST_OK_1008611:
				try {
					Bundle data = (Bundle) msg.obj;
					String netString = StringUtils.getString(data
							.getString("net")).trim();
					HashMap<String, Object> netHashMap = (HashMap<String, Object>) Json
							.fromJson(netString);
					if (checkState(StringUtils.getString(netHashMap
							.get("result")))) {
						ActivityAicPrice.isFresh = true;
						finish();
						Toast(StringUtils.getString(netHashMap.get("message")));
					} else {
						Toast(StringUtils.getString(netHashMap.get("message")));
					}
				} catch (Exception e) {
					Toast("数据请求失败");
				} finally {
					dismissDialog();
				}
			case MyRequestCallBack.REQUEST_ERROR_10086:
				dismissDialog();
				break;
			// Builds the mycar/setCarCost request: cost as typed, date, type tag, and uid and sign
			// from App.getUserPar(). mHandler is passed so the reply comes back here.
			case 1:
				HashMap<String, String> mapLettle = new HashMap<String, String>();
				mapLettle.put("cost",
						StringUtils.getString(edit_input.getText()));
				mapLettle.put("createdTime", costDate);
				mapLettle.put("type", costType);
				mapLettle.put("uid",
						StringUtils.getString(App.getUserPar().get("uid")));
				mapLettle.put("sign",
						StringUtils.getString(App.getUserPar().get("sign")));
				map = new HashMap<String, Object>();
				map.put("client", App.isTabletDevice() + "");
				map.put("method", "mycar/setCarCost");
				map.put("parameters", mapLettle);
				handleHttp(StringUtils.getString(Json.toJson(map)), mHandler,
						"", "正在请求数据", false);
				break;
			}
		};
	};

	/**
	 * 处理选择
	 * 
	 * @param id
	 */
	private void handleCheck(int id) {
		for (int i = 0; i < checkArray.size(); i++) {
			if (checkArray.get(i).getId() == id) {
				checkArray.get(i).setChecked(true);
			} else {
				checkArray.get(i).setChecked(false);
			}
		}
	}
}
