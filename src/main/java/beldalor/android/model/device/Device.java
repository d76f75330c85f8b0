/*
 * Model read from the device list reply, with house attached later for display. house is
 * transient, and Gson skips transient fields by default. Both derived getters always return a
 * string, so callers can set text without null checks.
 */
package beldalor.android.model.device;

import beldalor.android.util.Util;

/**
 * A controllable device attached to a node (tmid). type is the server's type code and typeName
 * its display name; status is a DeviceUtil status code.
 */
public class Device {

	private int id;
	private int tmid;
	private String name;
	private String type;
	private String typeName;
	private int status;
	private String location;
	/**
	 * Not part of the reply: QueryDeviceAdapter copies it from the device's node when it shows the
	 * row.
	 */
	private transient String house;

	public int getId() {
		return id;
	}

	public int getTmid() {
		return tmid;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public int getStatus() {
		return status;
	}

	public String getLocation() {
		return location;
	}

	public void setHouse(String house) {
		this.house = house;
	}

	/**
	 * The type's display name; without one the type code itself, never null.
	 */
	public String getTypeName() {
		if (!Util.isEmpty(typeName)) {
			return typeName;
		}
		// With both names missing the result is "".
		return type == null ? "" : type;
	}

	/**
	 * House and location trimmed and joined with no separator, as Node does; never null.
	 */
	public String getLocationFull() {
		String s = "";
		// Each part is trimmed before joining. For example, house "A " and location " east" give
		// "Aeast".
		if (!Util.isEmpty(house)) {
			s += house.trim();
		}
		if (!Util.isEmpty(location)) {
			s += location.trim();
		}
		return s;
	}
}
