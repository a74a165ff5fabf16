package com.prirelix.android.token.update;

import android.content.Context;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import java.util.Arrays;
import java.util.Date;

import org.apache.http.client.utils.DateUtils;
import org.spongycastle.crypto.engines.AESEngine;
import org.spongycastle.crypto.paddings.PKCS7Padding;
import org.spongycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.spongycastle.crypto.params.KeyParameter;

/**
 * Helpers for the token key, server dates, version numbers and messages.
 */
public class CryptoUtils {

	public static boolean isNotEmpty(String s) {
		return s != null && s.length() > 0;
	}

	/**
	 * True when the string holds a character other than white space.
	 */
	public static boolean hasText(String s) {
		return s != null && s.trim().length() > 0;
	}

	public static byte[] decodeBase64(String text) {
		return Base64.decode(text, Base64.DEFAULT);
	}

	/**
	 * AES/ECB with PKCS7 padding; null when the data can't be decrypted under the key.
	 */
	public static byte[] decrypt(KeyParameter key, byte[] data) {
		try {
			PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(new AESEngine(), new PKCS7Padding());
			cipher.init(false, key);
			byte[] out = new byte[cipher.getOutputSize(data.length)];
			int length = cipher.processBytes(data, 0, data.length, out, 0);
			length += cipher.doFinal(out, length);
			return Arrays.copyOf(out, length);
		}
		catch (Exception e) {
			Log.e("CryptoUtils", "decryption failed", e);
			return null;
		}
	}

	/**
	 * Parses an HTTP date header; null when it is not one.
	 */
	public static Date parseDate(String httpDate) {
		return DateUtils.parseDate(httpDate);
	}

	/**
	 * Compares dotted version numbers part by part, a missing part counting as 0; a null or empty
	 * version is lower than any other.
	 */
	public static int compareVersion(String v1, String v2) {
		if (!isNotEmpty(v1) || !isNotEmpty(v2)) {
			return Boolean.compare(isNotEmpty(v1), isNotEmpty(v2));
		}
		String[] parts1 = v1.split("\\.");
		String[] parts2 = v2.split("\\.");
		for (int i = 0; i < Math.max(parts1.length, parts2.length); i++) {
			int p1 = i < parts1.length ? Integer.parseInt(parts1[i].trim()) : 0;
			int p2 = i < parts2.length ? Integer.parseInt(parts2[i].trim()) : 0;
			if (p1 != p2) {
				return Integer.compare(p1, p2);
			}
		}
		return 0;
	}

	/**
	 * Shows where the downloaded file was saved, and the update's notice when there is one.
	 */
	public static void showMessage(Context context, String filePath, String notice) {
		String text = hasText(notice) ? filePath + "\n" + notice : filePath;
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}
}
