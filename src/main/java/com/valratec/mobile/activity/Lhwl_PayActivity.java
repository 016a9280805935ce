/*
 * Shows a web payment page in a WebView and relays its outcome. onCreate takes the pending pay
 * parameters from Lhwl_CallBack, builds a query string from user, app and encoded parameter data,
 * and loads it. The page calls back through the "LhwlPay" JavaScript object: getData supplies
 * order and device details, success and fail report a result, and googlePlay switches to Google
 * Play billing. Those calls post messages to mHandler, which runs on the main thread. Depending on
 * the message, it reports a result code to the callback listener or requests an order ID and
 * starts the in-app purchase, then closes the activity.
 */
package com.valratec.mobile.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import com.valratec.mobile.HttpRequestCallBack;
import com.valratec.mobile.Lhwl_HttpRequestCenter;
import com.valratec.mobile.Lhwl_Platform;
import com.valratec.mobile.billing.GooglePlay;
import com.valratec.mobile.haiwai.Lhwl_AppsFlyerControl;
import com.valratec.mobile.haiwai.Lhwl_CallBack;
import com.valratec.mobile.haiwai.Lhwl_GooglePlayControl;
import com.valratec.mobile.log.Log;
import com.valratec.mobile.net.model.Lhwl_PayParams;
import com.valratec.mobile.net.model.Lhwl_UserExtraData;
import com.valratec.mobile.net.service.BaseService;
import com.valratec.mobile.net.status.Lhwl_BaseInfo;
import com.valratec.mobile.net.status.Lhwl_UserInfo;
import com.valratec.mobile.utils.UtilCom;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付页面
 */
public class Lhwl_PayActivity extends Activity {
    private WebView mPayWebView;
    /**
     * Stays empty until zuhecanshu fills it, which initWebView does before calling loadUrl.
     */
    private String mUrl = "";
    private Context mContext;
    /**
     * Shared with WebViewJsInterface, whose success and googlePlay calls overwrite the price and
     * product ID that getOrderId and the purchase later read.
     */
    private Lhwl_PayParams mParams;// 支付参数
    private ImageView mCloseBtn;
    private ImageView mBackBtn;// 返回按钮
    private ProgressDialog loadingDialog = null;

    /**
     * Message codes for mHandler: SUCCESS and FAIL come from the page's success and fail calls,
     * and GOOGLEPLAY comes from its googlePlay call.
     */
    private final int SUCCESS = 0;
    private final int FAIL = 1;
    private final int GOOGLEPLAY = 2;
    private Lhwl_PayActivity instance = null;
    private String TAG = "Lhwl_PayActivity";
    /**
     * Written by the JavaScript bridge thread and read on the main thread by the FAIL branch for
     * its toast.
     */
    private String returnMsg;
    /**
     * Filled from the order reply; order is passed to buyInApp, while pkey is only logged.
     */
    private String order = "";
    private String pkey = "";

    /**
     * A Handler built without a Looper binds to the thread that creates it, here the activity's
     * main thread, so handleMessage can show toasts and call finish.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SUCCESS:
                    // Reports the fixed code -63 to the listener and toasts the tw_pay_second
                    // resource string instead of the page's message.
                    Lhwl_CallBack.getInstance().getCallBackListener().onPayResult(-63);
                    String secondStr = UtilCom.getInfo().getActivity().getString(
                            UtilCom.getIdByName("string", "tw_pay_second"));
                    Toast.makeText(mContext, secondStr, Toast.LENGTH_LONG).show();
                    finish();
                    break;
                case FAIL:
                    // 支付失败页面逻辑处理
                    Toast.makeText(mContext, returnMsg, Toast.LENGTH_LONG).show();
                    // The toast shows the message the page passed to fail, and the listener gets
                    // the fixed code -62.
                    Lhwl_CallBack.getInstance().getCallBackListener().onPayResult(-62);

                    finish();
                    break;
                case GOOGLEPLAY:
                   // finish runs right after the order request starts, so the reply handler in
                   // getOrderId works with the activity from UtilCom.getInfo() instead of this
                   // one.
                   getOrderId();
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(UtilCom.getIdByName(this, "layout", "activity_pay_layout"));

        // 支付界面关闭
        mCloseBtn = findViewById(UtilCom.getIdByName(this, "id", "tw_iv_close_pay_way"));
        mCloseBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.i(TAG, "******onClick");
                finish();
            }
        });
        mCloseBtn.setVisibility(View.VISIBLE);
        // Back
        mBackBtn = findViewById(UtilCom.getIdByName(this, "id", "tw_iv_back_pay_way"));
        mBackBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (null != mPayWebView) {
                    // The back button moves back through the WebView's page history, while the
                    // close button finishes the activity.
                    mPayWebView.goBack();
                }
            }
        });

        instance = this;
        // The pay parameters must be stored in Lhwl_CallBack before this activity starts, because
        // initWebView reads them at once to build the URL.
        mParams = Lhwl_CallBack.getInstance().twPayParams;
        initWebView();
    }


    private void initWebView() {
        mPayWebView = findViewById(UtilCom.getIdByName(this, "id", "pay_web_view_id"));
        WebSettings webSettings = mPayWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        //让webview获取焦点。
        mPayWebView.requestFocus();
        mPayWebView.setVerticalScrollbarOverlay(true);

        mPayWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

        mPayWebView.getSettings().setUseWideViewPort(true); // 设置此属性，可任意比例缩放。
        mPayWebView.getSettings().setSavePassword(false);
        mPayWebView.getSettings().setSaveFormData(false);
        // No cache is used, so the pay page and its resources are always fetched from the network.
        mPayWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mPayWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mPayWebView.getSettings().setJavaScriptEnabled(true);
        mPayWebView.setWebViewClient(new WebViewClient() {

            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setMessage("ssl Validation failed");
                builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // an invalid certificate is never accepted
                        handler.cancel();
                    }
                });

                builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                    }
                });
                builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                            handler.cancel();
                            dialog.dismiss();
                            return true;
                        }
                        return false;
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            }


            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links with the gojek: or line: scheme are handed to an external app through
                // ACTION_VIEW, and returning true stops the WebView from loading them. If no app
                // handles the link, the exception is swallowed. Every other URL returns false and
                // loads inside the WebView.
                if (url.startsWith("gojek:") || url.startsWith("line:")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW , Uri.parse(url));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } catch (Throwable e) {
                        e.getMessage();
                    }
                return true;
                }
                return false;
            }

        });

        // Every override only calls super, so the page gets the default close, progress, alert and
        // confirm handling.
        WebChromeClient mWebChromeClient = new WebChromeClient() {
            /**
             * 当WebView中的页面关闭了窗口时，这个函数被执行
             */
            @Override
            public void onCloseWindow(WebView window) {
                super.onCloseWindow(window);
            }

