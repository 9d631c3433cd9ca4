/*
 * Names the billing backend; BillingLoader only ever records GOOGLE_BILLING.
 */
package billing;

public enum BillingType {

    GOOGLE_BILLING,HUAWEI_BILLING


}
