/*
 * Binds one order's goods into rows showing an image, a name and an "X"-prefixed quantity, and
 * MyOrderAdapter creates one of these for each order row. Images are loaded through the base
 * class's showImage after the constructors have set the image cache directory.
 */
package com.welvolix.yunchebao.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvolix.yunchebao.R;
import com.welvolix.yunchebao.entity.Order_child_goods;
import com.welvolix.yunchebao.ui.MyOrderActivity;

import java.util.List;

public class MyOrder_childAdapter extends MyBaseAdapter {
	private List<Order_child_goods> listShoppingCar;
	private ViewHolder viewHolder;

	public MyOrder_childAdapter(MyOrderActivity context) {
		this.mContext = context;
		// Both constructors set the cache directory before any row calls showImage.
		setBitmap2FileDir("imgcatch");
	}

	public MyOrder_childAdapter(MyOrderActivity mContext,
			List<Order_child_goods> listChildMyOrder) {
		this.mContext = mContext;
		this.listShoppingCar = listChildMyOrder;
		setBitmap2FileDir("imgcatch");
	}

	public void setData(List<Order_child_goods> listChildMyOrder) {
		this.listShoppingCar = listChildMyOrder;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_child_my_order, null);
			viewHolder = new ViewHolder();
			viewHolder.img = (ImageView) convertView
					.findViewById(R.id.img_shoppingCar_item);
			viewHolder.tv_name = (TextView) convertView
					.findViewById(R.id.tv_shoppingCar_name);
			viewHolder.tv_count = (TextView) convertView
					.findViewById(R.id.tv_count);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Skips binding when no list is set or the position is past its end, leaving the row's
		// earlier content.
		if (listShoppingCar != null && listShoppingCar.size() > position) {
			viewHolder.tv_name.setText(listShoppingCar.get(position).getName());
			// A quantity of "2" is shown as "X2".
			viewHolder.tv_count.setText("X"+listShoppingCar.get(position).getCount());
			showImage(viewHolder.img, listShoppingCar.get(position).getCover().getUrl());
		}
		return convertView;
	}

	class ViewHolder {
		private ImageView img;
		private TextView tv_name;
		private TextView tv_count;
	}

}
