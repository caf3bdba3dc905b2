/*
 * Holds parameter names grouped by where they go: path, query or body. All three lists start
 * empty, and the add methods return this so calls can be chained. The getters return the live
 * lists, so a caller's edits change this object, and after a setter is given null, adding to or
 * printing that group throws.
 */
package com.norveno.epmaas_androidapp.models.REST;

import java.util.ArrayList;
import java.util.List;

public class RESTParams {

    private List<String> inPath, inQuery, inBody;

    public RESTParams(){
        inPath = new ArrayList<>();
        inQuery = new ArrayList<>();
        inBody = new ArrayList<>();
    }

    public List<String> getInPath() {
        return inPath;
    }

    public void setInPath(List<String> inPath) {
        this.inPath = inPath;
    }

    public List<String> getInQuery() {
        return inQuery;
    }

    public void setInQuery(List<String> inQuery) {
        this.inQuery = inQuery;
    }

    public List<String> getInBody() {
        return inBody;
    }

    public void setInBody(List<String> inBody) {
        this.inBody = inBody;
    }

    public RESTParams addToInPath(String param){
        this.inPath.add(param);
        return this;
    }

    public RESTParams addToInQuery(String param){
        this.inQuery.add(param);
        return this;
    }

    public RESTParams addToInBody(String param){
        this.inBody.add(param);
        return this;
    }

    /**
     * Headers use six spaces and entries eight, so the dump nests under RESTRequest's four-space
     * lines and RESTService's two-space lines.
     */
    public String toString(){
        String s = new String();
        s += "      inPath\n";
        for(String param : inPath){
            s += "        " + param + "\n";
        }
        s += "      inQuery\n";
        for(String param : inQuery){
            s += "        " + param + "\n";
        }
        s += "      inBody\n";
        for(String param : inBody){
            s += "        " + param + "\n";
        }
        return s;
    }
}
