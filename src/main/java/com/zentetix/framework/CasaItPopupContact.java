/*
 * Shows a dialog with no title bar on a translucent dark background, holding close and ok buttons.
 * Every constructor calls init, which sets the content and wires both buttons. Each button reports
 * its dismiss type to the optional listener and then dismisses the dialog.
 */
package com.zentetix.framework;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;

public class CasaItPopupContact extends Dialog {

	/**
	 * These codes are passed to OnUserActionListener.onDismiss: ok sends 1 and close sends 2.
	 */
	public static int DISMISS_TYPE_OK = 1;
	public static int DISMISS_TYPE_CANCEL = 2;

	private OnUserActionListener onUserActionListener;

	public CasaItPopupContact(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		init();
	}

	public CasaItPopupContact(Context context, int theme) {
		super(context, theme);
		init();
	}

	public CasaItPopupContact(Context context) {
		super(context);
		init();
	}

	private void init(){

		// The window feature must be requested before setContentView, because Android rejects
		// feature requests once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#D8000000")));
		setContentView(R.layout.casaitpopupcontact);

		Button close = (Button) findViewById(R.id.close);
		Button ok = (Button) findViewById(R.id.ok);

		close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The listener is optional; without one the button only dismisses.
				if(onUserActionListener != null){
					onUserActionListener.onDismiss(DISMISS_TYPE_CANCEL);
				}
				dismiss();
			}
		});
		
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(onUserActionListener != null){
					onUserActionListener.onDismiss(DISMISS_TYPE_OK);
				}
				dismiss();
			}
		});
	}

	public OnUserActionListener getUserActionListener() {
		return onUserActionListener;
	}

	public void setOnUserActionListener(OnUserActionListener onUserActionListener) {
		this.onUserActionListener = onUserActionListener;
	}

	public interface OnUserActionListener{

		void onDismiss(int dismissType);
	}
}
