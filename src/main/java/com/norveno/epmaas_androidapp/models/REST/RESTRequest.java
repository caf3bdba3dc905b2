/*
 * One named request inside a RESTService: a path, an int method code and its RESTParams. A new
 * request starts with an empty path, method 0 and empty params, so toString works without any
 * setter calls.
 */
package com.norveno.epmaas_androidapp.models.REST;

public class RESTRequest {

    private String path;
    private int method;
    private RESTParams params;

    public RESTRequest(){
        path = new String();
        params = new RESTParams();
        method = 0;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getMethod() {
        return method;
    }

    public void setMethod(int method) {
        this.method = method;
    }

    public RESTParams getParams() {
        return params;
    }

    public void setParams(RESTParams params) {
        this.params = params;
    }

    /**
     * Prints path and method at four spaces, then the params dump; after setParams(null) this
     * throws.
     */
    public String toString(){
        String s = new String();
        s += "    path : " + this.getPath() + "\n";
        s += "    method : " + this.getMethod() + "\n";
        s += params.toString();
        return s;
    }
}
