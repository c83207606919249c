/*
 * Fills order-detail rows from a list of Order_child_goods. getView inflates item_order_detail
 * only when no row is recycled and caches its four views in a ViewHolder tag. It then writes the
 * name, the price after ￥ and the count after X, and loads the cover through showImage. setData
 * swaps the list and redraws.
 */
package com.welvolix.yunchebao.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvolix.yunchebao.R;
import com.welvolix.yunchebao.entity.Order_child_goods;
import com.welvolix.yunchebao.ui.OrderDetailActivity;

import java.util.List;

/**
 * 订单详情中的商品列表（封面、名称、单价、数量）。A null list shows no rows.
 */
public class OrderDetailAdapter extends MyBaseAdapter {
	private List<Order_child_goods> listGoods;
	/**
	 * Holds only the holder of the row getView is binding at that moment, not state shared between
	 * rows.
	 */
	private ViewHolder viewHolder;

	public OrderDetailAdapter(OrderDetailActivity mContext,
			List<Order_child_goods> listGoods) {
		this.mContext = mContext;
		this.listGoods = listGoods;
		setBitmap2FileDir("imgcatch");
	}

	public void setData(List<Order_child_goods> listGoods) {
		this.listGoods = listGoods;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return listGoods == null ? 0 : listGoods.size();
	}

	@Override
	public Object getItem(int position) {
		// A position past the end gives null instead of an exception.
		return listGoods != null && listGoods.size() > position ? listGoods
				.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated with a null parent, so the root's layout params from the XML are not
			// applied.
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_order_detail, null);
			viewHolder = new ViewHolder();
			viewHolder.img = (ImageView) convertView
					.findViewById(R.id.img_shoppingCar_item);
			viewHolder.tv_name = (TextView) convertView
					.findViewById(R.id.tv_shoppingCar_name);
			viewHolder.tv_price = (TextView) convertView
					.findViewById(R.id.tv_shoppingCarAccount);
			viewHolder.tv_count = (TextView) convertView
					.findViewById(R.id.tv_shoppingCarNum);
			convertView.setTag(viewHolder);
		} else {
			// A recycled row already carries its holder, so the findViewById lookups are skipped.
			viewHolder = (ViewHolder) convertView.getTag();
		}

		if (listGoods != null && listGoods.size() > position) {
			Order_child_goods goods = listGoods.get(position);
			viewHolder.tv_name.setText(goods.getName());
			// Values are shown as sent, e.g. price "12.5" and count "3" display as ￥12.5 and X3.
			viewHolder.tv_price.setText("￥" + goods.getPrice());
			viewHolder.tv_count.setText("X" + goods.getCount());
			if (goods.getCover() != null) {
				showImage(viewHolder.img, goods.getCover().getUrl());
			}
		}
		return convertView;
	}

	class ViewHolder {
		private ImageView img;
		private TextView tv_name;
		private TextView tv_price;
		private TextView tv_count;
	}

}
