/*
 * Fills the parent's custom view slot with an inflated spinner layout before the parent's onCreate
 * lays out the dialog. It keeps a handle on the message text so that setMessage works both before
 * and after the dialog is built.
 */
package com.selnolix.multiscreen.mobile.alertdialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.selnolix.MultiScreenAbroad.R;

/**
 * The app's own progress dialog: an AlertDialog whose custom panel holds a spinner and a message
 * (layout progress_dialog). The spinner is the only style drawn.
 */
public class ProgressDialog extends AlertDialog {

	public static final int STYLE_SPINNER = 0;

	private int mProgressStyle = STYLE_SPINNER;
	/**
	 * Separate from the parent's private message field, which stays null, so the parent's message
	 * panel is hidden and the text appears only inside the custom view.
	 */
	private CharSequence mMessage;
	private TextView mMessageView;

	public ProgressDialog(Context context) {
		super(context);
	}

	public void setProgressStyle(int style) {
		mProgressStyle = style;
	}

	public void setMessage(CharSequence message) {
		mMessage = message;
		// Before onCreate there is no view yet, so only the field is stored; onCreate copies it
		// into the view.
		if (mMessageView != null) {
			mMessageView.setText(message);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		View view = LayoutInflater.from(getContext()).inflate(R.layout.progress_dialog, null);
		mMessageView = (TextView) view.findViewById(R.id.message);
		if (mMessage != null) {
			mMessageView.setText(mMessage);
		}
		// setView must come before super.onCreate, which adds the custom view only if one is set
		// at that moment.
		setView(view);
		super.onCreate(savedInstanceState);
	}
}
