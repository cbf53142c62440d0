/*
 * Builds a login screen in code and runs two sign-in paths against a remote auth service. For
 * email and password, loginClickListener checks the fields and sends a form through LoginAuthTask.
 * The task's JSON reply is stored as user data, and then startActivity closes the screen and makes
 * a loyalty call. For Facebook, mOnLoginListener fetches the profile, fills the shared bundle and
 * user data, and then UserExistTask asks the server about the email. handleExistedUserResult then
 * opens FacebookRegistrationActivity, runs FbLoginAuthTask, or shows an alert. Registration and
 * link-card screens can return credentials through onActivityResult, which replays a login click.
 */
package com.zentetix.framework;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.zentetix.framework.utils.Debug;
import com.zentetix.framework.utils.EmailUtils;
import com.zentetix.framework.utils.HashMapUtils;
import com.zentetix.framework.utils.LocaleUtils;
import com.zentetix.framework.utils.LoyaltyManager;
import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnNewPermissionsListener;
import com.sromku.simple.fb.listeners.OnProfileListener;
import com.sromku.simple.fb.utils.Attributes;
import com.sromku.simple.fb.utils.PictureAttributes;
import com.sromku.simple.fb.utils.PictureAttributes.PictureType;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Depends on ZenteTixActivity for setContentView into a container, the progress dialog helpers,
 * mContext, mAppPreference, gps, the permissions list and haveNetConnection, none of which are
 * declared here.
 */
public class LoginViewActivityNew extends ZenteTixActivity {

	private ImageView	backgroundImage;
	private LinearLayout inner,editContainer;
	private View		view;
	private EditText	emailEditText, passwordEditText;
	private TextView	login, navBarTitle, recoverPassword, facebookLogin, termsAndConditions, registration, linkACard;
	/**
	 * Each of the three task fields holds at most one live task: a new task cancels the previous
	 * one, and onDestroy cancels all three.
	 */
	private LoginAuthTask authTask;
	private FbLoginAuthTask fbAuthTask;
	private UserExistTask userExistTask;
	/**
	 * Read only by onBackPressed; while true, the back key is swallowed.
	 */
	private boolean backDisabled = false;
	/**
	 * Set by the Facebook profile callback and later read by handleExistedUserResult for code 407.
	 * Reset to null when fetching the profile fails.
	 */
	private Profile profile = null;
	/**
	 * Gathers Facebook profile values with plain (not encoded) email. It is handed to
	 * FacebookRegistrationActivity as the UserData.KEY_PROFILE extra.
	 */
	private Bundle bundle = new Bundle();
	/**
	 * Request code for the link-card screen, matched in onActivityResult together with
	 * REGISTRATION_CODE.
	 */
	public static final int LINKCARD_CODE = 71;
	public static final int REGISTRATION_CODE = 72;
	/**
	 * Raw value of the isFormRegistration key from login_conf.json, or null when the key is
	 * absent. Only a Boolean true selects the form-registration path.
	 */
	private Object isFormRegistration = null;

	/**
	 * Replaced by the parsed asset in onCreateContentView. It stays an empty map if the asset
	 * cannot be opened or parsed.
	 */
	private HashMap<String, Object> login_conf = new HashMap<String, Object>();
	/**
	 * Set just before the registration or link-card screen is started for a result.
	 * onActivityResult acts only while this is true.
	 */
	private boolean waitingForResult = false;
	/**
	 * Stays an empty object when the style key cannot be parsed. optString then yields "" and
	 * optDouble its default, so ColorParser falls back to the given colors.
	 */
	private JSONObject tcpos_ui_style = new JSONObject();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Written into the intent before super.onCreate so the flag is already present when the
		// base class's onCreate reads the intent.
		Utils.copyBundleValue("isChild", true, getIntent());
		super.onCreate(savedInstanceState);

