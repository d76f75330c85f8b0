/*
 * Shows a map around a fixed starting point, loads the map entries for one region through the API
 * invoker, and turns each entry into up to three hidden markers or polygons, one for each zoom
 * band. onCreate reads the region id and name from the intent extras, wires the map listeners, and
 * starts a load only when the id is positive. The load callback passes the list to initInfos,
 * which rebuilds the MapItem list, recentres the camera and applies the current zoom. Every camera
 * change rounds the zoom and calls showInfos, so each item shows only the shape its level0/level1
 * bounds select for that zoom.
 */
package beldalor.android.app;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.Polygon;
import com.amap.api.maps2d.model.PolygonOptions;

import java.util.ArrayList;
import java.util.List;

import beldalor.android.api.ApiCallback;
import beldalor.android.api.ApiInvoker;
import beldalor.android.api.ApiResult;
import beldalor.android.api.DefaultInvoker;
import beldalor.android.api.actions.ApiMapList;
import beldalor.android.model.misc.MapInfo;
import beldalor.android.ui.DetailActivity;
import beldalor.android.util.MapUtil;
import beldalor.android.util.Util;

public class MapActivity extends DetailActivity implements
		AMap.OnCameraChangeListener, View.OnClickListener, AMap.OnMarkerClickListener,
		AMap.InfoWindowAdapter {
	public static final String EXTRA_ID = "beldalor.android.app.REGION_ID";
	public static final String EXTRA_NAME = "beldalor.android.app.REGION_NAME";

	/**
	 * Camera target used before any data arrives; initInfos replaces it with the centre of the
	 * first region entry that has points.
	 */
	public static final LatLng CENTER = new LatLng(34.341568, 108.940174);

	private MapView viewMap;
	private Button viewText;
	private AMap map;
	
	private int regionId;
	private String regionName;
	/**
	 * Whole zoom level shared by changeCenter and MapItem.changeZoom; it starts at 10 and is
	 * re-rounded from the camera on every change.
	 */
	private int zoom;
	
	/**
	 * One MapItem per MapInfo from the last successful load; initInfos replaces the whole list.
	 */
	private List<MapItem> items = new ArrayList<>();
	
	/**
	 * Set only through showStatus, and true only after a failed load, so onClick retries just in
	 * that state.
	 */
	private boolean reloadable = false;
	
	private ApiInvoker api = new DefaultInvoker();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);

		viewMap = (MapView) findViewById(R.id.map_main);
		// The MapView needs the saved state here and the forwarded lifecycle calls below to manage
		// its own map.
		viewMap.onCreate(savedInstanceState);
		
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			regionId = bundle.getInt(EXTRA_ID, 0);
			regionName = bundle.getString(EXTRA_NAME);
		}
		// StringBuilder(regionName) in the title would throw on null, and region markers use this
		// name as their snippet.
		if (regionName == null) regionName = "";
		
		viewText = (Button) findViewById(R.id.map_text);
		
		final Spinner viewType = (Spinner) findViewById(R.id.map_type);
		ArrayAdapter<String> adapterType = new ArrayAdapter<>(this,
				R.layout.spinner_realtime_item);
		adapterType.add(getResources().getString(R.string.map_type_normal));
		adapterType.add(getResources().getString(
				R.string.map_type_satellite));
		adapterType
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		viewType.setAdapter(adapterType);
		viewType.setSelection(0);
		viewType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				changeType(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		map = viewMap.getMap();
		map.getUiSettings().setScaleControlsEnabled(true);
		map.setOnCameraChangeListener(this);
		map.setOnMarkerClickListener(this);
		map.setInfoWindowAdapter(this);
		
		map.setMapType(AMap.MAP_TYPE_NORMAL);
		zoom = 10;
		map.moveCamera(CameraUpdateFactory
				.newCameraPosition(new CameraPosition(CENTER, zoom, 0, 0)));
		
		// Ids of zero or below skip the request and show a message with reloading off.
		if (regionId <= 0) {
			showStatus(R.string.map_no_region, false, false);
		}
		else {
			startLoading();
		}

		getSupportActionBar().setTitle(
				new StringBuilder(regionName).append(
						getResources().getString(R.string.map_title))
						.toString());
	}

	/**
	 * point[0] is passed as latitude and point[1] as longitude, and the current zoom is kept.
	 */
	private void changeCenter(double[] point) {
		map.moveCamera(CameraUpdateFactory
				.newCameraPosition(new CameraPosition(new LatLng(point[0],
						point[1]), zoom, 0, 0)));
	}

	private void changeType(int pos) {
		// Spinner position 0 gives the normal map and any other position gives satellite.
		map.setMapType(pos == 0 ? AMap.MAP_TYPE_NORMAL : AMap.MAP_TYPE_SATELLITE);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		viewMap.onSaveInstanceState(outState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		viewMap.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		viewMap.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		viewMap.onDestroy();
	}

	@Override
	public void onCameraChange(CameraPosition p) {
		// Rounds the float zoom, for example 10.6 to 11, so the zoom bands compare whole levels.
		zoom = Math.round(p.zoom);
		showInfos();
	}

	@Override
	public void onCameraChangeFinish(CameraPosition p) {
	}

	/**
	 * Returning true marks the click as handled after the info window has been opened here.
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		marker.showInfoWindow();
		return true;
	}

	@Override
	public View getInfoContents(Marker marker) {
		View infoContent = getLayoutInflater().inflate(
				R.layout.map_info_content, null);
		render(marker, infoContent);
        return infoContent;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		View infoWindow = getLayoutInflater().inflate(
				R.layout.map_info_window, null);
		render(marker, infoWindow);
        return infoWindow;
	}
	
	/**
	 * Fields with empty text are hidden (GONE) rather than left as blank rows; getInfoContents and
	 * getInfoWindow both fill their views through this method.
	 */
	public void render(Marker marker, View view) {
		if (!Util.isEmpty(marker.getTitle())) {
			((TextView) view.findViewById(R.id.map_info_title))
					.setText(marker.getTitle());
		}
		else {
			view.findViewById(R.id.map_info_title).setVisibility(View.GONE);
		}
		if (!Util.isEmpty(marker.getSnippet())) {
			((TextView) view.findViewById(R.id.map_info_snippet))
					.setText(marker.getSnippet());
		}
		else {
			view.findViewById(R.id.map_info_snippet).setVisibility(View.GONE);
		}
	}

	/**
	 * Hides every shape from the previous load before dropping the items, so shapes from an
	 * earlier region do not stay visible.
	 */
	private void initInfos(List<MapInfo> list) {
		for (MapItem item : items) {
			item.clear();
		}
		items.clear();

		if (list == null || list.isEmpty()) 
			return;
		
		double[] center = null;
		
		for (MapInfo m : list) {
			String name = MapUtil.getTypeName(m.getType());
			// Region entries show the activity's region name and other entries show their own
			// name.
			String infoName = m.isRegion() ? regionName : m.getName();
			
			MapItem item = new MapItem(m.getLevel0(), m.getLevel1());
			List<double[]> ps0 = MapUtil.parseLatLng(m.getPoints0());
			List<double[]> ps1 = MapUtil.parseLatLng(m.getPoints1());
			List<double[]> ps2 = MapUtil.parseLatLng(m.getPoints2());
			// The entry type is used as the polygon z-index; points0..2 fill slots 0..2.
			item.setItem(0, ps0, m.getType(), name, infoName);
			item.setItem(1, ps1, m.getType(), name, infoName);
			item.setItem(2, ps2, m.getType(), name, infoName);

			// Only the first region entry that has points sets the centre, trying points0, then
			// points1, then points2.
			if (m.isRegion() && center == null) {
				if (ps0 != null && !ps0.isEmpty())
					center = MapUtil.getCenterPoint(ps0);
				if (center == null && ps1 != null && !ps1.isEmpty())
					center = MapUtil.getCenterPoint(ps1);
				if (center == null && ps2 != null && !ps2.isEmpty())
					center = MapUtil.getCenterPoint(ps2);
			}
			
			items.add(item);
		}
		
		if (center != null) {
			changeCenter(center);
		}
		
		// Shapes are created hidden, so the current zoom must be applied once to show the right
		// band.
		showInfos();		
	}
	
	private void showInfos() {
		for (int i = 0; i < items.size(); i++) {
			items.get(i).changeZoom(zoom);
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		stopLoading();
	}
	
	/**
	 * A text id of zero or below hides the button; unclickable only ever switches clicking and
	 * focus off, and nothing here switches them back on.
	 */
	private void showStatus(int text, boolean reload, boolean unclickable) {
		if (text <= 0) {
			viewText.setVisibility(View.GONE);
		}
		else {
			viewText.setText(text);
			viewText.setVisibility(View.VISIBLE);
			if (unclickable) {
				viewText.setClickable(false);
				viewText.setFocusable(false);
				viewText.setFocusableInTouchMode(false);
			}
		}
		
		reloadable = reload;
	}

	@Override
	public void onClick(View v) {
		// Does nothing unless the last load failed.
		if (reloadable) startLoading();
	}
	
	private void startLoading() {
		// A request already in flight is left alone, so repeated clicks do not start a second
		// request.
		if (!api.isRunning()) {
			showStatus(R.string.loading_data, false, false);
			
			ApiMapList.setParams(api, regionId);
			api.post(
					new ApiCallback(true, this) {
						@Override
						public void onCallback(ApiResult result) {
							if (result.isSucceed()) {
								@SuppressWarnings("unchecked")
								List<MapInfo> list = (List<MapInfo>) result.getData(0);
								// An empty result shows a no-data message with reloading off and
								// the button made unclickable.
								if (list == null || list.isEmpty()) {
									showStatus(R.string.map_no_data, false, true);
								}
								else {
									showStatus(0, false, false);
									initInfos(list);
								}
							}
							else {
								// Only a failed request enables reloading.
								showStatus(R.string.map_load_error, true, false);
							}
						}
					},
					new ApiMapList());
		}		
	}

	/**
	 * Called from onStop so a pending request is stopped when the activity is no longer visible.
	 */
	private void stopLoading() {
		api.stop();
	}
	
	/**
	 * Holds up to three shapes for one entry. Slot 0 shows at zoom ≤ level0, slot 1 at level0 <
	 * zoom ≤ level1, and slot 2 at zoom > level1, where a bound of -1 removes that limit.
	 */
	private class MapItem {
		private Marker[] markers = new Marker[3];
		private Polygon[] polygons = new Polygon[3];
		private int level0;
		private int level1;

		public MapItem(int level0, int level1) {
			this.level0 = level0;
			this.level1 = level1;
		}
		
		/**
		 * One point gives a marker there, two points give a marker at their midpoint (for example
		 * (34,108) and (36,110) give (35,109)), and three or more give a polygon; each is created
		 * invisible, and an empty list or a slot outside 0..2 is ignored.
		 */
		public void setItem(int pos, List<double[]> points, int zIndex, String title, String content) {
			if (points == null || points.isEmpty()) return;
			if (pos < 0 || pos >= 3) return;

			if (points.size() == 1) {
				double[] p = points.get(0);
				markers[pos] = map.addMarker(
						new MarkerOptions()
								.anchor(0.5f, 1.0f)
								.position(new LatLng(p[0], p[1]))
								.title(title)
								.snippet(content)
								.visible(false));
			} else if (points.size() == 2) {
				double[] p1 = points.get(0);
				double[] p2 = points.get(1);
				markers[pos] = map.addMarker(
						new MarkerOptions()
								.anchor(0.5f, 1.0f)
								.position(new LatLng((p1[0] + p2[0]) / 2,
										(p1[1] + p2[1]) / 2))
								.title(title)
								.snippet(content)
								.visible(false));
			} else if (points.size() > 2) {
				PolygonOptions po = new PolygonOptions().visible(false).zIndex(
						zIndex).strokeColor(0xCC0000FF).strokeWidth(2)
						.fillColor(0x600000FF);
				for (double[] p : points) {
					po.add(new LatLng(p[0], p[1]));
				}
				polygons[pos] = map.addPolygon(po);
			}
		}

		/**
		 * setItem fills a slot with either a marker or a polygon, so at most one of them is
		 * toggled.
		 */
		private void showItem(int pos, boolean show) {
			if (markers[pos] != null) {
				markers[pos].setVisible(show);
			} else if (polygons[pos] != null) {
				polygons[pos].setVisible(show);
			}
		}

		public void changeZoom(int z) {
			// A level1 of -1 becomes 99, so slot 1 has no upper limit. For example, with level0=8,
			// level1=12 and zoom 10, only slot 1 shows; at zoom 13 only slot 2 shows.
			int upperZoom = level1 == -1 ? 99 : level1;
			if (markers[0] != null || polygons[0] != null) {
				showItem(0, (level0 == -1 || z <= level0));
			}
			if (markers[1] != null || polygons[1] != null) {
				showItem(1, (z > level0 && z <= upperZoom));
			}
			if (markers[2] != null || polygons[2] != null) {
				showItem(2, (level1 == -1 || z > level1));
			}
		}

		/**
		 * Only hides the shapes; the arrays keep their references.
		 */
		public void clear() {
			for (int i = 0; i < markers.length; i++) {
				if (markers[i] != null)
					markers[i].setVisible(false);
			}
			for (int i = 0; i < polygons.length; i++) {
				if (polygons[i] != null)
					polygons[i].setVisible(false);
			}
		}
	}
}
