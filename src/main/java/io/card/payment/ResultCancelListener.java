package io.card.payment;

import android.content.DialogInterface;

/**
 * Any button of the dialog cancels the card scan.
 */
final class ResultCancelListener implements DialogInterface.OnClickListener {

    private CardIOActivity activity;

    ResultCancelListener(CardIOActivity cardIOActivity) {
        activity = cardIOActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Result code 0 is Activity.RESULT_CANCELED, returned with no data.
        activity.setResultAndFinish(0, null);
    }
}
