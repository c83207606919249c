// Stand-in for zzyutils' ExpandableAdapter: groups and children from the caller's list of lists; the caller builds the views.
package com.zzy.zzyutils.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import java.util.ArrayList;

public class ExpandableAdapter<T> extends BaseExpandableListAdapter {

	public interface OnExpandableView {
		View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent);

		View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent);
	}

	private ArrayList<ArrayList<T>> groups;
	private final OnExpandableView view;

	public ExpandableAdapter(ArrayList<ArrayList<T>> groups, OnExpandableView view) {
		this.groups = groups;
		this.view = view;
	}

	public void refresh(ArrayList<ArrayList<T>> groups) {
		this.groups = groups;
		notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		return groups == null ? 0 : groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		ArrayList<T> children = groups.get(groupPosition);
		return children == null ? 0 : children.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return groups.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		return view.getGroupView(groupPosition, isExpanded, convertView, parent);
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		return view.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
