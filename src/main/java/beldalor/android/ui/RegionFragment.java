/*
 * Base for region screens: subclasses must react to region changes and may override the background
 * alpha (fully opaque by default) and whether the screen can be closed (true by default).
 */
package beldalor.android.ui;

import android.support.v4.app.Fragment;

public abstract class RegionFragment extends Fragment {

	public int getBackgroundImageAlpha() {
		return 0xff;
	}

	public abstract void onRegionChanged();

	public boolean closeable() {
		return true;
	}
}
