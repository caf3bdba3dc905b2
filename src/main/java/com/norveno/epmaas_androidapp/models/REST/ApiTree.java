/*
 * Root of a description of a REST API, mapping service names to RESTService objects, which hold
 * named RESTRequest entries with RESTParams. addService returns this for chaining, and toString
 * prints each service name followed by that service's nested dump, in HashMap order.
 */
package com.norveno.epmaas_androidapp.models.REST;

import java.util.HashMap;

public class ApiTree {

    private HashMap<String, RESTService> services;

    public ApiTree(){
        services = new HashMap<>();
    }

    public HashMap<String, RESTService> getServices() {
        return services;
    }

    public void setServices(HashMap<String, RESTService> services) {
        this.services = services;
    }

    /**
     * A name that is already present has its service replaced.
     */
    public ApiTree addService(String name, RESTService service){
        this.services.put(name, service);
        return this;
    }

    public RESTService getService(String name){
        return services.get(name);
    }

    public String toString(){
        String s = new String();

        for(String key : services.keySet()){
            s += key + "\n";
            s += services.get(key).toString() + "\n";
        }

        return s;
    }
}
