/*
 * Shows a full-screen, transparent, non-focusable popup with a loading text and a switch-account
 * button, then counts down about two seconds before reporting a timeout. showPop displays the
 * popup and starts the countdown. A Timer thread posts a message every second to a Handler, which
 * lowers duration. Once duration drops below zero, the Handler stops the timer, dismisses the
 * popup and calls timeOutLogin. Tapping the button stops the countdown, calls swiAccount and
 * dismisses the popup.
 */
package com.valratec.mobile.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valratec.mobile.utils.DisplayUtil;
import com.valratec.mobile.utils.UtilCom;

import java.util.Timer;
import java.util.TimerTask;

public class Lhwl_SwiAccountLoadingDialog extends PopupWindow
        implements View.OnClickListener {

    private String TAG = "Lhwl_SwiAccountLoadingDialog";
    private View mFloatLayout;

    private Timer mTimer;
    private TimerTask mTask;

    private TextView overs_tv_loading_text;
    private Button overs_btn_swi_account;
    private Context context;
    private Lhwl_SwiAccountCallBack twSwiAccountCallBack;

    public void setTwSwiAccountCallBack(Lhwl_SwiAccountCallBack twSwiAccountCallBack) {
        this.twSwiAccountCallBack = twSwiAccountCallBack;
    }

    private String name = "";


    /**
     * Handler() binds to the Looper of the thread that constructs the dialog, so the countdown
     * step and dismiss run on that thread rather than on the Timer thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            // With duration reset to 2000 and ticks at 0 s, 1 s and 2 s, it goes 1000, 0, then
            // -1000, so the timeout fires on the third tick, about two seconds after showing.
            duration -= 1000;
            Log.i("startTimer", "startTimer" + duration);
            if (duration < 0) {
                stopTimer();
                if (context != null)
                    if (isShowing) {
                        dismiss();
                    }
                if (twSwiAccountCallBack != null) {
                    twSwiAccountCallBack.timeOutLogin();
                }
            }
        }
    };

    private long duration = 2000;//默认有效期为2000  2s
    private boolean isShowing = true;

    public Lhwl_SwiAccountLoadingDialog(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    /**
     * Cancels both the task and the timer and clears them, so a repeated call, or a call before
     * any start, does nothing.
     */
    private void stopTimer() {
        try {
            if (mTask != null) {
                mTask.cancel();
                mTask = null;
            }
            if (mTimer != null) {
                mTimer.cancel();
                mTimer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, "stopTimer:" + e.getMessage());
        }
    }

    private void initView() {

        LayoutInflater inflater = LayoutInflater.from(context);
        mFloatLayout = inflater.inflate(UtilCom.getIdByName(context, "layout", "tw_dialog_swiaccountloading"), null, false);
        overs_btn_swi_account = mFloatLayout.findViewById(
                UtilCom.getIdByName(context, "id", "overs_btn_swi_account"));
        overs_btn_swi_account.setVisibility(View.VISIBLE);
        overs_btn_swi_account.setOnClickListener(this);
        overs_tv_loading_text = mFloatLayout.findViewById(
                UtilCom.getIdByName(context, "id", "overs_tv_loading_text"));
        overs_tv_loading_text.setText(mFloatLayout.getContext().getString(UtilCom.getIdByName("string", "tw_auto_login_tip1")));

        // Matching the parent on both sides with a transparent background makes the popup cover
        // the screen, while being non-focusable leaves key input with the window underneath.
        setFocusable(false);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(mFloatLayout);
        setOutsideTouchable(false);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    }

    public void showPop() {
        // If the popup is already showing, return so that a second countdown timer is not started.
        if (isShowing()) {
            return;
        }

        try {
            showAtLocation(mFloatLayout, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, DisplayUtil.dip2px(context, 10));
            startTimer();
        } catch (Throwable e) {
            // With no popup there is no countdown, so the saved account logs in as on a timeout.
            if (twSwiAccountCallBack != null) {
                twSwiAccountCallBack.timeOutLogin();
            }
        }

    }


    public void startTimer() {
        // Each start resets the countdown to 2000 ms; the first tick runs immediately with delay
        // 0, then once every 1000 ms.
        duration = 2000;
        mTimer = new Timer();
        mTask = new TimerTask() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(1);
            }
        };
        mTimer.schedule(mTask, 0, 1000);
    }


    @Override
    public void onClick(View view) {
        // Stopping first cancels the scheduled ticks that would otherwise go on to call
        // timeOutLogin.
        stopTimer();
        if (twSwiAccountCallBack != null)
            twSwiAccountCallBack.swiAccount();

        dismiss();
    }
}
