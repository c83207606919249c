/*
 * Loads and shows one month of car costs. All network work goes through mHandler: message 1 builds
 * the mycar/getCarCostList request from mCalendar and the user's uid and sign. handleHttp then
 * delivers the reply to the same handler as REQUEST_OK_1008611, or REQUEST_ERROR_10086 on failure.
 * showCosts refills costArray and typeArray in place; the two adapters hold these same lists and
 * reach getView with flag 1 for the upper list and 2 for the lower. Both the month label and the
 * request read mCalendar, so any date change must be followed by showMonth and by message 1.
 */
package com.welvolix.yunchebao.ui;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.welvolix.yunchebao.App;
import com.welvolix.yunchebao.R;
import com.welvolix.yunchebao.ui.base.MyBaseActivity;
import com.welvolix.yunchebao.util.MyRequestCallBack;
import com.welvolix.yunchebao.view.PieChartView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zzy.zzyutils.adapter.CommonBaseAdapter;
import com.zzy.zzyutils.utils.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import net.droidsolutions.droidcharts.awt.Font;
import net.droidsolutions.droidcharts.core.ChartFactory;
import net.droidsolutions.droidcharts.core.JFreeChart;
import net.droidsolutions.droidcharts.core.data.DefaultPieDataset;
import net.droidsolutions.droidcharts.core.plot.PiePlot;

import org.nutz.json.Json;
import org.nutz.lang.Times;

/**
 * 养车费用
 * <p>
 * Lists the costs of the chosen month (mycar/getCarCostList: data.total and data.list of {id,
 * cost, type, createdTime}), sums them by kind (types 1–8, named as the boxes of
 * ActivityAicPriceAdd) into the pie chart and the upper list, and shows every record in the lower
 * list. ActivityAicPriceAdd sets isFresh after saving; the list reloads on the next resume.
 */
