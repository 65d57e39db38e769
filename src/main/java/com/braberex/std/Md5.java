package com.braberex.std;

import com.braberex.system.Utf8;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5 {

	/**
	 * Returns the MD5 digest of the UTF-8 bytes of s as 32 lower-case hex digits.
	 */
	public static String encode(String s) {
		try {
			return Bytes.ofData(MessageDigest.getInstance("MD5").digest(Utf8.toBytes(s))).toHex();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5, so this is not expected to be thrown.
			throw new Error(e);
		}
	}
}
