/*
 * Holds region flag bits, preference keys, and label lookups for node status, node type and user
 * type.
 */
package beldalor.android.util;

import beldalor.android.model.user.UserAuth;

public class ConstUtil {
	/**
	 * Bit flags combined in one region value; a region may carry both.
	 */
	public static final int REGION_FLAG_MAP    = 0x0010;
	public static final int REGION_FLAG_CAMERA = 0x0020;
	
	public static final String PREF_CHECK_UPDATE = "checkUpdate";
	public static final String PREF_ALARM_CHECK  = "alarmCheck";

	public static String getNodeStatusName(int status) {
		switch (status) {
		case 0:
			return "正常";
		case 1:
			return "故障";
		default:
			return "失效";
		}
	}

	public static String getNodeTypeName(int nodeType) {
		switch (nodeType) {
		case 1:
			return "短信传感器";
		case 2:
			return "模拟网关传感器";
		case 3:
			return "GPRS传感器";
		default:
			return "无线传感器";
		}
	}
	
	/**
	 * Tests a single bit, e.g. a flag value of 0x0030 has both map and camera.
	 */
	public static boolean regionHasMap(int regionFlag) {
		return (regionFlag & REGION_FLAG_MAP) > 0;
	}

	public static boolean regionHasCamera(int regionFlag) {
		return (regionFlag & REGION_FLAG_CAMERA) > 0;
	}
	
	/**
	 * Bits are checked from highest rank down, so a value with several permission bits gets the
	 * first matching label, e.g. admin before viewer.
	 */
	public static String getUserTypeName(int authority)
	{
		if ((authority & UserAuth.PERMIT_SYSTEM_ADMIN) > 0) return "系统管理员";
		if ((authority & UserAuth.PERMIT_SYSTEM_USER) > 0) return "系统浏览用户";
		if ((authority & UserAuth.PERMIT_AREA_ADMIN) > 0) return "基地管理员";
		if ((authority & UserAuth.PERMIT_AREA_USER) > 0) return "基地浏览用户";
		return "未知类型用户";
	}
}
