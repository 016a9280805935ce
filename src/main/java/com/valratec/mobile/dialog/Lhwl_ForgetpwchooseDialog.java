/*
 * Shows a password-recovery screen where the user picks whether a verification code goes to their
 * phone or their email, then requests that code from the server. initView reads email, mobile and
 * uname from the fragment arguments, hides the option for any empty contact, and wires the two
 * selector images to set chooseCheckBoxType. On submit, onClick adds the choice to that same
 * arguments Bundle, and getCode sends the matching request. On success the returned sessionid is
 * stored as the user token and the Bundle is passed to the next screen through Lhwl_ControlCenter.
 */
package com.valratec.mobile.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.valratec.mobile.HttpParamsCommon;
import com.valratec.mobile.HttpRequestCallBack;
import com.valratec.mobile.Lhwl_ControlCenter;
import com.valratec.mobile.Lhwl_HttpRequestCenter;
import com.valratec.mobile.net.service.BaseService;
import com.valratec.mobile.net.status.Lhwl_UserInfo;
import com.valratec.mobile.utils.DealTouchDelegate;
import com.valratec.mobile.utils.IsFastClickUtils;
import com.valratec.mobile.utils.UtilCom;

import org.json.JSONException;
import org.json.JSONObject;

public class Lhwl_ForgetpwchooseDialog extends BaseDialogFragment implements OnClickListener{

	private String TAG = "Lhwl_ForgetpwchooseDialog";
	

	private boolean isChanging=false;
    private RelativeLayout tw_email_layout,tw_phone_layout;
    private ImageView select_phone,select_email;
    ImageView tw_sdk_back_iv;
	private Button mSubmitBtn;
	private String email = "";
	private String mobile = "";
	private String uname = "";
	/**
	 * 0 means nothing chosen yet, 1 means phone and 2 means email; onClick refuses to submit while
	 * it is 0, and getCode picks the request by its value.
	 */
	private int chooseCheckBoxType = 0;
	private String sessionid = "";

