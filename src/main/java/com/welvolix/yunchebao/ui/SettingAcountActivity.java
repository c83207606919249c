/*
 * Shows and edits the signed-in user's account settings, filling the views from App.getUserPar()
 * on create and again on every resume. Plain fields open their own editing screens. Sex, region
 * and avatar are changed here by posting numbered messages to mHandler, which builds a
 * member/setUpdateMemberInfo request and, on a good reply, writes the new value back into the user
 * data. The avatar takes several steps: message 507 picks camera or gallery, onActivityResult
 * posts 400, a pool thread shrinks the image and posts 1, the raw upload answers with 1008611, and
 * message 2 then stores the new URL on the server. theLarge, theZIPLarge, provinceId, cityId and
 * tv_caraddr carry values between these steps, and the static Const.map brings the region choice
 * in from the picker screen.
 */
package com.welvolix.yunchebao.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.welvolix.yunchebao.App;
import com.welvolix.yunchebao.R;
import com.welvolix.yunchebao.config.Const;
import com.welvolix.yunchebao.ui.base.MyBaseActivity;
import com.welvolix.yunchebao.util.MyRequestCallBack;
import com.lidroid.xutils.HttpUtils_2;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnRadioGroupCheckedChange;
import com.zzy.zzyutils.classes.ThreadManager;
import com.zzy.zzyutils.utils.DialogUtils;
import com.zzy.zzyutils.utils.ImageUtils;
import com.zzy.zzyutils.utils.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.apache.http.entity.InputStreamEntity;
import org.nutz.json.Json;
import org.nutz.lang.Strings;

/**
 * 账号设置页
 */
public class SettingAcountActivity extends MyBaseActivity {
	@ViewInject(R.id.common_head_right_txt_title)
	private TextView txt_title;
	@ViewInject(R.id.setting_head_img)
	private ImageView img_head; // 头像
	@ViewInject(R.id.setting_name)
	private TextView txt_name; // 名字
	@ViewInject(R.id.setting_email)
	private TextView txt_email; // 邮箱
	@ViewInject(R.id.setting_phone)
	private TextView txt_phone; // 手机号
	@ViewInject(R.id.setting_brith)
	private TextView txt_birth; // 生日
	@ViewInject(R.id.setting_acount_other)
	private TextView txt_acount_other; // 其他账号
	@ViewInject(R.id.setting_zone)
	private TextView txt_zone; // 地区
	@ViewInject(R.id.setting_sex_man)
	private RadioButton radio_nam; // 男
	@ViewInject(R.id.setting_sex_woman)
	private RadioButton radio_wonam; // 女
	@ViewInject(R.id.setting_sex_no)
	private RadioButton radio_no; // 保密

