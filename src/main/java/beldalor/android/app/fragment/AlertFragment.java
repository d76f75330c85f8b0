/*
 * Lists the alerts of the current region inside a NavigationBarActivity. A single request fetches
 * every alert for the region into `all`, and searches then filter that copy locally into `list`,
 * which backs the adapter. A region change, an OK result from the detail or edit screens, and a
 * successful delete all go through onRegionChanged, which drops the search condition and reloads
 * with the list cleared. One invoker allows only one load at a time, and reloadPending remembers a
 * reload requested during it. onAttach must come before onCreateView, because view sizing reads
 * the activity.
 */
package beldalor.android.app.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import beldalor.android.api.ApiCallback;
import beldalor.android.api.ApiInvoker;
import beldalor.android.api.ApiResult;
import beldalor.android.api.DefaultInvoker;
import beldalor.android.api.actions.ApiAlertDel;
import beldalor.android.api.actions.ApiAlertList;
import beldalor.android.app.AlertDetailActivity;
import beldalor.android.app.AlertEditActivity;
import beldalor.android.app.App;
import beldalor.android.app.R;
import beldalor.android.model.alert.AlertInfo;
import beldalor.android.model.alert.AlertSearchCondition;
import beldalor.android.ui.NavigationBarActivity;
import beldalor.android.ui.QueryAlertAdapter;
import beldalor.android.ui.RefreshListView;
import beldalor.android.ui.RegionFragment;
import beldalor.android.util.Util;

