/*
 * Dialog for picking one node of the current region, one of that node's monitors and an
 * aggregation type, which it hands to the listener as a ChartNodeSelection. Add and New build the
 * same selection and differ only in the isNew flag. Node spinner positions index the SparseArray
 * in valueAt order, and monitor positions index the chosen node's monitor array. selectNode
 * refills the monitor spinner from the node at a given position, and a passed selection preselects
 * type, node and monitor.
 */
package beldalor.android.app.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import beldalor.android.app.App;
import beldalor.android.app.R;
import beldalor.android.model.misc.ChartNodeSelection;
import beldalor.android.model.region.Node;
import beldalor.android.util.MonitorUtil;

public class ChartAddDialogFragment extends DialogFragment {
	
	public interface OnAddListener {
		void onAdd(ChartNodeSelection selection, boolean isNew);
	}
	
	/**
	 * Read from App when the dialog is built; spinner positions stay valid only while it keeps
	 * that order and size.
	 */
	private SparseArray<Node> nodes;
	private ChartNodeSelection selection;
	private OnAddListener onAdd;
	private View view;
	private Spinner viewNode;
	private Spinner viewMonitor;
	private Spinner viewType;
	private ArrayAdapter<String> adapterMonitor;
	
	public ChartAddDialogFragment() {}
	
	public ChartAddDialogFragment(OnAddListener onAdd, ChartNodeSelection selection) {
		this.onAdd = onAdd;
		this.selection = selection;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		view = getActivity().getLayoutInflater().inflate(R.layout.fragment_chart_add, null);
		
		builder.setView(view)
			.setPositiveButton(R.string.text_add, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					onAdd(false);
				}
			})
			.setNeutralButton(R.string.text_new, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					onAdd(true);
				}
			})
			.setNegativeButton(R.string.text_cancel, null);
		
		// type
		viewType = (Spinner) view.findViewById(R.id.chart_add_type);
		ArrayAdapter<String> adapterType = new ArrayAdapter<String>(getActivity(), R.layout.spinner_data_search_item);
		adapterType.add(this.getResources().getString(R.string.value_avg));
		adapterType.add(this.getResources().getString(R.string.value_min));
		adapterType.add(this.getResources().getString(R.string.value_max));
		adapterType.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		viewType.setAdapter(adapterType);
		// The type is stored as the spinner position: 0 average, 1 minimum, 2 maximum.
		viewType.setSelection(selection == null ? 0 : selection.getType());
		
		// node
		nodes = App.getApp().getCurrentRegionNodes();
		final int nodeId = selection == null ? 0 : selection.getNodeId();
		viewNode = (Spinner) view.findViewById(R.id.chart_add_node);
		ArrayAdapter<String> adapterNode = new ArrayAdapter<String>(getActivity(), R.layout.spinner_data_search_item);
		// Stays -1 when no node has the saved id, and then no node is preselected and the monitor
		// list starts empty; if several nodes share the id, the last one wins.
		int index = -1;
		if (nodes != null) {
			for (int i = 0; i < nodes.size(); i ++) {
				Node node = nodes.valueAt(i);
				if (node.getId() == nodeId)
					index = i;
				adapterNode.add(node.getNameFull());
			}
		}
		adapterNode.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		viewNode.setAdapter(adapterNode);
		if (nodes != null && index >= 0 && nodes.size() > index)
			viewNode.setSelection(index);
		viewNode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// A node chosen by the user refills the monitors without restoring the saved
				// monitor index.
				selectNode(position, false);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				selectNode(-1, false);
			}
		});
		
		// monitor
		viewMonitor = (Spinner) view.findViewById(R.id.chart_add_monitor);
		adapterMonitor = new ArrayAdapter<String>(getActivity(), R.layout.spinner_data_search_item);
		adapterMonitor.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		viewMonitor.setAdapter(adapterMonitor);
		
		// The first fill passes true so the saved monitor index is reselected when it is in range.
		selectNode(index, true);
		return builder.create();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		if (view != null) {
			ViewGroup p = (ViewGroup) view.getParent();
			if (p != null)
				p.setPadding(0, 0, 0, 0);
		}
	}
	
	private void selectNode(int position, boolean setDefault) {
		// The node listener is installed before viewMonitor is assigned, so any call before then
		// does nothing.
		if (viewMonitor != null) {
			adapterMonitor.clear();
			if (nodes != null && position >= 0 && position < nodes.size()) {
				Node node = nodes.valueAt(position);
				String[] ms = node.getMonitorsArray();
				for (String m : ms)
					adapterMonitor.add(MonitorUtil.getShortName(m, true));
			}
			adapterMonitor.notifyDataSetChanged();
			if (setDefault) {
				int i = selection == null ? -1 : selection.getMonitor();
				if (i >= 0 && i < adapterMonitor.getCount())
					viewMonitor.setSelection(i);
			}
		}
	}
	
	private void onAdd(boolean isNew) {
		if (view != null && onAdd != null) {
			final int np = viewNode.getSelectedItemPosition();
			final int mp = viewMonitor.getSelectedItemPosition();
			// Both spinners must have a valid selection; with no nodes the position is negative,
			// and only a toast is shown.
			if (nodes == null || np < 0 || np >= nodes.size() || mp < 0) {
				Toast.makeText(getActivity(), R.string.chart_add_error, Toast.LENGTH_SHORT).show();
				return;
			}
			Node node = nodes.valueAt(np);
			String[] ms = node.getMonitorsArray();
			// The monitor position is checked against the chosen node's own array before it is
			// used as an index.
			if (mp >= ms.length) {
				Toast.makeText(getActivity(), R.string.chart_add_error, Toast.LENGTH_SHORT).show();
				return;
			}
			ChartNodeSelection s = new ChartNodeSelection();
			s.setNodeId(node.getId());
			s.setLocation(node.getLocationFull(false));
			// The monitor is stored as its index in the node's monitor array, next to its display
			// name and unit.
			s.setMonitor(mp);
			s.setMonitorName(MonitorUtil.getName(ms[mp], true));
			s.setUnit(MonitorUtil.getUnit(ms[mp]));
			s.setType(viewType.getSelectedItemPosition());
			onAdd.onAdd(s, isNew);
		}
	}
}
