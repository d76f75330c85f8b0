/*
 * Stand-in for the monitoring service's API server, which can't be had here, written from the app's requests.
 */
package beldalor.stub.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import beldalor.android.api.ApiConst;

/**
 * Stand-in for the monitoring service's API server, which can't be had here; written from the
 * app's requests (api/DefaultInvoker, api/actions, the model classes). It answers, for the host of
 * ApiConst only: POST api/api.aspx (the actions, see Actions), GET api/camera.aspx?id=&deviceid=
 * (a JPEG still of the camera: its name, the time and its last PTZ command), GET photos/&lt;file&gt;
 * and photos/&lt;name&gt;.blur.&lt;ext&gt; (a region's photo and its blurred copy) and GET
 * mobile/beldalor-app.apk (a file that is not a package of this app). Any other host or path gets
 * 404. Its data is data.json on the class path.
 * <p>
 * start() runs it in-process on 127.0.0.1 with a free port and points the JVM's HTTP proxy at it,
 * so the app's own URLs reach it unchanged.
 */
public final class MonitorServer {

	/**
	 * System property holding the running server's port and request log, in JDK types only, so
	 * code in another class loader (Robolectric's) finds the same server.
	 */
	private static final String KEY = "beldalor.stub.server";

	private static final String HOST = URI.create(ApiConst.API_URL_ROOT).getHost();

	private final Actions actions;

	/**
	 * Every request for HOST, oldest first: its query and form fields, and "_path".
	 */
	private final List<Map<String, String>> log = Collections.synchronizedList(new ArrayList<>());

	private MonitorServer() {
		actions = new Actions(JsonParser.parseReader(new InputStreamReader(
				MonitorServer.class.getResourceAsStream("/data.json"), StandardCharsets.UTF_8)).getAsJsonObject());
	}

