/*
 * Carries a user's authorization id, phone and a permission bit mask. Each PERMIT constant is a
 * distinct single bit, so one permit value can combine several, e.g. PERMIT_SYSTEM_ADMIN |
 * PERMIT_ALERT is 0x21.
 */
package beldalor.android.model.user;

public class UserAuth {

	public static final int PERMIT_SYSTEM_ADMIN = 0x01;
	public static final int PERMIT_SYSTEM_USER = 0x02;
	public static final int PERMIT_AREA_ADMIN = 0x04;
	public static final int PERMIT_AREA_USER = 0x08;
	public static final int PERMIT_DEVICE = 0x10;
	public static final int PERMIT_ALERT = 0x20;
	public static final int PERMIT_CAMERA = 0x40;

	private String authId;
	private int permit;
	private String phone;

	public String getAuthId() {
		return authId;
	}

	public void setAuthId(String authId) {
		this.authId = authId;
	}

	public int getPermit() {
		return permit;
	}

	public void setPermit(int permit) {
		this.permit = permit;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
}
