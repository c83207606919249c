/*
 * Binds a list of Goods to rows inflated from R.layout.item_goods. Each row shows name, brand,
 * sale price, struck-through shop price, discount and a picture. Pictures load through
 * MyBaseAdapter.showImage, using the "imgcatch" cache directory that both constructors set.
 * setData swaps the list and redraws. Count and item lookups treat a null list as empty. Row views
 * are reused through a ViewHolder stored as each row's tag.
 */
package com.welvolix.yunchebao.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvolix.yunchebao.R;
import com.welvolix.yunchebao.entity.Goods;
import com.ta.utdid2.android.utils.StringUtils;

import java.util.List;

public class GoodsAdapter extends MyBaseAdapter {

	/**
	 * viewHolder and mGoods are overwritten on each getView call and only hold the row currently
	 * being bound.
	 */
	private ViewHolder viewHolder;
	private Goods mGoods;
	private List<Goods> listGoods;
	private int mHeight;
	ViewTreeObserver vto;

	public GoodsAdapter(Context context) {
		mContext = context;
		setBitmap2FileDir("imgcatch");
	}

	public GoodsAdapter(Context context, final List<Goods> listGoods) {
		mContext = context;
		this.listGoods = listGoods;
		setBitmap2FileDir("imgcatch");
	}

	public void setData(List<Goods> listGoods) {
		this.listGoods = listGoods;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list and an empty list both give 0 rows.
		return listGoods == null || listGoods.size() == 0 ? 0 : listGoods
				.size();
	}

	@Override
	public Object getItem(int position) {
		// A position at or past the end gives null instead of throwing.
		return listGoods == null || listGoods.size() <= position ? null
				: listGoods.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {

		if (convertView == null) {
			// Child views are looked up once, when the row is inflated, and kept in the tag so
			// that reused rows skip findViewById.
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_goods, null);
			viewHolder = new ViewHolder();
			viewHolder.img_goods_item = (ImageView) convertView
					.findViewById(R.id.img_goods_item);
			viewHolder.tv_goodsBrand_item = (TextView) convertView
					.findViewById(R.id.tv_goodsBrand_item);
			viewHolder.tv_goodsName_item = (TextView) convertView
					.findViewById(R.id.tv_goodsName_item);
			viewHolder.tv_goodsNowPayment_item = (TextView) convertView
					.findViewById(R.id.tv_goodsNowPayment_item);
			viewHolder.tv_goodsOrigionalPayment_item = (TextView) convertView
					.findViewById(R.id.tv_goodsOrigionalPayment_item);
			viewHolder.tv_goodsDiscount_item = (TextView) convertView
					.findViewById(R.id.tv_goodsDiscount_item);
			viewHolder.ll_adapter = (LinearLayout) convertView
					.findViewById(R.id.ll_adapter);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// If position is past the list end, the row is returned unchanged and keeps whatever a
		// reused view held.
		if (listGoods != null && listGoods.size() > position) {
			mGoods = listGoods.get(position);
			viewHolder.tv_goodsName_item.setText(mGoods.getName());
			viewHolder.tv_goodsBrand_item.setText(mGoods.getBrandName());
			// Example: a sale price of 99 is shown as "￥99", and the shop price the same way.
			viewHolder.tv_goodsNowPayment_item.setText("￥"
					+ mGoods.getPriceSale());
			viewHolder.tv_goodsOrigionalPayment_item.setText("￥"
					+ mGoods.getPriceShop());
			// Strike-through is added to the paint flags already set.
			viewHolder.tv_goodsOrigionalPayment_item.getPaint().setFlags(
					viewHolder.tv_goodsOrigionalPayment_item.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);// 中划线
			// Example: a discount of 8 is shown as "8折".
			viewHolder.tv_goodsDiscount_item.setText(mGoods.getDiscount()
					+ "折");
			ViewGroup.LayoutParams lp1 = viewHolder.img_goods_item.getLayoutParams();
			// Makes the picture square at its layout height: a fixed height of 80 gives width 80,
			// while a special value such as WRAP_CONTENT is copied unchanged.
			lp1.width = lp1.height;
			viewHolder.img_goods_item.setLayoutParams(lp1);
			// The cover URL is used when the cover exists and its URL is non-empty. Otherwise
			// getPicUrl() is used, which must then be non-null.
			if (mGoods.getCover() != null
					&& (!StringUtils.isEmpty(mGoods.getCover().getUrl()))) {
				showImage(viewHolder.img_goods_item, mGoods.getCover().getUrl());
			} else {
				showImage(viewHolder.img_goods_item, mGoods.getPicUrl()
						.getUrl());
			}
		}
		return convertView;
	}

	class ViewHolder {

		ImageView img_goods_item;
		TextView tv_goodsDiscount_item;
		TextView tv_goodsName_item;
		TextView tv_goodsBrand_item;
		TextView tv_goodsNowPayment_item;
		TextView tv_goodsOrigionalPayment_item;
		LinearLayout ll_adapter;
	}
}
