/*
 * Mutable holder of the alert filter fields. Status starts at -1, so a new condition matches every
 * status until one is chosen.
 */
package beldalor.android.model.alert;

/**
 * Filter applied locally to the loaded alerts. A negative status means any status.
 */
public class AlertSearchCondition {

	private String user;
	private String location;
	private int status = -1;

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
