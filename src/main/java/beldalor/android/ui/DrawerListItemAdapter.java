/*
 * Turns a flat list of drawer entries into a list with section headers and serves it to a
 * ListView. The constructor runs arrange once, so later changes to the input list are not seen.
 * Headers are disabled and use their own layout.
 */
package beldalor.android.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import beldalor.android.app.App;
import beldalor.android.app.R;
import beldalor.android.util.Util;

public class DrawerListItemAdapter extends BaseAdapter
{
	private static final String EMPTY_TAG = "其他";

	/**
	 * Keeps input order, adding a DrawerListItemTag before an item whose tag (EMPTY_TAG when
	 * blank) has not appeared yet. Items get hasSep true, except the last one before a header and
	 * the very last one. Example: A and B tagged x, then C untagged, give [x header, A (sep), B
	 * (no sep), EMPTY_TAG header, C (no sep)]; headers keep the sep set by their constructor.
	 */
	private static List<DrawerListItem> arrange(List<? extends DrawerListItem> list)
	{
		List<DrawerListItem> ret = new ArrayList<DrawerListItem>();
		if (list == null || list.isEmpty()) {
			return ret;
		}

		Set<String> tags = new HashSet<String>();
		for (int i = 0; i < list.size(); ++i) {
			DrawerListItem dli = list.get(i);
			String tag = dli.getTag();
			if (Util.isEmpty(tag)) {
				tag = EMPTY_TAG;
			}
			if (!tags.contains(tag)) {
				tags.add(tag);
				DrawerListItemTag dlit = new DrawerListItemTag();
				dlit.setTag(tag);
				if (!ret.isEmpty()) {
					ret.get(ret.size() - 1).setHasSep(false);
				}
				ret.add(dlit);
			}
			dli.setHasSep(true);
			ret.add(dli);
		}
		if (!ret.isEmpty()) {
			ret.get(ret.size() - 1).setHasSep(false);
		}
		return ret;
	}

	List<DrawerListItem> list = null;

	public DrawerListItemAdapter(List<? extends DrawerListItem> list)
	{
		super();
		this.list = arrange(list == null ? new ArrayList<DrawerListItem>() : list);
	}

	public int getCount()
	{
		return list.size();
	}

	public Object getItem(int position)
	{
		return list.get(position);
	}

	public long getItemId(int position)
	{
		DrawerListItem d = (DrawerListItem) getItem(position);
		return d == null ? 0 : d.getId();
	}

	public boolean isEnabled(int position)
	{
		DrawerListItem d = (DrawerListItem) getItem(position);
		return d == null ? false : d.isItem();
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		DrawerListItem d = (DrawerListItem) getItem(position);
		if (d != null) {
			convertView = LayoutInflater.from(App.getApp()).inflate(d.isTag() ? R.layout.drawer_tag : R.layout.drawer_item, null);
			((TextView) convertView.findViewById(R.id.drawer_item)).setText(d.getName());
			return convertView;
		}
		return null;
	}
}
