/*
 * Runs a prize wheel that costs 50 points per spin. On start it draws the default prizes and sends
 * message 3, whose reply (flag 3) sets the score, the record count and the real prize slots.
 * Pressing go starts the wheel spinning, then sends message 1 three seconds later. Its reply
 * updates the score and stops the wheel on the slot whose name matches the prize won. A reply that
 * cannot stop the wheel, or an error, ends the spin through stopUnfinishedDraw, and back and
 * records stay blocked while the wheel turns.
 */
package com.welvolix.yunchebao.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.welvolix.yunchebao.App;
import com.welvolix.yunchebao.R;
import com.welvolix.yunchebao.ui.base.MyBaseActivity;
import com.welvolix.yunchebao.util.MyRequestCallBack;
import com.welvolix.yunchebao.view.LotteryView;
import com.welvolix.yunchebao.view.RotateListener;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zzy.zzyutils.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.nutz.json.Json;
import org.nutz.lang.Strings;

/**
 * 抽奖
 */
public class ActivityJiang extends MyBaseActivity implements RotateListener {
	@ViewInject(R.id.slyderView1)
	private LotteryView lotteryView;
	/**
	 * Parallel to degrees: slot names, compared by text against the prize a draw returns.
	 */
	private String[] str;
	/**
	 * The angle of each slot, at the same index as its name.
	 */
	private int[] degrees;
	@ViewInject(R.id.jiang_time1)
	private TextView tv_content1;
	@ViewInject(R.id.jiang_time2)
	private TextView tv_content2;
	@ViewInject(R.id.jiang_time3)
	private TextView tv_content3;
	@ViewInject(R.id.jiang_huode)
	private TextView tv_huode;
	@ViewInject(R.id.jiang_jifen)
	private TextView tv_jifen;
	@ViewInject(R.id.jiang_time)
	private TextView tv_times;
	@ViewInject(R.id.common_head_right_txt_title)
	private TextView tv_title;
	/**
	 * Set only from server replies. A spin checks it but does not lower it locally.
	 */
	private int score;

