package com.mivorio.dev245803.app276390;

import android.app.Service;
import android.os.Binder;

/**
 * Hands a bound client the local service itself; the client casts it to the service's class.
 */
public class ServiceBinder extends Binder {
    private final Service service;

    public ServiceBinder(Service service) {
        this.service = service;
    }

    /**
     * Returns the service instance itself, which only works for clients in the same process.
     */
    public Service getService() {
        return service;
    }
}
