/*
 * Checks MapActivity's region map against the server's maplist data. open builds the activity with
 * the extras the realtime tab sends. shown zooms the map and collects the snippets of the visible
 * markers. pixel paints the map and reads the colour at a geographic point, which tells a drawn
 * polygon from an empty map. Together they show which overlays each zoom level picks, the map type
 * spinner, the screen with no region, and a reload after a failed load.
 */
package beldalor.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import beldalor.android.test.ServerRule;

/**
 * The region's map: maplist items as markers and polygons by zoom level, the map type, a failed
 * load and no region.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapActivityTest {

	@Rule
	public ServerRule server = new ServerRule();

	/**
	 * Opens the map with the extras the realtime tab sends; none for id 0.
	 */
	static MapActivity open(int id) {
		// With id 0 no extras are added, which is how the screen with no region is reached.
		Intent intent = new Intent(App.getApp(), MapActivity.class);
		if (id > 0) {
			intent.putExtra("beldalor.android.app.REGION_ID", id);
			intent.putExtra("beldalor.android.app.REGION_NAME", "东湖蔬菜基地");
		}
		return Robolectric.buildActivity(MapActivity.class, intent).setup().get();
	}

	static AMap map(MapActivity activity) {
		return ((MapView) activity.findViewById(R.id.map_main)).getMap();
	}

	/**
	 * The names (snippets) of the visible markers on screen, after moving to the zoom level.
	 */
	static List<String> shown(MapActivity activity, float zoom) {
		map(activity).moveCamera(CameraUpdateFactory.zoomTo(zoom));
		// Lets the map settle after the zoom before its markers are read.
		ServerRule.await(() -> true);
		List<String> names = new ArrayList<String>();
		for (Marker m : map(activity).getMapScreenMarkers()) {
			// Hidden markers stay on the map, so only visible ones count. The snippet holds the
			// item's name.
			if (m.isVisible()) names.add(m.getSnippet());
		}
		return names;
	}

	/**
	 * The drawn map's colour at the point: a polygon's blue fill, or the grey of an empty map.
	 */
	static int pixel(MapActivity activity, LatLng p) {
		View view = activity.findViewById(R.id.map_main);
		Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(b));
		// Turns the point into screen pixels on the same projection the map was drawn with.
		android.graphics.Point s = map(activity).getProjection().toScreenLocation(p);
		return b.getPixel(s.x, s.y + 10);
	}

	@Test
	public void showsTheRegionItemsCentredOnItsOutline() {
		ServerRule.signIn();
		MapActivity activity = open(1);
		View status = activity.findViewById(R.id.map_text);
		// The status view hides once the map data has loaded.
		ServerRule.await(() -> status.getVisibility() == View.GONE);
		assertEquals("1", ServerRule.last("maplist").get("regionId"));
		assertEquals("东湖蔬菜基地地图", activity.getSupportActionBar().getTitle().toString());

		LatLng centre = map(activity).getCameraPosition().target;
		// The camera is centred on the region's outline.
		assertEquals(30.42, centre.latitude, 1e-4);
		assertEquals(114.31, centre.longitude, 1e-4);
		// zoom 10: the region's point (its name from the intent) and the always-shown station
		assertEquals(List.of("东湖蔬菜基地", "[5]气象站"), shown(activity, 10));
		int empty = pixel(activity, centre);
		// Blue barely above red means grey, so no polygon is drawn at zoom 10.
		assertTrue(Color.blue(empty) - Color.red(empty) < 20);
		// zoom 14: the outline polygon and the houses' points
		assertEquals(List.of("1号大棚", "2号大棚", "[5]气象站"), shown(activity, 14));
		int outline = pixel(activity, centre);
		// Blue well above red means the outline's blue fill is drawn at zoom 14.
		assertTrue(Color.blue(outline) - Color.red(outline) > 60);

		Spinner type = (Spinner) activity.findViewById(R.id.map_type);
		// Position 1 is satellite and position 0 is normal. The change shows up later, so it is
		// polled.
		type.setSelection(1);
		ServerRule.await(() -> map(activity).getMapType() == AMap.MAP_TYPE_SATELLITE);
		type.setSelection(0);
		ServerRule.await(() -> map(activity).getMapType() == AMap.MAP_TYPE_NORMAL);
	}

	/**
	 * MapItem.changeZoom: slot 0 up to level0 (13), slot 1 above it up to level1 (15), slot 2
	 * above level1 or always when level1 is -1 (the station).
	 */
	@Test
	public void zoomLevelsPickEachItemsOverlay() {
		ServerRule.signIn();
		MapActivity activity = open(1);
		ServerRule.await(() -> activity.findViewById(R.id.map_text).getVisibility() == View.GONE);
		// Per the thresholds above, zoom 13 is still in slot 0, and zooms 14 and 15 use slot 1.
		assertEquals(List.of("东湖蔬菜基地", "[5]气象站"), shown(activity, 13));
		assertEquals(List.of("1号大棚", "2号大棚", "[5]气象站"), shown(activity, 14));
		assertEquals(List.of("1号大棚", "2号大棚", "[5]气象站"), shown(activity, 15));
		// zoom 16: the nodes (the station is now off screen)
		assertEquals(List.of("[1]1号大棚东侧", "[2]1号大棚西侧", "[3]2号大棚中部", "[4]2号大棚北侧"), shown(activity, 16));
		// and the houses' polygons over the outline's
		int house = pixel(activity, new LatLng(30.4207, 114.3080));
		// A house polygon drawn over the outline gives a deeper blue than the outline alone.
		assertTrue(Color.red(house) < 110 && Color.blue(house) > 200);
	}

	@Test
	public void aFailedLoadReloadsOnTapAndNoRegionSaysSo() throws Exception {
		ServerRule.signIn();
		// Without a region id the status button says no region is selected.
		Button status = (Button) open(0).findViewById(R.id.map_text);
		assertEquals("未选择区域", status.getText().toString());
		int sent = ServerRule.received("maplist").size();
		// Tapping it sends no maplist request.
		status.performClick();
		ServerRule.await(() -> true);
		assertEquals(sent, ServerRule.received("maplist").size());

		// A one-element array so the lambda can set the activity.
		MapActivity[] activity = new MapActivity[1];
		// Opened offline, so its first load fails.
		LoginActivityTest.offline(() -> {
			activity[0] = open(1);
			ServerRule.await(() -> ((Button) activity[0].findViewById(R.id.map_text)).getText().toString()
					.equals("地图数据加载失败，点击重试"));
		});
		Button text = (Button) activity[0].findViewById(R.id.map_text);
		// The network is back once offline returns, so the tap reloads.
		text.performClick();
		ServerRule.await(() -> text.getVisibility() == View.GONE);
		// The same two markers as at zoom 10 after a normal load.
		assertEquals(2, shown(activity[0], 10).size());
	}
}
