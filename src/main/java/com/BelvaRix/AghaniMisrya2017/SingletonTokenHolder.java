/*
 * Holds one shared SingletonToken, created when this holder class is first initialized.
 */
package com.BelvaRix.AghaniMisrya2017;

final class SingletonTokenHolder {
    public static final SingletonToken token = new SingletonToken((byte) 0);
}
