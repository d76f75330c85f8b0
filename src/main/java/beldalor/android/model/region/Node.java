/*
 * Describes one monitored node, identified by id and bmid, with house and location text and a
 * semicolon-separated list of monitor codes. The code list is split on first read into a cached
 * array, which getMonitorCode and getMonitorsName reuse; the joined name string is cached the same
 * way. setMonitors does not clear either cache, so the list should be set before the first read.
 * Display helpers build full location and name strings, and map status and type codes to text
 * through ConstUtil.
 */
package beldalor.android.model.region;

import java.io.Serializable;

import beldalor.android.app.App;
import beldalor.android.app.R;
import beldalor.android.util.ConstUtil;
import beldalor.android.util.MonitorUtil;
import beldalor.android.util.Util;

public class Node implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private int bmid;
	private String house;
	private String location;
	private String monitors;
	private String[] monitorsArray;
	private String monitorsName;
	private int type;
	private int status;
	private String description;
	private String lastUpdate;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getBmid() {
		return bmid;
	}

	public void setBmid(int bmid) {
		this.bmid = bmid;
	}

	public String getHouse() {
		return house;
	}

	public void setHouse(String house) {
		this.house = house;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getMonitors() {
		return monitors;
	}

	public void setMonitors(String monitors) {
		this.monitors = monitors;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getLastUpdate() {
		return lastUpdate;
	}

	public void setLastUpdate(String lastUpdate) {
		this.lastUpdate = lastUpdate;
	}

	public String[] getMonitorsArray() {
		// An empty or null monitors string yields a zero-length array rather than null, so callers
		// can loop without checks; "a;b" gives ["a", "b"].
		if (monitorsArray == null) {
			if (Util.isEmpty(monitors)) {
				monitorsArray = new String[0];
			} else {
				monitorsArray = monitors.split(";");
			}
		}
		return monitorsArray;
	}

	public String getMonitorCode(int index) {
		// A negative index skips the split entirely and returns null; an index past the end also
		// returns null, e.g. index 2 on "a;b".
		String arr[] = index < 0 ? null : getMonitorsArray();
		return arr == null || index >= arr.length ? null : arr[index];
	}

	public String getMonitorsName() {
		if (monitorsName == null) {
			String arr[] = getMonitorsArray();
			if (arr.length == 0) {
				monitorsName = "";
			} else {
				StringBuilder sb = new StringBuilder();
				// Codes whose looked-up name is empty are skipped, and a comma goes only between
				// kept names, so no leading or doubled commas appear.
				for (String s : arr) {
					String name = MonitorUtil.getName(s);
					if (!Util.isEmpty(name)) {
						if (sb.length() > 0) {
							sb.append(",");
						}
						sb.append(name);
					}
				}
				monitorsName = sb.toString();
			}
		}
		return monitorsName;
	}

	public String getLocationFull(boolean withRegion) {
		// The region name comes from the app-wide lookup by bmid, and a null result becomes empty.
		// House and location are then trimmed and appended with no separator.
		String s = withRegion ? App.getApp().getRegionNameByBmId(bmid) : "";
		if (s == null) {
			s = "";
		}
		if (!Util.isEmpty(house)) {
			s += house.trim();
		}
		if (!Util.isEmpty(location)) {
			s += location.trim();
		}
		return s;
	}

	public String getNameFull() {
		StringBuilder sb = new StringBuilder();
		// The id is bracketed first, followed by house and location untrimmed, e.g. id 7, house
		// "A", location "101" gives "[7]A101".
		sb.append("[").append(id).append("]");
		if (!Util.isEmpty(house)) {
			sb.append(house);
		}
		if (!Util.isEmpty(location)) {
			sb.append(location);
		}
		return sb.toString();
	}

	public String getStatusName() {
		return ConstUtil.getNodeStatusName(status);
	}

	public int getStatusColor() {
		// Returns a color resource id, not a color value: status 0 gives gray and any other status
		// gives red.
		return status == 0 ? R.color.main_text_gray : R.color.main_red;
	}

	public String getTypeName() {
		return ConstUtil.getNodeTypeName(type);
	}
}
