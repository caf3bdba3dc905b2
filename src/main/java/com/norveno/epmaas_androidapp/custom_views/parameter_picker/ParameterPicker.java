/*
 * Item picker for ParameterInfo values: each item shows by its full form, a multi-choice
 * ParameterListDialog is opened, and the indices picked there become ParameterInfo objects,
 * summarised in mTxtItemName and passed to mEventListener.
 */
package com.norveno.epmaas_androidapp.custom_views.parameter_picker;

import android.content.Context;
import android.util.AttributeSet;

import com.norveno.epmaas_androidapp.custom_views.item_picker.ItemListDialog;
import com.norveno.epmaas_androidapp.custom_views.item_picker.ItemPicker;
import com.norveno.epmaas_androidapp.lib.utils.AppLog;
import com.norveno.epmaas_androidapp.models.Data.ParameterInfo;

import java.util.ArrayList;

public class ParameterPicker extends ItemPicker {

    private String TAG = AppLog.getTAG(this);

    public ParameterPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public String getItemDisplayName(Object item) {
        // Every item in mItems is cast to ParameterInfo, so a list of another type throws
        // ClassCastException here.
        return item != null ? ((ParameterInfo)item).getFullform() : "";
    }

    @Override
    public ItemListDialog getItemListDialog() {
        return new ParameterListDialog();
    }

    @Override
    public void onMultipleItemsSelected(ArrayList<Integer> selectedItemsIndex) {
        ArrayList<Object> selectedItems = new ArrayList<Object>();
        if(selectedItemsIndex!=null && selectedItemsIndex.size()>0) {
            for(int i=0; i<selectedItemsIndex.size(); i++) {
                // Each index must be a position in mItems, or get throws
                // IndexOutOfBoundsException.
                selectedItems.add(mItems.get(selectedItemsIndex.get(i)));
            }
        }

        String label = new String();
        // The label depends on the count: none falls back to the picker title; one gives the full
        // form with the name in brackets, as "Full(N)"; two or three join the names with commas;
        // four or more keep the first three and add "...", so A, B, C, D gives "A, B, C...".
        if(selectedItems.size() == 0) {
            label = mTitle;
        } else if(selectedItems.size() == 1) {
            label += ((ParameterInfo)selectedItems.get(0)).getFullform() + "("+((ParameterInfo)selectedItems.get(0)).getName()+")";
        } else if(selectedItems.size() <= 3) {
            for(int i=0; i<selectedItems.size(); i++) {
                if(i>0)
                    label += ", ";
                label += ((ParameterInfo)selectedItems.get(i)).getName();
            }
        } else if(selectedItems.size() > 3) {
            for(int i=0; i<3; i++) {
                if(i>0)
                    label += ", ";
                label += ((ParameterInfo)selectedItems.get(i)).getName();
            }
            label += "...";
        }
        mTxtItemName.setText(label);
        mTxtItemName.setTextColor(mActualTextColor);
        // The listener gets the ParameterInfo list, which is empty when the index list was null or
        // empty.
        if(mEventListener != null)
            mEventListener.onMultipleItemsSelected(mSelf, selectedItems);
    }
}
