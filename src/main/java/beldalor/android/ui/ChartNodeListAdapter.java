/*
 * Adapter that shows chart node selections, one inflated row per entry with position and node id,
 * monitor name and type name; a null list behaves as empty.
 */
package beldalor.android.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import beldalor.android.app.App;
import beldalor.android.app.R;
import beldalor.android.model.misc.ChartNodeSelection;

public class ChartNodeListAdapter extends BaseAdapter
{
	private List<ChartNodeSelection> list;

	public ChartNodeListAdapter(List<ChartNodeSelection> list)
	{
		this.list = list;
	}

	public int getCount()
	{
		return list == null ? 0 : list.size();
	}

	public Object getItem(int position)
	{
		return list == null ? null : list.get(position);
	}

	public long getItemId(int position)
	{
		// The row id is the node id, not the position.
		return list == null ? 0 : list.get(position).getNodeId();
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		ChartNodeSelection cns = list.get(position);
		// The left cell joins the 1-based position with the node id, so position 0 with node 7
		// yields 1 and 7 around the fixed label.
		convertView = LayoutInflater.from(App.getApp()).inflate(R.layout.detail_query_chart_list, null);
		((TextView) convertView.findViewById(R.id.query_chart_list_left)).setText(String.format("%d.节点 %d", position + 1, cns.getNodeId()));
		((TextView) convertView.findViewById(R.id.query_chart_list_middle)).setText(cns.getMonitorNameFull());
		((TextView) convertView.findViewById(R.id.query_chart_list_right)).setText(cns.getTypeName());
		return convertView;
	}
}
