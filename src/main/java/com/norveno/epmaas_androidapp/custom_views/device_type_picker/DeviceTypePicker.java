/*
 * Item picker for device types: each item is shown by its DeviceType label and chosen from a
 * DeviceTypeListDialog that has no search field.
 */
package com.norveno.epmaas_androidapp.custom_views.device_type_picker;

import android.content.Context;
import android.util.AttributeSet;

import com.norveno.epmaas_androidapp.custom_views.item_picker.ItemListDialog;
import com.norveno.epmaas_androidapp.custom_views.item_picker.ItemPicker;
import com.norveno.epmaas_androidapp.lib.utils.AppLog;
import com.norveno.epmaas_androidapp.models.Data.DeviceType;

public class DeviceTypePicker extends ItemPicker {

    private String TAG = AppLog.getTAG(this);

    public DeviceTypePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public String getItemDisplayName(Object item) {
        // Items must be DeviceType objects or the cast fails; a null item shows as an empty
        // string.
        return (item != null) ? ((DeviceType) item).getLabel() : "";
    }

    @Override
    public ItemListDialog getItemListDialog() {
        DeviceTypeListDialog deviceTypeListDialog = new DeviceTypeListDialog();
        // A new dialog is built on each call, with search turned off, unlike the client picker.
        deviceTypeListDialog.setSearchField(false);
        return deviceTypeListDialog;
    }
}
