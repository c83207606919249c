package com.welvolix.yunchebao.util;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 全局异常捕获: 把崩溃信息写入 files/crash/ 下的日志文件, 再交给原来的处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static CrashHandler instance = new CrashHandler();

	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private Context mContext;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return instance;
	}

	public void init(Context context) {
		mContext = context;
		Thread.UncaughtExceptionHandler current = Thread
				.getDefaultUncaughtExceptionHandler();
		// init may run again (a new Application); never chain to itself.
		if (current != this) {
			mDefaultHandler = current;
		}
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		saveCrashInfo(thread, ex);
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		} else {
			// No earlier handler (plain JVM host): report it the way the JVM would.
			System.err.println("Exception in thread \"" + thread.getName() + "\"");
			ex.printStackTrace();
		}
	}

	/**
	 * 保存错误信息到文件, 返回文件, 失败时返回 null
	 */
	private File saveCrashInfo(Thread thread, Throwable ex) {
		if (mContext == null || ex == null) {
			return null;
		}
		StringWriter writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
				.format(new Date());
		printWriter.println("time: " + time);
		printWriter.println("thread: " + thread.getName());
		printWriter.println("device: " + Build.MODEL + " sdk " + Build.VERSION.SDK_INT);
		ex.printStackTrace(printWriter);
		printWriter.close();
		try {
			File dir = new File(mContext.getFilesDir(), "crash");
			dir.mkdirs();
			File file = new File(dir, "crash-" + System.currentTimeMillis()
					+ ".log");
			FileOutputStream fos = new FileOutputStream(file);
			fos.write(writer.toString().getBytes("UTF-8"));
			fos.close();
			return file;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
