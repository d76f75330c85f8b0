/*
 * Lists App's regions in a drawer ListView and reports the clicked item to the hosting activity,
 * which must implement NavigationDrawerCallbacks; this is enforced in onAttach. The activity must
 * also be an ActionBarActivity and must call setUp with the drawer container id and its
 * DrawerLayout. Until setUp runs, the drawer and toggle fields are null and the methods that use
 * them fall back. A click closes the drawer first and then hands the DrawerListItem to the
 * callback. The toggle handles the home icon and rebuilds the options menu on each open or close.
 */
package beldalor.android.app.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import beldalor.android.app.App;
import beldalor.android.app.R;
import beldalor.android.ui.DrawerListItem;
import beldalor.android.ui.DrawerListItemAdapter;

/**
 * 地区抽屉：按区域分组列出所有地区，点击地区后通知 Activity 并关闭抽屉。
 */
public class NavigationDrawerFragment extends Fragment implements
		AdapterView.OnItemClickListener {
	/**
	 * Set in onAttach and cleared in onDetach, so clicks that arrive after detaching reach no one.
	 */
	private NavigationDrawerCallbacks mCallbacks;
	private ActionBarDrawerToggle mDrawerToggle;
	/**
	 * Null until setUp runs, which is why isDrawerOpen and onItemClick test it.
	 */
	private DrawerLayout mDrawerLayout;
	private View mFragmentContainerView;

	/**
	 * The activity holding this fragment must implement it.
	 */
	public static interface NavigationDrawerCallbacks {
		void onNavigationDrawerItemSelected(DrawerListItem item);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needed so that the home item reaches onOptionsItemSelected.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ListView listView = (ListView) inflater.inflate(
				R.layout.fragment_navigation_drawer, container, false);
		// The region list is read from App once, when the view is created.
		listView.setAdapter(new DrawerListItemAdapter(App.getApp().getRegions()));
		listView.setOnItemClickListener(this);
		return listView;
	}

	/**
	 * Binds the drawer to the action bar's home icon. The options menu is rebuilt whenever the
	 * drawer opens or closes.
	 */
	public void setUp(int fragmentId, DrawerLayout drawerLayout) {
		// getActivity must be non-null here, so setUp is only valid while the fragment is
		// attached.
		mFragmentContainerView = getActivity().findViewById(fragmentId);
		mDrawerLayout = drawerLayout;
		getActionBar().setDisplayHomeAsUpEnabled(true);
		mDrawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout,
				R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				// Drawer events can arrive after the fragment is detached, when getActivity would
				// be null, so the menu is only invalidated while the fragment is added.
				if (isAdded())
					getActivity().supportInvalidateOptionsMenu();
			}

			@Override
			public void onDrawerClosed(View drawerView) {
				super.onDrawerClosed(drawerView);
				if (isAdded())
					getActivity().supportInvalidateOptionsMenu();
			}
		};
		mDrawerLayout.addDrawerListener(mDrawerToggle);
		// Synced after the activity restored its state, so the indicator matches the drawer.
		mDrawerLayout.post(new Runnable() {
			@Override
			public void run() {
				mDrawerToggle.syncState();
			}
		});
	}

	public boolean isDrawerOpen() {
		// Returns false before setUp, since there is no layout to ask.
		return mDrawerLayout != null
				&& mDrawerLayout.isDrawerOpen(mFragmentContainerView);
	}

	/**
	 * 设置标题（地区名称）
	 */
	public void setTitle(String title) {
		getActionBar().setTitle(title);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (mDrawerLayout != null) {
			mDrawerLayout.closeDrawer(mFragmentContainerView);
		}
		if (mCallbacks != null) {
			mCallbacks.onNavigationDrawerItemSelected((DrawerListItem) parent
					.getItemAtPosition(position));
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mCallbacks = (NavigationDrawerCallbacks) activity;
		} catch (ClassCastException e) {
			// The cast failure is rethrown with a message that names the required interface.
			throw new ClassCastException(
					"Activity must implement NavigationDrawerCallbacks.");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mCallbacks = null;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home icon opens or closes the drawer.
		if (mDrawerToggle != null && mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private ActionBar getActionBar() {
		// Throws ClassCastException if the host is not an ActionBarActivity.
		return ((ActionBarActivity) getActivity()).getSupportActionBar();
	}
}
