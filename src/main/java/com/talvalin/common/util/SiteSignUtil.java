/*
 * Builds the sign parameter from a map of request parameters, relying on the SortedMap's own key
 * order so the same parameters always give the same string.
 */
package com.talvalin.common.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.SortedMap;

/**
 * 请求签名：按键排序拼接 "k1=v1&k2=v2&...&key=密钥"，取 MD5（大写十六进制）。
 * 空值和 sign 本身不参与签名。
 */
public class SiteSignUtil {

	private static final String SIGN_KEY = "talvalin_sign_key";

	public static String makeSign(SortedMap<String, String> parameters) {
		StringBuilder builder = new StringBuilder();
		// A null or empty map still yields a sign, computed over the key segment alone.
		if (parameters != null) {
			for (Map.Entry<String, String> entry : parameters.entrySet()) {
				String value = entry.getValue();
				if (value == null || value.length() == 0 || "sign".equals(entry.getKey())) {
					continue;
				}
				// Example: {a=1, b=, sign=x} gives a=1&key= followed by the constant; b is skipped
				// for its empty value and sign for its name.
				builder.append(entry.getKey()).append('=').append(value).append('&');
			}
		}
		builder.append("key=").append(SIGN_KEY);
		return md5(builder.toString());
	}

	private static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff turns the signed byte into 0..255 so %02X writes two uppercase
				// hex digits, e.g. byte -1 becomes FF.
				hex.append(String.format("%02X", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			// MD5 and UTF-8 are required on every Java platform, so these checked exceptions are
			// rewrapped as unchecked.
			throw new RuntimeException(e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
}
