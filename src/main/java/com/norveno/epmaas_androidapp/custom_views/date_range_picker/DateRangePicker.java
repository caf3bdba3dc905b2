/*
 * Compound view showing a date range as text: tapping the text opens a start-date dialog, and
 * confirming it opens an end-date dialog, after which the text reads start "to" end and the range
 * is reported to the EventListener. Both dialogs cap dates at the moment they open, and the end
 * dialog accepts nothing before the chosen start. The dialog title string routes each answer back
 * to the right step in onDateSet. init must supply the Activity whose fragment manager shows the
 * dialogs before any tap, and a listener must be set before a range is completed.
 */
package com.norveno.epmaas_androidapp.custom_views.date_range_picker;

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

public class DateRangePicker extends LinearLayout implements View.OnClickListener, CustomDatePickerDialog.EventListener {

    private String TAG = AppLog.getTAG(this);

    private View self;
    private TextView mTxtDate;
    private Calendar mStartDate;
    private Calendar mEndDate;
    private Activity mActivity;

    SimpleDateFormat dateFormat = new SimpleDateFormat(AppConstants.FORMAT_DATE_PICKER);

    private static String TITLE_START_DATE = "Start Date";
    private static String TITLE_END_DATE = "End Date";
    private EventListener mEventListener;
    private int mActualTextColor;

    public DateRangePicker(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.custom_view_date_range_picker, this, true);

        // Expects the inflated layout's first child to be a LinearLayout whose first child is the
        // date TextView.
        LinearLayout parent = (LinearLayout) this.getChildAt(0);
        self = parent.getRootView();

        mTxtDate = (TextView) parent.getChildAt(0);
        // Kept so the starting text colour comes back once a range is chosen, even if
        // setTitleColor changed it earlier.
        mActualTextColor = mTxtDate.getCurrentTextColor();

        mTxtDate.setOnClickListener(this);
    }

    public void setTitleColor(int colorId){
        mTxtDate.setTextColor(getResources().getColor(colorId));
    }

    public void init(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void onClick(View v) {

        CustomDatePickerDialog newFragment = new CustomDatePickerDialog();

        newFragment.setTitle(TITLE_START_DATE);
        // The last chosen start date, if any, is where the dialog opens; on first use it is null
        // and the dialog opens on today.
        newFragment.setCalendar(mStartDate);
        newFragment.setMaxDate(System.currentTimeMillis());
        newFragment.setEventListener(this);

        newFragment.show(mActivity.getFragmentManager(), mActivity.getLocalClassName());
    }

    @Override
    public void onDateSet(String title, Calendar calendar) {

        // Compared against the same constants that were set as dialog titles, so the start answer
        // chains into the end dialog and the end answer completes the range.
        if(title.equals(TITLE_START_DATE)) {
            mStartDate = calendar;

            CustomDatePickerDialog newFragment = new CustomDatePickerDialog();

            newFragment.setTitle(TITLE_END_DATE);
            newFragment.setCalendar(mEndDate);
            newFragment.setMinDate(mStartDate.getTimeInMillis());
            newFragment.setMaxDate(System.currentTimeMillis());
            newFragment.setEventListener(this);

            newFragment.show(mActivity.getFragmentManager(), mActivity.getLocalClassName());

        } else if(title.equals(TITLE_END_DATE)) {
            mEndDate = calendar;
            AppLog.d(TAG, "Start Date : " + dateFormat.format(mStartDate.getTime()) + ", End Date : " + dateFormat.format(mEndDate.getTime()));

            mTxtDate.setText(dateFormat.format(mStartDate.getTime())+ " to " + dateFormat.format(mEndDate.getTime()));

            mTxtDate.setTextColor(mActualTextColor);

            mEventListener.onDateRangeSelected(self, mStartDate, mEndDate);
        }
    }

    public EventListener getEventListener() {
        return mEventListener;
    }

    public void setEventListener(EventListener mEventListener) {
        this.mEventListener = mEventListener;
    }

    public interface EventListener {
        void onDateRangeSelected(View view, Calendar startDate, Calendar endDate);
    }
}
