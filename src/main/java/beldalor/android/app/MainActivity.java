/*
 * Main screen holding a region navigation drawer, a per-region background image and the fragment
 * area set up by initNavigationBar. It registers itself with App and a DownloadReceiver in
 * onCreate, and undoes both in onDestroy. The receiver's handler updates the background when a
 * download for the current region finishes. Picking a drawer item switches App's current region,
 * then refreshes the title, the main fragment and the background. onStop saves the region, and
 * onStart asks once about an update and may start AlarmService.
 */
package beldalor.android.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.widget.Toast;

import beldalor.android.app.fragment.NavigationDrawerFragment;
import beldalor.android.app.receiver.DownloadReceiver;
import beldalor.android.app.service.AlarmService;
import beldalor.android.app.service.DownloadService;
import beldalor.android.ui.BackgroundImageView;
import beldalor.android.ui.DrawerListItem;
import beldalor.android.ui.NavigationBarActivity;
import beldalor.android.ui.RegionFragment;
import beldalor.android.util.Util;

public class MainActivity extends NavigationBarActivity implements
		NavigationDrawerFragment.NavigationDrawerCallbacks {
	private NavigationDrawerFragment mNavigationDrawerFragment;
	private AppCrashHandler errorReporter;
	private BackgroundImageView viewBg;
	private DownloadReceiver receiver;
	/**
	 * Set in onCreate and cleared at the first onStart, so the update prompt shows at most once
	 * per activity instance, not on every return to the screen.
	 */
	private boolean firstLoad;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate so the value is already set while the base class's
		// onCreate runs.
		this.actionBarTransparent = true;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		App.getApp().setMainActivity(this);
		errorReporter = new AppCrashHandler(this);
		viewBg = (BackgroundImageView) findViewById(R.id.main_background);
		mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager()
				.findFragmentById(R.id.main_navigation_drawer);
		// Set up the drawer.
		mNavigationDrawerFragment.setUp(R.id.main_navigation_drawer,
				(DrawerLayout) findViewById(R.id.drawer_layout));
		initTitle();
		initNavigationBar(R.id.main_content_frame);
		// Messages from the receiver carry a regionId and a file path.
		receiver = new DownloadReceiver(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg != null && msg.getData() != null) {
					int rid = msg.getData().getInt("regionId");
					String file = msg.getData().getString("file");
					// Checking the region means a download that finishes after the user switched
					// regions does not replace the new region's background. A missing regionId
					// reads as 0.
					if (rid == App.getApp().getCurrentRegionId()
							&& !Util.isEmpty(file)) {
						viewBg.centerBackground(file, true);
					}
				}
			}
		});
		IntentFilter filter = new IntentFilter();
		filter.addAction(DownloadService.DOWNLOAD_COMPLETE_ACTION);
		// This registration is paired with unregisterReceiver in onDestroy, and both must stay in
		// those callbacks.
		registerReceiver(receiver, filter);
		viewBg.changeRegion(App.getApp().getCurrentRegion());
		firstLoad = true;
	}

	@Override
	public void setBackgroundImageAlpha(int alpha) {
		if (viewBg != null)
			viewBg.setBlurAlpha(alpha);
	}

	private void initTitle() {
		String name = App.getApp().getCurrentRegionName();
		// Falls back to the no_region string when no current region name is set.
		if (Util.isEmpty(name)) {
			name = getResources().getString(R.string.no_region);
		}
		getSupportActionBar().setTitle(name);
		getSupportActionBar().setSubtitle(R.string.title_realtime);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// While the drawer is open the base menu is not built, hiding its actions, but true is
		// still returned.
		if (!isDrawerOpen()) {
			return super.onCreateOptionsMenu(menu);
		}
		return true;
	}

	@Override
	public boolean isDrawerOpen() {
		return mNavigationDrawerFragment != null
				&& mNavigationDrawerFragment.isDrawerOpen();
	}

	@Override
	public void onNavigationDrawerItemSelected(DrawerListItem item) {
		// The title, fragment and background are refreshed only when setCurrentRegion returns
		// true.
		if (App.getApp().setCurrentRegion(item.getId())) {
			mNavigationDrawerFragment.setTitle(item.getName());
			RegionFragment rf = getMainFragment();
			if (rf != null)
				rf.onRegionChanged();
			viewBg.changeRegion(App.getApp().getCurrentRegion());
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		App.getApp().saveCurrentRegion();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		App.getApp().setMainActivity(null);
		unregisterReceiver(receiver);
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (firstLoad) {
			firstLoad = false;
			// The positive button starts DownloadService with the new-version type and shows a
			// toast, while the negative button only closes the dialog.
			if (App.getApp().isNeedUpdate()) {
				new AlertDialog.Builder(this)
						.setTitle(
								getResources().getString(
										R.string.check_update_confirm_title))
						.setMessage(
								getResources().getString(
										R.string.check_update_confirm))
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = new Intent(MainActivity.this,
										DownloadService.class);
								intent.putExtra(DownloadService.EXTRA_TYPE, DownloadService.TYPE_DOWNLOAD_NEW_VERSION);
								startService(intent);
								Toast.makeText(
										MainActivity.this,
										getResources().getString(
												R.string.check_update_downloading),
										Toast.LENGTH_LONG).show();
							}
						}).setNegativeButton("取消", null).create().show();
			}
		}
		// This check sits outside the firstLoad guard, so AlarmService is started on every onStart
		// while App reports getFirstLoad as true.
		if (App.getApp().getFirstLoad()) {
			Intent intent = new Intent(this, AlarmService.class);
			startService(intent);
		}
	}
}
