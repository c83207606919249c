/*
 * Shows one product's detail page. It requests the item by the id passed in the launching Intent,
 * fills the price, brand, description and picture gallery from the reply, and builds rows of
 * attribute pairs. Every server call posts a JSON envelope of client, method and parameters
 * through handleHttp. The reply comes back on one of four Handlers, each of which, on success,
 * reads the body from the Bundle key "net" and passes it to its own parse method. The parsed
 * GoodsDetail is the shared state, and the shop, cart and favourite actions return early while it
 * is null. Favourite status is read after the detail loads and after each toggle, and that read
 * sets favouriteFlag, which decides whether the next tap adds or removes.
 */
package com.welvolix.yunchebao.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.welvolix.yunchebao.App;
import com.welvolix.yunchebao.R;
import com.welvolix.yunchebao.adapter.RepaireGalleryAdapter;
import com.welvolix.yunchebao.config.Const;
import com.welvolix.yunchebao.entity.GoodsDetail;
import com.welvolix.yunchebao.ui.base.MyBaseActivity;
import com.welvolix.yunchebao.util.MyRequestCallBack;
import com.welvolix.yunchebao.util.ScreenTools;
import com.welvolix.yunchebao.view.MyGallery;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zzy.zzyutils.utils.DialogUtils;
import com.zzy.zzyutils.utils.StringUtils;

import java.lang.reflect.Type;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.nutz.json.Json;

