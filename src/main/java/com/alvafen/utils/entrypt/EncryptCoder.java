package com.alvafen.utils.entrypt;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** 加密工具类 **/
public class EncryptCoder {

	private static final char[] HEX = "0123456789abcdef".toCharArray();

	/**
	 * 字符串（UTF-8）的 MD5，32 位小写十六进制
	 */
	public static String MD5(String data) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] bytes = md.digest(data.getBytes(Charset.forName("UTF-8")));
			char[] chars = new char[bytes.length * 2];
			for (int i = 0; i < bytes.length; i++) {
				chars[i * 2] = HEX[(bytes[i] >> 4) & 0x0f];
				chars[i * 2 + 1] = HEX[bytes[i] & 0x0f];
			}
			return new String(chars);
		} catch (NoSuchAlgorithmException e) {
			// every Java platform has MD5
			throw new RuntimeException(e);
		}
	}
}
