/*
 * Read-only camera model. getLocationFull joins a region name the caller passes with the location.
 * canAction combines the camera's ptz value with the permit App holds for the logged-in user.
 */
package beldalor.android.model.misc;

import beldalor.android.app.App;
import beldalor.android.util.Util;

/**
 * A camera of a region. ptz above 0 means it can be panned and tilted.
 */
public class CameraInfo {

	private int id;
	private String name;
	private String location;
	private int ptz;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/**
	 * The given region name (null counts as empty) followed by location, with no separator.
	 */
	public String getLocationFull(String regionName) {
		String s = regionName == null ? "" : regionName;
		if (!Util.isEmpty(location)) {
			s += location;
		}
		return s;
	}

	/**
	 * Pan/tilt controls are offered only for a PTZ camera and a user with the camera permit.
	 */
	public boolean canAction() {
		// A ptz of 0 or less returns false without asking App.
		return ptz > 0 && App.getApp().hasPermitCamera();
	}
}
