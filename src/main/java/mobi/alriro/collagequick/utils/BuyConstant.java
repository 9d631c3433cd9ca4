/*
 * String constants for purchase flows: a key for the material type, plus the WATCH_AD and VIP_PRO
 * values.
 */
package mobi.alriro.collagequick.utils;

public class BuyConstant {

    /**
     * 购买素材的类型
     */
    public static final String BUY_MATERIAL_TYPE = "buy_matieral_type";

    public static final String WATCH_AD = "WATCH_AD";

    public static final String VIP_PRO = "VIP_PRO";

}
