/*
 * Single-setter builder that calls the inherited zzm(), writes a string into zzha and returns
 * this.
 */
package com.google.android.gms.internal.consent_sdk;

public final class zzgz extends zzqj implements zzrr {
    private zzgz() {
        super(zzha.zzc());
    }

    zzgz(zzhb builderFactory) {
        this();
    }

    public final zzgz zza(String str) {
        zzm();
        zzha.access$7800((zzha) zza, "4.0.0");
        return this;
    }
}
