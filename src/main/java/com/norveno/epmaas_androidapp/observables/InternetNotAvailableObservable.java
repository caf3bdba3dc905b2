package com.norveno.epmaas_androidapp.observables;

/**
 * Observable that raises whenever an internet connection becomes unavailable
 * (implements singleton design pattern)
 */
public class InternetNotAvailableObservable extends BaseObservable {

    private static InternetNotAvailableObservable _instance;

    private InternetNotAvailableObservable() {

    }

    public static InternetNotAvailableObservable getInstance() {
        if (_instance == null) {
            _instance = new InternetNotAvailableObservable();
        }

        return _instance;
    }

}