		try {
			// A parse failure is only logged, and every style lookup below then uses its fallback.
			tcpos_ui_style = new JSONObject(IPConstants.getKeySafely("tcpos_ui_style"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Inflates the layout into the base class's container and returns the root, which is used
		// for findViewById and later for the keyboard window token.
		view = setContentView(R.layout.login_view_activity_new, R.id.container);
		inner = (LinearLayout) view.findViewById(R.id.inner);
		backgroundImage = (ImageView) view.findViewById(R.id.background_image);

		navBarTitle = getNavBarTextView();

		// Must run after inner, backgroundImage and navBarTitle are assigned, because the content
		// builder writes into all three.
		onCreateContentView();
	}

	@Override
	public void onCreateContentView() {
		
		InputStream is = null;
		try {
			is = getAssets().open("login_conf.json");
			// The stream is closed in the finally block whether parsing succeeds or throws.
			login_conf = JSONParser.getInstance().parse(is, HashMap.class);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			IoUtils.closeStream(is);
		}

		final int default_margin = getResources().getDimensionPixelOffset(R.dimen.default_margin);
		final int default_margin_small = getResources().getDimensionPixelOffset(R.dimen.default_margin_small);
		final int default_margin_tiny = getResources().getDimensionPixelOffset(R.dimen.default_margin_tiny);

		// Read after parsing so it reflects the asset; with a failed parse it is null and
		// registration takes the result-based path.
		isFormRegistration = login_conf.get("isFormRegistration");
		
		navBarTitle.setText(getResources().getString(R.string.login_btn_text).toUpperCase());
		
		Drawable img = null;
		try {
			// Uses the custom login background first and falls back to main_bg when that yields
			// null. If either lookup throws, img stays null and the ImageView is cleared.
			img = BitmapLoader.getImage(IPConstants.getKeySafely("app_custom_login_bg"), getActivity());
			if(img == null)
				img = BitmapLoader.getImage(IPConstants.getKeySafely("main_bg"), getActivity());
		} catch (Exception e) {
			e.printStackTrace();
		}
		backgroundImage.setImageDrawable(img);
		
		// White rounded box that stacks the email field, a one-pixel-per-density separator and the
		// password field vertically.
		editContainer = new LinearLayout(this);
		LinearLayout.LayoutParams editContainerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		editContainerParams.topMargin = default_margin;
		editContainerParams.leftMargin = default_margin;
		editContainerParams.rightMargin = default_margin;
		editContainer.setLayoutParams(editContainerParams);
		editContainer.setOrientation(LinearLayout.VERTICAL);
		editContainer.setBackgroundDrawable(Utils.getCustomDrawable(LoginViewActivityNew.this, Color.WHITE, Color.WHITE, Color.WHITE, 0, 1, 0));
		inner.addView(editContainer);
		
		emailEditText = new EditText(this);
		LinearLayout.LayoutParams emailEditTextParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		emailEditTextParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
		emailEditText.setLayoutParams(emailEditTextParams);
		emailEditText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		emailEditText.setBackgroundColor(Color.TRANSPARENT);
		emailEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
		emailEditText.setMaxLines(1);
		emailEditText.setSingleLine(true);
		// NEXT moves focus from email to the password field on the soft keyboard; the password
		// field uses DONE.
		emailEditText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		emailEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

		emailEditText.setHint(getResources().getString(R.string.email_hint));
		// The theme colour is used when the style has no usable value, so an empty style keeps the
		// EditText defaults.
		emailEditText.setTextColor(ColorParser.parseColor(tcpos_ui_style.optString("edit_texts_color"), emailEditText.getCurrentTextColor()));
		emailEditText.setHintTextColor(ColorParser.parseColor(tcpos_ui_style.optString("edit_texts_hint_color"), emailEditText.getCurrentHintTextColor()));
		// Vertical padding is default_margin plus default_margin_tiny. For example, 16 px and 4 px
		// give 20 px above and below the text, with 16 px at the sides.
		emailEditText.setPadding(
				default_margin,
				default_margin + default_margin_tiny,
				default_margin,
				default_margin + default_margin_tiny);
		emailEditText.setTypeface(FontManager.getInstance(this).getFont(tcpos_ui_style.optString("edit_texts_font")));
		editContainer.addView(emailEditText);
		
		View separatorView = new View(this);
		// Height equals the display density in pixels, which is one dp. A density of 2.0 gives 2
		// px, and the int cast turns 1.5 into 1 px.
		LinearLayout.LayoutParams separatorViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) getResources().getDisplayMetrics().density);
		separatorView.setLayoutParams(separatorViewParams);
		separatorView.setBackgroundColor(0xFFEFEFEF);
		editContainer.addView(separatorView);

		passwordEditText = new EditText(this);
		LinearLayout.LayoutParams passwordEditTextParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		passwordEditTextParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
		passwordEditText.setLayoutParams(passwordEditTextParams);
		passwordEditText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		passwordEditText.setBackgroundColor(Color.TRANSPARENT);
		passwordEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
		passwordEditText.setMaxLines(1);
		passwordEditText.setSingleLine(true);
		passwordEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
		// The PASSWORD variation masks the typed characters.
		passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		
		passwordEditText.setHint(getResources().getString(R.string.password_hint));
		passwordEditText.setTextColor(ColorParser.parseColor(tcpos_ui_style.optString("edit_texts_color"), passwordEditText.getCurrentTextColor()));
		passwordEditText.setHintTextColor(ColorParser.parseColor(tcpos_ui_style.optString("edit_texts_hint_color"), passwordEditText.getCurrentHintTextColor()));
		passwordEditText.setPadding(
				default_margin,
				default_margin + default_margin_tiny,
				default_margin,
				default_margin + default_margin_tiny);
		passwordEditText.setTypeface(FontManager.getInstance(this).getFont(tcpos_ui_style.optString("edit_texts_font")));
		editContainer.addView(passwordEditText);
		
		login = new TextView(this);
		LinearLayout.LayoutParams loginParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		loginParams.gravity = Gravity.CENTER;
		loginParams.leftMargin = default_margin;
		loginParams.rightMargin = default_margin;
		loginParams.topMargin = default_margin;
		login.setLayoutParams(loginParams);
		login.setGravity(Gravity.CENTER);
		login.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
		login.setMaxLines(1);
		login.setSingleLine(true);
		login.setText(getResources().getString(R.string.login_btn_text).toUpperCase());
		login.setTextColor(ColorParser.parseColor(tcpos_ui_style.optString("buttons_text_color"), login.getCurrentTextColor()));
		// Missing colour keys fall back to 0, which is transparent, and missing numeric keys fall
		// back to 0 width, radius and margin.
		login.setBackgroundDrawable(Utils.getCustomDrawable(LoginViewActivityNew.this,
																ColorParser.parseColor(tcpos_ui_style.optString("buttons_color_normal"), 0),
																ColorParser.parseColor(tcpos_ui_style.optString("buttons_color_pressed"), 0),
																ColorParser.parseColor(tcpos_ui_style.optString("buttons_border_color"), 0),
																(float) tcpos_ui_style.optDouble("buttons_border_width", 0),
																(float) tcpos_ui_style.optDouble("buttons_corner_radius", 0),
																(float) tcpos_ui_style.optDouble("buttons_margin", 0)));
		login.setTypeface(FontManager.getInstance(this).getFont(tcpos_ui_style.optString("buttons_text_font")));
		login.setPadding(
				default_margin,
				default_margin + default_margin_tiny,
				default_margin,
				default_margin + default_margin_tiny);
		// Also called directly by onActivityResult with this view as its argument.
		login.setOnClickListener(loginClickListener);
		inner.addView(login);
		
		recoverPassword = new TextView(this);
		LinearLayout.LayoutParams recoverPasswordParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		recoverPasswordParams.gravity = Gravity.CENTER;
		recoverPasswordParams.leftMargin = default_margin;
		recoverPasswordParams.rightMargin = default_margin;
		recoverPasswordParams.topMargin = default_margin;
		recoverPassword.setLayoutParams(recoverPasswordParams);
		recoverPassword.setGravity(Gravity.CENTER);
		recoverPassword.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
		recoverPassword.setMaxLines(2);
		recoverPassword.setSingleLine(false);
		recoverPassword.setText(R.string.recover_password);
		recoverPassword.setTextColor(Color.BLACK);
		recoverPassword.setBackgroundColor(Color.TRANSPARENT);
		recoverPassword.setTypeface(FontManager.getInstance(this).getFont(tcpos_ui_style.optString("labels_text_font")));
		
		recoverPassword.setPadding(
				0,
				default_margin + default_margin_tiny,
				0,
				default_margin + default_margin_tiny);
		recoverPassword.setOnClickListener(recoverPasswordClickListener);
		inner.addView(recoverPassword);
		
		// Each optional control is hidden only when its key equals "NO" ignoring case; any other
		// value leaves it visible.
		if(IPConstants.getKeySafely("has_tcpos_recover_password").equalsIgnoreCase("NO"))
			recoverPassword.setVisibility(View.GONE);
		
		facebookLogin = new TextView(this);
		LinearLayout.LayoutParams facebookLoginParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		facebookLoginParams.gravity = Gravity.CENTER;
		facebookLoginParams.leftMargin = default_margin;
		facebookLoginParams.rightMargin = default_margin;
		facebookLoginParams.topMargin = default_margin;
		facebookLogin.setLayoutParams(facebookLoginParams);
		facebookLogin.setGravity(Gravity.CENTER);
		facebookLogin.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
		facebookLogin.setMaxLines(1);
		facebookLogin.setSingleLine(true);
		facebookLogin.setText(getResources().getString(R.string.lg_connect_facebook).toUpperCase());
		facebookLogin.setTextColor(ColorParser.parseColor(tcpos_ui_style.optString("buttons_text_color"), facebookLogin.getCurrentTextColor()));
		// The Facebook button uses fixed normal and pressed colours instead of the style's button
		// colours.
		facebookLogin.setBackgroundDrawable(Utils.getCustomDrawable(LoginViewActivityNew.this, 0xFF3B5998, 0xFF2B4988, 0, 0, 1, 0));
		facebookLogin.setTypeface(FontManager.getInstance(this).getFont(tcpos_ui_style.optString("buttons_text_font")));
		facebookLogin.setPadding(
				default_margin,
				default_margin + default_margin_tiny,
				default_margin,
				default_margin + default_margin_tiny);
		facebookLogin.setOnClickListener(facebookLoginClickListener);
		inner.addView(facebookLogin);
		
		if(IPConstants.getKeySafely("has_tcpos_facebook_login").equalsIgnoreCase("NO"))
			facebookLogin.setVisibility(View.GONE);
		
		termsAndConditions = new TextView(this);
		LinearLayout.LayoutParams termsAndConditionsParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		termsAndConditionsParams.gravity = Gravity.CENTER;
		termsAndConditionsParams.leftMargin = default_margin;
		termsAndConditionsParams.rightMargin = default_margin;
		termsAndConditionsParams.topMargin = default_margin;
		termsAndConditions.setLayoutParams(termsAndConditionsParams);
		termsAndConditions.setGravity(Gravity.CENTER);
		termsAndConditions.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
		termsAndConditions.setMaxLines(2);
		termsAndConditions.setSingleLine(false);
		termsAndConditions.setText(R.string.read_terms_and_conditions);
		termsAndConditions.setTextColor(Color.BLACK);
		termsAndConditions.setBackgroundColor(Color.TRANSPARENT);
		termsAndConditions.setTypeface(FontManager.getInstance(this).getFont(tcpos_ui_style.optString("labels_text_font")));
		
		termsAndConditions.setPadding(
				0,
				default_margin + default_margin_tiny,
				0,
				default_margin + default_margin_tiny);
		termsAndConditions.setOnClickListener(termsAndConditionsClickListener);
		inner.addView(termsAndConditions);
		
		if(IPConstants.getKeySafely("has_tcpos_terms_and_conditions").equalsIgnoreCase("NO"))
			termsAndConditions.setVisibility(View.GONE);
		
		registration = new TextView(this);
		LinearLayout.LayoutParams registrationParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		registrationParams.gravity = Gravity.CENTER;
		registrationParams.leftMargin = default_margin;
		registrationParams.rightMargin = default_margin;
		registrationParams.topMargin = default_margin;
		registration.setLayoutParams(registrationParams);
		registration.setGravity(Gravity.CENTER);
		registration.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
		registration.setMaxLines(1);
		registration.setSingleLine(true);
		registration.setText(getResources().getString(R.string.registration).toUpperCase());
		registration.setTextColor(ColorParser.parseColor(tcpos_ui_style.optString("buttons_text_color"), registration.getCurrentTextColor()));
		// Registration and link-card share the same fixed dark background pair.
		registration.setBackgroundDrawable(Utils.getCustomDrawable(LoginViewActivityNew.this, 0xFF333333, 0xFF222222, 0, 0, 1, 0));
		registration.setTypeface(FontManager.getInstance(this).getFont(tcpos_ui_style.optString("buttons_text_font")));
		registration.setPadding(
				default_margin,
				default_margin + default_margin_tiny,
				default_margin,
				default_margin + default_margin_tiny);
		registration.setOnClickListener(registrationClickListener);
		inner.addView(registration);
		
		if(IPConstants.getKeySafely("has_tcpos_registration").equalsIgnoreCase("NO"))
			registration.setVisibility(View.GONE);
		
		linkACard = new TextView(this);
		LinearLayout.LayoutParams linkACardParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		linkACardParams.gravity = Gravity.CENTER;
		linkACardParams.leftMargin = default_margin;
		linkACardParams.rightMargin = default_margin;
		linkACardParams.topMargin = default_margin;
		linkACard.setLayoutParams(linkACardParams);
		linkACard.setGravity(Gravity.CENTER);
		linkACard.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
		linkACard.setMaxLines(1);
		linkACard.setSingleLine(true);
		linkACard.setText(getResources().getString(R.string.link_a_card).toUpperCase());
		linkACard.setTextColor(ColorParser.parseColor(tcpos_ui_style.optString("buttons_text_color"), linkACard.getCurrentTextColor()));
		linkACard.setBackgroundDrawable(Utils.getCustomDrawable(LoginViewActivityNew.this, 0xFF333333, 0xFF222222, 0, 0, 1, 0));
		linkACard.setTypeface(FontManager.getInstance(this).getFont(tcpos_ui_style.optString("buttons_text_font")));
		linkACard.setPadding(
				default_margin,
				default_margin + default_margin_tiny,
				default_margin,
				default_margin + default_margin_tiny);
		linkACard.setOnClickListener(linkACardClickListener);
		inner.addView(linkACard);
		
		if(IPConstants.getKeySafely("has_tcpos_link_card").equalsIgnoreCase("NO"))
			linkACard.setVisibility(View.GONE);
		
		// The content build ends with no progress dialog shown.
		hideProgressDialog();
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// A session map with more than one entry is taken as an existing login. For example, size
		// 2 closes the screen through startActivity, while size 1 or null keeps it open.
		HashMap<String, String> hashMap = SessionProvider.sessionManager(getActivity());
		if (hashMap != null && hashMap.size() > 1) {
			Debug.log("# Printing Map From onRestart()");
			HashMapUtils.printStringMap(hashMap);
			startActivity();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		Utils.registerFlurryAgent(this);
	}

	@Override
	protected void onStop() {
		FlurryAgent.onEndSession(this);
		// The typed email is stored under user_email each time the screen stops, whether or not a
		// login succeeded.
		if (mAppPreference != null && emailEditText != null) mAppPreference.putString("user_email", emailEditText.getText().toString());
		super.onStop();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

	}

	@Override
	public Activity getActivity() {
		Activity activity = this;
		// Prefers the parent of the static activity field when the intent has fromParent equal to
		// "yes" in any case and that parent exists. Otherwise it uses the static activity, and
		// otherwise this.
		if (getIntent() != null && LoginViewActivityNew.activity != null && getIntent().hasExtra("fromParent") && getIntent().getStringExtra("fromParent").equalsIgnoreCase("yes") && LoginViewActivityNew.activity.getParent() != null) {
			activity = LoginViewActivityNew.activity.getParent();
		} else  if (LoginViewActivityNew.activity != null) {
			activity = LoginViewActivityNew.activity;
		} 
		return activity;
	}

	@Override
	public void onBackPressed() {

		if (!backDisabled) super.onBackPressed();
	}

	@Override
	public void onDestroy() {

		// AsyncTask.cancel makes a task deliver onCancelled instead of onPostExecute, so no
		// callback from these tasks touches the screen after destruction.
		if (authTask != null) authTask.cancel(true);
		if (fbAuthTask != null) fbAuthTask.cancel(true);
		if (userExistTask != null) userExistTask.cancel(true);
		super.onDestroy();
	}
	
	/**
	 * Receives the outcome of SimpleFacebook.login, which facebookLoginClickListener starts.
	 */
	private OnLoginListener mOnLoginListener = new OnLoginListener()
    {

        @Override
        public void onLogin(String accessToken, List<Permission> acceptedPermissions, List<Permission> declinedPermissions)
        {
        	Debug.log("# login.onLogin");

            // Requests a square profile picture of 500 by 500.
            PictureAttributes pictureAttributes = Attributes.createPictureAttributes();
            pictureAttributes.setHeight(500);
            pictureAttributes.setWidth(500);
            pictureAttributes.setType(PictureType.SQUARE);

            // Lists the profile fields asked of Facebook; only these are filled in the Profile
            // passed to onComplete.
            Profile.Properties properties = new Profile.Properties.Builder()
                    .add("id")
                    .add("name")
                    .add("email")
                    .add("gender")
                    .add("languages")
                    .add("first_name")
                    .add("middle_name")
                    .add("last_name")
                    .add("locale")
                    .add("location")
                    .add("birthday")
                    .add("picture", pictureAttributes)
                    .build();   
                
            SimpleFacebook.getInstance().getProfile(properties, new OnProfileListener()
            {
                @Override
                public void onComplete(Profile response)
                {
                    super.onComplete(response);
                    Debug.log("# getProfile.onComplete : " + response.toString());

                    // Kept in the field because handleExistedUserResult needs the email and id
                    // after the UserExistTask round trip.
                    profile = response;

                    Debug.log("# id              : " +  profile.getId());
                    Debug.log("# name            : " +  profile.getName());
                    Debug.log("# email           : " +  profile.getEmail());
                    Debug.log("# gender          : " +  profile.getGender());
                    Debug.log("# language        : " + (profile.getLanguages() != null ? profile.getLanguages().toString() : "null"));
                    Debug.log("# first name      : " + profile.getFirstName());
                    Debug.log("# middle name     : " + profile.getMiddleName());
                    Debug.log("# last name       : " + profile.getLastName());
                    Debug.log("# picture         : " + profile.getPicture());
                    Debug.log("# locale          : " + profile.getLocale());
                    Debug.log("# location        : " + (profile.getLocation() != null ? profile.getLocation().toString() : "null"));
                    Debug.log("# birthday        : " + profile.getBirthday());
                    Debug.log("# facebook token  : " + (SimpleFacebook.getInstance().getToken() != null ? "set" : "null"));

                    if(profile != null)
					{
						// prepare temporal data container
						bundle.putString("fb_access_token", SimpleFacebook.getInstance().getToken());
						// usr holds the plain email here, while the request below sends it
						// encoded.
						bundle.putString(	"usr",			profile.getEmail());
						bundle.putString("fb_user_id",		profile.getId());
						bundle.putString(UserData.KEY_USER_FIRST_NAME,  profile.getFirstName());
						bundle.putString(UserData.KEY_USER_SURNAME,			profile.getLastName());
						bundle.putString(UserData.KEY_BDATE,				profile.getBirthday());
						bundle.putString(UserData.KEY_SEX,					profile.getGender());
						// Without a location, the city is stored as the literal text "null".
						bundle.putString(UserData.KEY_CITY,					((profile.getLocation() != null) ? profile.getLocation().getName() : "null"));
						bundle.putString(UserData.KEY_CCODE,				profile.getLocale());
						bundle.putString(UserData.KEY_USER_FB_IMG_URL,		profile.getPicture());
						bundle.putString(UserData.KEY_MOBILE,				"");

						// save the profile as user data
						HashMap<String, String> listValues = new HashMap<String, String>();
						// The profile is saved as user data right away, before the server has said
						// whether this user exists.
						listValues.put(UserData.KEY_UNIQUEID,				profile.getId());
						listValues.put(UserData.KEY_USER_NICK_NAME,		profile.getMiddleName());
						listValues.put(UserData.KEY_USER_FIRST_NAME,  profile.getFirstName());
						listValues.put(UserData.KEY_USER_SURNAME,			profile.getLastName());
						listValues.put(UserData.KEY_EMAIL,				profile.getEmail());
						listValues.put(UserData.KEY_GENDER,				profile.getGender());
						listValues.put(UserData.KEY_USERNAME,				profile.getEmail());
						listValues.put(UserData.KEY_USER_FB_IMG_URL,		profile.getPicture());
						listValues.put(UserData.KEY_FB_TOKEN,			SimpleFacebook.getInstance().getToken());

						UserData.getInstance(mContext).saveUserData(listValues);

						AppPreference.getInstance(mContext).putString(UserData.KEY_FB_TOKEN, SimpleFacebook.getInstance().getToken());
						// Joins first, middle and last name with single spaces, skipping empty
						// parts.
						AppPreference.getInstance(mContext).putString("full_name", composeFullName(profile.getFirstName(), profile.getMiddleName(), profile.getLastName()));

						// An email is required for the existence check; a profile without one ends
						// in the generic error dialog.
						if ((profile.getEmail() != null) && (profile.getEmail().length() > 0))
						{
							HashMap<String, String> data = new HashMap<String, String>();
							// The email is encoded with Md5Encoder before it is sent.
							data.put("email",   Md5Encoder.encode(profile.getEmail()));
							data.put("appid",   MainApplication.getResourceDescriptor().getUser_id());
							if (gps != null)
							{
								data.put("last_access_lat", ("" + gps.getLatitude()));
								data.put("last_access_lng", ("" + gps.getLongitude()));
							}
							data.put("dtoken", Utils.getDeviceToken(mContext));
							data.put("ccode",   LocaleUtils.getInstance().getLocale(LoginViewActivityNew.this).getLanguage());
							data.put("fb_user_id", profile.getId());
							if (SessionProvider.haveLoginToken(LoginViewActivityNew.this)) data.put("token",   SessionProvider.getSessionToken(LoginViewActivityNew.this));

							if (haveNetConnection())
							{
								// Cancels any earlier check so only the latest reply reaches
								// handleExistedUserResult.
								if (userExistTask != null) userExistTask.cancel(true);
								userExistTask = new UserExistTask(data);
								try
								{
									// The thread pool executor lets this task run alongside other
									// AsyncTasks instead of waiting in the serial queue. If the
									// pool refuses the task, the failure is only logged.
									userExistTask.executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR, new String[] { "https://api.service.example/auth/userexists.php?" });
								}
								catch (RejectedExecutionException e)
								{
									e.printStackTrace();
								}
							}
							else
							{
								showAlertBoxForWIFI();
							}
						} else
						{
							unKnownError(343);
						}
					}
                    else
                    {
                    	unKnownError(343); // profile is null
                    }
                }

                @Override
                public void onException(Throwable throwable)
                {
                    super.onException(throwable);
                    Debug.log("# getProfile.onException");
                    profile = null;
                    // Profile errors and failures both clear the profile and show the
                    // login-failure dialog through handleResult.
                    hideProgressDialog();
                    handleResult(8, "");
                }

                @Override
                public void onFail(String reason)
                {
                    super.onFail(reason);
                    Debug.log("# getProfile.onFail : " + reason);
                    profile = null;
                    hideProgressDialog();
                    handleResult(8, "");
                }

                @Override
                public void onThinking()
                {
                    super.onThinking();
					Debug.log("# getProfile.onThinking");
                }
            });
        }

        @Override
        public void onFail(String reason) {
        	// A failed Facebook login hides the dialog and shows the generic error dialog.
        	Log(reason);
        	hideProgressDialog();
        	unKnownError(246);
            Debug.log("# login.onFail : " + reason);
        }

        @Override
        public void onException(Throwable throwable) {
        	Debug.log("# login.onException");
        	if(throwable != null && throwable.getMessage() != null)
        		Log(throwable.getMessage());
        	hideProgressDialog();
        	unKnownError(252);
        }

        @Override
        public void onCancel() {
        	Debug.log("# login.onCancel");
        	// A cancelled login only hides the dialog, with no alert.
        	hideProgressDialog();
        }
    };
    
