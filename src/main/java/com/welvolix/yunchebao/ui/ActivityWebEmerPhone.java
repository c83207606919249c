/*
 * Shows a fixed list of named phone numbers (four without an icon, then twenty with one) that the
 * user can reorder by dragging and dial by tapping. init fills mArrayList with maps holding
 * "name", "phone" and, for the later twenty, an "img" drawable id, then wires a header view, a
 * SectionAdapter and a SectionController onto the DragSortListView. SectionAdapter adds one
 * divider row at list position 4, so each row after it sits one position higher than its index in
 * mArrayList, and dataPosition undoes that shift. SectionController draws the dragged row and
 * keeps it on its own side of the divider, while drop applies the finished move to mArrayList.
 * Dialing takes the number either from mArrayList, through the index stored in the call icon's
 * tag, or from a header title's own tag.
 */
package com.welvolix.yunchebao.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvolix.yunchebao.R;
import com.welvolix.yunchebao.ui.base.MyBaseActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;
import com.zzy.zzyutils.utils.MediaUtils;
import com.zzy.zzyutils.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Web应急电话类
 * 
 */
public class ActivityWebEmerPhone extends MyBaseActivity {
	@ViewInject(R.id.common_head_right_txt_title)
	private TextView tv_title;

	@ViewInject(R.id.list)
	private DragSortListView list;

	private View list_headView;
	private HeadViewHolder mHeadViewHolder;

	private ArrayList<HashMap<String, Object>> mArrayList;

