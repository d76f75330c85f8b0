/*
 * Base activity for screens hosting a navigation bar fragment that owns the current page fragment.
 * A subclass calls initNavigationBar with a button id after its layout is set. The selection is
 * applied on the next global layout, using the index restored from saved state if there is one. On
 * save only that index is kept, and on a closeable page back must be pressed twice within two
 * seconds.
 */
package beldalor.android.ui;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import java.util.Date;

import beldalor.android.app.R;
import beldalor.android.app.fragment.NavigationBarFragment;

public abstract class NavigationBarActivity extends ActionBarActivity implements ViewTreeObserver.OnGlobalLayoutListener
{
	// the time in two consecutive clicks when exiting the app
	private static final long TWO_SECOND = 2000L;
	private static final String SAVE_CURRENT = "beldalor.android.app.NavigationBarActivity.CURRENT";
	// transparent action bar background
	protected boolean actionBarTransparent = false;
	private int initButtonId = -1, current = -1;
	// navigation bar
	private NavigationBarFragment mNavigationBarFragment;
	// double tap back key
	private long preTime;

	public abstract void setBackgroundImageAlpha(int alpha);

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	protected void setViewBackground(View view, int id)
	{
		// setBackground exists only from API 16, so older devices use the deprecated call.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			view.setBackgroundDrawable(getResources().getDrawable(id));
		} else {
			view.setBackground(getResources().getDrawable(id));
		}

	}

	protected void initNavigationBar(int id)
	{
		initButtonId = id;
		mNavigationBarFragment = (NavigationBarFragment) getSupportFragmentManager().findFragmentById(R.id.main_navigation_bar);
		// The fragment is found by its container id, so the layout holding it must already be set.
		mNavigationBarFragment.getView().getViewTreeObserver().addOnGlobalLayoutListener(this);
	}

	public void onGlobalLayout()
	{
		// Applies the selection once; resetting the id makes later layout passes do nothing,
		// though the listener stays registered.
		if (initButtonId > 0) {
			mNavigationBarFragment.initCurrent(initButtonId, current);
			initButtonId = -1;
		}
	}

	@SuppressLint("Override")
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		if (savedInstanceState != null) {
			current = savedInstanceState.getInt(SAVE_CURRENT, -1);
		}

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayUseLogoEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setIcon(R.drawable.ic_house);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		// actionBarTransparent is read here, so a subclass must set it before this onCreate runs.
		if (actionBarTransparent) {
			actionBar.setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));
		} else {
			actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar_bg));
		}
	}

	@SuppressLint("Override")
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Dropping both fragment-state keys keeps the fragment managers from recreating fragments
		// from saved state; initNavigationBar must have run, since mNavigationBarFragment is
		// dereferenced.
		outState.remove("android:support:fragments");
		outState.remove("android:fragments");
		outState.putInt(SAVE_CURRENT, mNavigationBarFragment.getCurrent());
	}

	public RegionFragment getMainFragment()
	{
		return mNavigationBarFragment.getCurrentFragment();
	}

	public boolean isDrawerOpen()
	{
		return false;
	}

	public int getActionBarHeight()
	{
		return getSupportActionBar().getHeight();
	}

	public int[] getNavigationBarHeightY()
	{
		return mNavigationBarFragment == null ? new int[2] : new int[] { mNavigationBarFragment.getView().getHeight(), mNavigationBarFragment.getView().getTop() };
	}

	@SuppressLint("Override")
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		RegionFragment fragment = getMainFragment();
		if (fragment != null && fragment.closeable()) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				long currentTime = new Date().getTime();
				// preTime starts at 0, so the first back press shows the prompt and is consumed;
				// presses at 10000 and 11500 ms differ by 1500, so the second goes to the
				// superclass.
				if ((currentTime - preTime) > TWO_SECOND) {
					Toast.makeText(this, getResources().getString(R.string.exit_confirm_info), Toast.LENGTH_SHORT).show();
					preTime = currentTime;
					return true;
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
