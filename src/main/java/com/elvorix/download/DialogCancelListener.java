/*
 * Turns a click on any dialog button into a fixed choice: whatever button is pressed, the
 * ChoiceListener receives 1, not the dialog's which value. With a null listener, clicks do
 * nothing.
 */
package com.elvorix.download;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnClickListener {

    private ChoiceListener listener;

    /**
     * @param listener ChoiceListener
     */
    DialogCancelListener(ChoiceListener listener) {
        this.listener = listener;
    }

    /**
     * @param dialog DialogInterface
     * @param which  int
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (null != listener) {
            listener.onChoice(1);
        }
    }
}
