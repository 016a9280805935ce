package com.elvorix.download;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class DialogKeyListener implements DialogInterface.OnKeyListener {

    /**
     * @param dialog  DialogInterface
     * @param keyCode int
     * @param event   KeyEvent
     * @return boolean
     */
    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Consumes the search key so it has no effect on the dialog; every other key is passed on.
        return keyCode == KeyEvent.KEYCODE_SEARCH;
    }
}
