/*
 * Runs the bottom navigation bar. Clicks on the radio children go to onCheckedChanged, which maps
 * four tab ids to RegionFragments that are created on first use and cached. It hides the current
 * page and shows or adds the target in the container set by initCurrent. The "more" id opens
 * settings instead and restores the check on the current tab. initCurrent must run after the view
 * exists and the activity is attached, since it uses both.
 */
package beldalor.android.app.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import beldalor.android.app.R;
import beldalor.android.app.SettingActivity;
import beldalor.android.ui.NavigationBarActivity;
import beldalor.android.ui.RegionFragment;

/**
 * 导航条
 */
public class NavigationBarFragment extends Fragment implements
		View.OnClickListener {
	private RadioGroup radioGroup;
	private NavigationBarActivity mActivity;
	private RegionFragment fragment;
	/**
	 * The checked tab's id, or -1 before any. onCheckedChanged ignores an id equal to this, so
	 * setCurrent also decides whether a later switch to that id is skipped.
	 */
	private int current = -1;
	private int frameId = -1;
	/**
	 * Slots 0 to 3 hold the realtime, query, device and alert pages; each is reused once created,
	 * so it keeps its state across switches.
	 */
	private RegionFragment[] fragments = new RegionFragment[4];

	public void setCurrent(int current) {
		this.current = current;
	}

	public int getCurrent() {
		return current;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		radioGroup = (RadioGroup) inflater.inflate(
				R.layout.fragment_navigation_bar, container, false);
		// 绑定事件
		for (int i = 0; i < radioGroup.getChildCount(); ++i) {
			// Each child's click reaches onCheckedChanged with that child's view id.
			radioGroup.getChildAt(i).setOnClickListener(this);
		}
		return radioGroup;
	}

	public void initCurrent(int frameId, int current) {
		this.frameId = frameId;
		// A current of 0 or less falls back to the realtime tab, so initCurrent(frame, -1) opens
		// realtime.
		onCheckedChanged(current <= 0 ? R.id.main_nav_bar_realtime : current);
		// The radio check is synced to whatever onCheckedChanged accepted; for an unknown id,
		// current is unchanged.
		setChecked(this.current);
	}

	public RegionFragment getCurrentFragment() {
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mActivity = (NavigationBarActivity) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(
					"Activity must extends NavigationBarActivity.");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mActivity = null;
	}

	@Override
	public void onClick(View v) {
		onCheckedChanged(v.getId());
	}

	public void onCheckedChanged(int checkedId) {
		// Tapping the tab that is already current does nothing.
		if (checkedId != current) {
			RegionFragment target;
			switch (checkedId) {
			case R.id.main_nav_bar_realtime:
				current = checkedId;
				target = fragments[0];
				if (target == null) {
					target = new RealtimeFragment();
					fragments[0] = target;
				}
				mActivity.getSupportActionBar().setSubtitle(
						R.string.title_realtime);
				break;

			case R.id.main_nav_bar_query:
				current = checkedId;
				target = fragments[1];
				if (target == null) {
					target = new QueryFragment();
					fragments[1] = target;
				}
				mActivity.getSupportActionBar()
						.setSubtitle(R.string.title_query);
				break;

			case R.id.main_nav_bar_device:
				current = checkedId;
				target = fragments[2];
				if (target == null) {
					target = new DeviceFragment();
					fragments[2] = target;
				}
				mActivity.getSupportActionBar()
						.setSubtitle(R.string.title_device);
				break;

			case R.id.main_nav_bar_alert:
				current = checkedId;
				target = fragments[3];
				if (target == null) {
					target = new AlertFragment();
					fragments[3] = target;
				}
				mActivity.getSupportActionBar()
						.setSubtitle(R.string.title_alert);
				break;

			case R.id.main_nav_bar_more:
				// "More" is not a page: the check goes back to the current tab, settings opens,
				// and current stays as it was.
				setChecked(current);
				startActivity(new Intent(mActivity, SettingActivity.class));
				return;

			default:
				return;
			}
			if (target != null) {
				// A target that is already displayed needs no transaction.
				if (target == fragment) {
					return;
				}
				FragmentTransaction ft = mActivity.getSupportFragmentManager()
						.beginTransaction();
				if (fragment != null) {
					// The previous page is hidden, not removed, so it keeps its views and receives
					// onHiddenChanged when shown again.
					ft.hide(fragment);
				}
				if (target.isAdded()) {
					ft.show(target);
				} else {
					// The first display adds the page to the frameId container given to
					// initCurrent.
					ft.add(frameId, target);
				}
				ft.commit();
				fragment = target;
				mActivity
						.setBackgroundImageAlpha(target.getBackgroundImageAlpha());
			}
			// The options menu is rebuilt, so the new page can supply its own actions.
			mActivity.supportInvalidateOptionsMenu();
		}
	}

	/**
	 * 设置选中状态
	 * 
	 * @param selectedId
	 *            选中项的 ID
	 */
	public void setChecked(int selectedId) {
		// Ids map to fixed child positions 0 to 4, so the layout's children must follow that
		// order; any other id leaves idx at -1 and changes nothing.
		int idx = -1;
		switch (selectedId) {
		case R.id.main_nav_bar_realtime:
			idx = 0;
			break;
		case R.id.main_nav_bar_query:
			idx = 1;
			break;
		case R.id.main_nav_bar_device:
			idx = 2;
			break;
		case R.id.main_nav_bar_alert:
			idx = 3;
			break;
		case R.id.main_nav_bar_more:
			idx = 4;
			break;
		default:
			break;
		}
		if (idx >= 0 && idx < radioGroup.getChildCount()) {
			((RadioButton) radioGroup.getChildAt(idx)).setChecked(true);
		}
	}
}
