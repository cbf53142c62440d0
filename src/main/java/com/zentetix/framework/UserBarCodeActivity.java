/*
 * Shows the user's code as a CODE_128 barcode, or a login prompt when no code is stored.
 * updateCode copies the session's external_sw_id into the code field; "0000000000" means no code,
 * and isCodeValid, loadBarcode and updateVisibility all read that field, so updateCode must run
 * before them. onCreate binds the views and opens the login screen if there is no code, while
 * onResume refreshes the code and rebuilds the content each time, so coming back from login shows
 * the barcode. Colors, fonts and backgrounds come from the tcpos_ui_style JSON read from
 * IPConstants.
 */
package com.zentetix.framework;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.zentetix.framework.components.MIAClassFactory;

import java.util.HashMap;

import org.json.JSONObject;

public class UserBarCodeActivity extends ZenteTixActivity {

	/**
	 * "0000000000" is the sentinel for no code; isCodeValid and updateCode compare against this
	 * exact string, so all three must change together.
	 */
	private String code = "0000000000";
	private ImageView logoImage, barcodeImage, not_logged_background_image;
	private LinearLayout inner, not_logged_layout_inner;
	private TextView welcomeText, userFullName, codeLabel, showYourCodeLabel;
	private TextView loginLabel, loginButton;
	private RelativeLayout not_logged_layout;
	private View view;
	/**
	 * Starts as an empty object so every has and opt lookup below still works, falling back to its
	 * default, if the configured style cannot be parsed.
	 */
	private JSONObject tcpos_ui_style = new JSONObject();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {

			// A missing or malformed style only prints a stack trace; the empty object stays in
			// place and the screen keeps its layout defaults.
			tcpos_ui_style = new JSONObject(
					IPConstants.getKeySafely("tcpos_ui_style"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		view = setContentView(R.layout.user_barcode_activity, R.id.container);
		logoImage = (ImageView) view.findViewById(R.id.logo_image);
		inner = (LinearLayout) view.findViewById(R.id.inner);
		welcomeText = (TextView) view.findViewById(R.id.welcome_text);
		userFullName = (TextView) view.findViewById(R.id.user_full_name);
		barcodeImage = (ImageView) view.findViewById(R.id.barcode_image);
		codeLabel = (TextView) view.findViewById(R.id.code_label);
		showYourCodeLabel = (TextView) view
				.findViewById(R.id.show_your_code_label);

		not_logged_layout = (RelativeLayout) view
				.findViewById(R.id.not_logged_layout);
		not_logged_layout_inner = (LinearLayout) view
				.findViewById(R.id.not_logged_layout_inner);
		not_logged_background_image = (ImageView) view
				.findViewById(R.id.not_logged_background_image);
		
		// With no code in the session, login is opened straight away; this activity stays
		// underneath and redraws through onResume when the user returns.
		updateCode();
		if (!isCodeValid()) {
			callLoginActivity();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		updateCode();
		updateVisibility();

		// The whole content, including the not-logged panel, is rebuilt on every resume so a login
		// or logout made elsewhere shows up.
		onCreateContentView();
	}

	@Override
	public void onCreateContentView() {
		updateCode();
		Drawable drawable = BitmapLoader.getImage(
				IPConstants.getKeySafely("app_custom_logo"), getActivity());

		logoImage.setImageDrawable(drawable);
		welcomeText.setText(R.string.welcome);
		userFullName.setText(AppPreference.getInstance(mContext).getString(
				"full_name"));
		codeLabel.setText(getResources().getString(R.string.code) + ": " + code);

		welcomeText.setTypeface(FontManager.getInstance(this).getFont(
				tcpos_ui_style.optString("labels_text_font")));
		userFullName.setTypeface(FontManager.getInstance(this).getFont(
				tcpos_ui_style.optString("labels_text_font")));
		codeLabel.setTypeface(FontManager.getInstance(this).getFont(
				tcpos_ui_style.optString("labels_text_font")));
		showYourCodeLabel.setTypeface(FontManager.getInstance(this).getFont(
				tcpos_ui_style.optString("labels_text_font")));
		Drawable colorsDrawable = BitmapLoader.getImage(
				IPConstants.getKeySafely("app_custom_card_bg"), getActivity());
		inner.setBackgroundDrawable(colorsDrawable);

		// The login background falls back to main_bg when app_custom_login_bg yields no image; if
		// loading throws, the drawable stays null and the image view is cleared.
		Drawable not_logged_drawable = null;
		try {
			not_logged_drawable = BitmapLoader.getImage(
					IPConstants.getKeySafely("app_custom_login_bg"),
					getActivity());

			if (not_logged_drawable == null) {
				not_logged_drawable = BitmapLoader.getImage(
						IPConstants.getKeySafely("main_bg"), getActivity());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		not_logged_background_image.setImageDrawable(not_logged_drawable);
		// Required because this method runs on each resume; without clearing, another label and
		// button would be appended each time.
		not_logged_layout_inner.removeAllViews();

		// add click listener that will intercept and prevent click events on
		// the rest of the layout
		not_logged_layout_inner.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		
		loginLabel = new TextView(this);
		LinearLayout.LayoutParams loginLabelParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		loginLabelParams.gravity = Gravity.CENTER;
		loginLabelParams.bottomMargin = getResources().getDimensionPixelOffset(
				R.dimen.default_margin) * 2;
		// The 56 dp side margins are converted to pixels by hand: at density 2.0 each becomes 112
		// px, with the cast truncating any fraction.
		loginLabelParams.leftMargin = (int) (getResources()
				.getDisplayMetrics().density * 56.0f);
		loginLabelParams.rightMargin = (int) (getResources()
				.getDisplayMetrics().density * 56.0f);
		loginLabelParams.topMargin = getResources().getDimensionPixelOffset(
				R.dimen.default_margin) * 3;
		loginLabel.setLayoutParams(loginLabelParams);

		loginLabel.setGravity(Gravity.CENTER);
		loginLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		loginLabel.setMaxLines(5);
		loginLabel.setSingleLine(false);

		loginLabel.setText(R.string.notloggedin);
		loginLabel.setTextColor(Color.BLACK);
		loginLabel.setTypeface(FontManager.getInstance(this).getFont(
				tcpos_ui_style.optString("labels_text_font")));

		loginLabel.setPadding(
				getResources().getDimensionPixelOffset(R.dimen.default_margin),
				getResources().getDimensionPixelOffset(R.dimen.default_margin),
				getResources().getDimensionPixelOffset(R.dimen.default_margin),
				getResources().getDimensionPixelOffset(R.dimen.default_margin));

		not_logged_layout_inner.addView(loginLabel);

		loginButton = new TextView(this);
		LinearLayout.LayoutParams loginButtonParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		loginButtonParams.gravity = Gravity.CENTER;
		loginButtonParams.leftMargin = (int) (getResources()
				.getDisplayMetrics().density * 56.0f);
		loginButtonParams.rightMargin = (int) (getResources()
				.getDisplayMetrics().density * 56.0f);
		loginButtonParams.topMargin = getResources().getDimensionPixelOffset(
				R.dimen.default_margin);
		loginButton.setLayoutParams(loginButtonParams);
		loginButton.setGravity(Gravity.CENTER);
		loginButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		loginButton.setMaxLines(1);
		loginButton.setSingleLine(true);

		loginButton.setText(R.string.login_btn_text);
		loginButton.setTextColor(ColorParser.parseColor(tcpos_ui_style
				.optString("buttons_text_color"), loginButton.getCurrentTextColor()));

		// The button's normal, pressed and border colors all come from the style, with 0x0 passed
		// to ColorParser beside each value; border width, corner radius and margin default to 0
		// when their keys are absent.
		loginButton.setBackgroundDrawable(Utils.getCustomDrawable(this,
				ColorParser.parseColor(
						tcpos_ui_style.optString("buttons_color_normal"), 0x0),
				ColorParser.parseColor(
						tcpos_ui_style.optString("buttons_color_pressed"), 0x0),
				ColorParser.parseColor(
						tcpos_ui_style.optString("buttons_border_color"), 0x0),
				(float) tcpos_ui_style.optDouble("buttons_border_width", 0),
				(float) tcpos_ui_style.optDouble("buttons_corner_radius", 0),
				(float) tcpos_ui_style.optDouble("buttons_margin", 0)));

		loginButton.setTypeface(FontManager.getInstance(this).getFont(
				tcpos_ui_style.optString("buttons_text_font")));

		loginButton.setPadding(
				getResources().getDimensionPixelOffset(R.dimen.default_margin),
				getResources().getDimensionPixelOffset(R.dimen.default_margin)
						+ getResources().getDimensionPixelOffset(
								R.dimen.default_margin_tiny),
				getResources().getDimensionPixelOffset(R.dimen.default_margin),
				getResources().getDimensionPixelOffset(R.dimen.default_margin)
						+ getResources().getDimensionPixelOffset(
								R.dimen.default_margin_tiny));

		loginButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				callLoginActivity();
			}
		});

		not_logged_layout_inner.addView(loginButton);

		// The barcode is drawn only for a real code, so the sentinel is never encoded.
		if (isCodeValid()) {
			loadBarcode(code);
		}

		hideProgressDialog();

		// When both keys are present the background color wins and the image key is never read;
		// the image key names an IPConstants entry rather than an image path.
		if (tcpos_ui_style.has("barcode_background_color")) {
			findViewById(R.id.parent_layout)
					.setBackgroundColor(
							ColorParser.parseColor(tcpos_ui_style
									.optString("barcode_background_color")));
		} else if (tcpos_ui_style.has("barcode_background_image")) {
			findViewById(R.id.parent_layout)
					.setBackgroundDrawable(
							BitmapLoader.getImage(IPConstants
									.getKeySafely(tcpos_ui_style
											.optString("barcode_background_image")),
									this));
		}

		welcomeText.setTextColor(ColorParser.parseColor(tcpos_ui_style
				.optString("labels_text_color"), welcomeText.getCurrentTextColor()));
		codeLabel.setTextColor(ColorParser.parseColor(tcpos_ui_style
				.optString("labels_text_color"), codeLabel.getCurrentTextColor()));
		showYourCodeLabel.setTextColor(ColorParser.parseColor(tcpos_ui_style
				.optString("labels_text_color"), showYourCodeLabel.getCurrentTextColor()));

		welcomeText.setTypeface(FontManager.getInstance(this).getFont(
				tcpos_ui_style.optString("labels_text_font")));
		codeLabel.setTypeface(FontManager.getInstance(this).getFont(
				tcpos_ui_style.optString("labels_text_font")));
		showYourCodeLabel.setTypeface(FontManager.getInstance(this).getFont(
				tcpos_ui_style.optString("labels_text_font")));

		// With the navigation bar hidden, the logo's top margin is removed so it sits at the top
		// edge; this assumes the logo's parent is a LinearLayout, or the cast fails.
		if (tcpos_ui_style.has("barcode_hide_navbar")
				&& tcpos_ui_style.optString("barcode_hide_navbar")
						.equalsIgnoreCase("1")) {
			
			LinearLayout.LayoutParams logoParams = (LinearLayout.LayoutParams)logoImage.getLayoutParams();
			logoParams.topMargin = 0;
			logoImage.setLayoutParams(logoParams);
		}
		
		// Runs last so the final show/hide state follows the code read at the top of this method.
		updateVisibility();
	}

	/**
	 * Resets to the sentinel first, so a session that has lost its id also drops the previous
	 * code; the key must exist, be non-null and be non-empty before it is taken.
	 */
	private void updateCode() {
		code = "0000000000";
		HashMap<String, String> session_map = SessionProvider
				.sessionManager(this);

		if (session_map.containsKey("external_sw_id")
				&& session_map.get("external_sw_id") != null
				&& session_map.get("external_sw_id").length() > 0) {
			code = session_map.get("external_sw_id");
		}
	}

	private void loadBarcode(String code) {
		try {

			// The barcode spans the full screen width and a fixed 150 dp height; at density 3.0
			// that is 450 px tall.
			int width = getResources().getDisplayMetrics().widthPixels;
			int height = (int) (getResources().getDisplayMetrics().density * 150);

			MultiFormatWriter writer = new MultiFormatWriter();
			BitMatrix bm = writer.encode(code,
					BarcodeFormat.CODE_128, width, height);

			Bitmap imageBitmap = Bitmap.createBitmap(width, height,
					Bitmap.Config.ARGB_8888);

			// Copies the matrix into the bitmap one pixel at a time, black for set modules and
			// white otherwise; the matrix is encoded at the same width and height, so indexes line
			// up.
			for (int i = 0; i < width; i++) { // width
				for (int j = 0; j < height; j++) { // height
					imageBitmap.setPixel(i, j, bm.get(i, j) ? Color.BLACK
							: Color.WHITE);
				}
			}

			if (imageBitmap != null) {

				barcodeImage.setImageBitmap(imageBitmap);
			}

		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * Any session value other than the sentinel counts as valid; the content of the code itself is
	 * not checked.
	 */
	private boolean isCodeValid() {
		return !code.equalsIgnoreCase("0000000000");
	}

	/**
	 * The login screen is resolved through MIAClassFactory by name and marked isChild, and it is
	 * started through NavigationFactory only after its permission requests.
	 */
	private void callLoginActivity() {
		Intent intent = new Intent(this, MIAClassFactory.getInstance()
				.getActivityClass("LoginViewController"));
		Utils.copyBundleValue("isChild", true, intent);
		NavigationFactory.getInstance().startActivityAfterPermissionRequests(
				this, intent);
	}

	/**
	 * With a code, the login panel and background container are hidden and, if barcode_hide_navbar
	 * is "1", the header turns transparent and the logo container is hidden. Without a code, both
	 * come back and the app background and navigation bar are set again; the logo container shows
	 * only if it holds a drawable.
	 */
	private void updateVisibility() {
		if (isCodeValid()) {
			not_logged_layout.setVisibility(View.GONE);
			findViewById(R.id.background_container).setVisibility(View.GONE);

			if (tcpos_ui_style.has("barcode_hide_navbar")
					&& tcpos_ui_style.optString("barcode_hide_navbar")
							.equalsIgnoreCase("1")) {
				headerContainer.setBackgroundDrawable(null);
				headerContainer.setBackgroundColor(Color.TRANSPARENT);

				logoContainer.setVisibility(View.GONE);
			}
		} else {
			not_logged_layout.setVisibility(View.VISIBLE);
			findViewById(R.id.background_container).setVisibility(
					View.VISIBLE);

			if (tcpos_ui_style.has("barcode_hide_navbar")
					&& tcpos_ui_style.optString("barcode_hide_navbar")
							.equalsIgnoreCase("1")) {
				setAppBackground();
				setMainNavigationBar(headerId);

				logoContainer
						.setVisibility(logoContainer.getDrawable() == null ? View.GONE
								: View.VISIBLE);
			}
		}
	}
}
