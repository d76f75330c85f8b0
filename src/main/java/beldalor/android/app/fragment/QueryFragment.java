/*
 * Shows environment data for the app's current region on four swipeable tabs: realtime, day and
 * hour lists loaded page by page from the API, and a chart of node series picked by the user. Each
 * tab is run by a PageLoader in pages at its pager index; lifecycle, menu, search and context-menu
 * events go to the loader at currentIndex, or to the chart loader at index 3. Loaders bind their
 * widgets on first reload and fetch only while not yet loaded, so a tab loads once per region
 * unless cleared. A region change stops requests, clears every loader and reloads the visible one,
 * and callbacks compare the region id they captured with regionId to drop stale replies.
 */
package beldalor.android.app.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnCreateContextMenuListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import beldalor.android.api.ApiCallback;
import beldalor.android.api.ApiInvoker;
import beldalor.android.api.ApiManual;
import beldalor.android.api.ApiResult;
import beldalor.android.api.DefaultInvoker;
import beldalor.android.api.actions.ApiEnvInfoMaxID;
import beldalor.android.api.actions.ApiEnvInfoMonitor;
import beldalor.android.api.actions.ApiEnvInfoPage;
import beldalor.android.api.actions.ApiNodeList;
import beldalor.android.app.App;
import beldalor.android.app.NodeDetailActivity;
import beldalor.android.app.R;
import beldalor.android.app.fragment.ChartAddDialogFragment.OnAddListener;
import beldalor.android.app.fragment.NodeSearchDialogFragment.OnSearchListener;
import beldalor.android.chart.QueryChart;
import beldalor.android.model.envinfo.EnvInfo;
import beldalor.android.model.envinfo.NodeData;
import beldalor.android.model.misc.ChartNodeSelection;
import beldalor.android.model.misc.DataSearchCondition;
import beldalor.android.model.region.Node;
import beldalor.android.ui.ChartNodeListAdapter;
import beldalor.android.ui.NavigationBarActivity;
import beldalor.android.ui.QueryDataAdapter;
import beldalor.android.ui.RefreshListView;
import beldalor.android.ui.RefreshListView.OnNextPageListener;
import beldalor.android.ui.RefreshListView.OnRefreshListener;
import beldalor.android.ui.RegionFragment;
import beldalor.android.util.Util;
import beldalor.android.util.ValueUtil;

