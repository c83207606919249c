/*
 * Adapts a list of group maps to an ExpandableListView; each group map holds its children as an
 * ArrayList of maps under the key "checkItem". Group and child counts and items are read from that
 * structure. Building the row views is handed to the OnExpandableView given to the constructor.
 * Group and child ids are simply their positions.
 */
package com.welvolix.yunchebao.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ExpandableAdapter extends BaseExpandableListAdapter {
	
	private OnExpandableView myExpandableView;
	
	public ExpandableAdapter(ArrayList<HashMap<String, Object>> mapsArray, OnExpandableView pExpandableView){
		this.myExpandableView = pExpandableView;
		this.mapsArray = mapsArray;
	}

	private ArrayList<HashMap<String, Object>> mapsArray;
	public void refresh(List list) {
		// The list is kept, not copied, and is cast to ArrayList, so any other List class throws
		// ClassCastException here.
		this.mapsArray = (ArrayList<HashMap<String, Object>>) list;
		notifyDataSetChanged();
	}
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Every group must carry a "checkItem" list; without one this is null and the next line
		// throws NullPointerException.
		@SuppressWarnings("unchecked")
		ArrayList<HashMap<String, String>> childArray = (ArrayList<HashMap<String, String>>) mapsArray
				.get(groupPosition).get("checkItem");
		return childArray.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup viewGroup) {
		return myExpandableView.getChildView(groupPosition, childPosition, isLastChild, convertView, viewGroup);
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		@SuppressWarnings("unchecked")
		ArrayList<HashMap<String, String>> checkItemArray = (ArrayList<HashMap<String, String>>) mapsArray
				.get(groupPosition).get("checkItem");
		return checkItemArray.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mapsArray.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return mapsArray.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup viewGroup) {
		return myExpandableView.getGroupView(groupPosition, isExpanded, convertView, viewGroup);
	}

	@Override
	public boolean hasStableIds() {
		// Ids are positions, so they do not follow a group that moves.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Every child row can be selected.
		return true;
	}
	
	/**
	 * Supplied by the screen that owns the list; both methods get the recycled convertView to
	 * reuse or replace.
	 */
	public interface OnExpandableView{
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup viewGroup);
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup viewGroup);
	}
}
