/*
 * Immutable catalogue entry. Every field is set once in the constructor and only read afterwards.
 */
package beldalor.android.model.misc;

import beldalor.android.util.Util;

/**
 * One entry of MonitorUtil's catalogue: code, full, medium and short names, unit and the number of
 * decimals its values are shown with.
 */
public class Monitor {

	private String code;
	private String name;
	private String unit;
	private String mediumName;
	private String shortName;
	private int precision;

	public Monitor(String code, String name, String unit, String mediumName, String shortName, int precision) {
		this.code = code;
		this.name = name;
		this.unit = unit;
		this.mediumName = mediumName;
		this.shortName = shortName;
		this.precision = precision;
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public String getUnit() {
		return unit;
	}

	public String getShortName() {
		return shortName;
	}

	public int getPrecision() {
		return precision;
	}

	/**
	 * The name with the unit in brackets when there is one, e.g. "空气温度(°)"; "土壤PH值" has none.
	 */
	public String getNameFull() {
		// An empty unit gives the bare name. For example, name "X" with unit "%" gives "X(%)".
		return Util.isEmpty(unit) ? name : name + "(" + unit + ")";
	}
}
