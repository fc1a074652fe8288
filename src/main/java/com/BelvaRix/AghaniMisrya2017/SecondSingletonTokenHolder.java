/*
 * Holds one shared SecondSingletonToken, created when this holder class is first initialized.
 */
package com.BelvaRix.AghaniMisrya2017;

final class SecondSingletonTokenHolder {
    public static final SecondSingletonToken token = new SecondSingletonToken((byte) 0);
}
