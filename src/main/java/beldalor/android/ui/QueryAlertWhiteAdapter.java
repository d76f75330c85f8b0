/*
 * Adapts AlertInfo records, supplied through setList, to light alert rows, inflating a new row per
 * getView call. Each row shows its position and location, a status name and color from AlertUtil's
 * light variant, the users and the condition. For alarm statuses only the value text is filled;
 * the value container keeps whatever visibility the layout gives it.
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
import beldalor.android.model.alert.AlertInfo;
import beldalor.android.util.AlertUtil;

public class QueryAlertWhiteAdapter extends BaseAdapter {
	// 数据源
	private List<AlertInfo> list;

	public void setList(List<AlertInfo> list) {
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
		// A null list or an out-of-range position yields id 0 instead of throwing.
		return (list == null || position < 0 || position >= list.size()) ? 0
				: list.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Called only for positions below getCount, so list is non-null here.
		AlertInfo o = list.get(position);

		LayoutInflater inflater = LayoutInflater.from(App.getApp());
		LinearLayout p = (LinearLayout) inflater.inflate(
				R.layout.detail_alert_list_white, null);
		// 标题行
		((TextView) p.findViewById(R.id.alert_detail_header_left))
				.setText(String.format("%d.%s", position + 1, o.getLocation()));
		TextView status = ((TextView) p
				.findViewById(R.id.alert_detail_header_right));
		// false selects the light color variant, while QueryAlertAdapter passes true for its
		// layout.
		status.setTextColor(AlertUtil.getStatusColor(o.getStatus(), false));
		status.setText(AlertUtil.getStatusName(o.getStatus()));
		((TextView) p.findViewById(R.id.alert_detail_user)).setText(o
				.getUsers());
		((TextView) p.findViewById(R.id.alert_detail_condition)).setText(o
				.getCondition());
		// 告警值行
		if (AlertUtil.inAlarm(o.getStatus())) {
			((TextView) p.findViewById(R.id.alert_detail_value)).setText(o
					.getValue());
		}
		return p;
	}

}
