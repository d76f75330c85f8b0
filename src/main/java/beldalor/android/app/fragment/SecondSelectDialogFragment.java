/*
 * Shows a dialog with a minute picker and a second picker, seeds them from a duration in seconds,
 * and hands the combined total back through OnSelectListener when the select button is pressed.
 * onCreateDialog builds the view and keeps the pickers in fields. onStart clears the padding
 * around that view. onSelect reads both pickers and calls the listener.
 */
package beldalor.android.app.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;

import net.simonvt.numberpicker.NumberPicker;

import beldalor.android.app.R;

public class SecondSelectDialogFragment extends DialogFragment {
	/**
	 * 选择结果回调函数
	 */
	public interface OnSelectListener {
		/**
		 * Receives minute * 60 + second, so values run from 0 to 99 * 60 + 59 = 5999.
		 */
		public void onSelect(int seconds);
	}

	private OnSelectListener onSelect = null;
	private View view = null;
	private NumberPicker pickerMinute = null;
	private NumberPicker pickerSecond = null;
	private int seconds = 0;

	/**
	 * Leaves the listener null and the duration 0. The framework uses this constructor when it
	 * re-creates the fragment, and with a null listener the select button does nothing.
	 */
	public SecondSelectDialogFragment() {

	}

	public SecondSelectDialogFragment(OnSelectListener onSelect, int seconds) {
		this.onSelect = onSelect;
		// Negative durations become 0, so the pickers never get a negative start value.
		this.seconds = seconds < 0 ? 0 : seconds;
	}

	@SuppressLint("InflateParams")
	@SuppressWarnings("deprecation")
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		view = getActivity().getLayoutInflater().inflate(
				R.layout.fragment_second_select, null);

		builder.setView(view)
				.setPositiveButton(R.string.text_select,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								onSelect();
							}
						})

				.setNegativeButton(R.string.text_cancel, null);

		// 配置分钟
		pickerMinute = (NumberPicker) view
				.findViewById(R.id.second_select_minute);
		pickerMinute.setMaxValue(99);
		pickerMinute.setMinValue(0);
		// Splits the duration: for example, 125 seconds gives minute 2 here and second 5 below.
		pickerMinute.setValue(seconds / 60);
		pickerMinute.setFocusable(true);
		pickerMinute.setFocusableInTouchMode(true);

		// 配置秒
		pickerSecond = (NumberPicker) view
				.findViewById(R.id.second_select_second);
		pickerSecond.setMaxValue(59);
		pickerSecond.setMinValue(0);
		pickerSecond.setValue(seconds % 60);
		pickerSecond.setFocusable(true);
		pickerSecond.setFocusableInTouchMode(true);

		return builder.create();
	}

	@Override
	public void onStart() {
		super.onStart();

		// view is only set once onCreateDialog has run. Its parent is the dialog's container for
		// the custom view, and that container's padding is zeroed so the pickers fill it.
		if (view != null) {
			ViewGroup parent = (ViewGroup) view.getParent();

			if (parent != null) {
				parent.setPadding(0, 0, 0, 0);
			}
		}
	}

	private void onSelect() {
		// A non-null view means onCreateDialog has run, so both picker fields are set as well.
		if (this.view != null && this.onSelect != null) {
			int minute = this.pickerMinute.getValue();
			int second = this.pickerSecond.getValue();

			this.onSelect.onSelect(minute * 60 + second);
		}
	}
}
