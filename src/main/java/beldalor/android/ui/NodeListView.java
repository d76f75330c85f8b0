/*
 * Renders a SparseArray of nodes as a vertical stack of inflated rows with dashed 1-pixel
 * dividers, and rebuilds every child on each updateNodes call. Each row carries its node id as its
 * tag. Clicks go to the listener from setListItemOnClickListener or, when none is set, to this
 * view's own onClick, which opens NodeDetailActivity for that id. showNext and the listener are
 * read only while rows are built, so they must be set before updateNodes to affect the rows.
 */
package beldalor.android.ui;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import beldalor.android.app.App;
import beldalor.android.app.NodeDetailActivity;
import beldalor.android.app.R;
import beldalor.android.model.region.Node;
import beldalor.android.util.Util;

public class NodeListView extends LinearLayout implements View.OnClickListener {

	/**
	 * Read only in updateNodes; when false, each row's right-hand icon is set to GONE.
	 */
	private boolean showNext = true; // 是否显示右侧图标
	/**
	 * When this is null at build time, rows fall back to this view as their listener.
	 */
	private OnClickListener onClick; // list事件处理器

	public NodeListView(Context context) {
		super(context);
	}

	public NodeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NodeListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 是否显示右侧图标
	 * 
	 * @return
	 */
	public boolean isShowNext() {
		return showNext;
	}

	/**
	 * 设置是否显示右侧图标
	 * 
	 * @param showNext
	 */
	public void setShowNext(boolean showNext) {
		this.showNext = showNext;
	}

	/**
	 * 设置list点击事件
	 * 
	 * @param onClick
	 */
	public void setListItemOnClickListener(OnClickListener onClick) {
		this.onClick = onClick;
	}

	/**
	 * 更新内容
	 * 
	 * @param list
	 */
	public void updateNodes(SparseArray<Node> list) {
		// Old rows and dividers are removed first, so a null or empty list leaves the view empty
		// instead of showing stale rows.
		removeAllViews();
		if (list == null || list.size() == 0) {
			return;
		}
		LayoutInflater inflater = LayoutInflater.from(App.getApp());
		LayoutParams lp = null;
		for (int i = 0; i < list.size(); i++) {
			// valueAt walks the array in key order, but the shown number is the position, not the
			// key: the third entry displays "3.节点 <id>".
			Node o = list.valueAt(i);
			View p = inflater
					.inflate(R.layout.detail_node_list, null);

			((TextView) p.findViewById(R.id.detail_node_list_left))
					.setText(String.format("%d.节点 %d", i + 1, o.getId()));
			String text = o.getLocationFull(false);
			if (Util.isEmpty(text)) {
				text = "未设置节点位置";
			}
			TextView ti = ((TextView) p.findViewById(R.id.detail_node_list_info));
			ti.setText(text);
			ti.setVisibility(View.VISIBLE);
			// The id stored here is what onClick reads back to know which node was tapped.
			p.setTag(o.getId());
			p.setOnClickListener((onClick == null) ? this : onClick);
			if (!showNext) {
				p.findViewById(R.id.detail_node_list_next).setVisibility(
						View.GONE);
			}
			addView(p);
			// Dividers go only between rows: three nodes get lines after the first and second rows
			// and none after the last.
			if (i < list.size() - 1) {
				lp = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
				LineView line = new LineView(getContext());
				line.setDash(true);
				line.setColor(0x55000000);
				line.setLayoutParams(lp);
				addView(line);
			}
		}
	}

	@Override
	public void onClick(View v) {
		Object tag = v.getTag();
		if (tag == null)
			return;
		Intent intent = new Intent(getContext(),NodeDetailActivity.class);
		// The tag is unboxed to int, and only positive ids open the detail screen; a tag of 0 or
		// below does nothing.
		int tmid = (Integer) v.getTag();
		if(tmid > 0){
			intent.putExtra(NodeDetailActivity.EXTRA_ID, tmid);
			getContext().startActivity(intent);
		}
	}
}
