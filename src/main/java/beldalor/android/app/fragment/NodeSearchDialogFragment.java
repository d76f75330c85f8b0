/*
 * Edits a DataSearchCondition in a dialog. It pre-fills the node, house and location fields and
 * the from/to date buttons from the condition it was given, lets the user pick or clear each date,
 * and on the positive button builds a new condition from the fields and passes it to the
 * OnSearchListener. The neutral button passes null to the listener instead. Whether a date goes
 * into the result depends on the fromSetted/toSetted flags, not on the Calendar values. The type
 * spinner is shown and read only when hasType was passed to the constructor.
 */
package beldalor.android.app.fragment;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Calendar;

import beldalor.android.app.R;
import beldalor.android.model.misc.DataSearchCondition;
import beldalor.android.util.Util;

public class NodeSearchDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {
	
	/**
	 * Inflated layout, kept so onStart and the positive-button handler can reach the fields after
	 * the dialog is built; it stays null until onCreateDialog runs.
	 */
	private View view;
	
	private OnSearchListener onSearch;
	
	private DataSearchCondition condition;
	
	private Button buttonFrom;
	
	private Button buttonTo;
	
	private Spinner viewType;
	
	/**
	 * Decides whether from/to go into the result condition; clearing a date resets only this flag
	 * and the label.
	 */
	private boolean fromSetted = false;
	
	private boolean toSetted = false;
	
	private boolean hasType = false;
	
	/**
	 * Mutated in place by the pickers and by a restored condition; a cleared date keeps its last
	 * value, so its picker reopens on that day.
	 */
	private Calendar from;
	
	private Calendar to;

	/**
	 * Leaves the condition, the listener and hasType unset, so the fields start empty and the
	 * query and reset buttons reach no listener.
	 */
	public NodeSearchDialogFragment() {
		from = Util.todayCale(0);
		to = Util.todayCale(0);
	}
	
	public NodeSearchDialogFragment(DataSearchCondition condition, OnSearchListener onSearch, boolean hasType) {
		this.condition = condition;
		this.onSearch = onSearch;
		from = Util.todayCale(0);
		to = Util.todayCale(0);
		this.hasType = hasType;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		
		view = getActivity().getLayoutInflater().inflate(R.layout.fragment_data_search, null);
		builder.setView(view)
			.setPositiveButton(R.string.text_query, this)
			.setNeutralButton(R.string.text_reset, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (onSearch != null) {
						onSearch.onSearch(null);
					}
				}
			})
			.setNegativeButton(R.string.text_cancel, null);

		if (hasType) {
			viewType = (Spinner)view.findViewById(R.id.data_search_type);
			ArrayAdapter<String> adapterType = new ArrayAdapter<String>(getActivity(), R.layout.spinner_data_search_item);
			adapterType.add(getResources().getString(R.string.value_avg));
			adapterType.add(getResources().getString(R.string.value_min));
			adapterType.add(getResources().getString(R.string.value_max));
			adapterType.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	        viewType.setAdapter(adapterType);
	        // The stored type is used directly as the spinner position, so it must follow the
	        // order the items are added above: avg 0, min 1, max 2.
	        viewType.setSelection((condition == null) ? 0 : condition.getType());
	        view.findViewById(R.id.data_search_type_container).setVisibility(View.VISIBLE);
		}
		
		buttonFrom = (Button)view.findViewById(R.id.data_search_from);
		buttonTo = (Button)view.findViewById(R.id.data_search_to);
		buttonFrom.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showFromDatePicker();
			}
		});
		buttonTo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showToDatePicker();
			}
		});
		
		// Restores the previous query so reopening the dialog shows what was last searched; empty
		// text values leave the layout's own text in place.
		if (condition != null) {
			if (!Util.isEmpty(condition.getNodeId())) {
				((TextView)view.findViewById(R.id.data_search_node)).setText(condition.getNodeId());
			}
			if (!Util.isEmpty(condition.getHouseName())) {
				((TextView)view.findViewById(R.id.data_search_house)).setText(condition.getHouseName());
			}
			if (!Util.isEmpty(condition.getLocation())) {
				((TextView)view.findViewById(R.id.data_search_location)).setText(condition.getLocation());
			}
			if (condition.getFrom() != null) {
				buttonFrom.setText(Util.toStringShort(condition.getFrom()));
				// keep the shown date active for the next query
				from.setTime(condition.getFrom());
				fromSetted = true;
			}
			if (condition.getTo() != null) {
				buttonTo.setText(Util.toStringShort(condition.getTo()));
				to.setTime(condition.getTo());
				toSetted = true;
			}
		}
		
		view.findViewById(R.id.data_search_fromclear).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearFrom();
			}
		});
		
		view.findViewById(R.id.data_search_toclear).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearTo();
			}
		});
		
		return builder.create();
	}
	
	@Override
	public void onStart() {
	    super.onStart();

	    // Removes the padding around the custom view's parent; the null checks cover an onStart
	    // without an inflated or attached view.
	    if (view != null) {
		    ViewGroup p = (ViewGroup) view.getParent();
		    if (p != null) {
		    	p.setPadding(0, 0, 0, 0);
		    }
	    }
	}
	
	/**
	 * Only the flag and label change, so the Calendar still holds the old date for the next time
	 * the picker opens.
	 */
	private void clearFrom() {
		fromSetted = false;
		buttonFrom.setText(getResources().getString(R.string.text_unsetted));
	}
	
	private void clearTo() {
		toSetted = false;
		buttonTo.setText(getResources().getString(R.string.text_unsetted));
	}
	
	private void showFromDatePicker() {
		new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// DatePicker months are zero-based like Calendar.MONTH, so the value is stored as
				// given; the hour and minute fields are left untouched.
				from.set(Calendar.YEAR, year);
				from.set(Calendar.MONTH, monthOfYear);
				from.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				
				buttonFrom.setText(Util.toStringShort(from.getTime()));
				fromSetted = true;
			}
		}, from.get(Calendar.YEAR), from.get(Calendar.MONTH), from.get(Calendar.DAY_OF_MONTH)).show();
	}
	

	private void showToDatePicker() {
		new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				to.set(Calendar.YEAR, year);
				to.set(Calendar.MONTH, monthOfYear);
				to.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				
				buttonTo.setText(Util.toStringShort(to.getTime()));
				toSetted = true;
			}
		}, to.get(Calendar.YEAR), to.get(Calendar.MONTH), to.get(Calendar.DAY_OF_MONTH)).show();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Builds a new condition rather than editing the one passed in. The text fields are copied
		// as they are, which can include empty strings. The type is set only when the spinner was
		// shown; otherwise it keeps whatever default DataSearchCondition has.
		if (view != null && onSearch != null) {
			DataSearchCondition c = new DataSearchCondition();
			
			c.setNodeId(((TextView)view.findViewById(R.id.data_search_node)).getText().toString());
			c.setHouseName(((TextView)view.findViewById(R.id.data_search_house)).getText().toString());
			c.setLocation(((TextView)view.findViewById(R.id.data_search_location)).getText().toString());

			c.setFrom( (fromSetted) ? from.getTime() : null );
			c.setTo( (toSetted) ? to.getTime() : null );
			if (hasType) {
				c.setType(viewType.getSelectedItemPosition());
			}
			
			onSearch.onSearch(c);
		}
	}
	
	
	/**
	 * Receives the built condition on query, or null on reset.
	 */
	public interface OnSearchListener {
		
		public void onSearch(DataSearchCondition condition);
		
	}
}
