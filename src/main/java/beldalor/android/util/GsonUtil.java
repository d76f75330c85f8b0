/*
 * Keeps one Gson built with DATE_FORMAT, shared by every caller. A Gson instance is thread-safe,
 * so this single static instance can be used from any thread.
 */
package beldalor.android.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class GsonUtil {

	/**
	 * Date fields of the models travel as local time in this one format, e.g.
	 * "2017-11-04 08:30:00".
	 */
	public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	private static final Gson gson = new GsonBuilder().setDateFormat(DATE_FORMAT).create();

	public static Gson getGson() {
		return gson;
	}
}
