/*
 * Shows the points of interest held by the host ActivityNear as a list of repair shops, each row
 * with name, address, distance in kilometres, five star images and a call icon. initData takes the
 * host activity and fills the list, and onHiddenChanged refills it from the activity's current
 * results. getView binds each row through a per-row ViewHolder and tags the clickable views with
 * the row position. The holder's click handler either dials the tagged number or opens
 * ActivityAiCShopDetail with the shop's data, the shop's coordinates and the coordinates the host
 * activity reports.
 */
package com.welvolix.yunchebao.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.welvolix.yunchebao.R;
import com.welvolix.yunchebao.fragment.base.MyBaseFragment;
import com.welvolix.yunchebao.ui.ActivityAiCShopDetail;
import com.welvolix.yunchebao.ui.ActivityNear;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zzy.zzyutils.adapter.CommonBaseAdapter;
import com.zzy.zzyutils.utils.MediaUtils;
import com.zzy.zzyutils.utils.StringUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.nutz.lang.Strings;

public class FragmenmtNearList extends MyBaseFragment implements CommonBaseAdapter.GetView {
    @ViewInject(R.id.list)
    private ListView list;
    /**
     * Created once, on the first fillList call; later calls only refresh it with the same list.
     */
    private CommonBaseAdapter<PoiItem> mAdapter;
    /**
     * The list the adapter reads from; fillList clears and refills this same instance instead of
     * replacing it, and getView and the click handler index into it by position.
     */
    private List<PoiItem> poiValueItems;
    /**
     * The host activity, cast in initData; fillList, getView and the click handler all read from
     * it, so none of them can run before initData.
     */
    private ActivityNear mContext;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_near_list, container, false);
        // Binds the @ViewInject field list to the view inside the inflated layout.
        ViewUtils.inject(this, view);
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Refills on every visibility change, whether the fragment is being hidden or shown, so
        // the rows always reflect the activity's latest value.
        fillList();
        super.onHiddenChanged(hidden);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        mContext = (ActivityNear) getActivity();
        setBitmap2FileDir("imgcatch");
        poiValueItems = new ArrayList<>();
        // Fills the list and creates the adapter on this first call.
        fillList();
    }

    private void fillList() {
        // Copying into the existing list keeps the adapter's reference valid between refreshes.
        poiValueItems.clear();
        poiValueItems.addAll(mContext.getValue());
        if (mAdapter == null) {
            // This fragment implements CommonBaseAdapter.GetView, so the adapter calls back into
            // getView for each row.
            mAdapter = new CommonBaseAdapter<>(poiValueItems, 0, this);
            list.setAdapter(mAdapter);
        } else {
            mAdapter.refresh(poiValueItems);
        }
    }

    @Override
    public View getView(int postion, View view, int flag) {
        if (view == null) {
            // A recycled row arrives with its holder already attached as the tag, so inflation and
            // injection happen only for new rows.
            view = LayoutInflater.from(mContext).inflate(R.layout.activity_aic_yuyue_list_item1, null);
            ViewHolder mHolder = new ViewHolder();
            ViewUtils.inject(mHolder, view);
            view.setTag(mHolder);
        }
        ViewHolder mHolder = (ViewHolder) view.getTag();
        // Visibility is set on every bind because a recycled row keeps whatever state its last
        // position left behind; the call icon in particular may have been hidden by a row without
        // a phone number.
        mHolder.layout_contain.setVisibility(View.VISIBLE);
        mHolder.img_rating1.setVisibility(View.INVISIBLE);
        mHolder.img_rating2.setVisibility(View.INVISIBLE);
        mHolder.img_rating3.setVisibility(View.INVISIBLE);
        mHolder.img_rating4.setVisibility(View.INVISIBLE);
        mHolder.img_rating5.setVisibility(View.INVISIBLE);
        mHolder.img_call.setVisibility(View.VISIBLE);
        mHolder.tv_addr.setText(StringUtils.getString(poiValueItems.get(postion).getSnippet()));  //维修店地址
        mHolder.tv_title.setText(StringUtils.getString(poiValueItems.get(postion).getTitle()));   //维修点名称
        //计算距离
        Double d = Double.parseDouble(StringUtils.getString(poiValueItems.get(postion).getDistance())) / 1000;
        // The pattern always keeps one integer digit and one decimal, e.g. 1260 gives 1.26 and
        // shows "1.3", and 800 gives 0.8 and shows "0.8".
        DecimalFormat df = new DecimalFormat("######0.0");
        StringBuffer mBuffer = new StringBuffer();
        // Only the number is coloured; Html.fromHtml below turns the font tag into styled text.
        mBuffer.append("<font color='#83cf53'>").append(df.format(d)).append("</font>").append("公里");
        mHolder.tv_long.setText(Html.fromHtml(mBuffer.toString()));

        /**
         * 评星
         */
        String rating = StringUtils.getString(poiValueItems.get(postion).getWebsite());//评星
        rating = "5";
        //打电话
        String tel = StringUtils.getString(poiValueItems.get(postion).getTel());   //电话号码
        // When the check passes, the number is stored as the icon's tag for the click handler to
        // dial; otherwise the icon is hidden.
        if (StringUtils.checkNull(tel)) {
            mHolder.img_call.setTag(tel);
        } else {
            mHolder.img_call.setVisibility(View.INVISIBLE);
        }
        // The position is stored as the tag on each view that opens the detail screen, so the
        // click handler can parse it back into an index into poiValueItems.
        mHolder.img_icon.setTag(postion);
        mHolder.tv_addr.setTag(postion);
        mHolder.tv_long.setTag(postion);
        mHolder.tv_title.setTag(postion);
        //评星显示
        if (!Strings.equals("0", rating)) {
            if (Strings.equals("0", rating)) {
                mHolder.img_rating1.setImageDrawable(getResources().getDrawable(R.drawable.weixiustar22x));
                mHolder.img_rating2.setImageDrawable(getResources().getDrawable(R.drawable.weixiustar22x));
                mHolder.img_rating3.setImageDrawable(getResources().getDrawable(R.drawable.weixiustar22x));
                mHolder.img_rating4.setImageDrawable(getResources().getDrawable(R.drawable.weixiustar22x));
                mHolder.img_rating5.setImageDrawable(getResources().getDrawable(R.drawable.weixiustar22x));
            } else if (Strings.equals("1", rating)) {
                mHolder.img_rating1.setImageDrawable(getResources().getDrawable(R.drawable.weixiustar12x));
                mHolder.img_rating2.setImageDrawable(getResources().getDrawable(R.drawable.weixiustar22x));
                mHolder.img_rating3.setImageDrawable(getResources().getDrawable(R.drawable.weixiustar22x));
                mHolder.img_rating4.setImageDrawable(getResources().getDrawable(R.drawable.weixiustar22x));
                mHolder.img_rating5.setImageDrawable(getResources().getDrawable(R.drawable.weixiustar22x));
            } else if (Strings.equals("2", rating)) {
                mHolder.img_rating1.setImageDrawable(getResources().getDrawable(R.drawable.weixiustar12x));
                mHolder.img_rating2.setImageDrawable(getResources().getDrawable(R.drawable.weixiustar12x));
                mHolder.img_rating3.setImageDrawable(getResources().getDrawable(R.drawable.weixiustar22x));
                mHolder.img_rating4.setImageDrawable(getResources().getDrawable(R.drawable.weixiustar22x));
                mHolder.img_rating5.setImageDrawable(getResources().getDrawable(R.drawable.weixiustar22x));
            } else if (Strings.equals("3", rating)) {
                mHolder.img_rating1.setImageDrawable(getResources().getDrawable(R.drawable.weixiustar12x));
                mHolder.img_rating2.setImageDrawable(getResources().getDrawable(R.drawable.weixiustar12x));
                mHolder.img_rating3.setImageDrawable(getResources().getDrawable(R.drawable.weixiustar12x));
                mHolder.img_rating4.setImageDrawable(getResources().getDrawable(R.drawable.weixiustar22x));
                mHolder.img_rating5.setImageDrawable(getResources().getDrawable(R.drawable.weixiustar22x));
            } else if (Strings.equals("4", rating)) {
                mHolder.img_rating1.setImageDrawable(getResources().getDrawable(R.drawable.weixiustar12x));
                mHolder.img_rating2.setImageDrawable(getResources().getDrawable(R.drawable.weixiustar12x));
                mHolder.img_rating3.setImageDrawable(getResources().getDrawable(R.drawable.weixiustar12x));
                mHolder.img_rating4.setImageDrawable(getResources().getDrawable(R.drawable.weixiustar12x));
                mHolder.img_rating5.setImageDrawable(getResources().getDrawable(R.drawable.weixiustar22x));
            } else {
                mHolder.img_rating1.setImageDrawable(getResources().getDrawable(R.drawable.weixiustar12x));
                mHolder.img_rating2.setImageDrawable(getResources().getDrawable(R.drawable.weixiustar12x));
                mHolder.img_rating3.setImageDrawable(getResources().getDrawable(R.drawable.weixiustar12x));
                mHolder.img_rating4.setImageDrawable(getResources().getDrawable(R.drawable.weixiustar12x));
                mHolder.img_rating5.setImageDrawable(getResources().getDrawable(R.drawable.weixiustar12x));
            }
        }
        return view;
    }

    private class ViewHolder {
        @ViewInject(R.id.yuyue_list_img)
        private ImageView img_icon;
        @ViewInject(R.id.yuyue_rating_img_1)
        private ImageView img_rating1;
        @ViewInject(R.id.yuyue_rating_img_2)
        private ImageView img_rating2;
        @ViewInject(R.id.yuyue_rating_img_3)
        private ImageView img_rating3;
        @ViewInject(R.id.yuyue_rating_img_4)
        private ImageView img_rating4;
        @ViewInject(R.id.yuyue_rating_img_5)
        private ImageView img_rating5;
        @ViewInject(R.id.yuyue_list_call)
        private ImageView img_call;
        @ViewInject(R.id.yuyue_list_addr)
        private TextView tv_addr;//地址
        @ViewInject(R.id.yuyue_list_name)
        private TextView tv_title;//门店名称
        @ViewInject(R.id.yuyue_list_long)
        private TextView tv_long;//路程
        @ViewInject(R.id.aic_list_contain)
        private LinearLayout layout_contain;

        @OnClick({R.id.yuyue_rating_img_1, R.id.yuyue_rating_img_2, R.id.yuyue_rating_img_3, R.id.yuyue_rating_img_4,
                R.id.yuyue_rating_img_5, R.id.yuyue_list_name, R.id.yuyue_list_addr, R.id.yuyue_list_call,
                R.id.yuyue_list_long, R.id.yuyue_list_img})
        public void onclick(View v) {
            int postion;
            switch (v.getId()) {
                // The call icon's tag is the phone number set in getView, and it is null when that
                // row never had a number stored.
                case R.id.yuyue_list_call:
                    if (v.getTag() != null) {
                        //打电话
                        MediaUtils.Call(mContext, StringUtils.getString(v.getTag()));
                    }
                    break;
                default:
                    // Every other listed view is expected to carry its row position as the tag,
                    // which parseInt turns back into an index.
                    postion = Integer.parseInt(StringUtils.getString(v.getTag()));
                    // HashMap is Serializable, so the whole map travels as a single intent extra.
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("name", poiValueItems.get(postion).getTitle());
                    map.put("telphone", poiValueItems.get(postion).getTel());
                    map.put("address", poiValueItems.get(postion).getSnippet());
                    map.put("distance", poiValueItems.get(postion).getDistance());

                    Intent intent = new Intent(mContext, ActivityAiCShopDetail.class);
                    /**
                     * 高德地图搜索出来的维修店地址
                     */
                    double Latitude2 = poiValueItems.get(postion).getLatLonPoint().getLatitude();
                    double Longitude2 = poiValueItems.get(postion).getLatLonPoint().getLongitude();
                    /**
                     * 获取手机定位地址
                     */
                    double Latitude1 = mContext.getLatitude();
                    double Longitude1 = mContext.getLongitude();
                    String moduleId = "1";

                    intent.putExtra("Latitude2", Latitude2);
                    intent.putExtra("Longitude2", Longitude2);
                    intent.putExtra("Latitude1", Latitude1);
                    intent.putExtra("Longitude1", Longitude1);
                    intent.putExtra("moduleId", moduleId);//模块id
                    intent.putExtra("map", map);
                    startActivity(intent);
            }
        }
    }
}
