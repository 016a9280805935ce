/*
 * Wraps Google Sign-In for one activity. A lazily created singleton builds a GoogleSignInClient
 * that asks for the email on top of the default profile, then checks once whether Google Play
 * services are usable and records the answer in a static flag. login opens the Google sign-in
 * screen for a result, or shows a toast when services are missing. The activity, the client and
 * the flag are all static, so every instance shares them, and the static signOut works only after
 * some instance has been constructed.
 */
package com.valratec.mobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.valratec.mobile.statistics.util.ToastUtils;
import com.valratec.mobile.utils.UtilCom;

public class Lhwl_LoginGooglePlay {
    private String TAG="Lhwl_LoginGooglePlay";

    public static Lhwl_LoginGooglePlay instance=null;
    private static GoogleSignInClient mGoogleSignInClient;
    private static GoogleApiClient mgoogleApiClient;
    /**
     * Set by every constructor, and getInstance prefers it over the activity from UtilCom when it
     * creates the first instance.
     */
    public static Activity mActivity;
    /**
     * Request code passed to startActivityForResult; the activity that receives the sign-in result
     * must compare its requestCode against this value.
     */
    public static final int RC_SIGN_IN = 9001;
    /**
     * Starts true and is only ever set to false, so once Play services are found unusable, login
     * and signOut stay disabled for the rest of the process.
     */
    public static boolean googleserviceFlag=true;
    private GoogleApiAvailability googleApiAvailability;

    /**
     * The first call decides which activity the client is bound to; later calls return that same
     * object even if a different activity is now current.
     */
    public static Lhwl_LoginGooglePlay getInstance(){
        if (instance==null){
            if (mActivity!=null){
                instance=new Lhwl_LoginGooglePlay(mActivity);
            }else{
                instance=new Lhwl_LoginGooglePlay(UtilCom.getInfo().getActivity());
            }
        }
        return  instance;
    }


    public  Lhwl_LoginGooglePlay(Activity activity) {
        // Assigned before init and initgoogleAvailability because both the client builder and the
        // availability check need the activity.
        mActivity = activity;
        init();
        initgoogleAvailability();

    }
    public void init(){
        Log.v(TAG, "init");
        // The constructor also sets the singleton, so calling it directly replaces the instance
        // that getInstance returns.
        instance=this;
        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

// Build a GoogleSignInClient with the options specified by gso.
        mGoogleSignInClient = GoogleSignIn.getClient(mActivity, gso);

    }
    public void  initgoogleAvailability(){
        googleApiAvailability=GoogleApiAvailability.getInstance();
        // Any result other than SUCCESS, for example services missing, outdated or disabled,
        // clears the flag.
        if (googleApiAvailability.isGooglePlayServicesAvailable(mActivity)!= ConnectionResult.SUCCESS){
            googleserviceFlag=false;
        }

    }

    public void login() {

        if (googleserviceFlag){
                Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                mActivity.startActivityForResult(signInIntent, RC_SIGN_IN);

        }else{
            ToastUtils.toastShow(mActivity,mActivity.getString(UtilCom.getIdByName("string","tw_google_no_server")));
        }

    }
    /**
     * Static, so it relies on a client built by an earlier constructor; with no client, or with
     * services unavailable, it does nothing. Any error thrown while starting sign-out is
     * swallowed, and the listener only logs that the sign-out completed.
     */
    public static void signOut(){
        Log.v("Lhwl_LoginGooglePlay", "signOut0");
        if (googleserviceFlag){
            if (mGoogleSignInClient!=null){
                try {
                    mGoogleSignInClient
                            .signOut()
                            .addOnCompleteListener(UtilCom.getInfo().getActivity(), new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(Task<Void> task) {
                                    Log.v("Lhwl_LoginGooglePlay", "signOut");
                                }
                            });
                }catch (Throwable e){

                }

            }
        }
    }

    public static void signIn(){

    }

}
