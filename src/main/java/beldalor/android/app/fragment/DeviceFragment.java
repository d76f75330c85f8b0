/*
 * Shows the device list for the current region and lets the user filter it locally. One API post
 * loads the devices, plus the region's nodes when those are not cached yet. The full reply is kept
 * in all, while the rows shown live in list, which the adapter shares. A search narrows all into
 * list without a network call, using the types collected on the last load. Region changes and
 * pull-to-refresh restart loading. Nothing loads until onCreateView has set container, and
 * onAttach must supply the activity that onCreateView and the callbacks use.
 */
package beldalor.android.app.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import beldalor.android.api.ApiCallback;
import beldalor.android.api.ApiInvoker;
import beldalor.android.api.ApiResult;
import beldalor.android.api.DefaultInvoker;
import beldalor.android.api.actions.ApiDeviceList;
import beldalor.android.api.actions.ApiNodeList;
import beldalor.android.app.App;
import beldalor.android.app.DeviceDetailActivity;
import beldalor.android.app.R;
import beldalor.android.model.device.Device;
import beldalor.android.model.device.DeviceSearchCondition;
import beldalor.android.model.region.Node;
import beldalor.android.ui.NavigationBarActivity;
import beldalor.android.ui.QueryDeviceAdapter;
import beldalor.android.ui.RefreshListView;
import beldalor.android.ui.RegionFragment;
import beldalor.android.util.Util;

/**
 * 设备清单
 */
