/*
 * Item picker for clients: each item is shown by its ClientInfo name and chosen from a searchable
 * ClientListDialog.
 */
package com.norveno.epmaas_androidapp.custom_views.client_picker;

import android.content.Context;
import android.util.AttributeSet;

import com.norveno.epmaas_androidapp.custom_views.item_picker.ItemListDialog;
import com.norveno.epmaas_androidapp.custom_views.item_picker.ItemPicker;
import com.norveno.epmaas_androidapp.lib.utils.AppLog;
import com.norveno.epmaas_androidapp.models.Data.ClientInfo;

public class ClientPicker extends ItemPicker {

    private String TAG = AppLog.getTAG(this);

    public ClientPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public String getItemDisplayName(Object item) {
        // Items must be ClientInfo objects or the cast fails; a null item shows as an empty
        // string.
        return (item != null) ? ((ClientInfo) item).getName() : "";
    }

    @Override
    public ItemListDialog getItemListDialog() {
        // A new dialog is built on each call, with its search field turned on.
        ClientListDialog clientListDialog = new ClientListDialog();
        clientListDialog.setSearchField(true);
        return clientListDialog;
    }
}
