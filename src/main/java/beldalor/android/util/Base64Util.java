/*
 * Static pass-through to android.util.Base64. Bad input makes decode throw
 * IllegalArgumentException, as that class does.
 */
package beldalor.android.util;

import android.util.Base64;

/**
 * Hands on to android.util.Base64; flags are its flags (2 is NO_WRAP).
 */
public class Base64Util {

	public static byte[] decode(String str, int flags) {
		return Base64.decode(str, flags);
	}

	public static String encodeToString(byte[] input, int flags) {
		return Base64.encodeToString(input, flags);
	}
}
