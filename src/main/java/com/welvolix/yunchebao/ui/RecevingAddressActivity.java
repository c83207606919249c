/*
 * Shows the signed-in user's receiving addresses and handles choosing, set-default, add, edit and
 * delete. The fromFlag extra picks the mode: false returns a tapped row to the caller, and true
 * sends set-default for a tapped non-default row. Each request carries uid and sign from
 * App.getUserPar() and goes through handleHttp to its own handler: mHandler for the list,
 * defaultHandler for set-default and deleteHandler for delete. Set-default and delete store the
 * row in mPosition before sending, and their parsers read it back, so the list must keep its order
 * meanwhile. Add and edit open AddNewRecevingAddressActivity for a result, then reload the list.
 */
package com.welvolix.yunchebao.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welvolix.yunchebao.App;
import com.welvolix.yunchebao.R;
import com.welvolix.yunchebao.adapter.RecevingAddressAdapter;
import com.welvolix.yunchebao.entity.RecevingAddress;
import com.welvolix.yunchebao.ui.base.MyBaseActivity;
import com.welvolix.yunchebao.util.MyRequestCallBack;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zzy.zzyutils.utils.StringUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.nutz.json.Json;

/**
 * 收货地址页面
 */
public class RecevingAddressActivity extends MyBaseActivity {
    private Button bt_addNewAddress;// 添加新地址按钮
    private ListView lv_recevingAddress;// 收货地址列表
    private RecevingAddressAdapter adapter;// 收货地址的adapter
    /**
     * Backs the adapter; parseJSON only appends to it, so callers clear it before a reload.
     */
    private List<RecevingAddress> listRecevingAddress = new ArrayList<RecevingAddress>();// 收货地址集合
    private List<RecevingAddress> listRecevingAddressTemp = new ArrayList<RecevingAddress>(); // 收货地址临时集合
    /**
     * Read only in connectToServer, where a value of 1 turns on the loading text.
     */
    private int page = 1;
    private ImageView common_head_right_txt_back;//返回按钮
    private TextView common_head_right_txt_title;
    /**
     * mEditPosition and mRecevingAddress are set by editRecevingAddress and read by
     * acceptNewEditRecevingAddress.
     */
    private int mEditPosition;// 编辑的条目
    private RecevingAddress mRecevingAddress;// 当前操作的bean
    /**
     * Shared by the delete and set-default flows: written when a request is sent and read when its
     * reply is parsed.
     */
    private int mPosition;// 当前操作的条目
    private boolean addressChangeFlag = false;// 地址有没有改变的标记
    /**
     * Taken from the caller's "fromFlag" extra, which is false when absent; it is also passed to
     * the adapter.
     */
    private boolean fromFlag;
    
