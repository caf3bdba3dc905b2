/*
 * Dialog fragment that shows a platform time picker under a custom title and reports the chosen
 * hour and minute as a Calendar. Callers set the title, an optional starting Calendar and an
 * EventListener before showing it; onCreateDialog reads the first two, and onTimeSet builds the
 * result and hands it to the listener with the title, which lets one listener tell several of
 * these dialogs apart.
 */
package com.norveno.epmaas_androidapp.custom_views.time_range_picker;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.TextView;
import android.widget.TimePicker;

import com.norveno.epmaas_androidapp.R;
import com.norveno.epmaas_androidapp.lib.utils.AppLog;

import java.util.Calendar;

public class CustomTimePickerDialog extends DialogFragment
        implements TimePickerDialog.OnTimeSetListener {

    private String TAG = AppLog.getTAG(this);
    public String getTAG() {
        return TAG;
    }
    public void setTAG(String TAG) {
        this.TAG = TAG;
    }

    private String mTitle;
    public String getTitle() {
        return mTitle;
    }
    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    private EventListener mEventListener;
    public EventListener getEventListener() {
        return mEventListener;
    }
    public void setEventListener(EventListener mEventListener) {
        this.mEventListener = mEventListener;
    }

    /**
     * Receives the title this dialog was shown with and a Calendar holding the picked time.
     */
    public interface EventListener {
        public void onTimeSet(String title, Calendar calendar);
    }

    private Calendar mCalendar;
    public Calendar getCalendar() {
        return mCalendar;
    }
    public void setCalendar(Calendar mCalendar) {
        this.mCalendar = mCalendar;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the given time, or the current time if none is set, as the default values for the picker
        Calendar c;
        if(getCalendar()==null)
            c = Calendar.getInstance();
        else
            c = getCalendar();

        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);

        // Create a new instance of TimePickerDialog and return it
        TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(), this, hour, minute,
                DateFormat.is24HourFormat(getActivity()));

        // The title view is inflated with no parent and given the theme colour as background; the
        // layout's root must be a TextView, or the cast fails.
        TextView tv_title = (TextView)getActivity().getLayoutInflater().inflate(R.layout.custom_layout_title, null);
        tv_title.setText(getTitle());
        tv_title.setBackgroundColor(getResources().getColor(R.color.theme_counter));
        timePickerDialog.setCustomTitle(tv_title);

        return timePickerDialog;
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        AppLog.d(TAG, "Selected time : " + hourOfDay + ":" + minute);
        // Only hour and minute are replaced, so date, seconds and milliseconds come from the
        // current moment, not from the Calendar passed in.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        // An EventListener must be set before the user confirms, or this throws
        // NullPointerException.
        mEventListener.onTimeSet(getTitle(),calendar);
    }

}
