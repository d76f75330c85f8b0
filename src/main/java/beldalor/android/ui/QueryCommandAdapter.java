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
import beldalor.android.model.device.DeviceCommand;
import beldalor.android.util.DeviceUtil;
import beldalor.android.util.ValueUtil;

public class QueryCommandAdapter extends BaseAdapter {

	// 数据源
	private List<DeviceCommand> list;

	public void setList(List<DeviceCommand> list) {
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
		// Ids are positions, so they change whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DeviceCommand o = list.get(position);

		LayoutInflater inflater = LayoutInflater.from(App.getApp());
		LinearLayout p = (LinearLayout) inflater.inflate(
				R.layout.detail_simple_list_dark, null);

		// header
		String open = DeviceUtil.getOpenName(o.getOpen());
		// For a non-zero open code, the time in seconds is appended as minutes and seconds. 125
		// gives " 2分5秒", 120 gives " 2分" and 45 gives " 45秒". 0 gives " 0秒", because seconds print
		// whenever minutes are zero.
		if (o.getOpen() != 0) {
			open += " ";
			int m = o.getTime() / 60;
			int s = o.getTime() % 60;
			if (m > 0) {
				open += m + "分";
			}
			if (m == 0 || s > 0) {
				open += s + "秒";
			}
		}
		((TextView) p.findViewById(R.id.simple_list_left)).setText(open);
		((TextView) p.findViewById(R.id.simple_list_right)).setText(o
				.getStatus());
		((TextView) p.findViewById(R.id.simple_list_info)).setText(o
				.getSendTime());
		// 分割线
		if (position < list.size() - 1) {
			// 8dp is converted to pixels as the divider's top margin; the last position gets no
			// divider.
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
