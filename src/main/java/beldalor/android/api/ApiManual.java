package beldalor.android.api;

/**
 * 手动方式请求API。实现一个ApiManual对象，作为参数传入到ApiInvoker的postManual()函数。
 * 
 */
public interface ApiManual {

	/**
	 * 传入ApiInvoker的请求方法。
	 */
	void post();
}
