/*
 * Lists the signed-in user's orders filtered by a status code, and lets the user pay for, open,
 * cancel or confirm receipt of an order by its index in listMyOrder. Each server action builds a
 * client/method/parameters map carrying the stored sign and uid, serializes it with Nutz Json and
 * passes it to handleHttp along with its own handler. mHandler takes the list reply, deleteHandler
 * takes the cancel reply and successHandler takes the confirm reply; each parses the text and then
 * closes the loading dialog. Cancel and confirm first store the chosen index in the position
 * field, and their reply parsers act on whatever index is stored when the reply arrives.
 */
package com.welvolix.yunchebao.ui;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welvolix.yunchebao.App;
import com.welvolix.yunchebao.R;
import com.welvolix.yunchebao.adapter.MyOrderAdapter;
import com.welvolix.yunchebao.entity.Icon;
import com.welvolix.yunchebao.entity.MyOrder;
import com.welvolix.yunchebao.entity.Order_child_goods;
import com.welvolix.yunchebao.ui.base.MyBaseActivity;
import com.welvolix.yunchebao.util.MyRequestCallBack;
import com.welvolix.yunchebao.view.ActionSheetDialog;
import com.welvolix.yunchebao.view.CustomDialog;
import com.zzy.zzyutils.utils.StringUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.nutz.json.Json;

/**
 * @t 我的订单
 * */
public class MyOrderActivity extends MyBaseActivity {

