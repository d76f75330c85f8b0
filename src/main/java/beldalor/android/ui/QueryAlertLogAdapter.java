/*
 * Adapts AlertLog entries, supplied through setList, to dark rows showing a numbered time and a
 * status description from AlertUtil. Each getView call inflates a new row. Every row except the
 * last gets a dashed 1-pixel line with an 8dp top margin. setList only swaps the reference, so the
 * caller must notify the list when the data changes.
 */
package beldalor.android.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import beldalor.android.app.App;
import beldalor.android.app.R;
import beldalor.android.model.alert.AlertLog;
import beldalor.android.util.AlertUtil;
import beldalor.android.util.ValueUtil;

public class QueryAlertLogAdapter extends BaseAdapter {
	// 数据源
	private List<AlertLog> list;

	public void setList(List<AlertLog> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return (list == null) ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return (list == null) ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they do not follow entries when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AlertLog o = list.get(position);

		LayoutInflater inflater = LayoutInflater.from(App.getApp());
		LinearLayout p = (LinearLayout) inflater.inflate(
				R.layout.detail_simple_list_dark, null);

		((TextView) p.findViewById(R.id.simple_list_left)).setText(String
				.format("%d.%s", position + 1, o.getTime()));
		((TextView) p.findViewById(R.id.simple_list_info)).setText(AlertUtil
				.getLogStatusDetail(o.getStatus()));
		// 分割线
		if (position < list.size() - 1) {
			// 8dp is converted to pixels for the line's top margin, which keeps it clear of the
			// row text. With three entries, positions 0 and 1 get a line and position 2 gets none.
			int w = ValueUtil.dip2px(p.getContext(), 8);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 1);
			lp.setMargins(0, w, 0, 0);
			LineView line = new LineView(p.getContext());
			line.setDash(true);
			line.setColor(0x55000000);
			line.setLayoutParams(lp);
			p.addView(line);
		}
		return p;
	}

}
