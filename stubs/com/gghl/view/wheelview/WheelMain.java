// Stand-in for the gghl wheel date picker's WheelMain: year/month/day NumberPickers built inside the given container view.
package com.gghl.view.wheelview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Calendar;

public class WheelMain {

	private static final int START_YEAR = 1900, END_YEAR = 2100;

	private final View view;
	private NumberPicker wv_year, wv_month, wv_day;
	/** Screen height in px, set by the caller. */
	public int screenheight;

	/** view must be a ViewGroup (e.g. an empty LinearLayout); the pickers are added to it. */
	public WheelMain(View view) {
		this.view = view;
	}

	/** month counts from 0, as Calendar.MONTH does. */
	public void initDateTimePicker(int year, int month, int day) {
		Context context = view.getContext();
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setGravity(Gravity.CENTER);
		wv_year = addPicker(row, START_YEAR, END_YEAR, year, "年");
		wv_month = addPicker(row, 1, 12, month + 1, "月");
		wv_day = addPicker(row, 1, daysOf(year, month + 1), day, "日");
		NumberPicker.OnValueChangeListener listener = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				int max = daysOf(wv_year.getValue(), wv_month.getValue());
				int d = Math.min(wv_day.getValue(), max);
				wv_day.setMaxValue(max);
				wv_day.setValue(d);
			}
		};
		wv_year.setOnValueChangedListener(listener);
		wv_month.setOnValueChangedListener(listener);
		ViewGroup group = (ViewGroup) view;
		group.removeAllViews();
		group.addView(row, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/** The picked date as yyyy-MM-dd. */
	public String getTime() {
		return wv_year.getValue() + "-" + twoDigits(wv_month.getValue()) + "-" + twoDigits(wv_day.getValue());
	}

	private NumberPicker addPicker(LinearLayout row, int min, int max, int value, String label) {
		Context context = row.getContext();
		NumberPicker picker = new NumberPicker(context);
		picker.setMinValue(min);
		picker.setMaxValue(max);
		picker.setValue(Math.max(min, Math.min(max, value)));
		picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		row.addView(picker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		TextView text = new TextView(context);
		text.setText(label);
		row.addView(text, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return picker;
	}

	private static int daysOf(int year, int month) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month - 1, 1);
		return c.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	private static String twoDigits(int n) {
		return n < 10 ? "0" + n : String.valueOf(n);
	}
}
