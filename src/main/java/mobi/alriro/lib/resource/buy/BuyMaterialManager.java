package mobi.alriro.lib.resource.buy;

import android.text.TextUtils;

/**
 * Makes the BuyMaterial of a resource from its buy id; a free resource (no id) gets none.
 */
public class BuyMaterialManager {

    private static BuyMaterialManager instance;

    public static synchronized BuyMaterialManager getInstance() {
        if (instance == null) {
            instance = new BuyMaterialManager();
        }
        return instance;
    }

    public BuyMaterial createBuyMaterial(String buyId) {
        if (TextUtils.isEmpty(buyId)) {
            return null;
        }
        return new BuyMaterial(buyId);
    }
}
