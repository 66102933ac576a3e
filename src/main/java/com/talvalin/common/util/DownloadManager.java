/*
 * Streams a file from a URL into a cache directory as update.apk, advancing the given progress
 * dialog by the bytes written so far.
 */
package com.talvalin.common.util;

import android.app.ProgressDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本安装包，进度显示在对话框上
 */
public class DownloadManager {

	/**
	 * 在工作线程中调用；文件存放在应用的外部缓存目录（不可用时为内部缓存目录）
	 */
	public static File getFileFromServer(String url, ProgressDialog dialog) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			// getContentLength returns -1 when the length is unknown, and the maximum is set to
			// that value as is.
			dialog.setMax(conn.getContentLength());
			File dir = dialog.getContext().getExternalCacheDir();
			if (dir == null) {
				dir = dialog.getContext().getCacheDir();
			}
			// A fixed name, so each download overwrites the previous one.
			File file = new File(dir, "update.apk");
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int total = 0;
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
					total += len;
					dialog.setProgress(total);
				}
			} finally {
				out.close();
				in.close();
			}
			return file;
		} finally {
			// Runs on success and on any thrown exception, after the streams are closed.
			conn.disconnect();
		}
	}
}
