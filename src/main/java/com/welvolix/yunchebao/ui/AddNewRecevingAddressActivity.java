/*
 * Collects a receiving address (name, phone, area, street address, postal code) and sends it to
 * the server, either as a new address or as an update to an existing one. judgeEditOrAdd picks the
 * mode from the launch Intent and, for edits, fills the fields from the passed RecevingAddress.
 * Tapping the area row opens a province list. On each onResume, a province and city left in the
 * shared static Const.map are read, shown in tv_area and kept as ids. The commit button runs
 * checkCommit, whose checks gate connectToServer; the reply arrives through mHandler, and
 * parseJSON closes the screen with RESULT_OK on success.
 */
package com.welvolix.yunchebao.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welvolix.yunchebao.App;
import com.welvolix.yunchebao.R;
import com.welvolix.yunchebao.config.Const;
import com.welvolix.yunchebao.entity.RecevingAddress;
import com.welvolix.yunchebao.ui.base.MyBaseActivity;
import com.welvolix.yunchebao.util.MyRequestCallBack;
import com.welvolix.yunchebao.util.RegularExpressionTools;
import com.zzy.zzyutils.utils.StringUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.nutz.json.Json;

public class AddNewRecevingAddressActivity extends MyBaseActivity {
	private EditText et_customerName,et_customerTel,et_customerAddress,et_postalCode;
	private TextView tv_area;
	private String modelId;
	private String styleId;
	private String brandId;
	private String name;
	private String title;
	private String logo;
	/**
	 * When the caller passes addFlag true, add mode is forced even if a RecevingAddress extra is
	 * also present.
	 */
	private boolean addFlag;
	private ImageView common_head_right_txt_back;
	private LinearLayout ll_area;
	private Button bt_addNewAddressCommit;
	/**
	 * True only in edit mode. In connectToServer it selects the update method and adds addressId
	 * to the parameters.
	 */
	private boolean editFlag=false;
	private TextView common_head_right_txt_title;
	private RecevingAddress mRecevingAddress;
	private String addressId;
	private String nameDetail;
	/**
	 * cityId and provinceId are filled only from Const.map in onResume. In edit mode they stay
	 * null until an area is picked again, because setEditView sets only the displayed area text.
	 */
	private String cityId;
	private String provinceId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_new_receving_address);
		initViews();
		setListeners();
	}
	private void initViews() {
		et_customerName=(EditText) findViewById(R.id.et_customerName);
		et_customerTel=(EditText) findViewById(R.id.et_customerTel);
		et_customerAddress=(EditText) findViewById(R.id.et_customerAddress);
		et_postalCode = (EditText) findViewById(R.id.et_postalCode);
		tv_area = (TextView) findViewById(R.id.tv_area);
		bt_addNewAddressCommit=(Button) findViewById(R.id.bt_addNewAddressCommit);
	
		common_head_right_txt_back=(ImageView) findViewById(R.id.common_head_right_txt_back);
		common_head_right_txt_title=(TextView) findViewById(R.id.common_head_right_txt_title);
		ll_area=(LinearLayout) findViewById(R.id.ll_area);
		// judgeEditOrAdd must run after the lookups above, since it writes to the title view and,
		// in edit mode, to every input field.
		judgeEditOrAdd();
	}
	private void setListeners() {
		bt_addNewAddressCommit.setOnClickListener(onCLickLIstener);
		common_head_right_txt_back.setOnClickListener(onCLickLIstener);
		ll_area.setOnClickListener(onCLickLIstener);
	}
	@Override
	protected void onResume() {
		// Records this screen in the shared static Const.ModelName each time it comes to the
		// front.
		Const.ModelName="ADDNEWADDRESS";
		if (Const.map.size() > 0) {
			// Both ids must pass StringUtils.checkNull before any value is taken. If either fails,
			// tv_area and the ids keep their previous values.
			if (StringUtils.checkNull(StringUtils.getString(Const.map.get("p_id"))) && StringUtils.checkNull(StringUtils.getString(Const.map.get("c_id")))) {
				provinceId = StringUtils.getString(Const.map.get("p_id"));
				cityId = StringUtils.getString(Const.map.get("c_id"));
				// The area is shown as "province-city": titles A and B give "A-B", the same format
				// setEditView uses.
				tv_area.setText(StringUtils.getString(Const.map.get("p_title"))+"-"+ StringUtils.getString(Const.map.get("c_title")));
			}
		}
		// The map is cleared on every resume, whether or not it matched, so one selection is
		// applied once and never again on a later resume.
		Const.map.clear();
		super.onResume();
	}
	private void judgeEditOrAdd() {
		Intent intent=getIntent();
		addFlag=intent.getBooleanExtra("addFlag", false);
		// Edit mode needs addFlag false and a non-null serializable "RecevingAddress" extra.
		// getExtras() is checked first because it returns null when the Intent carries no extras.
		if (!addFlag&&intent.getExtras()!=null&&intent.getExtras().getSerializable("RecevingAddress")!=null) {
			editFlag=true;
			common_head_right_txt_title.setText("编辑");
			mRecevingAddress=(RecevingAddress) intent.getExtras().getSerializable("RecevingAddress");
			setEditView();
			
		}else {
			editFlag=false;
			common_head_right_txt_title.setText("新建");
			
		}
	}
	/**
	 * Copies the stored address into the inputs. tv_area receives only the province and city text,
	 * not their ids.
	 */
	private void setEditView() {
		if (mRecevingAddress!=null) {
			et_customerName.setText(mRecevingAddress.getName());
			et_customerTel.setText(mRecevingAddress.getTelphone());
			et_customerAddress.setText(mRecevingAddress.getAddress());
			et_postalCode.setText(mRecevingAddress.getZipCode());
			tv_area.setText(mRecevingAddress.getProvince()+"-"+mRecevingAddress.getCity());
		}
		
	}
	private View.OnClickListener onCLickLIstener=new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.common_head_right_txt_back:
				finish();
				break;
			case R.id.ll_area:
				// No result is requested here; this screen reads a selection only from Const.map
				// in onResume.
				Intent mIntent = new Intent(AddNewRecevingAddressActivity.this, ActivityWeizPronvinceList.class);
				mIntent.putExtra("isWeiz", false);
				startActivity(mIntent);
			break;
			case R.id.bt_addNewAddressCommit:
				checkCommit();
				break;

			default:
				break;
			}
		}
	};
	/**
	 * Checks run in order and stop at the first failure, showing that failure's toast. Spaces are
	 * removed only for the checks, not from the field text that is later sent.
	 */
	private void checkCommit() {
		if (et_customerName.getText().toString().replaceAll(" ", "").equals("")) {
			Toast.makeText(AddNewRecevingAddressActivity.this,R.string.receving_name_not_null,Toast.LENGTH_LONG).show();
		}else if (et_customerTel.getText().toString().replaceAll(" ", "").equals("")) {
			Toast.makeText(AddNewRecevingAddressActivity.this,R.string.receving_tel_not_null,Toast.LENGTH_LONG).show();
		}else if (et_customerTel.getText().toString().replaceAll(" ", "").length()!=11) {
			Toast.makeText(AddNewRecevingAddressActivity.this,R.string.receving_tel_length_error,Toast.LENGTH_LONG).show();
		}else if (!RegularExpressionTools.isMobile(et_customerTel.getText().toString().replaceAll(" ", ""))) {
			Toast.makeText(AddNewRecevingAddressActivity.this,R.string.receving_tel_error,Toast.LENGTH_LONG).show();
		}else if (tv_area.getText().toString().equals("")) {
			Toast.makeText(AddNewRecevingAddressActivity.this,R.string.receving_area_not_null,Toast.LENGTH_LONG).show();
		}else if (et_customerAddress.getText().toString().replaceAll(" ", "").equals("")) {
			Toast.makeText(AddNewRecevingAddressActivity.this,R.string.receving_address_not_null,Toast.LENGTH_LONG).show();
		}else if (et_postalCode.getText().toString().replaceAll(" ", "").equals("")) {
			Toast.makeText(AddNewRecevingAddressActivity.this,R.string.receving_post_not_null,Toast.LENGTH_LONG).show();
		}else {
			connectToServer();
		}
	}
	private void setResult() {
		if (mRecevingAddress==null) {
			mRecevingAddress=new RecevingAddress();
		}
		mRecevingAddress.setAddress(tv_area.getText().toString());
		mRecevingAddress.setAddress(et_customerAddress.getText().toString());
		mRecevingAddress.setName(et_customerName.getText().toString());
		mRecevingAddress.setTelphone(et_customerTel.getText().toString());
		mRecevingAddress.setZipCode(et_postalCode.getText().toString());
		returnWithValue();
	}

	private void returnWithValue() {
		if (mRecevingAddress!=null) {
			Bundle bundle = new Bundle();
			bundle.putSerializable("RecevingAddress", mRecevingAddress);
			Intent intent=new Intent();
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);
		}
		finish();
		
	}
	
	/**
	 * uid and sign come from App.getUserPar. client is "2" for a tablet, "1" for a phone. editFlag is
	 * only set together with a non-null mRecevingAddress, so getId() has an object in edit mode.
	 */
	private void connectToServer() {
		// Field text is sent exactly as typed, and countryId is always an empty string.
		HashMap<String, String> mapLettle = new HashMap<String, String>();
		mapLettle.put("uid", StringUtils.getString(App.getUserPar().get("uid")));
		mapLettle.put("sign", StringUtils.getString(App.getUserPar().get("sign")));
		mapLettle.put("name", et_customerName.getText().toString());
		mapLettle.put("telphone", et_customerTel.getText().toString());
		mapLettle.put("provinceId", StringUtils.getString(provinceId));
		mapLettle.put("cityId", StringUtils.getString(cityId));
		mapLettle.put("countryId", "");
		mapLettle.put("address", et_customerAddress.getText().toString());
		mapLettle.put("zipCode",et_postalCode.getText().toString());
		
		
		// The outer envelope holds client, method and the inner parameter map. It is serialized
		// with Json.toJson and passed to handleHttp together with mHandler, which receives the
		// reply.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("client", App.isTabletDevice() + "");
		
		if(editFlag){
			mapLettle.put("addressId", mRecevingAddress.getId());
			map.put("method", "accessories/updateAddress");
		}else{
			map.put("method", "accessories/setAddress");
		}
		map.put("parameters", mapLettle);
		handleHttp(StringUtils.getString(Json.toJson(map)),
				mHandler, "", "正在请求数据", false);
	}

	
	
	/**
	 * On REQUEST_OK_1008611, msg.obj is a Bundle whose "net" string holds the reply, trimmed
	 * before parsing. dismissDialog sits in finally, so the progress dialog closes even if parsing
	 * throws.
	 */
	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			String netString;
			switch (msg.what) {
			case MyRequestCallBack.REQUEST_OK_1008611:
				try {
					netString = StringUtils.getString(((Bundle) msg.obj).getString("net")).trim();
				parseJSON(netString);
				} finally {
					dismissDialog();
				}	
			case MyRequestCallBack.REQUEST_ERROR_10086:
				dismissDialog();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * A "result" of 0 means success: the server message is toasted, the caller gets RESULT_OK with
	 * extra flag="flag", and the screen closes. optInt returns 0 when "result" is missing or not
	 * numeric, so such a reply also takes the success path. Any other value only toasts the
	 * message and keeps the form open for another try. A body that fails to parse is only logged.
	 */
	private void parseJSON(String result) {
		if (result == null) {
			Toast("暂无数据");
		} else {
			try {
				JSONObject jsonObject = new JSONObject(result);
				if (jsonObject.optInt("result") == 0) {
					Toast(jsonObject.opt("message"));
					Intent intent=new Intent();
					intent.putExtra("flag", "flag");
					setResult(RESULT_OK, intent);
					finish();
				}else {
					Toast(jsonObject.opt("message"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	
	
	
	
	
	
	
	
	
}
