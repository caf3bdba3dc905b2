/*
 * Shows one-off spotlight tips that highlight a view with a title and a description, using colours
 * taken from app resources. It is a single shared instance, and initialize should run before
 * showTip: until then the heading and description colours stay white. showTip hands the building
 * and showing of the overlay to the activity's UI thread.
 */
package com.norveno.epmaas_androidapp.lib.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.norveno.epmaas_androidapp.R;
import com.wooplr.spotlight.SpotlightConfig;
import com.wooplr.spotlight.SpotlightView;

public class TipsManager {

    /**
     * Created eagerly when the class loads, so every caller shares the same colours and context.
     */
    private static TipsManager instance = new TipsManager();

    public static TipsManager getInstance(){
        return instance;
    }

    private Context mContext;
    private int mTitleColor = Color.WHITE;
    private int mDescriptionColor = Color.WHITE;
    private SpotlightConfig config;
    private TipsManager(){
    }

    /**
     * Context.getColor needs API 23 (M), so older devices keep white for the title, the
     * description and the line colour.
     */
    public void initialize(Context context){
        mContext = context;
        config = new SpotlightConfig();
        config.setDismissOnTouch(true);
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            config.setLineAndArcColor(mContext.getColor(R.color.theme_counter));
            mTitleColor = mContext.getColor(R.color.theme_counter);
            mDescriptionColor = mContext.getColor(R.color.sand);
        }else {
            config.setLineAndArcColor(Color.WHITE);
        }
    }

    public void showTip(final Activity activity, final View view, final String uniqId, final String title, final String description){

        // Posting to the UI thread lets callers invoke showTip from any thread, since the overlay
        // is a view attached to the activity.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The line and arc reuse mTitleColor so they match the heading, and uniqId is
                // passed to the spotlight library as the usage id for this tip.
                new SpotlightView.Builder(activity)
                        .introAnimationDuration(400)
                        .enableRevealAnimation(true)
                        .performClick(true)
                        .fadeinTextDuration(400)
                        .headingTvColor(mTitleColor)
                        .headingTvSize(32)
                        .headingTvText(title)
                        .subHeadingTvColor(mDescriptionColor)
                        .subHeadingTvSize(16)
                        .subHeadingTvText(description)
                        .maskColor(Color.parseColor("#dc000000"))
                        .target(view)
                        .lineAnimDuration(400)
                        .lineAndArcColor(mTitleColor)
                        .dismissOnTouch(true)
                        .dismissOnBackPress(true)
                        .usageId(uniqId)
                        .enableDismissAfterShown(true)
                        .show();

            }
        });
    }

}