	@Override
	public void initView(View view) {

		// The arguments Bundle itself is kept, so the keys added in onClick travel with it to the
		// next screen.
		bundle = getArguments();
	     if(bundle != null){
	    	 if (bundle.containsKey("email")) {
	    		 email = bundle.getString("email");
			}
	    	 if (bundle.containsKey("mobile")) {
	    		 mobile = bundle.getString("mobile");
			}
	    	 if (bundle.containsKey("uname")) {
	    		 uname = bundle.getString("uname");
			}
	     }      
	
		tw_email_layout = view.findViewById(UtilCom.getIdByName("id", "tw_email_layout"));
		// An empty or missing address hides its option, so a user with only a mobile number sees
		// only the phone choice.
		if (TextUtils.isEmpty(email)) {
			tw_email_layout.setVisibility(View.GONE);
		}
        tw_phone_layout = view.findViewById(UtilCom.getIdByName("id", "tw_phone_layout"));
		if (TextUtils.isEmpty(mobile)) {
			tw_phone_layout.setVisibility(View.GONE);
		}
		select_phone = view.findViewById(UtilCom.getIdByName("id", "select_phone"));
		select_email = view.findViewById(UtilCom.getIdByName("id", "select_email"));
		select_phone.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The two images act as radio buttons: a tap records the choice and swaps the on
				// and off drawables of both images.
				chooseCheckBoxType = 1;
				select_phone.setImageResource(UtilCom.getIdByName("drawable", "phwp_registerbox_on"));
				select_email.setImageResource(UtilCom.getIdByName("drawable", "phwp_registerbox_off"));
				
			}
		});

		select_email.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				chooseCheckBoxType = 2;
				select_email.setImageResource(UtilCom.getIdByName("drawable", "phwp_registerbox_on"));
				select_phone.setImageResource(UtilCom.getIdByName("drawable", "phwp_registerbox_off"));
				
			}
		});
		mSubmitBtn = view.findViewById(UtilCom.getIdByName("id", "tw_forgetpwd_submit_btn"));
		mSubmitBtn.setOnClickListener(this);

		tw_sdk_back_iv = view.findViewById(UtilCom.getIdByName("id", "tw_sdk_back_iv"));

		tw_sdk_back_iv.setOnClickListener(this);
		DealTouchDelegate.expandViewTouchDelegateCom(tw_sdk_back_iv, 10);

		// Only the back image or a successful request leaves this dialog, because the system back
		// key and outside taps no longer dismiss it.
		setCancelable(false);


	}

	
	@Override
	public String getLayoutName() {
		return "layhwl_forgetpwchoose_layout";
	}
	
	Bundle bundle;
	@Override
	public void onClick(View v) {
		
		if (v == tw_sdk_back_iv) {
			dismiss();
		}else if (v == mSubmitBtn) {
			if (chooseCheckBoxType == 0) {
				Toast.makeText(mContext, UtilCom.getInfo().getActivity().getString(UtilCom.getIdByName("string", "tw_choosepwd_type")), Toast.LENGTH_SHORT).show();

			}else{
				
                 // When the 2000 ms fast-click check returns true, the tap is dropped, so repeated
                 // presses don't send several code requests.
                 if (IsFastClickUtils.isFastClick(2000L)) {
			            Log.e(TAG, "多次点击，返回...................");
			            return;
			       }

				 // With no arguments the extra keys are skipped, but getCode still runs and passes
				 // a null Bundle onward.
				 if (bundle != null) {
					 bundle.putInt("chooseCheckBoxType", chooseCheckBoxType);
					 bundle.putInt("viewType", 0);
				 }
				 
				 getCode();
			} 
		}
	}

	public void getCode(){

		// The loading indicator shown here is closed by hideDialog when ret is not 1.
		Lhwl_ControlCenter.getInstance().showDialog();

		if (chooseCheckBoxType == 1) {
			//手机验证码找回
			HttpParamsCommon params = new HttpParamsCommon();
			params.createCommonParams("getpwd_phone_code");
			params.addParam("phone", mobile);
			params.addParam("uname", uname);

			Lhwl_HttpRequestCenter.getInstance().doRequestCommon(params, BaseService.BASE_URL, new HttpRequestCallBack() {

				@Override
				public void httpRequestCallBackListener(String response) {

					try {
						if (!TextUtils.isEmpty(response)) {
							JSONObject jsonObject = new JSONObject(response);
							if (!jsonObject.isNull("ret")) {

								if (jsonObject.getInt("ret") == 1) {
									// The data field holds a JSON string, so it is parsed a second
									// time to reach sessionid.
									JSONObject json = new JSONObject(jsonObject.getString("data"));
									if (!json.isNull("sessionid")) {
										sessionid = json.getString("sessionid");
										Lhwl_UserInfo.getInstance().setToken(sessionid);
									}
									// Only a sent code (ret == 1) opens the next screen; any other
									// result closes the loading indicator and shows the server's msg.
									Lhwl_ControlCenter.getInstance().enterForgetPwcodeCenter(mContext,bundle);
								} else {
									Lhwl_ControlCenter.getInstance().hideDialog();
								}

								if (!jsonObject.isNull("msg")) {
									Toast.makeText(getActivity(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
									
								}
								return;
							}
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			});

		}else if(chooseCheckBoxType == 2){
			//邮箱验证码找回
			HttpParamsCommon params = new HttpParamsCommon();
			// This branch follows the same flow as the phone branch, but it uses the mail action
			// and sends the address under the mail key.
			params.createCommonParams("getpwd_mail_code");
			params.addParam("mail", email);
			params.addParam("uname", uname);

			Lhwl_HttpRequestCenter.getInstance().doRequestCommon(params, BaseService.BASE_URL, new HttpRequestCallBack() {

				@Override
				public void httpRequestCallBackListener(String response) {
					try {
						if (!TextUtils.isEmpty(response)) {
							JSONObject jsonObject = new JSONObject(response);
							if (!jsonObject.isNull("ret")) {

								if (jsonObject.getInt("ret") == 1) {
									JSONObject json = new JSONObject(jsonObject.getString("data"));
									if (!json.isNull("sessionid")) {
										sessionid = json.getString("sessionid");
										Lhwl_UserInfo.getInstance().setToken(sessionid);
									}
									Lhwl_ControlCenter.getInstance().enterForgetPwcodeCenter(mContext,bundle);
								} else {
									Lhwl_ControlCenter.getInstance().hideDialog();
								}

								if (!jsonObject.isNull("msg")) {
									Toast.makeText(mContext, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
									
								}
								return;
							}
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			});
		}

	}

	int select_phone_id = 0;
	int select_email_id = 0;
}
