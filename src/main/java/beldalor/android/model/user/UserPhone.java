/*
 * Read-only contact record; phone is text, so it keeps the digits exactly as the reply gives them.
 */
package beldalor.android.model.user;

/**
 * A user that alerts can be sent to: name, phone number and department.
 */
public class UserPhone {

	private String name;
	private String phone;
	private String dept;

	public String getName() {
		return name;
	}

	public String getPhone() {
		return phone;
	}

	public String getDept() {
		return dept;
	}
}
