/*
 * Adapts Device records to rows, inflating a new row per getView call. Each row shows the numbered
 * name, status name, type name and a location line. The line combines the node id with the node's
 * house, found through the optional nodes array by tmid, and the device's own location. hasNext,
 * fixed at construction, decides whether the right-hand indicator is shown.
 */
package beldalor.android.ui;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import beldalor.android.app.App;
import beldalor.android.app.R;
import beldalor.android.model.device.Device;
import beldalor.android.model.region.Node;
import beldalor.android.util.DeviceUtil;
import beldalor.android.util.Util;

public class QueryDeviceAdapter extends BaseAdapter {
	private List<Device> list;
	/**
	 * When true, getView makes each row's right-hand indicator visible.
	 */
	private boolean hasNext; // 是否有右侧指示条
	/**
	 * Optional; used only to find each device's house by tmid.
	 */
	private SparseArray<Node> nodes;

	public QueryDeviceAdapter(List<Device> list, boolean hasNext) {
		this.list = list;
		this.hasNext = hasNext;
	}
	
	public void setNodes(SparseArray<Node> nodes) {
		this.nodes = nodes;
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
		// Ids are positions, so they do not identify a device across list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Device o = list.get(position);

		LayoutInflater inflater = LayoutInflater.from(App.getApp());
		View p = inflater.inflate(R.layout.detail_device_list, null);
		// 标题行
		((TextView) p.findViewById(R.id.device_detail_header_left))
				.setText(String.format("%d.%s", position + 1, o.getName()));
		((TextView) p.findViewById(R.id.device_detail_header_left_sub))
				.setText(String.format("(%s)", DeviceUtil.getStatusName(o
						.getStatus())));
		((TextView) p.findViewById(R.id.device_detail_header_right)).setText(o
				.getTypeName());
		// 信息行
		StringBuilder sb = new StringBuilder();
		// Tmid 7 with house "A" and location "B" gives "所在节点 7 ，部署于AB"; the suffix appears when
		// either part is non-empty, and a missing part is simply left out.
		sb.append("所在节点 ").append(o.getTmid());
		String house = null;
		if(nodes != null){
			Node node = nodes.get(o.getTmid());
			if(node != null){
				house = node.getHouse();
			}
		}
		if (!Util.isEmpty(o.getLocation()) || !Util.isEmpty(house)) {
			sb.append(" ，部署于");
			if (!Util.isEmpty(house)) {
				sb.append(house);
			}
			if (!Util.isEmpty(o.getLocation())) {
				sb.append(o.getLocation());
			}
		}
		// Writes the resolved house back onto the Device, or null when nodes or the node is
		// missing, so getView changes the list's items.
		o.setHouse(house);
		((TextView) p.findViewById(R.id.device_detail_info)).setText(sb
				.toString());
		// 如果有右侧提示图标
		if (hasNext) {
			p.findViewById(R.id.device_detail_next)
					.setVisibility(View.VISIBLE);
		}
		return p;
	}

}
