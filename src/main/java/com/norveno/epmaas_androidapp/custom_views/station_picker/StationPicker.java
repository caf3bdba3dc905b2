/*
 * Item picker for StationInfo values that shows each station by name and opens a StationListDialog
 * with its search field turned off.
 */
package com.norveno.epmaas_androidapp.custom_views.station_picker;

import android.content.Context;
import android.util.AttributeSet;

import com.norveno.epmaas_androidapp.custom_views.item_picker.ItemListDialog;
import com.norveno.epmaas_androidapp.custom_views.item_picker.ItemPicker;
import com.norveno.epmaas_androidapp.lib.utils.AppLog;
import com.norveno.epmaas_androidapp.models.Data.StationInfo;

public class StationPicker extends ItemPicker {
    private String TAG = AppLog.getTAG(this);
    public StationPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public String getItemDisplayName(Object item) {
        // Items must be StationInfo objects; a null item gives an empty label.
        return item != null ? ((StationInfo)item).getName() : "";
    }

    @Override
    public ItemListDialog getItemListDialog() {
        StationListDialog dialog = new StationListDialog();
        // The search field is switched off on each new dialog before it is returned.
        dialog.setSearchField(false);
        return dialog;
    }

}
