/*
 * Keeps the dialog's content in plain fields, which Builder copies in at create(); onCreate then
 * builds the view from them. Any part whose field is null has its panel hidden, so a dialog with
 * only a message shows no title, custom or button area. setupButton wires a button and reports
 * whether it is shown. onCreate uses those two answers to show the divider only between two
 * buttons and to hide the whole button panel when neither is set. The layout's third button and
 * second divider are always hidden.
 */
package com.selnolix.multiscreen.mobile.alertdialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.selnolix.MultiScreenAbroad.R;

/**
 * The app's own alert dialog, drawn from layout alert_dialog: a title panel, a message, an optional
 * custom view and up to two buttons (button1 positive, button2 negative). A button runs its listener
 * and then dismisses the dialog.
 */
public class AlertDialog extends Dialog {

	private CharSequence mTitle;
	private CharSequence mMessage;
	private View mView;
	private CharSequence mPositiveText;
	private DialogInterface.OnClickListener mPositiveListener;
	private CharSequence mNegativeText;
	private DialogInterface.OnClickListener mNegativeListener;

	/**
	 * Protected, so instances come from Builder.create() or from a subclass such as
	 * ProgressDialog.
	 */
	protected AlertDialog(Context context) {
		super(context);
	}

	/**
	 * Takes effect only if called before onCreate, because the view is added to the custom panel
	 * there.
	 */
	void setView(View view) {
		mView = view;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or the platform throws; the layout
		// supplies its own title panel in place of the window title.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.alert_dialog);

		if (mTitle != null) {
			((TextView) findViewById(R.id.alertTitle)).setText(mTitle);
		} else {
			findViewById(R.id.topPanel).setVisibility(View.GONE);
		}

		if (mMessage != null) {
			((TextView) findViewById(R.id.message)).setText(mMessage);
		} else {
			findViewById(R.id.contentPanel).setVisibility(View.GONE);
		}

		if (mView != null) {
			((ViewGroup) findViewById(R.id.custom)).addView(mView);
		} else {
			findViewById(R.id.customPanel).setVisibility(View.GONE);
		}

		boolean hasPositive = setupButton(R.id.button1, mPositiveText, mPositiveListener,
				DialogInterface.BUTTON_POSITIVE);
		boolean hasNegative = setupButton(R.id.button2, mNegativeText, mNegativeListener,
				DialogInterface.BUTTON_NEGATIVE);
		findViewById(R.id.button3).setVisibility(View.GONE);
		findViewById(R.id.button_divider1).setVisibility(hasPositive && hasNegative ? View.VISIBLE : View.GONE);
		findViewById(R.id.button_divider2).setVisibility(View.GONE);
		if (!hasPositive && !hasNegative) {
			findViewById(R.id.buttonPanel).setVisibility(View.GONE);
		}
	}

	/**
	 * Returns false and hides the button when text is null. A button with text but a null listener
	 * still dismisses the dialog when tapped.
	 */
	private boolean setupButton(int id, CharSequence text, final DialogInterface.OnClickListener listener,
			final int which) {
		TextView button = (TextView) findViewById(id);
		if (text == null) {
			button.setVisibility(View.GONE);
			return false;
		}
		button.setText(text);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(AlertDialog.this, which);
				}
				dismiss();
			}
		});
		return true;
	}

	public static class Builder {

		private Context mContext;
		private CharSequence mTitle;
		private CharSequence mMessage;
		private View mView;
		private CharSequence mPositiveText;
		private DialogInterface.OnClickListener mPositiveListener;
		private CharSequence mNegativeText;
		private DialogInterface.OnClickListener mNegativeListener;
		/**
		 * Defaults to true, so the dialog can be cancelled unless setCancelable(false) is called.
		 */
		private boolean mCancelable = true;

		public Builder(Context context) {
			mContext = context;
		}

		public Builder setTitle(CharSequence title) {
			mTitle = title;
			return this;
		}

		/**
		 * The int overloads look the text up through the builder's context at the moment they are
		 * called.
		 */
		public Builder setTitle(int titleId) {
			return setTitle(mContext.getText(titleId));
		}

		public Builder setMessage(CharSequence message) {
			mMessage = message;
			return this;
		}

		public Builder setMessage(int messageId) {
			return setMessage(mContext.getText(messageId));
		}

		public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
			mPositiveText = text;
			mPositiveListener = listener;
			return this;
		}

		public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
			return setPositiveButton(mContext.getText(textId), listener);
		}

		public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
			mNegativeText = text;
			mNegativeListener = listener;
			return this;
		}

		public Builder setView(View view) {
			mView = view;
			return this;
		}

		public Builder setCancelable(boolean cancelable) {
			mCancelable = cancelable;
			return this;
		}

		/**
		 * Each call makes a new dialog from the builder's current values; builder calls made
		 * afterwards do not change dialogs already created.
		 */
		public AlertDialog create() {
			AlertDialog dialog = new AlertDialog(mContext);
			dialog.mTitle = mTitle;
			dialog.mMessage = mMessage;
			dialog.mView = mView;
			dialog.mPositiveText = mPositiveText;
			dialog.mPositiveListener = mPositiveListener;
			dialog.mNegativeText = mNegativeText;
			dialog.mNegativeListener = mNegativeListener;
			dialog.setCancelable(mCancelable);
			return dialog;
		}

		public AlertDialog show() {
			AlertDialog dialog = create();
			dialog.show();
			return dialog;
		}
	}
}
