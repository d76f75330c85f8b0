/*
 * Holds one API response: a status code, a message, data keyed by action name, and the ordered
 * list of action names, so data can be read by name or by position. The status helpers compare ok
 * with the four constants, and any other code makes all four return false. The no-argument
 * constructor leaves ok at 0, which isFailed reports as a failure until setOk is called.
 */
package beldalor.android.api;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * API调用结果。除取自服务器的数据外，包括附加的请求错误信息，以及请求本身的错误。
 * 
 */
public class ApiResult {

	/**
	 * 已过期或未登录。
	 */
	public static final int EXPIRED = -1;

	/**
	 * 网络错误。
	 */
	public static final int NETWORK_ERROR = -2;

	/**
	 * 失败。
	 */
	public static final int FAILED = 0;

	/**
	 * 成功。
	 */
	public static final int SUCCEED = 1;

	/**
	 * 结果状态。
	 */
	private int ok;

	/**
	 * 提示信息。
	 */
	private String msg;

	/**
	 * 返回数据。
	 */
	private Map<String, Object> map;

	/**
	 * 调用的功能点名称。
	 */
	private List<String> actions;

	/**
	 * 构造方法。建议通过isExpired()等方法判断返回状态。
	 */
	public ApiResult() {
	}

	/**
	 * 带失败原因的构造方法。
	 * 
	 * @param msg
	 *            失败原因。
	 */
	public ApiResult(String msg) {
		this.ok = FAILED;
		this.msg = msg;
	}

	/**
	 * 带返回信息的构造方法。建议通过isExpired()等方法判断返回状态。
	 * 
	 * @param ok
	 *            返回状态。
	 * @param msg
	 *            提示信息。
	 */
	public ApiResult(int ok, String msg) {
		this.ok = ok;
		this.msg = msg;
	}

	/**
	 * 获取返回状态。
	 * 
	 * @return 返回状态。
	 */
	public int getOk() {
		return ok;
	}

	/**
	 * 设置返回状态。
	 * 
	 * @param ok
	 *            返回状态。
	 */
	public void setOk(int ok) {
		this.ok = ok;
	}

	/**
	 * 判定是否成功。
	 * 
	 * @return 是否成功。
	 */
	public boolean isSucceed() {
		return ok == SUCCEED;
	}

	/**
	 * 判断是否失败。
	 * 
	 * @return 是否失败。
	 */
	public boolean isFailed() {
		return ok == FAILED;
	}
	
	/**
	 * 判断是否过期或未登录。
	 * 
	 * @return 是否过期或未登录。
	 */
	public boolean isExpired() {
		return ok == EXPIRED;
	}
	
	/**
	 * 判断是否网络错误。
	 * 
	 * @return 是否网络错误。
	 */
	public boolean isNetworkError() {
		return ok == NETWORK_ERROR;
	}
	
	/**
	 * 获取结果的详细数据内容。注意，成功时才有。
	 * 
	 * @return 结果的详细数据内容。
	 */
	public Map<String, Object> getMap() {
		return map;
	}

	/**
	 * 设置结果的详细数据内容。一般由库调用。
	 * 
	 * @param map
	 *            结果的详细数据内容。
	 */
	public void setMap(Map<String, Object> map) {
		this.map = map;
	}

	/**
	 * 返回结果中单个功能点的详细数据内容。注意，成功时才有。
	 * 
	 * @param action
	 *            功能点。
	 * @return 数据内容。
	 */
	public Object getData(String action) {
		// Returns null when no map was set, which is the case for any non-success result, and also
		// when the name is null or has no entry.
		return map != null && action != null ? map.get(action) : null;
	}

	/**
	 * 返回结果中单个功能点的详细数据内容。注意，成功时才有。
	 * 
	 * @param index
	 *            功能点的位置，从0开始。
	 * @return 数据内容。
	 */
	public Object getData(int index) {
		// A position is turned into a name through actions, so index 1 with actions [a, b] reads
		// map entry b. Indexes out of range and a missing list give null, and a null name in the
		// list also gives null because getData(String) rejects it.
		int size = actions != null ? actions.size() : 0;
		if (index >= 0 && index < size) {
			return getData(actions.get(index));
		} else {
			return null;
		}
	}

	/**
	 * 设置本次请求调用的功能点。一般由库调用。
	 * 
	 * @param action
	 *            功能点名称。
	 */
	public void addAction(String action) {
		// The list is created on first use, so actions stays null until an action has been added.
		if (actions == null) {
			actions = new ArrayList<String>();
		}
		actions.add(action);
	}

	/**
	 * 获取提示信息。
	 * 
	 * @return 提示信息。
	 */
	public String getMsg() {
		return msg;
	}

	/**
	 * 设置提示信息。一般情况下由库调用。
	 * 
	 * @param msg
	 *            提示信息。
	 */
	public void setMsg(String msg) {
		this.msg = msg;
	}
}
