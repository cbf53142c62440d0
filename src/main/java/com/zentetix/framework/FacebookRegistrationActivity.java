/*
 * Finishes account registration for a user who arrives with Facebook profile data in an intent
 * bundle: it shows the user's name and picture, collects an account e-mail and password, posts a
 * registration form, and on success posts a follow-up Facebook login before finishing with
 * RESULT_OK. Data flows from the bundle stored under UserData.KEY_PROFILE into the form fields and
 * the POST bodies. onClick starts FacebookRegTask, whose result goes to handleFbRegResult, which
 * on code "200" starts FbLoginAuthTask, and that task saves the returned session. Both tasks share
 * mProgressDialog, which each onPreExecute creates and the result handlers dismiss. The profile,
 * the downloaded picture and the "picture_url" preference let updateUI and setCachedBitmap restore
 * the picture without downloading it again.
 */
package com.zentetix.framework;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.internal.ImageDownloader;
import com.facebook.internal.ImageRequest;
import com.facebook.internal.ImageResponse;
import com.flurry.android.FlurryAgent;
import com.zentetix.framework.utils.Debug;
import com.zentetix.framework.utils.LocaleUtils;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.listeners.OnProfileListener;
import com.sromku.simple.fb.utils.Attributes;
import com.sromku.simple.fb.utils.PictureAttributes;

import java.io.UnsupportedEncodingException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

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

