/*
 * Receives an ApiResult carried by a Message, puts a generic failure in its place when the payload
 * is missing or not an ApiResult, and can first apply the shared handling for expired sessions and
 * failures. It then passes the result to the subclass's onCallback. If onCallback throws, the
 * error is logged and reported through onError, which shows a toast on the held activity or on the
 * application. The activity is held weakly so a pending message does not keep a closed screen
 * alive.
 */
package beldalor.android.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import java.lang.ref.WeakReference;

import beldalor.android.app.App;
import beldalor.android.app.LoginActivity;
import beldalor.android.util.Util;

/**
 * 接口调用回调。
 */
public abstract class ApiCallback extends Handler {

	/**
	 * 是否处理常用错误信息。
	 */
	private boolean handleCommon = false;

	/**
	 * 本对象弱引用的Activity，用于处理常用错误信息。
	 */

	private WeakReference<Activity> act;

	public ApiCallback() {
		// With this form act stays null, so handleMessage skips common handling and onError always
		// shows its toast on the application context.
		this.handleCommon = false;
	}

	public ApiCallback(boolean handleCommon, Activity act) {
		this.handleCommon = handleCommon;
		this.act = new WeakReference<Activity>(act);
	}

	@Override
	public void handleMessage(Message msg) {
		ApiResult result = null;
		try {
			// If obj is not an ApiResult the cast throws; the error is logged and the message is
			// then treated like a missing result below.
			result = (ApiResult) msg.obj;
		} catch (Exception e) {
			Log.e("API", "Error in callback1:" + e.getMessage());
		}
		if (result == null) {
			result = new ApiResult("抱歉，出现未知错误。");
		}

		// Common handling runs before onCallback and never stops it. act.get() may return null: an
		// expired result is then neither redirected nor shown, but a failure still shows a toast.
		if (handleCommon && act != null) {
			handleCommonIssue(act.get(), result);
		}
		try {
			onCallback(result);
		} catch (Exception e) {
			Log.e("API", "Error in callback2:" + e.getMessage());
			onError("抱歉，数据处理出现错误。");
		}
	}

	/**
	 * 发生错误时触发，用户可自定义处理内容，默认提示错误信息。
	 * 
	 * @param msg
	 *            错误信息。
	 */
	public void onError(String msg) {
		Toast.makeText(act != null && act.get() != null ? act.get() : App.getApp(), msg,
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * 处理API本次调用的所有功能点的结果。
	 * 
	 * @param result
	 *            处理结果。
	 */
	public abstract void onCallback(ApiResult result);

	/**
	 * 处理常用错误信息。包括登录过期、错误提示等。
	 * 
	 * @param act
	 *            当前活动，用于跳转并退出，为null时只处理提示信息。
	 * @param result
	 *            处理结果。
	 * @return 是否已处理。如果已处理，可直接退出。
	 */
	public static boolean handleCommonIssue(Activity act, ApiResult result) {
		// Expired is checked before failure. With no activity it returns false and shows nothing,
		// so the caller has to react itself.
		if (result.isExpired()) { // 过期
			if (act == null)
				return false;
			// 跳转到登录
			act.startActivity(new Intent(act, LoginActivity.class));
			act.finish();
			return true;
		} else if (!result.isSucceed()) { // 失败，提示错误信息
			Toast.makeText(
					act != null ? act : App.getApp(),
					Util.isEmpty(result.getMsg()) ? "抱歉，未知错误。"
							: result.getMsg(), Toast.LENGTH_SHORT).show();
			return true;
		} else {
			return false;
		}
	}
}
