/*
 * Lists the cart items being ordered, showing each item's name, ￥ sale price, quantity and image,
 * with the item checkbox hidden. The minus and plus controls do not change the item themselves.
 * They compute the new quantity and pass it, with the row position, to
 * OrderActivity.setChooseList. The list held here is read again at click time to get the current
 * quantity. setChooseAllFlag stores its flag and redraws the list.
 */
package com.welvolix.yunchebao.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvolix.yunchebao.R;
import com.welvolix.yunchebao.entity.ShoppingCar;
import com.welvolix.yunchebao.ui.OrderActivity;
import com.welvolix.yunchebao.util.TextViewTools;

import java.util.List;

public class OrderAdapter extends MyBaseAdapter {
	private List<ShoppingCar> listShoppingCar;
	private ViewHolder viewHolder;
	/**
	 * Overwritten with the latest position each time getView runs; the click listeners use the
	 * final parameter instead.
	 */
	private int position;
	private ShoppingCar mShoppingCar;
	/**
	 * A choose count that starts at 1.
	 */
	private int chooseCount = 1;
	/**
	 * Starts true; only setChooseAllFlag changes it.
	 */
	private boolean chooseAllFlag = true;

	public OrderAdapter(OrderActivity context) {
		this.mContext = context;
		setBitmap2FileDir("imgcatch");
	}

	public OrderAdapter(OrderActivity mContext, List<ShoppingCar> listShoppingCar) {
		this.mContext = mContext;
		this.listShoppingCar = listShoppingCar;
		setBitmap2FileDir("imgcatch");
	}

	public void setData(List<ShoppingCar> listShoppingCar) {
		this.listShoppingCar = listShoppingCar;
		notifyDataSetChanged();
	}

	public void setChooseAllFlag(boolean isOn) {
		chooseAllFlag = isOn;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return listShoppingCar == null || listShoppingCar.size() == 0 ? 0
				: listShoppingCar.size();
	}

	@Override
	public Object getItem(int position) {
		return listShoppingCar != null && listShoppingCar.size() > position ? listShoppingCar
				.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		this.position = position;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_shopping_car, null);
			viewHolder = new ViewHolder();
			viewHolder.cb_shoppingCar_item = (CheckBox) convertView
					.findViewById(R.id.cb_shoppingCar_item);
			viewHolder.img_shoppingCar_item = (ImageView) convertView
					.findViewById(R.id.img_shoppingCar_item);
			viewHolder.tv_shoppingCar_name = (TextView) convertView
					.findViewById(R.id.tv_shoppingCar_name);
			viewHolder.tv_shoppingCar_account = (TextView) convertView
					.findViewById(R.id.tv_shoppingCar_account);
			viewHolder.tv_shoppingCar_count_decrease = (TextView) convertView
					.findViewById(R.id.tv_shoppingCar_count_decrease);
			viewHolder.tv_shoppingCar_count = (TextView) convertView
					.findViewById(R.id.tv_shoppingCar_count);
			viewHolder.tv_shoppingCar_count_increase = (TextView) convertView
					.findViewById(R.id.tv_shoppingCar_count_increase);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// The checkbox is always hidden here, though its checked state still follows the item's
		// choose flag below.
		viewHolder.cb_shoppingCar_item.setVisibility(View.GONE);
		if (listShoppingCar != null) {
			mShoppingCar = listShoppingCar.get(position);
			viewHolder.tv_shoppingCar_name.setText(mShoppingCar.getName());
			// The price text comes from TextViewTools and is prefixed with ￥.
			viewHolder.tv_shoppingCar_account.setText("￥"
					+ TextViewTools.toTwoEndFromFloat(mShoppingCar
							.getPriceSale()));

			if (mShoppingCar.isChooseFlag()) {
				viewHolder.cb_shoppingCar_item.setChecked(true);
			} else {
				viewHolder.cb_shoppingCar_item.setChecked(false);
			}
			viewHolder.tv_shoppingCar_count.setText(mShoppingCar.getCount() + "");
			showImage(viewHolder.img_shoppingCar_item, mShoppingCar.getCover().getUrl());
		}

		// The listeners are set outside the null check and read listShoppingCar when tapped, not
		// when bound.
		viewHolder.tv_shoppingCar_count_decrease
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Only lowers quantities above 1, so the lowest quantity is 1. A count of
						// 3 sends 2, and a count of 1 sends nothing.
						if (listShoppingCar.get(position).getCount() > 1) {
							int count = listShoppingCar.get(position)
									.getCount() - 1;
							((OrderActivity) mContext).setChooseList(position,
									count);
						}
					}
				});

		viewHolder.tv_shoppingCar_count_increase
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// There is no upper limit here, so a count of 5 sends 6.
						int count = listShoppingCar.get(position).getCount() + 1;
						((OrderActivity) mContext).setChooseList(position,
								count);
					}
				});
		return convertView;
	}

	/**
	 * Caches the row's child views so recycled rows skip findViewById.
	 */
	class ViewHolder {
		CheckBox cb_shoppingCar_item;
		ImageView img_shoppingCar_item;
		TextView tv_shoppingCar_name;
		TextView tv_shoppingCar_account;
		TextView tv_shoppingCar_count_decrease;
		TextView tv_shoppingCar_count;
		TextView tv_shoppingCar_count_increase;
		LinearLayout ll_shop_adapter;
	}

}
