package mobi.alriro.lib.bill;

/**
 * Which store backend BillFactory created: the Google one or the Huawei one.
 */
public enum BillType {
    GOOGLE_BILLING, HUAWEI_BILLING
}
