package io.card.payment;

import android.content.Intent;
import android.graphics.Bitmap;

/**
 * Moves from the camera scan to DataEntryActivity, handing over the scanned card image and the
 * scan result.
 */
final class StartDataEntryRunnable implements Runnable {

    private CardIOActivity activity;

    StartDataEntryRunnable(CardIOActivity cardIOActivity) {
        activity = cardIOActivity;
    }

    @Override
    public final void run() {
        activity.getWindow().clearFlags(1024);
        activity.getWindow().addFlags(512);
        Intent intent = new Intent(activity, DataEntryActivity.class);
        if (activity.scanner != null) {
            activity.scanner.release();
            // free the previously cached card image before replacing it
            if (CardIOActivity.cachedBitmap != null && !CardIOActivity.cachedBitmap.isRecycled()) {
                CardIOActivity.cachedBitmap.recycle();
            }
            Bitmap bitmap = activity.scanner.getBitmap();
            // The image is handed over through the static field, not through the intent extras.
            CardIOActivity.cachedBitmap = bitmap;
        }
        if (activity.scanResult != null) {
            intent.putExtra("io.card.payment.scanResult", activity.scanResult);
            // Cleared once handed over, so a later run does not send the same result again.
            activity.scanResult = null;
        }
        // Copied after the scan result, so an extra under the same key in the launching intent
        // overwrites it.
        intent.putExtras(activity.getIntent());
        intent.addFlags(1082195968);
        activity.startActivityForResult(intent, CardIOActivity.DATA_ENTRY_REQUEST_ID);
    }
}
