/*
 * Moves a CardIOActivity from scanning to manual data entry. It leaves fullscreen, releases the
 * scanner and keeps its last bitmap in the shared static cache. It passes on any scan result once,
 * then starts DataEntryActivity for a result under DATA_ENTRY_REQUEST_ID.
 */
package io.card.payment;

import android.content.Intent;
import android.view.WindowManager;

final class StartDataEntryRunnable implements Runnable {

    private CardIOActivity activity;

    StartDataEntryRunnable(CardIOActivity cardIOActivity) {
        activity = cardIOActivity;
    }

    @Override
    public final void run() {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        Intent intent = new Intent(activity, DataEntryActivity.class);
        if (activity.scanner != null) {
            activity.scanner.release();
            // free the previously cached card image before replacing it
            if (CardIOActivity.cachedBitmap != null && !CardIOActivity.cachedBitmap.isRecycled()) {
                CardIOActivity.cachedBitmap.recycle();
            }
            CardIOActivity.cachedBitmap = activity.scanner.getBitmap();
        }
        if (activity.scanResult != null) {
            intent.putExtra("io.card.payment.scanResult", activity.scanResult);
            // Cleared so the same result is not passed to a later data-entry launch.
            activity.scanResult = null;
        }
        // Copies the caller's original extras so the data-entry screen sees the same options.
        intent.putExtras(activity.getIntent());
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        activity.startActivityForResult(intent, CardIOActivity.DATA_ENTRY_REQUEST_ID);
    }
}
