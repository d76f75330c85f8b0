/*
 * Maps device status codes and opening positions to display labels.
 */
package beldalor.android.util;

public class DeviceUtil {
	public static String getStatusName(int status) {
		switch (status) {
		case 0: return "正常";
		case 1: return "故障";
		case 2: return "失效";
		default: return "未知状态";
		}
	}
	
	/**
	 * Opening positions accepted by getOpenName; any other value is labelled unknown.
	 */
	public static final int OPEN_CLOSE = 0;
	public static final int OPEN_UP    = 1;
	public static final int OPEN_DOWN  = 2;
	
	public static String getOpenName(int status) {
		switch (status) {
		case OPEN_CLOSE: return "关闭";
		case OPEN_UP:    return "打开(向上)";
		case OPEN_DOWN:  return "打开(向下)";
		default: return "未知";
		}
	}
}
