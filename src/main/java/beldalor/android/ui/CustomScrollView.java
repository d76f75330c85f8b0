/*
 * Forwards every scroll change to one listener after ScrollView's own handling. Only the
 * constructor that takes attributes exists, so the view is built from a layout.
 */
package beldalor.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that passes each scroll change on to its listener.
 */
public class CustomScrollView extends ScrollView
{
	public interface ScrollViewListener
	{
		void onScrollChanged(CustomScrollView scrollView, int x, int y, int oldx, int oldy);
	}

	/**
	 * A single listener: setting another replaces it, and setting null stops the forwarding.
	 */
	private ScrollViewListener scrollViewListener;

	public CustomScrollView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setScrollViewListener(ScrollViewListener scrollViewListener)
	{
		this.scrollViewListener = scrollViewListener;
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy)
	{
		// super runs first, so the view's scroll state is already updated when the listener runs.
		super.onScrollChanged(x, y, oldx, oldy);
		if (scrollViewListener != null) {
			scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
		}
	}
}
