/*
 * Compound view showing a time range in one TextView; a tap runs two CustomTimePickerDialogs in
 * turn, start then end, both reporting back here. Each dialog's title tells onTimeSet which step
 * finished: the start step stores the time and opens the end dialog, and the end step writes
 * "start to end" into the text and calls the EventListener. init must supply the Activity before
 * the first tap, since its fragment manager shows the dialogs.
 */
package com.norveno.epmaas_androidapp.custom_views.time_range_picker;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norveno.epmaas_androidapp.R;
import com.norveno.epmaas_androidapp.lib.utils.AppConstants;
import com.norveno.epmaas_androidapp.lib.utils.AppLog;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class TimeRangePicker extends LinearLayout implements View.OnClickListener, CustomTimePickerDialog.EventListener {

    private String TAG = AppLog.getTAG(this);

    public interface EventListener {
        public void onTimeRangeSelected(View self, Calendar startTime, Calendar endTime);
    }
    private EventListener mEventListener;
    public EventListener getEventListener() {
        return mEventListener;
    }

    public void setEventListener(EventListener mEventListener) {
        this.mEventListener = mEventListener;
    }

    /**
     * These titles are matched in onTimeSet to route each result, so changing one changes both the
     * shown title and the routing.
     */
    private static String TITLE_START_TIME = "Start Time";
    private static String TITLE_END_TIME = "End Time";

    private TextView mTxtTime;

    private int mActualTextColor;

    private Activity mActivity;

    public void setTitleColor(int color) {
        mTxtTime.setTextColor(getResources().getColor(color));
    }

    private Calendar mStartTime;
    private Calendar mEndTime;
    View self;
    public TimeRangePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.custom_view_time_range_picker, this, true);
        // The inflated layout must have a LinearLayout as its first child, whose first child is
        // the TextView.
        LinearLayout container = (LinearLayout)this.getChildAt(0);

        // This root view is what onTimeRangeSelected receives as its self argument.
        this.self = container.getRootView();

        mTxtTime = (TextView)container.getChildAt(0);

        // Kept so the text colour can be restored once a range is picked, undoing setTitleColor.
        mActualTextColor = mTxtTime.getCurrentTextColor();

        mTxtTime.setOnClickListener(this);
    }

    public void init(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void onClick(View v) {
        CustomTimePickerDialog newFragment = new CustomTimePickerDialog();
        newFragment.setTitle(TITLE_START_TIME);
        // Null on the first tap, so the dialog opens at the current time; later taps reopen at the
        // last chosen start.
        newFragment.setCalendar(mStartTime);
        newFragment.setEventListener(this);
        newFragment.show(mActivity.getFragmentManager(),
                mActivity.getLocalClassName());
    }

    SimpleDateFormat timeFormat= new SimpleDateFormat(AppConstants.FORMAT_TIME_PICKER);

    @Override
    public void onTimeSet(String title, Calendar timeCal) {
        if(title.equals(TITLE_START_TIME)) {
            mStartTime = timeCal;
            CustomTimePickerDialog newFragment = new CustomTimePickerDialog();
            newFragment.setTitle(TITLE_END_TIME);
            newFragment.setCalendar(mEndTime);
            newFragment.setEventListener(this);
            newFragment.show(mActivity.getFragmentManager(),
                    mActivity.getLocalClassName());
        } else if(title.equals(TITLE_END_TIME)) {
            mEndTime = timeCal;
            AppLog.d(TAG, "Start DatTime : " + timeFormat.format(mStartTime.getTime()) +", End Time : " + timeFormat.format(mEndTime.getTime()));
            mTxtTime.setText(timeFormat.format(mStartTime.getTime()) + " to " + timeFormat.format(mEndTime.getTime()));
            mTxtTime.setTextColor(mActualTextColor);
            // The listener must be set before the range completes, or this throws
            // NullPointerException.
            mEventListener.onTimeRangeSelected(self, mStartTime, mEndTime);
        }
    }

}
