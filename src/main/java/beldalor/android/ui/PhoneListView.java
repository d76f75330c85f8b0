/*
 * Shows UserPhone contacts as stacked rows with dashed dividers and, in multiple-selection mode,
 * lets the user tick rows and collect the chosen numbers. updateList rebuilds the rows and keeps
 * each row view in views. getSelectedPhones later scans those views through each row's checkbox
 * and phone-number tag. multiple and the listener are read only while rows are built, so they must
 * be set before updateList. limit is read only when numbers are collected.
 */
package beldalor.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import beldalor.android.app.App;
import beldalor.android.app.R;
import beldalor.android.model.user.UserPhone;

public class PhoneListView extends LinearLayout implements View.OnClickListener {

	/**
	 * In multiple mode, each row toggles its own checkbox through this view's onClick; otherwise
	 * the checkbox is hidden.
	 */
	private boolean multiple = false; // 是否可以多选
	/**
	 * Applied only in getSelectedPhones, against the count of distinct checked numbers.
	 */
	private int limit = 10; // 最多选十个人，0为不限制
	/**
	 * Holds only the inflated rows, not the dividers, so every entry has a checkbox that
	 * getSelectedPhones can find.
	 */
	private List<View> views = new ArrayList<View>();
	private OnClickListener onClick; // list事件处理器

	public PhoneListView(Context context) {
		super(context);
	}

	public PhoneListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PhoneListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 是否可以多选
	 * 
	 * @return
	 */
	public boolean isMultiple() {
		return multiple;
	}

	/**
	 * 设置是否可以多选
	 * 
	 * @param multiple
	 */
	public void setMultiple(boolean multiple) {
		this.multiple = multiple;
	}

	/**
	 * 获取多选时的最大选择数量
	 * 
	 * @return
	 */
	public int getLimit() {
		return limit;
	}

	/**
	 * 设置多选时的最大选择数量
	 * 
	 * @param limit
	 */
	public void setLimit(int limit) {
		this.limit = limit;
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
	 * 更新联系人列表
	 * 
	 * @param list
	 */
	public void updateList(List<UserPhone> list) {
		removeAllViews();
		// The row cache is cleared along with the children, so checks from an earlier list are
		// never counted.
		views.clear();
		if (list == null || list.size() == 0) {
			return;
		}
		LayoutInflater inflater = LayoutInflater.from(App.getApp());
		LayoutParams lp = null;
		for (int i = 0; i < list.size(); i++) {
			UserPhone o = list.get(i);
			View p = inflater
					.inflate(R.layout.detail_phone_list, null);

			((TextView) p.findViewById(R.id.phone_list_left)).setText(String
					.format("%d.%s(%s)", i + 1, o.getName(), o.getPhone()));
			((TextView) p.findViewById(R.id.phone_list_info)).setText(o
					.getDept());
			// The phone number tag is what getSelectedPhones returns for a checked row.
			p.setTag(o.getPhone());
			if (multiple) {
				p.setOnClickListener(this);
			} else {
				// In single mode with no listener set, rows get no click handler at all.
				if (onClick != null) {
					p.setOnClickListener(onClick);
				}
				p.findViewById(R.id.phone_list_checkbox).setVisibility(
						View.GONE);
			}

			addView(p);
			views.add(p);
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

	/**
	 * 获取已选手机号码
	 * 
	 * @return
	 */
	public String getSelectedPhones() {
		// Builds a comma-separated string of checked numbers and uses set to skip repeats: checked
		// rows 111, 222, 111 give "111,222" with count 2.
		StringBuilder sb = new StringBuilder();
		String phone;
		Set<String> set = new HashSet<String>();
		CheckBox chk;
		int count = 0;
		for (View v : views) {
			chk = (CheckBox) v.findViewById(R.id.phone_list_checkbox);
			if (chk.isChecked()) {
				phone = (String) v.getTag();
				if (!set.contains(phone)) {
					set.add(phone);
					count++;
					if (sb.length() > 0) {
						sb.append(",");
					}
					sb.append(phone);
				}
			}
		}
		// With limit 10, eleven distinct checked numbers show a toast and return null. Nothing
		// checked also toasts and returns null, so callers must handle null.
		if (limit > 0 && count > limit) {
			Toast.makeText(getContext(),
					getResources().getString(R.string.select_limit, limit),
					Toast.LENGTH_LONG).show();
			return null;
		} else if (count == 0) {
			Toast.makeText(getContext(), R.string.select_empty,
					Toast.LENGTH_LONG).show();
			return null;
		}
		return sb.toString();
	}

	@Override
	public void onClick(View v) {
		// Registered only in multiple mode; flips the tapped row's checkbox.
		CheckBox chk = (CheckBox) v.findViewById(R.id.phone_list_checkbox);
		chk.setChecked(!chk.isChecked());
	}
}
