/*
 * Wraps java.util.Observable so one call notifies every registered observer.
 */
package com.norveno.epmaas_androidapp.observables;

import java.util.Observable;

/**
 * Base class for observables
 */
public class BaseObservable extends Observable {

    public void raise() {
        // Without setChanged, notifyObservers does nothing.
        setChanged();
        notifyObservers();
    }

    public void raise(Object arg) {
        setChanged();
        notifyObservers(arg);
    }
}
