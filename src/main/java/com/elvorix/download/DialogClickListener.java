/*
 * Adapts a dialog click to a ChoiceListener, always passing choice 0 whatever button was pressed,
 * and does nothing without a callback.
 */
package com.elvorix.download;

import android.content.DialogInterface;

final class DialogClickListener implements DialogInterface.OnClickListener {
    private ChoiceListener callback;

    DialogClickListener(ChoiceListener callback) {
        this.callback = callback;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (callback != null) {
            callback.onChoice(0);
        }
    }
}