	private ListView listView_myOrder;
	private MyOrderAdapter adapter;
	/**
	 * Rows shown by the adapter: rebuilt from each list reply, and edited in place after a cancel
	 * or confirm succeeds.
	 */
	private List<MyOrder> listMyOrder = new ArrayList<MyOrder>();
	private ImageView common_head_right_img_back;
	private TextView common_head_right_img_title;
	private ImageView common_head_right_img_right;
	private CustomDialog.Builder builder;
	/**
	 * Index stored by cancelOrder and confirmReceipt and read by parseDeleteJSON and
	 * parseSuccessJSON.
	 */
	private int position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_order);
		initViews();
	}

	private void initViews() {
		listView_myOrder = (ListView) findViewById(R.id.listView_myOrder);
		listView_myOrder.setSelector(getResources().getDrawable(
				android.R.color.transparent));
		adapter = new MyOrderAdapter(MyOrderActivity.this, listMyOrder);
		listView_myOrder.setAdapter(adapter);
		// The screen opens on status "0", all orders.
		getOrderList("0");
		common_head_right_img_back = (ImageView) findViewById(R.id.common_head_right_img_back);
		common_head_right_img_title = (TextView) findViewById(R.id.common_head_right_img_title);
		common_head_right_img_right = (ImageView) findViewById(R.id.common_head_right_img_right);
		common_head_right_img_title.setText("我的订单");
		common_head_right_img_back.setOnClickListener(onCLickLIstener);
		common_head_right_img_right.setOnClickListener(onCLickLIstener);
	}

	private View.OnClickListener onCLickLIstener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.common_head_right_img_back:
				finish();
				break;
			case R.id.common_head_right_img_right:
				// The items are not in code order (交易完成 sends 4, 待收货 sends 3), so each code is set
				// in its own item's listener; the sheet cannot be dismissed by back or an outside
				// touch.
				new ActionSheetDialog(MyOrderActivity.this).builder()
						.setTitle("请选择订单类型").setCancelable(false)
						.setCanceledOnTouchOutside(false)
						.addSheetItem("全部订单", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								getOrderList("0");
							}
						}).addSheetItem("未付款", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								getOrderList("1");
							}
						}).addSheetItem("待发货", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								getOrderList("2");
							}
						}).addSheetItem("交易完成", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								getOrderList("4");
							}
						}).addSheetItem("待收货", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								getOrderList("3");
							}
						}).addSheetItem("已取消订单", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								getOrderList("5");
							}
						}).show();
				break;
			default:
				break;
			}

		}
	};

	/**
	 * @param postion
	 *            支付
	 */
	public void payGoods(int postion) {
		Intent intent = new Intent(MyOrderActivity.this,
				CheckoutCounterActivity.class);
		// Checkout receives the order's notify URL, its orderSn as out_trade_no, the subject and
		// body, plus the total worked out below.
		intent.putExtra("notify_url", listMyOrder.get(postion).getNotify_url());
		intent.putExtra("out_trade_no", listMyOrder.get(postion).getOrderSn());
		intent.putExtra("subject", listMyOrder.get(postion).getSubject());
		// The amount sent is price plus shipping, both parsed from the order's strings as exact
		// decimals. For example, "12.5" and "8" give "20.5". A non-numeric value throws
		// NumberFormatException before the checkout screen starts.
		BigDecimal price = new BigDecimal(listMyOrder.get(postion).getPrice());
		BigDecimal express = new BigDecimal(listMyOrder.get(postion).getExpress());
		intent.putExtra("total_fee", price.add(express) + "");
		intent.putExtra("body", listMyOrder.get(postion).getBody());
		startActivity(intent);
	}

	/**
	 * @param position
	 *            跳转至订单详情
	 */
	public void turnToOrderDetail(int position) {
		Intent intent = new Intent(MyOrderActivity.this,
				OrderDetailActivity.class);
		// The order detail screen is keyed by the order's id, not by its orderSn.
		intent.putExtra("id", listMyOrder.get(position).getId());
		startActivity(intent);
	}

	@SuppressWarnings("unchecked")
	public void turnToDetail(int postion, int childPostion) {
		Intent intent = new Intent(MyOrderActivity.this,
				GoodsDetailActivity.class);
		// The goods id is sent under the "categoryId" key, the same key MallOwnerActivity uses
		// when it opens GoodsDetailActivity.
		intent.putExtra("categoryId",
				listMyOrder.get(postion)
						.getListShoppingCar().get(childPostion).getGoodsId());
		startActivity(intent);
	}

	private void getOrderList(String status) {
		Map<String, String> mapLettle = new HashMap<String, String>();
		// The same sign and uid pair from App's user values goes into every request this class
		// sends.
		mapLettle.put("sign", StringUtils.getString(App.getUserPar().get("sign")));
		mapLettle.put("uid", StringUtils.getString(App.getUserPar().get("uid")));
		mapLettle.put("status", status); // 订单状态 0：全部订单;1：未付款2:待发货;3:待收货;4:完成交易;5:已取消订单
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("client", App.isTabletDevice() + "");
		map.put("method", "accessories/getOrderList");
		map.put("parameters", mapLettle);
		handleHttp(StringUtils.getString(Json.toJson(map)), mHandler, "",
				"正在请求数据", false);
	}

	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MyRequestCallBack.REQUEST_ERROR_10086:
				dismissDialog();
				break;
			case MyRequestCallBack.REQUEST_OK_1008611:
				try {
					String result = StringUtils.getString(
							((Bundle) msg.obj).getString("net")).trim();
					parseJSON(result);
				} finally {
					dismissDialog();
				}
				break;

			default:
				break;
			}
		};
	};

	/**
	 * Orders are built by hand from data.list. An order without a "goods" array shows no goods,
	 * and a goods item without a "cover" object no picture. A reply without data leaves the
	 * list as it is, and one whose data has no list, such as an error reply, shows no orders.
	 */
	@SuppressWarnings("unchecked")
	protected void parseJSON(String netString) {
		if (netString == null) {
			Toast("暂无数据");
		} else {
			Log.i("result", "==Myorder=" + netString);
			try {
				JSONObject jsonObject = new JSONObject(netString);
				JSONArray jsonArray = jsonObject.optJSONObject("data")
						.optJSONArray("list");
				// Clearing happens only after data.list has been read, and it replaces the rows,
				// so each status filter shows only its own orders.
				listMyOrder.clear();
				for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
					List<Order_child_goods> listShoppingCarFor = new ArrayList<Order_child_goods>();
					MyOrder myOrder = new MyOrder();
					JSONObject order = jsonArray.optJSONObject(i);
					myOrder.setId(order.optString("id"));
					myOrder.setStatus(order.optString("status"));
					myOrder.setOrderSn(order.optString("orderSn"));
					myOrder.setPrice(order.optString("price"));
					myOrder.setExpress(order.optString("express"));
					myOrder.setUpdateTime(order.optString("updateTime"));
					myOrder.setBody(order.optString("body"));
					myOrder.setNotify_url(order.optString("notify_url"));
					myOrder.setSubject(order.optString("subject"));
					JSONArray array = order.optJSONArray("goods");
					for (int j = 0; array != null && j < array.length(); j++) {
						Order_child_goods order_child_child = new Order_child_goods();
						JSONObject obj = array.optJSONObject(j);
						order_child_child.setGoodsId(obj.optString("goodsId"));
						order_child_child.setName(obj.optString("name"));
						order_child_child.setPrice(obj.optString("price"));
						order_child_child.setCount(obj.optString("count"));
						order_child_child.setExpress(obj.optString("express"));
						// An Icon is attached to every goods item; when "cover" is absent its
						// fields are simply never set.
						Icon icon = new Icon();
						if (obj.optJSONObject("cover") != null) {
							icon.setUrl(obj.optJSONObject("cover").optString("url"));
							icon.setWidth(obj.optJSONObject("cover")
									.optInt("width"));
							icon.setHeight(obj.optJSONObject("cover").optInt(
									"height"));
						}
						order_child_child.setCover(icon);
						listShoppingCarFor.add(order_child_child);
					}
					myOrder.setListShoppingCar(listShoppingCarFor);
					listMyOrder.add(myOrder);
				}
				adapter.setData(listMyOrder);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * @param position
	 *            取消订单
	 */
	public void cancelOrder(int position) {
		this.position = position;
		Map<String, String> mapLettle = new HashMap<String, String>();
		mapLettle.put("sign", StringUtils.getString(App.getUserPar().get("sign")));
		mapLettle.put("uid", StringUtils.getString(App.getUserPar().get("uid")));
		// Cancel identifies the order by its id, while confirm sends its orderSn.
		mapLettle.put("orderId", listMyOrder.get(position).getId());
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("client", App.isTabletDevice() + "");
		map.put("method", "accessories/deleteOrder");
		map.put("parameters", mapLettle);
		handleHttp(StringUtils.getString(Json.toJson(map)), deleteHandler, "",
				"正在请求数据", false);
	}

	/**
	 * Built the same way as mHandler, but it routes replies to parseDeleteJSON.
	 */
	Handler deleteHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MyRequestCallBack.REQUEST_ERROR_10086:
				dismissDialog();
				break;
			case MyRequestCallBack.REQUEST_OK_1008611:
				try {
					String result = StringUtils.getString(
							((Bundle) msg.obj).getString("net")).trim();
					parseDeleteJSON(result);
				} finally {
					dismissDialog();
				}
				break;

			default:
				break;
			}
		};
	};

	protected void parseDeleteJSON(String netString) {
		if (netString == null) {
			Toast("删除订单失败，请重试");
		} else {
			try {
				JSONObject json = new JSONObject(netString);
				// Only a "result" of "0" counts as success; a missing result reads as an empty
				// string and takes the failure branch.
				if (json.optString("result").equals("0")) {
					Toast("删除订单成功");
					// Removes the row at the index cancelOrder stored, then refreshes the adapter
					// with the shorter list.
					listMyOrder.remove(position);
					adapter.setData(listMyOrder);
				} else {
					Toast("删除订单失败");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * @param position
	 *            已完成付款待收货状态
	 * 
	 */
	public void confirmReceipt(int position) {
		// The confirm request itself uses the position captured by the button's listener; this
		// stored copy is the one parseSuccessJSON reads.
		this.position = position;
		builder = new CustomDialog.Builder(MyOrderActivity.this);
		builder.setTitle("提示");
		// Status "2" means awaiting shipment, and the dialog then has only the cancel button, so
		// receipt cannot be confirmed from it.
		if (listMyOrder.get(position).getStatus().equals("2")) {
			// 待发货
			builder.setMessage("商家还未填写物流信息，请您稍等");
		} else {
			builder.setMessage("如您已收到货物，请确认收货");
			builder.setPositiveButton("确认收货",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							setOrderSuccess(position);
						}
					});
		}
		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	private void setOrderSuccess(int position) {
		Map<String, String> mapLettle = new HashMap<String, String>();
		mapLettle.put("sign", StringUtils.getString(App.getUserPar().get("sign")));
		mapLettle.put("uid", StringUtils.getString(App.getUserPar().get("uid")));
		// Confirm identifies the order by orderSn, unlike cancel, which sends the id.
		mapLettle.put("orderSn", listMyOrder.get(position).getOrderSn());
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("client", App.isTabletDevice() + "");
		map.put("method", "accessories/setOrderSuccess");
		map.put("parameters", mapLettle);
		handleHttp(StringUtils.getString(Json.toJson(map)), successHandler, "",
				"正在请求数据", false);
	}

	/**
	 * Built the same way as mHandler, but it routes replies to parseSuccessJSON.
	 */
	Handler successHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MyRequestCallBack.REQUEST_ERROR_10086:
				dismissDialog();
				break;
			case MyRequestCallBack.REQUEST_OK_1008611:
				try {
					String result = StringUtils.getString(
							((Bundle) msg.obj).getString("net")).trim();
					parseSuccessJSON(result);
				} finally {
					dismissDialog();
				}
				break;

			default:
				break;
			}
		};
	};

	protected void parseSuccessJSON(String netString) {
		if (netString == null) {
			Toast("数据请求失败");
		} else {
			try {
				JSONObject json = new JSONObject(netString);
				// On success the stored row is set to "4" (completed, per the codes in
				// getOrderList) locally, without fetching the list again.
				if (json.optString("result").equals("0")) {
					listMyOrder.get(position).setStatus("4");
					adapter.setData(listMyOrder);
				} else {
					Toast("数据请求失败");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
