/*
 * A device type's label and its ParameterInfo entries keyed by string. getParams returns the map
 * itself, not a copy.
 */
package com.norveno.epmaas_androidapp.models.Data;

import java.util.HashMap;

public class DeviceType extends BaseDataModel {

    private String label;
    private HashMap<String, ParameterInfo> params;

    public String getLabel() {
        return label;
    }

    public HashMap<String, ParameterInfo> getParams() {
        return params;
    }
}
