/*
 * Stand-in for the monitoring service's API server, which can't be had here, written from the app's requests.
 */
package beldalor.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import beldalor.android.model.misc.Monitor;
import beldalor.android.util.MonitorUtil;

/**
 * Part of the stand-in for the monitoring service's API server (see MonitorServer): the actions
 * of api/api.aspx, each answered from data.json, the readings (Readings) and the request. A
 * request names its actions in "action", joined by "|"; the reply is {"ok":1, name: result...},
 * or {"ok":0,"msg":...} when one fails, or ok -1 when the session is unknown (ok 0 for valid). Alerts, device
 * commands, camera moves, reports and sessions are kept in memory.
 */
final class Actions {

	/**
	 * A failed action: ok 0 (failure) or -1 (not signed in).
	 */
	static final class Fail extends RuntimeException {
		final int ok;

		Fail(int ok, String msg) {
			super(msg);
			this.ok = ok;
		}
	}

	private static final int PERMIT_DEVICE = 0x10, PERMIT_ALERT = 0x20, PERMIT_CAMERA = 0x40;

	private final JsonObject data, user;
	private final List<JsonObject> regions, nodes, devices, alerts, cameras, maps, phones, commands;
	final Readings readings;
	private final Map<String, String> sessions = new HashMap<>();
	private final List<Map<String, String>> reports = new ArrayList<>();
	/** Per camera: pan and tilt in degrees, and the last PTZ command. */
	private final Map<Integer, int[]> views = new HashMap<>();
	private final Map<Integer, String> moves = new HashMap<>();

	Actions(JsonObject data) {
		this.data = data;
		user = data.getAsJsonObject("user");
		regions = list("regions");
		nodes = list("nodes");
		devices = list("devices");
		alerts = list("alerts");
		cameras = list("cameras");
		maps = list("maps");
		phones = list("phones");
		commands = list("commands");
		readings = new Readings(data.getAsJsonObject("readings"), nodes);
		for (JsonObject a : alerts) {
			a.addProperty("start", relative(a.get("start").getAsString()));
			a.addProperty("end", relative(a.get("end").getAsString()));
		}
		for (int i = 0; i < commands.size(); i++) {
			JsonObject c = commands.get(i);
			c.addProperty("id", i + 1);
			c.addProperty("sendTime", relative(c.get("sendTime").getAsString()));
		}
	}

