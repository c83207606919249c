/*
 * Shows the parts categories for the user's car and lets the user switch between original and
 * second-hand parts. The car is first read from the local database in initViews; a later choice
 * that arrives through the static Const.map in onResume replaces it and triggers a refetch through
 * mHandler. Each fetch goes through connectToServer and handleHttp, and mHandler passes the reply
 * text to parseJSON, which appends categories to listMall for MallAdapter. This activity writes
 * the shared static fields AccessoryOrSecond, AccessoryOrGoods, FavouriteOrGoods and ModelName,
 * and it clears Const.map on creation, on each resume and on destroy.
 */
package com.welvolix.yunchebao.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welvolix.yunchebao.App;
import com.welvolix.yunchebao.R;
import com.welvolix.yunchebao.adapter.MallAdapter;
import com.welvolix.yunchebao.config.Const;
import com.welvolix.yunchebao.entity.Mall;
import com.welvolix.yunchebao.po.WeizCarPO;
import com.welvolix.yunchebao.ui.base.MyBaseActivity;
import com.welvolix.yunchebao.util.MyRequestCallBack;
import com.welvolix.yunchebao.util.Utility;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zzy.zzyutils.utils.StringUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.nutz.json.Json;

/**
 * 原装配件
 */
public class OriginalAccessoriesActivity extends MyBaseActivity {
    
    @ViewInject(R.id.common_head_right_txt_back)
    private ImageView common_head_right_txt_back;
    @ViewInject(R.id.common_head_right_txt_title)
    private TextView common_head_right_txt_title;
    @ViewInject(R.id.common_head_right_txt_right)
    private TextView common_head_right_txt_right;
    @ViewInject(R.id.weiz_change_car_icon1)
    private ImageView weiz_change_car_icon;
    @ViewInject(R.id.aic_type_no1)
    private TextView aic_type_no;
    
    /**
     * Car ids sent as request filters, set from the saved WeizCarPO in initViews or from Const.map
     * in onResume; styleId is only set from Const.map.
     */
    private String brandId;
    private String modelId;
    private String styleId;
    /**
     * logo, name and nameDetail feed the car icon and the car label in the header.
     */
    private String logo;
    private String name;
    private String nameDetail;
    
