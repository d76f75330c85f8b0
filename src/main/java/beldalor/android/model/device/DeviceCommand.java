/*
 * Read-only command record; time is a whole number of seconds and sendTime stays text, to be shown
 * or formatted by the caller.
 */
package beldalor.android.model.device;

/**
 * One command sent to a device: open is a DeviceUtil OPEN_* value, time the duration in seconds,
 * status the server's result text and sendTime when it was sent.
 */
public class DeviceCommand {

	private int open;
	private int time;
	private String status;
	private String sendTime;

	public int getOpen() {
		return open;
	}

	public int getTime() {
		return time;
	}

	public String getStatus() {
		return status;
	}

	public String getSendTime() {
		return sendTime;
	}
}