            /**
             * 进度条变动
             */
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

            /**
             * 处理Javascript的confirm对话框
             */
            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                return super.onJsConfirm(view, url, message, result);
            }

        };
        mPayWebView.setWebChromeClient(mWebChromeClient);
        // Page scripts reach the methods marked @JavascriptInterface as window.LhwlPay, for
        // example LhwlPay.fail(msg).
        mPayWebView.addJavascriptInterface(new WebViewJsInterface(), "LhwlPay");
        // Must run before the load below so that mUrl holds the full address.
        zuhecanshu();
        // initWebView runs from onCreate on the main thread, and runOnUiThread executes the
        // Runnable at once when it is called on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                Log.i("murl", "mul");
                mPayWebView.loadUrl(mUrl);
            }
        });
    }

    /**
     * 拼接参数
     */
    public void zuhecanshu() {
        // cp_data and device_data come URL-encoded; the user name is joined as it is, so an '&' or
        // '=' in it would split the parameters.
        String cp_data = Lhwl_HttpRequestCenter.getInstance().getCp_Data(mParams);
        String deviceData = Lhwl_HttpRequestCenter.getInstance().getDevice_Data(mParams);
        // 参数 需要以这种形式拼接
        String url = "lang=" + UtilCom.getSystemLang() + "&username=" +
                Lhwl_UserInfo.getInstance().getUserName() + "&uid=" + Lhwl_UserInfo.getInstance().getUid()
                + "&appid=" + Lhwl_BaseInfo.gAppId + "&os=3&cp_data=" + cp_data + "&device_data="
                + deviceData;
        mUrl = BaseService.URL_DSFPAY + url;
        // Writes the complete URL, including user and device data, to the log.
        UtilCom.tptwLog("mUrl=" + mUrl);
    }



    /**
     * 获取订单号
     *
     */
    private void getOrderId() {
        // Sends the current mParams, with the price and product ID set by the page's googlePlay
        // call, and parses the reply on the callback.
        Lhwl_HttpRequestCenter.getInstance().doGetOrderId(mParams, new HttpRequestCallBack() {

            @Override
            public void httpRequestCallBackListener(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Reads the order ID only when ret == 1. Any other ret value, or a reply that is
                    // not JSON, shows the "get order failed" toast.
                    if (jsonObject.getInt("ret") == 1) {
                        // The data field holds a JSON object encoded as a string, so it is parsed
                        // a second time. optString gives an empty string when orderID or pkey is
                        // missing.
                        JSONObject datastr = new JSONObject(jsonObject.getString("data"));
                        order = datastr.optString("orderID");
                        pkey = datastr.optString("pkey");

                        Log.i(TAG, "order : " + order);
                        Log.i(TAG, "pkey : " + pkey);
        /**
         *    开启支付
         */
                        final Activity mActivity = UtilCom.getInfo().getActivity();
                        mActivity.runOnUiThread(new Runnable() {


                            @Override
                            public void run() {

                                Lhwl_Platform.CTRL_TYPE = 1;
                                Lhwl_Platform.PAY_STUTE = 5;
                                // Starts the purchase on the main thread with the order ID from
                                // the reply and the same mParams that were sent to the server.
                                GooglePlay.getInstance().buyInApp(UtilCom.getInfo().getActivity(), order, mParams);
                            }
                        });
                    } else {
                        final Activity mActivity = UtilCom.getInfo().getActivity();
                        String errorMessage = mActivity.getString(UtilCom.getIdByName("string", "tw_get_orderfail"));

                        Toast.makeText(UtilCom.getInfo().getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(UtilCom.getInfo().getActivity(), UtilCom.getInfo().getActivity().getString(
                            UtilCom.getIdByName("string", "tw_get_orderfail")), Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * The pay page's "LhwlPay" object. Its methods run on a WebView background thread, so they hand
     * their results to mHandler.
     */
    class WebViewJsInterface {

        @JavascriptInterface
        public void success(String successMessage, String price) {
            // The price must be numeric text such as "4.99"; Float.valueOf throws
            // NumberFormatException on anything else, and this method does not catch it.
            mParams.setPrice(Float.valueOf(price));
            returnMsg = successMessage;
            Message msg = new Message();
            msg.what = SUCCESS;
            mHandler.sendMessage(msg);
        }

        @JavascriptInterface
        public void fail(String failMessage) {
            returnMsg = failMessage;

            Message msg = new Message();
            msg.what = FAIL;
            mHandler.sendMessage(msg);
        }

        @JavascriptInterface
        public String getData() {

            // Returns the pay parameters and device identifiers as one JSON string for the page.
            // The result stays null if building the JSON throws.
            String adid = Lhwl_GooglePlayControl.getInstance().getGAid();
            String androidId = UtilCom.getAndroidID(UtilCom.getInfo().getActivity());
            Lhwl_UserExtraData userData = Lhwl_Platform.getInstance().mExtraData;
            String ret = null;
            if (userData == null) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("game_id", mParams.getGameId());
                    jsonObject.put("server_id", mParams.getServerId());
                    jsonObject.put("cp_orderid", mParams.getCpOrderId());
                    jsonObject.put("user_name", mParams.getUserName());
                    jsonObject.put("ext", mParams.getExt1());
                    jsonObject.put("roleID", mParams.getRoleId());
                    jsonObject.put("adid", Lhwl_AppsFlyerControl.getInstance().getTrack_appsflyerId());
                    jsonObject.put("mac", UtilCom.getOnlyDevice(UtilCom.getInfo().getActivity()));
                    jsonObject.put("android_id", androidId);
                    jsonObject.put("gps_adid", adid);
                    jsonObject.put("role_name", mParams.getRoleName());
                    // money is the price stored on mParams as a float, which success or googlePlay
                    // may already have overwritten.
                    jsonObject.put("money", mParams.getPrice());
                    jsonObject.put("productID", mParams.getPruductId());
                    ret = jsonObject.toString();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("game_id", mParams.getGameId());
                    jsonObject.put("server_id", mParams.getServerId());
                    jsonObject.put("cp_orderid", mParams.getCpOrderId());
                    jsonObject.put("user_name", mParams.getUserName());
                    jsonObject.put("ext", mParams.getExt1());
                    jsonObject.put("roleID", mParams.getRoleId());
                    jsonObject.put("adid", Lhwl_AppsFlyerControl.getInstance().getTrack_appsflyerId());
                    jsonObject.put("mac", UtilCom.getOnlyDevice(UtilCom.getInfo().getActivity()));
                    jsonObject.put("android_id", androidId);
                    jsonObject.put("gps_adid", adid);
                    jsonObject.put("role_name", mParams.getRoleName());
                    jsonObject.put("money", mParams.getPrice());
                    jsonObject.put("productID", mParams.getPruductId());
                    ret = jsonObject.toString();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return ret;


        }

        @JavascriptInterface
        public void googlePlay(String money, String pruductID) {
            // The price and product are stored on the shared mParams before the message is posted,
            // so getOrderId sends these values.
            mParams.setPrice(Float.parseFloat(money));
            mParams.setPruductId(pruductID);

            Message msg = new Message();
            msg.what = GOOGLEPLAY;
            mHandler.sendMessage(msg);

        }
    }


    /**
     * 显示进度条
     */
    private void showProgressDialog(final Activity activity, String message) {
        if (null != loadingDialog) {

            return;
        }
        loadingDialog = new ProgressDialog(activity);
        loadingDialog.setIndeterminate(true);
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setMessage(message);
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });
        loadingDialog.show();
    }

    /**
     * 隐藏进度条
     */
    private void hideProgressDialog(final Activity activity) {

        if (null == loadingDialog) {
            return;
        }
        loadingDialog.dismiss();
        // Clearing the field lets the next showProgressDialog call create a fresh dialog.
        loadingDialog = null;
    }


}
