package standin.billing;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

/**
 * Stand-in for the app store's billing service (not the real store): every purchase answers "not paid",
 * on the main thread, as it comes. Only a test's own call to {@link #setPaying(boolean)} makes it answer
 * paid, with a fresh purchase token. Nothing in src/main calls setPaying.
 */
public final class StoreBilling {

    public interface PurchaseListener {
        void onPurchaseResult(boolean paid, String purchaseToken);
    }

    private static volatile boolean paying = false;

    private StoreBilling() {
    }

    /**
     * For tests only: true makes every later purchase answer paid.
     */
    public static void setPaying(boolean pay) {
        paying = pay;
    }

    public static void purchase(Activity activity, String orderId, final PurchaseListener listener) {

        final boolean paid = paying;
        final String purchaseToken = paid ? "pt_" + UUID.randomUUID() : null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseResult(paid, purchaseToken);
            }
        });
    }
}