public class ActivityAicPrice extends MyBaseActivity implements
		CommonBaseAdapter.GetView {

	/**
	 * Set by ActivityAicPriceAdd after a cost was saved; onResume reloads and clears it.
	 */
	public static boolean isFresh = false;

	// 费用类型 1-8
	private static final String[] TYPE_NAMES = { "油费", "停车", "保养", "维修", "洗车",
			"保险", "违章", "其他" };
	// 饼图扇区颜色
	private static final int[] TYPE_COLORS = { 0xFF83CF53, 0xFFFFA600,
			0xFF4A90E2, 0xFFE5185E, 0xFF50C8C8, 0xFF9B59B6, 0xFFFF2222,
			0xFF999999 };

	@ViewInject(R.id.common_head_right_txt_title)
	private TextView tv_title;
	@ViewInject(R.id.common_head_right_txt_right)
	private TextView tv_right;
	@ViewInject(R.id.aic_price_time)
	private TextView tv_time;// 月份
	@ViewInject(R.id.aic_price_count)
	private TextView tv_count;// 笔数
	@ViewInject(R.id.aic_price_total)
	private TextView tv_total;// 合计
	@ViewInject(R.id.pieChartView1)
	private PieChartView pieChartView;
	@ViewInject(R.id.aic_price_list)
	private ListView list_up;// 按类型汇总
	@ViewInject(R.id.aic_price_list1)
	private ListView list_down;// 费用记录

	/**
	 * The label shows only the year and month, but the request sends the full yyyy-MM-dd date,
	 * with the day taken from today or from the day picked.
	 */
	private Calendar mCalendar;
	/**
	 * Holds rows of {type: 0-based Integer index, cost: Double sum}, one for each kind whose sum
	 * is positive; showCosts rebuilds it on every reply.
	 */
	private ArrayList<HashMap<String, Object>> typeArray;// 有费用的类型
	/**
	 * Holds the server rows for the month; it is the same list object the lower adapter holds,
	 * which is why showCosts uses clear and addAll rather than replacing it.
	 */
	private ArrayList<HashMap<String, Object>> costArray;// 费用记录
	private CommonBaseAdapter<HashMap<String, Object>> upAdapter;
	private CommonBaseAdapter<HashMap<String, Object>> downAdapter;

	@SuppressLint({ "InlinedApi", "NewApi" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout goes in before super.onCreate, because init reads the @ViewInject fields
		// straight afterwards and they need this layout in place.
		setContentView(R.layout.activity_aic_price);
		super.onCreate(savedInstanceState);
		init();
	}

	private void init() {
		tv_title.setText("养车费用");
		tv_right.setText("添加");
		mCalendar = Calendar.getInstance();
		typeArray = new ArrayList<HashMap<String, Object>>();
		costArray = new ArrayList<HashMap<String, Object>>();
		// The 1 or 2 passed here comes back to getView as its flag and chooses between a summary
		// row and a record row.
		upAdapter = new CommonBaseAdapter<HashMap<String, Object>>(typeArray,
				1, this);
		downAdapter = new CommonBaseAdapter<HashMap<String, Object>>(
				costArray, 2, this);
		list_up.setAdapter(upAdapter);
		list_down.setAdapter(downAdapter);
		showMonth();
		// Clearing the static flag here stops a value left from an earlier visit from causing a
		// second load in the onResume that follows onCreate.
		isFresh = false;
		mHandler.sendEmptyMessage(1);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// isFresh is static and outlives each instance; it is cleared before the request so later
		// resumes do not reload again.
		if (isFresh) {
			isFresh = false;
			mHandler.sendEmptyMessage(1);
		}
	}

	@OnClick({ R.id.common_head_right_txt_back,
			R.id.common_head_right_txt_right, R.id.aic_price_time })
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_head_right_txt_back:
			finish();
			break;
		case R.id.common_head_right_txt_right:// 添加费用
			startActivity(new Intent(this, ActivityAicPriceAdd.class));
			break;
		case R.id.aic_price_time:// 选择月份
			new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year,
						int monthOfYear, int dayOfMonth) {
					// The day is set as well as the month, so the request sends the picked day,
					// not the first of the month.
					mCalendar.set(year, monthOfYear, dayOfMonth);
					showMonth();
					mHandler.sendEmptyMessage(1);
				}
			}, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH),
					mCalendar.get(Calendar.DAY_OF_MONTH)).show();
			break;
		default:
			break;
		}
		super.onClick(v);
	}

	private void showMonth() {
		tv_time.setText(Times.format("yyyy年MM月", mCalendar.getTime()));
	}

	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:// 请求当月费用
				HashMap<String, String> mapLettle = new HashMap<String, String>();
				mapLettle.put("costDateTime",
						Times.format("yyyy-MM-dd", mCalendar.getTime()));
				mapLettle.put("uid",
						StringUtils.getString(App.getUserPar().get("uid")));
				mapLettle.put("sign",
						StringUtils.getString(App.getUserPar().get("sign")));
				HashMap<String, Object> map = new HashMap<String, Object>();
				// The client value is the tablet check sent as the text "true" or "false".
				map.put("client", App.isTabletDevice() + "");
				map.put("method", "mycar/getCarCostList");
				map.put("parameters", mapLettle);
				handleHttp(StringUtils.getString(Json.toJson(map)), mHandler,
						"", "正在请求数据", false);
				break;
			case MyRequestCallBack.REQUEST_OK_1008611:
				try {
					// msg.obj is a Bundle whose "net" entry holds the JSON reply as text.
					String netString = StringUtils.getString(
							((Bundle) msg.obj).getString("net")).trim();
					HashMap<String, Object> netHashMap = (HashMap<String, Object>) Json
							.fromJson(netString);
					// When checkState rejects the result, the server's message is toasted and the
					// lists keep what they showed before.
					if (checkState(StringUtils.getString(netHashMap
							.get("result")))) {
						HashMap<String, Object> dataMap = (HashMap<String, Object>) netHashMap
								.get("data");
						ArrayList<HashMap<String, Object>> list = null;
						// total stays "0" when data is missing or data.total is empty. It is shown
						// as the server sent it and never summed from the list, so it can differ
						// from the amounts in the chart.
						String total = "0";
						if (dataMap != null) {
							list = (ArrayList<HashMap<String, Object>>) dataMap
									.get("list");
							if (StringUtils.checkNull(StringUtils
									.getString(dataMap.get("total")))) {
								total = StringUtils.getString(dataMap
										.get("total"));
							}
						}
						// A null list still goes through showCosts, which then empties both lists
						// and the chart.
						showCosts(list, total);
					} else {
						Toast(StringUtils.getString(netHashMap.get("message")));
					}
				} finally {
					dismissDialog();
				}
				break;
			// A failed request only closes the dialog, so the rows already on screen stay even if
			// the month label has changed.
			case MyRequestCallBack.REQUEST_ERROR_10086:
				dismissDialog();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * 按类型汇总并刷新饼图和列表
	 */
	private void showCosts(ArrayList<HashMap<String, Object>> list,
			String total) {
		costArray.clear();
		if (list != null) {
			costArray.addAll(list);
		}
		// sums[i] holds the total for type i+1. For example, rows {type "1", cost "50"} and {type
		// "1", cost "20.5"} give sums[0] = 70.5, shown as 油费 70.50元. Rows whose type is outside
		// 1..8 are left out of the sums but still appear in the lower list.
		double[] sums = new double[TYPE_NAMES.length];
		for (int i = 0; i < costArray.size(); i++) {
			int type = typeIndex(costArray.get(i).get("type"));
			if (type >= 0) {
				sums[type] += parseCost(costArray.get(i).get("cost"));
			}
		}
		typeArray.clear();
		DefaultPieDataset dataset = new DefaultPieDataset();
		for (int i = 0; i < sums.length; i++) {
			// A kind whose total is zero or negative gets neither a slice nor a summary row.
			if (sums[i] > 0) {
				HashMap<String, Object> typeMap = new HashMap<String, Object>();
				typeMap.put("type", i);
				typeMap.put("cost", sums[i]);
				typeArray.add(typeMap);
				dataset.setValue(TYPE_NAMES[i], sums[i]);
			}
		}
		// The count covers every row, including rows of an unknown type that the chart leaves out.
		tv_count.setText(Html.fromHtml("共 <font color='#83cf53'>"
				+ costArray.size() + "</font> 笔"));
		tv_total.setText(Html.fromHtml("合计：<font color='#83cf53'>" + total
				+ "</font>元"));
		upAdapter.refresh(typeArray);
		downAdapter.refresh(costArray);
		// A new chart is built from the new dataset on each reply, so nothing from the previous
		// month carries over.
		pieChartView.setJFreeChart(createChart(dataset));
		if (costArray.size() == 0) {
			Toast("暂无数据");
		}
	}

	/**
	 * 饼图：每个有费用的类型一个扇区
	 */
	private JFreeChart createChart(DefaultPieDataset dataset) {
		JFreeChart chart = ChartFactory.createPieChart(null, dataset, false,
				false, false);
		Paint backPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		backPaint.setColor(Color.WHITE);
		chart.setBackgroundPaint(backPaint);
		chart.setBorderVisible(false);
		PiePlot pieplot = (PiePlot) chart.getPlot();
		pieplot.setBackgroundPaint(backPaint);
		// Colors are keyed by slice name, so each key must match the name passed to
		// dataset.setValue; names that have no slice this month are set anyway and have no effect.
		for (int i = 0; i < TYPE_NAMES.length; i++) {
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(TYPE_COLORS[i]);
			pieplot.setSectionPaint(TYPE_NAMES[i], paint);
		}
		pieplot.setLabelFont(new Font());
		// A null label generator turns off the slice labels; the upper list shows the names and
		// amounts instead.
		pieplot.setLabelGenerator(null);
		pieplot.setStartAngle(-90d);
		return chart;
	}

	/**
	 * "1".."8" → 0..7, other values → -1
	 */
	private int typeIndex(Object type) {
		try {
			// Examples: " 3 " gives 2, "0" gives -1 (below range), "9" gives 8 and so falls back
			// to -1 (above range), and "abc" throws and returns -1.
			int i = Integer.parseInt(StringUtils.getString(type).trim()) - 1;
			return i >= 0 && i < TYPE_NAMES.length ? i : -1;
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private double parseCost(Object cost) {
		try {
			// Non-numeric cost text counts as 0, so one bad row cannot break the sums.
			return Double.parseDouble(StringUtils.getString(cost).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private String formatCost(double cost) {
		// Whole amounts print with no decimals and others with two: 120.0 gives "120" and 70.5
		// gives "70.50"; Locale.US keeps the decimal point a dot.
		return cost == Math.floor(cost) ? String.valueOf((long) cost) : String
				.format(Locale.US, "%.2f", cost);
	}

	@Override
	public View getView(int position, View convertView, int flag) {
		if (flag == 1) {// 类型汇总
			UpHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(this).inflate(
						R.layout.activity_aic_price_list_up_item, null);
				holder = new UpHolder();
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (UpHolder) convertView.getTag();
			}
			// These casts rely on showCosts having stored an Integer index and a Double sum.
			int type = (Integer) typeArray.get(position).get("type");
			double cost = (Double) typeArray.get(position).get("cost");
			holder.tv_color.setBackgroundColor(TYPE_COLORS[type]);
			holder.tv_name.setText(TYPE_NAMES[type]);
			holder.tv_price.setText(formatCost(cost) + "元");
		} else {// 费用记录
			DownHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(this).inflate(
						R.layout.activity_aic_price_list_down_item, null);
				holder = new DownHolder();
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (DownHolder) convertView.getTag();
			}
			HashMap<String, Object> costMap = costArray.get(position);
			// The type is parsed again for each record; an unknown type shows an empty kind, while
			// its cost is still shown.
			int type = typeIndex(costMap.get("type"));
			holder.tv_1.setText(StringUtils.getString(costMap
					.get("createdTime")));
			holder.tv_2.setText(type >= 0 ? TYPE_NAMES[type] : "");
			holder.tv_3.setText(formatCost(parseCost(costMap.get("cost")))
					+ "元");
		}
		return convertView;
	}

	/**
	 * Filled by ViewUtils.inject from the row view and stored in the view's tag, so recycled rows
	 * skip the lookups.
	 */
	private class UpHolder {
		@ViewInject(R.id.aic_price_up_list_color)
		private View tv_color;
		@ViewInject(R.id.aic_price_up_list_name)
		private TextView tv_name;
		@ViewInject(R.id.aic_price_up_list_price)
		private TextView tv_price;
	}

	private class DownHolder {
		@ViewInject(R.id.aic_down_list_tv1)
		private TextView tv_1;
		@ViewInject(R.id.aic_down_list_tv2)
		private TextView tv_2;
		@ViewInject(R.id.aic_down_list_tv3)
		private TextView tv_3;
	}
}
