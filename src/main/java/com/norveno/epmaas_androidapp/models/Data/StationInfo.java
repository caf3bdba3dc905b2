/*
 * A station's numeric id and name, exposed through getters only; nothing in this class sets them.
 */
package com.norveno.epmaas_androidapp.models.Data;

public class StationInfo extends BaseDataModel {

    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