    private WeizCarPO po;
    private MallAdapter adapter;
    private ListView listView_mall;
    /**
     * listMall is what the adapter shows, and parseJSON only appends to it; listMallTemp holds
     * just the list from the latest reply.
     */
    private List<Mall> listMall = new ArrayList<Mall>();
    private List<Mall> listMallTemp = new ArrayList<Mall>();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_original_accessories);
        super.onCreate(savedInstanceState);
        // Marks this screen in the shared static Const state.
        Const.ModelName = "ORIGINALACCESSORIES";
        logo = "";
        name = "";
        
        initViews();
        setListeners();
    }
    
    @Override
    protected void onDestroy() {
        // Clears the shared selection map so that a pending car choice is not left behind for
        // another screen.
        Const.map.clear();
        super.onDestroy();
    }
    
    @Override
    protected void onResume() {
        Const.AccessoryOrGoods = "Accessory";
        Const.FavouriteOrGoods = "Goods";
        // A car choice is applied only when Const.map is non-empty and its Id, detailId and
        // detail_id entries all pass StringUtils.checkNull.
        if (Const.map.size() > 0) {
            if (StringUtils.checkNull(StringUtils.getString(Const.map.get("Id"))) && StringUtils.checkNull(StringUtils.getString(Const.map.get("detailId")))
                    && StringUtils.checkNull(StringUtils.getString(Const.map.get("detail_id")))) {
                brandId = StringUtils.getString(Const.map.get("Id"));
                modelId = StringUtils.getString(Const.map.get("detailId"));
                styleId = StringUtils.getString(Const.map.get("detail_id"));
                logo = StringUtils.getString(Const.map.get("logo"));
                name = StringUtils.getString(Const.map.get("name"));
                nameDetail = StringUtils.getString(Const.map.get("nameDetail"));
                
                weiz_change_car_icon.setVisibility(View.VISIBLE);
                showImage(weiz_change_car_icon, StringUtils.getString(Const.map.get("logo")));
                aic_type_no.setText(StringUtils.getString(Const.map.get("name")) + " " + StringUtils.getString(Const.map.get("nameDetail")));
                // Message 1 makes mHandler clear listMall and fetch again with the new ids.
                mHandler.sendEmptyMessage(1);
            }
        }
        // Cleared on every resume, so a choice is applied once and a later resume keeps the
        // current car.
        Const.map.clear();
        super.onResume();
    }
    
    private void initViews() {
        // Each new instance starts in original-parts mode; onClick toggles the value and
        // connectToServer reads it to pick the request type.
        Const.AccessoryOrSecond = "Accessory";
        Const.map.clear();
        setBitmap2FileDir("imgcatch");
        
        listView_mall = (ListView) findViewById(R.id.listView_origional_accessories);
        adapter = new MallAdapter(OriginalAccessoriesActivity.this, listMall,true);
        listView_mall.setAdapter(adapter);
        
        common_head_right_txt_title.setText("原装配件");
        common_head_right_txt_right.setText("二手配件");
        
        try {
            // Takes the first stored car, if there is one, as the default filter; on DbException
            // the ids stay null and the fetch below still runs.
            po = mDbUtils.findFirst(WeizCarPO.class);
            if (po != null) {
                logo = po.getUrl();
                name = po.getBrandName();
                nameDetail = po.getModelName();
                brandId = po.getBrandId();
                modelId = po.getModelId();
                weiz_change_car_icon.setVisibility(View.VISIBLE);
                if (logo != null && weiz_change_car_icon != null) {
                    showImage(weiz_change_car_icon, logo);
                }
                // Brand and model names are joined with no space here, while onResume puts a space
                // between them.
                aic_type_no.setText(name + nameDetail + "");
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        connectToServer();
    }
    
    private void setListeners() {
        listView_mall.setOnItemClickListener(onItemClickListener);
    }
    
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Marks the tapped row in the adapter before leaving the screen.
            adapter.setSelector(position);
            Intent intent = new Intent(OriginalAccessoriesActivity.this, GoodsActivity.class);
            // Extras are added only when position is inside listMall, so GoodsActivity can also
            // start without any filter extras.
            if (listMall.size() > position) {
                intent.putExtra("brandId", brandId);
                intent.putExtra("modelId", modelId);
                intent.putExtra("flag", true);
                // The category id is sent as a string; for example, an id of 12 becomes "12".
                intent.putExtra("categoryId", listMall.get(position).getId() + "");
                
            }
            startActivity(intent);
        }
    };
    
    @Override
    @OnClick({ R.id.common_head_right_txt_back, R.id.common_head_right_txt_right, R.id.weiz_change_car_icon1, R.id.aic_type_no1 })
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.common_head_right_txt_back:
                finish();
                break;
            case R.id.common_head_right_txt_right:
                // Both lists are emptied before the mode flips, because parseJSON appends and
                // would otherwise mix the two kinds of parts.
                listMall.clear();
                listMallTemp.clear();
                // Flips the mode: "Accessory" becomes "Second" and the title and right label swap
                // texts; any other value goes back to "Accessory".
                if (Const.AccessoryOrSecond.equals("Accessory")) {
                    Const.AccessoryOrSecond = "Second";
                    common_head_right_txt_title.setText("二手配件");
                    common_head_right_txt_right.setText("原装配件");
                } else {
                    Const.AccessoryOrSecond = "Accessory";
                    common_head_right_txt_title.setText("原装配件");
                    common_head_right_txt_right.setText("二手配件");
                }
                
                connectToServer();
                break;
            case R.id.weiz_change_car_icon1:
                // The car icon and the car label both start the car choice flow.
                clearCarStack();
                break;
            case R.id.aic_type_no1:
                clearCarStack();
                break;
            default:
                break;
        }
    }
    
    /**
     * 打开选车页面，并关闭车型搜索列表和详情页面
     */
    private void clearCarStack() {
        // Opens the car chooser, then finishes the ActivityWeizSearchList and
        // ActivityWeizSearchDetail instances it finds in App.mActivitiesStack, one type per pass.
        Intent intent = new Intent(OriginalAccessoriesActivity.this, ActivityWeizChooseCar.class);
        startActivity(intent);
        
        for (int i = 0; i < App.mActivitiesStack.size(); i++) {
            if (App.mActivitiesStack.get(i) instanceof ActivityWeizSearchList) {
                App.mActivitiesStack.get(i).finish();
            }
        }
        for (int i = 0; i < App.mActivitiesStack.size(); i++) {
            if (App.mActivitiesStack.get(i) instanceof ActivityWeizSearchDetail) {
                App.mActivitiesStack.get(i).finish();
            }
        }
    }
    
    @SuppressLint("HandlerLeak")
    public Handler mHandler = new Handler() {
        
        @Override
        public void handleMessage(Message msg) {
            
            // Case 1 is the refresh request from onResume; the two MyRequestCallBack codes are the
            // replies that handleHttp posts for connectToServer.
            switch (msg.what) {
                case 1:
                    listMall.clear();
                    connectToServer();
                    break;
                case MyRequestCallBack.REQUEST_OK_1008611:
                    try {
                        
                        // The reply body arrives in a Bundle under the key "net" and is trimmed
                        // before parsing.
                        String result = ((Bundle) msg.obj).getString("net");
                        
                        result = StringUtils.getString(result).trim();
                        
                        parseJSON(result);
                        
                    } finally {
                        // The progress dialog is dismissed even when parsing throws.
                        dismissDialog();
                    }
                case MyRequestCallBack.REQUEST_ERROR_10086:
                    dismissDialog();
                    break;
            }
        };
    };
    
    private void connectToServer() {
        // Builds the request as JSON with the client flag, the method name and a parameters object
        // holding brandId, modelId and type, then hands it to handleHttp with mHandler as the
        // reply target.
        listMallTemp.clear();
        HashMap<String, String> mapLettle = new HashMap<String, String>();
        mapLettle.put("brandId", brandId);
        mapLettle.put("modelId", modelId);
        // Original parts are requested with type "0" and second-hand parts with type "2".
        if (Const.AccessoryOrSecond.equals("Accessory"))
            mapLettle.put("type", "0");
        else
            mapLettle.put("type", "2");
        
        HashMap<String, Object> map = new HashMap<String, Object>();
        // The client field is the tablet check as text, "true" or "false".
        map.put("client", App.isTabletDevice() + "");
        map.put("method", "accessories/getAccessoriesCategory");
        map.put("parameters", mapLettle);
        
        String url = StringUtils.getString(Json.toJson(map));
        handleHttp(url, mHandler, "", "正在请求数据", false);
    }
    
    private void parseJSON(String result) {
        // A null reply only shows the no-data toast.
        if (result == null) {
            Toast("暂无数据");
        } else {
            try {
                JSONObject jsonObject = new JSONObject(result);
                // A result of 0 means success: data.list is decoded by Gson into Mall items and
                // appended to listMall.
                if (jsonObject.optInt("result") == 0) {
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<Mall>>() {
                    }.getType();
                    listMallTemp = gson.fromJson(jsonObject.optJSONObject("data").optString("list"), type);
                    listMall.addAll(listMallTemp);
                    adapter.setData(listMall);
                    // Recomputes the ListView height from its rows after the new data is set.
                    Utility.setListViewHeightBasedOnChildren(listView_mall);
                }
                // The server message is shown for both success and failure replies.
                Toast(jsonObject.opt("message"));
            } catch (JSONException e) {
                // Unparsable text is only logged, and the list keeps its current rows.
                e.printStackTrace();
            }
        }
    }
}
