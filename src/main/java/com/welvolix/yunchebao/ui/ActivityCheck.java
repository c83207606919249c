/*
 * Shows a month grid of daily sign-ins with a summary line, and lets the user step between months.
 * On opening, init draws the current month through showCalender and posts message 1 to mHandler,
 * which sends a sign-in request. A reply whose flag is neither 2 nor 3 posts message 2, which asks
 * the server for the sign-in days of the shown month. The month buttons in onClick move mCalendar,
 * redraw the grid and post message 2 again. A flag 2 reply fills the summary text and checkValue,
 * then showCalenderDetail marks the matching cells; the header text tv_show doubles as the month
 * sent to the server, so it must be updated before message 2 is posted.
 */
package com.welvolix.yunchebao.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvolix.yunchebao.App;
import com.welvolix.yunchebao.R;
import com.welvolix.yunchebao.po.CalenderPo;
import com.welvolix.yunchebao.ui.base.MyBaseActivity;
import com.welvolix.yunchebao.util.MyRequestCallBack;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zzy.zzyutils.utils.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.nutz.json.Json;

/**
 * 签到详情
 */
public class ActivityCheck extends MyBaseActivity {
	/**
	 * One CalenderPo per week row, six in all, created on the first showCalender call and reused
	 * for every later month; index 0 is the top row.
	 */
	private ArrayList<CalenderPo> mArrayList;
	/**
	 * The month on screen. After init its day of month stays at 1, so rolling MONTH never has to
	 * clamp a day such as the 31st.
	 */
	private Calendar mCalendar;
	/**
	 * Sign-in days of the shown month as the server sends them; showCalenderDetail compares them
	 * with two-digit strings such as "05", so a value sent as "5" would not match.
	 */
	private ArrayList<String> checkValue;
	/**
	 * Header reading the year, a space, a dash, a space and the month without a leading zero;
	 * message 2 strips the spaces from this text and sends it as createdTime.
	 */
	@ViewInject(R.id.check_show)
	private TextView tv_show;
	@ViewInject(R.id.check_contain)
	private LinearLayout layout_contain;
	@ViewInject(R.id.common_head_right_txt_right)
	private TextView txt_jiang;
	@ViewInject(R.id.common_head_right_txt_title)
	private TextView txt_title;
	/**
	 * Receives the monthly count and running streak from the flag 2 reply.
	 */
	@ViewInject(R.id.check_text)
	private TextView tv_txt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before the base onCreate runs, and init, which writes to the injected
		// views, runs last.
		setContentView(R.layout.acitivity_check);
		super.onCreate(savedInstanceState);
		init();
	}

	/**
	 * Sets the header texts, draws the current month and starts the sign-in request; it runs once,
	 * from onCreate.
	 */
	private void init() {
		txt_title.setText("签到详情");
		txt_jiang.setText("积分抽奖");
		checkValue = new ArrayList<String>();

		mCalendar = Calendar.getInstance();
		mCalendar.setTimeInMillis(System.currentTimeMillis());

		// Calendar months are zero-based, hence the +1 for display, so March shows as the year
		// followed by " - 3".
		tv_show.setText(mCalendar.get(Calendar.YEAR) + " - " + (mCalendar.get(Calendar.MONTH) + 1));

		mArrayList = new ArrayList<CalenderPo>();

		// Moving to day 1 makes DAY_OF_WEEK give the weekday the month starts on.
		mCalendar.set(Calendar.DAY_OF_MONTH, 1);
		// DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so subtracting 1 gives the zero-based
		// column of day 1 in a grid that starts on Sunday.
		int firstDayWeek = mCalendar.get(Calendar.DAY_OF_WEEK) - 1;
		// Length of the shown month, 28 to 31, which tells showCalender where to stop numbering.
		int monthLen = mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);

		showCalender(firstDayWeek, monthLen);

		// Message 1 sends the sign-in request; the month's sign-in detail is fetched later, while
		// that reply is handled, not here.
		mHandler.sendEmptyMessage(1);
	}

	@Override
	@OnClick({R.id.common_head_right_txt_back, R.id.common_head_right_txt_right, R.id.check_jian,
			R.id.check_add })
	public void onClick(View v) {
		// The month before any change, as 1 to 12, used to spot the year wrap.
		int showM = mCalendar.get(Calendar.MONTH) + 1;

		switch (v.getId()) {
		case R.id.common_head_right_txt_back:
			finish();
			break;
		case R.id.common_head_right_txt_right:
			// 积分抽奖
			Intent mIntent = new Intent(this, ActivityJiang.class);
			startActivity(mIntent);
			break;
		case R.id.check_jian:
			// roll on MONTH wraps within the year without carrying, so January is handled by hand:
			// set December and move the year back one.
			if (showM == 1) {
				mCalendar.set(Calendar.MONTH, Calendar.DECEMBER);
				mCalendar.roll(Calendar.YEAR, -1);
			} else {
				mCalendar.roll(Calendar.MONTH, -1);
			}
			tv_show.setText(mCalendar.get(Calendar.YEAR) + " - " + (mCalendar.get(Calendar.MONTH) + 1));
			break;

		case R.id.check_add:
			// In December a plain roll on MONTH would give January of the same year, so MONTH is
			// cleared and the year is rolled forward instead.
			if (showM == 12) {
				mCalendar.clear(Calendar.MONTH);
				mCalendar.roll(Calendar.YEAR, 1);
			} else {
				mCalendar.roll(Calendar.MONTH, 1);
			}
			tv_show.setText(mCalendar.get(Calendar.YEAR) + " - " + (mCalendar.get(Calendar.MONTH) + 1));
			break;

		default:
			break;
		}
		// Only the two month buttons redraw; day 1 is set again so the weekday and length below
		// are those of the new month.
		if (v.getId() == R.id.check_jian || v.getId() == R.id.check_add) {
			mCalendar.set(Calendar.DAY_OF_MONTH, 1);
			int firstDayWeek = mCalendar.get(Calendar.DAY_OF_WEEK) - 1;
			int monthLen = mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);

			showCalender(firstDayWeek, monthLen);

			// Message 2 reads tv_show when it is handled, which is why the header text is updated
			// above before posting.
			mHandler.sendEmptyMessage(2);
		}

	}

	/**
	 * 显示当前日历
	 */
	private void showCalender(int firstDayWeek, int monthLen) {
		// The child count is zero only on the first call, so rows are inflated once and later
		// months reuse the same six views.
		if (layout_contain.getChildCount() == 0) {
			for (int i = 0; i < 6; i++) {
				View v = LayoutInflater.from(this).inflate(R.layout.activity_check_item, null);
				CalenderPo po = new CalenderPo();
				// Binds the row's annotated views into po before the view is attached and stored.
				ViewUtils.inject(po, v);
				layout_contain.addView(v);
				po.setView(v);
				mArrayList.add(po);
			}
		}

		// index carries the next day number to write from one row to the next; row 0 sets it to 8
		// - firstDayWeek.
		int index = 0;

		// Rows are walked in order because each row continues the numbering that the previous one
		// left in index.
		for (int i = 0; i < mArrayList.size(); i++) {
			CalenderPo po = mArrayList.get(i);
			// reset runs on each row before its case below sets the day numbers and hides the
			// cells outside the month.
			po.reset(this);
			switch (i) {
			// Row 0 puts day 1 in column firstDayWeek + 1, hides the columns before it through
			// inVisible and fills the rest; for a month starting on Wednesday (3), columns 4 to 7
			// get 1 to 4 and index becomes 5.
			case 0:
				// 获取第一天是星期几
				if (firstDayWeek == 0) {
					// 星期日
					po.getTv_no1().setText("1");
					po.getTv_no2().setText("2");
					po.getTv_no3().setText("3");
					po.getTv_no4().setText("4");
					po.getTv_no5().setText("5");
					po.getTv_no6().setText("6");
					po.getTv_no7().setText("7");

					// After a Sunday start the whole first week, 1 to 7, is used, so the next day
					// is 8.
					index = 8;

				} else if (firstDayWeek == 1) {
					// 星期一
					po.getTv_no2().setText("1");
					po.getTv_no3().setText("2");
					po.getTv_no4().setText("3");
					po.getTv_no5().setText("4");
					po.getTv_no6().setText("5");
					po.getTv_no7().setText("6");

					po.inVisible(po.getImg_flag1(), po.getTv_no1());
					index = 7;
				} else if (firstDayWeek == 2) {
					// 星期二
					po.getTv_no3().setText("1");
					po.getTv_no4().setText("2");
					po.getTv_no5().setText("3");
					po.getTv_no6().setText("4");
					po.getTv_no7().setText("5");
					po.inVisible(po.getImg_flag1(), po.getTv_no1());
					po.inVisible(po.getImg_flag2(), po.getTv_no2());
					index = 6;
				} else if (firstDayWeek == 3) {
					// 星期三
					po.getTv_no4().setText("1");
					po.getTv_no5().setText("2");
					po.getTv_no6().setText("3");
					po.getTv_no7().setText("4");

					po.inVisible(po.getImg_flag1(), po.getTv_no1());
					po.inVisible(po.getImg_flag2(), po.getTv_no2());
					po.inVisible(po.getImg_flag3(), po.getTv_no3());

					index = 5;
				} else if (firstDayWeek == 4) {
					// 星期四
					po.getTv_no5().setText("1");
					po.getTv_no6().setText("2");
					po.getTv_no7().setText("3");

					po.inVisible(po.getImg_flag1(), po.getTv_no1());
					po.inVisible(po.getImg_flag2(), po.getTv_no2());
					po.inVisible(po.getImg_flag3(), po.getTv_no3());
					po.inVisible(po.getImg_flag4(), po.getTv_no4());

					index = 4;
				} else if (firstDayWeek == 5) {
					// 星期五
					po.getTv_no6().setText("1");
					po.getTv_no7().setText("2");

					po.inVisible(po.getImg_flag1(), po.getTv_no1());
					po.inVisible(po.getImg_flag2(), po.getTv_no2());
					po.inVisible(po.getImg_flag3(), po.getTv_no3());
					po.inVisible(po.getImg_flag4(), po.getTv_no4());
					po.inVisible(po.getImg_flag5(), po.getTv_no5());
					index = 3;
				} else if (firstDayWeek == 6) {
					// 星期六
					po.getTv_no7().setText("1");
					po.inVisible(po.getImg_flag1(), po.getTv_no1());
					po.inVisible(po.getImg_flag2(), po.getTv_no2());
					po.inVisible(po.getImg_flag3(), po.getTv_no3());
					po.inVisible(po.getImg_flag4(), po.getTv_no4());
					po.inVisible(po.getImg_flag5(), po.getTv_no5());
					po.inVisible(po.getImg_flag6(), po.getTv_no6());
					index = 2;
				}

				break;
			// Rows 1 to 3 are always full weeks: they write index to index + 20, and with index
			// between 2 and 8 the last is at most 28, which no month is shorter than.
			case 1:
				po.getTv_no1().setText(index++ + "");
				po.getTv_no2().setText(index++ + "");
				po.getTv_no3().setText(index++ + "");
				po.getTv_no4().setText(index++ + "");
				po.getTv_no5().setText(index++ + "");
				po.getTv_no6().setText(index++ + "");
				po.getTv_no7().setText(index++ + "");

				break;
			case 2:
				po.getTv_no1().setText(index++ + "");
				po.getTv_no2().setText(index++ + "");
				po.getTv_no3().setText(index++ + "");
				po.getTv_no4().setText(index++ + "");
				po.getTv_no5().setText(index++ + "");
				po.getTv_no6().setText(index++ + "");
				po.getTv_no7().setText(index++ + "");
				break;
			case 3:
				po.getTv_no1().setText(index++ + "");
				po.getTv_no2().setText(index++ + "");
				po.getTv_no3().setText(index++ + "");
				po.getTv_no4().setText(index++ + "");
				po.getTv_no5().setText(index++ + "");
				po.getTv_no6().setText(index++ + "");
				po.getTv_no7().setText(index++ + "");
				break;
			// From row 4 the days still left decide the row; after rows 1 to 3 index is 29 -
			// firstDayWeek, between 22 and 29.
			case 4:
				// Past the end, as for a 28-day month starting on Sunday where index is 29 here,
				// so the whole row is taken away; monthLen - index from 0 to 5 means one to six
				// days remain.
				if (index > monthLen) {
					// 隐藏当前cell
					po.goneView();
				} else if ((monthLen - index) == 0) {
					// 只有一天
					po.getTv_no1().setText(index++ + "");

					// The last day sits alone in column 1; the other six columns lie after the
					// month's end.
					po.inVisible(po.getImg_flag2(), po.getTv_no2());
					po.inVisible(po.getImg_flag3(), po.getTv_no3());
					po.inVisible(po.getImg_flag4(), po.getTv_no4());
					po.inVisible(po.getImg_flag5(), po.getTv_no5());
					po.inVisible(po.getImg_flag6(), po.getTv_no6());
					po.inVisible(po.getImg_flag7(), po.getTv_no7());
				} else if ((monthLen - index) == 1) {
					// 只有2天
					po.getTv_no1().setText(index++ + "");
					po.getTv_no2().setText(index++ + "");
					po.inVisible(po.getImg_flag3(), po.getTv_no3());
					po.inVisible(po.getImg_flag4(), po.getTv_no4());
					po.inVisible(po.getImg_flag5(), po.getTv_no5());
					po.inVisible(po.getImg_flag6(), po.getTv_no6());
					po.inVisible(po.getImg_flag7(), po.getTv_no7());
				} else if ((monthLen - index) == 2) {
					// 只有3天
					po.getTv_no1().setText(index++ + "");
					po.getTv_no2().setText(index++ + "");
					po.getTv_no3().setText(index++ + "");

					po.inVisible(po.getImg_flag4(), po.getTv_no4());
					po.inVisible(po.getImg_flag5(), po.getTv_no5());
					po.inVisible(po.getImg_flag6(), po.getTv_no6());
					po.inVisible(po.getImg_flag7(), po.getTv_no7());
				} else if ((monthLen - index) == 3) {
					// 只有4天
					po.getTv_no1().setText(index++ + "");
					po.getTv_no2().setText(index++ + "");
					po.getTv_no3().setText(index++ + "");
					po.getTv_no4().setText(index++ + "");
					po.inVisible(po.getImg_flag5(), po.getTv_no5());
					po.inVisible(po.getImg_flag6(), po.getTv_no6());
					po.inVisible(po.getImg_flag7(), po.getTv_no7());
				} else if ((monthLen - index) == 4) {
					// 只有5天
					po.getTv_no1().setText(index++ + "");
					po.getTv_no2().setText(index++ + "");
					po.getTv_no3().setText(index++ + "");
					po.getTv_no4().setText(index++ + "");
					po.getTv_no5().setText(index++ + "");

					po.inVisible(po.getImg_flag6(), po.getTv_no6());
					po.inVisible(po.getImg_flag7(), po.getTv_no7());
				} else if ((monthLen - index) == 5) {
					// 只有6天
					po.getTv_no1().setText(index++ + "");
					po.getTv_no2().setText(index++ + "");
					po.getTv_no3().setText(index++ + "");
					po.getTv_no4().setText(index++ + "");
					po.getTv_no5().setText(index++ + "");
					po.getTv_no6().setText(index++ + "");
					po.inVisible(po.getImg_flag7(), po.getTv_no7());
				} else {// 至少7天

					// Six or more days beyond index remain, so the week is full; when exactly six
					// remain, index ends at monthLen + 1 and the next row is taken away.
					po.getTv_no1().setText(index++ + "");
					po.getTv_no2().setText(index++ + "");
					po.getTv_no3().setText(index++ + "");
					po.getTv_no4().setText(index++ + "");
					po.getTv_no5().setText(index++ + "");
					po.getTv_no6().setText(index++ + "");
					po.getTv_no7().setText(index++ + "");
				}

				break;
			// Row 5 applies the same rule to the index row 4 left; a 31-day month starting on
			// Saturday reaches here with index 30, so 30 and 31 fill columns 1 and 2.
			case 5:
				if (index > monthLen) {
					// 隐藏当前cell
					po.goneView();
				} else if ((monthLen - index) == 0) {
					// 只有一天
					po.getTv_no1().setText(index++ + "");

					po.inVisible(po.getImg_flag2(), po.getTv_no2());
					po.inVisible(po.getImg_flag3(), po.getTv_no3());
					po.inVisible(po.getImg_flag4(), po.getTv_no4());
					po.inVisible(po.getImg_flag5(), po.getTv_no5());
					po.inVisible(po.getImg_flag6(), po.getTv_no6());
					po.inVisible(po.getImg_flag7(), po.getTv_no7());
				} else if ((monthLen - index) == 1) {
					// 只有2天
					po.getTv_no1().setText(index++ + "");
					po.getTv_no2().setText(index++ + "");
					po.inVisible(po.getImg_flag3(), po.getTv_no3());
					po.inVisible(po.getImg_flag4(), po.getTv_no4());
					po.inVisible(po.getImg_flag5(), po.getTv_no5());
					po.inVisible(po.getImg_flag6(), po.getTv_no6());
					po.inVisible(po.getImg_flag7(), po.getTv_no7());
				} else if ((monthLen - index) == 2) {
					// 只有3天
					po.getTv_no1().setText(index++ + "");
					po.getTv_no2().setText(index++ + "");
					po.getTv_no3().setText(index++ + "");

					po.inVisible(po.getImg_flag4(), po.getTv_no4());
					po.inVisible(po.getImg_flag5(), po.getTv_no5());
					po.inVisible(po.getImg_flag6(), po.getTv_no6());
					po.inVisible(po.getImg_flag7(), po.getTv_no7());
				} else if ((monthLen - index) == 3) {
					// 只有4天
					po.getTv_no1().setText(index++ + "");
					po.getTv_no2().setText(index++ + "");
					po.getTv_no3().setText(index++ + "");
					po.getTv_no4().setText(index++ + "");
					po.inVisible(po.getImg_flag5(), po.getTv_no5());
					po.inVisible(po.getImg_flag6(), po.getTv_no6());
					po.inVisible(po.getImg_flag7(), po.getTv_no7());
				} else if ((monthLen - index) == 4) {
					// 只有5天
					po.getTv_no1().setText(index++ + "");
					po.getTv_no2().setText(index++ + "");
					po.getTv_no3().setText(index++ + "");
					po.getTv_no4().setText(index++ + "");
					po.getTv_no5().setText(index++ + "");

					po.inVisible(po.getImg_flag6(), po.getTv_no6());
					po.inVisible(po.getImg_flag7(), po.getTv_no7());
				} else if ((monthLen - index) == 5) {
					// 只有6天
					po.getTv_no1().setText(index++ + "");
					po.getTv_no2().setText(index++ + "");
					po.getTv_no3().setText(index++ + "");
					po.getTv_no4().setText(index++ + "");
					po.getTv_no5().setText(index++ + "");
					po.getTv_no6().setText(index++ + "");
					po.inVisible(po.getImg_flag7(), po.getTv_no7());
				} else {// 至少7天

					po.getTv_no1().setText(index++ + "");
					po.getTv_no2().setText(index++ + "");
					po.getTv_no3().setText(index++ + "");
					po.getTv_no4().setText(index++ + "");
					po.getTv_no5().setText(index++ + "");
					po.getTv_no6().setText(index++ + "");
					po.getTv_no7().setText(index++ + "");
				}
				break;
			case 6:
				if (index > monthLen) {
					// 隐藏当前cell
					po.goneView();
				} else if ((monthLen - index) == 0) {
					// 只有一天
					po.getTv_no1().setText(index++ + "");

					po.inVisible(po.getImg_flag2(), po.getTv_no2());
					po.inVisible(po.getImg_flag3(), po.getTv_no3());
					po.inVisible(po.getImg_flag4(), po.getTv_no4());
					po.inVisible(po.getImg_flag5(), po.getTv_no5());
					po.inVisible(po.getImg_flag6(), po.getTv_no6());
					po.inVisible(po.getImg_flag7(), po.getTv_no7());
				} else if ((monthLen - index) == 1) {
					// 只有2天
					po.getTv_no1().setText(index++ + "");
					po.getTv_no2().setText(index++ + "");
					po.inVisible(po.getImg_flag3(), po.getTv_no3());
					po.inVisible(po.getImg_flag4(), po.getTv_no4());
					po.inVisible(po.getImg_flag5(), po.getTv_no5());
					po.inVisible(po.getImg_flag6(), po.getTv_no6());
					po.inVisible(po.getImg_flag7(), po.getTv_no7());
				} else if ((monthLen - index) == 2) {
					// 只有3天
					po.getTv_no1().setText(index++ + "");
					po.getTv_no2().setText(index++ + "");
					po.getTv_no3().setText(index++ + "");

					po.inVisible(po.getImg_flag4(), po.getTv_no4());
					po.inVisible(po.getImg_flag5(), po.getTv_no5());
					po.inVisible(po.getImg_flag6(), po.getTv_no6());
					po.inVisible(po.getImg_flag7(), po.getTv_no7());
				} else if ((monthLen - index) == 3) {
					// 只有4天
					po.getTv_no1().setText(index++ + "");
					po.getTv_no2().setText(index++ + "");
					po.getTv_no3().setText(index++ + "");
					po.getTv_no4().setText(index++ + "");
					po.inVisible(po.getImg_flag5(), po.getTv_no5());
					po.inVisible(po.getImg_flag6(), po.getTv_no6());
					po.inVisible(po.getImg_flag7(), po.getTv_no7());
				} else if ((monthLen - index) == 4) {
					// 只有5天
					po.getTv_no1().setText(index++ + "");
					po.getTv_no2().setText(index++ + "");
					po.getTv_no3().setText(index++ + "");
					po.getTv_no4().setText(index++ + "");
					po.getTv_no5().setText(index++ + "");

					po.inVisible(po.getImg_flag6(), po.getTv_no6());
					po.inVisible(po.getImg_flag7(), po.getTv_no7());
				} else if ((monthLen - index) == 5) {
					// 只有6天
					po.getTv_no1().setText(index++ + "");
					po.getTv_no2().setText(index++ + "");
					po.getTv_no3().setText(index++ + "");
					po.getTv_no4().setText(index++ + "");
					po.getTv_no5().setText(index++ + "");
					po.getTv_no6().setText(index++ + "");
					po.inVisible(po.getImg_flag7(), po.getTv_no7());
				} else {// 至少7天

					po.getTv_no1().setText(index++ + "");
					po.getTv_no2().setText(index++ + "");
					po.getTv_no3().setText(index++ + "");
					po.getTv_no4().setText(index++ + "");
					po.getTv_no5().setText(index++ + "");
					po.getTv_no6().setText(index++ + "");
					po.getTv_no7().setText(index++ + "");
				}
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Messages 1 to 3 build JSON requests holding client, method and parameters and pass them to
	 * handleHttp together with this handler; server replies are handled in the REQUEST_OK_1008611
	 * case.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// The error case only closes the progress dialog; nothing is retried.
			case MyRequestCallBack.REQUEST_ERROR_10086:
				dismissDialog();
				break;

			// Sign-in request for the stored uid and sign, sent from init with progress text and
			// no Bundle.
			case 1: {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("uid", StringUtils.getString(App.getUserPar().get("uid")));
				map.put("sign", StringUtils.getString(App.getUserPar().get("sign")));

				HashMap<String, Object> mapP = new HashMap<String, Object>();
				// client is the tablet check as the text "true" or "false".
				mapP.put("client", App.isTabletDevice() + "");
				mapP.put("method", "signin/setSignIn");
				mapP.put("parameters", map);

				handleHttp(StringUtils.getString(Json.toJson(mapP)), mHandler, "", "正在请求数据", false);

				break;
			}

			// Month detail request, tagged with flag 2 so the reply branch can tell it apart.
			case 2: {
				Bundle detailB = new Bundle();
				detailB.putInt("flag", 2);
				HashMap<String, String> mapL = new HashMap<String, String>();
				// createdTime is the header with its spaces removed, so March becomes the year
				// followed by "-3"; it follows whatever month is on screen when this message is
				// handled.
				mapL.put("createdTime",
						StringUtils.getString(StringUtils.getString(tv_show.getText()).replaceAll(" ", "")));
				mapL.put("uid", StringUtils.getString(App.getUserPar().get("uid")));
				mapL.put("sign", StringUtils.getString(App.getUserPar().get("sign")));

				HashMap<String, Object> mapPL = new HashMap<String, Object>();
				mapPL.put("client", App.isTabletDevice() + "");
				mapPL.put("method", "signin/getSignInItem");
				mapPL.put("parameters", mapL);

				// No progress text here, unlike messages 1 and 3.
				handleHttp(StringUtils.getString(Json.toJson(mapPL)), mHandler, "", "", false, detailB);

				break;
			}

			// Lottery list request, tagged with flag 3; the data in its reply opens ActivityJiang.
			case 3: {
				Bundle detailB = new Bundle();
				detailB.putInt("flag", 3);
				HashMap<String, String> mapL = new HashMap<String, String>();
				mapL.put("uid", StringUtils.getString(App.getUserPar().get("uid")));
				mapL.put("sign", StringUtils.getString(App.getUserPar().get("sign")));

				HashMap<String, Object> mapPL = new HashMap<String, Object>();
				mapPL.put("client", App.isTabletDevice() + "");
				mapPL.put("method", "lottery/getLotteryList");
				mapPL.put("parameters", mapL);

				handleHttp(StringUtils.getString(Json.toJson(mapPL)), mHandler, "", "正在请求数据", false, detailB);

				break;
			}

			// 网络请求返回
			case MyRequestCallBack.REQUEST_OK_1008611:
				try {
					Bundle bun = (Bundle) msg.obj;

					String value = StringUtils.getString(bun.getString("net")).trim();
					// flag is the value put in the request Bundle; Bundle.getInt gives 0 when the
					// key is missing, which leads to the last branch below.
					int flag = bun.getInt("flag");

					// The reply is parsed into maps and lists; a cast below that does not fit
					// throws into the catch.
					Object obj = Json.fromJson(value);
					HashMap<String, Object> map = (HashMap<String, Object>) obj;

					// checkState judges the result field; the server message is shown only on the
					// failure path and in the last success branch.
					if (checkState(StringUtils.getString(map.get("result")))) {
						if (flag == 2) {
							HashMap<String, Object> mDetail = (HashMap<String, Object>) map.get("data");

							// Summary line with both numbers in green; a count that checkNull
							// rejects is shown as 0.
							tv_txt.setText(Html.fromHtml("本月签到<font color='#83cf53'>"
									+ (StringUtils.checkNull(StringUtils.getString(mDetail.get("totalDay"))) ? StringUtils
											.getString(mDetail.get("totalDay")) : "0")
									+ "</font>天"
									+ "，已连续签到<font color='#83cf53'>"
									+ (StringUtils.checkNull(StringUtils.getString(mDetail.get("runningDay"))) ? StringUtils
											.getString(mDetail.get("runningDay")) : "0") + "</font>天"));

							ArrayList<HashMap<String, String>> m = (ArrayList<HashMap<String, String>>) mDetail
									.get("list");

							// Emptied before refilling so the days of a previously shown month are
							// not kept.
							checkValue.clear();

							// With an empty or missing list no cell is marked, and the grid keeps
							// what showCalender drew.
							if (m != null && m.size() > 0) {
								for (int i = 0; i < m.size(); i++) {
									checkValue.add(StringUtils.getString(m.get(i).get("day")));
								}

								// The grid was numbered for this month by showCalender before
								// message 2 was posted, so it can now be compared with the list.
								showCalenderDetail();
							}

						} else if (flag == 3) {

							HashMap<String, Object> mDetail = (HashMap<String, Object>) map.get("data");

							Intent mIntent = new Intent(ActivityCheck.this, ActivityJiang.class);
							// The data map goes to ActivityJiang as the "map" extra.
							mIntent.putExtra("map", mDetail);
							startActivity(mIntent);

						} else {
							// Any other flag, such as the sign-in reply's, shows the server
							// message and then loads the shown month's detail.
							Toast(StringUtils.getString(map.get("message")));

							mHandler.sendEmptyMessage(2);
						}
					} else {
						// A failed result also shows the server message and reloads the month
						// detail through message 2, unless it is the month detail's own reply.
						Toast(StringUtils.getString(map.get("message")));

						if (flag != 2) {
							mHandler.sendEmptyMessage(2);
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Runs even when the reply does not parse or a field has an unexpected type.
					dismissDialog();
				}

				break;

			default:
				break;
			}
		}

	};

	/**
	 * Marks signed-in days: for each cell of each row whose flag image is VISIBLE, the day text is
	 * padded to two digits and looked up in checkValue, and a match marks that image through
	 * setCheck. It relies on the rows being numbered for the same month that checkValue came from.
	 */
	private void showCalenderDetail() {
		for (int i = 0; i < mArrayList.size(); i++) {
			CalenderPo po = mArrayList.get(i);

			// Only cells whose flag image is VISIBLE are looked up; the same test and lookup
			// repeat for columns 2 to 7 below.
			if (po.getImg_flag1().getVisibility() == View.VISIBLE) {
				String datStr = StringUtils.getString(po.getTv_no1().getText());
				// Single-digit days gain a leading zero, so day 5 is looked up as "05".
				if (StringUtils.getString(po.getTv_no1().getText()).length() == 1) {
					datStr = "0" + StringUtils.getString(po.getTv_no1().getText());
				}

				if (checkValue.contains(datStr)) {
					po.setCheck(true, po.getImg_flag1(), this);
				}
			}

			if (po.getImg_flag2().getVisibility() == View.VISIBLE) {
				String datStr = StringUtils.getString(po.getTv_no2().getText());
				if (StringUtils.getString(po.getTv_no2().getText()).length() == 1) {
					datStr = "0" + StringUtils.getString(po.getTv_no2().getText());
				}

				if (checkValue.contains(datStr)) {
					po.setCheck(true, po.getImg_flag2(), this);
				}
			}

			if (po.getImg_flag3().getVisibility() == View.VISIBLE) {
				String datStr = StringUtils.getString(po.getTv_no3().getText());
				if (StringUtils.getString(po.getTv_no3().getText()).length() == 1) {
					datStr = "0" + StringUtils.getString(po.getTv_no3().getText());
				}

				if (checkValue.contains(datStr)) {
					po.setCheck(true, po.getImg_flag3(), this);
				}
			}

			if (po.getImg_flag4().getVisibility() == View.VISIBLE) {
				String datStr = StringUtils.getString(po.getTv_no4().getText());
				if (StringUtils.getString(po.getTv_no4().getText()).length() == 1) {
					datStr = "0" + StringUtils.getString(po.getTv_no4().getText());
				}

				if (checkValue.contains(datStr)) {
					po.setCheck(true, po.getImg_flag4(), this);
				}
			}

			if (po.getImg_flag5().getVisibility() == View.VISIBLE) {
				String datStr = StringUtils.getString(po.getTv_no5().getText());
				if (StringUtils.getString(po.getTv_no5().getText()).length() == 1) {
					datStr = "0" + StringUtils.getString(po.getTv_no5().getText());
				}

				if (checkValue.contains(datStr)) {
					po.setCheck(true, po.getImg_flag5(), this);
				}
			}

			if (po.getImg_flag6().getVisibility() == View.VISIBLE) {
				String datStr = StringUtils.getString(po.getTv_no6().getText());
				if (StringUtils.getString(po.getTv_no6().getText()).length() == 1) {
					datStr = "0" + StringUtils.getString(po.getTv_no6().getText());
				}

				if (checkValue.contains(datStr)) {
					po.setCheck(true, po.getImg_flag6(), this);
				}
			}

			if (po.getImg_flag7().getVisibility() == View.VISIBLE) {
				String datStr = StringUtils.getString(po.getTv_no7().getText());
				if (StringUtils.getString(po.getTv_no7().getText()).length() == 1) {
					datStr = "0" + StringUtils.getString(po.getTv_no7().getText());
				}

				if (checkValue.contains(datStr)) {
					po.setCheck(true, po.getImg_flag7(), this);
				}
			}

		}
	}
}
