/*
 * Chained builder: each setter calls the inherited zzm(), then hands a string to a zzgt accessor
 * on zza cast to zzgt, and returns this.
 */
package com.google.android.gms.internal.consent_sdk;

public final class zzgs extends zzqj implements zzrr {
    private zzgs() {
        super(zzgt.zzc());
    }

    zzgs(zzhb builderFactory) {
        this();
    }

    public final zzgs zza(String str) {
        zzm();
        zzgt.access$7800((zzgt) zza, str);
        return this;
    }

    public final zzgs zzb(String str) {
        zzm();
        zzgt.access$13300((zzgt) zza, str);
        return this;
    }
}
