/*
 * Shows the latest environment readings for the current region. These are a status line, headline
 * temperature and humidity with a high/low pair, the remaining weather-point values, and a
 * per-node list that a house spinner can filter. One api.post runs four actions for a region.
 * Their results are cached in SparseArrays keyed by region id, with the fetch time in mapTime, and
 * updateInfos either renders from that cache or starts a fetch. A region switch is detected in
 * onCreateOptionsMenu by comparing App's current region id with regionId. The scroll position is
 * mapped to a background image alpha that is pushed to the NavigationBarActivity.
 */
package beldalor.android.app.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import beldalor.android.api.ApiCallback;
import beldalor.android.api.ApiInvoker;
import beldalor.android.api.ApiResult;
import beldalor.android.api.DefaultInvoker;
import beldalor.android.api.actions.ApiHighLow;
import beldalor.android.api.actions.ApiNodeList;
import beldalor.android.api.actions.ApiRealtimeRegion;
import beldalor.android.api.actions.ApiWeatherPoint;
import beldalor.android.app.App;
import beldalor.android.app.CameraActivity;
import beldalor.android.app.MapActivity;
import beldalor.android.app.R;
import beldalor.android.app.RegionDetailActivity;
import beldalor.android.model.envinfo.EnvInfo;
import beldalor.android.model.envinfo.EnvInfoDetail;
import beldalor.android.model.envinfo.EnvInfoNode;
import beldalor.android.model.region.Node;
import beldalor.android.ui.CustomScrollView;
import beldalor.android.ui.EnvInfoDetailListView;
import beldalor.android.ui.EnvInfoNodeListView;
import beldalor.android.ui.NavigationBarActivity;
import beldalor.android.ui.RegionFragment;
import beldalor.android.util.MonitorUtil;
import beldalor.android.util.Util;

public class RealtimeFragment extends RegionFragment implements CustomScrollView.ScrollViewListener {
	
	private NavigationBarActivity activity;
	private View container;
	private MenuItem refreshButton;
	
