/*
 * Dialog that collects user, location and status filters and returns them to its listener: Query
 * builds a new AlertSearchCondition from the fields, Reset passes null and Cancel passes nothing.
 * Status spinner position 0 is "show all" and positions 1 to 5 stand for statuses 0 to 4, so the
 * sent status is the position minus one, with -1 for all.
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

import beldalor.android.app.R;
import beldalor.android.model.alert.AlertSearchCondition;
import beldalor.android.util.AlertUtil;
import beldalor.android.util.Util;

public class AlertSearchDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {
	
	public interface OnSearchListener {
		void onSearch(AlertSearchCondition condition);
	}
	
	private AlertSearchCondition condition;
	private OnSearchListener onSearch;
	private View view;
	private Spinner viewStatus;
	
	/**
	 * When built through this constructor, condition and listener stay null, so the fields start
	 * empty and Query and Reset report nothing.
	 */
	public AlertSearchDialogFragment() {}
	
	public AlertSearchDialogFragment(AlertSearchCondition condition, OnSearchListener onSearch) {
		this.condition = condition;
		this.onSearch = onSearch;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		view = getActivity().getLayoutInflater().inflate(R.layout.fragment_alert_search, null);
		
		builder.setView(view)
			.setPositiveButton(R.string.text_query, this)
			.setNeutralButton(R.string.text_reset, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (onSearch != null)
						onSearch.onSearch(null);
				}
			})
			.setNegativeButton(R.string.text_cancel, null);
		
		viewStatus = (Spinner) view.findViewById(R.id.alert_search_status);
		ArrayAdapter<String> adapterStatus = new ArrayAdapter<String>(getActivity(), R.layout.spinner_data_search_item);
		adapterStatus.add(this.getResources().getString(R.string.text_show_all));
		adapterStatus.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		int sel = 0;
		// Preselects the saved status: a condition with status 2 selects position 3, while no
		// condition or status -1 leaves position 0.
		for (int i = 0; i <= 4; i++) {
			if (sel == 0 && condition != null && condition.getStatus() == i)
				sel = i + 1;
			adapterStatus.add(AlertUtil.getStatusName(i));
		}
		viewStatus.setAdapter(adapterStatus);
		viewStatus.setSelection(sel);
		
		if (condition != null) {
			if (!Util.isEmpty(condition.getUser()))
				((TextView) view.findViewById(R.id.alert_search_user)).setText(condition.getUser());
			if (!Util.isEmpty(condition.getLocation()))
				((TextView) view.findViewById(R.id.alert_search_location)).setText(condition.getLocation());
		}
		
		return builder.create();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Removes the padding of the dialog's container around the custom view once the view is
		// attached.
		if (view != null) {
			ViewGroup p = (ViewGroup) view.getParent();
			if (p != null)
				p.setPadding(0, 0, 0, 0);
		}
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (view != null && onSearch != null) {
			AlertSearchCondition c = new AlertSearchCondition();
			c.setUser(((TextView) view.findViewById(R.id.alert_search_user)).getText().toString());
			c.setLocation(((TextView) view.findViewById(R.id.alert_search_location)).getText().toString());
			// Position 0 gives -1, which AlertFragment's filter treats as any status.
			c.setStatus(viewStatus.getSelectedItemPosition() - 1);
			onSearch.onSearch(c);
		}
	}
}
