/*
 * Date dialog fragment around the platform DatePickerDialog: the caller sets a title, an optional
 * starting Calendar, optional minimum and maximum bounds in epoch milliseconds, and a listener
 * before showing it. When the user confirms, the picked day becomes a Calendar and is handed to
 * the listener together with the title, which lets one listener tell several of these dialogs
 * apart.
 */
package com.norveno.epmaas_androidapp.custom_views.date_range_picker;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.TextView;

import com.norveno.epmaas_androidapp.R;
import com.norveno.epmaas_androidapp.lib.utils.AppLog;

import java.util.Calendar;

public class CustomDatePickerDialog extends DialogFragment implements DatePickerDialog.OnDateSetListener {
    private String TAG = AppLog.getTAG(this);
    private String mTitle;
    private EventListener mEventListener;
    /**
     * Bounds in epoch milliseconds; the default 0 means no bound is set.
     */
    private long mMinDate= 0;
    private long mMaxDate = 0;
    private Calendar mCalendar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by the system (on rotation, say), it has lost its listener, title and bounds: it closes
        if (mEventListener == null) {
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the current date as the default date in the picker
        final Calendar c;
        // With no calendar set, the picker opens on today's date.
        if(getCalendar() == null) {
            c = Calendar.getInstance();
        } else {
            c = getCalendar();
        }
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        // Create a new instance of DatePickerDialog and return it
        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), this, year, month, day);
        // The title comes from a custom layout with the theme counter colour behind it, in place
        // of the dialog's default title.
        TextView titleView = (TextView) getActivity().getLayoutInflater().inflate(R.layout.custom_layout_title, null);
        titleView.setText(getTitle());
        titleView.setBackgroundColor(getResources().getColor(R.color.theme_counter));

        datePickerDialog.setCustomTitle(titleView);

        // Only positive bounds are applied, so a bound left at 0 leaves the picker's own limit in
        // place.
        if(getMinDate() > 0)
            datePickerDialog.getDatePicker().setMinDate(getMinDate());
        if(getMaxDate() > 0)
            datePickerDialog.getDatePicker().setMaxDate(getMaxDate());
        return datePickerDialog;
    }

    public String getTAG() {
        return TAG;
    }

    public void setTAG(String TAG) {
        this.TAG = TAG;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public EventListener getEventListener() {
        return mEventListener;
    }

    public void setEventListener(EventListener eventListener) {
        mEventListener = eventListener;
    }

    /**
     * Receives the dialog's title with the chosen day, so the receiver knows which dialog
     * answered.
     */
    public interface EventListener {
        void onDateSet(String title, Calendar calendar);
    }

    public Calendar getCalendar() {
        return mCalendar;
    }

    public void setCalendar(Calendar mCalendar) {
        this.mCalendar = mCalendar;
    }
    public long getMinDate() {
        return mMinDate;
    }

    public void setMinDate(long mMinDate) {
        this.mMinDate = mMinDate;
    }

    public long getMaxDate() {
        return mMaxDate;
    }

    public void setMaxDate(long mMaxDate) {
        this.mMaxDate = mMaxDate;
    }


    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // The month is zero-based as DatePicker delivers it, so a January pick logs month 0.
        AppLog.d(TAG, "Selected date : " + year + "-" + month + "-" + dayOfMonth);
        // getInstance starts from now, so the returned Calendar keeps the current time of day;
        // only year, month and day come from the picker.
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, dayOfMonth);
        mEventListener.onDateSet(getTitle(),calendar);
    }
}
