/*
 * List dialog for StationPicker that builds its adapter from mItems using the platform's
 * single-line list item layout.
 */
package com.norveno.epmaas_androidapp.custom_views.station_picker;

import android.widget.ArrayAdapter;

import com.norveno.epmaas_androidapp.custom_views.item_picker.ItemListDialog;

public class StationListDialog extends ItemListDialog {
    @Override
    public ArrayAdapter getItemListAdapter() {
        return new ItemListAdapter(getActivity(), android.R.layout.simple_list_item_1, mItems);
    }
}
