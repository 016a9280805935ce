package com.elvorix.download;

import android.content.DialogInterface;

/**
 * Always reports choice 1, whichever button was pressed.
 */
final class DialogClickListener2 implements DialogInterface.OnClickListener {

    private ChoiceListener listener;

    /**
     * @param listener ChoiceListener
     */
    DialogClickListener2(ChoiceListener listener) {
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
