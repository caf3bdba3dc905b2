/*
 * Parses JSON into an instance of the given class through one shared Gson, returning Object for
 * the caller to cast.
 */
package com.norveno.epmaas_androidapp.models.Data;

import com.google.gson.Gson;

public abstract class BaseDataModel {

    protected static Gson mGson = new Gson();

    public static Object populate(String jsonString, Class c){
        return mGson.fromJson(jsonString, c);
    }

}
