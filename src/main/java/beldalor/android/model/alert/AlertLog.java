/*
 * Read-only history entry; time stays the server's text and is not parsed into a Date.
 */
package beldalor.android.model.alert;

/**
 * One entry of an alert's history: when it happened and the detail status (AlertUtil
 * getLogStatusDetail: 1 left alarm, 2 entered alarm).
 */
public class AlertLog {

	private String time;
	private int status;

	public String getTime() {
		return time;
	}

	public int getStatus() {
		return status;
	}
}
