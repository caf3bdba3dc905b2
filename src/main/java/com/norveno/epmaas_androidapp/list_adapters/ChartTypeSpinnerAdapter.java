package com.norveno.epmaas_androidapp.list_adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * The chart types listed in the action bar of the reports screen.
 */
public class ChartTypeSpinnerAdapter extends ArrayAdapter<String> {

    public ChartTypeSpinnerAdapter(Context context, int resource, String[] chartTypes) {
        super(context, resource, chartTypes);
    }
}
