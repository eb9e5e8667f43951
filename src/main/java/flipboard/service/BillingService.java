// Stand-in for the app store's in-app billing, which this build does not have: nothing can be paid
// for, so every purchase answers unpaid and nothing is unlocked. Only a test's own call to setPaid
// marks a product paid.
package flipboard.service;

import flipboard.activities.FlipboardActivity;
import flipboard.util.Callback;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A single shared instance. Paid products are kept only in memory, so every process starts with
 * none paid.
 */
public final class BillingService {
    public static final BillingService instance = new BillingService();

    /**
     * Wrapped with synchronizedSet so each add, remove, contains and containsAll call is atomic
     * across threads.
     */
    private final Set<String> paid = Collections.synchronizedSet(new HashSet<String>());

    private BillingService() {
    }

    /**
     * True when the user has paid for the product.
     */
    public boolean isPaid(String product) {
        return paid.contains(product);
    }

    /**
     * Asks the user to pay for the products; the callback hears on the main thread whether all
     * are paid for. No payment can be made here, so that is only so when they were paid already.
     */
    public void purchase(FlipboardActivity activity, List<String> products, final Callback<Boolean> callback) {
        // The answer is worked out now on the calling thread and only delivered later. An empty
        // product list counts as all paid, because containsAll is true for it.
        final boolean allPaid = paid.containsAll(products);
        // Posting delivers the answer on the main thread, after purchase has returned.
        FlipboardManager.instance.postOnMainThread(new Runnable() {
            @Override
            public void run() {
                callback.onResult(allPaid);
            }
        });
    }

    /**
     * For tests only: marks the product paid or not.
     */
    public void setPaid(String product, boolean isPaid) {
        // Adding a product twice or removing an absent one changes nothing, since the set holds
        // each name once.
        if (isPaid) {
            paid.add(product);
        } else {
            paid.remove(product);
        }
    }
}
