/*
 * Mutable holder that is filled through setters. unit has no getter and is only read through
 * getTextFull.
 */
package beldalor.android.model.envinfo;

import beldalor.android.util.MonitorUtil;
import beldalor.android.util.Util;

/**
 * One monitor's value with its names and unit. Built by MonitorUtil.convert, and read as is from
 * the weather point reply.
 */
public class EnvInfoDetail {

	private String code;
	private String name;
	private String shortName;
	private String unit;
	private float value;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getShortName() {
		return shortName;
	}

	public void setShortName(String shortName) {
		this.shortName = shortName;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public float getValue() {
		return value;
	}

	public void setValue(float value) {
		this.value = value;
	}

	/**
	 * The value with the monitor's precision, then the unit when there is one, e.g. ATP 23.46 gives
	 * "23.5°". An unknown code gets two decimals.
	 */
	public String getTextFull() {
		// Precision 0 and value 7.6 give "%.0f" and so "8". The unit follows with no space, and an
		// empty unit adds nothing.
		String s = String.format("%." + MonitorUtil.getPrecision(code) + "f", value);
		return Util.isEmpty(unit) ? s : s + unit;
	}
}
