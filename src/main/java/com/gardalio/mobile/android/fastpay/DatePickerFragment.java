/*
 * Dialog for picking an expiration month and year with two PickerViews. newInstance puts the
 * starting month and year into the arguments and also sets currentYear directly. onCreateDialog
 * reads the values back and wires MonthPickListener and YearPickListener, so any title change
 * calls updateArrows. updateArrows disables the year picker's down arrow when the current year is
 * shown and enables it for later years. DialogOkListener is attached to the confirm button.
 */
package com.gardalio.mobile.android.fastpay;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.aol.mobile.onepoint.R;
import com.gardalio.mobile.android.interfaces.ScrollListener;
import com.gardalio.mobile.android.views.PickerView;
import com.gardalio.mobile.android.views.ScrollDirection;

import java.util.Calendar;

public class DatePickerFragment extends SherlockDialogFragment
{
	/**
	 * Not part of the arguments bundle, so it depends on the retained instance to survive
	 * recreation.
	 */
	ScrollListener listener;

	PickerView monthPicker;
	PickerView yearPicker;

	/**
	 * Updated by YearPickListener from the year picker's title; updateArrows compares it with the
	 * current year.
	 */
	int currentYear;

	public static DatePickerFragment newInstance(ScrollListener listener, int month, int year)
	{
		DatePickerFragment result = new DatePickerFragment();
		result.setListener(listener);

		Bundle bundle = new Bundle();
		result.currentYear = year;
		bundle.putInt("curMonthKey", month);
		bundle.putInt("curYearKey", year);

		result.setArguments(bundle);

		// Retaining the instance keeps listener and currentYear, which are plain fields, when the
		// activity is recreated.
		result.setRetainInstance(true);

		return (result);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		// ask the current activity to get us a dialog layout
		View dl = getActivity().getLayoutInflater().inflate(R.layout.datepicker_dialog_layout, null);

		Calendar now = Calendar.getInstance();

		// update the values in the month/year pickers
		Bundle args = getArguments();

		monthPicker = (PickerView) dl.findViewById(R.id.monthPicker);
		monthPicker.setListener(new MonthPickListener(this));
		// If the argument is missing, this falls back to Calendar.MONTH, which is zero-based with
		// 0 for January.
		monthPicker.setValue(args.getInt("curMonthKey", now.get(Calendar.MONTH)));

		yearPicker = (PickerView) dl.findViewById(R.id.yearPicker);
		yearPicker.setListener(new YearPickListener(this));
		yearPicker.setValue(args.getInt("curYearKey", now.get(Calendar.YEAR)));

		Button button = (Button) dl.findViewById(R.id.confirmButton);
		button.setOnClickListener(new DialogOkListener(this));

		builder.setView(dl);
		builder.setTitle(R.string.expiration_date);
		
		return (builder.create());
	}

	protected void updateArrows()
	{
		// Until onCreateDialog has created both pickers, this does nothing.
		if ((yearPicker != null) && (monthPicker != null))
		{
			Calendar now = Calendar.getInstance();
			// When currentYear equals this year the down arrow is disabled, and for any later year
			// it is enabled again; an earlier year leaves the arrow unchanged.
			if (currentYear == now.get(Calendar.YEAR))
			{
				yearPicker.setArrowEnabled(ScrollDirection.DOWN, false);
			}

			else if (currentYear > now.get(Calendar.YEAR))
			{
				yearPicker.setArrowEnabled(ScrollDirection.DOWN, true);
			}
		}
	}

	private void setListener(ScrollListener listener)
	{
		this.listener = listener;
	}
}
