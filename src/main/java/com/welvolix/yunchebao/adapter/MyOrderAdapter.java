/*
 * Binds a list of orders into rows that show the order number, a ￥-prefixed price, a status text
 * and the action buttons chosen by the order's status code, with a nested ListView of the order's
 * goods filled by a MyOrder_childAdapter. Clicks on a goods row, the order block or any button
 * call back into MyOrderActivity with the row position, and with the child position for goods
 * rows. The fields viewHolder and mMyOrder are shared working state for the row being bound.
 * getGoodsCount reads mMyOrder, so it only gives a correct count when called inside getView after
 * mMyOrder has been set.
 */
package com.welvolix.yunchebao.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welvolix.yunchebao.R;
import com.welvolix.yunchebao.entity.MyOrder;
import com.welvolix.yunchebao.ui.MyOrderActivity;
import com.welvolix.yunchebao.util.Utility;

import java.util.List;

public class MyOrderAdapter extends MyBaseAdapter {
	private List<MyOrder> listMyOrder;
	/**
	 * Holds the holder of the row most recently bound; each getView call overwrites it before use.
	 */
	private ViewHolder viewHolder;
	/**
	 * The order currently being bound; getGoodsCount depends on it being set for the same row.
	 */
	private MyOrder mMyOrder;
	private int mPosition;

	/**
	 * Leaves the list null, so getCount reports 0 until setData supplies orders.
	 */
	public MyOrderAdapter(MyOrderActivity context) {
		this.mContext = context;
	}

	public MyOrderAdapter(MyOrderActivity mContext, List<MyOrder> listMyOrder) {
		this.mContext = mContext;
		this.listMyOrder = listMyOrder;
	}

	/**
	 * Replaces the list reference and asks the attached list to rebuild its rows.
	 */
	public void setData(List<MyOrder> listMyOrder) {
		this.listMyOrder = listMyOrder;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return listMyOrder == null || listMyOrder.size() == 0 ? 0
				: listMyOrder.size();
	}

