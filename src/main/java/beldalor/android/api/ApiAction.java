package beldalor.android.api;

import java.lang.reflect.Type;

/**
 * 功能点接口，继承本接口的类，表示与一个功能点对应。
 * 
 */
public interface ApiAction {

	/**
	 * 获取功能点名称。
	 * @return 功能点名称。
	 */
	String getName();

	/**
	 * 获取功能点对应的需要解析的数据类型，它必须可以通过Gson解析数据。
	 * @return 数据类型。
	 */
	Type getResultType();
}
