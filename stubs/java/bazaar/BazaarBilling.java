// Stand-in for the Bazaar (Cafe Bazaar) in-app billing: it connects when the Bazaar app is installed and always
// answers a purchase as not paid.
package bazaar;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

public class BazaarBilling {

    public interface PurchaseListener {
        void onPurchaseFinished(boolean purchased, String sku);
    }

    private final Context context;
    private boolean connected = false;

    public BazaarBilling(Context context) {
        this.context = context;
    }

    public void connect() {
        try {
            context.getPackageManager().getPackageInfo("com.farsitel.bazaar", 0);
            connected = true;
        } catch (PackageManager.NameNotFoundException e) {
            connected = false;
        }
    }

    public boolean isConnected() {
        return connected;
    }

    public void purchase(Activity activity, String sku, PurchaseListener listener) {
        listener.onPurchaseFinished(false, sku);
    }
}
