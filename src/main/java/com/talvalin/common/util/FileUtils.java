/*
 * Reads asset text and measures or empties the app's internal and external cache directories. Size
 * and delete both walk directories recursively and accept a null directory, since
 * getExternalCacheDir can return null; the total is formatted in 1024-based units.
 */
package com.talvalin.common.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;

/**
 * 文件工具：读取 assets，统计和清除缓存
 */
public class FileUtils {

	/**
	 * 读取 assets 中的文本文件，不存在或读取失败时返回空字符串
	 */
	public static String getFileFromAssets(Context context, String fileName) {
		try {
			return readText(context.getAssets().open(fileName));
		} catch (IOException e) {
			// Covers both a missing asset and a read error, since open and readText both throw
			// IOException.
			return "";
		}
	}

	/**
	 * 读完并关闭流，按 UTF-8 返回文本
	 */
	public static String readText(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			// Bytes are collected first and decoded once, so a multi-byte UTF-8 character split
			// across two buffer reads stays intact.
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	/**
	 * 内部与外部缓存目录的总大小，如 "0B"、"1.2KB"
	 */
	public static String getTotalCacheSize(Context context) {
		long size = getFolderSize(context.getCacheDir()) + getFolderSize(context.getExternalCacheDir());
		return getFormatSize(size);
	}

	/**
	 * 清空内部与外部缓存目录
	 */
	public static void clearAllCache(Context context) {
		deleteChildren(context.getCacheDir());
		deleteChildren(context.getExternalCacheDir());
	}

	private static void deleteChildren(File dir) {
		File[] children = dir == null ? null : dir.listFiles();
		if (children == null) {
			return;
		}
		for (File child : children) {
			if (child.isDirectory()) {
				// Children are emptied first because File.delete fails on a non-empty directory.
				deleteChildren(child);
			}
			child.delete();
		}
	}

	private static long getFolderSize(File file) {
		if (file == null) {
			return 0;
		}
		File[] children = file.listFiles();
		if (children == null) {
			// listFiles returns null for a plain file or an unreadable directory, so its length is
			// used as the size.
			return file.length();
		}
		long size = 0;
		for (File child : children) {
			size += getFolderSize(child);
		}
		return size;
	}

	private static String getFormatSize(long size) {
		String[] units = {"B", "KB", "MB", "GB", "TB"};
		double value = size;
		int unit = 0;
		// Example: 1536 bytes divides once to 1.5 and prints 1.5KB; 1000 bytes stays 1000B; TB is
		// the last unit, so larger sizes show as many TB.
		while (value >= 1024 && unit < units.length - 1) {
			value /= 1024;
			unit++;
		}
		return new DecimalFormat("0.#").format(value) + units[unit];
	}
}