	@Override
	public Object getItem(int position) {
		// Gives null when no list is set or the position is at or past the end.
		return listMyOrder != null && listMyOrder.size() > position ? listMyOrder
				.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Inflates and looks up child views only for a fresh row; the holder is stored as the tag
		// so recycled rows skip the lookups.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_my_order, null);

			viewHolder = new ViewHolder();
			viewHolder.tv_orderCount = (TextView) convertView
					.findViewById(R.id.tv_orderCount);
			viewHolder.tv_orderStatus = (TextView) convertView
					.findViewById(R.id.tv_orderStatus);
			viewHolder.tv_orderNo = (TextView) convertView
					.findViewById(R.id.tv_orderNo);
			viewHolder.listView_childOrder = (ListView) convertView
					.findViewById(R.id.listView_childOrder);
			viewHolder.bt_payment = (TextView) convertView
					.findViewById(R.id.bt_payment);
			viewHolder.bt_cancel = (TextView) convertView
					.findViewById(R.id.bt_cancel);
			viewHolder.tv_price = (TextView) convertView
					.findViewById(R.id.tv_price);
			viewHolder.ll_order = (LinearLayout) convertView
					.findViewById(R.id.ll_order);
			viewHolder.bt_orderSuccess = (TextView) convertView
					.findViewById(R.id.bt_orderSuccess);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// The position comes from the range getCount reported, so get(position) falls inside the
		// list.
		if (listMyOrder != null) {
			mMyOrder = listMyOrder.get(position);
			viewHolder.tv_orderNo.setText(mMyOrder.getOrderSn());
			viewHolder.tv_price.setText("￥" + mMyOrder.getPrice());
			// Rows are recycled, so each status branch sets the visibility of all three buttons:
			// "1" shows an enabled cancel button and pay, "2" and "3" show only the
			// confirm-receipt button, and "4" and "5" show a disabled, relabelled cancel button.
			// Any other status leaves the buttons and status text as the recycled row had them.
			if (mMyOrder.getStatus().equals("1")) {
				viewHolder.bt_cancel
						.setBackgroundColor(mContext
								.getResources().getColor(R.color.gray_white));
				viewHolder.bt_cancel.setVisibility(View.VISIBLE);
				viewHolder.bt_payment.setVisibility(View.VISIBLE);
				viewHolder.bt_orderSuccess.setVisibility(View.GONE);
				viewHolder.bt_cancel.setEnabled(true);
				viewHolder.bt_cancel.setText("取消");
				viewHolder.tv_orderStatus.setText("未付款");
			} else if (mMyOrder.getStatus().equals("2")) {
				viewHolder.bt_cancel.setVisibility(View.GONE);
				viewHolder.bt_payment.setVisibility(View.GONE);
				viewHolder.bt_orderSuccess.setVisibility(View.VISIBLE);
				viewHolder.tv_orderStatus.setText("待发货");
			} else if (mMyOrder.getStatus().equals("3")) {
				viewHolder.bt_cancel.setVisibility(View.GONE);
				viewHolder.bt_payment.setVisibility(View.GONE);
				viewHolder.bt_orderSuccess.setVisibility(View.VISIBLE);
				viewHolder.tv_orderStatus.setText("待收货");
			} else if (mMyOrder.getStatus().equals("4")) {
				viewHolder.bt_cancel
						.setBackgroundColor(mContext
								.getResources().getColor(R.color.gray_backgroud));
				viewHolder.bt_cancel.setVisibility(View.VISIBLE);
				viewHolder.bt_payment.setVisibility(View.GONE);
				viewHolder.bt_orderSuccess.setVisibility(View.GONE);
				viewHolder.bt_cancel.setText("已收货");
				viewHolder.bt_cancel.setEnabled(false);
				viewHolder.tv_orderStatus.setText("交易完成");
			} else if (mMyOrder.getStatus().equals("5")) {
				viewHolder.bt_cancel
						.setBackgroundColor(mContext
								.getResources().getColor(R.color.gray_backgroud));
				viewHolder.bt_cancel.setVisibility(View.VISIBLE);
				viewHolder.bt_payment.setVisibility(View.GONE);
				viewHolder.bt_orderSuccess.setVisibility(View.GONE);
				viewHolder.bt_cancel.setText("完成");
				viewHolder.bt_cancel.setEnabled(false);
				viewHolder.tv_orderStatus.setText("订单已取消");
			}

			// A new child adapter is built on every bind, so the nested list always shows this
			// order's goods.
			MyOrder_childAdapter adapter = new MyOrder_childAdapter(
					(MyOrderActivity) mContext,
					mMyOrder.getListShoppingCar());
			viewHolder.listView_childOrder.setAdapter(adapter);
			viewHolder.listView_childOrder
					.setSelector(mContext.getResources()
							.getDrawable(android.R.color.transparent));
			// Adding "" turns the summed quantity into text, so setText does not treat the int as
			// a resource id.
			viewHolder.tv_orderCount.setText(getGoodsCount() + "");
			
			// Pairs the outer order position with the tapped goods row's index when calling the
			// activity.
			viewHolder.listView_childOrder.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int childPosition, long id) {
					((MyOrderActivity) mContext).turnToDetail(position,
							childPosition);
				}
			});
			// Called after setAdapter, so the helper works on this order's goods rows.
			Utility.setListViewHeightBasedOnChildren(viewHolder.listView_childOrder);
			
			// Listeners are replaced on every bind, so the captured position always matches the
			// order now shown in this row.
			viewHolder.ll_order.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					((MyOrderActivity) mContext).turnToOrderDetail(position);
				}
			});
			
			viewHolder.bt_orderSuccess.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					((MyOrderActivity) mContext).confirmReceipt(position);
				}
			});
			
			viewHolder.bt_cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					((MyOrderActivity) mContext).cancelOrder(position);
				}
			});

			viewHolder.bt_payment.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					((MyOrderActivity) mContext).payGoods(position);
				}
			});
		}
		return convertView;
	}

	/**
	 * Adds up the quantity strings of the current order's goods. For quantities "2" and "3" it
	 * returns 5, and an empty goods list gives 0. A quantity that is not an integer throws
	 * NumberFormatException from parseInt.
	 */
	private int getGoodsCount() {
		int count = 0;
		for (int i = 0; i < mMyOrder.getListShoppingCar().size(); i++) {
			count += Integer.parseInt(mMyOrder.getListShoppingCar().get(i)
					.getCount());
		}
		return count;
	}

	class ViewHolder {
		TextView tv_orderCount;// 订单总量
		TextView tv_orderNo;// 订单编号
		TextView tv_orderStatus;// 订单状态
		TextView tv_price;// 总价
		ListView listView_childOrder;
		TextView bt_orderSuccess;
		TextView bt_cancel;
		TextView bt_payment;
		LinearLayout ll_order;
	}

}
