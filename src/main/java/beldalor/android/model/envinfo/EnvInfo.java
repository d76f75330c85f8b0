/*
 * Read-only reading with a getter that never throws on a bad index.
 */
package beldalor.android.model.envinfo;

import java.util.Date;

/**
 * One reading of a node (tmid). values are positional and line up with the node's monitors
 * (Node.getMonitorsArray()).
 */
public class EnvInfo {

	private int tmid;
	private Date time;
	private float[] values;

	public int getTmid() {
		return tmid;
	}

	public Date getTime() {
		return time;
	}

	/**
	 * The value at index. A negative or out-of-range index, or no values at all, gives 0.
	 */
	public float getValue(int index) {
		// Index 5 with four values gives 0. A real zero and a missing value therefore read the
		// same.
		return values == null || index < 0 || index >= values.length ? 0 : values[index];
	}
}
