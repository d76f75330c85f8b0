/*
 * Mutable holder pairing a node id and reading time with its converted details. setList keeps the
 * given list itself, not a copy.
 */
package beldalor.android.model.envinfo;

import java.util.Date;
import java.util.List;

/**
 * A node's reading split into one EnvInfoDetail per known monitor (MonitorUtil.convert).
 */
public class EnvInfoNode {

	private int tmid;
	private Date time;
	private List<EnvInfoDetail> list;

	public int getTmid() {
		return tmid;
	}

	public void setTmid(int tmid) {
		this.tmid = tmid;
	}

	public Date getTime() {
		return time;
	}

	public void setTime(Date time) {
		this.time = time;
	}

	public List<EnvInfoDetail> getList() {
		return list;
	}

	public void setList(List<EnvInfoDetail> list) {
		this.list = list;
	}
}
