/*
 * Chained builder that writes a string, a long and an int into zzgy through its static accessors.
 * It calls the inherited zzm() before each write and returns this.
 */
package com.google.android.gms.internal.consent_sdk;

public final class zzgx extends zzqj implements zzrr {
    private zzgx() {
        super(zzgy.zzc());
    }

    zzgx(zzhb builderFactory) {
        this();
    }

    public final zzgx zza(String str) {
        zzm();
        zzgy.access$7800((zzgy) zza, str);
        return this;
    }

    public final zzgx zzb(long value) {
        zzm();
        zzgy.access$13300((zzgy) zza, value);
        return this;
    }

    public final zzgx zzc(int i) {
        zzm();
        zzgy.access$14700((zzgy) zza, i);
        return this;
    }
}