	private EnvInfoDetailListView viewWps;
	private EnvInfoNodeListView viewList;
	private TextView viewStatus;
	private TextView viewTemp;
	private TextView viewTempHl;
	private TextView viewHumi;
	private TextView viewNoWp;
	private TextView viewNodeText;
	private Spinner viewHouses;
	private View viewMap;
	private View viewCamera;
	private CustomScrollView viewScroll;
	/**
	 * Starts at -1, so the first menu creation sees a different region and loads data; ids of 0 or
	 * below are never loaded.
	 */
	private int regionId = -1;
	/**
	 * Per-region caches; the shown code never removes entries, so returning to a region renders
	 * cached data instead of fetching again.
	 */
	private SparseArray<Date> mapTime = new SparseArray<Date>();
	private SparseArray<List<Double>> mapHl = new SparseArray<List<Double>>();
	private SparseArray<List<EnvInfoDetail>> mapWp = new SparseArray<List<EnvInfoDetail>>();
	private SparseArray<List<EnvInfoNode>> mapEi = new SparseArray<List<EnvInfoNode>>();
	private ArrayAdapter<String> adapterHouses;
	/**
	 * Last spinner position acted on; position 0 is the "show all" entry.
	 */
	private int houseSelected = 0;
	private ApiInvoker api = new DefaultInvoker();
	private int currentAlpha = 0;
	/**
	 * Scroll distance, half of hy[1], over which the alpha goes from 0 to 255.
	 */
	private int fullY = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup,
							 Bundle savedInstanceState) {
		// Depends on activity being set in onAttach. The main container is sized to hy[1] minus
		// the action bar height, and the scroll view gets a bottom margin of hy[0].
		container = inflater.inflate(R.layout.fragment_realtime, viewGroup, false);
		View mainContainer = container.findViewById(R.id.realtime_main_container);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)mainContainer.getLayoutParams();
		int[] hy = activity.getNavigationBarHeightY();
		lp.height = hy[1] - activity.getActionBarHeight();
		mainContainer.setLayoutParams(lp);
		
		viewScroll = (CustomScrollView)container.findViewById(R.id.realtime_main_scrollview);
		LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams)viewScroll.getLayoutParams();
		lp1.setMargins(0, 0, 0, hy[0]);
		viewScroll.setLayoutParams(lp1);
		bindScrollEvent(hy[1] / 2);
		
		viewTemp = (TextView)container.findViewById(R.id.realtime_temp);
		viewTempHl = (TextView)container.findViewById(R.id.realtime_temp_hl);
		viewHumi = (TextView)container.findViewById(R.id.realtime_humi);
		viewStatus = (TextView)container.findViewById(R.id.realtime_status);
		viewNoWp = (TextView)container.findViewById(R.id.realtime_no_wp);

		viewNodeText = (TextView)container.findViewById(R.id.realtime_nodelist);
		viewList = (EnvInfoNodeListView)container.findViewById(R.id.realtime_list);

		viewWps = (EnvInfoDetailListView)container.findViewById(R.id.realtime_wps);
		viewWps.updateTitle(getResources().getString(R.string.realtime_wps), null);
		
		viewHouses = (Spinner)container.findViewById(R.id.realtime_houses);
		adapterHouses = new ArrayAdapter<String>(activity, R.layout.spinner_realtime_item);
		adapterHouses.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		viewHouses.setAdapter(adapterHouses);
		viewHouses.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				onHouseSelected(position);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		viewMap = container.findViewById(R.id.realtime_map);
		viewMap.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startMap();
			}
		});

		viewCamera = container.findViewById(R.id.realtime_camera);
		viewCamera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startCamera();
			}
		});
		
		return container;
	}
	
	private void startMap() {
		Intent intent = new Intent(activity, MapActivity.class);
		intent.putExtra(MapActivity.EXTRA_ID, App.getApp().getCurrentRegionId());
		intent.putExtra(MapActivity.EXTRA_NAME, App.getApp().getCurrentRegionName());
		activity.startActivity(intent);
	}
	
	private void startCamera() {
		Intent intent =  new Intent(activity, CameraActivity.class);
		intent.putExtra(CameraActivity.EXTRA_ID, App.getApp().getCurrentRegionId());
		intent.putExtra(CameraActivity.EXTRA_NAME, App.getApp().getCurrentRegionName());
		activity.startActivity(intent);
	}

	@Override
	public void onRegionChanged() {
		if (container != null) {
			stopRefresh();
		}
	}
	
	@Override
	public void onAttach(Activity act) {
		super.onAttach(act);
		try {
			// The fragment calls NavigationBarActivity methods for layout sizes, the drawer state
			// and the background alpha, so other hosts are rejected here.
			activity = (NavigationBarActivity)act;
		} catch (ClassCastException e) {
			throw new ClassCastException("Activity must extends NavigationBarActivity.");
		}
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (hidden) {
			stopRefresh();
		} 
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		stopRefresh();
		activity = null;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Nothing is built while the drawer is open. stopLoadingAnimator runs before inflating so
		// the old refresh item loses its rotating view first.
		if (!activity.isDrawerOpen()) {
			super.onCreateOptionsMenu(menu, inflater);
			stopLoadingAnimator();
			inflater.inflate(R.menu.realtime, menu);
			refreshButton = menu.findItem(R.id.realtime_action_refresh);
			
			if (App.getApp().getCurrentRegionId() != regionId) {
				regionId = App.getApp().getCurrentRegionId();
				stopRefresh();
				updateInfos();
			}
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		if (R.id.realtime_action_refresh == item.getItemId()) {
			startRefresh();
		} else if (R.id.realtime_action_info == item.getItemId()) {
			Intent intent = new Intent(activity, RegionDetailActivity.class);
			intent.putExtra(RegionDetailActivity.EXTRA_ID, regionId);
			activity.startActivity(intent);
		} else {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}
	
	/**
	 * show cache infos or auto refresh latest infos.
	 */
	private void updateInfos() {
		// Clears before loading so the previous region's values never remain on screen while a
		// fetch runs.
		clearData();
		if (regionId > 0) {
			Date date = mapTime.get(regionId);
			if (date == null) {
				startRefresh();
			} else {
				renderData(date);
			}
		}
	}
	
	private void clearData() {
		scrollToTop();
		viewTemp.setText(null);
		viewTempHl.setText(null);
		viewHumi.setText(null);
		viewStatus.setText(null);
		viewNoWp.setVisibility(View.GONE);
		viewWps.removeAllViews();
		viewWps.setVisibility(View.GONE);
		viewList.removeAllViews();
		viewHouses.setVisibility(View.GONE);
		viewNodeText.setText(null);
		viewMap.setVisibility(View.GONE);
		viewCamera.setVisibility(View.GONE);
	}

	private void renderData(Date date) {
		// Whole hours since the fetch, truncated: 6h59m gives 6 and counts as current, while 7h
		// gives 7 and shows the expired status.
		long diff = (new Date().getTime() - date.getTime()) / 1000 / 60 / 60;
		if (diff > 6) {
			updateStatus(getResources().getString(R.string.realtime_status_expired), true);
		} else {
			updateStatus(getResources().getString(R.string.realtime_status, date), false);
		}
		
		renderWeatherPoints();
		renderList();
		if (App.getApp().currentRegionHasMap()) {
			viewMap.setVisibility(View.VISIBLE);
		}
		if (App.getApp().currentRegionHasCamera()) {
			viewCamera.setVisibility(View.VISIBLE);
		}
	}
	
	private void renderWeatherPoints() {
		List<EnvInfoDetail> wps = mapWp.get(regionId);
		if (wps == null || wps.isEmpty()) {
			viewWps.setVisibility(View.GONE);
			viewNoWp.setVisibility(View.VISIBLE);
		} else {
			viewNoWp.setVisibility(View.GONE);

			viewTemp.setText(null);
			viewHumi.setText(null);
			
			int idxTemp = -1, idxHumi = -1;
			// Stops once both are found; only the first temperature and the first humidity entry
			// become headline values.
			for (int i = 0; i < wps.size() && (idxTemp < 0 || idxHumi < 0); i++) {
				EnvInfoDetail wp = wps.get(i);
				if (idxTemp < 0 && MonitorUtil.CODE_TEMP.equals(wp.getCode())) {
					idxTemp = i;
					viewTemp.setText(getResources().getString(R.string.realtime_temp, wp.getValue()));
				} else if (idxHumi < 0 && MonitorUtil.CODE_HUMI.equals(wp.getCode())) {
					idxHumi = i;
					viewHumi.setText(getResources().getString(R.string.realtime_humi, wp.getValue()));
				}
			}
			
			// Indices of the headline entries, so viewWps does not list them a second time.
			Set<Integer> skip = new HashSet<Integer>();

			viewTempHl.setText(null);
			if (idxTemp >= 0) {
				List<Double> hl = mapHl.get(regionId);
				// The first two cached high/low values are formatted together, and only when both
				// are present.
				if (hl != null && hl.size() >= 2 
						&& hl.get(0) != null
						&& hl.get(1) != null) {
					viewTempHl.setText(getResources().getString(R.string.realtime_temp_hl, hl.get(0), hl.get(1)));
				}
				skip.add(idxTemp);
			}
			if (idxHumi >= 0) {
				skip.add(idxHumi);
			}
			
			viewWps.updateEnvInfo(wps, skip);
		}
	}
	
	private void renderList() {
		viewList.removeAllViews();
		List<EnvInfoNode> list = mapEi.get(regionId);
		if (list == null || list.isEmpty()) {
			viewNodeText.setText(getResources().getString(R.string.realtime_nodelist_empty));
		} else {
			// Resetting to 0 before setSelection(0) makes the resulting onItemSelected(0) a no-op
			// in onHouseSelected.
			houseSelected = 0;
			viewNodeText.setText(getResources().getString(R.string.realtime_nodelist, list.size()));
			viewList.updateEnvInfo(list);
			adapterHouses.clear();
			adapterHouses.add(getResources().getString(R.string.text_show_all));
			List<String> houses = App.getApp().getRegionHouses(regionId);
			if (houses != null) {
				for (String name : houses) {
					adapterHouses.add(name);
				}
			}
			adapterHouses.notifyDataSetChanged();
			viewHouses.setSelection(0);
			viewHouses.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Filters by house. An empty name shows the whole list. Otherwise each entry's tmid is looked
	 * up in the region's nodes and kept when its house name matches. If the region has no node
	 * map, the list is left as it is.
	 */
	private void renderList(String houseName) {
		List<EnvInfoNode> list = mapEi.get(regionId);
		if (Util.isEmpty(houseName)) {
			viewList.updateEnvInfo(list);
		} else {
			SparseArray<Node> nodes = App.getApp().getRegionNodes(regionId);
			if (nodes != null) {
				List<EnvInfoNode> sel = new ArrayList<EnvInfoNode>();
				for (EnvInfoNode ei : list) {
					Node node = nodes.get(ei.getTmid());
					if (node != null && houseName.equals(node.getHouse())) {
						sel.add(ei);
					}
				}
				viewList.updateEnvInfo(sel);
			}
		}
	}
	
	private void onHouseSelected(int pos) {
		// Position 0 gives i = -1 and so null, which shows all entries; position 3 selects
		// houses.get(2). If houses is null, only houseSelected changes.
		if (pos != houseSelected) {
			houseSelected = pos;
			List<String> houses = App.getApp().getRegionHouses(regionId);
			if (houses != null) {
				int i = pos - 1;
				renderList((i < 0 || i >= houses.size()) ? null : houses.get(i));
			}
		}
	}
	
	private void updateStatus(String status, boolean warn) {
		viewStatus.setText(status);
		viewStatus.setTextColor(warn ? Color.YELLOW : Color.WHITE);
	}
	
	/**
	 * Swaps the refresh item for a rotating image; it does nothing until the menu has created
	 * refreshButton.
	 */
	private void startLoadingAnimator() {
		if (refreshButton != null) {
			ImageView view = (ImageView) activity.getLayoutInflater().inflate(R.layout.imageview_action, null);
			view.setImageResource(R.drawable.ic_action_refresh);
			MenuItemCompat.setActionView(refreshButton, view);
			Animation ani = AnimationUtils.loadAnimation(activity, R.animator.rotate_center);
			ani.setInterpolator(new LinearInterpolator());
			view.startAnimation(ani);
		}
	}

	private void stopLoadingAnimator() {
		if (refreshButton != null) {
			View view = MenuItemCompat.getActionView(refreshButton);
			if (view != null) {
				view.clearAnimation();
				MenuItemCompat.setActionView(refreshButton, null);
			}
		}
	}
	
	private void startRefresh() {
		// Only one request runs at a time. rid captures the region requested, so the results are
		// cached under that id even if regionId changes before the callback.
		if (!api.isRunning() && regionId > 0) {
			final int rid = regionId;
			updateStatus(getResources().getString(R.string.realtime_status_loading), false);
			startLoadingAnimator();
			// Sets the high/low action's parameters on the invoker before the post, using the
			// region and the temperature code.
			ApiHighLow.setParams(api, regionId, MonitorUtil.CODE_TEMP);
			api.post(new ApiCallback(true, activity) {
				@Override
				public void onCallback(ApiResult result) {
					if (result.isSucceed()) {
						Date date = new Date();
						mapTime.put(rid, date);
						
						// The result indices follow the order of the actions passed to post: 0
						// nodes, 1 weather points, 2 realtime region, 3 high/low. The nodes are
						// stored in App first because convert reads them back.
						App.getApp().setRegionNodes(rid, (List<Node>)result.getData(0));
						mapWp.put(rid, (List<EnvInfoDetail>)result.getData(1));
						
						List<EnvInfo> eis = (List<EnvInfo>)result.getData(2);
						mapEi.put(rid, MonitorUtil.convert(eis, App.getApp().getRegionNodes(rid)));
						
						mapHl.put(rid, (List<Double>)result.getData(3));
						
						renderData(date);
					} else {
						// On failure the cache is left untouched and only the status turns to a
						// warning.
						updateStatus(getResources().getString(R.string.realtime_status_error), true);
					}
					stopLoadingAnimator();
				}
			}, new ApiNodeList(), new ApiWeatherPoint(), new ApiRealtimeRegion(), new ApiHighLow());
		}
	}
	
	private void stopRefresh() {
		api.stop();
		stopLoadingAnimator();
	}
	
	@Override
	public int getBackgroundImageAlpha() {
		return currentAlpha;
	}
	
	private void bindScrollEvent(int fullY) {
		this.fullY = fullY;
		viewScroll.setScrollViewListener(this);
	}

	private void scrollToTop() {
		if (viewScroll != null) {
			viewScroll.scrollTo(0, 0);
		}
	}
	
	/**
	 * The first tenth of fullY is a dead zone. With fullY 400, a scroll of 40 gives alpha 0, 240
	 * gives 200*255/400 = 127, and 440 or more gives 255. The activity is updated only when the
	 * alpha changes.
	 */
	@Override
	public void onScrollChanged(CustomScrollView scrollView, int x, int y, int oldx, int oldy) {
		y -= fullY / 10;
		if (y <= 0) {
			y = 0;
		}
		if (y > fullY) {
			y = fullY;
		}
		int alpha = (y * 255 / fullY);
		if (alpha != currentAlpha) {
			currentAlpha = alpha;
			activity.setBackgroundImageAlpha(alpha);
		}
	}

}