public class DeviceFragment extends RegionFragment implements
		DeviceSearchDialogFragment.OnSearchListener,
		RefreshListView.OnRefreshListener, AdapterView.OnItemClickListener {
	private NavigationBarActivity activity;
	private ApiInvoker api;
	private View container;
	/**
	 * The same instance the adapter was built with; it is only cleared and refilled in place,
	 * never reassigned, so notifyDataSetChanged shows its contents.
	 */
	private List<Device> list;
	/**
	 * Devices from the last successful reply for this region, null before the first one; searches
	 * always filter from this, not from list.
	 */
	private List<Device> all;
	private RefreshListView viewList;
	private QueryDeviceAdapter adapter;
	private int regionId = -1;
	private DeviceSearchCondition condition;
	/**
	 * Distinct pairs of type code and type name, in order of first appearance in the last load;
	 * handed to the search dialog by reference and rebuilt only on a load, not by a search.
	 */
	private List<String[]> types;
	private boolean hasDevicePermit = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup,
			Bundle savedInstanceState) {
		api = new DefaultInvoker();
		container = inflater.inflate(R.layout.fragment_device, viewGroup, false);
		View mainContainer = container.findViewById(R.id.device_main_container);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mainContainer
				.getLayoutParams();
		// The body fills the space below the action bar: with a second height value of 1200 and an
		// action bar of 112, the height becomes 1088.
		lp.height = activity.getNavigationBarHeightY()[1]
				- activity.getActionBarHeight();
		mainContainer.setLayoutParams(lp);

		hasDevicePermit = App.getApp().hasPermitDevice();
		viewList = (RefreshListView) container.findViewById(R.id.device_list);
		list = new ArrayList<Device>();
		adapter = new QueryDeviceAdapter(list, hasDevicePermit);
		viewList.setAdapter(adapter);
		viewList.setOnRefreshListener(this);
		// Without the device permit, rows get no click listener and cannot take clicks or focus;
		// the adapter is also given the flag.
		if (hasDevicePermit) {
			viewList.setOnItemClickListener(this);
		} else {
			viewList.setClickable(false);
			viewList.setFocusable(false);
			viewList.setFocusableInTouchMode(false);
		}
		// The first load starts here, because container is now set.
		onRegionChanged();
		return container;
	}

	@Override
	public void onRegionChanged() {
		// Region notifications that arrive before the view exists are ignored; onCreateView and
		// onHiddenChanged catch up later.
		if (container != null) {
			regionId = App.getApp().getCurrentRegionId();
			// A search made in another region is dropped along with its rows.
			condition = null;
			startLoading(true, true);
		}
	}

	@Override
	public void onAttach(Activity act) {
		super.onAttach(act);
		try {
			activity = (NavigationBarActivity) act;
		} catch (ClassCastException e) {
			throw new ClassCastException(
					"Activity must extends NavigationBarActivity.");
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// A region switch made while this page was hidden is applied when it is shown again.
		if (!hidden && App.getApp().getCurrentRegionId() != regionId) {
			onRegionChanged();
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Clearing activity afterwards makes a late callback skip its region restart.
		stopLoading();
		activity = null;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// While the drawer is open, the query action is not added.
		if (!activity.isDrawerOpen()) {
			super.onCreateOptionsMenu(menu, inflater);
			inflater.inflate(R.menu.query_data, menu);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		if (item.getItemId() == R.id.query_action_query) {
			DeviceSearchDialogFragment dialog = new DeviceSearchDialogFragment(
					condition, this, types, App.getApp()
							.getCurrentRegionHouses());
			dialog.show(activity.getSupportFragmentManager(), "DeviceSearch");
			handled = true;
		} else {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	@Override
	public void onSearch(DeviceSearchCondition condition) {
		this.condition = condition;
		// A null condition (the dialog's reset) or no loaded data shows all unfiltered; a null all
		// ends in the empty footer.
		if (condition == null || all == null || all.isEmpty()) {
			reloadList(all, false);
		} else {
			List<Device> result = new ArrayList<Device>();
			SparseArray<Node> nodes = App.getApp().getCurrentRegionNodes();
			// Each non-empty criterion must pass: the name is a case-insensitive substring, the
			// node text is a substring of the decimal tmid (node "12" matches tmid 312 and 1205),
			// the type matches exactly, and the house comes from the node with that tmid.
			for (Device device : all) {
				if (!Util.isEmpty(condition.getName())
						&& (Util.isEmpty(device.getName()) || !device.getName()
								.toLowerCase()
								.contains(condition.getName().toLowerCase()))) {
					continue;
				}
				if (!Util.isEmpty(condition.getNodeId())
						&& !String.valueOf(device.getTmid()).contains(
								condition.getNodeId())) {
					continue;
				}
				if (!Util.isEmpty(condition.getType())
						&& !condition.getType().equals(device.getType())) {
					continue;
				}
				if (!Util.isEmpty(condition.getHouse())) {
					// With a house criterion but no nodes loaded, every device is excluded.
					if (nodes == null) {
						continue;
					}
					Node node = nodes.get(device.getTmid());
					if (node == null
							|| !condition.getHouse().equals(node.getHouse())) {
						continue;
					}
				}
				result.add(device);
			}
			// addType is false, so the type choices stay those of the full load.
			reloadList(result, false);
		}
	}

	@Override
	public void onRefresh() {
		startLoading(false, false);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The id is bounds-checked against list before indexing, so out-of-range ids such as -1
		// open nothing.
		if (id >= 0 && id < list.size()) {
			Device device = list.get((int) id);
			Intent intent = new Intent(activity, DeviceDetailActivity.class);
			intent.putExtra(DeviceDetailActivity.EXTRA_ID,
					device.getId());
			intent.putExtra(DeviceDetailActivity.EXTRA_NAME,
					device.getName());
			intent.putExtra(DeviceDetailActivity.EXTRA_TYPE,
					device.getTypeName());
			intent.putExtra(DeviceDetailActivity.EXTRA_LOCATION,
					device.getLocationFull());
			activity.startActivity(intent);
		}
	}

	private void stopLoading() {
		// This does nothing unless a request is running; stopping one also ends the pull indicator
		// and clears the footer.
		if (api.isRunning()) {
			api.stop();
			viewList.onStopRefresh();
			viewList.updateFooterStatus(null, false);
		}
	}

	/**
	 * Only reset true drops the search condition; both calls here pass false.
	 */
	private void clearData(boolean reset) {
		if (reset) {
			condition = null;
		}
		viewList.hideFooter();
		viewList.onStopRefresh();
		list.clear();
		adapter.notifyDataSetChanged();
	}

	/**
	 * A request already in flight is not restarted; only the pull indicator is ended, and a reply
	 * for a region left meanwhile loads the current one. With clearBeforeLoad true (region change)
	 * rows are cleared at once. With false (pull to refresh) old rows stay until a successful
	 * reply, so a failed refresh keeps them.
	 */
	private void startLoading(final boolean clearBeforeLoad,
			boolean showLoading) {
		if (api.isRunning()) {
			viewList.onRefreshComplete();
		} else {
			if (clearBeforeLoad) {
				clearData(false);
			}
			if (showLoading) {
				viewList.showFooterLoading();
			}
			// The region is captured so the reply is stored under the region that was requested, or
			// dropped once another region is current.
			final int rid = regionId;
			// The invoker is reset before the device-list parameters for rid are set.
			api.clear();
			ApiDeviceList.setParams(api, rid);
			api.post(new ApiCallback(true, activity) {
				@SuppressWarnings("unchecked")
				@Override
				public void onCallback(ApiResult result) {
					// If the region changed while the request was out and the fragment is still
					// attached, the reply is discarded and a clearing load for the current region
					// starts.
					if (rid != regionId && activity != null) {
						startLoading(true, true);
						return;
					}
					if (result.isSucceed()) {
						if (!clearBeforeLoad) {
							clearData(false);
						}
						// Nodes are stored only when not cached. In that case the node action was
						// sent first; otherwise null holds its slot, and devices are read from
						// index 1 either way.
						if (!App.getApp().hasRegionNodes(rid)) {
							List<Node> list = (List<Node>) result.getData(0);
							App.getApp().setRegionNodes(rid, list);
						}
						adapter.setNodes(App.getApp().getCurrentRegionNodes());
						all = (List<Device>) result.getData(1);
						reloadList(all, true);
						// A refresh keeps an active search applied.
						if (condition != null) {
							onSearch(condition);
						}
					} else {
						// On failure the footer shows an error, and a refresh that did not clear
						// keeps its old rows.
						viewList.updateFooterStatus(
								getResources().getString(
										R.string.loading_data_error), false);
					}
					// Both outcomes end the pull indicator.
					viewList.onRefreshComplete();
				}
			}, App.getApp().hasRegionNodes(rid) ? null : new ApiNodeList(),
					new ApiDeviceList());
		}
	}

	/**
	 * Copies devices into list. With addType, it also rebuilds types by first occurrence: device
	 * types A, B, A give the choices A and B.
	 */
	private void reloadList(List<Device> devices, boolean addType) {
		list.clear();
		if (addType) {
			if (types == null) {
				types = new ArrayList<String[]>();
			} else {
				types.clear();
			}
			if (devices != null) {
				Set<String> set = new HashSet<String>();
				for (Device device : devices) {
					list.add(device);
					if (!Util.isEmpty(device.getType())
							&& !set.contains(device.getType())) {
						types.add(new String[] { device.getType(),
								device.getTypeName() });
						set.add(device.getType());
					}
				}
			}
		} else if (devices != null) {
			for (Device device : devices) {
				list.add(device);
			}
		}

		adapter.notifyDataSetChanged();
		// An empty or null device list shows the empty-data text in the footer instead of hiding
		// it.
		if (list.isEmpty()) {
			viewList.updateFooterStatus(
					getResources().getString(R.string.device_data_empty), false);
		} else {
			viewList.hideFooter();
		}
	}
}
