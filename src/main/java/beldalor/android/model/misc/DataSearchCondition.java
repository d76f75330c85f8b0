/*
 * Mutable holder of the data page search fields. Only getRealTo derives anything: it turns the
 * 'to' day into an exclusive upper bound.
 */
package beldalor.android.model.misc;

import java.util.Calendar;
import java.util.Date;

/**
 * Search fields of the data pages. from and to are days (local midnight) or null for no bound;
 * type is the statistic chosen on the day and hour pages (0 average, 1 minimum, 2 maximum).
 */
public class DataSearchCondition {

	private String nodeId;
	private String houseName;
	private String location;
	private int type;
	private Date from;
	private Date to;

	public String getNodeId() {
		return nodeId;
	}

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}

	public String getHouseName() {
		return houseName;
	}

	public void setHouseName(String houseName) {
		this.houseName = houseName;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public Date getFrom() {
		return from;
	}

	public void setFrom(Date from) {
		this.from = from;
	}

	public Date getTo() {
		return to;
	}

	public void setTo(Date to) {
		this.to = to;
	}

	/**
	 * The end of the 'to' day: local midnight of the following day, so the chosen day is included
	 * in full (the server's to is exclusive, as envinfomonitor's one-day query shows). Null when
	 * to is null.
	 */
	public Date getRealTo() {
		if (to == null) {
			return null;
		}
		// The default time zone is used, which matches the local midnight the days are stored at.
		Calendar cale = Calendar.getInstance();
		cale.setTime(to);
		// Clearing the time first means any hour on the day gives the same result. For example,
		// 15:20 on a day becomes that day's 00:00 and then the next day's 00:00.
		cale.set(Calendar.HOUR_OF_DAY, 0);
		cale.set(Calendar.MINUTE, 0);
		cale.set(Calendar.SECOND, 0);
		cale.set(Calendar.MILLISECOND, 0);
		// Adding to DATE rolls over months and years, so the last day of a month gives the first
		// of the next.
		cale.add(Calendar.DATE, 1);
		return cale.getTime();
	}
}
