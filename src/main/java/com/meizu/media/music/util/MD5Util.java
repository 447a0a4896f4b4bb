/*
 * Computes MD5 digests of strings and returns them as lowercase hexadecimal text. md5 and
 * md5WithCharset encode the string, digest it with MessageDigest, and pass the bytes through
 * toHexString. toHexString calls byteToHex on each byte, and byteToHex looks up characters in the
 * hexDigits table.
 */
package com.meizu.media.music.util;

import java.security.MessageDigest;

import com.meizu.media.music.exception.MusicRuntimeException;

public class MD5Util {

	/**
	 * 将字节数组转换为16进制字符串
	 */
	public static String toHexString(byte[] b) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < b.length; i++) {
			sb.append(byteToHex(b[i], true));
		}
		return sb.toString();
	}

	/**
	 * 将单字节转换为十六进制字符串
	 * @param b
	 * @param upperCase 为true时高位在前，否则低位在前
	 * @return
	 */
	private static String byteToHex(byte b, boolean upperCase) {
		// Negative bytes are shifted into 0–255. Example: byte -97 becomes 159, which splits into
		// 9 and 15, giving "9f".
		int n = b;
		if (n < 0) {
			n = 256 + n;
		}
		int d1 = n / 16;
		int d2 = n % 16;
		if (upperCase) {
			return hexDigits[d1] + hexDigits[d2];
		} else {
			return hexDigits[d2] + hexDigits[d1];
		}
	}

	/**
	 * 对单字符串计算MD5
	 * 
	 * @param origin
	 *            源字符
	 */
	public static String md5(String origin) {
		// With no charset given, the string is encoded with the platform default charset.
		return md5WithCharset(origin, null);
	}

	/**
	 * 对单字符串计算MD5
	 * 
	 * @param origin
	 *            源字符
	 * @param charset
	 *            字符编码
	 */
	public static String md5WithCharset(String origin, String charset) {
		String resultString = null;
		try {
			// Any failure, including a null origin or an unsupported charset name, is rethrown
			// wrapped in MusicRuntimeException.
			resultString = new String(origin);
			MessageDigest md = MessageDigest.getInstance("MD5");
			if (charset == null) {
				resultString = toHexString(md.digest(resultString.getBytes()));
			} else {
				resultString = toHexString(md.digest(resultString.getBytes(charset)));
			}
		} catch (Exception e) {
		    throw new MusicRuntimeException(e);
		}
		return resultString;
	}

	/**
	 * The lowercase digits make every hex result lowercase.
	 */
	private static final String hexDigits[] = { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "a", "b", "c", "d", "e", "f" };
}
