package com.norveno.epmaas_androidapp.observables;

/**
 * Observable that raises whenever an internet connection becomes available (implements singleton design pattern)
 */
public class InternetAvailableObservable extends BaseObservable {

    private static InternetAvailableObservable _instance;

    private InternetAvailableObservable() {

    }

    public static InternetAvailableObservable getInstance() {
        if (_instance == null) {
            _instance = new InternetAvailableObservable();
        }

        return _instance;
    }

}
