/*
 * Time picker dialog whose minute spinner steps in fives. Once the dialog is attached, it finds
 * the minute spinner by reflection and shows only 00, 05 … 55, so the picker holds a spinner index
 * instead of a minute. The positive button multiplies the index back into minutes before calling
 * the listener, and updateTime divides incoming minutes. If the reflection fails, scaling is
 * turned off and plain minutes are used.
 */
package me.mibenia.destinationservices.Helpers;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CustomTimePickerDialog extends TimePickerDialog {
	private final static int TIME_PICKER_INTERVAL=5;
    private final OnTimeSetListener mTimeSetListener;
	private TimePicker mTimePicker;
	private final int mInitialMinute;
	/**
	 * Cleared only when the reflection lookup fails; it decides whether minutes are scaled by the
	 * interval.
	 */
	private boolean mUsesInterval = true;

	public CustomTimePickerDialog(Context context, OnTimeSetListener listener, int hourOfDay, int minute, boolean is24HourView) {
		// The minute is passed as a spinner index, so 37 becomes 7, which the spinner later shows
		// as 35.
		super(context, android.R.style.Theme_DeviceDefault_Light_Dialog, null, hourOfDay, minute / TIME_PICKER_INTERVAL, is24HourView);
		mTimeSetListener=listener;
		mInitialMinute=minute;
	}

    @Override
    public void updateTime(int hourOfDay, int minute) {
        mTimePicker.setCurrentHour(hourOfDay);
        mTimePicker.setCurrentMinute(minute / (mUsesInterval ? TIME_PICKER_INTERVAL : 1));
    }

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case DialogInterface.BUTTON_NEGATIVE:
			cancel();
			break;
		case DialogInterface.BUTTON_POSITIVE:
			if (mTimeSetListener != null) {
				// Index 7 times 5 reports minute 35; any button other than negative or positive is
				// ignored.
				mTimeSetListener.onTimeSet(mTimePicker, mTimePicker.getCurrentHour(), mTimePicker.getCurrentMinute() * (mUsesInterval ? TIME_PICKER_INTERVAL : 1));
			}
			break;
		}
	}

	/**
	 * The picker views are found through internal platform ids by reflection. If the lookup fails,
	 * the error is printed and the picker falls back to plain minutes.
	 */
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		try {
			Class<?> classId = Class.forName("com.android.internal.R$id");
			Field timePickerField = classId.getField("timePicker");
			this.mTimePicker = (TimePicker)findViewById(timePickerField.getInt(null));
			Field field = classId.getField("minute");

			NumberPicker mMinuteSpinner = (NumberPicker)mTimePicker.findViewById(field.getInt(null));
            mMinuteSpinner.setMinValue(0);
            mMinuteSpinner.setMaxValue((60 / TIME_PICKER_INTERVAL) -1);

			List<String> displayedValues = new ArrayList<>();
			for(int i=0;i<60;i+=TIME_PICKER_INTERVAL) {
				displayedValues.add(String.format(Locale.UK, "%02d", i));
			}
			mMinuteSpinner.setDisplayedValues(displayedValues.toArray(new String[0]));
		} catch (Exception e) {
			e.printStackTrace();
			if (mUsesInterval && mTimePicker != null) {
				mUsesInterval = false;
				// The raw initial minute is restored, because the value given to the superclass
				// had been divided by the interval.
				mTimePicker.setCurrentMinute(mInitialMinute);
			}
		}
	}
}
