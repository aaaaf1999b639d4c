/*
 * Runnable that refreshes an ad view held only weakly, so a pending task does not keep the view
 * alive.
 */
package unnamed;

import com.google.ads.util.AdLog;

import java.lang.ref.WeakReference;

public final class RefreshTask implements Runnable {
    public RefreshTask(AdView ad) {
        adReference = new WeakReference(ad);
    }

    @Override
    public final void run() {
        AdView ad = (AdView) adReference.get();
        // A cleared reference means the view was collected, and the task then only logs.
        if (ad == null) {
            AdLog.debug("The ad must be gone, so cancelling the refresh timer.");
        } else {
            ad.refresh();
        }
    }

    private WeakReference adReference;
}
