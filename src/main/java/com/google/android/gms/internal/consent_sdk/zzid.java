/*
 * Chained builder for zzif: its setters call the inherited zzm(), then store either a zzhc (the
 * type zzgu fills) or a long through static zzif accessors.
 */
package com.google.android.gms.internal.consent_sdk;

public final class zzid extends zzqj implements zzrr {
    private zzid() {
        super(zzif.zzc());
    }

    zzid(zzie builderFactory) {
        this();
    }

    public final zzid zza(zzhc record) {
        zzm();
        zzif.access$7800((zzif) zza, record);
        return this;
    }

    public final zzid zzb(long value) {
        zzm();
        zzif.access$13300((zzif) zza, value);
        return this;
    }
}
