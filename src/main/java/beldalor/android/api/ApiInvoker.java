package beldalor.android.api;

/**
 * API调用者。
 * 
 */
public interface ApiInvoker {

    /**
     * 设置参数。
     * @param name 参数名称。
     * @param value 参数值。
     */
    void addParam(String name, int value);

	/**
	 * 设置参数。
	 * @param name 参数名称。
	 * @param value 参数值。
	 */
	void addParam(String name, String value);

	/**
	 * 清除所有参数设置。
	 */
	void clear();

	/**
	 * 调用API并取得结果。
	 * @param acts 要调用的一系列功能点。
	 * @return 请求结果。
	 */
	ApiResult get(ApiAction... acts);

	/**
	 * 调用API，支持中断并在完成后触发回调。
	 * @param callback 本次请求完成后触发的回调。
	 * @param acts 要调用的一系列功能点。
	 * @return 启动是否成功（同一个请求调用者，上一次调用完成前是不允许再次请求的）。
	 */
	boolean post(ApiCallback callback, ApiAction... acts);

	/**
	 * 请求是否正在运行。
	 * @return 请求是否正在运行。
	 */
	boolean isRunning();

	/**
	 * 停止请求。需要运行库支持，否则将等待上一次请求完成。
	 */
	void stop();

	/**
	 * 调用API，支持中断，完成后不会触发回调。
	 * @param manual 调用方式。
	 * @return 启动是否成功（同一个请求调用者，上一次调用完成前是不允许再次请求的）。
	 */
	boolean postManual(ApiManual manual);

}