	@Override
	@SuppressLint({ "InlinedApi", "NewApi" })
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_jiang);
		super.onCreate(savedInstanceState);
		init();
	}

	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case MyRequestCallBack.REQUEST_ERROR_10086:
				dismissDialog();
				// A draw that got no reply stops the wheel.
				stopUnfinishedDraw();
				break;
			case MyRequestCallBack.REQUEST_OK_1008611:
				try {
					Bundle mBundle = (Bundle) msg.obj;
					String netString = StringUtils.getString(
							mBundle.getString("net")).trim();
					// Tells the list reply (3) apart from a draw reply.
					int flag = mBundle.getInt("flag");
					HashMap<String, Object> netHashMap = (HashMap<String, Object>) Json
							.fromJson(netString);
					if (checkState(StringUtils.getString(netHashMap.get("result")))) {
						HashMap<String, Object> dataMap = (HashMap<String, Object>) netHashMap
								.get("data");
						// Every flag other than 3 is treated as a draw result.
						if (flag != 3) {
							// A missing or non-numeric score makes parseInt throw, which the catch
							// below absorbs.
							score = Integer.parseInt(StringUtils
									.getString(dataMap.get("score")));
							tv_jifen.setText(Html.fromHtml("您当前积分: <font color='#83cf53'>"
									+ StringUtils.getString(dataMap.get("score"))
									+ "</font>"));
							tv_times.setText(Html
									.fromHtml("<font color='#83cf53'>中奖记录</font><font color='#ff2222'>"
											+ StringUtils.getString(dataMap
													.get("prizeCount"))
											+ "</font><font color='#83cf53'>次</font>"));

							// stop(i) sets the flag it tests, so when a name appears twice (as
							// "5元话费" does in the defaults) only the first matching slot is used.
							for (int i = 0; i < str.length; i++) {
								if (Strings.equals(str[i],StringUtils.getString(dataMap
										.get("name")))) {
									stop(i);
								}
							}
							Toast(dataMap.get("name"));
						} else {
							HashMap<String, Object> scoreMap = (HashMap<String, Object>) netHashMap
									.get("data");
							if (scoreMap != null && scoreMap.size() > 0) {
								score = Integer.parseInt(StringUtils
										.getString(scoreMap.get("score")));
								tv_jifen.setText(Html
										.fromHtml("您当前积分: <font color='#83cf53'>"
												+ score + "</font>"));
								tv_times.setText(Html
										.fromHtml("<font color='#83cf53'>中奖记录</font><font color='#ff2222'>"
												+ StringUtils
														.getString(scoreMap
																.get("prizeCount"))
												+ "</font><font color='#83cf53'>次</font>"));

								// When present, this list replaces the default slots. An empty or
								// missing list keeps the current ones.
								ArrayList<HashMap<String, String>> mapArray = (ArrayList<HashMap<String, String>>) scoreMap
										.get("list");
								if (mapArray != null && mapArray.size() > 0) {
									str = new String[mapArray.size()];
									degrees = new int[mapArray.size()];
									for (int i = 0; i < mapArray.size(); i++) {
										str[i] = StringUtils.getString(mapArray
												.get(i).get("name"));
										// The multiplication runs before the integer division. For
										// example, percent 10 gives 10*360/90 = 40 degrees, and
										// percent 5 gives 20.
										degrees[i] = Integer
												.parseInt(StringUtils
														.getString(mapArray
																.get(i).get(
																		"percent")))
												* 360 / 90;
									}
									lotteryView.initAll(str, degrees);
								}
							}
						}
					} else {
						Toast(StringUtils.getString(netHashMap.get("message")));
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					dismissDialog();
					// A draw whose reply stops on no slot (a failed result, a prize not on the
					// wheel, an unreadable reply) stops the wheel.
					stopUnfinishedDraw();
				}

				dismissDialog();
				break;
			case 2:
				Bundle mBundle = new Bundle();
				mBundle.putInt("flag", 2);
				HashMap<String, String> mapLettle = new HashMap<String, String>();
				mapLettle.put("createdTime",
						StringUtils.getString(StringUtils.getString("")));
				mapLettle.put("uid",
						StringUtils.getString(App.getUserPar().get("uid")));
				mapLettle.put("sign",
						StringUtils.getString(App.getUserPar().get("sign")));
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("client", App.isTabletDevice() + "");
				map.put("method", "signin/getSignInItem");
				map.put("parameters", mapLettle);
				handleHttp(StringUtils.getString(Json.toJson(map)), mHandler, "", "正在请求数据",
						false,mBundle);
				break;
			case 1:
				HashMap<String, String> mapLettle1 = new HashMap<String, String>();
				mapLettle1.put("uid",
						StringUtils.getString(App.getUserPar().get("uid")));
				mapLettle1.put("sign",
						StringUtils.getString(App.getUserPar().get("sign")));

				HashMap<String, Object> map1 = new HashMap<String, Object>();
				map1.put("client", App.isTabletDevice() + "");
				map1.put("method", "lottery/getLotteryItem");
				map1.put("parameters", mapLettle1);

				// Sent without a flag Bundle, unlike messages 2 and 3.
				handleHttp(StringUtils.getString(Json.toJson(map1)), mHandler, "", "", false);
				break;
			case 3:
				Bundle mBundle2 = new Bundle();
				mBundle2.putInt("flag", 3);
				HashMap<String, String> mapLettle2 = new HashMap<String, String>();
				mapLettle2.put("uid",
						StringUtils.getString(App.getUserPar().get("uid")));
				mapLettle2.put("sign",
						StringUtils.getString(App.getUserPar().get("sign")));

				HashMap<String, Object> map2 = new HashMap<String, Object>();
				map2.put("client", App.isTabletDevice() + "");
				map2.put("method", "lottery/getLotteryList");
				map2.put("parameters", mapLettle2);

				// Flag 3 sends this reply to the branch that rebuilds the slots.
				handleHttp(StringUtils.getString(Json.toJson(map2)), mHandler, "", "正在请求数据",
						false, mBundle2);
				break;
			default:
				break;
			}

		};
	};

	@Override
	@OnClick({ R.id.common_head_right_txt_back, R.id.jiang_go,
			R.id.jiang_time })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.jiang_go:
			// Ignored while the wheel is spinning, so one draw cannot start on top of another.
			if (!lotteryView.isRotateEnabled()) {
				if (score >= 50) {
					begin(Math.abs(50), 8, false);
					// The wheel spins for 3000 ms before the draw request is sent.
					mHandler.sendEmptyMessageDelayed(1, 3000);
				} else {
					Toast("积分不足");
				}

			}
			break;
		case R.id.common_head_right_txt_back:
			// Leaving is refused while a spin is running.
			if (!lotteryView.isRotateEnabled()) {
				finish();
			} else {
				Toast("正在抽奖");
			}
			break;
		case R.id.jiang_time:
			if (!lotteryView.isRotateEnabled()) {
				Intent mIntent = new Intent(this, ActivityJIangList.class);
				startActivity(mIntent);
				finish();
			} else {
				Toast("正在抽奖");
			}

			break;
		}
		// Runs after the local handling for every click.
		super.onClick(v);
	}

	/**
	 * Sets the spin's speed, group and rotating flag, then enables rotation. For example, the go
	 * button passes speed 50, group 8 and false.
	 */
	public void begin(float speed, int group, boolean isRoating) {
		lotteryView.setDirection(speed, group, isRoating);
		lotteryView.rotateEnable();
	}

	/**
	 * Marks the winning slot only if no stop target is set yet, so later calls during the same
	 * spin are ignored.
	 */
	public void stop(int i) {
		if (!lotteryView.isRoating()) {
			lotteryView.setAwards(i);
			lotteryView.setRoating(true);
		}
	}

	@Override
	public void showEndRotate(String str) {
		System.out.println(str);
	}

	@Override
	protected void onStop() {
		// Finishing on stop means that coming back rebuilds the screen and reloads the slots.
		finish();
		super.onStop();
	}

	/**
	 * A wheel still spinning with no prize to stop on stops where it is, so back and the records
	 * work again.
	 */
	private void stopUnfinishedDraw() {
		// A spin that already got a stop target from stop(i) is left to finish on its own.
		if (lotteryView.isRotateEnabled() && !lotteryView.isRoating()) {
			lotteryView.rotateDisable();
			lotteryView.start();
		}
	}

	private void init() {
		tv_title.setText("在线抽奖");
		tv_huode.setText(Html.fromHtml("您通过连续签到获得<font color='#83cf53'>"
				+ App.getUserPar().get("huode") + "</font>次抽奖机会"));
		tv_content1
				.setText(Html
						.fromHtml("1.<font color='#83cf53'>50</font>积分可以参与抽奖<font color='#83cf53'>1</font>次。"));
		tv_content2
				.setText(Html
						.fromHtml("2.连续签到3次可获得<font color='#83cf53'>1</font>次抽奖机会。"));
		tv_content3
				.setText(Html
						.fromHtml("3.连续签到7天，后续每天可签到<font color='#83cf53'>1</font>次。"));

		// Placeholder slots, shown until the message 3 reply supplies the real list.
		str = new String[] { "1元话费", "再抽一次", "20积分", "100积分", "5元话费",
				"5元话费", "1Q币", "未中奖", "洗车券一张", "10分积分" };
		degrees = new int[] { 40, 40, 40, 40, 40, 40, 40, 40, 20, 20 };
		lotteryView.initAll(str, degrees);
		lotteryView.setRotateListener(this);
		lotteryView.start();
		// Sent after the wheel starts, so the reply can replace the default slots.
		mHandler.sendEmptyMessage(3);

	}

	@Override
	protected void onDestroy() {

		if (lotteryView != null) {
			// Disables rotation as the screen is torn down.
			lotteryView.rotateDisable();
		}

		super.onDestroy();
	}

}
