/*
 * One service in ApiTree: a base path plus requests looked up by name. path starts as null, unlike
 * RESTRequest's empty string, so toString prints "null" until setPath runs. addRequest replaces a
 * request with the same name and returns this, and getRequest returns null for an unknown name.
 */
package com.norveno.epmaas_androidapp.models.REST;

import java.util.HashMap;

public class RESTService {

    private String path;
    private HashMap<String, RESTRequest> requests;

    public RESTService(){
        requests = new HashMap<>();
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public HashMap<String, RESTRequest> getRequests() {
        return requests;
    }

    public void setRequests(HashMap<String, RESTRequest> requests) {
        this.requests = requests;
    }

    public RESTService addRequest(String name, RESTRequest request){
        this.requests.put(name, request);
        return this;
    }

    public RESTRequest getRequest(String name){
        return this.requests.get(name);
    }

    /**
     * Lines are indented two spaces and each request's dump follows its name, in HashMap iteration
     * order.
     */
    public String toString(){
        String s = new String();
        s += "  path : " + this.getPath() + "\n";
        for(String key : requests.keySet()){
            s += "  " + key + "\n";
            s += requests.get(key).toString() + "\n";
        }
        return s;
    }
}