    /**
     * Sends the permissions list inherited from the base class through SimpleFacebook. Called only
     * after FbLoginAuthTask succeeds.
     */
    private void askPermissions()
    {
		// every outcome of the permission request continues with startActivity()
		OnNewPermissionsListener onNewPermissionsListener = new OnNewPermissionsListener() {
		    @Override
		    public void onSuccess(String accessToken, List<Permission> acceptedPermissions, List<Permission> declinedPermissions) {
		        Debug.log("# FACEBOOK PERMISSIONS SUCCESS!");

		        for (Permission permission : acceptedPermissions) {
		            Debug.log("# ACCEPTED : " + permission.getValue());
		        }

		        for (Permission permission : declinedPermissions) {
		            Debug.log("# DECLINED : " + permission.getValue());
		        }

		        startActivity();
		    }

		    @Override
		    public void onCancel() {
		        Debug.log("# CANCELED.");

		        startActivity();
		    }

		    @Override
		    public void onException(Throwable throwable) {
		        throwable.printStackTrace();
		        startActivity();
		    }

		    @Override
		    public void onFail(String reason) {
		        Debug.log("# FAILED. REASON : " + reason);
		        startActivity();
		    }
		};

		// Request new permissions
		SimpleFacebook.getInstance().requestNewPermissions(permissions, onNewPermissionsListener);
    }
    
