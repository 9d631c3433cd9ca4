package mobi.alriro.lib.resource.buy;

/**
 * What unlocks a paid material: its buy name ("VIP_PRO", "WATCH_AD", ...). A material with one
 * stays locked ("look") until it is unlocked.
 */
public class BuyMaterial {

    private final String buyName;
    private boolean look = true;

    public BuyMaterial(String buyName) {
        this.buyName = buyName;
    }

    public String getBuyName() {
        return buyName;
    }

    /** True while the material is still locked. */
    public boolean isLook() {
        return look;
    }

    void setLook(boolean look) {
        this.look = look;
    }
}
