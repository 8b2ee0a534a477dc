/*
 * Signs order text for the pay module with an RSA private key and returns the signature as Base64
 * text.
 */
package com.pelronor.hybird.module.aliPay;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

public class SignUtils {

	// RSA（SHA1），私钥为 Base64 的 PKCS#8
	public static String sign(String content, String privateKey) {
		try {
			PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT));
			Signature signature = Signature.getInstance("SHA1WithRSA");
			signature.initSign(KeyFactory.getInstance("RSA").generatePrivate(keySpec));
			signature.update(content.getBytes("UTF-8"));
			// NO_WRAP keeps the signature on one line with no line breaks, so it can sit inside a
			// quoted field of the order string.
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, such as a malformed key, gives null instead of an exception, so callers
			// must check for null.
			return null;
		}
	}
}