	@SuppressLint({ "InlinedApi", "NewApi" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 布局文件
		setContentView(R.layout.activity_web_emer_phone);
		// setContentView comes before the base onCreate so the layout already exists when that
		// runs; init comes last because it uses the annotated view fields.
		super.onCreate(savedInstanceState);
		init();
	}

	private void init() {
		tv_title.setText("应急电话");

		// Insertion order here is the first display order: entries 0 to 3 land above the divider
		// (mDivPos is 4) and have no "img" key, so their rows hide the icon.
		mArrayList = new ArrayList<HashMap<String, Object>>();

		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("name", "平安车险免费救援");
		map.put("phone", "95511转5转2");
		mArrayList.add(map);

		map = new HashMap<String, Object>();
		map.put("name", "人保车险免费救援");
		map.put("phone", "95518转9");
		mArrayList.add(map);

		map = new HashMap<String, Object>();
		map.put("name", "天平洋车险免费救援");
		map.put("phone", "95500转3转3");
		mArrayList.add(map);

		map = new HashMap<String, Object>();
		map.put("name", "中石化免费救援");
		map.put("phone", "95105988转5转7");
		mArrayList.add(map);

		map = new HashMap<String, Object>();
		map.put("name", "平安汽车保险");
		// "img" holds a drawable resource id boxed as an Integer; getView turns it into a string
		// and parses it back to an int to load the drawable.
		map.put("img", R.drawable.bx01);
		map.put("phone", "95512");
		mArrayList.add(map);

		map = new HashMap<String, Object>();
		map.put("name", "中国人保汽车保险");
		map.put("img", R.drawable.bx02);
		map.put("phone", "95518");
		mArrayList.add(map);

		map = new HashMap<String, Object>();
		map.put("name", "太平洋汽车保险");
		map.put("img", R.drawable.bx03);
		map.put("phone", "95500");
		mArrayList.add(map);

		map = new HashMap<String, Object>();
		map.put("name", "中华联合汽车保险");
		map.put("img", R.drawable.bx04);
		map.put("phone", "95585");
		mArrayList.add(map);

		map = new HashMap<String, Object>();
		map.put("name", "大地汽车保险");
		map.put("img", R.drawable.bx05);
		map.put("phone", "95590");
		mArrayList.add(map);

		map = new HashMap<String, Object>();
		map.put("name", "天安汽车保险");
		map.put("img", R.drawable.bx06);
		map.put("phone", "95505");
		mArrayList.add(map);

		map = new HashMap<String, Object>();
		map.put("name", "永安汽车保险");
		map.put("img", R.drawable.bx07);
		map.put("phone", "95502");
		mArrayList.add(map);

		map = new HashMap<String, Object>();
		map.put("name", "阳光汽车保险");
		map.put("img", R.drawable.bx08);
		map.put("phone", "95510");
		mArrayList.add(map);

		map = new HashMap<String, Object>();
		map.put("name", "安邦汽车保险");
		map.put("img", R.drawable.bx09);
		map.put("phone", "95569");
		mArrayList.add(map);

		map = new HashMap<String, Object>();
		map.put("name", "太平汽车保险");
		map.put("img", R.drawable.bx10);
		map.put("phone", "95589");
		mArrayList.add(map);

		map = new HashMap<String, Object>();
		map.put("name", "都帮汽车保险");
		map.put("img", R.drawable.bx11);
		map.put("phone", "95586");
		mArrayList.add(map);

		map = new HashMap<String, Object>();
		map.put("name", "永城汽车保险");
		map.put("img", R.drawable.bx12);
		map.put("phone", "95552");
		mArrayList.add(map);

		map = new HashMap<String, Object>();
		map.put("name", "华泰汽车保险");
		map.put("img", R.drawable.bx13);
		map.put("phone", "40060955509");
		mArrayList.add(map);

		map = new HashMap<String, Object>();
		map.put("name", "渤海汽车保险");
		map.put("img", R.drawable.bx14);
		map.put("phone", "4006116666");
		mArrayList.add(map);

		map = new HashMap<String, Object>();
		map.put("name", "大众汽车保险");
		map.put("img", R.drawable.bx15);
		map.put("phone", "95507");
		mArrayList.add(map);

		map = new HashMap<String, Object>();
		map.put("name", "天平汽车保险");
		map.put("img", R.drawable.bx16);
		map.put("phone", "95550");
		mArrayList.add(map);

		map = new HashMap<String, Object>();
		map.put("name", "民安汽车保险");
		map.put("img", R.drawable.bx17);
		map.put("phone", "95506");
		mArrayList.add(map);

		map = new HashMap<String, Object>();
		map.put("name", "华安汽车保险");
		map.put("img", R.drawable.bx18);
		map.put("phone", "95556");
		mArrayList.add(map);

		map = new HashMap<String, Object>();
		map.put("name", "安城汽车保险");
		map.put("img", R.drawable.bx19);
		map.put("phone", "400500000");
		mArrayList.add(map);

		map = new HashMap<String, Object>();
		map.put("name", "中国人寿财险");
		map.put("img", R.drawable.bx20);
		map.put("phone", "95519");
		mArrayList.add(map);
		
		list_headView = LayoutInflater.from(this).inflate(
				R.layout.activity_web_emer_list_headview, null);
		mHeadViewHolder = new HeadViewHolder();
		// The header gets its own holder, so its eight title views are injected and their click
		// handler bound outside the adapter.
		ViewUtils.inject(mHeadViewHolder, list_headView);
		// The header is added before setAdapter, as older ListView versions require; it also
		// shifts child indexes by one, which onDragFloatView allows for.
		list.addHeaderView(list_headView);
		
		SectionAdapter adapter = new SectionAdapter(this, mArrayList);
		// The adapter is also the drop listener, so a finished drag is applied to mArrayList by
		// SectionAdapter.drop.
		list.setDropListener(adapter);

		// The controller is both float view manager and touch listener: it starts drags from
		// touches on the handle and controls how the dragged row looks and where it may go.
		SectionController c = new SectionController(list, adapter);
		list.setFloatViewManager(c);
		list.setOnTouchListener(c);

		list.setAdapter(adapter);
	}

	/**
	 * Drag controller that builds the floating copy of a row, stretches it as the finger moves
	 * right and keeps it on the dragged row's side of the divider.
	 */
	private class SectionController extends DragSortController {

		DragSortListView mDslv;
		private SectionAdapter mAdapter;
		/**
		 * Divider position copied once from the adapter at construction; mPos below is the list
		 * position of the row being dragged, set in onCreateFloatView.
		 */
		private int mDivPos;
		private int mPos;

		public SectionController(DragSortListView dslv, SectionAdapter adapter) {
			// The handle id and zero modes passed here are replaced by the setters below: drags
			// start on movement from the call icon, and removal is off.
			super(dslv, R.id.text, 0, 0);
			setRemoveEnabled(false);
			setSortEnabled(true);
			setDragInitMode(DragSortController.ON_DRAG);
			setDragHandleId(R.id.section_div_img_call_go);
			mDslv = dslv;
			mAdapter = adapter;
			mDivPos = adapter.getDivPosition();
		}

		@Override
		public View onCreateFloatView(int position) {
			mPos = position;
			// A fresh view is built with no convertView, so the floating row never shares a
			// recycled list row; its background shows which side of the divider it came from.
			View v = mAdapter.getView(position, null, mDslv);
			if (position < mDivPos) {
				v.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.bg_handle_section1));
			} else {
				v.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.bg_handle_section2));
			}
			// 10000 is the highest drawable level, so a level-dependent background draws at its
			// full extent.
			v.getBackground().setLevel(10000);
			return v;
		}

		@Override
		public void onDestroyFloatView(View floatView) {
		}

		/**
		 * Float view height from the first drag frame, -1 meaning not yet measured; it is never
		 * reset, so later drags reuse that first value.
		 */
		private int origHeight = -1;

		@Override
		public void onDragFloatView(View floatView, Point floatPoint,
				Point touchPoint) {

			final int first = mDslv.getFirstVisiblePosition();
			final int lvDivHeight = mDslv.getDividerHeight();

			if (origHeight == -1) {
				origHeight = floatView.getHeight();
			}

			// getChildAt takes an index relative to the first visible row, header included, and
			// returns null when the divider row is off screen. In that case no clamping is applied.
			View div = mDslv.getChildAt(mDivPos + mDslv.getHeaderViewsCount() - first);

			// Right of the midpoint the float view grows with distance: scale = (x - width/2) /
			// (width/5). With width 500 and x 450, scale is 200/100 = 2 and the height doubles; at
			// x 320 scale is 0.7 and Math.max keeps the original height. Left of the midpoint the
			// height stays as last set.
			if (touchPoint.x > mDslv.getWidth() / 2) {
				float scale = touchPoint.x - mDslv.getWidth() / 2;
				scale /= (float) (mDslv.getWidth() / 5);
				ViewGroup.LayoutParams lp = floatView.getLayoutParams();
				lp.height = Math.max(origHeight, (int) (scale * origHeight));
				Log.d("mobeta", "setting height " + lp.height);
				floatView.setLayoutParams(lp);
			}

			if (div != null) {
				// mPos picks the side: a row from below the divider is held under it, any other
				// row is held above it.
				if (mPos > mDivPos) {
					// don't allow floating View to go above
					// section divider
					final int limit = div.getBottom() + lvDivHeight;
					// Example: divider bottom 400 and list divider height 2 give limit 402, so the
					// float's top cannot rise above y 402.
					if (floatPoint.y < limit) {
						floatPoint.y = limit;
					}
				} else {
					// don't allow floating View to go below
					// section divider
					final int limit = div.getTop() - lvDivHeight
							- floatView.getHeight();
					// Example: divider top 300, list divider height 2 and float height 80 give
					// limit 218, so the float's bottom stops at 298, just above the divider.
					if (floatPoint.y > limit) {
						floatPoint.y = limit;
					}
				}
			}
		}
	}

	/**
	 * 布局引用实体类
	 *
	 */
	private class ViewHolder {
		@ViewInject(R.id.section_div_img_icon)
		private ImageView img_icon;

		@ViewInject(R.id.section_div_img_title)
		private TextView tv_title;

		@ViewInject(R.id.section_div_img_phone)
		private TextView tv_phone;

		@ViewInject(R.id.section_div_img_call_go)
		private ImageView img_call_go;

		/**
		 * 呼叫按钮被按下的方法
		 * @param view
		 */
		@OnClick(R.id.section_div_img_call_go)
		public void onClick(View view) {
			// The call icon's tag holds the mArrayList index set in getView, so the number follows
			// its row after drops reorder the list.
			MediaUtils.Call(ActivityWebEmerPhone.this,
					StringUtils.getString(mArrayList.get(
							Integer.parseInt(StringUtils.getString(view
									.getTag()))).get("phone")));
		}
	}

	/**
	 * 列表头部布局引用实体
	 *
	 */
	private class HeadViewHolder {
		@ViewInject(R.id.web_erem_title1)
		private TextView tv_title1;

		@ViewInject(R.id.web_erem_title2)
		private TextView tv_title2;
		
		@ViewInject(R.id.web_erem_title3)
		private TextView tv_title3;
		
		@ViewInject(R.id.web_erem_title4)
		private TextView tv_title4;
		
		@ViewInject(R.id.web_erem_title5)
		private TextView tv_title5;
		
		@ViewInject(R.id.web_erem_title6)
		private TextView tv_title6;
		
		@ViewInject(R.id.web_erem_title7)
		private TextView tv_title7;
		
		@ViewInject(R.id.web_erem_title8)
		private TextView tv_title8;

		/**
		 * 呼叫按钮被按下的方法
		 * @param view
		 */

		@OnClick({ R.id.web_erem_title1, R.id.web_erem_title2,
				R.id.web_erem_title3, R.id.web_erem_title4,
				R.id.web_erem_title5, R.id.web_erem_title6,
				R.id.web_erem_title7, R.id.web_erem_title8 })
		public void onClick(View view) {
			// Header titles dial the number held in their own view tag, not an entry of
			// mArrayList.
			MediaUtils.Call(ActivityWebEmerPhone.this,
					StringUtils.getString(view.getTag()));
		}
	}

	/**
	 * 适配器类
	 *
	 */
	private class SectionAdapter extends BaseAdapter implements
			DragSortListView.DropListener {
		private LayoutInflater mInflater;
		/**
		 * mData is the list init passes in, the same object as mArrayList, which getView and drop
		 * use directly, so both views of the data see every reorder.
		 */
		private ArrayList<HashMap<String, Object>> mData;
		private int mDivPos;

		private static final int DIV = 0;
		private static final int SECTION_ONE = 1;
		private static final int SECTION_TWO = 2;

		/**
		 * 适配器构造函数
		 * @param context
		 * @param names
		 */
		public SectionAdapter(Context context,
				ArrayList<HashMap<String, Object>> names) {
			// Cache the LayoutInflate to avoid asking for a new one each time.
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mData = names;
			// The divider sits at list position 4, right after the four entries without an icon;
			// getCount adds one row for it, giving 25 rows for 24 entries.
			mDivPos = 4;
		}

		/**
		 * Allow parent access to the drag "section" index
		 */
		public int getDivPosition() {
			return mDivPos;
		}

		/**
		 * Make a view to hold each row.
		 * 
		 * @see android.widget.ListAdapter#getView(int, android.view.View,
		 *      android.view.ViewGroup)
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			// A ViewHolder keeps references to children views to avoid
			// unnecessary calls
			// to findViewById() on each row.
			ViewHolder holder = null;

			// With three view types, ListView only hands back a convertView of this same type, so
			// a recycled view never switches between divider and entry layouts.
			int type = getItemViewType(position);

			// When convertView is not null, we can reuse it directly, there is
			// no need
			// to re-inflate it. We only inflate a new View when the view
			// supplied
			// by ListView is null.
			if (convertView == null) {
				if (type != DIV) {
					// Inflate a new view
					convertView = mInflater.inflate(
							R.layout.list_item_bg_handle, parent, false);
					holder = new ViewHolder();
					ViewUtils.inject(holder, convertView);
					convertView.setTag(holder);
				} else {
					// The divider's text is set only on inflation, since a divider view is only
					// ever reused as a divider.
					convertView = mInflater.inflate(R.layout.section_div,
							parent, false);
					((TextView) convertView).setText("保险公司电话");
				}
			}

			if (type != DIV) {
				if (convertView.getTag() != null) {
					holder = (ViewHolder) convertView.getTag();

					// Visibility is reset because a recycled row may have had its icon hidden for
					// an entry without "img".
					holder.img_icon.setVisibility(View.VISIBLE);
					holder.tv_phone
							.setText(StringUtils.getString(mArrayList.get(
									dataPosition(position)).get("phone")));
					holder.tv_title
							.setText(StringUtils.getString(mArrayList.get(
									dataPosition(position)).get("name")));
					if (mArrayList.get(dataPosition(position))
							.containsKey("img")) {
						holder.img_icon
								.setImageDrawable(getResources().getDrawable(
										Integer.parseInt(StringUtils
												.getString(mArrayList.get(
														dataPosition(position))
														.get("img")))));
					} else {
						holder.img_icon.setVisibility(View.GONE);
					}
				}
				// The tag is the data index, not the list position: list position 6 stores 5.
				holder.img_call_go.setTag(dataPosition(position));
			}
			return convertView;
		}

		/**
		 * 拖动后执行方法
		 * @param from
		 * @param to
		 */
		public void drop(int from, int to) {
			// Both positions are list positions converted to data indexes. Example: from 7 to 5
			// removes entry 6 and inserts it at index 4, so it shows at list position 5; from 5 to
			// 7 removes entry 4 and inserts it at index 6, list position 7.
			if (from != to) {
				HashMap<String, Object> item = mArrayList.remove(dataPosition(from));
				mArrayList.add(dataPosition(to), item);
				notifyDataSetChanged();
			}
		}

		/**
		 * Return the position in our data that corresponds to the position in
		 * the drag-sort listview. The problem here is that we have an extra
		 * View in the list, so positions that are beyond the div will need to
		 * be decremented.
		 */
		private int dataPosition(int pos) {
			// Positions up to mDivPos are unchanged and later ones drop by one: with mDivPos 4,
			// position 3 gives 3 and position 5 gives 4.
			if (pos > mDivPos) {
				return pos - 1;
			}
			return pos;
		}

		
		/**
		 * 返回数据项的总数（在这里为ListView动态添加的一个分隔栏）
		 */
		public int getCount() {
			// We need 1 extra for our dummy item representing the divider.
			return mData.size() + 1;
		}

		/**
		 * 返回数据项的数据对象（在这里为ListView动态添加的一个分隔栏）
		 */
		public Object getItem(int position) {
			if (position == mDivPos) {
				// The divider row has no map of its own, so a fixed string is returned for it.
				return "Something";
			}
			return mData.get(dataPosition(position));
		}

		/**
		 * 返回数据项的ID（在这里为ListView动态添加的一个分隔栏）
		 */
		public long getItemId(int position) {
			// The id is the list position, so after a drop ids stay with positions rather than
			// following an entry.
			return position;
		}

		/**
		 * 返回视图项类型的数目（在这里为ListView添加了一个分隔栏，各栏拥有不同项布局）
		 */
		public int getViewTypeCount() {
			return 3; // (div, top portion of list, bottom portion of list)
		}

		/**
		 * 返回当前项的类型（在这里为ListView动态添加的一个分隔栏）
		 */
		@Override
		public int getItemViewType(int position) {
			// With mDivPos 4, positions 0 to 3 are SECTION_ONE, 4 is DIV and 5 onward are
			// SECTION_TWO.
			return (position == mDivPos ? DIV
					: (position < mDivPos ? SECTION_ONE : SECTION_TWO));
		}

		/**
		 * 判断所有项是否可用（在这里为ListView动态添加的一个分隔栏）
		 */
		@Override
		public boolean areAllItemsEnabled() {
			// false tells ListView that some rows are disabled; isEnabled below disables only the
			// divider, so it cannot be clicked or selected.
			return false;
		}

		/**
		 * 判断给定项是否可用（在这里为ListView动态添加的一个分隔栏）
		 */
		@Override
		public boolean isEnabled(int position) {
			return position != mDivPos;
		}

		/**
		 * 获得ListView中各栏背景图片
		 */
		public Drawable getBGDrawable(int type) {
			Drawable d;
			// Any type other than SECTION_ONE, DIV included, gets the section-two selector, drawn
			// at level 3000.
			if (type == SECTION_ONE) {
				d = getResources().getDrawable(
						R.drawable.bg_handle_section1_selector);
			} else {
				d = getResources().getDrawable(
						R.drawable.bg_handle_section2_selector);
			}
			d.setLevel(3000);
			return d;
		}
	}

	@Override
	@OnClick(R.id.common_head_right_txt_back)
	public void onClick(View view) {
		// Only the back button is bound here; it closes the activity.
		switch (view.getId()) {
		// 返回按钮被按下
		case R.id.common_head_right_txt_back:
			finish();
			break;
		}
	}
}