	private List<JsonObject> list(String name) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonElement e : data.getAsJsonArray(name)) {
			l.add(e.getAsJsonObject());
		}
		return l;
	}

	/**
	 * "-1d", "+30d" or "-1d 08:00:00": a day counted from today, then the rest as is.
	 */
	private static String relative(String s) {
		if (!s.matches("[+-]\\d+d.*")) {
			return s;
		}
		int d = s.indexOf('d');
		return day(Integer.parseInt(s.substring(s.charAt(0) == '+' ? 1 : 0, d))) + s.substring(d + 1);
	}

	private static String day(int days) {
		return new SimpleDateFormat("yyyy-MM-dd").format(Readings.midnight(days));
	}

	/**
	 * The reply to one request (the form fields).
	 */
	synchronized JsonObject reply(Map<String, String> p) {
		JsonObject r = new JsonObject();
		r.addProperty("ok", 1);
		try {
			String names = p.get("action");
			if (empty(names)) {
				throw new Fail(0, "缺少功能点");
			}
			String auth = p.get("authId");
			for (String name : names.split("\\|")) {
				if (name.equals("login")) {
					auth = login(p);
					r.add(name, userAuth(auth));
				} else if (auth == null || !sessions.containsKey(auth)) {
					// valid refuses an unknown session (ok 0): the start and reload screens then open the login
					throw new Fail(name.equals("valid") ? 0 : -1, "登录已过期，请重新登录");
				} else {
					r.add(name, run(name, p, auth));
				}
			}
		} catch (Fail f) {
			r = new JsonObject();
			r.addProperty("ok", f.ok);
			r.addProperty("msg", f.getMessage());
		}
		return r;
	}

	private JsonElement run(String name, Map<String, String> p, String auth) {
		switch (name) {
		case "logout":
			sessions.remove(auth);
			return new JsonPrimitive("");
		case "valid":
			return userAuth(auth);
		case "appversion":
			return data.get("appVersion");
		case "report":
			return report(p);
		case "regionlist":
			return copy(regions, "id", "bmid", "name", "area", "photo", "flag");
		case "regiondetail":
			return copy(region(p), "name", "area", "bmid", "plantName", "principal", "experts", "desc");
		case "phonelist":
			return copy(phones, "name", "phone", "dept");
		case "nodelist":
			return nodeList(region(p));
		case "nodedetail":
			return node(find(nodes, "id", num(p, "nodeId"), "该节点"));
		case "realtimenode":
			return orNull(readings.latest(find(nodes, "id", num(p, "nodeId"), "该节点")));
		case "realtimeregion":
			return realtimeRegion(region(p));
		case "envinfo24":
			return envInfo24(find(nodes, "id", num(p, "nodeId"), "该节点"));
		case "envinfomaxid":
			return new JsonPrimitive(maxId(region(p), num(p, "type")));
		case "envinfopage":
			return envInfoPage(region(p), p);
		case "envinfomonitor":
			return envInfoMonitor(region(p), p);
		case "highlow":
			return highLow(region(p), p.get("monitor"));
		case "weatherpoint":
			return weatherPoint(region(p));
		case "devicelist":
			return copy(where(devices, "tmid", ids(where(nodes, "region", region(p).get("id").getAsInt()))),
					"id", "tmid", "name", "type", "typeName", "status", "location");
		case "devicemanual":
			return deviceManual(p);
		case "commandlatest":
			return commandLatest(find(devices, "id", num(p, "devId"), "该设备"));
		case "alertlist":
			return alertList(where(alerts, "regionId", region(p).get("id").getAsInt()));
		case "alertcurrent":
			return alertList(inAlarm());
		case "alertcheck":
			return new JsonPrimitive(inAlarm().size());
		case "alertdetail":
			return alert(find(alerts, "id", num(p, "alertId"), "该预警"));
		case "alertlog":
			return alertLog(find(alerts, "id", num(p, "alertId"), "该预警"));
		case "alertadd":
			return alertSave(null, p);
		case "alertedit":
			return alertSave(find(alerts, "id", num(p, "alertId"), "该预警"), p);
		case "alertdel":
			permit(PERMIT_ALERT);
			alerts.remove(find(alerts, "id", num(p, "alertId"), "该预警"));
			return new JsonPrimitive(p.get("alertId"));
		case "cameralist":
			return copy(where(cameras, "region", region(p).get("id").getAsInt()), "id", "name", "location", "ptz");
		case "cameraaction":
			return cameraAction(p);
		case "maplist":
			return copy(where(maps, "region", region(p).get("id").getAsInt()),
					"type", "name", "level0", "level1", "points0", "points1", "points2");
		default:
			throw new Fail(0, "不支持的功能点：" + name);
		}
	}

	// ---- sessions

	/**
	 * The password can't be checked (it is encrypted with a key whose private half is not here):
	 * any "user" value signs in as the data's user with a new authId.
	 */
	private String login(Map<String, String> p) {
		if (empty(p.get("user"))) {
			throw new Fail(0, "请输入用户名和密码");
		}
		String auth = UUID.randomUUID().toString().replace("-", "");
		sessions.put(auth, String.valueOf(p.get("deviceId")));
		return auth;
	}

	private JsonObject userAuth(String auth) {
		JsonObject o = copy(user, "permit", "phone");
		o.addProperty("authId", auth);
		return o;
	}

	private void permit(int bit) {
		if ((user.get("permit").getAsInt() & bit) == 0) {
			throw new Fail(0, "没有操作权限");
		}
	}

	private JsonElement report(Map<String, String> p) {
		if (empty(p.get("content"))) {
			throw new Fail(0, "内容不能为空");
		}
		num(p, "type");
		reports.add(p);
		return new JsonPrimitive(String.valueOf(reports.size()));
	}

	// ---- helpers

	static boolean empty(String s) {
		return s == null || s.trim().isEmpty();
	}

	static int num(Map<String, String> p, String name) {
		try {
			return Integer.parseInt(p.get(name).trim());
		} catch (RuntimeException e) {
			throw new Fail(0, "参数错误：" + name);
		}
	}

	private static double dbl(Map<String, String> p, String name) {
		try {
			return Double.parseDouble(p.get(name).trim().replace(',', '.'));
		} catch (RuntimeException e) {
			throw new Fail(0, "参数错误：" + name);
		}
	}

	/**
	 * A "yyyy-MM-dd" parameter as local midnight, or dflt when it is not sent.
	 */
	private static long date(Map<String, String> p, String name, long dflt) {
		if (empty(p.get(name))) {
			return dflt;
		}
		try {
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
			f.setLenient(false);
			return f.parse(p.get(name).trim()).getTime();
		} catch (Exception e) {
			throw new Fail(0, "日期格式错误：" + name);
		}
	}

	private static JsonObject find(List<JsonObject> l, String key, int value, String what) {
		for (JsonObject o : l) {
			if (o.get(key).getAsInt() == value) {
				return o;
			}
		}
		throw new Fail(0, "没有找到" + what);
	}

	private static List<JsonObject> where(List<JsonObject> l, String key, Object... values) {
		List<JsonObject> r = new ArrayList<>();
		List<Object> vs = Arrays.asList(values);
		for (JsonObject o : l) {
			if (vs.contains(o.get(key).getAsInt())) {
				r.add(o);
			}
		}
		return r;
	}

	private static Object[] ids(List<JsonObject> l) {
		Object[] r = new Object[l.size()];
		for (int i = 0; i < r.length; i++) {
			r[i] = l.get(i).get("id").getAsInt();
		}
		return r;
	}

	private static JsonObject copy(JsonObject o, String... keys) {
		JsonObject r = new JsonObject();
		for (String k : keys) {
			r.add(k, o.get(k).deepCopy());
		}
		return r;
	}

	private static JsonArray copy(List<JsonObject> l, String... keys) {
		JsonArray a = new JsonArray();
		for (JsonObject o : l) {
			a.add(copy(o, keys));
		}
		return a;
	}

	private static JsonElement orNull(JsonElement e) {
		return e == null ? JsonNull.INSTANCE : e;
	}

	private JsonObject region(Map<String, String> p) {
		return find(regions, "id", num(p, "regionId"), "该基地");
	}

	private List<JsonObject> regionNodes(JsonObject region) {
		return where(nodes, "region", region.get("id").getAsInt());
	}

	private static String str(JsonObject o, String key) {
		return o.get(key).getAsString();
	}

	// ---- nodes and readings

	private JsonArray nodeList(JsonObject region) {
		JsonArray a = new JsonArray();
		for (JsonObject n : regionNodes(region)) {
			a.add(node(n));
		}
		return a;
	}

	private JsonObject node(JsonObject n) {
		JsonObject o = copy(n, "id", "house", "location", "monitors", "type", "status", "description");
		o.add("bmid", find(regions, "id", n.get("region").getAsInt(), "该基地").get("bmid"));
		long last = readings.last(n);
		o.addProperty("lastUpdate", last < 0 ? "" : Readings.format(readings.time(last, 0)));
		return o;
	}

	private JsonArray realtimeRegion(JsonObject region) {
		JsonArray a = new JsonArray();
		for (JsonObject n : regionNodes(region)) {
			JsonObject ei = readings.latest(n);
			if (ei != null) {
				a.add(ei);
			}
		}
		return a;
	}

	/**
	 * The hourly records (averages) of the last 24 hours, newest first.
	 */
	private JsonArray envInfo24(JsonObject n) {
		JsonArray a = new JsonArray();
		for (long r = readings.lastRecord(n, 1); r >= 0 && r > readings.record(Readings.now() - Readings.DAY, 1); r--) {
			a.add(readings.envInfo(n, r, 1));
		}
		return a;
	}

	private int maxId(JsonObject region, int type) {
		int max = 0;
		for (JsonObject n : regionNodes(region)) {
			long r = readings.lastRecord(n, type);
			if (r >= 0) {
				max = Math.max(max, readings.id(n, r));
			}
		}
		return max;
	}

	/**
	 * Records of a type, newest first, of the region's nodes matching house, location (part of)
	 * and node ids (the "nodeId" text: ids split by commas or spaces), from (a day) up to to
	 * (exclusive), with ids up to maxId when above 0; page pageNum (from 1) of pageSize.
	 */
	private JsonArray envInfoPage(JsonObject region, Map<String, String> p) {
		int type = num(p, "type"), maxId = num(p, "maxId"), size = num(p, "pageSize"), page = num(p, "pageNum");
		if (size <= 0 || page <= 0) {
			throw new Fail(0, "分页参数错误");
		}
		String house = p.get("house"), location = p.get("location"), pattern = p.get("nodeId");
		Set<String> ids = empty(pattern) ? null : new HashSet<>(Arrays.asList(pattern.trim().split("[,，\\s]+")));
		List<JsonObject> ns = new ArrayList<>();
		long top = -1;
		for (JsonObject n : regionNodes(region)) {
			if ((empty(house) || str(n, "house").trim().equals(house.trim()))
					&& (empty(location) || str(n, "location").contains(location.trim()))
					&& (ids == null || ids.contains(n.get("id").getAsString()))) {
				ns.add(0, n);
				top = Math.max(top, readings.lastRecord(n, type));
			}
		}
		long from = Math.max(0, readings.record(date(p, "from", readings.t0), type));
		long to = date(p, "to", Long.MAX_VALUE);
		int skip = (page - 1) * size;
		JsonArray a = new JsonArray();
		for (long r = top; r >= from && a.size() < size; r--) {
			if (readings.time(r, type) >= to) {
				continue;
			}
			for (JsonObject n : ns) {
				if (r <= readings.lastRecord(n, type) && (maxId <= 0 || readings.id(n, r) <= maxId)
						&& skip-- <= 0 && a.size() < size) {
					a.add(readings.envInfo(n, r, type));
				}
			}
		}
		return a;
	}

	/**
	 * One monitor (its position in the node's monitors) of one node: time and value of the records
	 * of a type from "from" up to "to" (exclusive).
	 */
	private JsonArray envInfoMonitor(JsonObject region, Map<String, String> p) {
		JsonObject n = find(regionNodes(region), "id", num(p, "nodeId"), "该节点");
		int m = num(p, "monitor"), type = num(p, "type");
		if (m < 0 || m >= Readings.monitors(n).length) {
			throw new Fail(0, "没有找到该监测项");
		}
		long to = date(p, "to", Long.MAX_VALUE);
		JsonArray a = new JsonArray();
		long last = readings.lastRecord(n, type);
		for (long r = Math.max(0, readings.record(date(p, "from", readings.t0), type)); r <= last; r++) {
			if (readings.time(r, type) < to) {
				JsonObject o = new JsonObject();
				o.addProperty("time", Readings.format(readings.time(r, type)));
				o.addProperty("value", readings.values(n, r, type)[m]);
				a.add(o);
			}
		}
		return a;
	}

	/**
	 * Today's highest and lowest reading of a monitor over the region's nodes; empty when none has
	 * it.
	 */
	private JsonArray highLow(JsonObject region, String code) {
		float hi = -Float.MAX_VALUE, lo = Float.MAX_VALUE;
		for (JsonObject n : regionNodes(region)) {
			int j = Arrays.asList(Readings.monitors(n)).indexOf(code);
			for (long s = Math.max(0, readings.record(Readings.midnight(0), 0)); j >= 0 && s <= readings.last(n); s++) {
				float v = readings.values(n, s, 0)[j];
				hi = Math.max(hi, v);
				lo = Math.min(lo, v);
			}
		}
		JsonArray a = new JsonArray();
		if (hi >= lo) {
			a.add(hi);
			a.add(lo);
		}
		return a;
	}

	/**
	 * The latest reading of the region's first outdoor node (no house), one EnvInfoDetail per
	 * monitor; empty when the region has none.
	 */
	private JsonArray weatherPoint(JsonObject region) {
		JsonArray a = new JsonArray();
		for (JsonObject n : regionNodes(region)) {
			long last = readings.last(n);
			if (!str(n, "house").trim().isEmpty() || last < 0) {
				continue;
			}
			String[] ms = Readings.monitors(n);
			float[] v = readings.values(n, last, 0);
			for (int j = 0; j < ms.length; j++) {
				Monitor m = MonitorUtil.get(ms[j]);
				if (m != null) {
					JsonObject o = new JsonObject();
					o.addProperty("code", m.getCode());
					o.addProperty("name", m.getName());
					o.addProperty("shortName", m.getShortName());
					o.addProperty("unit", m.getUnit());
					o.addProperty("value", v[j]);
					a.add(o);
				}
			}
			break;
		}
		return a;
	}

	// ---- devices

	/**
	 * open: 0 close, 1 open up, 2 open down; time: seconds, 1 to 3600.
	 */
	private JsonElement deviceManual(Map<String, String> p) {
		JsonObject d = find(devices, "id", num(p, "devId"), "该设备");
		permit(PERMIT_DEVICE);
		int open = num(p, "open"), time = num(p, "time");
		if (d.get("status").getAsInt() != 0) {
			throw new Fail(0, "设备故障，暂时无法控制");
		}
		if (open < 0 || open > 2) {
			throw new Fail(0, "控制指令错误");
		}
		if (time < 1 || time > 3600) {
			throw new Fail(0, "持续时间错误");
		}
		JsonObject c = new JsonObject();
		c.addProperty("id", commands.size() + 1);
		c.add("devId", d.get("id"));
		c.addProperty("open", open);
		c.addProperty("time", time);
		c.addProperty("sendTime", Readings.format(Readings.now()));
		commands.add(c);
		return new JsonPrimitive(c.get("id").getAsString());
	}

	/**
	 * The device's commands, newest first; status tells whether the command is still running.
	 */
	private JsonArray commandLatest(JsonObject d) {
		JsonArray a = new JsonArray();
		List<JsonObject> l = where(commands, "devId", d.get("id").getAsInt());
		for (int i = l.size() - 1; i >= 0; i--) {
			JsonObject c = l.get(i);
			JsonObject o = copy(c, "open", "time", "sendTime");
			long end = Readings.parse(str(c, "sendTime")) + c.get("time").getAsInt() * 1000L;
			o.addProperty("status", c.get("open").getAsInt() == 0 ? "已关闭" : end > Readings.now() ? "执行中" : "已完成");
			a.add(o);
		}
		return a;
	}

	// ---- alerts

	private List<JsonObject> inAlarm() {
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject a : alerts) {
			if (status(a) == 4) {
				l.add(a);
			}
		}
		return l;
	}

	private JsonArray alertList(List<JsonObject> l) {
		JsonArray r = new JsonArray();
		for (JsonObject a : l) {
			r.add(alert(a));
		}
		return r;
	}

	/**
	 * An AlertInfo: the rule, the names of its phones (from the phone list), its status (AlertUtil:
	 * 0 disabled, 1 not started, 2 ended, 3 normal, 4 in alarm) and the value that raised it.
	 */
	private JsonObject alert(JsonObject a) {
		JsonObject o = copy(a, "id", "regionId", "phone", "location", "category", "symbol", "limit", "method",
				"start", "end", "desc", "disabled");
		StringBuilder users = new StringBuilder();
		for (String ph : str(a, "phone").split(",")) {
			String name = ph;
			for (JsonObject u : phones) {
				if (str(u, "phone").equals(ph)) {
					name = str(u, "name");
				}
			}
			users.append(users.length() > 0 ? "," : "").append(name);
		}
		o.addProperty("users", users.toString());
		int status = status(a);
		o.addProperty("status", status);
		o.addProperty("value", status == 4 ? alarm(a, readings.record(Readings.now(), 0)) : "");
		return o;
	}

	private int status(JsonObject a) {
		String today = day(0);
		if (a.get("disabled").getAsInt() != 0) {
			return 0;
		}
		if (!str(a, "start").isEmpty() && str(a, "start").compareTo(today) > 0) {
			return 1;
		}
		if (!str(a, "end").isEmpty() && str(a, "end").compareTo(today) < 0) {
			return 2;
		}
		return alarm(a, readings.record(Readings.now(), 0)) != null ? 4 : 3;
	}

	/**
	 * The value (with unit) of the first node at the alert's location (house and location) whose
	 * reading in the slot meets the condition; null when none does.
	 */
	private String alarm(JsonObject a, long slot) {
		String code = str(a, "category");
		double limit = a.get("limit").getAsDouble();
		for (JsonObject n : where(nodes, "region", a.get("regionId").getAsInt())) {
			int j = Arrays.asList(Readings.monitors(n)).indexOf(code);
			if (j < 0 || slot > readings.last(n) || slot < 0
					|| !(str(n, "house").trim() + str(n, "location").trim()).equals(str(a, "location"))) {
				continue;
			}
			double v = Readings.round(readings.raw(n, code, slot));
			int c = Double.compare(v, limit);
			int symbol = a.get("symbol").getAsInt();
			if (symbol == 1 ? c > 0 : symbol == 2 ? c >= 0 : symbol == 3 ? c == 0 : symbol == 4 ? c <= 0 : c < 0) {
				String unit = MonitorUtil.getUnit(code);
				return String.format("%." + MonitorUtil.getPrecision(code) + "f", v) + (unit == null ? "" : unit);
			}
		}
		return null;
	}

	/**
	 * The alert's history over the readings, newest first: 2 when its condition began to hold, 1
	 * when it stopped, within its days; none while disabled.
	 */
	private JsonArray alertLog(JsonObject a) {
		JsonArray r = new JsonArray();
		if (a.get("disabled").getAsInt() != 0) {
			return r;
		}
		Map<String, String> p = new HashMap<>();
		p.put("start", str(a, "start"));
		p.put("end", str(a, "end"));
		long from = Math.max(0, readings.record(date(p, "start", readings.t0), 0));
		long to = Math.min(readings.record(Readings.now(), 0), readings.record(date(p, "end", readings.t0 + 3650 * Readings.DAY) + Readings.DAY, 0) - 1);
		boolean on = false;
		for (long s = from; s <= to; s++) {
			if ((alarm(a, s) != null) != on) {
				on = !on;
				JsonObject o = new JsonObject();
				o.addProperty("time", Readings.format(readings.time(s, 0)));
				o.addProperty("status", on ? 2 : 1);
				r.add(o);
			}
		}
		JsonArray rev = new JsonArray();
		for (int i = r.size() - 1; i >= 0; i--) {
			rev.add(r.get(i));
		}
		return rev;
	}

	/**
	 * alertadd (a null) or alertedit: checks every field, then stores them.
	 */
	private JsonElement alertSave(JsonObject a, Map<String, String> p) {
		permit(PERMIT_ALERT);
		int regionId = a == null ? region(p).get("id").getAsInt() : a.get("regionId").getAsInt();
		String phone = p.get("phone");
		if (phone == null || !phone.matches("1\\d{10}(,1\\d{10})*")) {
			throw new Fail(0, "手机号码格式错误");
		}
		if (empty(p.get("location"))) {
			throw new Fail(0, "请填写预警位置");
		}
		if (MonitorUtil.get(p.get("category")) == null) {
			throw new Fail(0, "预警类别错误");
		}
		int symbol = num(p, "compare"), method = num(p, "alertMethod"), disabled = num(p, "disabled");
		double limit = dbl(p, "limit");
		if (symbol < 1 || symbol > 5 || method < 1 || method > 3 || disabled < 0 || disabled > 1) {
			throw new Fail(0, "预警条件错误");
		}
		long start = date(p, "startTime", 0), end = date(p, "endTime", Long.MAX_VALUE);
		if (start > end) {
			throw new Fail(0, "开始日期不能晚于结束日期");
		}
		if (a == null) {
			a = new JsonObject();
			int id = 0;
			for (JsonObject o : alerts) {
				id = Math.max(id, o.get("id").getAsInt());
			}
			a.addProperty("id", id + 1);
			a.addProperty("regionId", regionId);
			alerts.add(a);
		}
		a.addProperty("phone", phone);
		a.addProperty("location", p.get("location").trim());
		a.addProperty("category", p.get("category"));
		a.addProperty("symbol", symbol);
		a.addProperty("limit", limit);
		a.addProperty("method", method);
		a.addProperty("start", empty(p.get("startTime")) ? "" : p.get("startTime").trim());
		a.addProperty("end", empty(p.get("endTime")) ? "" : p.get("endTime").trim());
		a.addProperty("desc", p.get("description") == null ? "" : p.get("description"));
		a.addProperty("disabled", disabled);
		return new JsonPrimitive(a.get("id").getAsString());
	}

	// ---- cameras

	/**
	 * left, right, up, down (a step of speed / 6 degrees, speed from cameraParam) or stop; only a
	 * PTZ camera takes them.
	 */
	private JsonElement cameraAction(Map<String, String> p) {
		JsonObject c = find(cameras, "id", num(p, "cameraId"), "该摄像头");
		permit(PERMIT_CAMERA);
		if (c.get("ptz").getAsInt() <= 0) {
			throw new Fail(0, "该摄像头不支持云台控制");
		}
		String act = String.valueOf(p.get("cameraAct"));
		int i = Arrays.asList("left", "right", "up", "down", "stop").indexOf(act);
		if (i < 0) {
			throw new Fail(0, "不支持的云台操作：" + act);
		}
		int speed = i == 4 ? 0 : num(p, "cameraParam"), step = Math.max(1, speed / 6);
		int[] v = view(c.get("id").getAsInt());
		if (i < 2) {
			v[0] = Math.max(-170, Math.min(170, v[0] + (i == 0 ? -step : step)));
		} else if (i < 4) {
			v[1] = Math.max(-30, Math.min(30, v[1] + (i == 2 ? step : -step)));
		}
		moves.put(c.get("id").getAsInt(), act + (i == 4 ? "" : " " + speed) + " @ " + Readings.format(Readings.now()).substring(11));
		return new JsonPrimitive(act);
	}

	/**
	 * The camera's pan and tilt (degrees).
	 */
	synchronized int[] view(int camera) {
		return views.computeIfAbsent(camera, k -> new int[2]);
	}

	/**
	 * The camera's last PTZ command, null when none.
	 */
	synchronized String lastMove(int camera) {
		return moves.get(camera);
	}

	synchronized JsonObject camera(int id) {
		for (JsonObject c : cameras) {
			if (c.get("id").getAsInt() == id) {
				return c;
			}
		}
		return null;
	}

	synchronized JsonObject photoRegion(String file) {
		for (JsonObject r : regions) {
			if (str(r, "photo").equals(file)) {
				return r;
			}
		}
		return null;
	}
}