    // 编辑收货地址的请求码
    private static final int EDIT_RECEVING_ADDRESS = 1001;
    // 添加收货地址的请求码
    private static final int ADD_RECEVING_ADDRESS = 1002;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receving_address);
        
        initViews();
        setListeners();
    }
    
    private void initViews() {
        // 初始化控件，并设置平配器
        lv_recevingAddress = (ListView) findViewById(R.id.lv_recevingAddress);
        bt_addNewAddress = (Button) findViewById(R.id.bt_addNewAddress);
        fromFlag = getIntent().getBooleanExtra("fromFlag", false);
        adapter = new RecevingAddressAdapter(this, listRecevingAddress, fromFlag);
        // A transparent selector hides the default press highlight on rows.
        lv_recevingAddress.setSelector(android.R.color.transparent);
        lv_recevingAddress.setAdapter(adapter);
        
        // 查找控件
        common_head_right_txt_back = (ImageView) findViewById(R.id.common_head_right_txt_back);
        common_head_right_txt_title = (TextView) findViewById(R.id.common_head_right_txt_title);
        common_head_right_txt_title.setText("收货地址");
        // 获取数据
        connectToServer();
    }
    
    // 监听器的设置
    private void setListeners() {
        bt_addNewAddress.setOnClickListener(onClickListener);
        lv_recevingAddress.setOnItemClickListener(onItemClickListener);
        common_head_right_txt_back.setOnClickListener(onClickListener);
    }
    
    // 收货地址的item单击事件
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            
            // In picker mode, the tapped row's name, telephone, address and id go back as
            // RESULT_OK and the screen closes.
            if (!fromFlag) {
                Intent intent = new Intent();
                intent.putExtra("name", listRecevingAddress.get(position).getName());
                intent.putExtra("tel", listRecevingAddress.get(position).getTelphone());
                intent.putExtra("address", listRecevingAddress.get(position).getAddress());
                intent.putExtra("id", listRecevingAddress.get(position).getId());
                setResult(RESULT_OK, intent);
                finish();
            } else {
                // 设置默认地址
                if (listRecevingAddress.get(position).getIsDefault() == 0) {
                    setDefaultAddressToServer(listRecevingAddress.get(position).getId(), position, true);
                }
            }
        }
    };
    
    // 获取数据的handler
    @SuppressLint("HandlerLeak")
    public Handler mHandler = new Handler() {
        
        @Override
        public void handleMessage(Message msg) {
            
            // Reply codes from handleHttp for the list request; the body is in the Bundle under
            // "net".
            switch (msg.what) {
                case MyRequestCallBack.REQUEST_OK_1008611:
                    try {
                        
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
    
    // 设置默认地址的handler
    @SuppressLint("HandlerLeak")
    public Handler defaultHandler = new Handler() {
        
        @Override
        public void handleMessage(Message msg) {
            
            // Follows the same reply pattern as mHandler, routed to parseDefaultAddress.
            switch (msg.what) {
                case MyRequestCallBack.REQUEST_OK_1008611:
                    try {
                        
                        String result = ((Bundle) msg.obj).getString("net");
                        
                        result = StringUtils.getString(result).trim();
                        
                        parseDefaultAddress(result);
                        
                    } finally {
                        dismissDialog();
                    }
                case MyRequestCallBack.REQUEST_ERROR_10086:
                    dismissDialog();
                    break;
            }
        };
    };
    
    // 删除地址的handler
    @SuppressLint("HandlerLeak")
    public Handler deleteHandler = new Handler() {
        
        @Override
        public void handleMessage(Message msg) {
            
            // Follows the same reply pattern, routed to parseDeleteJSON.
            switch (msg.what) {
                case MyRequestCallBack.REQUEST_OK_1008611:
                    try {
                        
                        String result = ((Bundle) msg.obj).getString("net");
                        
                        result = StringUtils.getString(result).trim();
                        
                        parseDeleteJSON(result);
                        
                    } finally {
                        dismissDialog();
                    }
                case MyRequestCallBack.REQUEST_ERROR_10086:
                    dismissDialog();
                    break;
            }
        };
    };
    
    // 点击事件
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            // Dispatches by view id for the back button and the add button, the two views given
            // this listener in setListeners.
            switch (v.getId()) {
            // 返回按钮
                case R.id.common_head_right_txt_back:
                    finish();
                    break;
                // 添加新地址按钮
                case R.id.bt_addNewAddress:
                    addRecevingAddress();
                    break;
                
                default:
                    break;
            }
        }
    };
    
    /**
     * 编辑收货地址
     *
     * @param position
     */
    public void editRecevingAddress(int position) {
        // Remembers the row and its item so that the edited address can be put back at the same
        // index.
        mEditPosition = position;
        mRecevingAddress = (RecevingAddress) adapter.getItem(position);
        Bundle bundle = new Bundle();
        // The address travels as a Serializable extra with addFlag false, while the add flow sends
        // true.
        bundle.putSerializable("RecevingAddress", mRecevingAddress);
        Intent intent = new Intent(RecevingAddressActivity.this, AddNewRecevingAddressActivity.class);
        intent.putExtras(bundle);
        intent.putExtra("addFlag", false);
        startActivityForResult(intent, EDIT_RECEVING_ADDRESS);
        
    }
    
    /**
     * 删除地址内容
     *
     * @param position
     */
    public void deleteRecevingAddress(int position) {
        // Delegates to deleteAddressToServer; the row leaves the list only after the server
        // reports success.
        deleteAddressToServer(position);
    }
    
    /**
     * 添加新的收货地址
     */
    public void addRecevingAddress() {
        Intent intent = new Intent(RecevingAddressActivity.this, AddNewRecevingAddressActivity.class);
        // addFlag true marks a new address, in contrast to editRecevingAddress.
        intent.putExtra("addFlag", true);
        startActivityForResult(intent, ADD_RECEVING_ADDRESS);
    }
    
    /**
     * 数据刷新方法
     */
    private void refreshData() {
        // Hands the current list to the adapter again.
        adapter.setData(listRecevingAddress);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For both request codes, any returned Intent triggers a full reload; resultCode is not
        // checked, and a null Intent leaves the list unchanged.
        switch (requestCode) {
        // 编辑收货地址
            case EDIT_RECEVING_ADDRESS:
                if (data != null) {
                    // Cleared first because parseJSON appends the reply to the existing rows.
                    listRecevingAddress.clear();
                    connectToServer();
                }
                break;
            // 添加收货地址
            case ADD_RECEVING_ADDRESS:
                if (data != null) {
                    listRecevingAddress.clear();
                    connectToServer();
                }
                break;
            
            default:
                break;
        }
    }
    
    /**
     * 进行数据刷新
     */
    private void acceptNewEditRecevingAddress() {
        // Replaces the row at mEditPosition only when that index is still inside the list, then
        // refreshes.
        if (listRecevingAddress.size() > mEditPosition) {
            listRecevingAddress.set(mEditPosition, mRecevingAddress);
        }
        refreshData();
    }
    
    /**
     * 进行数据刷新
     */
    private void acceptNewAddRecevingAddress() {
        // Appends mRecevingAddress at the end and refreshes.
        listRecevingAddress.add(mRecevingAddress);
        refreshData();
    }
    
    /**
     * 请求给服务器删除地址
     *
     * @param position
     */
    public void deleteAddressToServer(int position) {
        // Saved so that parseDeleteJSON removes the same row when the reply comes back.
        mPosition = position;
        HashMap<String, String> mapLettle = new HashMap<String, String>();
        mapLettle.put("uid", StringUtils.getString(App.getUserPar().get("uid")));
        mapLettle.put("sign", StringUtils.getString(App.getUserPar().get("sign")));
        // The address id is read from the list at call time, so position must be a valid index.
        mapLettle.put("addressId", listRecevingAddress.get(position).getId());
        
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("client", App.isTabletDevice() + "");
        map.put("method", "accessories/deleteAddress");
        map.put("parameters", mapLettle);
        
        String url = StringUtils.getString(Json.toJson(map));
        handleHttp(url, deleteHandler, "", "正在请求数据", false);
    }
    
    /**
     * 解析删除时Json数据
     *
     * @param result
     */
    private void parseDeleteJSON(String result) {
        // A null reply only shows the no-data toast.
        if (result == null) {
            Toast("暂无数据");
        } else {
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.optInt("result") == 0) {
                    // Removes by index, not by id: with rows A, B, C and mPosition 1, B is removed
                    // and C moves to index 1.
                    listRecevingAddress.remove(mPosition);
                    adapter.setData(listRecevingAddress);
                } else {
                    Toast(jsonObject.opt("message"));
                }
            } catch (JSONException e) {
                
                e.printStackTrace();
            }
        }
    }
    
    /**
     * 请求给服务器修改默认地址
     */
    public void setDefaultAddressToServer(String id, int position, boolean addressChange) {
        if (0 != 0) {
            adapter.notifyDataSetChanged();
        } else {
            // mPosition records the row that becomes the default once the server reports success.
            mPosition = position;
            HashMap<String, String> mapLettle = new HashMap<String, String>();
            mapLettle.put("uid", StringUtils.getString(App.getUserPar().get("uid")));
            mapLettle.put("sign", StringUtils.getString(App.getUserPar().get("sign")));
            mapLettle.put("addressId", id);
            
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("client", App.isTabletDevice() + "");
            map.put("method", "accessories/setAddressDefalut");
            map.put("parameters", mapLettle);
            
            String url = StringUtils.getString(Json.toJson(map));
            handleHttp(url, defaultHandler, "", "正在请求数据", false);
        }
        
    }
    
    /**
     * 请求服务器获取地址项
     */
    private void connectToServer() {
        // Empties only the temporary list; the displayed list is cleared by the callers that
        // reload.
        listRecevingAddressTemp.clear();
        HashMap<String, String> mapLettle = new HashMap<String, String>();
        // The list request sends only the user's uid and sign.
        mapLettle.put("uid", StringUtils.getString(App.getUserPar().get("uid")));
        mapLettle.put("sign", StringUtils.getString(App.getUserPar().get("sign")));
        
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("client", App.isTabletDevice() + "");
        map.put("method", "accessories/getAddressList");
        map.put("parameters", mapLettle);
        String url = StringUtils.getString(Json.toJson(map));
        // The loading text is shown only when page is 1; otherwise an empty message is passed.
        handleHttp(url, mHandler, "", (page == 1) ? "正在请求数据" : "", false);
    }
    
    /**
     * 解析数据
     *
     * @param result 返回的字符串数据
     */
    private void parseDefaultAddress(String result) {
        if (result == null) {
            Toast("暂无数据");
        } else {
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.optInt("result") == 0) {
                    // Keeps a single default on the client: with three rows and mPosition 2, the
                    // flags become 0, 0, 1.
                    for (int i = 0; i < listRecevingAddress.size(); i++) {
                        if (i == mPosition) {
                            listRecevingAddress.get(i).setIsDefault(1);
                        } else {
                            listRecevingAddress.get(i).setIsDefault(0);
                        }
                    }
                    adapter.setData(listRecevingAddress);
                } else {
                    // On a non-zero result, the server message is shown and the flags stay as they
                    // were.
                    Toast(jsonObject.opt("message"));
                }
            } catch (JSONException e) {
                
                e.printStackTrace();
            }
        }
    }
    
    /**
     * 解析肯定的json字符串数据
     *
     * @param result json字符串数据
     */
    private void parseJSON(String result) {
        if (result == null) {
            Toast("暂无数据");
        } else {
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.optInt("result") == 0) {
                    // Prints the raw reply to standard output before decoding.
                    System.out.println("地址============" + result);
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<RecevingAddress>>() {
                    }.getType();
                    // data.list is decoded by Gson into RecevingAddress items and appended to the
                    // displayed list.
                    listRecevingAddressTemp = gson.fromJson(jsonObject.optJSONObject("data").optString("list"), type);
                    listRecevingAddress.addAll(listRecevingAddressTemp);
                    adapter.setData(listRecevingAddress);
                    
                } else {
                    Toast(jsonObject.opt("message"));
                }
            } catch (JSONException e) {
                
                e.printStackTrace();
                // A JSON parse failure also shows the no-data toast, unlike the other two parsers,
                // which only log it.
                Toast("暂无数据");
            }
        }
    }
}
