/*
 * Model filled from the server's reply, with setters for the fields an edit can change. Three
 * getters build display text. getCondition uses MonitorUtil and AlertUtil lookups, getTimespan
 * uses the date bounds, and getLocationFull uses App's region names.
 */
package beldalor.android.model.alert;

import beldalor.android.app.App;
import beldalor.android.util.AlertUtil;
import beldalor.android.util.MonitorUtil;
import beldalor.android.util.Util;

/**
 * One alert rule of a region. phone holds the comma-joined numbers that are notified and users the
 * names shown for them. category is a monitor code, symbol a compare code 1-5 (AlertUtil), method
 * an alert method 1-3. start and end are "yyyy-MM-dd" or empty for no bound. status is the alarm
 * status 0-4 and value the text of the value that raised the alarm.
 */
public class AlertInfo {

	/**
	 * id, regionId, users, status and value have no setters here, so only the reply fills them.
	 */
	private int id;
	private int regionId;
	private String phone;
	private String users;
	private String location;
	private String category;
	private int symbol;
	private double limit;
	private int method;
	private String start;
	private String end;
	private String desc;
	private int disabled;
	private int status;
	private String value;

	public int getId() {
		return id;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getUsers() {
		return users;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public int getSymbol() {
		return symbol;
	}

	public void setSymbol(int symbol) {
		this.symbol = symbol;
	}

	public double getLimit() {
		return limit;
	}

	public void setLimit(double limit) {
		this.limit = limit;
	}

	public int getMethod() {
		return method;
	}

	public void setMethod(int method) {
		this.method = method;
	}

	public String getStart() {
		return start;
	}

	public void setStart(String start) {
		this.start = start;
	}

	public String getEnd() {
		return end;
	}

	public void setEnd(String end) {
		this.end = end;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public int getDisabled() {
		return disabled;
	}

	public void setDisabled(int disabled) {
		this.disabled = disabled;
	}

	public int getStatus() {
		return status;
	}

	public String getValue() {
		return value;
	}

	/**
	 * Monitor name, compare word, limit with the monitor's precision and its unit, e.g. category
	 * "ATP", symbol 1 and limit 30 give "空气温度大于30.0°". An unknown code shows as "未知" with
	 * two decimals and no unit.
	 */
	public String getCondition() {
		// A null unit adds nothing to the text.
		String unit = MonitorUtil.getUnit(category);
		// The format string is built from the precision. Precision 1 gives "%.1f", so limit 30
		// prints as 30.0, and precision 0 gives "%.0f".
		return MonitorUtil.getName(category, true) + AlertUtil.getCompareSymbolName(symbol)
				+ String.format("%." + MonitorUtil.getPrecision(category) + "f", limit)
				+ (unit == null ? "" : unit);
	}

	/**
	 * "start 至 end", an empty bound shown as "不限"; with neither bound just "不限".
	 */
	public String getTimespan() {
		// Both bounds empty give a single word rather than the word on both sides. Only end set
		// gives the no-bound word, then " 至 ", then end.
		if (Util.isEmpty(start) && Util.isEmpty(end)) {
			return "不限";
		}
		return (Util.isEmpty(start) ? "不限" : start) + " 至 " + (Util.isEmpty(end) ? "不限" : end);
	}

	/**
	 * The region's name (from the app's region list, empty when unknown) followed by location.
	 */
	public String getLocationFull() {
		String s = App.getApp().getRegionName(regionId);
		// An unknown region becomes empty, so an unknown region with no location yields "".
		if (s == null) {
			s = "";
		}
		if (!Util.isEmpty(location)) {
			// location is appended with no separator, the same way CameraInfo and Device join
			// theirs.
			s += location;
		}
		return s;
	}
}
