/*
 * Client choice list for the item picker; its adapter shows the inherited mItems in the platform's
 * single-line list row layout.
 */
package com.norveno.epmaas_androidapp.custom_views.client_picker;

import android.widget.ArrayAdapter;

import com.norveno.epmaas_androidapp.custom_views.item_picker.ItemListDialog;

public class ClientListDialog extends ItemListDialog {

    @Override
    public ArrayAdapter getItemListAdapter() {
        return new ItemListDialog.ItemListAdapter(getActivity(),
                android.R.layout.simple_list_item_1, mItems);
    }
}
