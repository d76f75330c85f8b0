/*
 * Maps the numeric alarm, log and comparison codes used elsewhere to display colours and labels;
 * each method falls back to a default for codes it does not know.
 */
package beldalor.android.util;

public class AlertUtil {
	
	/**
	 * Returns an ARGB colour; theme picks the light-on-dark palette. Codes 0, 2 and 3 get a dimmed
	 * colour, 4 a translucent red in either theme, and any other code keeps the default.
	 */
	public static int getStatusColor(int alarmStatus, boolean theme) {
		int color = theme ? 0xffffffff : 0xff555555;
		switch (alarmStatus) {
		case 0: case 2: case 3: 
			color = theme ? 0xaaffffff : 0xffa5a5a5;
			break;
		case 4: 
			color = 0xccff5050;
			break;
		default:
			break;
		}
		return color;
	}
	
	/**
	 * Codes 0 to 4 have labels; anything else gets the default label set above.
	 */
	public static String getStatusName(int alarmStatus) {
		String name = "状态未知";
		switch (alarmStatus) {
		case 0: name = "已禁用"; break;
		case 1: name = "未开始"; break;
		case 2: name = "已失效"; break;
		case 3: name = "正常"; break;
		case 4: name = "预警中"; break;
		default:
			break;
		}
		return name;
	}
	
	public static String getLogStatusDetail(int detailStatus) {
		String name = "未知状态";
		switch (detailStatus) {
		case 1: name = "条件不符，解除预警"; break;
		case 2: name = "条件符合，进入预警"; break;
		default:
			break;
		}
		return name;
	}

	/**
	 * An unknown symbol code yields an empty string.
	 */
	public static String getCompareSymbolName(int compareSymbol) {
		String name = "";
		switch (compareSymbol) {
		case 1: name = "大于"; break;
		case 2: name = "大于等于"; break;
		case 3: name = "等于"; break;
		case 4: name = "小于等于"; break;
		case 5: name = "小于"; break;
		default:
			break;
		}
		return name;
	}
	
	/**
	 * Only 1 and 3 have their own labels; every other value, including 0 and 2, gets the third
	 * label.
	 */
	public static String getAlertMethodName(int alertMethod) {
		return alertMethod == 1 ? "短信预警" :
			(alertMethod == 3 ? "短信和界面预警" : "界面预警");
	}

	/**
	 * True only for code 4, the same code that getStatusName and getStatusColor treat as alarming.
	 */
	public static boolean inAlarm(int detailStatus) {
		return detailStatus == 4;
	}
}
