/*
 * Chained builder writing into zzgw: each setter calls the inherited zzm(), forwards a value to a
 * static zzgw accessor on zza cast to zzgw, and returns this. The zzhb constructor ignores its
 * argument.
 */
package com.google.android.gms.internal.consent_sdk;

public final class zzgv extends zzqj implements zzrr {
    private zzgv() {
        super(zzgw.zzc());
    }

    zzgv(zzhb builderFactory) {
        this();
    }

    public final zzgv zza(int i) {
        zzm();
        zzgw.access$14700((zzgw) zza, i);
        return this;
    }

    public final zzgv zzb(String str) {
        zzm();
        zzgw.access$7800((zzgw) zza, str);
        return this;
    }

    public final zzgv zzc(String str) {
        zzm();
        zzgw.access$13300((zzgw) zza, str);
        return this;
    }

    public final zzgv zzd(int i) {
        zzm();
        zzgw.access$16600((zzgw) zza, 3);
        return this;
    }
}
