/*
 * Binds a list of ShoppingCar entries to item_shopping_car rows, showing each entry's name, sale
 * price, count, checkbox and cover image. The adapter never edits the list itself: checkbox
 * toggles and the minus and plus buttons are forwarded to the owning ShoppingCarActivity through
 * setChooseList with the row position. The new counts or states appear only after the activity
 * hands over a list through setData. The context must be a ShoppingCarActivity, because it is cast
 * back to that type whenever a row is bound or clicked.
 */
package com.welvolix.yunchebao.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvolix.yunchebao.R;
import com.welvolix.yunchebao.entity.ShoppingCar;
import com.welvolix.yunchebao.ui.ShoppingCarActivity;
import com.welvolix.yunchebao.util.TextViewTools;

import java.util.List;

/**
 * 购物车界面适配器
 */
public class ShoppingCarAdapter extends MyBaseAdapter {

    private List<ShoppingCar> listShoppingCar;

    private boolean chooseAllFlag = true;

    private int chooseCount = 1;

    private int position;

    private ShoppingCar mShoppingCar;

    private ViewHolder viewHolder;

    /**
     * Holds a row's child views and is stored in the row's tag, so a recycled row reuses them
     * without calling findViewById again.
     */
    class ViewHolder {
        CheckBox cb_shoppingCar_item;
        ImageView img_shoppingCar_item;
        TextView tv_shoppingCar_name, tv_shoppingCar_account,tv_shoppingCar_count_decrease,
                                    tv_shoppingCar_count,tv_shoppingCar_count_increase;
        LinearLayout ll_shop_adapter;
    }

    /**
     * Leaves the list null, so getCount returns 0 until setData supplies entries.
     */
    public ShoppingCarAdapter(ShoppingCarActivity context) {
        mContext = context;
        setBitmap2FileDir("imgcatch");
    }

    public ShoppingCarAdapter(ShoppingCarActivity context, List<ShoppingCar> listShoppingCar) {
        mContext = context;
        this.listShoppingCar = listShoppingCar;
        setBitmap2FileDir("imgcatch");
    }

    /**
     * 刷新数据
     */
    public void setData(List<ShoppingCar> listShoppingCar) {
        // Only the reference is stored, and the click listeners read this field at click time, so
        // they always act on the most recently set list.
        this.listShoppingCar = listShoppingCar;
        notifyDataSetChanged();
    }

    public void setChooseAllFlag(boolean chooseAllFlag) {
        this.chooseAllFlag = chooseAllFlag;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null or empty list yields 0 rows.
        return (listShoppingCar != null && listShoppingCar.size() != 0) ? listShoppingCar.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // A position at or past the end returns null instead of throwing.
        return (listShoppingCar != null && listShoppingCar.size() > position)
                ? listShoppingCar.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order rather than staying tied to an
        // entry.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        this.position = position;

        if (convertView == null) {
            // The row is inflated without a parent.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_shopping_car, null);
            viewHolder = new ViewHolder();
            viewHolder.cb_shoppingCar_item = (CheckBox) convertView.findViewById(R.id.cb_shoppingCar_item);
            viewHolder.img_shoppingCar_item = (ImageView) convertView.findViewById(R.id.img_shoppingCar_item);
            viewHolder.tv_shoppingCar_name = (TextView) convertView.findViewById(R.id.tv_shoppingCar_name);
            viewHolder.tv_shoppingCar_account = (TextView) convertView.findViewById(R.id.tv_shoppingCar_account);
            viewHolder.tv_shoppingCar_count_decrease = (TextView) convertView.findViewById(R.id.tv_shoppingCar_count_decrease);
            viewHolder.tv_shoppingCar_count = (TextView) convertView.findViewById(R.id.tv_shoppingCar_count);
            viewHolder.tv_shoppingCar_count_increase = (TextView) convertView.findViewById(R.id.tv_shoppingCar_count_increase);
            viewHolder.ll_shop_adapter = (LinearLayout) convertView.findViewById(R.id.ll_shop_adapter);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Binding is skipped when the list is null or shorter than the position, leaving the
        // recycled row's old content.
        if (listShoppingCar != null && listShoppingCar.size() > position) {
            // Every bind reports the entry's current count to the activity, so redrawing a row
            // also refreshes the activity's record for that position.
            mShoppingCar = listShoppingCar.get(position);
            ((ShoppingCarActivity) mContext).setChooseList(position, mShoppingCar.getCount());

            viewHolder.tv_shoppingCar_name.setText(mShoppingCar.getName());
            String showAccount = TextViewTools.toTwoEndFromFloat(mShoppingCar.getPriceSale());
            viewHolder.tv_shoppingCar_account.setText("￥"+showAccount);

            // The listener is set before the checked state below, so setChecked fires it only when
            // the state flips, pushing the entry's chooseFlag back to the activity for this
            // position.
            viewHolder.cb_shoppingCar_item.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    ((ShoppingCarActivity) mContext).setChooseList(position,
                            listShoppingCar.get(position).getCount(),isChecked);
                }
            });
            if (mShoppingCar.isChooseFlag()) {
                viewHolder.cb_shoppingCar_item.setChecked(true);
            } else {
                viewHolder.cb_shoppingCar_item.setChecked(false);
            }
            viewHolder.tv_shoppingCar_count.setText(mShoppingCar.getCount() + "");

            // Assumes every entry has a cover; a null cover would throw here.
            showImage(viewHolder.img_shoppingCar_item, mShoppingCar.getCover().getUrl());
        }
        //购物车列表数量递减
        viewHolder.tv_shoppingCar_count_decrease.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The count never goes below 1: at 3 a click asks the activity for 2, while at 1
                // the click does nothing.
                if (listShoppingCar.get(position).getCount() > 1) {
                    int num = listShoppingCar.get(position).getCount() - 1;
                    ((ShoppingCarActivity) mContext).setChooseList(position, num);
                }
            }
        });

        //购物车列表数量递加
        viewHolder.tv_shoppingCar_count_increase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There is no upper limit: a count of 5 becomes a request for 6.
                int num = listShoppingCar.get(position).getCount() + 1;
                ((ShoppingCarActivity) mContext).setChooseList(position, num);
            }
        });

        return convertView;
    }


}