    /**
     * Closes the screen and then makes the DAILY_ACCESS loyalty call. It is reached from
     * onRestart, a successful password login, and each outcome of askPermissions.
     */
    private void startActivity() {
		try {
			// An exception from finish is swallowed so the loyalty call below still happens.
			finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
		LoyaltyManager.loyaltyCall(this, null,
				LoyaltyManager.CallType.DAILY_ACCESS);
	}
    
    private OnClickListener recoverPasswordClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Debug.log("# CLICKED RECOVER PASSWORD BUTTON");
			// The target screen comes from the configured instance id; isChild is copied in as for
			// the other child screens.
			Intent intent = NavigationFactory.getInstance().getIntentByInstance(LoginViewActivityNew.this, IPConstants.getKeySafely("tcpos_instance_password_recover"));
			Utils.copyBundleValue("isChild", true, intent);
			NavigationFactory.getInstance().startActivityAfterPermissionRequests(LoginViewActivityNew.this, intent);
		}
	};
	
	private OnClickListener facebookLoginClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Debug.log("# CLICKED FACEBOOKLOGIN BUTTON");
			showProgressDialogWithArgs(getResources().getString(R.string.data_sending_text), getResources().getString(R.string.login_progress_text));
			// Logging out first makes each click start a new Facebook login and profile fetch
			// instead of reusing a session.
			SimpleFacebook.getInstance().logout(null);
			SimpleFacebook.getInstance().login(mOnLoginListener);
		}
	};
	
	private OnClickListener termsAndConditionsClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Debug.log("# CLICKED TERMS AND CONDITIONS BUTTON");
			Intent intent = NavigationFactory.getInstance().getIntentByInstance(LoginViewActivityNew.this, IPConstants.getKeySafely("tcpos_instance_terms_and_conditions"));
			Utils.copyBundleValue("isChild", true, intent);
			NavigationFactory.getInstance().startActivityAfterPermissionRequests(LoginViewActivityNew.this, intent);
		}
	};
	
	private OnClickListener registrationClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Debug.log("# CLICKED REGISTRATION BUTTON");
			if(haveNetConnection()) {
				try {
					// Only a Boolean true takes the form path; a string such as "true" falls
					// through to the result-based path. The form path opens instance "777" through
					// getActivity() and does not wait for a result.
					if((isFormRegistration instanceof Boolean) && ((Boolean)isFormRegistration)) {
						Intent intent = NavigationFactory.getInstance().getIntentByInstance(mContext, "777");
						if(intent != null) {
							NavigationFactory.getInstance().startActivityAfterPermissionRequests(getActivity(), intent);
						}
					}
					else {
						// Set before the launch so onActivityResult accepts the returned
						// credentials.
						waitingForResult = true;
						Intent intent = NavigationFactory.getInstance().getIntentByInstance(LoginViewActivityNew.this, IPConstants.getKeySafely("tcpos_instance_registration"));
						Utils.copyBundleValue("isChild", true, intent);
						NavigationFactory.getInstance().startActivityForResultAfterPermissionRequests(LoginViewActivityNew.this, intent, REGISTRATION_CODE);
					}
				}
				catch(ActivityNotFoundException e) {
					e.printStackTrace();
				}
			}
			else {
				showAlertBoxForWIFI();
			}
		}
	};
	
	private OnClickListener linkACardClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Debug.log("# CLICKED LINK-A-CARD BUTTON");
			// Unlike registration, this path does not check the network first.
			waitingForResult = true;
			Intent intent = NavigationFactory.getInstance().getIntentByInstance(LoginViewActivityNew.this, IPConstants.getKeySafely("tcpos_instance_link_card"));
			Utils.copyBundleValue("isChild", true, intent);
			NavigationFactory.getInstance().startActivityForResultAfterPermissionRequests(LoginViewActivityNew.this, intent, LINKCARD_CODE);
		}
	};
    
    private OnClickListener loginClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Debug.log("# CLICKED LOGIN BUTTON");
			
			// Hides the keyboard and shows the progress dialog before validation. Each validation
			// failure below hides the dialog again.
			hideSoftKeyboard();
			
			showProgressDialogWithArgs(getResources().getString(R.string.data_sending_text), getResources().getString(R.string.login_progress_text));

			// Every caller, the button itself or onActivityResult, passes the login view, so this
			// branch runs.
			if(v != null) {
				
				HashMap<String, String> data = new HashMap<String, String>();

				// The request map holds the encoded text as typed, while the checks below use
				// lowercased, trimmed copies.
				data.put("usr",   Md5Encoder.encode(emailEditText.getText().toString()));
				data.put("pwd",   Md5Encoder.encode(passwordEditText.getText().toString()));
				data.put("appid", MainApplication.getResourceDescriptor().getUser_id());
				data.put("dtoken", Utils.getDeviceToken(mContext));
				data.put("ccode", LocaleUtils.getInstance().getLocale(LoginViewActivityNew.this).getLanguage());
				if (gps != null) {
					data.put("last_access_lat", ("" + gps.getLatitude()));
					data.put("last_access_lng", ("" + gps.getLongitude()));
				}
				if (SessionProvider.haveLoginToken(LoginViewActivityNew.this)) data.put("token", SessionProvider.getSessionToken(LoginViewActivityNew.this));
								
				try {
					String email = emailEditText.getText().toString().toLowerCase().trim();
					String passw = passwordEditText.getText().toString().toLowerCase().trim();
					
					// A length of 1 or less rejects both an empty and a one-character entry. For
					// example, "a" shows the email hint as an alert.
					if(email.length() <= 1){
						showAlertWithText(getResources().getString(R.string.email_hint));
						hideProgressDialog();
					} else if(!EmailUtils.isValidAddress(email)) {
						showAlertWithText(getResources().getString(R.string.email_field_error));
						hideProgressDialog();
					} else if(passw.length() <= 1) {
						showAlertWithText(getResources().getString(R.string.password_hint));
						hideProgressDialog();
					}else {
						if(haveNetConnection()) {
							// Cancelling the earlier task means repeated taps leave only the
							// newest request able to deliver a result.
							if(authTask != null) authTask.cancel(true);
							authTask = new LoginAuthTask(data);
							String url = "https://api.service.example/auth/dologin.php?";
							authTask.executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR, new String[] {url});
						} else {
							hideProgressDialog();
							showAlertBoxForWIFI();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * Posts the map form-encoded to url[0] and returns the body text, or "" on any failure.
	 * onPostExecute turns that text into saved user data or a failure dialog.
	 */
	private class LoginAuthTask extends AsyncTask<String, String, String> {

		private HashMap<String, String> mData = null;

		public LoginAuthTask(HashMap<String, String> data) {
			mData = data;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shows the progress dialog on the UI thread before the background request starts.
			showProgressDialogWithArgs(
					getResources().getString(R.string.data_sending_text), 
					getResources().getString(R.string.login_progress_text));
		}

		@Override
		protected String doInBackground(String... url) {

			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(url[0]);

			// Stays "" when building or sending the request throws, and onPostExecute treats that
			// as a failed login.
			String result = "";

			try {

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

				for (Map.Entry<String, String> entry : mData.entrySet()) {
					Debug.log("# LOGIN-AUTH-POST-URI PARAM : " + entry.getKey());
					nameValuePairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
				}

				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				// The composed URI is only logged, and composeUrl masks each value as ***.
				String uri = composeUrl(url[0], nameValuePairs);
				Debug.log("# LOGIN-AUTH-POST-URI : " + uri);

				try {
					// Execute HTTP Post Request
					HttpResponse response = httpclient.execute(httppost);
					result = EntityUtils.toString(response.getEntity());
					Debug.log("# LoginAuthTask response : " + result);
				} catch (UnknownHostException e) {
					e.printStackTrace();
				}

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			
			boolean error = false;
			
			// A null or blank body goes straight to the login-failure dialog.
			if (result != null && !result.trim().equals("")) {
				
				try {
					JSONObject jObject = new JSONObject(result);

					String currentKey = "";

					Iterator<String> iterator = jObject.keys();
					HashMap<String, String> map = new HashMap<String, String>();

					while (iterator.hasNext()) {

						currentKey = iterator.next();

						if (currentKey.equals("code") || currentKey.equals("message"))
							error = true;

						if (error)
							break;

						Debug.log("# FbLoginAuthTask param : {" + currentKey + " = " + jObject.optString(currentKey) + "}");

						map.put(currentKey, jObject.optString(currentKey));
					}

					if (!error) {

						// username mirrors email and is null when the reply has no email key.
						map.put("username", map.get("email"));

						try {
							// The Facebook token lookup is wrapped so that an exception there
							// cannot stop the user data from being saved.
							map.put("fb_token", SimpleFacebook.getInstance().getToken());
						} catch (Exception e) {
							e.printStackTrace();
						}

						UserData.getInstance(mContext).saveUserData(map);
						AppPreference.getInstance(mContext).putString("full_name",
								composeFullName(
										map.get(UserData.KEY_USER_FIRST_NAME),
										map.get(UserData.KEY_USER_NICK_NAME),
										map.get(UserData.KEY_USER_SURNAME)));

						try {
							AppPreference.getInstance(mContext).putString(UserData.KEY_FB_TOKEN, SimpleFacebook.getInstance().getToken());
						} catch (Exception e) {
							e.printStackTrace();
						}
						// fb_login false marks a password session; FbLoginAuthTask stores true.
						mAppPreference.putBoolean("fb_login", false);
						// The session is marked logged in before startActivity closes the screen.
						MIAUserSessionManager.getInstance(mContext).login();
						Debug.log("# CALLING startActivity() from LoginAuthTask");
						startActivity();
					} else {
						handleResult(8, "");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					handleResult(8, "");
				}
			} else {
				handleResult(8, "");
			}
			
			// Runs after every branch, so the dialog is hidden on both success and failure.
			hideProgressDialog();
		}
	}

	/**
	 * Same request and reply handling as LoginAuthTask, posting to the Facebook login endpoint. On
	 * success it asks for more Facebook permissions instead of closing the screen at once.
	 */
	private class FbLoginAuthTask extends AsyncTask<String, String, String> {

		private HashMap<String, String> mData = null;

		public FbLoginAuthTask(HashMap<String, String> data) {
			mData = data;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialogWithArgs(
					getResources().getString(R.string.data_sending_text), 
					getResources().getString(R.string.login_progress_text));
		}

		@Override
		protected String doInBackground(String... url) {

			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(url[0]);

			String result = "";

			try {

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

				for (Map.Entry<String, String> entry : mData.entrySet()) {
					Debug.log("# FB-LOGIN-AUTH-POST-URI PARAM : " + entry.getKey());
					// Values are trimmed. A null value throws inside the try block, which leaves
					// the result "" and ends in the failure dialog.
					nameValuePairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue().trim()));
				}
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				String uri = composeUrl(url[0], nameValuePairs);
				Debug.log("# FACEBOOK-LOGIN-POST-URI : " + uri);

				try {
					// Execute HTTP Post Request
					HttpResponse response = httpclient.execute(httppost);
					result = EntityUtils.toString(response.getEntity());
					Debug.log("# FbLoginAuthTask response : " + result);
				} catch (UnknownHostException e) {
					e.printStackTrace();
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			boolean error = false;

			if (Utils.isNotEmpty(result)) {
				try {
					JSONObject jObject = new JSONObject(result);

					String currentKey = "";

					Iterator<String> iterator = jObject.keys();
					HashMap<String, String> map = new HashMap<String, String>();

					while (iterator.hasNext()) {

						currentKey = iterator.next();

						if (currentKey.equals("code") || currentKey.equals("message"))
							error = true;

						if (error)
							break;

						Debug.log("# FbLoginAuthTask param : {" + currentKey + " = " + jObject.optString(currentKey) + "}");

						map.put(currentKey, jObject.optString(currentKey));
					}

					if (!error) {

						map.put("username", map.get("email"));
						map.put("fb_token", SimpleFacebook.getInstance().getToken());

						UserData.getInstance(mContext).saveUserData(map);
						AppPreference.getInstance(mContext).putString("full_name",
								composeFullName(
										map.get(UserData.KEY_USER_FIRST_NAME),
										map.get(UserData.KEY_USER_NICK_NAME),
										map.get(UserData.KEY_USER_SURNAME)));
						AppPreference.getInstance(mContext).putString(UserData.KEY_FB_TOKEN, SimpleFacebook.getInstance().getToken());

						// fb_login true marks a Facebook session for other screens reading this
						// preference.
						mAppPreference.putBoolean("fb_login", true);
						MIAUserSessionManager.getInstance(mContext).login();
						Debug.log("# CALLING startActivity() from FbLoginAuthTask");
						// startActivity runs from whichever askPermissions callback fires, so the
						// screen closes after the permission request.
						askPermissions();
					} else {
						handleResult(8, "");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					handleResult(8, "");
				}
			} else {
				handleResult(8, "");
			}
			hideProgressDialog();
		}
	}

	/**
	 * Asks the server whether the Facebook user's email is known. The reply must contain only code
	 * and message, which are passed to handleExistedUserResult.
	 */
	private class UserExistTask extends AsyncTask<String, String, String> {

		private HashMap<String, String> mData = null;

		public UserExistTask(HashMap<String, String> data) {
			mData = data;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialogWithArgs(
					getResources().getString(R.string.data_sending_text), 
					getResources().getString(R.string.login_progress_text));
		}

		@Override
		protected String doInBackground(String... url) {

			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(url[0]);

			String result = "";

			if (mData == null) {
				unKnownError(672);
			}
			try {

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

				for (Map.Entry<String, String> entry : mData.entrySet()) {
					// A null value is sent as an empty string instead of being trimmed.
					nameValuePairs.add(new BasicNameValuePair(entry.getKey(), (entry.getValue() != null) ? entry.getValue().trim(): ""));
				}

				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				String uri = composeUrl(url[0], nameValuePairs);
				Debug.log("# USER-EXISTS-POST-URI : " + uri);
				try {
					// Execute HTTP Post Request
					HttpResponse response = httpclient.execute(httppost);
					result = EntityUtils.toString(response.getEntity());
					Debug.log("# UserExistTask call response : " + result);
				} catch (UnknownHostException e) {
					e.printStackTrace();
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// The dialog is hidden before parsing, so every branch below runs without it.
			hideProgressDialog();
			boolean error = false;

			if (Utils.isNotEmpty(result)) {
				try {
					JSONObject jObject = new JSONObject(result);

					String currentKey = "";

					Iterator<String> iterator = jObject.keys();

					while (iterator.hasNext()) {

						currentKey = iterator.next();

						// The reverse of the login tasks' check: any key other than code or
						// message is an error. For example, {"code":"406","message":"x"} passes,
						// while {"code":"406","id":"1"} shows the generic error. An empty object
						// also passes, with code "".
						if (!currentKey.equals("code") && !currentKey.equals("message")) error = true;

						if (error) break;
					}
					if (!error)
						handleExistedUserResult(jObject.optString("code"), jObject.optString("message"), "");
					else {
						unKnownError(717);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					unKnownError(721);
				}
			} else {
				unKnownError(724);
			}

		}
	}
	
	/**
	 * Shows an alert from string resource ids with a single OK button that dismisses it. Nothing
	 * is shown when mContext is null.
	 */
	private void accessDeniedAlert(int title, int text)	{
		if (mContext != null) {
			try {
				AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
				dialog.setTitle(title);
				dialog.setMessage(text);
				dialog.setIcon(R.drawable.icon_alert);
				dialog.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
				dialog.show();
			} catch (Exception e)	{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Same alert shape as accessDeniedAlert but takes ready strings; the int overload below
	 * resolves resource ids into this one.
	 */
	private void userExistedAlert(String title, String text) {
		if (mContext != null) {
			try {
				AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
				dialog.setTitle(title);
				dialog.setMessage(text);
				dialog.setIcon(R.drawable.icon_alert);
				dialog.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
				dialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Uses the framework AlertDialog on this activity for the field-validation messages shown by
	 * loginClickListener.
	 */
	private void showAlertWithText(String text) {
		android.app.AlertDialog.Builder customdialog = new android.app.AlertDialog.Builder(this);
		customdialog.setMessage(text);
		customdialog.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		customdialog.show();
	}

	private void userExistedAlert(int title, int text)	{
		userExistedAlert(getString(title), getString(text));
	}

	/**
	 * Every call shows the same generic title and message, whatever argument is passed.
	 */
	private void unKnownError(int lineNumber)	{
		if (mContext != null) {
			try {
				AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
				dialog.setTitle(getResources().getString(R.string.unknown_error_title));
				dialog.setMessage(getResources().getString(R.string.unknown_error_message));
				dialog.setIcon(R.drawable.icon_alert);
				dialog.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
				
				dialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Only code 8 shows anything. The type "tvtoast" gives a short toast and any other type the
	 * failure dialog. Every call in this class passes 8 and "", so the dialog is shown.
	 */
	private void handleResult(int resultCode, String type)	{
		if (resultCode == 8)	{
			if (type.equalsIgnoreCase("tvtoast"))
				Toast.makeText(getActivity(), getString(R.string.login_failure_toast), Toast.LENGTH_SHORT).show();
			else
				accessDeniedAlert(R.string.login_failure_title, R.string.login_failure_text);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The flag is cleared whichever result arrives, so a cancelled or unrelated result also
		// ends the wait.
		if (waitingForResult) {
			waitingForResult = false;
			if (resultCode == Activity.RESULT_OK && (requestCode == LINKCARD_CODE || requestCode == REGISTRATION_CODE)) {
				try {
					HashMap<String, Object> result = Utils.getBundleValues(data);
					// Both usr and pwd must be present and non-null. They are put in the fields
					// and the login click is replayed with the login view, so they pass the normal
					// validation and request path.
					if (result.containsKey("usr") && result.containsKey("pwd")) {
						Object usr = result.get("usr");
						Object pwd = result.get("pwd");
						if (usr != null && pwd != null) {
							emailEditText.setText(usr.toString());
							passwordEditText.setText(pwd.toString());
							loginClickListener.onClick(login);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Acts on the code from UserExistTask, where 406, 407 and 404 each have their own branch. Any
	 * other code, including an empty one, shows the generic error.
	 */
	private void handleExistedUserResult(String code, String message, String type) {
		if (code.equals("406")) { // USER_NOT_EXISTS_TOKEN
			Debug.log("# handleExistedUserResult : USER_NOT_EXISTS_TOKEN");
			Intent intent = new Intent(mContext, FacebookRegistrationActivity.class);
			Utils.copyBundleValue("isLogin", true, intent);
			// Hands over the Facebook profile bundle that the profile callback filled.
			intent.putExtra(UserData.KEY_PROFILE, bundle);
			if (getIntent() != null) {
				// Copies this screen's extras so flags given by the caller reach the registration
				// screen. finish then removes the login screen from the stack.
				intent.putExtras(getIntent());
			}
			startActivity(intent);
			finish();
		} else if (code.equals("407")) { // IS_FB_USER
			Debug.log("# handleExistedUserResult : IS_FB_USER");
			if (haveNetConnection()) {
				/*
				 * facebook login passes the FB token to dofblogin.php
				 */
				HashMap<String, String> data = new HashMap<String, String>();
				// Relies on the profile stored by the Facebook callback that started this check.
				data.put("email", Md5Encoder.encode(profile.getEmail()));
				data.put("fb_access_token", SimpleFacebook.getInstance().getToken());
				data.put("fb_user_id", profile.getId());

				data.put("appid", MainApplication.getResourceDescriptor().getUser_id());
				data.put("dtoken", Utils.getDeviceToken(mContext));
				data.put("ccode", LocaleUtils.getInstance().getLocale(LoginViewActivityNew.this).getLanguage());
				if (gps != null) {
					data.put("last_access_lat", ("" + gps.getLatitude()));
					data.put("last_access_lng", ("" + gps.getLongitude()));
				}
				if (SessionProvider.haveLoginToken(LoginViewActivityNew.this)) data.put("token", SessionProvider.getSessionToken(LoginViewActivityNew.this));

				if (fbAuthTask != null) fbAuthTask.cancel(true);
				fbAuthTask = new FbLoginAuthTask(data);

				// Runs on the thread pool like the other tasks; its reply decides between saving
				// the session and the failure dialog.
				fbAuthTask.executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR, new String[] {"https://api.service.example/auth/dofblogin.php?"});
			} else showAlertBoxForWIFI();
		} else if (code.equals("404")) { // USER_EXISTS_TOKEN
			Debug.log("# handleExistedUserResult : USER_EXISTS_TOKEN");
			userExistedAlert(R.string.user_existed_title, R.string.user_existed_message);
		} else {
			Debug.log("# handleExistedUserResult : UNKNOWN");
			unKnownError(959);
		}
	}
	
	/**
	 * Joins the non-null, non-empty parts with single spaces. For example, ("Ana", null, "Ruiz")
	 * gives "Ana Ruiz", and all null gives "".
	 */
	private String composeFullName(String name, String nick, String lastName) {
		String result = "";
		if ((name != null) && (name.length() > 0)) result += name;
		if ((nick != null) && (nick.length() > 0)) {
			if (result.length() > 0) result += " ";
			result += nick;
		}
		if ((lastName != null) && (lastName.length() > 0)) {
			if (result.length() > 0) result += " ";
			result += lastName;
		}
		return result;
	}
	
	// builds the request URI for logging; parameter values are masked
	private String composeUrl(String startUrl, List<NameValuePair> nameValuePairs) {

		String result = startUrl;
		// A null base becomes "", and without parameters the base is returned unchanged.
		result = (result == null) ? "" : result;

		if (startUrl != null && nameValuePairs != null && nameValuePairs.size() != 0) {

			// Adds "?" only when the base lacks one, so a base ending in "?" with usr and pwd
			// gives base?usr=***&pwd=***.
			result = ((result.endsWith("?")) ? result : (result + "?"));

			for (NameValuePair i : nameValuePairs) {
				Debug.log("# " +  i.getName());
				// The first pair follows "?" directly and each later pair is joined with "&".
				result += (result.endsWith("?") ? "" : "&") + i.getName() + "=***";
			}
		}

		return result;
	}
	
	private void hideSoftKeyboard() {
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the root view's window token, so the keyboard closes whichever field has focus.
		inputMethodManager.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
	}
}