public class QueryFragment extends RegionFragment implements
	OnSearchListener, OnPageChangeListener, OnAddListener {
	/**
	 * Set in onAttach and nulled in onDetach; stale-region callbacks check it for null before
	 * starting another request.
	 */
	private NavigationBarActivity activity;

	private ViewPager viewPager;
	private List<View> views;
	private View container;

	private ImageView imageTab;
	/**
	 * Width in pixels of the sliding tab indicator, 60dp.
	 */
	private int imageWidth;
	/**
	 * Left gap that centres the indicator within one quarter of the usable width.
	 */
	private int offset;
	/**
	 * Visible pager position; it picks the loader for menu, search and reload events and which
	 * options menu is inflated.
	 */
	private int currentIndex = 0;

	/**
	 * Stays -1 until onRegionChanged reads the app's region; changeDate, add and loadNodes refuse
	 * to send requests while it is negative.
	 */
	private int regionId = -1;
	/**
	 * Index order is realtime 0, day 1, hour 2, chart 3, matching pager positions and tab
	 * switchers; several methods cast pages[3] to ChartPageLoader on that basis.
	 */
	private PageLoader[] pages = new PageLoader[4];

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
		// called.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup,
							 Bundle savedInstanceState) {
		container = inflater.inflate(R.layout.fragment_query, viewGroup, false);
		View mainContainer = container.findViewById(R.id.query_main_container);
		// The cast assumes the container's parent is a LinearLayout, as the imported LayoutParams
		// is LinearLayout's.
		LayoutParams lp = (LayoutParams)mainContainer.getLayoutParams();
		int[] navHeights = activity.getNavigationBarHeightY();
		int margin = ValueUtil.dip2px(activity, 10);
		// Height is the second navigation-bar value less the action bar height, and the first
		// value becomes the bottom margin, with 10dp left and right.
		lp.height = navHeights[1] - activity.getActionBarHeight();
		lp.setMargins(margin, 0, margin, navHeights[0]);
		mainContainer.setLayoutParams(lp);
		initViewPager(inflater);
		// Loads the first tab once container exists; before that onRegionChanged returns at once.
		onRegionChanged();
		return container;
	}

	@Override
	public void onRegionChanged(){
		if(container == null) return;
		regionId = App.getApp().getCurrentRegionId();
		// Requests are stopped, then every page drops its rows and search condition (reset true),
		// so each tab loads afresh for the new region when shown.
		stopLoad();
		for(PageLoader page : pages){
			if(page != null) page.clear(true);
		}
		PageLoader page = pages[currentIndex];
		// No clear is asked for because every page was just cleared; for the chart page the flags
		// are ignored.
		if(page != null) page.reload(false, true);
	}

	private void stopLoad(){
		for(PageLoader page : pages){
			if(page != null) page.stop();
		}
	}

	@Override
	public void onAttach(Activity act) {
		super.onAttach(act);
		try{
			this.activity = (NavigationBarActivity)act;
		}catch(ClassCastException cce){
			// A wrong host activity fails fast here, since the fragment needs the navigation-bar
			// sizes and drawer state.
			throw new ClassCastException("Activity must extends NavigationBarActivity.");
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden){
		super.onHiddenChanged(hidden);
		if(hidden){
			stopLoad();
		}else{
			// A region changed while hidden gets a full reset; otherwise checkReload fetches only
			// if the visible page was never loaded or was cleared.
			if(App.getApp().getCurrentRegionId() != regionId){
				onRegionChanged();
			}else{
				PageLoader page = pages[currentIndex];
				if(page != null) page.checkReload();
			}
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		stopLoad();
		activity = null;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// No actions are added while the drawer is open; the chart tab gets its own menu and the
		// three list tabs share one.
		if(!activity.isDrawerOpen()){
			super.onCreateOptionsMenu(menu, inflater);
			inflater.inflate(currentIndex == 3 ? R.menu.query_chart : R.menu.query_data, menu);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.query_action_query) {
			PageLoader p = pages[currentIndex];
			// On the chart tab the loader is not a RealtimePageLoader, so no dialog opens, though
			// the item still counts as handled; the last argument is true only for the day and
			// hour tabs.
			if(p instanceof RealtimePageLoader){
				NodeSearchDialogFragment dialog = new NodeSearchDialogFragment(
						((RealtimePageLoader)p).getCondition(), this,
						currentIndex > 0 && currentIndex < 3);
				dialog.show(activity.getSupportFragmentManager(), "DataSearch");
			}
			return true;
		} else if (item.getItemId() == R.id.query_action_add) {
			ChartPageLoader p = (ChartPageLoader)pages[3];
			// The add dialog starts from the most recently added series, or from null when none
			// exist.
			ChartAddDialogFragment dialog = new ChartAddDialogFragment(this, (p.selections == null || p.selections.isEmpty())
					? null : p.selections.get(p.selections.size() - 1));
			dialog.show(activity.getSupportFragmentManager(), "ChartAdd");
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onSearch(DataSearchCondition condition) {
		PageLoader page = pages[currentIndex];
		if(page instanceof RealtimePageLoader) ((RealtimePageLoader)page).search(condition);
	}

	@Override
	public void onAdd(ChartNodeSelection selection, boolean isNew) {
		// Added series always go to the chart page whatever tab is visible.
		ChartPageLoader p = (ChartPageLoader)pages[3];
		p.add(selection, isNew);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item){
		if(item.getItemId() == ChartPageLoader.MENU_REMOVE){
			ChartPageLoader p = (ChartPageLoader)pages[3];
			ContextMenu.ContextMenuInfo contextMenuInfo = item.getMenuInfo();
			// The long-pressed row's position is also the index into the chart's selections and
			// series.
			p.remove(((AdapterView.AdapterContextMenuInfo) contextMenuInfo).position);
			return true;
		}
		return super.onContextItemSelected(item);
	}

	private void initViewPager(LayoutInflater inflater){
		// Loaders are created here, but their widgets are bound later in init; each list tab
		// inflates its own copy of the shared layout so each keeps a separate list.
		viewPager = (ViewPager)container.findViewById(R.id.query_pager);
		views = new ArrayList<View>();
		pages[0] = new RealtimePageLoader(
			inflater.inflate(R.layout.fragment_query_realtime, null));
		pages[1] = new DayPageLoader(
			inflater.inflate(R.layout.fragment_query_realtime, null));
		pages[2] = new HourPageLoader(
			inflater.inflate(R.layout.fragment_query_realtime, null));
		pages[3] = new ChartPageLoader(
			inflater.inflate(R.layout.fragment_query_chart, null));
		views.add(pages[0].getView());
		views.add(pages[1].getView());
		views.add(pages[2].getView());
		views.add(pages[3].getView());
		viewPager.setAdapter(new ViewPagerAdapter(views));
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(this);
		
		TextView textRealtime = (TextView)container.findViewById(R.id.query_tab_realtime);
		textRealtime.setOnClickListener(new ViewPagerSwitcher(0));
		TextView textDay = (TextView)container.findViewById(R.id.query_tab_day);
		textDay.setOnClickListener(new ViewPagerSwitcher(1));
		TextView textHour = (TextView)container.findViewById(R.id.query_tab_hour);
		textHour.setOnClickListener(new ViewPagerSwitcher(2));
		TextView textChart = (TextView)container.findViewById(R.id.query_tab_chart);
		textChart.setOnClickListener(new ViewPagerSwitcher(3));
		
		imageTab = (ImageView)container.findViewById(R.id.query_tab_image);
		imageWidth = ValueUtil.dip2px(activity, 60);
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		screenWidth = screenWidth - ValueUtil.dip2px(activity, 10) * 2;
		// Example: 1080px wide with 10dp = 30px and 60dp = 180px gives usable 1080 - 60 = 1020,
		// quarter 255, offset (255 - 180) / 2 = 37.
		offset = (screenWidth / 4 - imageWidth) / 2;
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		// The matrix places the indicator under the first tab; the animations in onPageSelected
		// move it from there.
		imageTab.setImageMatrix(matrix);
	}

	private class ViewPagerSwitcher implements OnClickListener{
		private int index;
		
		public ViewPagerSwitcher(int index){
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			// Changing the pager item fires onPageSelected, which does the tab bookkeeping for
			// both clicks and swipes.
			if(viewPager != null) viewPager.setCurrentItem(index);
		}		
		
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int index) {
		if(currentIndex != index){
			int oldIndex = currentIndex;
			currentIndex = index;
			// Only the chart tab has a different menu, so the menu is rebuilt only when moving
			// onto or off it.
			if((index == 3 && oldIndex != 3)
			|| (oldIndex == 3 && index != 3)){
				activity.supportInvalidateOptionsMenu();
			}
			// One tab's width, e.g. 2 * 37 + 180 = 254; moving from tab 0 to tab 2 slides the
			// indicator from 0 to 508 pixels, and fillAfter keeps it there after the 300 ms.
			int tabWidth = offset * 2 + imageWidth;
			Animation animation = new TranslateAnimation(oldIndex * tabWidth, tabWidth * index, 0, 0);
			animation.setFillAfter(true);
			animation.setDuration(300);
			imageTab.startAnimation(animation);
			// First visit to a tab, or a visit after it was cleared, starts its load.
			pages[currentIndex].checkReload();
		}
	}

	private class ViewPagerAdapter extends PagerAdapter{
		private List<View> views;
		
		public ViewPagerAdapter(List<View> views){
			this.views = views;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Views are kept in the list, so destroying only detaches them; instantiateItem
			// re-adds the same object, which isViewFromObject matches by identity.
			if(views != null) container.removeView(views.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = null;
			if(views != null){
				view = views.get(position);
				container.addView(view);
			}
			return view;
		}

		@Override
		public int getCount() {
			return views == null ? 0 : views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}		
	}

	/**
	 * Base for one tab: its view, its own ApiInvoker and two flags. inited becomes true in init,
	 * which reload calls on first use, and guards stop and clear so both do nothing before then;
	 * loaded false makes checkReload fetch.
	 */
	private abstract class PageLoader{
		protected View view;
		protected boolean loaded = false;
		/**
		 * Each tab has its own invoker, so isRunning checks and stop affect only that tab's
		 * requests.
		 */
		protected ApiInvoker api = new DefaultInvoker();
		protected boolean inited = false;

		public PageLoader(View view){
			this.view = view;
		}

		public abstract void init();
		public abstract void reload(boolean clearBeforeLoad, boolean showLoading);
		
		public void checkReload(){
			if(!loaded) reload(true, true);
		}

		public void stop(){
			if(inited) api.stop();
		}

		public View getView(){
			return view;
		}

		public abstract void clear(boolean reset);
	}

	/**
	 * Paged list of readings. reload sends up to three actions in one post (the region node list
	 * when the app has none cached, the max id and page 1); onNextPage sends only the page action
	 * with the stored maxId. type chooses the data level sent in requests, and the day and hour
	 * subclasses change it.
	 */
	private class RealtimePageLoader extends PageLoader implements OnRefreshListener,
			OnNextPageListener, OnItemClickListener {
		protected List<EnvInfo> list;
		protected QueryDataAdapter adapter;
		protected RefreshListView viewList;

		protected int type;
		/**
		 * A first page with fewer than 10 rows hides the footer because no more pages follow.
		 */
		protected final int pageSize = 10;
		/**
		 * Last page fetched: reload resets it to 0 and pre-increments to ask for page 1, while
		 * onNextPage asks for pageNum + 1 and advances only on success, so a failed page is asked
		 * for again next time.
		 */
		protected int pageNum = 0;
		/**
		 * Sent as 0 with the first page, then replaced by the max id returned, and reused by every
		 * later page.
		 */
		protected int maxId = 0;
		
		/**
		 * Null means no filter; set by search and dropped by clear(true).
		 */
		protected DataSearchCondition condition;

		public RealtimePageLoader(View view){
			super(view);
		}

		@Override
		public void init() {
			inited = true;
			viewList = (RefreshListView)view.findViewById(R.id.query_realtime_list);
			list = new ArrayList<EnvInfo>();
			adapter = new QueryDataAdapter(list, QueryDataAdapter.LEVEL_REALTIME);
			viewList.setAdapter(adapter);
			viewList.setOnRefreshListener(this);
			viewList.setOnNextPageListener(this);
			viewList.setOnItemClickListener(this);
			type = 0;
		}

		@Override
		public void stop(){
			if(inited){
				super.stop();
				// Besides stopping requests, the pull-refresh indicator ends and the footer goes
				// back to its normal state.
				viewList.onStopRefresh();
				viewList.updateFooterStatus(null, true);
			}
		}

		@Override
		public void clear(boolean reset) {
			if(inited){
				// reload calls clear(false), which keeps the condition so a refresh repeats the
				// same search.
				if(reset) condition = null;
				viewList.onStopRefresh();
				list.clear();
				adapter.notifyDataSetChanged();
				// Makes checkReload fetch again when the tab is shown.
				loaded = false;
			}
		}

		@Override
		public void reload(boolean clearBeforeLoad, boolean showLoading) {
			if(!inited) init();
			// A running request is not interrupted or queued behind; this call only ends the
			// pull-refresh indicator.
			if(api.isRunning()){
				viewList.onRefreshComplete();
			}else{
				// A pull refresh passes false, keeping old rows on screen until a reply succeeds;
				// the callback then clears them.
				if(clearBeforeLoad) clear(false);
				if(showLoading) viewList.showFooterLoading();
				// Captured so the callback files the node list under the region this request was
				// made for, and drops a reply that arrives after the region changed.
				final int rid = regionId;
				pageNum = 0;
				maxId = 0;
				// Earlier parameters are dropped before the max-id and page actions get theirs on
				// the same invoker.
				api.clear();
				ApiEnvInfoMaxID.setParams(api, regionId, type);
				if(condition == null){
					ApiEnvInfoPage.setParams(api, regionId, null, null, null,
						type, null, null, maxId, pageSize, ++pageNum);
				}else{
					ApiEnvInfoPage.setParams(api, regionId, condition.getHouseName(),
						condition.getLocation(), condition.getNodeId(),	type, condition.getFrom(),
						condition.getRealTo(), maxId, pageSize, ++pageNum);
				}
				// Reply positions follow the actions listed after the callback: 0 nodes, 1 max id,
				// 2 rows; when nodes are cached, null is passed in the node slot and the code
				// still reads positions 1 and 2.
				api.post(new ApiCallback(true, activity){
					@Override
					public void onCallback(ApiResult result) {
						// A reply for a region left meanwhile is dropped, and the current region
						// loaded.
						if(rid != regionId && activity != null){
							reload(true, true);
							return;
						}
						if(result.isSucceed()){
							if(!clearBeforeLoad) clear(false);
							// The node list is stored only when the app has none for the captured
							// region, that is, when it was requested.
							if(!App.getApp().hasRegionNodes(rid)){
								List<Node> list = (List<Node>)result.getData(0);
								App.getApp().setRegionNodes(rid, list);
							}
							Integer mid = (Integer)result.getData(1);
							// A missing max id becomes 0.
							maxId = (mid == null ? 0 : mid);
							List<EnvInfo> eis = (List<EnvInfo>)result.getData(2);
							if(eis != null && !eis.isEmpty()) list.addAll(eis);
							adapter.setNodes(App.getApp().getRegionNodes(rid));
							adapter.notifyDataSetChanged();
							loaded = true;
							// An empty first page puts the empty-data text in the footer.
							if(eis == null || eis.isEmpty()){
								viewList.updateFooterStatus(getResources().getString(
									R.string.loading_data_empty), false);
							}else{
								viewList.updateFooterStatus(null, true);
							}
							// Example: 7 rows is under 10, so the footer hides; exactly 10 keeps
							// it so onNextPage can ask for more; 0 rows keeps the empty text.
							if(eis != null && eis.size() > 0 && eis.size() < pageSize){
								viewList.hideFooter();
							}
						}else{
							viewList.updateFooterStatus(getResources().getString(
									R.string.loading_data_error), false);
						}
						// The pull-refresh indicator ends on success and on failure alike.
						viewList.onRefreshComplete();
					}
				}, App.getApp().hasRegionNodes(regionId) ? null : new ApiNodeList(),
				new ApiEnvInfoMaxID(), new ApiEnvInfoPage());
			}
		}

		@Override
		public void onNextPage() {
			// Only one call per invoker at a time; while one runs the footer shows the busy text.
			if(api.isRunning()){
				viewList.updateFooterStatus(getResources().getString(
					R.string.loading_data_busy),true);
			}else{
				viewList.showFooterLoading();
				int pn = pageNum + 1;
				final int rid = regionId;
				// Only the page action goes out, using the maxId stored by reload.
				api.clear();
				if(condition == null){
					ApiEnvInfoPage.setParams(api, regionId, null, null, null,
						type, null, null, maxId, pageSize, pn);
				}else{
					ApiEnvInfoPage.setParams(api, regionId, condition.getHouseName(),
						condition.getLocation(), condition.getNodeId(), type,
						condition.getFrom(), condition.getRealTo(), maxId, pageSize, pn);
				}
				api.post(new ApiCallback(true, activity){
					@Override
					public void onCallback(ApiResult result) {
						if(rid != regionId && activity != null){
							reload(true, true);
							return;
						}
						if(result.isSucceed()){
							List<EnvInfo> eis = (List<EnvInfo>)result.getData(0);
							if(eis != null && !eis.isEmpty()) list.addAll(eis);
							adapter.notifyDataSetChanged();
							// Example: pages of 10, 10 and 3 rows keep the footer after the first
							// two and hide it after the third.
							if(eis != null && eis.size() >= pageSize){
								viewList.updateFooterStatus(null, true);
							}else{
								viewList.hideFooter();
							}
							++pageNum;
						}else{
							viewList.updateFooterStatus(getResources().getString(
									R.string.loading_data_error),true);
						}
						viewList.onRefreshComplete();
					}
				}, new ApiEnvInfoPage());
			}
		}

		public void search(DataSearchCondition condition){
			this.condition = condition;
			// A new condition replaces the old one and the list restarts from page 1, cleared
			// first.
			reload(true, true);
		}

		public DataSearchCondition getCondition(){
			return condition;
		}

		@Override
		public void onRefresh() {
			// Pull-to-refresh keeps current rows and shows no footer loading; rows are swapped
			// when the reply succeeds.
			reload(false, false);
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
			// Rows whose id is 0 or less do nothing; otherwise the id, cast to int, opens the node
			// detail screen.
			if(id > 0){
				Intent intent = new Intent(activity, NodeDetailActivity.class);
				intent.putExtra(NodeDetailActivity.EXTRA_ID, (int)id);
				activity.startActivity(intent);
			}
		}
	}

	private class DayPageLoader extends RealtimePageLoader{
		public DayPageLoader(View view) {
			super(view);
		}
		
		@Override
		public void init(){
			inited = true;
			viewList = (RefreshListView)view.findViewById(R.id.query_realtime_list);
			list = new ArrayList<EnvInfo>();
			adapter = new QueryDataAdapter(list, QueryDataAdapter.LEVEL_DAY);
			viewList.setAdapter(adapter);
			viewList.setOnRefreshListener(this);
			viewList.setOnNextPageListener(this);
			viewList.setOnItemClickListener(this);
			type = 6;
		}

		@Override
		public void search(DataSearchCondition condition){
			if(condition == null){
				type = 6;
			}else{
				// Day tab type is the condition type plus 6, for example condition type 0 gives 6.
				// Without a condition it falls back to 6.
				type = condition.getType() + 6;
			}
			super.search(condition);
		}

		@Override
		public void clear(boolean reset){
			// A reset drops the condition, and with it the type it chose.
			if(reset) type = 6;
			super.clear(reset);
		}
	}

	private class HourPageLoader extends RealtimePageLoader{
		public HourPageLoader(View view) {
			super(view);
		}
		
		@Override
		public void init() {
			inited = true;
			viewList = (RefreshListView)view.findViewById(R.id.query_realtime_list);
			list = new ArrayList<EnvInfo>();
			adapter = new QueryDataAdapter(list, QueryDataAdapter.LEVEL_HOUR);
			viewList.setAdapter(adapter);
			viewList.setOnRefreshListener(this);
			viewList.setOnNextPageListener(this);
			viewList.setOnItemClickListener(this);
			type = 1;
		}

		@Override
		public void search(DataSearchCondition condition){
			if(condition == null){
				type = 1;
			}else{
				// Hour tab type is the condition type plus 1, for example condition type 0 gives
				// 1. Without a condition it falls back to 1.
				type = condition.getType() + 1;
			}
			super.search(condition);
		}

		@Override
		public void clear(boolean reset){
			// A reset drops the condition, and with it the type it chose.
			if(reset) type = 1;
			super.clear(reset);
		}
	}

	/**
	 * Plots one series per ChartNodeSelection for a single date. Adding fetches one series and
	 * appends it; picking a date refetches every series through postManual, whose post runs the
	 * calls and signals handleMessage through the Handler. Index i of selections, the chart's
	 * series and the list rows stay aligned, and remove deletes at the same index from each.
	 */
	private class ChartPageLoader extends PageLoader
			implements OnItemClickListener, OnCreateContextMenuListener, Callback, ApiManual, OnClickListener {
		/**
		 * Item id matched in the fragment's onContextItemSelected.
		 */
		public static final int MENU_REMOVE = 9;
		/**
		 * The cap is checked only when appending (isNew false); a new chart replaces every series.
		 */
		private static final int LIMIT = 10;

		private TextView viewStatus;
		private ImageView viewLoading;
		private RotateAnimation animation;
		private ListView viewList;
		private QueryChart chart;

		private List<ChartNodeSelection> selections = new ArrayList<ChartNodeSelection>();
		private ChartNodeListAdapter adapter;

		private Handler handler;
		private Calendar date;
		private Button buttonDate;

		/**
		 * Filled by post and consumed and nulled by handleMessage; index i holds the rows for
		 * fetched index i, or null if that fetch failed.
		 */
		private List<List<NodeData>> data;
		// The series the date fetch is made for, taken on the main thread; data follows its order.
		private List<ChartNodeSelection> fetched;
		/**
		 * Region captured by changeDate for post, which reads fields rather than a captured local.
		 */
		private int rid;

		public ChartPageLoader(View view) {
			super(view);
		}

		@Override
		public void init() {
			inited = true;
			date = Util.todayCale(0);
			viewList = (ListView) view.findViewById(R.id.query_chart_list);
			adapter = new ChartNodeListAdapter(selections);
			viewList.setAdapter(adapter);
			viewList.setOnItemClickListener(this);
			viewList.setOnCreateContextMenuListener(this);
			// Built on the thread running init, which is called from UI callbacks, so
			// handleMessage runs there.
			handler = new Handler(this);
			buttonDate = (Button) view.findViewById(R.id.query_chart_date);
			buttonDate.setText(Util.toStringShort(date.getTime()));
			buttonDate.setOnClickListener(this);
			// Endless linear spin about the image centre, one turn each 1.5 seconds, used while a
			// fetch runs.
			animation = new RotateAnimation(0, 359, RotateAnimation.RELATIVE_TO_SELF,
					0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
			animation.setInterpolator(new LinearInterpolator());
			animation.setDuration(1500);
			animation.setRepeatCount(Animation.INFINITE);
			viewStatus = (TextView)view.findViewById(R.id.query_chart_status);
			viewLoading = (ImageView)view.findViewById(R.id.query_chart_loading);
			chart = new QueryChart(activity);
			View chartView = chart.getView();
			LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			chartView.setLayoutParams(lp);
			chartView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
			LinearLayout viewContainer = (LinearLayout)view.findViewById(R.id.query_chart_container);
			viewContainer.addView(chartView);
		}

		private void showLoading(){
			// Clearing first restarts the spin when showLoading is called while it is already
			// running.
			viewLoading.clearAnimation();
			viewLoading.startAnimation(animation);
			viewLoading.setVisibility(View.VISIBLE);
			viewStatus.setText(getResources().getString(R.string.loading_data_short));
		}

		private void updateStatus(String msg){
			viewLoading.clearAnimation();
			viewLoading.setVisibility(View.GONE);
			viewStatus.setText(msg);
		}

		@Override
		public void onClick(View v) {
			DatePickerDialog dialog = new DatePickerDialog(activity,
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						// DatePicker months are zero-based, like Calendar.MONTH, so they pass
						// through unchanged.
						changeDate(year, monthOfYear, dayOfMonth);
					}
				}, date.get(Calendar.YEAR),	date.get(Calendar.MONTH),
				date.get(Calendar.DATE));
			dialog.show();
		}

		private void changeDate(int year, int month, int day){
			if(!inited) init();
			// Picking the date already shown does nothing.
			if(date.get(Calendar.YEAR) == year
			&& date.get(Calendar.MONTH) == month
			&& date.get(Calendar.DATE) == day) return;
			// The date changes only when no request runs and a region is known; otherwise a busy
			// toast shows and the date stays.
			if(!api.isRunning() && regionId >= 0){
				date.set(Calendar.YEAR, year);
				date.set(Calendar.MONTH, month);
				date.set(Calendar.DATE, day);
				buttonDate.setText(Util.toStringShort(date.getTime()));
				// With no series the new date is only stored; later adds fetch for it.
				if(selections.isEmpty()) return;
				showLoading();
				rid = regionId;
				// A copy, so a series removed while post runs cannot shift the order post fetches
				// in.
				fetched = new ArrayList<ChartNodeSelection>(selections);
				api.postManual(this);
			}else{
				Toast.makeText(activity, R.string.loading_data_busy, Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void post() {
			// With nothing to fetch, no message is sent.
			if(fetched.isEmpty()) return;
			data = new ArrayList<List<NodeData>>();
			ApiResult result;
			// One blocking get per series in order; a failure adds null so positions stay matched,
			// e.g. three series with the second failing give rows, null, rows.
			for(ChartNodeSelection s : fetched){
				api.clear();
				ApiEnvInfoMonitor.setParams(api, rid, s.getNodeId(), s.getMonitor(), s.getTypeHour(), date.getTime());
				result = api.get(new ApiEnvInfoMonitor());
				if(result.isSucceed()){
					data.add((List<NodeData>)(result.getData(0)));
				}else{
					data.add(null);
				}
			}
			// An empty message is enough: handleMessage reads the results from data and fetched.
			handler.sendMessage(new Message());
		}

		@Override
		public boolean handleMessage(Message msg) {
			updateStatus(null);
			if(data != null && !data.isEmpty()){
				// A series removed during the fetch is skipped; the others go to their current places.
				for(int i=0;i<data.size();++i){
					// indexOf finds each series by ChartNodeSelection.equals, the same test add
					// uses for duplicates.
					chart.reset(selections.indexOf(fetched.get(i)), data.get(i));
				}
				data.clear();
				data = null;
				// The range is recomputed once after all series are replaced, then drawn once.
				chart.resetRange();
				chart.repaint();
			}
			return true;
		}

		public void add(ChartNodeSelection selection, boolean isNew){
			if(!inited) init();
			// A new chart replaces all series on success, so the limit and duplicate checks apply
			// only to appends.
			if(!isNew){
				if(selections.size() >= LIMIT){
					Toast.makeText(activity, R.string.chart_add_full, Toast.LENGTH_SHORT).show();
					return;
				}
				for(ChartNodeSelection s : selections){
					if(s.equals(selection)){
						Toast.makeText(activity, R.string.chart_add_exist, Toast.LENGTH_SHORT).show();
						return;
					}
				}
			}
			// One request at a time on this invoker; the region must be known.
			if(api.isRunning() || regionId < 0){
				Toast.makeText(activity, R.string.loading_data_busy, Toast.LENGTH_SHORT).show();
				return;
			}
			showLoading();
			final int rid = regionId;
			api.clear();
			ApiEnvInfoMonitor.setParams(api, regionId, selection.getNodeId(), selection.getMonitor(), selection.getTypeHour(), date.getTime());
			api.post(new ApiCallback(true, activity){
				@Override
				public void onCallback(ApiResult result) {
					// A series of a region left meanwhile is dropped, and the current region's
					// nodes loaded.
					if(rid != regionId && activity != null){
						updateStatus(null);
						loadNodes();
						return;
					}
					if(result.isSucceed()){
						// The old chart is replaced only after the new series arrived, so a
						// failure leaves it intact.
						if(isNew){
							selections.clear();
							chart.clear();
						}
						// Appending to both selections and the chart keeps list row i and series i
						// aligned.
						selections.add(selection);
						chart.add((List<NodeData>)(result.getData(0)));
						adapter.notifyDataSetChanged();
						updateStatus(null);
					}else{
						updateStatus(null);
						Toast.makeText(activity, R.string.loading_data_error, Toast.LENGTH_SHORT).show();
					}
				}
			}, new ApiEnvInfoMonitor());
		}

		private void loadNodes(){
			// No request if nodes are already cached, a call is running or no region is known.
			if(App.getApp().hasRegionNodes(regionId) || api.isRunning() || regionId < 0) return;
			showLoading();
			final int rid = regionId;
			api.clear();
			ApiNodeList.setParams(api, regionId);
			api.post(new ApiCallback(true, activity){
				@Override
				public void onCallback(ApiResult result) {
					if(result.isSucceed()){
						List<Node> list = (List<Node>)result.getData(0);
						App.getApp().setRegionNodes(rid, list);
					}
					updateStatus(null);
					// The region changed meanwhile: its nodes load now.
					if(rid != regionId && activity != null) loadNodes();
				}
			}, new ApiNodeList());
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {
			// Rows whose id is 0 or less do nothing; otherwise the node detail screen opens.
			if(id > 0){
				Intent intent = new Intent(activity, NodeDetailActivity.class);
				intent.putExtra(NodeDetailActivity.EXTRA_ID, (int)id);
				activity.startActivity(intent);
			}
		}

		@Override
		public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo){
			menu.setHeaderTitle(getResources().getString(R.string.text_operation));
			// The remove item goes in group 0 with order 0.
			menu.add(0, MENU_REMOVE, 0, getResources().getString(R.string.text_remove));
		}

		private void remove(int index){
			// Out-of-range positions are ignored.
			if(index >= 0 && index < selections.size()){
				selections.remove(index);
				chart.remove(index);
				adapter.notifyDataSetChanged();
				viewList.invalidate();
			}
		}

		@Override
		public void clear(boolean reset) {
			if(inited){
				// The chosen date is kept; only series and list rows go.
				selections.clear();
				chart.clear();
				adapter.notifyDataSetChanged();
				loaded = false;
			}
		}

		@Override
		public void reload(boolean clearBeforeLoad, boolean showLoading) {
			if(!inited) init();
			// Series are dropped rather than refetched, and loaded turns true at once without
			// waiting for the node list, so later tab visits keep any series added since.
			clear(false);
			loadNodes();
			loaded = true;
		}
	}
}
