/*
 * Sends a group of actions to the API endpoint in one form post and turns the JSON reply into an
 * ApiResult. This can run synchronously through get, or on a new background thread through post
 * and postManual. The parameters, pending actions, callback and manual are instance state shared
 * by the caller and the worker thread, and the running flag allows one background request at a
 * time. When the worker ends it clears the flag and sends the result as a Message to the
 * ApiCallback, whose onCallback runs on that handler's thread; a manual request sends no callback.
 */
package beldalor.android.api;

import android.app.Activity;
import android.os.Message;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;

import beldalor.android.app.App;
import beldalor.android.util.GsonUtil;
import beldalor.android.util.HttpUtil;
import beldalor.android.util.Util;

/**
 * 默认方式API调用。
 * 
 */
public class DefaultInvoker implements ApiInvoker, Runnable {

	/**
	 * 请求参数。
	 */
	protected Map<String, String> params = new HashMap<String, String>();

    /**
     * 当前请求的回调函数。
     */
	private ApiCallback handler;
	
	/**
	 * 当前用户的手动接口。
	 */
	private ApiManual manual;

	/**
	 * 当前请求的功能方法组。
	 */
	private ApiAction[] acts;

	/**
	 * 请求是否已经开始。
	 */
	private volatile boolean running = false;

	@Override
	public void addParam(String name, int value) {
        addParam(name, String.valueOf(value));
    }

    @Override
	public void addParam(String name, String value) {
		// Null or empty names and values are dropped without notice, so an empty value never
		// replaces an earlier one with the same name.
		if (name != null && name.length() != 0 && value != null && value.length() != 0) {
			params.put(name, value);
		}
	}

	@Override
	public void clear() {
		params.clear();
	}

    /**
     * 初始化参数。
     */
    private void init() {
		// Runs on every get, so both ids are written into params again each time; an empty id
		// leaves any earlier value in place.
		addParam("deviceId", App.getApp().getClientDeviceId());
		addParam("authId", App.getApp().getAuthId());
    }

	/**
	 * 解析结果字串。
	 * 
	 * @param acts
	 *            解析的功能点。
	 * @param text
	 *            解析的字串。
	 * @return 解析结果。
	 */
	protected ApiResult parse(ApiAction[] acts, String text) {
		ApiResult result = new ApiResult();
		JsonParser p = new JsonParser();
		// Throws if the text is not a JSON object or has no ok field; get turns such failures into
		// a NETWORK_ERROR result.
		JsonObject root = p.parse(text).getAsJsonObject();
		result.setOk(root.get("ok").getAsInt());
		if (result.isSucceed()) {
			Map<String, Object> map = new HashMap<String, Object>();
			Gson g = GsonUtil.getGson();
			// Each action's own entry in the root object is converted with Gson to its declared
			// result type; an action that is missing from the reply gets no map entry.
			for (ApiAction act : acts) {
				if (act == null)
					continue;
				if (root.has(act.getName())) {
					map.put(act.getName(),
							g.fromJson(root.get(act.getName()),
									act.getResultType()));
				}
			}
			result.setMap(map);
		} else {
			if (root.has("msg")) {
				result.setMsg(root.get("msg").getAsString());
			}
			// A failed or expired reply that has no msg gets a generic message, so callers can
			// always show getMsg.
			if (Util.isEmpty(result.getMsg())) {
				result.setMsg("抱歉，未知错误。");
			}
		}
		return result;
	}

	@Override
	public ApiResult get(ApiAction... acts) {
		ApiResult result = null;
        if (acts == null || acts.length == 0) {
			return new ApiResult("抱歉，调用失败。");
        }
        // 取得功能点名称
        StringBuilder actList = new StringBuilder();
        // Names are joined with | in order and null actions are skipped, so a, null, b becomes the
        // action value a|b. If every action is null, the call fails without sending a request.
        for (ApiAction act: acts) {
            if (act == null) continue;
            if (actList.length() > 0) {
                actList.append("|");
            }
            actList.append(act.getName());
        }
        if (actList.length() == 0) {
			return new ApiResult("抱歉，调用失败。");
        } else {
            // 初始化请求
            init();
			// params is kept between calls, so parameters added earlier are sent with every
			// request until clear is called.
			params.put("action", actList.toString());
			try {
                // 发起请求
				String text = HttpUtil.post(ApiConst.API_URL, params);
                // 解析结果
				try {
					result = parse(acts, text);
					if (result.isSucceed()) {
	                    // A name is recorded for every action passed in, nulls included, so
	                    // getData(int) positions follow the acts array and not the joined list.
	                    for (ApiAction act: acts) {
							result.addAction(act == null ? null : act.getName());
	                    }
	                }
				} catch (Exception e) {
					Log.e("API", "Parse result failed:"+e.getMessage());
					return new ApiResult(ApiResult.NETWORK_ERROR, "抱歉，请求失败，返回内容无法解析。");
				}
			} catch (Exception e) {
				// Any exception from the post itself becomes a NETWORK_ERROR result that carries
				// the exception message.
				return new ApiResult(ApiResult.NETWORK_ERROR, e.getMessage());
			}
		}
		return result;
	}

	/**
	 * 请求是否正在进行。
	 * 
	 * @return 请求是否正在进行。
	 */
	public boolean isRunning() {
		return running;
	}

	@Override
	public boolean post(ApiCallback handler, ApiAction... acts) {
		if (running) {
			return false;
		} else {
			running = true;
			// manual is cleared so that run takes the get path; handler and acts are stored for
			// the worker thread to read.
			manual = null;
			this.handler = handler;
			this.acts = acts;
			thread = new Thread(this);
			thread.start();
			return true;
		}
	}

	/**
	 * 请求线程。
	 */
	private Thread thread = null;

	@Override
	public void stop() {
		Thread thread = this.thread;
		// This only interrupts the thread. Whether the request really ends depends on the blocking
		// call reacting to the interrupt; if it does not, the request finishes and still calls
		// back.
		if (running && thread != null && thread.isAlive()) {
			try {
				thread.interrupt();
			} catch (Exception e) {
			}
		}
	}

	@Override
	public boolean postManual(ApiManual manual) {
		if (running) {
			return false;
		} else {
			running = true;
			// handler keeps its value from any earlier post, but run sends no message on this path
			// because result stays null.
			this.manual = manual;
			thread = new Thread(this);
			thread.start();
			return true;
		}
	}

    @Override
	public void run() {
		ApiResult result = null;
		try {
			if (manual != null) {
				manual.post();
			} else {
				result = get(acts);
			}
		} catch (Exception e) {
			Log.e("API", "Request failed", e);
		}
		// The flag is cleared before the message is sent, so the callback may already start a new
		// post.
		thread = null;
		running = false;
		// An exception thrown by get or by the manual post is only logged, and no callback is
		// sent.
		if (result != null && handler != null) {
			Message msg = new Message();
			msg.obj = result;
			handler.sendMessage(msg);
		}
	}

	/**
	 * 处理常用结果信息。可在onCallback()里调用。
	 * 
	 * @param act
	 *            当前活动（用于跳转）。
	 * @param result
	 *            api请求结果。
	 * @return 是否已处理，如已处理此活动可结束。
	 */
	public boolean handleCommon(Activity act, ApiResult result) {
		return ApiCallback.handleCommonIssue(act, result);
	}

}
