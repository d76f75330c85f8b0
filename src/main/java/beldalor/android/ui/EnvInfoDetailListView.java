/*
 * Vertical list of name/value rows built from environment readings, optionally topped by a header
 * with a title and subtitle. Three unprefixed XML attributes read in the constructor choose its
 * layout. updateTitle must run before updateEnvInfo, since the header is built from the stored
 * title during that call. Each update removes all children, rebuilds them, and hides the view when
 * nothing would show.
 */
package beldalor.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Set;

import beldalor.android.app.App;
import beldalor.android.app.R;
import beldalor.android.model.envinfo.EnvInfoDetail;
import beldalor.android.util.Util;

public class EnvInfoDetailListView extends LinearLayout
{
	private boolean shortName = false;
	private boolean twoColumns = false;
	private boolean showArrowIcon = false;
	private String title;
	private String subTitle;

	public EnvInfoDetailListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		getParams(attrs);
	}

	private void getParams(AttributeSet attrs)
	{
		// Attributes are looked up with a null namespace, so they must be written without a prefix
		// in the layout.
		twoColumns = attrs.getAttributeBooleanValue(null, "twoColumns", false);
		shortName = attrs.getAttributeBooleanValue(null, "shortName", false);
		showArrowIcon = attrs.getAttributeBooleanValue(null, "showArrowIcon", false);
	}

	public void updateTitle(String title, String subTitle)
	{
		this.title = title;
		this.subTitle = subTitle;
	}

	public void updateEnvInfo(List<EnvInfoDetail> list, Set<Integer> skip)
	{
		updateEnvInfo(list, 
				skip, 
				R.layout.detail_realtime_header, 
				twoColumns ? R.layout.detail_realtime_envinfo2 : R.layout.detail_realtime_envinfo
		);
	}

	public void updateEnvInfo(List<EnvInfoDetail> list, Set<Integer> skip, int layoutHeader, int layoutItem)
	{
		removeAllViews();

		// A skip set at least as large as the list is treated as skipping every row; e.g. 3
		// readings with skip {0,1,2} hide the view.
		if (list == null || list.isEmpty() || (skip != null && list.size() <= skip.size())) {
			setVisibility(View.GONE);
			return;
		}
		
		LayoutInflater inflater = LayoutInflater.from(App.getApp());
		if (!Util.isEmpty(title) && layoutHeader > 0) {
			View vh = inflater.inflate(layoutHeader, null);
			((TextView) vh.findViewById(R.id.realtime_detail_header)).setText(title);
			if (!Util.isEmpty(subTitle)) {
				((TextView) vh.findViewById(R.id.realtime_detail_header_sub)).setText(subTitle);
			}
			if (showArrowIcon) {
				vh.findViewById(R.id.realtime_detail_icon).setVisibility(View.VISIBLE);
			}
			addView(vh);
		}

		// In two-column mode a row takes the current index and the next one, and the second cell
		// does not check skip; 5 readings give rows (0,1), (2,3) and (4).
		for (int i = 0; i < list.size(); ++i) {
			if (skip != null && skip.contains(i)) {
				continue;
			}
			View view;
			EnvInfoDetail ei = list.get(i);
			if (twoColumns) {
				view = inflater.inflate(layoutItem, null);
				((TextView) view.findViewById(R.id.realtime_detail_name1)).setText(shortName ? ei.getShortName() : ei.getName());
				((TextView) view.findViewById(R.id.realtime_detail_value1)).setText(ei.getTextFull());

				if (i < list.size() - 1) {
					ei = list.get(++i);
					((TextView) view.findViewById(R.id.realtime_detail_name2)).setText(shortName ? ei.getShortName() : ei.getName());
					((TextView) view.findViewById(R.id.realtime_detail_value2)).setText(ei.getTextFull());
				}
			} else {
				view = inflater.inflate(layoutItem, null);
				((TextView) view.findViewById(R.id.realtime_detail_name)).setText(shortName ? ei.getShortName() : ei.getName());
				((TextView) view.findViewById(R.id.realtime_detail_value)).setText(ei.getTextFull());
			}
			// After pairing, i is the row's last index, so the dash shows under every row except
			// the one holding the final reading.
			if (i < list.size() - 1) {
				view.findViewById(R.id.realtime_detail_dash).setVisibility(View.VISIBLE);
			}

			addView(view);
		}
		setVisibility(View.VISIBLE);
	}
}
