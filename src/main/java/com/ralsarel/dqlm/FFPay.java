/*
 * Payment adapter that hands every pay request to the FFSDK singleton and reports every method as
 * supported.
 */
package com.ralsarel.dqlm;

import com.ixmevia.sdk.IPay;
import com.ixmevia.sdk.PayParams;

public class FFPay implements IPay {
    @Override
    public void pay(PayParams payParams) {
        FFSDK.getInstance().pay(payParams);
    }

    @Override
    public boolean isSupportMethod(String method) {
        return true;
    }
}
