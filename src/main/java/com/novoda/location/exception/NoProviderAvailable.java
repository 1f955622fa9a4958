/*
 * Thrown by startLocationUpdates when neither the GPS nor the network provider is enabled.
 */
package com.novoda.location.exception;

/**
 * Neither the GPS nor the network location provider is enabled.
 */
public class NoProviderAvailable extends Exception {

    private static final long serialVersionUID = 1L;

    public NoProviderAvailable() {
        super("No location provider is enabled");
    }
}
