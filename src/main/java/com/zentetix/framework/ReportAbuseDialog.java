/*
 * Shows a titleless, centred dialog with a text box and two buttons styled from stored settings,
 * and hands the user's choice to a caller-supplied listener. Construction runs init, which calls
 * loadSettings first so the button drawables and style models exist before the buttons are looked
 * up and styled. The report button passes the typed text and the caller's tag to onReportListener,
 * and the close button calls onCloseListener. Both pass the dialog itself to the listener, and the
 * dialog never dismisses itself.
 */
package com.zentetix.framework;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class ReportAbuseDialog extends Dialog {
	private OnReportAbuseListener onReportAbuseListener;
	private EditText textArea;
	private Button close;
	private Button report;
	/**
	 * Opaque value set by the caller and handed back unchanged to onReportListener.
	 */
	private Object tag;
	private StateListDrawable drawable_close;
	private StateListDrawable drawable_report;
	private StyleModel post_button_style_close;
	private StyleModel post_button_style_report;

	public ReportAbuseDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		init();
	}

	public ReportAbuseDialog(Context context, int theme) {
		super(context, theme);
		init();
	}

	public ReportAbuseDialog(Context context) {
		super(context);
		init();
	}

	private void init() {
		// Window features must be requested before setContentView, which runs further down.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setBackgroundDrawable(new ColorDrawable(0));

		loadSettings();

		LayoutInflater inflater = (LayoutInflater) this
				.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		LinearLayout container = (LinearLayout) inflater.inflate(R.layout.report_abuse_layout,
						null);
		this.setContentView(container);

		int deviceWidth = getContext().getApplicationContext().getResources().getDisplayMetrics().widthPixels;
		// Integer division: a display 1080 pixels wide gives 1080 - 135 = 945 pixels, seven
		// eighths of the screen.
		this.getWindow().getAttributes().width = deviceWidth - deviceWidth/8;
		this.getWindow().setGravity(Gravity.CENTER);

		textArea = (EditText) this.findViewById(R.id.textArea);
		close = (Button) this.findViewById(R.id.close);
		report = (Button) this.findViewById(R.id.report);

		if (drawable_close != null) {
			int color = Color.BLUE;
			// If the style's font colour is missing or cannot be parsed, the exception is logged
			// and the default blue stays; red plays the same role for the report button.
			try {
				color = Color.parseColor(post_button_style_close.getFont()
						.getColor());
			} catch (Exception e) {
				e.printStackTrace();
			}
			close.setTextColor(color);
			close.setBackgroundDrawable(drawable_close);
		}

		if (drawable_report != null) {
			int color = Color.RED;
			try {
				color = Color.parseColor(post_button_style_report.getFont()
						.getColor());
			} catch (Exception e) {
				e.printStackTrace();
			}
			report.setTextColor(color);
			report.setBackgroundDrawable(drawable_report);
		}

		close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without a listener the tap does nothing, so the dialog stays open.
				if (onReportAbuseListener != null) {
					onReportAbuseListener
							.onCloseListener(ReportAbuseDialog.this);
				}
			}
		});

		report.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onReportAbuseListener != null) {
					onReportAbuseListener.onReportListener(textArea.getText()
							.toString(), tag, ReportAbuseDialog.this);
				}
			}
		});

	}

	private void loadSettings() {
		// Each button's style string is fetched by key, parsed into a StyleModel, and its normal
		// and selected background colours feed a state drawable that init applies.
		String comment_button_report = IPConstants
				.getKeySafely("app_std_report_abuse_report_button");

		post_button_style_report = StyleJSONParser
				.getButtonStyleMap(comment_button_report);

		drawable_report = Utils.getButtonStateDrawable(
				Utils.parseColorFromString(post_button_style_report
						.getFirstBgcolor()),
				Utils.parseColorFromString(post_button_style_report
						.getSelected_first_bgcolor()));

		String comment_button_close = IPConstants
				.getKeySafely("app_std_report_abuse_close_button");

		post_button_style_close = StyleJSONParser
				.getButtonStyleMap(comment_button_close);

		drawable_close = Utils.getButtonStateDrawable(Utils
				.parseColorFromString(post_button_style_close
						.getFirstBgcolor()), Utils
				.parseColorFromString(post_button_style_close
						.getSelected_first_bgcolor()));

	}


	public OnReportAbuseListener getOnReportAbuseListener() {
		return onReportAbuseListener;
	}

	public void setOnReportAbuseListener(
			OnReportAbuseListener onReportAbuseListener) {
		this.onReportAbuseListener = onReportAbuseListener;
	}

	public Object getTag() {
		return tag;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

	public interface OnReportAbuseListener {
		public void onReportListener(String message, Object tag,
				Dialog dialog);

		public void onCloseListener(Dialog dialog);
	}

}
