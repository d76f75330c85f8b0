/*
 * Builds the device search dialog and returns the chosen criteria to a listener. The type and
 * house spinners each start with an extra "all" entry at position 0, so spinner position p maps to
 * list index p - 1. Fields are prefilled from the condition passed in. Query builds a new
 * condition from the widgets, Reset sends null, and Cancel sends nothing.
 */
package beldalor.android.app.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.List;

import beldalor.android.app.R;
import beldalor.android.model.device.DeviceSearchCondition;
import beldalor.android.util.Util;

/**
 * 设备清单查询条件
 */
public class DeviceSearchDialogFragment extends DialogFragment implements
		DialogInterface.OnClickListener {
	private OnSearchListener onSearch;
	private DeviceSearchCondition condition;
	private List<String[]> types;
	private List<String> houses;
	private View view;
	private Spinner viewType;
	private Spinner viewHouses;

	/**
	 * With this constructor every field stays null: the spinners show only their "all" entries,
	 * nothing is prefilled, and onClick returns nothing because there is no listener.
	 */
	public DeviceSearchDialogFragment() {
	}

	public DeviceSearchDialogFragment(DeviceSearchCondition condition,
			OnSearchListener onSearch, List<String[]> types, List<String> houses) {
		this.condition = condition;
		this.onSearch = onSearch;
		this.types = types;
		this.houses = houses;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// Get the layout inflater
		view = getActivity().getLayoutInflater().inflate(
				R.layout.fragment_device_search, null);
		builder.setView(view)
				.setPositiveButton(R.string.text_query, this)
				.setNeutralButton(R.string.text_reset,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Reset reports a null condition, which the listener reads as
								// "show everything".
								if (onSearch != null) {
									onSearch.onSearch(null);
								}
							}
						}).setNegativeButton(R.string.text_cancel, null);

		viewType = (Spinner) view.findViewById(R.id.device_search_type);
		ArrayAdapter<String> adapterType = new ArrayAdapter<String>(
				getActivity(), R.layout.spinner_data_search_item);
		adapterType.add(getResources().getString(
				R.string.device_search_type_all));
		adapterType
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// sel is a spinner position: 0 for "all", i + 1 for types index i, and the first match
		// wins; a condition whose type equals the code at index 2 selects position 3.
		int sel = 0;
		if (types != null && !types.isEmpty()) {
			for (int i=0;i< types.size();++i) {
				String [] type = types.get(i);
				if (sel == 0 && condition != null
						&& type[0].equals(condition.getType())) {
					sel = i + 1;
				}
				// The spinner shows the type name, while the code in type[0] is only used for
				// matching and for the result.
				adapterType.add(type[1]);
			}
		}
		viewType.setAdapter(adapterType);
		viewType.setSelection(sel);

		viewHouses = (Spinner) view.findViewById(R.id.device_search_house);
		ArrayAdapter<String> adapterHouses = new ArrayAdapter<String>(
				getActivity(), R.layout.spinner_data_search_item);
		adapterHouses.add(getResources().getString(R.string.text_show_all));
		adapterHouses
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Houses reuse the same offset rule: the house at index i sits at position i + 1.
		sel = 0;
		if (houses != null && !houses.isEmpty()) {
			for (int i=0;i< houses.size();++i) {
				String house = houses.get(i);
				if (sel == 0 && condition != null
						&& house.equals(condition.getHouse())) {
					sel = i + 1;
				}
				adapterHouses.add(house);
			}
		}
		viewHouses.setAdapter(adapterHouses);
		viewHouses.setSelection(sel);

		// Text fields are filled only for non-empty values, so they otherwise keep the layout's
		// defaults.
		if (condition != null) {
			if (!Util.isEmpty(condition.getNodeId())) {
				((TextView) view.findViewById(R.id.device_search_node))
						.setText(condition.getNodeId());
			}
			if (!Util.isEmpty(condition.getName())) {
				((TextView) view.findViewById(R.id.device_search_name))
						.setText(condition.getName());
			}
		}

		return builder.create();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Once the dialog is showing, padding is removed from the parent that holds the inflated
		// view; view is set in onCreateDialog.
		if (view != null) {
			ViewGroup p = (ViewGroup) view.getParent();
			if (p != null) {
				p.setPadding(0, 0, 0, 0);
			}
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Only the positive button is wired to this method, so this is the Query action.
		if (view != null && onSearch != null) {
			DeviceSearchCondition searchCondition = new DeviceSearchCondition();
			// Node and name are taken as typed and may be empty strings; DeviceFragment ignores
			// empty criteria.
			searchCondition.setNodeId(((TextView) view
					.findViewById(R.id.device_search_node)).getText()
					.toString());
			searchCondition.setName(((TextView) view
					.findViewById(R.id.device_search_name)).getText()
					.toString());
			// Subtracting 1 undoes the "all" entry: position 0 gives -1 and leaves the type unset,
			// while position 3 gives types index 2.
			int pos = viewType.getSelectedItemPosition() - 1;
			if (types != null && pos >= 0 && pos < types.size()) {
				searchCondition.setType(types.get(pos)[0]);
			}
			pos = viewHouses.getSelectedItemPosition() - 1;
			if (houses != null && pos >= 0 && pos < houses.size()) {
				searchCondition.setHouse(houses.get(pos));
			}

			onSearch.onSearch(searchCondition);
		}
	}

	public static interface OnSearchListener {
		void onSearch(DeviceSearchCondition condition);
	}
}
