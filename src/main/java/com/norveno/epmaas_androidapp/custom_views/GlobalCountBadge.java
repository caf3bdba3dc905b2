/*
 * Compound view that inflates a layout into itself and shows an integer count with a title, using
 * two text views found by position inside the inflated root. The title and text colour read from
 * XML attributes are kept in fields and pushed onto the text views on every draw. As a result,
 * when an XML title is set, any title given through setTitle from code is replaced at the next
 * draw. setCount writes straight to the count view and is not touched by drawing.
 */
package com.norveno.epmaas_androidapp.custom_views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norveno.epmaas_androidapp.R;
import com.norveno.epmaas_androidapp.lib.utils.AppLog;

/**
 * Badge showing a count with a title below it.
 */
public class GlobalCountBadge extends RelativeLayout {
    private String TAG= AppLog.getTAG(this);
    private TextView mTxtTitle;
    private TextView mTxtCount;
    private String mTitle;
    private int mTextColor=Color.DKGRAY;

    public GlobalCountBadge(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.custom_view_global_count_badge, this, true);

        // Children are found by index, not by id: the inflated root must be a RelativeLayout whose
        // child 0 is the count TextView and child 1 the title TextView, so reordering the layout
        // file breaks these casts.
        RelativeLayout llBase = (RelativeLayout) this.getChildAt(0);
        mTxtCount=(TextView)llBase.getChildAt(0);
        mTxtTitle=(TextView)llBase.getChildAt(1);

        AppLog.d(TAG, "In GlobalCountBadge : ChildCount : "+this.getChildCount());
        AppLog.d(TAG, "In GlobalCountBadge : mTxtCount : "+mTxtCount);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GlobalCountBadge, 0, 0);
        try {
            mTitle = a.getString(R.styleable.GlobalCountBadge_badgeTitle);
            // When the attribute is absent the colour falls back to dark gray, the same value the
            // field starts with.
            mTextColor = a.getColor(R.styleable.GlobalCountBadge_badgeTitleTextColor, Color.DKGRAY);
        } finally {
            a.recycle();
        }
        // A layout without a background draws nothing, and onDraw, which applies the title and colour, would not run
        setWillNotDraw(false);
    }

    public void setCount(int pCount){
        mTxtCount.setText(String.valueOf(pCount));
    }

    public void setTitle(String pTitle){
        mTxtTitle.setText(pTitle);
    }

    /**
     * Applies the color from the view's attributes; the argument is not used.
     */
    public void setTextColor(int pColor){
        mTxtCount.setTextColor(mTextColor);
        mTxtTitle.setTextColor(mTextColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A null or empty XML title is skipped, so the title view keeps whatever setTitle last put
        // there.
        if(mTitle!=null && mTitle.length()>0) setTitle(mTitle);
        setTextColor(mTextColor);
        super.onDraw(canvas);
    }
}