public class GoodsDetailActivity extends MyBaseActivity {
	private ImageView common_head_right_txt_back;
	private TextView common_head_right_txt_title;
	private TextView common_head_right_txt_right;
	private MyGallery img_goods;
	private TextView tv_goodsName;
	private TextView tv_goodsBrand;
	private TextView tv_goodsNowPayment;
	private TextView tv_goodsOrigionalPayment;
	private TextView tv_goodsDiscount;
	private TextView tv_goodsBrandDescription;
	private TextView tv_goodsProductDescription;
	private RadioGroup rg_goodsRadioGroup;
	private RadioButton cb_goodsProductInfo;
	private RadioButton cb_goodsProductDescription;
	private RadioButton cb_goodsBrandDescription;
	private LinearLayout ll_goodsProductInfo;
	private LinearLayout ll_goodsProductDescription;
	private LinearLayout ll_goodsBrandDescription;
	private Button bt_shoppingCar;
	private Button bt_addShoppingCar;
	private Button bt_myOrder;
	private Button bt_favourite;
	private RepaireGalleryAdapter adapter;
	/**
	 * Parsed reply of the detail request. It is null until parseJSON stores it and is replaced on
	 * each later successful reply that carries data.
	 */
	private GoodsDetail goosDetail;
	/**
	 * Screen scale against a 720 by 1280 reference, set in addLinearLayout.
	 */
	private float RATIO;
	/**
	 * Static, so the value computed in addLinearLayout outlives this instance and is seen by later
	 * ones. It starts at 34 and becomes the scaled description text size.
	 */
	private static int TEXT_SIZE = 34;
	private int textLength;
	/**
	 * Id sent as "id" in the detail request and as "itemId" or "id" in favourite requests.
	 */
	private String itemId;
	private TextView tv_shoppingCount;
	/**
	 * Mirrors the server's favourite status as last read by parseSelectToFavoriteJSON. A true
	 * value makes addToFavoriteCar send a delete instead of an add.
	 */
	private boolean favouriteFlag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_detail);
		// initViews must run before setListeners, because the listeners are attached to the view
		// fields it assigns. It also starts the detail request.
		initViews();
		setListeners();
	}

	private void initViews() {
		bt_favourite = (Button) findViewById(R.id.bt_favourite);
		bt_shoppingCar = (Button) findViewById(R.id.bt_shoppingCar);
		bt_addShoppingCar = (Button) findViewById(R.id.bt_addShoppingCar);
		bt_myOrder = (Button) findViewById(R.id.bt_myOrder);
		img_goods = (MyGallery) findViewById(R.id.gallery_goods);
		tv_goodsName = (TextView) findViewById(R.id.tv_goodsName);
		tv_goodsBrand = (TextView) findViewById(R.id.tv_goodsBrand);
		tv_goodsNowPayment = (TextView) findViewById(R.id.tv_goodsNowPayment);
		tv_goodsOrigionalPayment = (TextView) findViewById(R.id.tv_goodsOrigionalPayment);
		// OR-ing the flag keeps the existing paint flags and adds a strike-through, so the
		// original price shows crossed out beside the sale price.
		tv_goodsOrigionalPayment.getPaint().setFlags(
				tv_goodsOrigionalPayment.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		tv_goodsDiscount = (TextView) findViewById(R.id.tv_goodsDiscount);
		rg_goodsRadioGroup = (RadioGroup) findViewById(R.id.rg_goodsRadioGroup);
		ll_goodsProductInfo = (LinearLayout) findViewById(R.id.ll_goodsProductInfo);
		ll_goodsProductDescription = (LinearLayout) findViewById(R.id.ll_goodsProductDescription);
		ll_goodsBrandDescription = (LinearLayout) findViewById(R.id.ll_goodsBrandDescription);

		common_head_right_txt_back = (ImageView) findViewById(R.id.common_head_right_txt_back);
		common_head_right_txt_title = (TextView) findViewById(R.id.common_head_right_txt_title);
		tv_shoppingCount = (TextView) findViewById(R.id.tv_shoppingCount);
		// Sizes the count badge from the text it holds at this point in the layout, before any
		// other text is set.
		measureTextWidth(tv_shoppingCount);
		common_head_right_txt_title.setText("详情");

		common_head_right_txt_right = (TextView) findViewById(R.id.common_head_right_txt_right);
		common_head_right_txt_right.setText("商家");

		tv_goodsBrandDescription = (TextView) findViewById(R.id.tv_goodsBrandDescription);
		tv_goodsProductDescription = (TextView) findViewById(R.id.tv_goodsProductDescription);

		// getStringExtra gives null when the extra is absent, and that null is then sent as the
		// request id.
		itemId = getIntent().getStringExtra("categoryId");
		System.out.println("haha" + itemId);

		// The gallery starts with no pictures. setValues hands the list to the adapter once the
		// detail arrives.
		adapter = new RepaireGalleryAdapter(this, null);
		img_goods.setAdapter(adapter);

		// The detail arrives later through mHandler. Until parseJSON stores it, goosDetail is
		// null, and the shop, cart and favourite actions do nothing.
		connectToServer();
	}

	private void setListeners() {
		bt_myOrder.setOnClickListener(onClickListener);
		bt_favourite.setOnClickListener(onClickListener);
		bt_shoppingCar.setOnClickListener(onClickListener);
		bt_addShoppingCar.setOnClickListener(onClickListener);
		common_head_right_txt_back.setOnClickListener(onClickListener);
		rg_goodsRadioGroup.setOnCheckedChangeListener(onCheckChangeListener);
		common_head_right_txt_right.setOnClickListener(onClickListener);
	}

	private RadioGroup.OnCheckedChangeListener onCheckChangeListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Each checked option shows its own panel and hides the other two. Unknown ids change
			// nothing.
			switch (checkedId) {
			case R.id.cb_goodsProductInfo:
				setLLProductInfoVisible();
				break;
			case R.id.cb_goodsProductDescription:
				setLLProductDescriptionVisible();
				break;
			case R.id.cb_goodsBrandDescription:
				setLLBrandDesciptionVisible();
				break;
			default:
				break;
			}

		}
	};
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The favourite, order, cart and add-to-cart buttons all check login first. If the
			// user is not logged in, they show a two-choice dialog bound to mHandler and stop.
			switch (v.getId()) {
			case R.id.common_head_right_txt_back:
				finish();
				break;
			case R.id.common_head_right_txt_right:
				// The shop is known only once the detail has arrived.
				if (goosDetail == null) {
					return;
				}
				Intent intent = new Intent(GoodsDetailActivity.this,
						MallOwnerActivity.class);
				// The shop id travels under the same "categoryId" key that this activity reads its
				// own id from.
				intent.putExtra("categoryId", goosDetail.getShopId());
				startActivity(intent);
				break;
			case R.id.bt_favourite:
				if (!App.isLogin()) {
					DialogUtils.twoChoiceDialog(mHandler, "该操作需要您先登录帐号",
							"登录", "取消", GoodsDetailActivity.this, null);
					return;
				}
				addToFavoriteCar();
				break;
			case R.id.bt_myOrder:
				if (!App.isLogin()) {
					DialogUtils.twoChoiceDialog(mHandler, "该操作需要您先登录帐号",
							"登录", "取消", GoodsDetailActivity.this, null);
					return;
				}
				Intent intent1 = new Intent(GoodsDetailActivity.this,
						MyOrderActivity.class);
				startActivity(intent1);
				break;
			case R.id.bt_shoppingCar:
				if (!App.isLogin()) {
					DialogUtils.twoChoiceDialog(mHandler, "该操作需要您先登录帐号",
							"登录", "取消", GoodsDetailActivity.this, null);
					return;
				}
				turnToShoppingCar();
				break;
			case R.id.bt_addShoppingCar:
				if (!App.isLogin()) {
					DialogUtils.twoChoiceDialog(mHandler, "该操作需要您先登录帐号",
							"登录", "取消", GoodsDetailActivity.this, null);
					return;
				}
				addToShopCar();
				break;
			default:
				break;
			}
		}
	};

	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Parses the detail reply. The finally block closes the progress dialog even if
			// parsing throws.
			case MyRequestCallBack.REQUEST_OK_1008611: {
				try {
					String str = StringUtils.getString(((Bundle) msg.obj)
							.getString("net")).trim();
					parseJSON(str);
				} finally {
					dismissDialog();
				}
				break;
			}
			// Code 500 arrives on this handler, which is the one the login dialogs are given.
			// Without an obj it opens LoginActivity; with a Bundle it opens its "downloadUrl" in a
			// viewing Intent.
			case 500: {
				if (msg.obj == null) {
					startActivity(new Intent(GoodsDetailActivity.this,
							LoginActivity.class));
					return;
				}
				Bundle bundle = (Bundle) msg.obj;
				String url = bundle.getString("downloadUrl");
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
				break;
			}
			case MyRequestCallBack.REQUEST_ERROR_10086:
				dismissDialog();
				break;
			}
		}
	};

	@SuppressLint("HandlerLeak")
	public Handler mHandlerAddToShopCar = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Passes the cart reply to parseAddToShopCarJSON and closes the progress dialog.
			case MyRequestCallBack.REQUEST_OK_1008611: {
				try {
					String str = StringUtils.getString(((Bundle) msg.obj)
							.getString("net")).trim();
					parseAddToShopCarJSON(str);
				} finally {
					dismissDialog();
				}
			}
			case MyRequestCallBack.REQUEST_ERROR_10086:
				dismissDialog();
				break;
			}
		}
	};

	@SuppressLint("HandlerLeak")
	public Handler mHandlerAddToFavoriteCar = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Passes the favourite add or delete reply on. That parser in turn asks for the
			// current status again.
			case MyRequestCallBack.REQUEST_OK_1008611: {
				try {
					String str = StringUtils.getString(((Bundle) msg.obj)
							.getString("net")).trim();
					parseAddToFavoriteJSON(str);
				} finally {
					dismissDialog();
				}
			}
			case MyRequestCallBack.REQUEST_ERROR_10086:
				dismissDialog();
				break;
			}
		}
	};

	@SuppressLint("HandlerLeak")
	public Handler mHandlerSelectToFavoriteCar = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Passes the status reply to parseSelectToFavoriteJSON, which updates the button and
			// favouriteFlag.
			case MyRequestCallBack.REQUEST_OK_1008611: {
				try {
					String str = StringUtils.getString(((Bundle) msg.obj)
							.getString("net")).trim();
					parseSelectToFavoriteJSON(str);
				} finally {
					dismissDialog();
				}
			}
			case MyRequestCallBack.REQUEST_ERROR_10086:
				dismissDialog();
				break;
			}
		}
	};

	/**
	 * Makes the view a square whose side is the larger of the font height and the text width plus
	 * one. For example, with a font height of 30 and a text width of 18.4, the width gives 19, so
	 * the side is 30.
	 */
	private void measureTextWidth(TextView tv) {
		Paint p = tv.getPaint();
		p.setTextSize(tv.getTextSize());
		ViewGroup.LayoutParams lp = tv.getLayoutParams();
		if (getFontHeight(tv) > ((int) getFontWidth(p,
				tv.getText().toString()) + 1)) {
			lp.width = getFontHeight(tv);
			lp.height = getFontHeight(tv);
		} else {
			lp.width = (int) getFontWidth(p, tv.getText().toString()) + 1;
			lp.height = (int) getFontWidth(p, tv.getText().toString()) + 1;
		}
		tv.setLayoutParams(lp);
	}

	/** 得到字体高度 **/
	public int getFontHeight(TextView tv) {
		Paint paint = new Paint();
		paint.setTextSize(tv.getTextSize());
		Paint.FontMetrics fm = paint.getFontMetrics();
		// Height runs from the top of the tallest glyph to the descent, rounded up, plus 2 pixels.
		// For example, top -28.1 and descent 7.3 give 35.4, which ceils to 36 and becomes 38.
		return (int) Math.ceil(fm.descent - fm.top) + 2;
	}

	/** 得到字体宽度 **/
	public float getFontWidth(Paint p, String str) {
		float width = 0;
		width = p.measureText(str);
		return width;
	}

	/**
	 * Acts only when the target panel is hidden, so repeated checks leave the layout alone.
	 * Afterwards exactly one of the three panels is visible.
	 */
	private void setLLProductInfoVisible() {
		if (ll_goodsProductInfo.getVisibility() == View.GONE) {
			ll_goodsProductInfo.setVisibility(View.VISIBLE);
			ll_goodsProductDescription.setVisibility(View.GONE);
			ll_goodsBrandDescription.setVisibility(View.GONE);
		}
	}

	private void setLLProductDescriptionVisible() {
		if (ll_goodsProductDescription.getVisibility() == View.GONE) {
			ll_goodsProductInfo.setVisibility(View.GONE);
			ll_goodsProductDescription.setVisibility(View.VISIBLE);
			ll_goodsBrandDescription.setVisibility(View.GONE);
		}
	}

	private void setLLBrandDesciptionVisible() {
		if (ll_goodsBrandDescription.getVisibility() == View.GONE) {
			ll_goodsProductInfo.setVisibility(View.GONE);
			ll_goodsProductDescription.setVisibility(View.GONE);
			ll_goodsBrandDescription.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Only shows the login dialog; it does not stop the caller from going on.
	 */
	private void judgeLogin() {
		if (!App.isLogin()) {
			DialogUtils.twoChoiceDialog(mHandler, "该操作需要您先登录帐号", "登录", "取消",
					this, null);
		}
	}

	private void turnToShoppingCar() {
		Intent intent = new Intent(this, ShoppingCarActivity.class);
		startActivity(intent);
	}

	/**
	 * Shows a toast and sends no request.
	 */
	private void addToShoppingCar() {
		Toast.makeText(this, "加入购物车", Toast.LENGTH_LONG).show();
	}

	private void connectToServer() {
		// The inner map becomes the "parameters" object inside the JSON envelope built by the Nutz
		// Json.toJson call.
		HashMap<String, String> mapLettle = new HashMap<String, String>();
		mapLettle.put("id", itemId);

		HashMap<String, Object> map = new HashMap<String, Object>();
		// The client field is the device type as text, "2" for a tablet or "1" for a phone.
		map.put("client", App.isTabletDevice() + "");
		map.put("method", "accessories/getAccessoriesItem");
		map.put("parameters", mapLettle);
		this.handleHttp(StringUtils.getString(Json.toJson(map)), mHandler, "",
				"正在请求数据", false);
	}

	private void parseJSON(String result) {
		if (result == null) {
			Toast("暂无数据");
		} else {
			try {
				System.out.println("haha" + result);
				JSONObject jsonObject = new JSONObject(result);
				Gson gson = new Gson();
				Type type = new TypeToken<GoodsDetail>() {
				}.getType();
				// optInt returns 0 when "result" is missing, so a reply without that key is
				// treated as success.
				if (jsonObject.optInt("result") == 0) {
					if (jsonObject.optJSONObject("data") == null) {
						// A successful reply with no "data" object closes the page.
						GoodsDetailActivity.this.finish();
					} else {
						this.goosDetail = gson.fromJson(
								jsonObject.optString("data"), type);
						// The favourite status query needs goosDetail's name, so it runs only
						// after the detail is stored.
						selectToFavoriteCar();
					}
				} else {
					Toast(jsonObject.optString("message"));
				}
				// Runs on every parsed reply. After an error reply it redraws whatever detail an
				// earlier reply stored, or nothing if none was stored.
				setValues();

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private void setValues() {
		if (this.goosDetail != null) {
			tv_goodsName.setText(this.goosDetail.getName());
			tv_goodsBrand.setText(this.goosDetail.getBrandName());
			tv_goodsNowPayment.setText("￥" + this.goosDetail.getPriceSale());
			tv_goodsOrigionalPayment.setText("￥"
					+ this.goosDetail.getPriceShop());
			tv_goodsDiscount.setText(this.goosDetail.getDiscount() + "折");
			tv_goodsBrandDescription.setText(this.goosDetail
					.getBrandDescription());
			tv_goodsProductDescription.setText(this.goosDetail
					.getDescription());
			// The adapter takes over the picture list for the gallery.
			adapter.setData(this.goosDetail.getPics());

			// Appends rows each time it runs, so repeated successful replies add repeated brand
			// and attribute rows.
			addLinearLayout();
		}

	}

	private void addLinearLayout() {
		int screenWidth = ScreenTools.getScreentWidth(this);
		int screenHeight = ScreenTools.getScreentHeight(this);
		float ratioWidth = (float) screenWidth / (float) 720;
		float ratioHeight = (float) screenHeight / (float) 1280;
		// Takes the smaller axis ratio so text fits both dimensions. For example, 1080 by 1920
		// gives 1.5 and 1.5, so RATIO is 1.5. With 1080 by 1800, 1.5 and 1.406 give 1.406.
		RATIO = Math.min(ratioWidth, ratioHeight);
		TEXT_SIZE = Math.round(tv_goodsProductDescription.getPaint()
				.getTextSize() * RATIO);

		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		TextView tv1 = new TextView(this);
		TextView tv2 = new TextView(this);
		tv1.setText("品牌:");
		tv1.setTextColor(getResources().getColor(R.color.gray_white));
		// setTextSize takes scaled units. The next two lines then set the label's paint size to
		// the description's pixel size.
		tv1.setTextSize(TEXT_SIZE);
		Paint pp1 = tv1.getPaint();
		pp1.setTextSize(tv_goodsProductDescription.getPaint().getTextSize());
		tv2.setTextColor(getResources().getColor(R.color.black));
		tv2.setText(this.goosDetail.getBrandName());
		tv2.getPaint().setTextSize(
				tv_goodsProductDescription.getPaint().getTextSize());

		linearLayout.addView(tv1);
		linearLayout.addView(tv2);
		ll_goodsProductInfo.addView(linearLayout);
		// One row per info entry, each showing the entry name and a colon followed by its value.
		// An empty list leaves only the brand row.
		for (int i = 0; i < this.goosDetail.getInfo().size(); i++) {
			LinearLayout linearLayout1 = new LinearLayout(this);
			linearLayout1.setOrientation(LinearLayout.HORIZONTAL);
			TextView tv11 = new TextView(this);
			TextView tv21 = new TextView(this);
			tv11.setText(this.goosDetail.getInfo().get(i).getName() + ":");
			tv11.setTextColor(getResources().getColor(R.color.gray_white));
			tv11.getPaint().setTextSize(
					tv_goodsProductDescription.getPaint().getTextSize());
			tv21.setTextColor(getResources().getColor(R.color.black));
			tv21.setText(this.goosDetail.getInfo().get(i).getValue());
			tv21.getPaint().setTextSize(
					tv_goodsProductDescription.getPaint().getTextSize());
			linearLayout1.addView(tv11);
			linearLayout1.addView(tv21);
			ll_goodsProductInfo.addView(linearLayout1);
		}
	}

	/**
	 * uid and sign come from the logged-in user's parameters. Callers check login first. Nothing
	 * is sent until the detail has arrived.
	 */
	private void addToShopCar() {
		if (this.goosDetail == null) {
			return;
		}
		HashMap<String, String> mapLettle = new HashMap<String, String>();
		mapLettle.put("uid",
				StringUtils.getString(App.getUserPar().get("uid")));
		mapLettle.put("sign",
				StringUtils.getString(App.getUserPar().get("sign")));
		// The cart uses the detail's own id, not itemId.
		mapLettle.put("goodsId", this.goosDetail.getId());

		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("client", App.isTabletDevice() + "");
		map.put("method", "accessories/setGoodsCart");
		map.put("parameters", mapLettle);
		this.handleHttp(StringUtils.getString(Json.toJson(map)),
				mHandlerAddToShopCar, "", "正在请求数据", false);
	}

	/**
	 * A non-null reply is only toasted by its "message", whatever its result code. A malformed
	 * body is printed and nothing is shown.
	 */
	private void parseAddToShopCarJSON(String result) {
		if (result == null) {
			Toast("添加失败");
		} else {
			try {
				JSONObject jsonObject = new JSONObject(result);
				Toast(jsonObject.optString("message"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Toggles the favourite. While favouriteFlag is false it sends shop/setFavourite with the item
	 * name and itemId; once true it sends shop/deleteFavourite, adding itemId as
	 * id only when the detail and its id are present. moduleId is "4" when Const.AccessoryOrGoods
	 * equals "Accessory" and "6" for any other value. Nothing is sent until the detail has arrived.
	 */
	private void addToFavoriteCar() {
		if (this.goosDetail == null) {
			return;
		}
		HashMap<String, String> mapLettle = new HashMap<String, String>();
		mapLettle.put("uid",
				StringUtils.getString(App.getUserPar().get("uid")));
		mapLettle.put("sign",
				StringUtils.getString(App.getUserPar().get("sign")));
		// Adding sends the item name and itemId. Deleting sends itemId under "id".
		if (!favouriteFlag) {
			mapLettle.put("name", this.goosDetail.getName());
			mapLettle.put("itemId", itemId);
		} else {
			if (this.goosDetail != null && this.goosDetail.getId() != null) {
				mapLettle.put("id", itemId);
			}
		}
		System.out.println("hah===========" + Const.AccessoryOrGoods);
		if (Const.AccessoryOrGoods.equals("Accessory")) {
			System.out.println("moduleId===========" + Const.AccessoryOrGoods);
			mapLettle.put("moduleId", "4");
		} else {
			System.out.println("moduleId===========" + Const.AccessoryOrGoods);
			mapLettle.put("moduleId", "6");
		}
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("client", App.isTabletDevice() + "");
		if (!favouriteFlag) {
			map.put("method", "shop/setFavourite");
		} else {
			map.put("method", "shop/deleteFavourite");
		}
		map.put("parameters", mapLettle);
		this.handleHttp(StringUtils.getString(Json.toJson(map)),
				mHandlerAddToFavoriteCar, "", "正在请求数据", false);
	}

	/**
	 * After any well-formed reply, the status is queried again, so the button and favouriteFlag
	 * follow the server rather than assuming the toggle worked.
	 */
	private void parseAddToFavoriteJSON(String result) {
		if (result == null) {
			Toast("添加失败");
		} else {
			try {
				JSONObject jsonObject = new JSONObject(result);
				Toast(jsonObject.optString("message"));
				selectToFavoriteCar();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Requires goosDetail to be non-null, since its name is sent. Both callers reach here only
	 * after the detail is stored. The module id follows the same "4" or "6" rule as the favourite
	 * toggle.
	 */
	private void selectToFavoriteCar() {
		HashMap<String, String> mapLettle = new HashMap<String, String>();
		mapLettle.put("uid",
				StringUtils.getString(App.getUserPar().get("uid")));
		mapLettle.put("sign",
				StringUtils.getString(App.getUserPar().get("sign")));
		mapLettle.put("name", this.goosDetail.getName());
		if (Const.AccessoryOrGoods.equals("Accessory")) {
			mapLettle.put("moduleId", "4");
		} else {
			mapLettle.put("moduleId", "6");
		}

		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("client", App.isTabletDevice() + "");
		map.put("method", "shop/getFavouriteStatus");
		map.put("parameters", mapLettle);
		this.handleHttp(StringUtils.getString(Json.toJson(map)),
				mHandlerSelectToFavoriteCar, "", "正在请求数据", false);
	}

	private void parseSelectToFavoriteJSON(String result) {
		if (result == null) {
			Toast("添加失败");
		} else {
			try {
				JSONObject jsonObject = new JSONObject(result);
				System.out.println(result);
				// A non-zero result leaves the button and favouriteFlag as they were.
				if (jsonObject.optInt("result") == 0) {
					// Status 1 means already a favourite. The button then offers removal in green,
					// and the next tap deletes.
					if (jsonObject.optJSONObject("data").optInt("status") == 1) {
						bt_favourite.setText("取消收藏");
						bt_favourite.setTextColor(getResources().getColor(
								R.color.green));
						favouriteFlag = true;
					} else {
						// Any other status resets the button to its add label in white, and the
						// next tap adds.
						bt_favourite.setText("收藏");
						bt_favourite.setTextColor(getResources().getColor(
								R.color.white));
						favouriteFlag = false;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
