package com.BelvaRix.AghaniMisrya2017;

import android.app.Service;
import android.os.Binder;

/**
 * Binder handed to in-process clients; they cast it and call getService to reach the service.
 */
public class ServiceBinder extends Binder {
    private final Service service;

    public ServiceBinder(Service service) {
        this.service = service;
    }

    public Service getService() {
        return service;
    }
}
