/*
 * Stand-in for the monitoring service's API server, which can't be had here, written from the app's requests.
 */
package beldalor.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import beldalor.android.util.GsonUtil;

/**
 * Part of the stand-in for the monitoring service's API server (see MonitorServer): the nodes'
 * readings. The real service stores what its sensors send; here each value is made by a rule from
 * the node (id, house, monitors, status) and the time, one reading every "minutes" over the last
 * "days" days (data.json "readings"). A node in fault (status 1) went silent "faultHours" ago, one
 * of status 2 never reports. Hourly and daily statistics are computed from these readings.
 */
final class Readings {

	static final long HOUR = 3600000L, DAY = 24 * HOUR;

	/**
	 * Start of slot 0: local midnight "days" days before the server started.
	 */
	final long t0;

	/**
	 * Slot length in ms.
	 */
	final long step;

	private final long fault;

	private final List<JsonObject> nodes;

	Readings(JsonObject rule, List<JsonObject> nodes) {
		step = rule.get("minutes").getAsInt() * 60000L;
		fault = rule.get("faultHours").getAsLong() * HOUR;
		t0 = midnight(-rule.get("days").getAsInt());
		this.nodes = nodes;
	}

	/**
	 * The time now. Not System.currentTimeMillis(): Robolectric redirects that call to its own
	 * clock in the classes it loads, and this one may be among them.
	 */
	static long now() {
		return new Date().getTime();
	}

	/**
	 * Local midnight, days from today.
	 */
	static long midnight(int days) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		c.add(Calendar.DATE, days);
		return c.getTimeInMillis();
	}

	static String format(long time) {
		return new SimpleDateFormat(GsonUtil.DATE_FORMAT).format(new Date(time));
	}

	static long parse(String time) {
		try {
			return new SimpleDateFormat(GsonUtil.DATE_FORMAT).parse(time).getTime();
		} catch (java.text.ParseException e) {
			throw new IllegalArgumentException(time);
		}
	}

	static String[] monitors(JsonObject node) {
		String m = node.get("monitors").getAsString();
		return m.isEmpty() ? new String[0] : m.split(";");
	}

	/**
	 * Slots in one record of a type: 1 for realtime (0), an hour for 1-3, a day for 6-8.
	 */
	int size(int type) {
		if (type == 0) {
			return 1;
		}
		if (type >= 1 && type <= 3) {
			return (int) (HOUR / step);
		}
		if (type >= 6 && type <= 8) {
			return (int) (DAY / step);
		}
		throw new Actions.Fail(0, "统计类型错误");
	}

	/**
	 * The node's last slot, -1 when it has none.
	 */
	long last(JsonObject node) {
		int status = node.get("status").getAsInt();
		long end = status == 0 ? now() : status == 1 ? now() - fault : t0 - 1;
		return Math.max(-1, Math.floorDiv(end - t0, step));
	}

	/**
	 * The node's last record of a type, -1 when it has none.
	 */
	long lastRecord(JsonObject node, int type) {
		long l = last(node);
		return l < 0 ? -1 : l / size(type);
	}

	long time(long record, int type) {
		return t0 + record * size(type) * step;
	}

	/**
	 * The record of a type that holds a time (negative before the data).
	 */
	long record(long time, int type) {
		return Math.floorDiv(time - t0, size(type) * step);
	}

	/**
	 * Record ids grow with time, so a page can be held still by a maximal id.
	 */
	int id(JsonObject node, long record) {
		return (int) (record * nodes.size() + nodes.indexOf(node) + 1);
	}

	/**
	 * The node's values in a record, in the order of its monitors: the reading itself for type 0,
	 * else the average (1, 6), minimum (2, 7) or maximum (3, 8) of the record's readings.
	 */
	float[] values(JsonObject node, long record, int type) {
		String[] ms = monitors(node);
		int size = size(type);
		long from = record * size, to = Math.min(from + size - 1, last(node));
		float[] v = new float[ms.length];
		for (int i = 0; i < ms.length; i++) {
			double sum = 0, min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
			for (long s = from; s <= to; s++) {
				double x = raw(node, ms[i], s);
				sum += x;
				min = Math.min(min, x);
				max = Math.max(max, x);
			}
			int stat = type % 5;
			v[i] = round(stat == 2 ? min : stat == 3 ? max : sum / (to - from + 1));
		}
		return v;
	}

	/**
	 * One EnvInfo: tmid, time and values.
	 */
	JsonObject envInfo(JsonObject node, long record, int type) {
		JsonObject o = new JsonObject();
		o.addProperty("tmid", node.get("id").getAsInt());
		o.addProperty("time", format(time(record, type)));
		JsonArray a = new JsonArray();
		for (float f : values(node, record, type)) {
			a.add(f);
		}
		o.add("values", a);
		return o;
	}

	/**
	 * The node's latest reading, null when it has none.
	 */
	JsonObject latest(JsonObject node) {
		long l = last(node);
		return l < 0 ? null : envInfo(node, l, 0);
	}

	static float round(double v) {
		return Math.round(v * 10) / 10f;
	}

	/**
	 * The rule: a daily swing around a base that is warmer in a house than outdoors, with a little
	 * noise fixed by node, monitor and slot; an hour of rain most days.
	 */
	double raw(JsonObject node, String code, long slot) {
		int id = node.get("id").getAsInt();
		boolean inside = !node.get("house").getAsString().trim().isEmpty();
		double base = inside ? 19 + id % 3 : 14;
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(t0 + slot * step);
		double h = c.get(Calendar.HOUR_OF_DAY) + c.get(Calendar.MINUTE) / 60.0;
		int day = c.get(Calendar.DAY_OF_YEAR);
		double r = noise(id, code, slot);
		double temp = base + 6 * Math.sin(2 * Math.PI * (h - 9) / 24);
		double sun = Math.sin(Math.PI * (h - 6) / 13);
		switch (code) {
		case "ATP":
			return temp + 0.6 * r;
		case "AHM":
			return Math.min(99, 72 - 2 * (temp - base) + 3 * r);
		case "AIL":
			return sun <= 0 ? 0 : sun * (inside ? 30000 : 60000) + 300 * r;
		case "ACO":
			return 430 + 90 * Math.cos(2 * Math.PI * h / 24) + 10 * r;
		case "SMC":
			return 30 + 5 * Math.sin(2 * Math.PI * (day * 24 + h) / 72) + r;
		case "STP":
			return base - 2 + 3 * Math.sin(2 * Math.PI * (h - 11) / 24) + 0.3 * r;
		case "ARF":
			return (day * 5 + (int) h * 3) % 23 == 0 ? 0.4 + 0.3 * r : 0;
		case "AWS":
			return Math.max(0, 2.5 + 1.5 * Math.sin(2 * Math.PI * (h - 10) / 24) + 0.8 * r);
		case "AWD":
			return (540 + 90 * Math.sin(2 * Math.PI * (day * 24 + h) / 30) + 20 * r) % 360;
		default:
			return 50 + 10 * Math.sin(2 * Math.PI * h / 24) + r;
		}
	}

	/**
	 * A number in [-1, 1) fixed by its arguments.
	 */
	private static double noise(int id, String code, long slot) {
		long x = slot * 0x9E3779B97F4A7C15L + id * 0xBF58476D1CE4E5B9L + code.hashCode();
		x = (x ^ (x >>> 31)) * 0x94D049BB133111EBL;
		x ^= x >>> 29;
		return (x & 0xFFFFF) / (double) 0x80000 - 1;
	}
}
