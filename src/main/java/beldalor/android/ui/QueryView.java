/*
 * A plain View subclass whose three constructors only pass through to View, adding no drawing or
 * behavior.
 */
package beldalor.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class QueryView extends View {

	public QueryView(Context context) {
		super(context);
	}

	public QueryView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public QueryView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

}