public class AlertFragment extends RegionFragment implements 
	AlertSearchDialogFragment.OnSearchListener, RefreshListView.OnRefreshListener, AdapterView.OnItemClickListener {
	
	/**
	 * Starts at -1 and records the region of the last load, so onHiddenChanged can tell whether
	 * the region moved on while the fragment was hidden.
	 */
	private int regionId = -1;
	
	private View container;
	private RefreshListView viewList;

	private NavigationBarActivity activity;
	private ApiInvoker api;
	private AlertSearchCondition condition;
	private QueryAlertAdapter adapter;
	/**
	 * Backing list handed to the adapter once; reloadList refills this same instance instead of
	 * replacing it.
	 */
	private List<AlertInfo> list;
	/**
	 * Last unfiltered server reply; searches filter from this without another request.
	 */
	private List<AlertInfo> all;
	// Set when a reload is asked for while a request is in flight; its reply then loads again
	// while attached.
	private boolean reloadPending = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
		api = new DefaultInvoker();
		
		container = inflater.inflate(R.layout.fragment_alert, viewGroup, false);
		View mainContainer = container.findViewById(R.id.alert_main_container);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mainContainer.getLayoutParams();
		// Fixes the list area's height as element 1 of the activity's navigation bar Y values
		// minus the action bar height.
		lp.height = activity.getNavigationBarHeightY()[1] - activity.getActionBarHeight();
		mainContainer.setLayoutParams(lp);

		viewList = (RefreshListView) container.findViewById(R.id.alert_list);

		list = new ArrayList<AlertInfo>();
		adapter = new QueryAlertAdapter(list);
		viewList.setAdapter(adapter);
		viewList.setOnRefreshListener(this);
		viewList.setOnItemClickListener(this);
		registerForContextMenu(viewList);
		
		// The first load happens here, after container and api exist, so the guard in
		// onRegionChanged passes.
		onRegionChanged();
		return container;
	}
	
	@Override
	public void onRegionChanged() {
		// Before onCreateView the views and invoker do not exist, so a region change that early is
		// skipped; onCreateView calls this method itself.
		if (container != null) {
			regionId = App.getApp().getCurrentRegionId();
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
			throw new ClassCastException("Activity must extends NavigationBarActivity.");
		}
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// check region changed
		if (!hidden && App.getApp().getCurrentRegionId() != regionId)
			onRegionChanged();
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		stopLoading();
		activity = null;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		if (!activity.isDrawerOpen()) {
			super.onCreateOptionsMenu(menu, inflater);
			inflater.inflate(R.menu.query_add_data, menu);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		if (item.getItemId() == R.id.query_action_query) {
			AlertSearchDialogFragment dialog = new AlertSearchDialogFragment(condition, this);
			dialog.show(activity.getSupportFragmentManager(), "AlertSearch");
			handled = true;
		} else if (item.getItemId() == R.id.query_action_new) {
			Intent intent = new Intent(activity, AlertEditActivity.class);
			intent.putExtra(AlertEditActivity.EXTRA_ID, 0);
			startActivityForResult(intent, 0);
		}
		return handled || super.onOptionsItemSelected(item);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any OK result reloads from the server and also clears the search condition; other result
		// codes keep the current rows.
		if (resultCode == Activity.RESULT_OK)
			onRegionChanged();
	}
	
	@Override
	public void onSearch(AlertSearchCondition condition) {
		this.condition = condition;
		// A null condition, or having nothing loaded, shows every stored alert unfiltered, or an
		// empty list when nothing is stored.
		if (condition == null || all == null || all.isEmpty()) {
			reloadList(all);
			return;
		}
		
		// query
		List<AlertInfo> result = new ArrayList<AlertInfo>();
		for (AlertInfo o : all) {
			// A blank user or location criterion is ignored, otherwise it must be a
			// case-insensitive substring, so user "ab" keeps an alert whose users are "Zab";
			// status -1 matches any status.
			if (!Util.isEmpty(condition.getUser()) && (Util.isEmpty(o.getUsers()) || !o.getUsers().toLowerCase().contains(condition.getUser().toLowerCase())))
				continue;
			if (!Util.isEmpty(condition.getLocation()) && (Util.isEmpty(o.getLocation()) || !o.getLocation().toLowerCase().contains(condition.getLocation().toLowerCase())))
				continue;
			if (condition.getStatus() >= 0 && o.getStatus() != condition.getStatus())
				continue;
			result.add(o);
		}
		
		reloadList(result);
	}

	@Override
	public void onRefresh() {
		// A pull refresh keeps the current rows and shows no footer spinner; rows are cleared only
		// when the reply succeeds.
		startLoading(false, false);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only positive ids open the detail screen; onContextItemSelected also calls this with a
		// null parent and view.
		if (id > 0) {
			Intent intent = new Intent(activity, AlertDetailActivity.class);
			intent.putExtra(AlertDetailActivity.EXTRA_ID, (int) id);
			startActivityForResult(intent, 0);
		}
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		menu.setHeaderTitle(R.string.text_operation);
		// Item ids 0, 1 and 2 are the cases handled in onContextItemSelected.
		menu.add(0, 0, 1, R.string.text_detail);
		menu.add(0, 1, 2, R.string.text_edit);
		menu.add(0, 2, 3, R.string.text_delete);
	}
	
	private void performDelete(int alertId) {
		ApiInvoker invoker = new DefaultInvoker();
		final ProgressDialog dlg = new ProgressDialog(activity);
		dlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dlg.setCancelable(false);
		dlg.setCanceledOnTouchOutside(false);
		dlg.setTitle(R.string.text_tip);
		dlg.setMessage("正在删除，请稍候 …");
		dlg.show();
		
		ApiAlertDel.setParams(invoker, alertId);
		// A successful delete reloads through onRegionChanged, which also clears any active
		// search.
		invoker.post(new ApiCallback(true, activity) {

			@Override
			public void onCallback(ApiResult result) {
				dlg.dismiss();
				if (result.isSucceed()) {
					onRegionChanged();
				} else {
					Toast.makeText(activity, result.getMsg(), Toast.LENGTH_LONG).show();
				}
			}
			
		}, new ApiAlertDel());
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		if (info != null && info.id > 0) {
			switch (item.getItemId()) {
			case 0:		// detail
				onItemClick(null, null, 0, info.id);
				break;
			case 1:		// edit
				Intent intent = new Intent(activity, AlertEditActivity.class);
				intent.putExtra(AlertEditActivity.EXTRA_ID, (int) info.id);
				startActivityForResult(intent, 0);
				break;
			case 2:		// delete
				new AlertDialog.Builder(activity).setTitle(this.getResources().getString(R.string.text_confirm))
					.setMessage(this.getResources().getString(R.string.confirm_delete))
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							performDelete((int) info.id);
						}
						
					}).setNegativeButton("取消", null).create().show();
				break;
			}
		}
		// Returns true for every item, so the menu event always counts as consumed here.
		return true;
	}
	
	private void stopLoading() {
		if (api.isRunning()) {
			api.stop();
			viewList.onStopRefresh();
			viewList.updateFooterStatus(null, false);
		}
	}

	private void clearData(boolean reset) {
		if (reset)
			condition = null;
		viewList.hideFooter();
		viewList.onStopRefresh();
		list.clear();
		adapter.notifyDataSetChanged();
	}
	
	private void startLoading(final boolean clearBeforeLoad, boolean showLoading) {
		// Only one request runs at a time. A refresh during a load just closes the pull indicator;
		// a region change or reload during a load is made when its reply comes.
		if (api.isRunning()) {
			// Example: a region change during a pull refresh sets the flag, while a second pull
			// refresh leaves it unchanged and only closes the pull indicator.
			reloadPending |= clearBeforeLoad;
			viewList.onRefreshComplete();
		} else {
			reloadPending = false;
			if (clearBeforeLoad)
				clearData(false);
			if (showLoading)
				viewList.showFooterLoading();
			// The region is captured when the request is built; a region change during the request
			// is picked up by the pending reload.
			final int rid = regionId;
			api.clear();
			ApiAlertList.setParams(api, rid);
			api.post(new ApiCallback(true, activity) {
				@Override
				public void onCallback(ApiResult result) {
					// When a reload was queued, this reply is discarded and a new cleared load
					// starts with the current region, but only while the fragment is still
					// attached.
					if (reloadPending && activity != null) {
						startLoading(true, true);
						return;
					}
					if (result.isSucceed()) {
						// A refresh clears the old rows only after success, so on failure they
						// stay visible beside the error footer.
						if (!clearBeforeLoad)
							clearData(false);
						all = (List<AlertInfo>) result.getData(0);
						// A refresh keeps an active search applied.
						onSearch(condition);
					} else {
						viewList.updateFooterStatus(getResources().getString(R.string.loading_data_error), false);
					}
					viewList.onRefreshComplete();
				}
			}, new ApiAlertList());
		}
	}
	
	private void reloadList(List<AlertInfo> alerts) {
		list.clear();
		if (alerts != null)
			for (AlertInfo alert : alerts)
				list.add(alert);
		adapter.notifyDataSetChanged();
		if (list.isEmpty())
			viewList.updateFooterStatus(getResources().getString(R.string.loading_data_empty), false);
		else
			viewList.hideFooter();
	}
}
