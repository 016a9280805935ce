package com.valratec.mobile.dialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valratec.mobile.utils.UtilCom;

/**
 * A platform dialog: shows the layout named by getLayoutName() and lets the subclass bind it.
 */
public abstract class BaseDialogFragment extends DialogFragment {
	protected Activity mContext;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Stored on attach, so it is set before onCreateView looks up the layout.
		mContext = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layouts carry their own titles; the window's title strip would show empty above them.
		setStyle(STYLE_NO_TITLE, 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout is looked up by name at run time. attachToRoot is false because the fragment
		// adds the view itself.
		View view = inflater.inflate(UtilCom.getIdByName(mContext, "layout", getLayoutName()), container, false);
		// Subclasses get the inflated view here, before it is returned, and bind their widgets to
		// it.
		initView(view);
		return view;
	}

	public abstract String getLayoutName();

	public abstract void initView(View view);
}
