/*
 * Item picker for any item type: it opens a SimpleListDialog and labels each item with its
 * toString text.
 */
package com.norveno.epmaas_androidapp.custom_views.simple_picker;

import android.content.Context;
import android.util.AttributeSet;

import com.norveno.epmaas_androidapp.custom_views.item_picker.ItemListDialog;
import com.norveno.epmaas_androidapp.custom_views.item_picker.ItemPicker;

public class SimplePicker extends ItemPicker {


    public SimplePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public ItemListDialog getItemListDialog() {
        return new SimpleListDialog();
    }

    @Override
    public String getItemDisplayName(Object item) {
        // A null item shows as an empty string instead of throwing.
        return item != null ? item.toString() : "";
    }
}
