/*
 * Dialog click listener that ends the given CardIOActivity as cancelled, whichever button was
 * pressed.
 */
package io.card.payment;

import android.app.Activity;
import android.content.DialogInterface;

final class ResultCancelListener implements DialogInterface.OnClickListener {

    /**
     * Held so that the click can finish this activity.
     */
    private CardIOActivity activity;

    ResultCancelListener(CardIOActivity cardIOActivity) {
        activity = cardIOActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Returns RESULT_CANCELED with no data.
        activity.setResultAndFinish(Activity.RESULT_CANCELED, null);
    }
}
