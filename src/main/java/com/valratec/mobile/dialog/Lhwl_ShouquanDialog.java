/*
 * Shows a permission-explanation dialog with one localized reason text for each storage-write or
 * phone-state permission in PermissionApply's list that is not yet granted. Its button asks for
 * all permissions through PermissionApply and then closes the dialog. Layout, view ids and strings
 * are looked up by name through UtilCom. The window is sized in onStart after super.onStart, and
 * initView publishes the current instance in a static field.
 */
package com.valratec.mobile.dialog;

import android.Manifest;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valratec.mobile.permission.PermissionApply;
import com.valratec.mobile.utils.UtilCom;

public class Lhwl_ShouquanDialog extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Set to the most recently initialized dialog in initView; nothing here clears it.
     */
    public static Lhwl_ShouquanDialog defaultInstance;
    private Button tw_ok;
    private String TAG="Lhwl_ShouquanDialog";
    private TextView tw_shouquan_content;

    @Override
    public String getLayoutName() {
        return "layhwl_shouquan_tip";
    }

    @Override
    public void onStart() {
        super.onStart();
        // Both width and height come from the shorter screen side, so the dialog keeps the same
        // shape in either orientation; for example, a 1080x1920 portrait screen gives 1026 by 756
        // pixels.
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        if (dm.widthPixels >= dm.heightPixels) {
            double hei = dm.heightPixels;
            getDialog().getWindow().setLayout((int) (hei * 0.95), (int) (hei * 0.7));
        } else {
            double wid = dm.widthPixels;
            getDialog().getWindow().setLayout((int) (wid * 0.95), (int) (wid * 0.7));
        }


    }

    @Override
    public void initView(View view) {
        defaultInstance = this;
        tw_ok = view.findViewById(UtilCom.getIdByName(mContext, "id", "tw_ok"));
        tw_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i(TAG,"******onClick");
                // Permission requests start before dismiss, so one tap both asks for the
                // permissions and closes the dialog.
                PermissionApply.getInstance().checkAll(mContext);

                Lhwl_ShouquanDialog.this.dismiss();
            }
        });
        tw_shouquan_content= view.findViewById(UtilCom.getIdByName("id", "tw_shouquan_content"));
        // Content stays empty while no listed permission is missing; each missing one appends its
        // text, separated from the previous text by a blank line.
        String content="";
        if (PermissionApply.getInstance().permissions!=null){

            for (int i = 0; i <  PermissionApply.getInstance().permissions.length ; i++) {
                if ( PermissionApply.getInstance().permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                    if (!PermissionApply.getInstance().checkHaveOne(getActivity(),PermissionApply.getInstance().permissions[i])){
                         String temp = getActivity().getString( UtilCom.getIdByName(getActivity(),"string","tw_shouquan_storage"));
                        if (!TextUtils.isEmpty(content)){
                            content+="\n\n"+temp;
                        }else{
                            content=temp;
                        }
                    }
                }else{
                    if ( PermissionApply.getInstance().permissions[i].equals(Manifest.permission.READ_PHONE_STATE)){
                        if (!PermissionApply.getInstance().checkHaveOne(getActivity(),PermissionApply.getInstance().permissions[i])){
                            String temp = getActivity().getString( UtilCom.getIdByName(getActivity(),"string","tw_shouquan_readephonestate"));
                            if (!TextUtils.isEmpty(content))
                                content+="\n\n"+temp;
                            else
                                content=temp;
                        }
                    }

                }
            }
            // If nothing was appended, the text view keeps whatever the layout gives it.
            if (!TextUtils.isEmpty(content))
            tw_shouquan_content.setText(content);
        }
    }

    @Override
    public void onClick(View view) {

    }
}