	/**
	 * Starts true so that the first checked-change callback of the sex group is dropped; see
	 * onCheckedChanged.
	 */
	private boolean isFirst = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_setting_acount);
		super.onCreate(savedInstanceState);

		init();
	}

	@Override
	protected void onDestroy() {
		// Const.map is shared static state, so clearing it on exit stops a region result that was
		// not yet read from reaching a later screen.
		Const.map.clear();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// init runs on every resume, so values saved into the user data while a sub-screen was
		// open are shown on return.
		init();
		Const.ModelName = "CHADDR";// 其model name值
		// A non-empty Const.map is read as a region result. Only when both p_id and c_id are
		// non-empty are the ids and the label kept, e.g. p_title "X" and c_title "Y" give "X-Y",
		// and what=4 is posted to save them.
		if (Const.map.size() > 0) {
			// 地区选择
			if (StringUtils.checkNull(StringUtils.getString(Const.map
					.get("p_id")))
					&& StringUtils.checkNull(StringUtils.getString(Const.map
							.get("c_id")))) {
				provinceId = StringUtils.getString(Const.map.get("p_id"));
				cityId = StringUtils.getString(Const.map.get("c_id"));
				tv_caraddr = StringUtils.getString(Const.map.get("p_title"))
						+ "-" + StringUtils.getString(Const.map.get("c_title"));
				txt_zone.setText(tv_caraddr);
				mHandler.sendEmptyMessage(4);
			}
		}
		// Clearing right after reading makes each region result apply once, so a later resume does
		// not post what=4 again.
		Const.map.clear();
		super.onPause();
		super.onResume();
	}

	private void init() {
		setBitmap2FileDir("imgcatch");
		txt_title.setText("账号设置");
		txt_name.setText(StringUtils.getString((App.getUserPar().get("nickName"))));
		txt_email.setText(StringUtils.getString((App.getUserPar().get("email"))));
		txt_phone
				.setText(StringUtils.getString((App.getUserPar().get("mobile"))));
		txt_birth.setText(StringUtils.getString(App.getUserPar()
				.get("birthday")));
		txt_zone.setText(StringUtils.getString(App.getUserPar().get("areaName")));
		// 0 男 1 女 3或其他 保密
		String sex = StringUtils.getString(App.getUserPar().get("sex"));
		// Any sex value other than "0" or "1", including a missing one, selects the private
		// option.
		if (Strings.equals("0", sex)) {
			radio_nam.setChecked(true);
		} else if (Strings.equals("1", sex)) {
			radio_wonam.setChecked(true);
		} else {
			radio_no.setChecked(true);
		}
		@SuppressWarnings("unchecked")
		HashMap<String, String> headMap = (HashMap<String, String>) App
				.getUserPar().get("avatar");
		// Without an avatar map the image view keeps its layout image; with one, the placeholder
		// drawable is set first and showImage then loads the stored url into it.
		if (headMap != null) {
			img_head.setImageDrawable(getResources().getDrawable(
					R.drawable.iheadpic2x));
			showImage(
					img_head,
					StringUtils
							.getString(headMap.get("url")));
		}
	}

	@Override
	@OnClick({ R.id.setting_brith_go, R.id.setting_brith, R.id.setting_name,
			R.id.setting_name_go, R.id.setting_phone, R.id.setting_phone_go,
			R.id.setting_email, R.id.setting_email_go,
			R.id.common_head_right_txt_back, R.id.setting_acount_other,
			R.id.setting_acount_other_go, R.id.setting_pw, R.id.setting_pw_go,
			R.id.setting_head_img,
			R.id.setting_zone, R.id.setting_zone_go })
	public void onClick(View view) {
		// A row and its arrow share one case, so both open the same screen. The region picker is
		// started without a request code; onResume reads its choice from Const.map instead.
		switch (view.getId()) {
		case R.id.setting_zone_go:
		case R.id.setting_zone:// 地区
			Intent mIntent = new Intent(this,
					ActivityWeizPronvinceList.class);

			startActivity(mIntent);
			break;
		case R.id.setting_head_img_right:
		case R.id.setting_head_img:// 头像
			// Case 507 of mHandler reads the chosen label from the bundle's "value" key and passes
			// it to chooseImg.
			DialogUtils.singleChoiceListDialog("请选择", new String[] { "拍照",
					"相册选择" }, this, mHandler);
			break;
		case R.id.common_head_right_txt_back:
			finish();
			break;
		case R.id.setting_name_go:
		case R.id.setting_name:// 姓名
			startActivity(new Intent(this, ActivitySettingChangeName.class));
			break;
		case R.id.setting_pw_go:
		case R.id.setting_pw:// 密码
			startActivity(new Intent(this, ActivitySettingChangePw.class));
			break;
		case R.id.setting_email:
		case R.id.setting_email_go:// 邮箱
			startActivity(new Intent(this, ActivitySettingChangeEmail.class));
			break;
		case R.id.setting_phone_go:
		case R.id.setting_phone:
			startActivity(new Intent(this, ActivitySettingChangePhone.class));
			break;
		case R.id.setting_acount_other:
		case R.id.setting_acount_other_go:
			startActivity(new Intent(this, ActivitySettingChangeOther.class));
			break;
		case R.id.setting_brith_go:
		case R.id.setting_brith:
			startActivity(new Intent(this, ActivitySettingChangeBirthDay.class));
			break;
		default:
			break;
		}
	}

	@Override
	@OnRadioGroupCheckedChange(R.id.setting_sex_raidogrp)
	public void onCheckedChanged(RadioGroup group, int checkedId) {

		// The first callback is dropped, so the selection init applies from stored data does not
		// send an update. Later changes post what=3 with arg1 set to the same 0/1/3 codes init
		// reads; tapping woman, for example, sends sex "1".
		if (isFirst) {
			isFirst = false;
		} else {
			Message msg = mHandler.obtainMessage();
			msg.what = 3;
			switch (checkedId) {
			case R.id.setting_sex_man:
				msg.arg1 = 0;
				break;
			case R.id.setting_sex_woman:
				msg.arg1 = 1;
				break;
			case R.id.setting_sex_no:
				msg.arg1 = 3;
				break;

			default:
				break;
			}
			mHandler.sendMessage(msg);
			super.onCheckedChanged(group, checkedId);
		}

	}

	/**
	 * "province-city" label built in onResume; saved as areaName only after the region update
	 * returns success with flag 4.
	 */
	private String tv_caraddr;

	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 400: {
				// theLarge is empty when the gallery path could not be resolved; in that case
				// nothing runs and no dialog is shown.
				if (StringUtils.checkNull(theLarge)) {
					showProgressDialog("", "正在请求数据", false);
					// Decoding and compressing run on a pool thread; the path of the compressed
					// file comes back as msg.obj of what=1.
					ThreadManager.getPool().execute(new Runnable() {
						@Override
						public void run() {
							Message msg = mHandler
									.obtainMessage();
							msg.what = 1;
							// 压缩
							msg.obj = getimage(theLarge);
							mHandler.sendMessage(msg);
						}
					});
				}
			}
				break;
			case 1: {
				// msg.obj is the path getimage returned, the same value as theZIPLarge, so null
				// means there is nothing to upload.
				if (msg.obj != null) {

					showImage(img_head, theZIPLarge); // 压缩后的图片
					// With no network the dialog opened in case 400 is closed and the upload is
					// skipped, though the preview already shows the new picture.
					if (!checkNetworkInfo()) {
						Toast("网络异常");
						dismissDialog();
						return;
					}
					try {
						File t_file = new File(theZIPLarge);
						// 形成流
						final FileInputStream fis = new FileInputStream(t_file);
						RequestParams params = new RequestParams("UTF-8");
						// The compressed file is sent as the raw request body, with its length as
						// the content length. Only a non-empty response is passed on to
						// what=1008611; a failure closes the dialog and says so.
						params.setBodyEntity(new InputStreamEntity(fis, t_file
								.length()));
						HttpUtils_2 http = new HttpUtils_2();
						http.send(HttpRequest.HttpMethod.POST,
								"http://carapp.example/index.php?m=api&c=upload",
								params, new RequestCallBack<String>() {
									@Override
									public void onFailure(
											HttpException paramHttpException,
											String paramString) {
										dismissDialog();
										Toast("头像上传失败");
									}

									@Override
									public void onSuccess(
											ResponseInfo<String> responseInfo) {

										String result = StringUtils
												.getString(responseInfo.result);
										if (StringUtils.checkNull(result)) {
											// isurl marks this reply as the avatar upload for case
											// 1008611, and the request url is carried along with
											// it.
											Bundle bundles = new Bundle();
											bundles.putString("net", result);
											bundles.putBoolean("isurl", true);
											bundles.putString("url",
													"http://carapp.example/index.php?m=api&c=upload");
											// 网络请求成功
											Message msg = mHandler
													.obtainMessage();
											msg.what = MyRequestCallBack.REQUEST_OK_1008611;
											msg.obj = bundles;
											mHandler.sendMessage(msg);

										}
									}
								});

					} catch (Exception e) {
						// Failing to open the compressed file or to start the request ends here,
						// closing the dialog opened in case 400.
						dismissDialog();
						Toast("头像上传失败");
						e.printStackTrace();
					}

				}
			}
				break;
			case 2:
				// Runs after a successful upload and sends the uploaded relative url as avatar.
				// Every other profile field is empty; uid and sign come from the user data. No
				// flag bundle is passed, so if the reply comes back as 1008611, flag reads 0 and
				// isurl false, and only the message toast runs.
				HashMap<String, String> mapLettle1 = new HashMap<String, String>();
				mapLettle1.put("nickname",StringUtils.getString(""));
				mapLettle1.put("email",StringUtils.getString(""));
				mapLettle1.put("avatar",StringUtils.getString(msg.obj));
				mapLettle1.put("provinceId",StringUtils.getString(""));
				mapLettle1.put("cityId",StringUtils.getString(""));
				mapLettle1.put("sex",StringUtils.getString(""));
				mapLettle1.put("birthday",StringUtils.getString(""));
				mapLettle1.put("uid",StringUtils.getString((App.getUserPar().get("uid"))));
				mapLettle1.put("sign",StringUtils.getString((App.getUserPar().get("sign"))));
				HashMap<String, Object> maplettle1 = new HashMap<String, Object>();
				// client is the boolean from App.isTabletDevice() as the text "true" or "false".
				maplettle1.put("client", App.isTabletDevice() + "");
				maplettle1.put("method", "member/setUpdateMemberInfo");
				maplettle1.put("parameters", mapLettle1);
				handleHttp(StringUtils.getString(Json.toJson(maplettle1)), mHandler,"", "正在请求数据", false);
				break;
			case 3:
				// flag 3 travels with the request so that on success case 1008611 knows to store
				// the sex locally.
				Bundle bundles1 = new Bundle();
				bundles1.putInt("flag", 3);
				HashMap<String, String> mapLettle = new HashMap<String, String>();
				mapLettle.put("nickname",StringUtils.getString(""));
				mapLettle.put("email",StringUtils.getString(""));
				mapLettle.put("avatar",StringUtils.getString(""));
				mapLettle.put("provinceId",StringUtils.getString(""));
				mapLettle.put("cityId",StringUtils.getString(""));
				mapLettle.put("sex",StringUtils.getString(msg.arg1+""));
				mapLettle.put("birthday",StringUtils.getString(""));
				mapLettle.put("uid",StringUtils.getString((App.getUserPar().get("uid"))));
				mapLettle.put("sign",StringUtils.getString((App.getUserPar().get("sign"))));
				HashMap<String, Object> maplettle = new HashMap<String, Object>();
				maplettle.put("client", App.isTabletDevice() + "");
				maplettle.put("method", "member/setUpdateMemberInfo");
				maplettle.put("parameters", mapLettle);
				handleHttp(StringUtils.getString(Json.toJson(maplettle)), mHandler,"", "正在请求数据", false,bundles1);
				break;
			case 4:
				// Region update: same payload shape with only provinceId and cityId filled in.
				// flag 4 makes a good reply save tv_caraddr as areaName.
				Bundle bundles2 = new Bundle();
				bundles2.putInt("flag", 4);
				HashMap<String, String> mapLettle11 = new HashMap<String, String>();
				mapLettle11.put("nickname",StringUtils.getString(""));
				mapLettle11.put("email",StringUtils.getString(""));
				mapLettle11.put("avatar",StringUtils.getString(""));
				mapLettle11.put("provinceId",StringUtils.getString(provinceId));
				mapLettle11.put("cityId",StringUtils.getString(cityId));
				mapLettle11.put("sex",StringUtils.getString(""));
				mapLettle11.put("birthday",StringUtils.getString(""));
				mapLettle11.put("uid",StringUtils.getString((App.getUserPar().get("uid"))));
				mapLettle11.put("sign",StringUtils.getString((App.getUserPar().get("sign"))));
				HashMap<String, Object> maplettle11 = new HashMap<String, Object>();
				maplettle11.put("client", App.isTabletDevice() + "");
				maplettle11.put("method", "member/setUpdateMemberInfo");
				maplettle11.put("parameters", mapLettle11);
				handleHttp(StringUtils.getString(Json.toJson(maplettle11)), mHandler,"", "正在请求数据", false,bundles2);
				break;
			case 507:
				if (msg.obj != null) {
					Bundle mBundle = (Bundle) msg.obj;
					// "拍照" opens the camera; any other value opens the gallery.
					chooseImg(StringUtils.getString(mBundle.getString("value")));
				}
				break;
			case MyRequestCallBack.REQUEST_OK_1008611:
				try {
					Bundle bun = (Bundle) msg.obj;
					String netString = StringUtils.getString(
							bun.getString("net")).trim();
					boolean isurl = bun.getBoolean("isurl");
					// A bundle without these keys, such as the upload reply, yields flag 0, and
					// isurl is false when it is absent.
					int flag = bun.getInt("flag");
					@SuppressWarnings("unchecked")
					HashMap<String, Object> netHashMap = (HashMap<String, Object>) Json
							.fromJson(netString);
					// checkState decides success from the result field. Both branches show the
					// server's message.
					if (checkState(StringUtils.getString(netHashMap
							.get("result")))) {
						if (isurl) { // 头像上传成功
							@SuppressWarnings({ "unchecked" })
							HashMap<String, String> dataMap = (HashMap<String, String>) netHashMap
									.get("data");
							if (dataMap != null) {
								// The server returns a path relative to the host. It is stored
								// locally with the same host prefix as the upload URL, so "/a.jpg"
								// becomes that host plus "/a.jpg", while case 2 sends the relative
								// form to the server.
								String url = StringUtils.getString(dataMap.get("url"));
								@SuppressWarnings("unchecked")
								HashMap<String, Object> avatarMap = (HashMap<String, Object>) App
										.getUserPar().get("avatar");
								if (avatarMap == null) {
									avatarMap = new HashMap<String, Object>();
								}
								avatarMap.put("url",
										"http://carapp.example" + url);
								// The map is passed through JSON before saving, so the stored
								// value is the parsed JSON form rather than this map instance.
								App.saveUserPar("avatar", Json.fromJson(Json.toJson(avatarMap)));
								// 头像上传成功后设置
								Message msg1 = mHandler.obtainMessage();
								msg1.what = 2;
								msg1.obj = StringUtils.getString(dataMap
										.get("url"));
								mHandler.sendMessage(msg1);
							}
						} else if (flag == 3) {
							// The sex saved locally is read back from the radio buttons at reply
							// time rather than from the request, using the same 0/1/3 codes.
							App.saveUserPar("sex",StringUtils.getString((radio_nam.isChecked() ? "0" : (radio_wonam
									.isChecked() ? "1" : "3"))));
						} else if (flag == 4) {
							App.saveUserPar("areaName",tv_caraddr);
						}
						Toast(StringUtils.getString(netHashMap.get("message")));
					} else {
						Toast(StringUtils.getString(netHashMap.get("message")));
					}
				} finally {
					// The dialog closes in every case, also when JSON parsing or a cast throws.
					dismissDialog();
				}

				break;
			case MyRequestCallBack.REQUEST_ERROR_10086:
				dismissDialog();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Code 0 serves both gallery branches and code 1 the camera; onActivityResult reads returned
	 * data only for code 0.
	 */
	public static final int REQUEST_CODE_GETIMAGE_BYSDCARD = 0;
	public static final int REQUEST_CODE_GETIMAGE_BYCAMERA = 1;
	/**
	 * Full path of the captured or picked original; set before the compressed copy is made.
	 */
	private String theLarge;
	/**
	 * Path of the compressed copy written by saveBitmap, shown as the preview and uploaded in case
	 * 1.
	 */
	private String theZIPLarge;
	/**
	 * Set in onResume from the region result and read by case 4 of mHandler.
	 */
	private String provinceId;
	private String cityId;

	/**
	 * 显示的是照相还是相册选择
	 * 
	 * @param value
	 * */
	@SuppressLint("SimpleDateFormat")
	private void chooseImg(String value) {
		if (Strings.equals("拍照", StringUtils.getString(value))) {
			// 拍照
			String savePath = "";
			// When external storage is not mounted savePath stays empty, and the method stops with
			// a toast before launching the camera.
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				savePath = Environment.getExternalStorageDirectory()
						.getAbsolutePath() + "/CQShopping/Camera/";
				File savedir = new File(savePath);
				if (!savedir.exists()) {
					savedir.mkdirs();
				}
			}
			if (!StringUtils.checkNull(savePath)) {
				Toast("无法保存照片，请检查SD卡是否挂载");
				return;
			}
			// The photo is named "hhsj" plus a 14-digit timestamp to the second plus ".jpg".
			// theLarge is set before launch because the camera writes to EXTRA_OUTPUT and
			// onActivityResult reads no data for this request code.
			String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss")
					.format(new Date());
			String fileName = "hhsj" + timeStamp + ".jpg";
			File out = new File(savePath, fileName);
			Uri uri = Uri.fromFile(out);
			theLarge = savePath + fileName;// 该照片的绝对路径
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			startActivityForResult(intent, REQUEST_CODE_GETIMAGE_BYCAMERA);

		} else {
			// 从图库中选择
			if (Build.VERSION.SDK_INT < 19) {
				// Below API 19 the content chooser is used; from 19 on, a pick on the MediaStore
				// images table. Both use the gallery request code, so onActivityResult handles
				// them alike.
				Intent intent = new Intent();
				/*
				 * 使用Intent.ACTION_GET_CONTENT这个Action
				 * ，会打开系统的内容管理器，从那里获取相应的内容
				 * ，而且这个Intent,可以同时获取音频、视频等内容的URI
				 */
				intent.setAction(Intent.ACTION_GET_CONTENT);
				/* 取得相片后返回本画面 */
				intent.setType("image/*");
				startActivityForResult(Intent.createChooser(intent, "选择图片"),
						REQUEST_CODE_GETIMAGE_BYSDCARD);
			} else {
				Intent intent = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				intent.setType("image/*");
				startActivityForResult(Intent.createChooser(intent, "选择图片"),
						REQUEST_CODE_GETIMAGE_BYSDCARD);
			}
		}

	}

	@Override
	public void onActivityResult(final int requestCode, int resultCode,
			final Intent imageReturnIntent) {
		// Cancelled picks and captures are ignored. The path lookup
		// runs off the main thread and then posts what=400 to the handler.
		if (resultCode == RESULT_OK) {
			new Thread() {
				public void run() {
					// Starts as an empty string, so a gallery result with a null URI sets theLarge
					// to "" and case 400 then does nothing.
					String selectedImagePath = "";
					if (requestCode == REQUEST_CODE_GETIMAGE_BYSDCARD) {
						// A gallery result with no intent returns without posting 400, so the flow
						// ends here.
						if (imageReturnIntent == null) {
							return;
						}
						Uri selectedImageUri = imageReturnIntent.getData();
						if (selectedImageUri != null) {
							selectedImagePath = ImageUtils.getImagePath(
									selectedImageUri,SettingAcountActivity.this);
						}
						// A null path from getImagePath keeps whatever theLarge held before.
						if (selectedImagePath != null) {
							// 相册获得该图片的绝对路径
							theLarge = selectedImagePath;
						}
					}
					// For a camera result nothing above runs; theLarge was already set in
					// chooseImg.
					Message msg = mHandler.obtainMessage();
					msg.what = 400;
					mHandler.sendMessage(msg);
				}

			}.start();
			// super is called only for RESULT_OK results.
			super.onActivityResult(requestCode, resultCode, imageReturnIntent);
		}

	}

	/**
	 * 将压缩后的图片保存到SD卡
	 * 
	 * @param bm
	 */
	@SuppressLint("SimpleDateFormat")
	public String saveBitmap(Bitmap bm) {
		// The compressed copy goes in the same folder as camera photos and is named by timestamp
		// alone, so two saves in the same second share a name.
		theZIPLarge = Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ "/CQShopping/Camera/"
				+ new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())
				+ ".jpg";
		File f = new File(theZIPLarge);
		f.getParentFile().mkdirs();
		// An existing file with that name is deleted; the FileOutputStream below creates it again.
		if (f.exists()) {
			f.delete();
		} else {
			try {
				f.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Write errors are only printed, and the path is still returned.
		try {
			FileOutputStream out = new FileOutputStream(f);
			bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return theZIPLarge;

	}

	/**
	 * Encodes at JPEG quality 100, then re-encodes 10 points lower until the size in whole KB is
	 * 100 or less. Integer division lets up to 103,423 bytes pass as 100 KB; a 300 KB first pass
	 * is retried at 90, 80 and so on. The bytes are then decoded back into a Bitmap.
	 */
	private Bitmap compressImage(Bitmap image) {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		int options = 100;
		while (baos.toByteArray().length / 1024 > 100) { // 循环判断如果压缩后图片是否大于100kb,大于继续压缩
			baos.reset();// 重置baos即清空baos
			options -= 10;// 每次都减少10
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
		}
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
		Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);
		// 把ByteArrayInputStream数据生成图片
		return bitmap;
	}

	// 图片按比例大小压缩方法
	private String getimage(String srcPath) {
		// The first decode reads only the dimensions into outWidth and outHeight and loads no
		// pixels.
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		newOpts.inJustDecodeBounds = true;

		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);// 此时返回bitmap为空

		newOpts.inJustDecodeBounds = false;
		int w = newOpts.outWidth;
		int h = newOpts.outHeight;
		float hh = 80f;// 这里设置高度为80f
		float ww = 80;// 这里设置宽度

		int be = 1;// be=1表示不缩放
		// Scales by the longer side against 80. An 800x600 image gives be = 800/80 = 10; a 600x900
		// one gives be = (int) 11.25 = 11. A square image matches neither branch, so be stays 1
		// whatever its size.
		if (w > h && w > ww) {// 如果宽度大的话根据宽度固定大小缩放
			be = (int) (newOpts.outWidth / ww);
		} else if (w < h && h > hh) {// 如果高度高的话根据高度固定大小缩放
			be = (int) (newOpts.outHeight / hh);
		}
		if (be <= 0)
			be = 1;
		newOpts.inSampleSize = be;// 设置缩放比例
		// 重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
		bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
		// The sampled bitmap then goes through the quality loop in compressImage.
		bitmap = compressImage(bitmap);// 压缩好比例大小后再进行质量压缩
		System.out.println(bitmap.getWidth() + "---------------------"
				+ bitmap.getHeight());
		// Returns the compressed file path, which the pool task in case 400 posts as msg.obj of
		// what=1.
		return saveBitmap(bitmap);
	}

}
