/*
 * Wraps HttpURLConnection for three request styles. The first is a form-encoded POST that returns
 * the UTF-8 body or throws an Exception carrying a user-facing message. The second is a GET that
 * decodes an image into a Bitmap or yields null, and the third is a GET that streams the body
 * through a caller's buffer and returns an int status. Each first calls
 * disableConnectionReuseIfNecessary, which reads and writes the shared static flag, then opens one
 * connection and disconnects it in finally.
 */
package beldalor.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

/**
 * 访问服务器
 * 
 */
public class HttpUtil {

	/**
	 * Set once keep-alive has been switched off, so later calls skip it; on Froyo and newer it
	 * stays false.
	 */
	private static boolean connectionReuseDisabled = false;

	/**
	 * Joins entries as key=value separated by &, URL-encoding only values in UTF-8, so {a: "x y"}
	 * gives a=x+y. An empty map gives null, which post sends as an empty body.
	 */
	private static byte[] prepareData(Map<String, String> params)
			throws Exception {
		if (!params.isEmpty()) {
			StringBuilder sb = new StringBuilder();
			Iterator<String> iter = params.keySet().iterator();
			while (iter.hasNext()) {
				if (sb.length() > 0)
					sb.append("&");
				String key = iter.next();
				sb.append(key).append("=")
						.append(URLEncoder.encode(params.get(key), "utf-8"));
			}
			return sb.toString().getBytes("utf-8");
		}
		return null;
	}

	/**
	 * Line breaks are dropped from the result because readLine strips them and the lines are
	 * concatenated. A non-200 status, a timeout or any other failure becomes a message that is
	 * thrown after finally has released the streams and connection.
	 */
	public static String post(String url, Map<String, String> params)
			throws Exception {
		String result = null;
		String message = null;
		HttpURLConnection conn = null;
		OutputStream output = null;
		BufferedReader input = null;
		disableConnectionReuseIfNecessary();
		try {
			// 准备要提交的数据
			byte[] postData = prepareData(params);

			// 创建连接
			URL u = new URL(url);
			conn = (HttpURLConnection) u.openConnection();
			conn.setConnectTimeout(20 * 1000);
			conn.setReadTimeout(20 * 1000);
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			conn.setInstanceFollowRedirects(true);

			// 提交数据
			output = new BufferedOutputStream(conn.getOutputStream());
			if (postData != null)
				output.write(postData);
			output.flush();
			output.close();
			output = null;

			// 获取结果
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				message = String.format("抱歉，请求失败，代码%d，请稍后重试。", code);
			} else {
				input = new BufferedReader(new InputStreamReader(
						conn.getInputStream(), "utf-8"));
				result = "";
				String row = null;
				while ((row = input.readLine()) != null) {
					result += row;
				}
				input.close();
				input = null;
			}
		} catch (SocketTimeoutException ex) {
			message = "抱歉，请求超时，请稍后重试。";
		} catch (Exception ex) {
			Log.e("API", "Http request exception:" + ex.getMessage());
			message = "抱歉，请求失败，请稍后重试。";
		} finally {
			if (output != null) {
				try {
					output.close();
				} catch (Exception ex) {
				}
			}
			if (input != null) {
				try {
					input.close();
				} catch (Exception ex) {
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
		// Both the non-200 branch and the catch blocks only record a message, so callers get one
		// Exception type for every failure.
		if (message != null) {
			throw new Exception(message);
		}
		return result;
	}

	/**
	 * Only below API level 8 (Froyo) sets http.keepAlive to false for the whole process, and at
	 * most once.
	 */
	private static void disableConnectionReuseIfNecessary() {

		if (!connectionReuseDisabled
				&& Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {

			// 在2.2以前版本，禁止使用HTTP请求连接复用
			connectionReuseDisabled = true;
			System.setProperty("http.keepAlive", "false");
		}
	}

	/**
	 * Null for an empty URL, a non-200 status, a missing or non-image Content-Type, or any
	 * exception; otherwise whatever BitmapFactory decodes, which is null for undecodable data.
	 */
	public static Bitmap downloadBitmap(String url) {

		Bitmap bitmap = null;
		if (Util.isEmpty(url)) {
			return bitmap;
		}
		disableConnectionReuseIfNecessary();

		HttpURLConnection conn = null;
		InputStream input = null;

		try {

			// 创建连接
			URL u = new URL(url);
			conn = (HttpURLConnection) u.openConnection();
			conn.setConnectTimeout(20 * 1000);
			conn.setReadTimeout(20 * 1000);
			conn.setUseCaches(false);
			conn.setRequestMethod("GET");

			// 获取结果
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				return null;
			}

			String type = conn.getContentType();
			if (type == null || !type.startsWith("image/")) {
				return null;
			}

			input = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(input);
			input.close();
			input = null;

		} catch (Exception ex) {
			Log.e("API", "Http request exception:" + ex.getMessage());
			bitmap = null;
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (Exception ex) {
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
		return bitmap;
	}

	/**
	 * buffer() supplies the array filled on every read and read(length) says how many leading
	 * bytes are valid; the same array is reused, so each chunk must be consumed before read
	 * returns.
	 */
	public static interface DownloadListener {
		public byte[] buffer();

		public void read(int length);
	}

	/**
	 * Returns -1 for an empty URL or null listener, the HTTP status itself when it is not 200, 0
	 * once the whole body was read, -2 on timeout and -3 on any other exception.
	 */
	public static int download(String url, DownloadListener listener) {

		int code = -1;
		if (Util.isEmpty(url) || listener == null) {
			return code;
		}
		disableConnectionReuseIfNecessary();

		HttpURLConnection conn = null;
		InputStream input = null;

		try {

			// 创建连接
			URL u = new URL(url);
			conn = (HttpURLConnection) u.openConnection();
			conn.setConnectTimeout(20 * 1000);
			conn.setReadTimeout(60 * 1000);
			conn.setUseCaches(false);
			conn.setRequestMethod("GET");

			// 获取结果
			code = conn.getResponseCode();

			byte[] buffer = listener.buffer();

			if (code == HttpURLConnection.HTTP_OK) {

				input = conn.getInputStream();
				while (true) {

					int length = input.read(buffer, 0, buffer.length);
					if (length < 0) {
						break;
					}

					listener.read(length);
				}
				input.close();
				input = null;
				code = 0;
			}

		} catch (SocketTimeoutException ex) {
			code = -2;
		} catch (Exception ex) {
			Log.e("API", "Http request exception:" + ex.getMessage());
			code = -3;
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (Exception ex) {
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
		return code;
	}
}
