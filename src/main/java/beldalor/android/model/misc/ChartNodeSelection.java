/*
 * Holds one chart selection made of a node, one of its monitors and a statistic type, along with
 * labels derived from them. Two selections are equal when node id, type and monitor match, so
 * location, names and unit play no part in set or map lookups.
 */
package beldalor.android.model.misc;

import beldalor.android.util.Util;

public class ChartNodeSelection {

	private int nodeId;
	private String location;
	private int monitor;
	private String monitorName;
	private String unit;
	private int type;

	public int getNodeId() {
		return nodeId;
	}

	public void setNodeId(int nodeId) {
		this.nodeId = nodeId;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public int getMonitor() {
		return monitor;
	}

	public void setMonitor(int monitor) {
		this.monitor = monitor;
	}

	public String getMonitorName() {
		return monitorName;
	}

	public void setMonitorName(String monitorName) {
		this.monitorName = monitorName;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Type 1 maps to 2 and type 2 maps to 3; any other value, including the default 0, gives 1.
	 */
	public int getTypeHour() {
		switch (type) {
		case 1:
			return 2;
		case 2:
			return 3;
		}
		return 1;
	}

	/**
	 * Uses the same branching as getTypeHour: 1 and 2 pick their labels, and every other type
	 * falls back to the average label.
	 */
	public String getTypeName() {
		switch (type) {
		case 1:
			return "最小值";
		case 2:
			return "最大值";
		}
		return "平均值";
	}

	public String getMonitorNameFull() {
		// A null name becomes empty, and the unit is appended in parentheses only when it is
		// non-empty, e.g. name "Temp" with unit "C" gives "Temp(C)".
		String s = monitorName == null ? "" : monitorName;
		if (!Util.isEmpty(unit)) {
			s += "(" + unit + ")";
		}
		return s;
	}

	@Override
	public boolean equals(Object o) {
		if (o == null || !(o instanceof ChartNodeSelection))
			return false;
		ChartNodeSelection sel = (ChartNodeSelection) o;
		return sel.nodeId == nodeId && sel.type == type && sel.monitor == monitor;
	}

	@Override
	public int hashCode() {
		// Hashes the same three fields that equals compares, so equal selections get equal hashes;
		// e.g. node 2, type 1, monitor 3 gives (62 + 1) * 31 + 3 = 1956.
		return (nodeId * 31 + type) * 31 + monitor;
	}
}
