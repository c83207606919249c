/*
 * Lists delivery addresses with the name, phone and address, a default-address checkbox and edit
 * and delete buttons, and keeps its own RecevingAddressActivity reference. fromFlag, fixed at
 * construction, picks between two modes. When it is true, rows have a transparent background and
 * the checkbox only shows whether the address is the default. When it is false, rows use the
 * more_back drawable, and ticking or unticking a non-default address reports its id, position and
 * new state to setDefaultAddressToServer. The edit and delete buttons call the activity with the
 * row position in both modes.
 */
package com.welvolix.yunchebao.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvolix.yunchebao.R;
import com.welvolix.yunchebao.entity.RecevingAddress;
import com.welvolix.yunchebao.ui.RecevingAddressActivity;

import java.util.List;

public class RecevingAddressAdapter extends BaseAdapter {
	private List<RecevingAddress> listRecevingAddress;
	private ViewHolder viewHolder;
	private RecevingAddress mRecevingAddress;
	private RecevingAddressActivity mContext;
	/**
	 * Set only by the three-argument constructor; the one-argument constructor leaves it false and
	 * the list null.
	 */
	private boolean fromFlag;

	public RecevingAddressAdapter(RecevingAddressActivity context) {
		this.mContext = context;
	}

	public RecevingAddressAdapter(RecevingAddressActivity mContext,
			List<RecevingAddress> listRecevingAddress, boolean fromFlag) {
		this.mContext = mContext;
		this.listRecevingAddress = listRecevingAddress;
		this.fromFlag = fromFlag;
	}

	public void setData(List<RecevingAddress> listRecevingAddress) {
		this.listRecevingAddress = listRecevingAddress;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list and an empty list both report 0 rows.
		return listRecevingAddress == null || listRecevingAddress.size() == 0 ? 0
				: listRecevingAddress.size();
	}

	@Override
	public Object getItem(int position) {
		// Gives null when no list is set or the position is at or past the end.
		return listRecevingAddress != null
				&& listRecevingAddress.size() > position ? listRecevingAddress
				.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Inflates and looks up child views only for a fresh row, storing the holder as the tag
		// for later reuse.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_receving_address, null);

			viewHolder = new ViewHolder();
			viewHolder.tv_customerName = (TextView) convertView
					.findViewById(R.id.tv_customerName);
			viewHolder.tv_customerTel = (TextView) convertView
					.findViewById(R.id.tv_customerTel);
			viewHolder.tv_customerAddress = (TextView) convertView
					.findViewById(R.id.tv_customerAddress);
			viewHolder.cb_recevingAddress = (CheckBox) convertView
					.findViewById(R.id.cb_recevingAddress);
			viewHolder.bt_addressEdit = (Button) convertView
					.findViewById(R.id.bt_addressEdit);
			viewHolder.bt_addressDelete = (Button) convertView
					.findViewById(R.id.bt_addressDelete);
			viewHolder.ll_recevingAddress_item = (LinearLayout) convertView
					.findViewById(R.id.ll_recevingAddress_item);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// The background is set on every bind because a recycled row carries the previous setting.
		if (fromFlag) {
			viewHolder.ll_recevingAddress_item
					.setBackgroundColor(mContext.getResources().getColor(
							android.R.color.transparent));
		} else {
			viewHolder.ll_recevingAddress_item
					.setBackgroundResource(R.drawable.more_back);
		}

		if (listRecevingAddress != null && listRecevingAddress.size() > position) {
			mRecevingAddress = listRecevingAddress.get(position);
			viewHolder.tv_customerName.setText(mRecevingAddress.getName());
			viewHolder.tv_customerTel.setText(mRecevingAddress.getTelphone());
			viewHolder.tv_customerAddress.setText(mRecevingAddress.getAddress());
			if (fromFlag) {
				// Only an isDefault value of 1 counts as default; any other value shows unchecked.
				// fromFlag never changes after construction, so rows in this mode never get a
				// change listener and setChecked reports nothing.
				if (mRecevingAddress.getIsDefault()==1) {
					viewHolder.cb_recevingAddress.setChecked(true);
				} else {
					viewHolder.cb_recevingAddress.setChecked(false);
				}
				// Stops taps from toggling the display-only checkbox.
				viewHolder.cb_recevingAddress.setClickable(false);
			} else {
				if (mRecevingAddress.getIsDefault()==1) {
					// detach the recycled row's listener before checking, so it does not fire for another position
					viewHolder.cb_recevingAddress.setOnCheckedChangeListener(null);
					viewHolder.cb_recevingAddress.setChecked(true);
					// The default address can't be unticked by a tap, and no listener is attached
					// to it.
					viewHolder.cb_recevingAddress.setClickable(false);
				} else {
					// A non-default row is made clickable and gets its listener only after
					// setChecked(false), so binding itself never reports to the server.
					viewHolder.cb_recevingAddress.setClickable(true);
					// detach the recycled row's listener here too, before unchecking
					viewHolder.cb_recevingAddress.setOnCheckedChangeListener(null);
					viewHolder.cb_recevingAddress.setChecked(false);
					viewHolder.cb_recevingAddress
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							// Looks up the address id from the list at click time using the
							// captured position.
							mContext.setDefaultAddressToServer(listRecevingAddress.get(position).getId(), position,isChecked);
						}
					});
				}
			}

			// One listener serves both buttons, choosing the action by view id. It is rebuilt on
			// each bind so the captured position matches the row now shown.
			View.OnClickListener onClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.bt_addressEdit:
						mContext.editRecevingAddress(position);
						break;
					case R.id.bt_addressDelete:
						mContext.deleteRecevingAddress(position);
						break;
					default:
						break;
					}
				}
			};

			viewHolder.bt_addressEdit.setOnClickListener(onClickListener);
			viewHolder.bt_addressDelete.setOnClickListener(onClickListener);

		}
		return convertView;
	}

	/**
	 * Caches the row's child views so recycled rows skip findViewById.
	 */
	class ViewHolder {
		TextView tv_customerName;
		TextView tv_customerTel;
		TextView tv_customerAddress;
		CheckBox cb_recevingAddress;
		Button bt_addressEdit;
		Button bt_addressDelete;
		LinearLayout ll_recevingAddress_item;
	}

}
