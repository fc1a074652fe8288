/*
 * Empty marker type; outside the class it can be created only through the package-private byte
 * constructor.
 */
package com.BelvaRix.AghaniMisrya2017;

public final class SingletonToken {
    private SingletonToken() {
    }

    SingletonToken(byte marker) {
        this();
    }
}
