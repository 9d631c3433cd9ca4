/*
 * Chained builder for zzhc: every setter calls the inherited zzm(), passes its argument to a
 * static zzhc accessor on zza cast to zzhc, and returns this. Besides strings, it takes zzgt,
 * zzgw, zzgy and zzha values, which are the types that zzgs, zzgv, zzgx and zzgz write into.
 */
package com.google.android.gms.internal.consent_sdk;

public final class zzgu extends zzqj implements zzrr {
    private zzgu() {
        super(zzhc.zzc());
    }

    zzgu(zzhb builderFactory) {
        this();
    }

    public final zzgu zza(String str) {
        zzm();
        zzhc.access$7800((zzhc) zza, str);
        return this;
    }

    public final zzgu zzb(String str) {
        zzm();
        zzhc.access$19600((zzhc) zza, str);
        return this;
    }

    public final zzgu zzc(zzgt stringPair) {
        zzm();
        zzhc.access$20400((zzhc) zza, stringPair);
        return this;
    }

    public final zzgu zzd(zzgw intString) {
        zzm();
        zzhc.access$13300((zzhc) zza, intString);
        return this;
    }

    public final zzgu zze(zzgy longInt) {
        zzm();
        zzhc.access$14700((zzhc) zza, longInt);
        return this;
    }

    public final zzgu zzf(zzha version) {
        zzm();
        zzhc.access$16600((zzhc) zza, version);
        return this;
    }
}