@SuppressLint("InflateParams")
public final class FacebookRegistrationActivity extends ZenteTixActivity implements View.OnClickListener {
	/**
	 * Account e-mail field; when the bundle carries a usable "usr" value it is prefilled and
	 * switched by makeItTextView, otherwise it shows a hint.
	 */
	private ClearableEditText user;
	/**
	 * The password and its confirmation must both be non-empty and equal before any request is
	 * sent.
	 */
	private ClearableEditText pwd;
	private ClearableEditText confirmPwd;
	private CustomButton submitBtn;
	private RoundedImageView ivUserPic;
	private TextView tvName;
	private TextView tvGreetings;
	/**
	 * Shared by both tasks: each onPreExecute replaces it, and whichever handler runs next
	 * dismisses it and sets it to null.
	 */
	private ProgressDialog mProgressDialog;
	private View mView;
	/**
	 * Replaced in onCreate by the intent's profile extra; its keys feed the form and both POST
	 * bodies.
	 */
	private Bundle bundle = new Bundle();
	/**
	 * Both task references are kept so that a new request cancels the previous one and onDestroy
	 * can cancel both.
	 */
	private FbLoginAuthTask fbAuthTask;
	private FacebookRegTask fbRegTask;
	private CustomButton cancelBtn;
	/**
	 * Null until the Graph profile request completes; updateUI uses this to choose between live
	 * profile data and values cached in preferences.
	 */
	private Profile profile;
	/**
	 * Id of the profile whose picture is held in userProfilePic; updateUI reuses that drawable
	 * only when this matches the current profile id.
	 */
	private String userProfilePicID;
	private BitmapDrawable userProfilePic;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Debug.log("# onCreate: " + "FACEBOOK-REGISTRATION-ACTIVITY");
		setContentView(R.layout.fb_reg_layout_inline, R.id.inline_fbreg_layout);
		mView = findViewById(R.id.inline_fbreg_layout);
		// From here on, bundle refers to the intent's profile extra rather than the empty Bundle
		// created with the field.
		bundle = getIntent().getBundleExtra(UserData.KEY_PROFILE);

	}

	@Override
	protected void onStart() {
		super.onStart();
		Utils.registerFlurryAgent(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Views and listeners are rebound on every resume, so the screen is rebuilt each time the
		// activity returns to the foreground.
		onCreateContentView();
		// The profile is requested only while a SimpleFacebook session is logged in; otherwise
		// updateUI shows the greyed-out prompt.
		if(SimpleFacebook.getInstance().isLogin()){
			getProfile();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	/**
	 * Requests a 500x500 square picture together with the listed fields; every callback hides the
	 * progress dialog, but only onComplete stores the profile and refreshes the screen.
	 */
	private void getProfile() {
		
		PictureAttributes pictureAttributes = Attributes.createPictureAttributes();
		pictureAttributes.setHeight(500);
		pictureAttributes.setWidth(500);
		pictureAttributes.setType(PictureAttributes.PictureType.SQUARE);
	
		// Set the desired properties that you want to get from the user profile
		 Profile.Properties properties = new Profile.Properties.Builder()
	                .add(Profile.Properties.ID)
	                .add(Profile.Properties.NAME)
	                .add(Profile.Properties.EMAIL)
	                .add(Profile.Properties.GENDER)
	                .add(Profile.Properties.LANGUAGES)
	                .add(Profile.Properties.FIRST_NAME)
	                .add(Profile.Properties.MIDDLE_NAME)
	                .add(Profile.Properties.LAST_NAME)
	                .add(Profile.Properties.LOCALE)
	                .add(Profile.Properties.LOCATION)
	                .add(Profile.Properties.BIRTHDAY)
	                .add(Profile.Properties.PICTURE, pictureAttributes)
	                .build();
	        
		// Make the request
		SimpleFacebook.getInstance().getProfile(properties, new OnProfileListener() {

			@Override
			public void onComplete(Profile response) {
				super.onComplete(response);
				hideProgressDialog();
				Debug.log("# onComplete : " + response.toString());
				// Storing the response lets updateUI and getImageRequest read its id and names.
				profile = response;
				updateUI();
			}

			@Override
			public void onException(Throwable throwable) {
				super.onException(throwable);
				hideProgressDialog();
			}

			@Override
			public void onFail(String reason) {
				super.onFail(reason);
				hideProgressDialog();
			}

			@Override
			public void onThinking() {
				// The in-progress callback also hides the dialog rather than showing one.
				super.onThinking();
				hideProgressDialog();
			}
		});
	}

	@Override
	public void onCreateContentView() {
		try {
			MemCacheableImageView ivBg = (MemCacheableImageView) mView.findViewById(R.id.login_bg);
			// The background image is loaded only when the app settings contain a "login_bg"
			// entry.
			if (IPConstants.app_settings.containsKey("login_bg")) {
				ivBg.loadImage(IPConstants.getKeySafely("login_bg"), true, null);
				ivBg.setScaleType(SCALE_CENTER_CROP);
			}
			tvGreetings = (TextView) findViewById(R.id.welcome);
			tvGreetings.setTextColor(Color.BLACK);
			tvName = (TextView) findViewById(R.id.username);
			tvName.setTextColor(Color.BLACK);
			tvName.setText(bundle.getString("name"));
			ivUserPic = (RoundedImageView) findViewById(R.id.userPic);
			ivUserPic.setBorderColor(Color.GRAY);
			// "picture_url" is written by addBitmapToMemoryCache; putting it in the tag lets
			// setCachedBitmap look the bitmap up in the memory cache.
			final String picUrl = mAppPreference.getString("picture_url");
			if (Utils.isNotEmpty(picUrl)) {
				ivUserPic.setTag(picUrl);
				setCachedBitmap();
			}
			submitBtn = (CustomButton) mView.findViewById(R.id.btnSubmit);
			submitBtn.setBackgroundStateColors("reserve", true, true);
			submitBtn.setTextColor(Color.WHITE);
			submitBtn.setOnClickListener(this);
			user = (ClearableEditText) mView.findViewById(R.id.etAccount);
			pwd = (ClearableEditText) mView.findViewById(R.id.etPwd);
			confirmPwd = (ClearableEditText) mView.findViewById(R.id.etConfirmPwd);
			String mail = bundle.getString("usr");
			// A value counts as present only if it is non-null, non-empty and not the text "null"
			// in any case, so "NULL" leaves the field editable and shows the hint.
			if ((mail != null) && (mail.length() > 0) && (mail.compareToIgnoreCase("null") != 0)) {
				user.setText(mail);
				user.makeItTextView();
			} else {
				user.setHint(getResources().getString(R.string.username_hint));
			}
			cancelBtn = (CustomButton) mView.findViewById(R.id.btnCancel);
			cancelBtn.setVisibility(View.VISIBLE);
			cancelBtn.setBackgroundStateColors("cancelRegistration", true, true);
			cancelBtn.setTextColor(ColorParser.parseColor(IPConstants
					.getKeySafely("app_std_btn_text_color_cancelRegistration")));
			cancelBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Cancelling returns RESULT_CANCELED with an empty intent.
					setResult(RESULT_CANCELED, new Intent());
					finish();
				}
			});
			// Called last so the name and picture match the current login state after the views
			// are bound.
			updateUI();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		// Runs outside the try block, so it still runs if the block above throws
		// NumberFormatException.
		forceBackButton();
	}

	/**
	 * The tag may be a String restored from preferences or a Uri set after a download; both become
	 * the same text through toString, which is the key addBitmapToMemoryCache stores, so either
	 * form finds the entry. Returns true only when a bitmap was found and shown.
	 */
	private boolean setCachedBitmap() {
		boolean cacheAvailable = false;
		Object obj = ivUserPic.getTag();
		if (obj != null) {
			Bitmap cachedBmp = getBitmapFromMemCache(obj.toString());
			if (cachedBmp != null) {
				ivUserPic.setImageBitmap(cachedBmp);
				cacheAvailable = true;
			}
		}
		return cacheAvailable;
	}

	/**
	 * Also records the key as "picture_url", so the most recently cached picture is the one
	 * restored on the next onCreateContentView.
	 */
	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		mAppPreference.putString("picture_url", key);
		CacheManager.addBitmapToMemoryCache(key, bitmap);
	}

	public Bitmap getBitmapFromMemCache(String key) {
		return CacheManager.getBitmapFromMemCache(key);
	}

	/**
	 * Chooses one of three states: logged in with a loaded profile, logged in before the profile
	 * arrives, or not logged in.
	 */
	private void updateUI() {
		boolean enableButtons = SimpleFacebook.getInstance().isLogin();

		if (enableButtons) {
			int color = getApplication().getResources().getColor(R.color.com_facebook_blue);
			tvName.setTextColor(Color.BLACK);
			ivUserPic.setBorderColor(color);
			
	        Profile fbProfile = profile;
	        
			if (fbProfile != null) {
				// Joins first, middle and last names with single spaces, skipping any empty part.
				String fullName = composeFullName(fbProfile.getFirstName(), fbProfile.getMiddleName(), fbProfile.getLastName());
				tvName.setText(fullName);
				// "fb_login" is set to true only after a successful login task; once set, the name
				// is shown with capitalized initials.
				if (mAppPreference.getBoolean("fb_login")) {
					tvName.setText(Utils.capitalizeFirstLetters(fullName));
				}
				mAppPreference.putString("full_name", fullName);

				ImageRequest request = getImageRequest();
				if (request != null) {
					Uri requestUri = request.getImageUri();
					Object cachedUri = ivUserPic.getTag();
					// The picture is skipped only when the tag is a Uri equal to the request's; a
					// String tag restored from preferences never equals a Uri, so that case goes
					// on to set or download the picture.
					if (!requestUri.equals(cachedUri)) {
						// A picture already downloaded for this profile id is reused and cached;
						// otherwise an asynchronous download starts, and its callback reaches
						// processImageResponse.
						if (fbProfile.getId().equals(userProfilePicID)) {
							ivUserPic.setImageDrawable(userProfilePic);
							ivUserPic.setTag(requestUri);
							addBitmapToMemoryCache(requestUri.toString(), userProfilePic.getBitmap());
						} else {
							ImageDownloader.downloadAsync(request);
						}
					}
				}
			} else {
				// Without a profile, the stored full name is shown if there is one; otherwise the
				// default dialog title string is shown.
				String fullName = mAppPreference.getString("full_name");
				if (Utils.isNotEmpty(fullName)) {
					tvName.setText(fullName);
				} else {
					tvName.setText(getString(R.string.com_facebook_dialog_title));
				}
				if (mAppPreference.getBoolean("fb_login") && Utils.isNotEmpty(fullName)) {
					tvName.setText(Utils.capitalizeFirstLetters(fullName));
				}
				// Falls back to the blank square placeholder, sized by the profile-picture
				// dimensions, when the memory cache has no bitmap for the tag.
				boolean cacheAvailable = setCachedBitmap();
				if (!cacheAvailable) {
					Drawable drawable = getApplication().getResources().getDrawable(R.drawable.com_facebook_profile_picture_blank_square);
					drawable.setBounds(0, 0, getApplication().getResources().getDimensionPixelSize(R.dimen.com_facebook_usersettingsfragment_profile_picture_width), getApplication()
							.getResources().getDimensionPixelSize(R.dimen.com_facebook_usersettingsfragment_profile_picture_height));
					ivUserPic.setImageDrawable(drawable);
				}
			}
		} else {
			// Not logged in: a cached picture may still be shown, but the name and border are
			// greyed and the text prompts for Facebook login.
			setCachedBitmap();
			tvName.setTextColor(Color.GRAY);
			ivUserPic.setBorderColor(Color.GRAY);
			tvName.setText(getString(R.string.facebook_login));
		}
	}

	@Override
	public void onClick(View v) {
		try {
			final String password = pwd.getText().toString();
			final String confirmed_password = confirmPwd.getText().toString();
			if (pwd.checkEmpty()) {
				pwd.setError(R.string.lg_input_pwd_empty);
			} else if (confirmPwd.checkEmpty()) {
				confirmPwd.setError(R.string.confirm_password_field_empty);
			} else if (!password.equals(confirmed_password)) {
				confirmPwd.setError(R.string.lg_input_pwd_not_match);
			} else if (user.getText().length() == 0) {
				user.setError(R.string.lg_input_mail_is_empty);
			} else if (haveNetConnection()) {
				
				// Copies the field's current text into the bundle so the POST uses what the user
				// typed, not the original extra.
				bundle.putString("usr", user.getText());
				HashMap<String, String> data = new HashMap<String, String>();
				data.put("usr", bundle.getString("usr"));
				// Only the Md5Encoder form of the password goes into the request map.
				data.put("pwd",Md5Encoder.encode(password));
				data.put("appid", MainApplication.getResourceDescriptor().getUser_id());
				data.put("device_token", Utils.getDeviceToken(mContext));
				data.put("dtoken", Utils.getDeviceToken(mContext));
				// Location parameters are added only when a gps object exists.
				if (gps != null) {
					data.put("last_access_lat", "" + gps.getLatitude());
					data.put("last_access_lng", "" + gps.getLongitude());
				}
				data.put("fb_access_token", bundle.getString("fb_access_token"));
				data.put("fb_user_id", bundle.getString("fb_user_id"));
				data.put(UserData.KEY_CCODE, bundle.getString(UserData.KEY_CCODE));
				data.put(UserData.KEY_BDATE, bundle.getString(UserData.KEY_BDATE));
				data.put(UserData.KEY_SEX, bundle.getString(UserData.KEY_SEX));
				data.put(UserData.KEY_USER_FIRST_NAME, bundle.getString(UserData.KEY_USER_FIRST_NAME));
				data.put(UserData.KEY_USER_SURNAME, bundle.getString(UserData.KEY_USER_SURNAME));
				data.put(UserData.KEY_CITY, bundle.getString(UserData.KEY_CITY));
				// Marks the request as a Facebook-based registration.
				data.put(UserData.REG_WITH_FB, "1");
				data.put(UserData.KEY_USER_FB_IMG_URL, Uri.parse(bundle.getString(UserData.KEY_USER_FB_IMG_URL)).toString());
				mAppPreference.putString("fb_access_token", bundle.getString("fb_access_token"));
				mAppPreference.putString("fb_user_id", bundle.getString("fb_user_id"));
				// Stores a display name built from the bundle's first name, nick name and surname.
				AppPreference
						.getInstance(mContext)
						.putString(
								"full_name",
								composeFullName(bundle.getString(UserData.KEY_USER_FIRST_NAME),
										bundle.getString(UserData.KEY_USER_NICK_NAME), bundle.getString(UserData.KEY_USER_SURNAME)));

				// Cancelling any earlier task keeps at most one registration request in flight
				// from this activity.
				if (fbRegTask != null) {
					fbRegTask.cancel(true);
				}
				fbRegTask = new FacebookRegTask(data);
				// The URL reaches doInBackground as params[0].
				fbRegTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] { "https://api.builder.example/auth/doregister.php?" });
			} else {
				showAlertBoxForWIFI();
			}

		} catch (Exception e) {
			// Any exception thrown during validation or while building the request is only
			// printed; the user gets no feedback.
			e.printStackTrace();
		}
	}

	/**
	 * Shows a dismiss-only alert, and only while a context is available.
	 */
	private void fbRegFailDialog(int titleId, int messageId) {
		if (mContext != null) {
			AlertDialog.Builder alertbox = new AlertDialog.Builder(mContext);
			alertbox.setTitle(titleId);
			alertbox.setMessage(messageId);
			alertbox.setIcon(R.drawable.icon_alert);
			alertbox.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			alertbox.show();
		}
	}

	/**
	 * Only errorId 8 produces a message: a toast when toastType equals "tvtoast" in any case,
	 * otherwise a dialog. Any other id only dismisses the progress dialog.
	 */
	private void handleFbRegResult(int errorId, String toastType) {
		if ((mProgressDialog != null) && (mProgressDialog.isShowing() == true)) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
		switch (errorId) {
			case 8:
				if ((toastType != null) && (toastType.equalsIgnoreCase("tvtoast"))) {
					Toast.makeText(getActivity(), getString(R.string.login_failure_toast), Toast.LENGTH_SHORT).show();
				} else {
					fbRegFailDialog(R.string.login_failure_title, R.string.login_failure_text);
				}
				break;
		}
	}

	@Override
	public Activity getActivity() {
		// Returns the inherited activity field when it is set, otherwise this activity.
		return (this.activity != null ? this.activity : this);
	}

	@Override
	public void onDestroy() {
		// Cancelling before super.onDestroy means AsyncTask calls onCancelled instead of
		// onPostExecute, so neither task's result handling runs after the screen is gone.
		if (fbAuthTask != null) {
			fbAuthTask.cancel(true);
		}
		if (fbRegTask != null) {
			fbRegTask.cancel(true);
		}
		super.onDestroy();
	}

	/**
	 * Dismisses any progress dialog, then shows a generic error alert if a context is available.
	 */
	private void unKnownError() {
		if ((mProgressDialog != null) && (mProgressDialog.isShowing() == true)) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
		if (mContext != null) {
			AlertDialog.Builder alertbox = new AlertDialog.Builder(mContext);
			alertbox.setTitle(R.string.unknown_error_title);
			alertbox.setMessage(R.string.unknown_error_message);
			alertbox.setIcon(R.drawable.icon_alert);
			alertbox.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			alertbox.show();
		}
	}

	/**
	 * "200" starts the Facebook login, "404" reports an existing user, and any other value shows
	 * the unknown-error alert, including the empty string optString returns for a missing "code".
	 */
	private void handleFbRegResult(String error_code, String error_message, String toastType) {
		if ((mProgressDialog != null) && (mProgressDialog.isShowing() == true)) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
		if (error_code.equals("200")) {
			if (haveNetConnection()) {
				HashMap<String, String> data = new HashMap<String, String>();
				// The login sends the e-mail Md5Encoder-encoded, and the password field text
				// encoded the same way.
				data.put("email", Md5Encoder.encode(user.getText()));
				data.put("pwd", Md5Encoder.encode(pwd.getText()));
				data.put("fb_access_token", bundle.getString("fb_access_token"));
				data.put("fb_user_id", bundle.getString("fb_user_id"));
				data.put("appid", MainApplication.getResourceDescriptor().getUser_id());
				data.put("dtoken", Utils.getDeviceToken(mContext));
				data.put("device_token", Utils.getDeviceToken(mContext));
				if (gps != null) {
					data.put("last_access_lat", "" + gps.getLatitude());
					data.put("last_access_lng", "" + gps.getLongitude());
				}
				// ccode is the language of the current locale, for example "en".
				data.put("ccode", LocaleUtils.getInstance().getLocale(this).getLanguage());
				// A session token is included only when SessionProvider reports a stored login
				// token.
				if (SessionProvider.haveLoginToken(this)) {
					data.put("token", SessionProvider.getSessionToken(this));
				}
				if (fbAuthTask != null) {
					fbAuthTask.cancel(true);
				}
				Debug.log("# REGISTRATION TO FACEBOOK SUCCEDED. NOW LOGIN...");
				fbAuthTask = new FbLoginAuthTask(data);
				fbAuthTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] { "https://api.builder.example/auth/dofblogin.php?" });
			} else {
				showAlertBoxForWIFI();
			}
		} else if (error_code.equals("404")) {
			userExistedAlert(R.string.user_existed_title, R.string.user_existed_message);
		} else {
			unKnownError();
		}
	}

	/**
	 * Dismiss-only alert for an account that already exists, shown only while a context is
	 * available.
	 */
	private void userExistedAlert(int titleId, int messageId) {
		if (mContext != null) {
			AlertDialog.Builder alertbox = new AlertDialog.Builder(mContext);
			alertbox.setTitle(titleId);
			alertbox.setMessage(messageId);
			alertbox.setIcon(R.drawable.icon_alert);
			alertbox.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			alertbox.show();
		}
	}

	/**
	 * Builds the profile-picture URI from the profile id and the configured width and height
	 * dimensions. Any exception, such as one raised by a null profile, is printed and null is
	 * returned, which updateUI checks for.
	 */
	private ImageRequest getImageRequest() {
		ImageRequest request = null;
		try {
			ImageRequest.Builder requestBuilder = new ImageRequest.Builder(getActivity(), ImageRequest.getProfilePictureUri(profile.getId(),
					getApplication().getResources().getDimensionPixelSize(R.dimen.com_facebook_usersettingsfragment_profile_picture_width), getApplication().getResources()
							.getDimensionPixelSize(R.dimen.com_facebook_usersettingsfragment_profile_picture_height)));
			request = requestBuilder.setCallerTag(this).setCallback(new ImageRequest.Callback() {
				@Override
				public void onCompleted(ImageResponse response) {
					// The callback may arrive later, so it proceeds only while a profile is
					// present and passes that profile's current id.
					if (profile != null) {
						processImageResponse(profile.getId(), response);
					}
				}
			}).build();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return request;
	}

	/**
	 * A null response or bitmap is ignored. Otherwise it remembers the drawable and its id for
	 * reuse by updateUI, shows it, tags the view with the request URI, and caches the bitmap under
	 * that URI's string, which also updates "picture_url".
	 */
	private void processImageResponse(String id, ImageResponse response) {
		if (response != null) {
			Bitmap bitmap = response.getBitmap();
			if (bitmap != null) {
				BitmapDrawable drawable = new BitmapDrawable(getApplication().getResources(), bitmap);

				if (drawable != null) {
					drawable.setBounds(0, 0, getApplication().getResources().getDimensionPixelSize(R.dimen.com_facebook_usersettingsfragment_profile_picture_width), getApplication().getResources()
							.getDimensionPixelSize(R.dimen.com_facebook_usersettingsfragment_profile_picture_height));
					userProfilePic = drawable;
					userProfilePicID = id;
					ivUserPic.setImageDrawable(drawable);
					ImageRequest cachedRequest = response.getRequest();
					android.net.Uri content = cachedRequest.getImageUri();
					ivUserPic.setTag(content);
					addBitmapToMemoryCache(content.toString(), bitmap);
				}
			}
		}
	}

	/**
	 * Empty or null parts are skipped, and a space is added only between parts: ("Ann", null,
	 * "Lee") gives "Ann Lee", ("", "", "Lee") gives "Lee", and all null gives "".
	 */
	private String composeFullName(String firstName, String nickName, String surname) {
		String fullname = "";
		if ((firstName != null) && (firstName.length() > 0)) {
			fullname += firstName;
		}
		if ((nickName != null) && (nickName.length() > 0)) {
			if (fullname.length() > 0) {
				fullname += " ";
			}
			fullname += nickName;
		}
		if ((surname != null) && (surname.length() > 0)) {
			if (fullname.length() > 0) {
				fullname += " ";
			}
			fullname += surname;
		}
		return fullname;
	}

	/**
	 * Posts the registration form to the URL in params[0] and returns the response body, or ""
	 * when the request fails.
	 */
	private class FacebookRegTask extends AsyncTask<String, String, String> {

		private HashMap<String, String> mData = null;

		public FacebookRegTask(HashMap<String, String> data) {
			this.mData = data;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = new ProgressDialog(mContext, R.style.Theme_Transparent);
			mProgressDialog.setTitle(R.string.facebook_registration_title);
			mProgressDialog.setMessage(getResources().getString(R.string.data_sending_text));
			mProgressDialog.setIndeterminate(true);
			// Not cancelable, so the user cannot dismiss the spinner while the request runs.
			mProgressDialog.setCancelable(false);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.setProgress(0);
			mProgressDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(params[0]);
			String responseText = "";
			try {
				if (mData != null) {
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					for (Map.Entry<String, String> entry : mData.entrySet()) {
						// Values are trimmed, and any entry with an empty key or an empty or
						// whitespace-only value is left out; for example, a null city sends no
						// city parameter.
						String key = (entry.getKey() == null) ? "" : entry.getKey();
						String value = (entry.getValue() == null) ? "" : entry.getValue().trim();
						Debug.log("# FB-REGISTER-AUTH-POST-URI PARAM : " + entry.getKey());
						if ((key.length() > 0) && (value.length() > 0)) {
							nameValuePairs.add(new BasicNameValuePair(key, value));
						}
					}
					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
					try {
						HttpResponse response = httpclient.execute(httppost);
						String entityText = EntityUtils.toString(response.getEntity());
						responseText = entityText;
					} catch (UnknownHostException e) {
						// Leaves the result as "", which onPostExecute treats as an unknown error.
						e.printStackTrace();
					}
				} else {
					unKnownError();
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return responseText;
		}

		@Override
		protected void onPostExecute(String result) {
			// The body counts as a status reply only if every key is "code" or "message". One
			// other key sends it to the login-failure path: {"code":"200","message":"ok"} starts
			// the login, while {"code":"200","id":"5"} shows the failure dialog.
			boolean apiError = false;
			Debug.log("# FACEBOOK REGISTRATION RESULT : " + result);
			if ((result == null) || (result.trim().equals(""))) {
				unKnownError();
				return;
			}

			JSONObject jObject;

			try {

				jObject = new JSONObject(result);
				Iterator<?> keys = jObject.keys();
				while (keys.hasNext()) {
					String currentKey = (String) keys.next();
					if ((currentKey.equals("code") == false) && (currentKey.equals("message") == false)) {
						apiError = true;
					}
					if (apiError)
						break;
				}

				String error_code = jObject.optString("code");
				String error_message = jObject.optString("message");

				if (apiError == false) {
					// The empty toast type makes any failure for id 8 appear as a dialog.
					handleFbRegResult(error_code, error_message, "");
				} else {
					handleFbRegResult(8, "");
				}

			} catch (JSONException e) {
				e.printStackTrace();
				unKnownError();
			}
		}
	}

	/**
	 * Posts the login form to params[0] the same way the registration task does; its reply carries
	 * the user's session fields on success.
	 */
	private class FbLoginAuthTask extends AsyncTask<String, String, String> {

		private HashMap<String, String> mData = null;

		public FbLoginAuthTask(HashMap<String, String> data) {
			this.mData = data;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = new ProgressDialog(mContext, R.style.Theme_Transparent);
			mProgressDialog.setTitle(R.string.facebook_login_title);
			mProgressDialog.setMessage(getResources().getString(R.string.login_progress_text));
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setCancelable(false);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.setProgress(0);
			mProgressDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(params[0]);
			String responseText = "";
			try {
				if (mData != null) {
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					for (Map.Entry<String, String> entry : mData.entrySet()) {
						String key = (entry.getKey() == null) ? "" : entry.getKey();
						String value = (entry.getValue() == null) ? "" : entry.getValue().trim();
						Debug.log("# FB-LOGIN-AUTH-POST-URI PARAM : " + entry.getKey());
						if ((key.length() > 0) && (value.length() > 0)) {
							nameValuePairs.add(new BasicNameValuePair(key, value));
						}
					}
					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
					try {
						HttpResponse response = httpclient.execute(httppost);
						String entityText = EntityUtils.toString(response.getEntity());
						responseText = entityText;
					} catch (UnknownHostException e) {
						e.printStackTrace();
					}
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return responseText;
		}

		@Override
		protected void onPostExecute(String result) {
			Debug.log("# FACEBOOK LOGIN AUTH TASK RESPONSE : " + result);
			// An empty or missing body shows the unknown-error alert.
			if (!Utils.isNotEmpty(result)) {
				unKnownError();
				return;
			}

			JSONObject jObject;

			try {
				jObject = new JSONObject(result);
				boolean authError = false;

				Iterator<?> keys = jObject.keys();
				String code = "";
				String message = "";

				HashMap<String, String> sessionMap = new HashMap<String, String>();
				// Copies every key into sessionMap as a string. Any "code" or "message" key marks
				// the reply as an error, so a successful reply must contain neither.
				while (keys.hasNext()) {
					String currentKey = (String) keys.next();
					sessionMap.put(currentKey, jObject.optString(currentKey));
					if ((currentKey.equals("code") == true) || (currentKey.equals("message") == true)) {
						if (currentKey.equals("code")) {
							code = jObject.optString("code");
						} else if (currentKey.equals("message")) {
							message = jObject.optString("message");
						}
						authError = true;
					}
					Debug.log("# FbLoginAuthTask param : {" + currentKey + " = " + jObject.optString(currentKey) + "}");
				}
				Debug.log("# FbLoginAuthTask CODE : " + code);
				Debug.log("# FbLoginAuthTask MESSAGE : " + message);
				if (authError == false) {
					// "username" is filled from the reply's "email", and the current
					// SimpleFacebook token is added before the map is saved.
					sessionMap.put("username", sessionMap.get("email"));
					sessionMap.put("fb_token", SimpleFacebook.getInstance().getToken());
					UserData.getInstance(mContext).saveUserData(sessionMap);
					AppPreference
							.getInstance(mContext)
							.putString(
									"full_name",
									composeFullName(sessionMap.get(UserData.KEY_USER_FIRST_NAME), sessionMap.get(UserData.KEY_USER_NICK_NAME),
											sessionMap.get(UserData.KEY_USER_SURNAME)));
					AppPreference.getInstance(mContext).putString(UserData.KEY_FB_TOKEN, SimpleFacebook.getInstance().getToken());

					if ((mProgressDialog != null) && (mProgressDialog.isShowing() == true)) {
						try {
							mProgressDialog.dismiss();
						} catch (Exception e) {
							e.printStackTrace();
						}
						mProgressDialog = null;
					}
					// This flag makes updateUI capitalize the displayed name from now on.
					mAppPreference.putBoolean("fb_login", true);
					MIAUserSessionManager.getInstance(mContext).login();
					setResult(RESULT_OK, new Intent());
					finish();

				} else {
					if (code != null) {
						// "403" closes the screen with RESULT_CANCELED; any other code shows the
						// unknown-error alert.
						if (code.equalsIgnoreCase("403")) {
							setResult(RESULT_CANCELED, new Intent());
							finish();
						} else {
							unKnownError();
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				unKnownError();
			}
		}
	}
}
