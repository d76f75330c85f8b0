/*
 * Adapts EnvInfo records to cards. Each card has a header with the position and node id, plus a
 * timestamp whose precision follows level. Below it, the readings produced by MonitorUtil.convert
 * are laid out two per row. Node metadata from setNodes is looked up by tmid and passed to the
 * converter; without it, null is passed. Every getView call inflates a new card.
 */
package beldalor.android.ui;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import beldalor.android.app.App;
import beldalor.android.app.R;
import beldalor.android.model.envinfo.EnvInfo;
import beldalor.android.model.envinfo.EnvInfoDetail;
import beldalor.android.model.region.Node;
import beldalor.android.util.MonitorUtil;

public class QueryDataAdapter extends BaseAdapter {
	/** 实时数据 */
	public static final int LEVEL_REALTIME = 1;
	/** 按日统计 */
	public static final int LEVEL_DAY = 2;
	/** 按小时统计 */
	public static final int LEVEL_HOUR = 3;
	// 数据源
	private List<EnvInfo> list;
	/**
	 * Any value other than LEVEL_DAY or LEVEL_HOUR falls through to the minute-level time format.
	 */
	private int level; // 数据查询级别，1实时数据，2按日统计，3按小时统计
	private SparseArray<Node> nodes; // 节点列表，包含节点名称等元数据，用于显示节点地址和参数转换

	public QueryDataAdapter(List<EnvInfo> list, int level) {
		this.list = list;
		this.level = level;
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
		// Uses the record's tmid as its id with no range check, so several records for one node
		// share an id.
		return (list == null) ? 0 : list.get(position).getTmid();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		EnvInfo ei = list.get(position);
		// SparseArray.get returns null for an unknown tmid, so the converter can receive null
		// metadata even when nodes is set.
		List<EnvInfoDetail> details = MonitorUtil.convert(ei, (nodes == null) ? null
				: nodes.get(ei.getTmid()));

		LayoutInflater inflater = LayoutInflater.from(App.getApp());
		View root = inflater.inflate(R.layout.detail_query_header, null);
		LinearLayout view = (LinearLayout) root
				.findViewById(R.id.query_detail_container);
		// header
		((TextView) view.findViewById(R.id.query_detail_header)).setText(String
				.format("%d.节点 %d", position + 1, ei.getTmid()));
		String time;
		// All three formats reuse one time argument through %1$. At LEVEL_HOUR, a time of March 5
		// at 14:xx prints "(03-05 14时)".
		if(level == LEVEL_DAY){
			time = "(%1$tm-%1$td)";
		}else if(level == LEVEL_HOUR){
			time = "(%1$tm-%1$td %1$tH时)";
		}else{
			time = "(%1$tm-%1$td %1$tH:%1$tM)";
		}
		((TextView) view.findViewById(R.id.query_detail_header_sub)).setText(
		  String.format(time, ei.getTime()));

		View p;
		// A null details list leaves the card with only its header.
		if (details != null) {
			EnvInfoDetail detail;
			EnvInfoDetail detail1;
			for (int i = 0; i < details.size(); i++) {
				detail = details.get(i);
				p = inflater.inflate(
						R.layout.detail_query_envinfo2, null);
				// 节点信息行，每行显示两项
				((TextView) p.findViewById(R.id.query_detail_name1))
						.setText(detail.getShortName());
				((TextView) p.findViewById(R.id.query_detail_value1))
						.setText(detail.getTextFull());
				if (i < details.size() - 1) {
					// Pre-incrementing i pulls the next detail into the right column, so the loop
					// moves two items per row. Five details fill rows 0-1, 2-3, then 4 alone.
					detail1 = details.get(++i);
					((TextView) p.findViewById(R.id.query_detail_name2))
							.setText(detail1.getShortName());
					((TextView) p.findViewById(R.id.query_detail_value2))
							.setText(detail1.getTextFull());
				}
				// This is tested after the increment, so every row gets a dash except the one
				// holding the last detail. With five details, the first two rows get a dash and
				// the third does not.
				if (i < details.size() - 1) {
					p.findViewById(R.id.query_detail_dash).setVisibility(
							View.VISIBLE);
				}
				view.addView(p);
			}
		}
		return root;
	}


}
