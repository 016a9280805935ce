/*
 * init creates the pay plug-in; without one, pay does nothing. When SodaSDK reports that orders
 * come from the server, OrderTask fetches the order on a background thread, copies its id and
 * extra data into the params and then pays in onPostExecute. Otherwise the plug-in pays with the
 * params unchanged.
 */
package com.ixmevia.sdk.plugin;

import android.os.AsyncTask;

import com.ixmevia.sdk.IPay;
import com.ixmevia.sdk.PayParams;
import com.ixmevia.sdk.SodaSDK;
import com.ixmevia.sdk.base.Constants;
import com.ixmevia.sdk.base.PluginFactory;
import com.ixmevia.sdk.log.Log;
import com.ixmevia.sdk.verify.SOrder;
import com.ixmevia.sdk.verify.SodaProxy;

/**
 * Holds the pay plug-in. When the game server issues orders, the order id comes from it before
 * the plug-in pays.
 */
public class SodaPay {
    private static SodaPay instance;

    private IPay payPlugin;

    public static SodaPay getInstance() {
        if (instance == null) {
            instance = new SodaPay();
        }
        return instance;
    }

    public void init() {
        payPlugin = (IPay) PluginFactory.getInstance().initPlugin(Constants.PLUGIN_TYPE_PAY);
    }

    public void pay(PayParams params) {
        if (payPlugin == null) {
            return;
        }
        if (SodaSDK.getInstance().isGetOrder()) {
            // THREAD_POOL_EXECUTOR runs order requests in parallel rather than one after another
            // on AsyncTask's serial executor.
            new OrderTask(params).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            payPlugin.pay(params);
        }
    }

    class OrderTask extends AsyncTask<Void, Void, SOrder> {
        private final PayParams params;

        OrderTask(PayParams params) {
            this.params = params;
        }

        @Override
        protected SOrder doInBackground(Void... voids) {
            return SodaProxy.getOrder(params);
        }

        @Override
        protected void onPostExecute(SOrder order) {
            // A failed order stops the payment, and no result goes back to the game from here.
            if (order == null) {
                Log.e("SodaSDK", "get order failed; nothing is paid.");
                return;
            }
            params.setOrderID(order.getOrderId());
            params.setExtension(order.getExtra());
            payPlugin.pay(params);
        }
    }
}
