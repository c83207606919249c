// Stand-in for zzyutils' CommonBaseAdapter: a list adapter over the caller's own list that asks the caller for each row.
package com.zzy.zzyutils.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public class CommonBaseAdapter<T> extends BaseAdapter {

	/** Implemented by the caller; flag is the int given to the adapter, handed back unchanged. */
	public interface GetView {
		View getView(int position, View convertView, int flag);
	}

	private List<T> data;
	private final int flag;
	private final GetView getView;

	public CommonBaseAdapter(List<T> data, int flag, GetView getView) {
		this.data = data;
		this.flag = flag;
		this.getView = getView;
	}

	public void refresh(List<T> data) {
		this.data = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getView.getView(position, convertView, flag);
	}
}
