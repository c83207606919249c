/*
 * Shows the size of the image cache directory and clears it on request. init reads the directory
 * size once. The clear button starts MyAsyncTask, which shows a progress dialog and clears the
 * bitmap disk cache on a background thread. One second after it finishes, the task reads the size
 * again into the same label. deleteDirectory is a separate recursive delete that passes its
 * outcome between nested calls through the flag field.
 */
package com.welvolix.yunchebao.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welvolix.yunchebao.R;
import com.welvolix.yunchebao.config.Const;
import com.welvolix.yunchebao.ui.base.MyBaseActivity;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zzy.zzyutils.utils.FileUtils;
import com.zzy.zzyutils.utils.StringUtils;

import java.io.File;

/**
 * 缓存管理
 * 
 * 
 */
public class ActivityCatchManage extends MyBaseActivity {

	@ViewInject(R.id.common_head_right_txt_title)
	private TextView txt_title;//标题
	@ViewInject(R.id.catch_manage_count)
	private TextView txt_count;//缓存大小

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_catch_manage);
		super.onCreate(savedInstanceState);
		init();
	}

	private void init() {
		txt_title.setText("缓存管理");
		txt_count.setText("缓存大小: "
				+ FileUtils.getFileSize(FileUtils
						.getDirSize(new File(Const.BASE_IMG_CATCH_DIR))));
	}

	@OnClick({ R.id.common_head_right_txt_back, R.id.catch_manage_clear })
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_head_right_txt_back:
			finish();
			break;
		case R.id.catch_manage_clear:
			new MyAsyncTask().execute("");
			break;
		default:
			break;
		}
	}

	/**
	 * 清理缓存
	 */
	private class MyAsyncTask extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			showProgressDialog("", "正在清理缓存", true);
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String sign = null;
			try {
				setBitmap2FileDir("imgcatch");
				// Clearing repeats while the directory size divided by 1024 is above 200, and then
				// one more clear runs below.
				while (FileUtils.getDirSize(new File(Const.BASE_IMG_CATCH_DIR)) / 1024 > 200) {
					mBitmapUtils.clearDiskCache();
				}
				mBitmapUtils.clearDiskCache();
				// If anything throws, sign stays null, and onPostExecute reports that as a
				// failure.
				sign = "OK";
			} catch (Exception e) {

			}
			return sign;
		}

		@Override
		protected void onPostExecute(String result) {
			dismissDialog();
			if (StringUtils.checkNull(result)) {
				// The size is read again after a one-second delay rather than right away.
				txt_count.postDelayed(new Runnable() {

					@Override
					public void run() {
						txt_count.setText("缓存大小: "
								+ FileUtils
										.getFileSize(FileUtils
												.getDirSize(new File(
														Const.BASE_IMG_CATCH_DIR))));

					}
				}, 1000);
			} else {
				Toast("缓存清理失败");
			}
			super.onPostExecute(result);
		}
	}

	/* 删除目录（文件夹）以及目录下的文件 */
	public boolean deleteDirectory(String sPath) {
		// 如果sPath不以文件分隔符结尾，自动添加文件分隔符
		if (!sPath.endsWith(File.separator)) {
			sPath = sPath + File.separator;
		}
		File dirFile = new File(sPath);
		// 如果dir对应的文件不存在，或者不是一个目录，则退出
		if (!dirFile.exists() || !dirFile.isDirectory()) {
			return false;
		}
		// flag is a field shared by all nested calls, and each file or subdirectory result
		// overwrites it. The first false stops the loop and makes every enclosing call return
		// false without deleting its own directory.
		flag = true;
		// 删除文件夹下的所有文件(包括子目录)
		File[] files = dirFile.listFiles();
		for (int i = 0; i < files.length; i++) {
			// 删除子文件
			if (files[i].isFile()) {
				flag = deleteFile(files[i].getAbsolutePath());
				if (!flag)
					break;
			} // 删除子目录
			else {
				flag = deleteDirectory(files[i].getAbsolutePath());
				if (!flag)
					break;
			}
		}
		if (!flag)
			return false;
		// 删除当前目录
		if (dirFile.delete()) {
			return true;
		} else {
			return false;
		}
	}

	private boolean flag;
}