	/**
	 * Starts the server once per JVM and sets http.proxyHost/http.proxyPort to it (clearing
	 * http.nonProxyHosts). Returns its port.
	 */
	@SuppressWarnings("unchecked")
	public static synchronized int start() {
		Map<String, Object> h = (Map<String, Object>) System.getProperties().get(KEY);
		if (h == null) {
			try {
				System.setProperty("java.awt.headless", "true");
				MonitorServer s = new MonitorServer();
				HttpServer hs = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
				hs.createContext("/", s::handle);
				hs.setExecutor(Executors.newCachedThreadPool(r -> {
					Thread t = new Thread(r, "monitor-stub");
					t.setDaemon(true);
					return t;
				}));
				// started from a daemon thread, so its dispatcher thread is one too
				Thread t = new Thread(hs::start);
				t.setDaemon(true);
				t.start();
				t.join();
				h = new HashMap<>();
				h.put("port", hs.getAddress().getPort());
				h.put("log", s.log);
				System.getProperties().put(KEY, h);
			} catch (IOException | InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		int port = (Integer) h.get("port");
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		System.setProperty("http.nonProxyHosts", "");
		return port;
	}

	/**
	 * What the server has received so far (see log); starts it when needed.
	 */
	@SuppressWarnings("unchecked")
	public static List<Map<String, String>> received() {
		start();
		return (List<Map<String, String>>) ((Map<String, Object>) System.getProperties().get(KEY)).get("log");
	}

	private static String path(String url) {
		return url.substring(ApiConst.API_URL_ROOT.length() - 1).replaceFirst("\\?.*", "");
	}

	private static Map<String, String> form(String s) {
		Map<String, String> m = new LinkedHashMap<>();
		if (s != null && !s.isEmpty()) {
			for (String kv : s.split("&")) {
				int i = kv.indexOf('=');
				m.put(i < 0 ? kv : kv.substring(0, i),
						i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
			}
		}
		return m;
	}

	private void handle(HttpExchange x) throws IOException {
		try {
			URI u = x.getRequestURI();
			String host = u.getHost() != null ? u.getHost() : String.valueOf(x.getRequestHeaders().getFirst("Host"));
			String path = u.getPath();
			if (!HOST.equalsIgnoreCase(host.replaceFirst(":\\d+$", ""))) {
				send(x, 404, "text/plain", "Not Found".getBytes());
				return;
			}
			Map<String, String> p = form(u.getRawQuery());
			boolean post = x.getRequestMethod().equals("POST");
			if (post) {
				p.putAll(form(new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
			}
			p.put("_path", path);
			log.add(p);
			String photos = path(ApiConst.PHOTO_URL);
			JsonObject cam = actions.camera(p.getOrDefault("id", "").matches("\\d{1,9}") ? Integer.parseInt(p.get("id")) : -1);
			if (post && path.equals(path(ApiConst.API_URL))) {
				send(x, 200, "application/json; charset=utf-8",
						actions.reply(p).toString().getBytes(StandardCharsets.UTF_8));
			} else if (path.equals(path(ApiConst.CAMERA_URL)) && cam != null) {
				send(x, 200, "image/jpeg", cameraImage(cam));
			} else if (path.equals(path(ApiConst.APP_DOWN_URL))) {
				send(x, 200, "application/vnd.android.package-archive", notAnApk());
			} else if (path.startsWith(photos) && photo(path.substring(photos.length())) != null) {
				String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
				send(x, 200, ext.equals("png") ? "image/png" : "image/jpeg", photo(path.substring(photos.length())));
			} else {
				send(x, 404, "text/plain", "Not Found".getBytes());
			}
		} catch (RuntimeException e) {
			send(x, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			x.close();
		}
	}

	private static void send(HttpExchange x, int code, String type, byte[] body) throws IOException {
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(code, body.length);
		try (OutputStream o = x.getResponseBody()) {
			o.write(body);
		}
	}

	private static byte[] write(BufferedImage im, String format) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(im, format, out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	/**
	 * The camera's view: sky and fields with a row of greenhouses, moved by its pan and tilt; dark
	 * at night. A caption gives its name (or "Camera id" when no font here has the glyphs), the
	 * time and its last PTZ command.
	 */
	private byte[] cameraImage(JsonObject cam) {
		int id = cam.get("id").getAsInt(), w = 640, h = 360;
		int[] v = actions.view(id);
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		boolean day = hour >= 6 && hour < 19;
		BufferedImage im = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = im.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		int horizon = 210 + v[1] * 4;
		g.setColor(day ? new Color(0x8EC9EE) : new Color(0x18203A));
		g.fillRect(0, 0, w, horizon);
		g.setColor(day ? new Color(0x5E9E34) : new Color(0x243A18));
		g.fillRect(0, horizon, w, h - horizon);
		for (int a = -180; a <= 180; a += 40) {
			int x = w / 2 + (a - v[0]) * 8;
			g.setColor(day ? new Color(0xE6EEF0) : new Color(0x6A7078));
			g.fillArc(x - 90, horizon - 60, 180, 120, 0, 180);
			g.setColor(new Color(0x4A5560));
			g.drawString(String.valueOf((a + 360) % 360), x - 8, horizon + 20);
		}
		g.setColor(new Color(0, 0, 0, 160));
		g.fillRect(0, 0, w, 88);
		g.setColor(Color.WHITE);
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 20));
		String name = cam.get("name").getAsString();
		String move = actions.lastMove(id);
		g.drawString(g.getFont().canDisplayUpTo(name) < 0 ? name : "Camera " + id, 12, 26);
		g.drawString(Readings.format(Readings.now()), 12, 54);
		g.drawString("PTZ: " + (cam.get("ptz").getAsInt() <= 0 ? "fixed" : move == null ? "-" : move), 12, 80);
		g.dispose();
		return write(im, "jpg");
	}

	/**
	 * A region's photo (fields in stripes under a sky, coloured by region), or its blurred copy
	 * for "name.blur.ext"; null for any other file.
	 */
	private byte[] photo(String file) {
		boolean blur = file.matches(".+\\.blur\\.[^.]+");
		String ext = file.substring(file.lastIndexOf('.') + 1).toLowerCase();
		JsonObject region = actions.photoRegion(blur ? file.replace(".blur.", ".") : file);
		if (region == null) {
			return null;
		}
		int id = region.get("id").getAsInt(), w = 480, h = 320;
		BufferedImage im = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = im.createGraphics();
		g.setColor(new Color(0x9CCBE8));
		g.fillRect(0, 0, w, h / 3);
		for (int i = 0; i < 8; i++) {
			g.setColor(Color.getHSBColor((id * 0.17f + i * 0.03f) % 1, 0.55f, 0.45f + (i % 2) * 0.2f));
			g.fillRect(0, h / 3 + i * (h * 2 / 3) / 8, w, h / 12 + 1);
		}
		g.setColor(new Color(0xF4E9C8));
		g.fillOval(w - 110 - id * 40, 20, 60, 60);
		g.dispose();
		if (blur) {
			BufferedImage small = new BufferedImage(w / 16, h / 16, BufferedImage.TYPE_INT_RGB);
			g = small.createGraphics();
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			g.drawImage(im, 0, 0, w / 16, h / 16, null);
			g = im.createGraphics();
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			g.drawImage(small, 0, 0, w, h, null);
			g.dispose();
		}
		return write(im, ext.equals("png") ? "png" : "jpg");
	}

	/**
	 * A zip holding a note: not a package of this app, so DownloadService's check deletes it.
	 */
	private static byte[] notAnApk() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream z = new ZipOutputStream(out)) {
			z.putNextEntry(new ZipEntry("README.txt"));
			z.write(("Stand-in download of the monitor server stub, " + Readings.format(Readings.now())
					+ ": not an Android package.\n").getBytes(StandardCharsets.UTF_8));
		}
		return out.toByteArray();
	}
}
