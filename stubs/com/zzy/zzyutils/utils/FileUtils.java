// Stand-in for zzyutils' FileUtils: folder size in bytes and its readable text (cache screen).
package com.zzy.zzyutils.utils;

import java.io.File;
import java.text.DecimalFormat;

public class FileUtils {

	/** Total size in bytes of a file or of everything below a folder; 0 when missing. */
	public static long getDirSize(File dir) {
		if (dir == null || !dir.exists()) {
			return 0;
		}
		if (dir.isFile()) {
			return dir.length();
		}
		long size = 0;
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				size += getDirSize(f);
			}
		}
		return size;
	}

	/** e.g. 0B, 512B, 1.50KB, 2.25MB, 1.00GB */
	public static String getFileSize(long bytes) {
		DecimalFormat df = new DecimalFormat("0.00");
		if (bytes < 1024) {
			return bytes + "B";
		} else if (bytes < 1024L * 1024) {
			return df.format(bytes / 1024d) + "KB";
		} else if (bytes < 1024L * 1024 * 1024) {
			return df.format(bytes / (1024d * 1024)) + "MB";
		}
		return df.format(bytes / (1024d * 1024 * 1024)) + "GB";
	}
}
