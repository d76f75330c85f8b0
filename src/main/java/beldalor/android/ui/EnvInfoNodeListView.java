/*
 * Stacks one EnvInfoDetailListView per monitoring node, titled with the node label and number and
 * subtitled with its reading time, and opens the node detail screen when one is tapped. The node
 * number is stored as the child's tag and read back in onClick.
 */
package beldalor.android.ui;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import java.util.List;

import beldalor.android.app.App;
import beldalor.android.app.NodeDetailActivity;
import beldalor.android.app.R;
import beldalor.android.model.envinfo.EnvInfoNode;
import beldalor.android.util.ValueUtil;

public class EnvInfoNodeListView extends LinearLayout implements View.OnClickListener
{
	public EnvInfoNodeListView(Context context)
	{
		super(context);
	}

	public EnvInfoNodeListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public EnvInfoNodeListView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public void updateEnvInfo(List<EnvInfoNode> list)
	{
		removeAllViews();
		// An empty or null list leaves the view empty without changing its visibility.
		if (list == null || list.isEmpty()) {
			return;
		}

		LayoutInflater inflater = LayoutInflater.from(App.getApp());
		String nodeName = getResources().getString(R.string.node_name);
		int margin = ValueUtil.dip2px(getContext(), 10f);
		for (int i = 0; i < list.size(); ++i) {
			EnvInfoNode ein = list.get(i);
			EnvInfoDetailListView view = (EnvInfoDetailListView) inflater.inflate(R.layout.detail_realtime_node, null);
			// The subtitle formats one date as month-day hour:minute in parentheses.
			view.updateTitle(String.format("%s %d", nodeName, ein.getTmid()), String.format("(%1$tm-%1$td %1$tH:%1$tM)", ein.getTime()));
			view.updateEnvInfo(ein.getList(), null);

			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			// A 10dp bottom margin separates consecutive node blocks.
			lp.setMargins(0, 0, 0, margin);
			view.setLayoutParams(lp);
			view.setTag(ein.getTmid());
			view.setOnClickListener(this);

			addView(view);
		}
	}

	public void onClick(View v)
	{
		Object o = v.getTag();
		if (o != null) {
			Intent intent = new Intent(getContext(), NodeDetailActivity.class);
			int tmid = (Integer) v.getTag();
			// Nodes without a positive number are not opened.
			if (tmid > 0) {
				intent.putExtra(NodeDetailActivity.EXTRA_ID, tmid);
				getContext().startActivity(intent);
			}
		}
	}
}
