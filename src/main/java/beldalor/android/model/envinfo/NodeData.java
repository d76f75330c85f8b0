/*
 * Read-only time and value pair, one per point of the series.
 */
package beldalor.android.model.envinfo;

import java.util.Date;

/**
 * One point of a node's single-monitor series (envinfomonitor).
 */
public class NodeData {

	private Date time;
	private float value;

	public Date getTime() {
		return time;
	}

	public float getValue() {
		return value;
	}
}
