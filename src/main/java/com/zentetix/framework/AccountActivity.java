/*
 * Shows the account screen for two logins: a Facebook login through SimpleFacebook and a second
 * token login whose state lives in app preferences. onResume rebuilds the screen through
 * onCreateContentView. That method re-finds and styles the views, starts the second login's
 * session check and ends in updateUI. When a Facebook profile fetch completes, the user data is
 * saved and onCreateContentView runs again. Three background tasks (session check, silent login
 * and logout) change the second login's fields and preferences, and each ends by refreshing its
 * part of the view. Each task reference is cancelled before it is replaced and again in onDestroy.
 */
package com.zentetix.framework;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.facebook.internal.ImageDownloader;
import com.facebook.internal.ImageRequest;
import com.facebook.internal.ImageResponse;
import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;
import com.zentetix.framework.components.MIAClassFactory;
import com.zentetix.framework.utils.Debug;
import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnLogoutListener;
import com.sromku.simple.fb.listeners.OnProfileListener;
import com.sromku.simple.fb.utils.Attributes;
import com.sromku.simple.fb.utils.PictureAttributes;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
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
 * mContext, mAppPreference, bgContainer, the progress dialog helpers and the network checks are
 * not declared here, so they come from ZenteTixActivity or a class above it.
 */
public class AccountActivity extends ZenteTixActivity {

		private LinearLayout connected_accounts, hideableLayout;
		private View mView;
		private TextView tvGreetings, tvName, tvEmail, tvFacebook;
		private CustomButton btnLogout, btnAccessInforYou;
		private RoundedImageView ivUserPic;
		/**
		 * Holds the last downloaded profile picture, paired with the Facebook id in
		 * userProfilePicID, so updateUI can show it again without a new download when the same
		 * user is shown.
		 */
		private BitmapDrawable userProfilePic;
		private String userProfilePicID;
		private FbAccessButton btnFbAccess;
		private Animation slowSlide;

		/**
		 * Replaced by the map from SessionProvider.sessionManager each time
		 * updateUserLayoutVisibility or the logout listener runs.
		 */
		private HashMap<String, String> loginMap = new HashMap<String, String>(5);

		private RelativeLayout inforyou_acc_layout;
		protected ImageView ivInforYouIcon;
		protected ImageView ivDevider;
		protected ImageView ivBookingIcon;
		protected ImageView ivfbIcon;
		private TextView tvInforuUsername;

		/**
		 * Filled from the session map in updateUserLayoutVisibility and shown by
		 * onCreateContentView; these stay empty strings until a session supplies values.
		 */
		private String email = "";
		private String name = "";
		private String surname = "";
		private AuthInForYouTask taskAuthInforYou;
		private LoginAuthTask authTask;
		private LogoutTask taskLogout;
		/**
		 * Set to 200 (HttpStatus.SC_OK) when the logout server confirms a logout, and set back to
		 * 0 after a failed logout, a successful silent login, or a view refresh that finds no
		 * session; executeSilentLogin() will not start a login while it is 200.
		 */
		private int logoutCode = 0;
		private Profile profile;

		/**
		 * In-memory copies of the inforu_username and inforu_passwrod preferences and of the token
		 * from getIn4UToken; haveInForYouSession needs all three to be non-empty.
		 */
		private String inforu_username, inforu_token;
		protected String inforu_password;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			Debug.log("# onCreate: ACCOUNT-ACTIVITY");

			// Reads the login_conf.json asset with Gson; a failure to open or parse it is logged
			// and the screen is built as usual.
			InputStreamReader isr = null;
			try {
				InputStream inputStream = getAssets().open("login_conf.json");
				isr = new InputStreamReader(inputStream);
				Gson g 	= new Gson();
				HashMap<String,Object> keyMap = g.fromJson(isr,HashMap.class);

				// String.valueOf turns a missing key into "null", so only an explicit false
				// redirects, whether it is stored as a JSON boolean or as the text "false" in any
				// case.
				if(String.valueOf(keyMap.get("isFbLoginVisible")).equalsIgnoreCase("false")){
					Intent i = new Intent(this,MIAClassFactory.getInstance().getActivityClass("LoginViewController"));
					Utils.copyBundleValue("isChild", true,i);
					NavigationFactory.getInstance().startActivityAfterPermissionRequests(this, i);
					isr.close();
					// finish() does not return from onCreate, so the content view setup below
					// still runs for this instance.
					finish();
				}

			}catch(Exception e){
				e.printStackTrace();
			} finally {
				// Closes the reader on both the normal and the exception path.
				IoUtils.closeStream(isr);
			}

			// The return value is not used; the call comes before any memory-cache read or write
			// this class makes.
			CacheManager.getLruCacheInstance(mContext);

			// This two-argument setContentView returns the inflated view; dithering is turned on
			// only when the view has a background.
			mView = setContentView(R.layout.account_view_layout, R.id.user_settings_view);
			if((mView != null) && (mView.getBackground() != null)) {
				mView.getBackground().setDither(true);
			}

			hideProgressDialog();
		}

        @Override
        protected void onStart() {
            super.onStart();
            Utils.registerFlurryAgent(this);
        }

        @Override
        public void onResume() {
            super.onResume();
            // The whole content view is rebuilt each time the screen comes back. With a live
            // Facebook session the profile is then fetched, and its completion rebuilds the view a
            // second time with the fresh profile.
            onCreateContentView();
            if (SimpleFacebook.getInstance().isLogin()) getProfile();
        }

        @Override
        protected void onPause() {
            super.onPause();
        }

        @Override
        protected void onStop() {
            super.onStop();
            // Ends the Flurry session for this activity when it stops.
            FlurryAgent.onEndSession(this);
        }

        @Override
        public void onDestroy() {
            // Cancels any of the three tasks that may still be running, because each one's
            // completion touches this activity's views and preferences.
            if (taskAuthInforYou != null)
                taskAuthInforYou.cancel(true);
            if (authTask != null)
                authTask.cancel(true);
            if (taskLogout != null)
                taskLogout.cancel(true);
            super.onDestroy();
        }

		/**
		 * Requests the Facebook profile fields, including a 500 by 500 square picture, and stores
		 * the result in the profile field for updateUI to use.
		 */
		private void getProfile() {
			PictureAttributes pictureAttributes = Attributes.createPictureAttributes();
			pictureAttributes.setHeight(500);
			pictureAttributes.setWidth(500);
			pictureAttributes.setType(PictureAttributes.PictureType.SQUARE);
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

			SimpleFacebook.getInstance().getProfile(properties, new OnProfileListener() {

				@Override
				public void onComplete(Profile response) {
					super.onComplete(response);
					Debug.log("# getProfile.onComplete : " + response.toString());
					profile = response;

					// Maps the profile into the app's user data: the middle name goes in as the
					// nickname, and the email is stored as both the email and the username.
					HashMap<String, String> sessionMap = new HashMap<String, String>();
					sessionMap.put(UserData.KEY_UNIQUEID, profile.getId());
					sessionMap.put(UserData.KEY_USER_NICK_NAME, profile.getMiddleName());
					sessionMap.put(UserData.KEY_USER_FIRST_NAME, profile.getFirstName());
					sessionMap.put(UserData.KEY_USER_SURNAME, profile.getLastName());
					sessionMap.put(UserData.KEY_EMAIL, profile.getEmail());
					sessionMap.put(UserData.KEY_GENDER, profile.getGender());
					sessionMap.put(UserData.KEY_USERNAME, profile.getEmail());
					sessionMap.put(UserData.KEY_USER_FB_IMG_URL, profile.getPicture());
					// The saved user data gets the token that was in preferences before this
					// fetch; the preference is changed to the SDK's current token only on the
					// following lines.
					sessionMap.put(UserData.KEY_FB_TOKEN, AppPreference.getInstance(mContext).getString(UserData.KEY_FB_TOKEN));
					UserData.getInstance(mContext).saveUserData(sessionMap);

					AppPreference.getInstance(mContext).putString(UserData.KEY_FB_TOKEN, SimpleFacebook.getInstance().getToken());
					// For example, first "Ann", middle null and last "Lee" are saved as "Ann Lee"
					// under full_name.
					AppPreference.getInstance(mContext).putString("full_name", composeFullName(profile.getFirstName(), profile.getMiddleName(), profile.getLastName()));

					// Rebuilding now makes updateUI see a non-null profile, so it shows the name
					// and loads the picture.
					onCreateContentView();
				}

				@Override
				public void onException(Throwable throwable) {
					super.onException(throwable);
					Debug.log("# getProfile.onException");
					// With the profile cleared, updateUI falls back to the stored full_name and
					// the cached picture.
					profile = null;
				}

				@Override
				public void onFail(String reason) {
					super.onFail(reason);
					Debug.log("# getProfile.onFail");
					profile = null;
				}

				@Override
				public void onThinking() {
					super.onThinking();
					Debug.log("# getProfile.onThinking");
				}
			});
		}

		/**
		 * Starts a Facebook login. Only success leads anywhere: it fetches the profile, which then
		 * refreshes the view. Cancel, exception and failure are only logged.
		 */
		private void doLogin() {
			SimpleFacebook.getInstance().login(new OnLoginListener() {
				@Override
				public void onLogin(String accessToken, List<Permission> acceptedPermissions, List<Permission> declinedPermissions) {
					Debug.log("# login.onLogin");
					getProfile();
				}

				@Override
				public void onCancel() {
					Debug.log("# login.onCancel");
				}

				@Override
				public void onException(Throwable throwable) {
					Debug.log("# login.onException");
				}

				@Override
				public void onFail(String reason) {
					Debug.log("# login.onFail");
				}
			});
		}

		/**
		 * Clears the app session first and then the Facebook session; the view is refreshed in the
		 * logout callback, after the profile has been cleared.
		 */
		private void doLogout() {
			SessionProvider.logout(this);
			SimpleFacebook.getInstance().logout(new OnLogoutListener() {
				@Override
				public void onLogout() {
					Debug.log("# login.onLogout");
					profile = null;
					updateUI();
				}
			});
		}

		/**
		 * The image view's tag holds the cache key as either a Uri (set by updateUI or
		 * processImageResponse) or a String (the saved picture_url). Both give the same text
		 * through toString. Returns true only when that key is found in the memory cache and the
		 * bitmap was shown.
		 */
		private boolean setCachedBitmap() {
			Object ptag = ivUserPic.getTag();
			if (ptag != null) {
				Bitmap bmp = getBitmapFromMemCache(ptag.toString());
				if (bmp != null) {
					ivUserPic.setImageBitmap(bmp);
					return true;
				}
			}
			return false;
		}

		/**
		 * Chooses between three states: Facebook logged in with a profile, logged in before or
		 * without a profile, and logged out. It then refreshes the button, the icons, the second
		 * login's view, the menu and the user layout.
		 */
		private void updateUI() {
			if (SimpleFacebook.getInstance().isLogin()) {
				int blue = getApplication().getResources().getColor(R.color.com_facebook_blue);
				tvFacebook.setTextColor(blue);
				ivUserPic.setBorderColor(blue);
				if (profile != null) {
					String name = composeFullName(profile.getFirstName(), profile.getMiddleName(), profile.getLastName());
					tvFacebook.setText(name);

					// The greeting name is replaced by the Facebook name only when the fb_login
					// preference is true.
					if(mAppPreference.getBoolean("fb_login"))
						tvName.setText(Utils.capitalizeFirstLetters(name));

					mAppPreference.putString("full_name", name);

					final ImageRequest imageRequest = getImageRequest();

					if (imageRequest != null) {
						Uri imageUri = imageRequest.getImageUri();
						final Object ptag = ivUserPic.getTag();
						// The picture is set again only when the requested URI differs from the
						// current tag. A String tag from picture_url never equals a Uri, so after
						// a rebuild the picture is set once more.
						if (!imageUri.equals(ptag)) {
							// The same user's picture is reused from userProfilePic; for another
							// user it is downloaded, and the request callback passes it to
							// processImageResponse.
							if (profile.getId().equals(userProfilePicID)) {
								ivUserPic.setImageDrawable(userProfilePic);
								ivUserPic.setTag(imageUri);
								addBitmapToMemoryCache(imageUri.toString(),  userProfilePic.getBitmap());
							} else {
								ImageDownloader.downloadAsync(imageRequest);
							}
						}
					}
				} else {
					// Logged in but no profile yet, for example while the fetch runs or after it
					// failed: the stored full_name is shown, or the default dialog title when that
					// is empty.
					String name = mAppPreference.getString("full_name");
					if (Utils.isNotEmpty(name)) tvFacebook.setText(name);
					else tvFacebook.setText(getString(R.string.com_facebook_dialog_title));

					if(mAppPreference.getBoolean("fb_login"))
						tvName.setText(Utils.capitalizeFirstLetters(name));

					// Without a cached bitmap, a blank placeholder is shown, sized to the same
					// width and height as a downloaded picture.
					if (!setCachedBitmap()) {
						Drawable profilePic = getApplication().getResources().getDrawable(R.drawable.com_facebook_profile_picture_blank_square);
						profilePic.setBounds(0, 0, getApplication().getResources().getDimensionPixelSize(R.dimen.com_facebook_usersettingsfragment_profile_picture_width), getApplication().getResources().getDimensionPixelSize(R.dimen.com_facebook_usersettingsfragment_profile_picture_height));
						ivUserPic.setImageDrawable(profilePic);
					}
				}
			} else {
				// Logged out: any cached picture stays, but the border and text turn grey and the
				// default title is shown.
				setCachedBitmap();
				tvFacebook.setTextColor(Color.GRAY);
				ivUserPic.setBorderColor(Color.GRAY);
				tvFacebook.setText(getString(R.string.com_facebook_dialog_title));
			}

			updateFbAccessBtn();
			updateFbIconView();
			updateInforYouView();
			updateBookingIconView(false);

			updateLeftMenuUI();
			updateUserLayoutVisibility();
		}

		/**
		 * Builds a download request for the current profile's picture at the profile-picture
		 * dimensions. Returns null if building throws. The callback skips the response when the
		 * profile has been cleared in the meantime, for example by a logout.
		 */
		private ImageRequest getImageRequest() {
			ImageRequest request = null;
			try {
				ImageRequest.Builder builder = new ImageRequest.Builder(getActivity(),
						ImageRequest.getProfilePictureUri(profile.getId(), getApplication().getResources().getDimensionPixelSize(R.dimen.com_facebook_usersettingsfragment_profile_picture_width),
								getApplication().getResources().getDimensionPixelSize(R.dimen.com_facebook_usersettingsfragment_profile_picture_height)));
				request = builder.setCallerTag(this).setCallback(new ImageRequest.Callback() {
					@Override
					public void onCompleted(ImageResponse response) {
						if (profile != null) processImageResponse(profile.getId(), response);
					}
				}).build();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return request;
		}

		/**
		 * Ignores a null response or a null bitmap. Otherwise it remembers the drawable with the
		 * user id for reuse, tags the view with the requested URI, and caches the bitmap under
		 * that URI's text, which also records it as picture_url.
		 */
		private void processImageResponse(String id, ImageResponse response) {
			if (response != null) {
				final Bitmap bmp = response.getBitmap();
				if (bmp != null) {
					final BitmapDrawable bd = new BitmapDrawable(getApplication().getResources(), bmp);
					if (bd != null) {
						bd.setBounds(0, 0, getApplication().getResources().getDimensionPixelSize(R.dimen.com_facebook_usersettingsfragment_profile_picture_width), getApplication().getResources().getDimensionPixelSize(R.dimen.com_facebook_usersettingsfragment_profile_picture_height));
						userProfilePic = bd;
						userProfilePicID = id;
						ivUserPic.setImageDrawable(bd);
						Uri tag = response.getRequest().getImageUri();
						ivUserPic.setTag(tag);
						addBitmapToMemoryCache(tag.toString(), bmp);
					}
				}
			}
		}

		/**
		 * Runs from onResume and again after each profile fetch. Every run re-finds the views,
		 * re-applies the configured colors and ends with updateUI, so any view field used
		 * elsewhere is set up by the time updateUI runs.
		 */
		@Override
		public void onCreateContentView() {

			initializeInforYouChecking();

			if (IPConstants.app_settings.containsKey("app_custom_login_bg")) {
				bgContainer.loadImage(IPConstants.getKeySafely("app_custom_login_bg"), true, null);
				bgContainer.setScaleType(SCALE_CENTER_CROP);
			}

			int round = 10;
			int headerBgColor = 0, headerTxtColor = 0;

			// A color setting of "clear" (any case) leaves the color at 0, which is fully
			// transparent.
			if(!IPConstants.getKeySafely("app_std_booking_header_bg_color").equalsIgnoreCase("clear")) {
				headerBgColor = ColorParser.parseColor(IPConstants.getKeySafely("app_std_booking_header_bg_color"));
			}

			if(!IPConstants.getKeySafely("app_std_booking_section_header_text_color").equalsIgnoreCase("clear")) {
				headerTxtColor = ColorParser.parseColor(IPConstants.getKeySafely("app_std_booking_section_header_text_color"));
			}

			int boxStroke = Color.GRAY;
			int boxAlpha = 255;
			int bgColor = 0;
			if(!IPConstants.getKeySafely("app_std_box_bg_color").equalsIgnoreCase("clear"))
				bgColor = ColorParser.parseColor(IPConstants.app_settings.get("app_std_box_bg_color"));
			// The box alpha setting is a fraction of 255; for example 0.5 gives Math.round(127.5)
			// = 128.
			int alpha = Math.round(Float.parseFloat(IPConstants.getKeySafely("app_std_box_bg_alpha"))*255);
			int stroke = 2;

			connected_accounts = (LinearLayout) findViewById(R.id.connected_accounts_layout);
			hideableLayout = (LinearLayout) findViewById(R.id.hideable_layout);

			tvEmail = (TextView) findViewById(R.id.tvEmail);
			btnLogout = (CustomButton) findViewById(R.id.logout_btn);
			ivDevider = (ImageView) findViewById(R.id.ivDevider);

			tvGreetings = (TextView) findViewById(R.id.welcome);
			tvGreetings.setTextColor(Color.BLACK);

			btnLogout.setOnClickListener(logoutListener);
			btnLogout.setText(getString(R.string.text_logout_btn));
			btnLogout.setTextColor(Color.WHITE);
			btnLogout.setBackgroundStateColors("cancelbooking",true,true);

			// Runs before the name and email text are set, because it is what loads email, name
			// and surname from the session map.
			updateUserLayoutVisibility();

			tvName = (TextView) findViewById(R.id.username);
			tvName.setTextColor(Color.BLACK);
			tvName.setText(Utils.capitalizeFirstLetters(name + " " + surname));

			if (Utils.isEmpty(email))
				email = "";
			tvEmail.setText(getString(R.string.email) + " " + email);

			tvEmail.setVisibility(View.VISIBLE);

			tvEmail.setTextColor(getApplication().getResources().getColor(R.color.grey));
			TextView tvPhone = (TextView) findViewById(R.id.tvPhone);
			tvPhone.setTextColor(getApplication().getResources().getColor(R.color.grey));
			tvPhone.setText(getString(R.string.phone) + " ");

			// Rounded box with radius 10, the configured fill color and alpha, and a grey stroke
			// of width 2.
			GradientDrawable cdBg = CustomGradientDrawable.getShapedDrawable(round, bgColor, boxStroke, alpha, boxAlpha, stroke, null);
			connected_accounts.setBackgroundDrawable(cdBg);

			TableRow table_header = (TableRow) findViewById(R.id.connected_accounts_title_tablerow_layout);
			GradientDrawable chBg = CustomGradientDrawable.getShapedDrawable(round, headerBgColor, 0, stroke, "round_top");
			table_header.setBackgroundDrawable(chBg);

			ImageView cdHeaderIcon = (ImageView) findViewById(R.id.connected_accounts_header_icon);
			AwesomeTextView cdHeaderTvIcon = (AwesomeTextView) findViewById(R.id.connected_accounts_header_tvicon);
			// Both header icons are hidden, but the text icon is still set up, so showing it needs
			// only a visibility change.
			cdHeaderIcon.setVisibility(View.GONE);
			cdHeaderTvIcon.setVisibility(View.GONE);
			cdHeaderTvIcon.setIconByKey("icon_headline");
			cdHeaderTvIcon.setIconColorByKey("app_booking_headline_label_color");
			cdHeaderTvIcon.setIconSize(22);

			TextView cdHeaderTv = (TextView) findViewById(R.id.connected_accounts_header_text);
			cdHeaderTv.setTextColor(headerTxtColor);

			ivfbIcon = (ImageView) findViewById(R.id.facebook_icon);
			ivBookingIcon = (ImageView) findViewById(R.id.inforyou_icon);

			tvFacebook = (TextView) findViewById(R.id.fb_user_name);

			// This local name hides the name field for the rest of the method.
			String name = mAppPreference.getString("full_name");
			if (Utils.isNotEmpty(name)) tvFacebook.setText(name);
			else tvFacebook.setText(getString(R.string.com_facebook_dialog_title));

			int blue = getApplication().getResources().getColor(R.color.com_facebook_blue);
			tvFacebook.setTextColor(blue);

			ivUserPic = (RoundedImageView) findViewById(R.id.userPic);
			ivUserPic.setBorderColor(Color.GRAY);

			// picture_url is the cache key saved by addBitmapToMemoryCache; setting it as the tag
			// lets setCachedBitmap bring the last picture back from the memory cache.
			String url = mAppPreference.getString("picture_url");
			if (Utils.isNotEmpty(url)) {
				ivUserPic.setTag(url);
				setCachedBitmap();
			}

			// The slide-out animation that toggleVisibility plays on the connected accounts box
			// after a logout.
			slowSlide = AnimationUtils.loadAnimation(getActivity(), R.anim.slow_slide_out_to_top);

			btnFbAccess = (FbAccessButton) findViewById(R.id.fb_access_btn);
			if (btnFbAccess.getBackground() != null) {
				btnFbAccess.getBackground().setDither(true);
			}
			updateUI();
		}

		/**
		 * Logs out of both logins. The second login's local session is cleared first. Then the
		 * Facebook and app session is removed; if that threw, the session map is reloaded and
		 * removal is tried once more when the map still has more than one entry.
		 */
		private View.OnClickListener logoutListener = new View.OnClickListener() {
			@Override
			public void onClick(View inView) {

				logoutFromInforYou();

				Debug.log("# called logoutListener");
				boolean removed = removeSession();
				if ((!removed)) {
					loginMap = SessionProvider.sessionManager(getActivity());
					if (loginMap.size() > 1)
						removeSession();
				}

				// Hides the user details and slides in the connected accounts box.
				toggleVisibility(View.GONE, true);

				// When login is required at startup, opens the login screen with backDisabled set
				// to "YES".
				if (IPConstants.app_settings.containsKey("app_std_require_login_at_startup")
						&& IPConstants.getKeySafely("app_std_require_login_at_startup").equalsIgnoreCase("yes")) {
					Intent i = new Intent(AccountActivity.this,	MIAClassFactory.getInstance().getActivityClass("LoginViewController"));
					Utils.copyBundleValue("backDisabled", "YES",i);
					NavigationFactory.getInstance().startActivityAfterPermissionRequests(AccountActivity.this, i);
				}
			}

		};

		/**
		 * The user details are shown only when SessionProvider's token has more than one character
		 * and the session map also has a "token" entry longer than one character. For example, a
		 * token of "x" or "" hides them. When shown, email, name and surname are taken from the
		 * map.
		 */
		private void updateUserLayoutVisibility(){

			boolean facebookAvailable = false;

			loginMap = SessionProvider.sessionManager(AccountActivity.this);

			try {
				String token = SessionProvider.getSessionToken(AccountActivity.this);
				if (token != null && token.length() > 1) {
					facebookAvailable = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (!facebookAvailable || loginMap.isEmpty()|| !loginMap.containsKey("token") || loginMap.get("token").length()<=1 )
				toggleVisibility(View.GONE, false);
			else {
				email = loginMap.get(UserData.KEY_USERNAME);
				name = loginMap.get(UserData.KEY_USER_FIRST_NAME);
				surname = loginMap.get(UserData.KEY_USER_SURNAME);

				toggleVisibility(View.VISIBLE, false);
			}
		}

		/**
		 * Finds the second login's views, loads its credentials from preferences and refreshes
		 * that section. The server session check runs only when hasInForYouLogin is true;
		 * otherwise the separator bar and the section are hidden.
		 */
		private void initializeInforYouChecking() {

			inforyou_acc_layout = (RelativeLayout) findViewById(R.id.inforyou_acc_layout);
			ivInforYouIcon = (ImageView) findViewById(R.id.inforyou_icon);
			tvInforuUsername = (TextView) findViewById(R.id.inforyou_user_name);
			btnAccessInforYou = (CustomButton) findViewById(R.id.inforyou_access_btn);

			inforu_username  = mAppPreference.getString("inforu_username");
			// The key is spelled inforu_passwrod here and in saveInforUCredentials,
			// updateInforYouView, resetLocalSession and AuthInForYouTask, so all of these have to
			// keep the same spelling.
			inforu_password =  mAppPreference.getString("inforu_passwrod");
			inforu_token = getIn4UToken(mContext);

			updateInforYouView();

			if (hasInForYouLogin())
			{
				executeSessionChecking();
			}
			else {
				findViewById(R.id.bar).setVisibility(View.GONE);
				inforyou_acc_layout.setVisibility(View.GONE);
			}
		}

		/**
		 * Does nothing without a network connection. Otherwise it cancels both login tasks so two
		 * responses cannot overlap, shows the progress dialog and runs the check against the URL
		 * from getBaseUrl("authin4u").
		 */
		private void executeSessionChecking() {
			if (haveNetConnection()) {
				if(authTask!=null)
					authTask.cancel(true);

				if(taskAuthInforYou!=null)
					taskAuthInforYou.cancel(true);

				if(mContext!=null)
					showProgressDialogWithArgs(getResources().getString(R.string.inforyou_login), getResources().getString(R.string.data_sending_text));

				taskAuthInforYou = new AuthInForYouTask(mContext);
				taskAuthInforYou.run(taskAuthInforYou.setupRequest());
			}
		}


		/**
		 * With stored username, password and token, it posts them with the app id to refresh the
		 * login. Without them, it opens the login screen to obtain a token instead.
		 */
		private void executeSilentLogin(String usr, String pwd) {

			if (haveInForYouSession()) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("usr", usr);
				map.put("pwd", pwd);
				map.put("appid", MainApplication.getResourceDescriptor().getUser_id());

				try {
					if (haveNetConnection()) {
						if(authTask!=null)
							authTask.cancel(true);

						authTask = new LoginAuthTask(map);
						// Uses the thread pool executor, so this task can run alongside other
						// AsyncTasks instead of waiting on the default serial executor.
						authTask.executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR, new String[] { "https://api.service-host.example/auth/doin4ulogin.php?" });
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				startInforUActivity();
			}
		}

		/**
		 * Opens the login class chosen by LoginRouter with flags that mark it as started from this
		 * screen and as needing only a token.
		 */
		private void startInforUActivity() {

			if (mContext != null) {

				Intent intent = new Intent(mContext, new LoginRouter().getLoginClass());
				intent.putExtra("fromAccountView", true);
				intent.putExtra("needOnlyToken", true);
				Utils.copyBundleValue("isChild", true, intent);

				NavigationFactory.getInstance().startActivityAfterPermissionRequests(AccountActivity.this, intent);
			}
		}

		/**
		 * Does nothing for a null or empty map. Otherwise the token is saved under auth_success,
		 * and the username and password are saved only when both usr and pwd are present; the
		 * section is then refreshed.
		 */
		private void saveInforUCredentials(String token, HashMap<String, String> mData) {

			if (mData!=null&&mData.size()>0) {

				mAppPreference.putString("auth_success", token);
				if (mData.containsKey("usr") && mData.containsKey("pwd")) {
					mAppPreference.putString("inforu_username", mData.get("usr"));
					mAppPreference.putString("inforu_passwrod", mData.get("pwd"));

				}

				Debug.log("# SAVING INFORYOU CREDENTIAL USERNAME : "+mData.get("usr"));

				updateInforYouView();
			}
		}

		/**
		 * Switches to the UI thread, hides the progress dialog and, for "noGo" in any case, clears
		 * the stored local session.
		 */
		private void handleResult(final String result) {

			Debug.log("# INFORYOU HANDLING RESULT : "+result);

			runOnUiThread(new Runnable() {
				@Override
				public void run() {

					hideProgressDialog();

					if (result.equalsIgnoreCase("noGo")) {
						resetLocalSession();
					}
				}
			});
		}


		/**
		 * Reloads the fields from preferences first, so the section shows what is stored rather
		 * than values set earlier in memory.
		 */
		private void updateInforYouView() {
			inforu_username = mAppPreference.getString("inforu_username");
			inforu_password =  mAppPreference.getString("inforu_passwrod");
			inforu_token = getIn4UToken(mContext);

			Debug.log("# UPDATING INFORYOU VIEW WITH:\n - inforu_username : "+inforu_username);

			// The section's visibility follows InforYouLoginHelper.hasInForYouLogin, whatever the
			// session state.
			inforyou_acc_layout.setVisibility(InforYouLoginHelper.hasInForYouLogin() ? View.VISIBLE : View.GONE);

			// Login with InForYou

			if (haveInForYouSession()) {
				// With a session, the button offers logout (using the facebook_logout text) and
				// the username is shown in the configured color. Both branches install the same
				// listener, which checks the session again when clicked.
				btnAccessInforYou.setBackgroundStateColors("inforyou_login",true,false);
				btnAccessInforYou.setText(getString(R.string.facebook_logout));
				btnAccessInforYou.setTextColor(Color.WHITE);
				tvInforuUsername.setText(inforu_username);
				tvInforuUsername.setTextColor(ColorParser.parseColor(IPConstants.getKeySafely("app_std_btn_color_inforyou_login")));
				btnAccessInforYou.setOnClickListener(inForYouClickListener);

				updateBookingIconView(true);

			} else {

				btnAccessInforYou.setBackgroundStateColors("inforyou_login",true,false);
				btnAccessInforYou.setText(getString(R.string.facebook_login));
				btnAccessInforYou.setTextColor(Color.WHITE);
				btnAccessInforYou.setOnClickListener(inForYouClickListener);

				tvInforuUsername.setText(R.string.inforyou_login);
				tvInforuUsername.setTextColor(Color.GRAY);
				updateBookingIconView(false);

				// Clears a remembered successful logout so the next click can start a silent
				// login.
				logoutCode = 0;
			}
		}

		/**
		 * A click logs out when a full session is stored, after cancelling any login task in
		 * flight; otherwise it tries a silent login.
		 */
		private View.OnClickListener inForYouClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (haveInForYouSession()) {
					if (taskAuthInforYou!=null)
						taskAuthInforYou.cancel(true);

					if (authTask!=null)
						authTask.cancel(true);

					executeInforyouLogout();
				}
				else
					executeSilentLogin();
			}
		};

		/**
		 * Skips the login while logoutCode is 200, that is, right after the server confirmed a
		 * logout and before the view reset it to 0.
		 */
		private void executeSilentLogin() {
			Debug.log("# LOGOUT CODE = "+ logoutCode + ", EXECUTE SILENT LOGIN ? "+(logoutCode!=HttpStatus.SC_OK));

			if (logoutCode !=HttpStatus.SC_OK)
				executeSilentLogin(inforu_username, inforu_password);
		}

		private boolean haveInForYouSession() {
			// TextUtils.isEmpty is true for both null and "", so any missing value means no
			// session.
			boolean have = !TextUtils.isEmpty(inforu_token)
					&& !TextUtils.isEmpty(inforu_username)
					&& !TextUtils.isEmpty(inforu_password);

			Debug.log("# HAVE INFORYOU SESSION ? "+have);

			return have;
		}

		// logout
		private void logoutFromInforYou() {
			if (mAppPreference!=null) {
				resetLocalSession();
			}
			updateInforYouView();
		}

		/**
		 * Clears the three fields and removes five preference keys; the removal results are only
		 * logged.
		 */
		private void resetLocalSession() {
			Debug.log("# RESETTING LOCAL INFORYOU SESSION");

			inforu_username= null;
			inforu_password= null;
			inforu_token = null;

			boolean tokenremoved = mAppPreference.removeString("auth_success");
			boolean usernameremoved = mAppPreference.removeString("inforu_username");
			boolean passwordremoved = mAppPreference.removeString("inforu_passwrod");

			boolean loginstatusremoved = mAppPreference.removeString("in4u_login_status");
			boolean customeridremoved = mAppPreference.removeString("customerid");


			Debug.log("# tokenremoved = "+tokenremoved);
			Debug.log("# usernameremoved = "+usernameremoved);
			Debug.log("# passwordremoved = "+passwordremoved);
			Debug.log("# loginstatusremoved = "+loginstatusremoved);
			Debug.log("# customeridremoved = "+customeridremoved);
		}

		/**
		 * Online, it runs the logout request, and the task clears the local session when it
		 * completes. Offline, it only shows the Wi-Fi alert and leaves the session as it is.
		 */
		private void executeInforyouLogout() {
			Debug.log("# EXECUTING INFORYOU LOGOUT.");

			if (haveNetConnection()) {
				if(taskLogout!=null)
					taskLogout.cancel(true);

				taskLogout = new LogoutTask(mContext, true);
				taskLogout.run("https://api.service-host.example/auth/doin4ulogout.php?");
			} else {
				showAlertBoxForWIFI();
			}
		}

		/**
		 * Shows an alert only when the server sent a non-empty message. The positive button clears
		 * the local session anyway; the negative button just dismisses the alert.
		 */
		private void onLogoutErrorAlert(int code, String msg) {
			try {
				if (!TextUtils.isEmpty(msg)) {
					AlertDialog.Builder deniedDialog = new AlertDialog.Builder(AccountActivity.this);
					deniedDialog.setTitle(getString(R.string.error_code) + " " + code);
					deniedDialog.setMessage(msg);
					deniedDialog.setIcon(R.drawable.icon_alert);
					deniedDialog.setPositiveButton(getResources().getString(R.string.offline_refresh), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							logoutFromInforYou();
						}
					});
					deniedDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
					deniedDialog.show();
				}
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Chooses the booking icon setting by login state. A missing setting, a null image or a
		 * not-yet-found view leaves the current icon unchanged.
		 */
		private void updateBookingIconView(boolean isLoggedIn){

			if(ivBookingIcon!=null) {
				if (isLoggedIn) {
					if (IPConstants.app_settings.containsKey("booking_icon")) {
						Drawable icon = BitmapLoader.getImage(IPConstants.getKeySafely("booking_icon"), getActivity());
						if(icon!=null)
							ivBookingIcon.setImageDrawable(icon);
					}
				} else {

					if (IPConstants.app_settings.containsKey("booking_loggedout_icon")) {
						Drawable icon = BitmapLoader.getImage(IPConstants.getKeySafely("booking_loggedout_icon"), getActivity());
						if(icon!=null)
							ivBookingIcon.setImageDrawable(icon);
					}
				}
			}
		}

		/**
		 * Same icon choice as for booking, keyed on the Facebook login state.
		 */
		private void updateFbIconView(){

			if(ivfbIcon!=null) {
				if (SimpleFacebook.getInstance().isLogin()) {
					if (IPConstants.app_settings.containsKey("facebook_icon")) {
						Drawable icon = BitmapLoader.getImage(IPConstants.getKeySafely("facebook_icon"), getActivity());
						if(icon!=null)
							ivfbIcon.setImageDrawable(icon);
					}
				} else {

					if (IPConstants.app_settings.containsKey("facebook_loggedout_icon")) {
						Drawable icon = BitmapLoader.getImage(IPConstants.getKeySafely("facebook_loggedout_icon"), getActivity());
						if(icon!=null)
							ivfbIcon.setImageDrawable(icon);
					}
				}
			}
		}

		//visible or gone
		private void toggleVisibility(int toDo, boolean animate){

			// GONE hides the user details and shows the connected accounts box, animating it when
			// asked. Any other value only shows the details and leaves the box as it is.
			if(toDo==View.GONE){
				hideableLayout.setVisibility(View.GONE);
				connected_accounts.setVisibility(View.VISIBLE);
				if (animate) connected_accounts.startAnimation(slowSlide);
			} else hideableLayout.setVisibility(View.VISIBLE);
		}

		/**
		 * Logs out of Facebook and the app session, removes full_name, resets the Facebook button
		 * text and clears the loginview flag. Returns false only when one of these steps threw a
		 * RuntimeException.
		 */
		private boolean removeSession() {
			boolean result = false;
			try {

				doLogout();
				SessionProvider.logout(getActivity());
				AppPreference.getInstance(getActivity()).removeString("full_name");

				if (btnFbAccess != null)
					btnFbAccess.setText(R.string.facebook_login);

				mAppPreference.putBoolean("loginview", false);

				result = true;

			} catch (RuntimeException re) {
				re.printStackTrace();
			}
			return result;
		}

		/**
		 * Wires the Facebook button for the current state: logged in, it logs out in place; logged
		 * out, it opens the login screen as a child screen.
		 */
		private void updateFbAccessBtn() {
			if (SimpleFacebook.getInstance().isLogin()) {
				btnFbAccess.setText(R.string.facebook_logout);
				btnFbAccess.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						doLogout();
					}
				});
			} else {
				btnFbAccess.setText(R.string.facebook_login);
				btnFbAccess.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent i = new Intent(AccountActivity.this,MIAClassFactory.getInstance().getActivityClass("LoginViewController"));
						Utils.copyBundleValue("isChild", true,i);
						NavigationFactory.getInstance().startActivityAfterPermissionRequests(AccountActivity.this, i);
					}
				});
			}
		}

		public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
			// The key is also saved as picture_url so a later onCreateContentView can restore the
			// picture from the cache.
			mAppPreference.putString("picture_url", key);
			CacheManager.addBitmapToMemoryCache(key, bitmap);
		}

		public Bitmap getBitmapFromMemCache(String key) {
			return CacheManager.getBitmapFromMemCache(key);
		}

		/**
		 * Joins the non-empty parts with single spaces and skips null or empty ones. For example
		 * ("Ann", "", "Lee") gives "Ann Lee", and three nulls give "".
		 */
		private String composeFullName(String first, String second, String last) {
			String result = "";
			if (first != null && first.length() > 0)
				result += first;
			if (second != null && second.length() > 0) {
				if (result.length() > 0)
					result += " ";
				result += second;
			}
			if (last != null && last.length() > 0) {
				if (result.length() > 0)
					result += " ";
				result += last;
			}

			return result;
		}

		/*******************************************   ASYNC-TASKS   ************************************************/

		/***************************************   INFORYOU AUTHENTICATION   ****************************************/

		private class AuthInForYouTask extends AsyncTask {

			/**
			 * Checks the stored session with the server; its constructor passes mContext and null
			 * to the custom AsyncTask base.
			 */
			public AuthInForYouTask(Context mContext) {
				super(mContext, null);
			}

			/**
			 * Runs the request and the parsing off the UI thread; the view refresh waits for
			 * onPostExecute.
			 */
			@Override
			protected Void doInBackground(String... ulrs) {
				String url = ulrs[0];
				String json_response = queryRESTurl(BaseAppActivity.activity, url, offlineBody, loadingDialog);
				parseJson(json_response);
				return null;
			}

			@Override
			public void onPrePostExecute(CopyOnWriteArrayList<ConcurrentHashMap<String, String>> props_request) {}

			@Override
			public String setupRequest() {
				String LOGIN_URL = getBaseUrl("authin4u");
				Debug.log("# INFORYOU : LOGIN URL : "+LOGIN_URL);
				return LOGIN_URL;
			}

			/**
			 * Walks the response keys. A code of 404 triggers a reload of the stored credentials
			 * and either a silent login or a view refresh on the UI thread. A non-empty token
			 * replaces auth_success. Other keys are only logged, and any exception is caught and
			 * logged.
			 */
			private void parseJson(String jsonResponse) {
				try {
					Debug.log("# INFORYOU : JSON : "+jsonResponse);
					JSONObject jObject = new JSONObject(jsonResponse);

					Iterator<String> keys = jObject.keys();
					while (keys.hasNext()) {
						String key = keys.next();

						if(key.equalsIgnoreCase("code")){
							int code = jObject.optInt(key);

							if(code==HttpStatus.SC_NOT_FOUND) {

								String username = mAppPreference.getString("inforu_username");
								String password =  mAppPreference.getString("inforu_passwrod");
								String token = mAppPreference.getString("auth_success");

								// Trims the values and removes spaces, so " a b " becomes "ab";
								// these cleaned values are what the session check on the next line
								// tests.
								inforu_username = username.trim().replace(" ", "").replace(" ","");
								inforu_password = password.trim().replace(" ", "").replace(" ","");
								inforu_token = token.trim().replace(" ", "").replace(" ","");

								// The session check uses the cleaned fields, but the silent login
								// is given the preference values as read.
								if (haveInForYouSession())
									executeSilentLogin(username, password);
								else
								{
									runOnUiThread(new Runnable() {

										@Override
										public void run() {
											updateInforYouView();
										}
									});
								}
							}
						} else if(key.equalsIgnoreCase("message")){
							String message = jObject.optString(key);
							Debug.log("# INFORYOU : MESSAGE : "+message);
						} else if(key.equalsIgnoreCase("token")){
							String token = jObject.optString(key);

							if(!Utils.isEmpty(token))
								mAppPreference.putString("auth_success", token);
						} else {
							String value = jObject.optString(key);
							Debug.log("# INFORYOU : KEY : "+value);
						}
					}

				}catch (Exception e) {
					e.printStackTrace();
				}
			}

			/**
			 * Refreshes the section from preferences, so a token saved by parseJson shows up, and
			 * then hides the dialog.
			 */
			@Override
			protected void onPostExecute(Void aVoid) {
				super.onPostExecute(aVoid);
				updateInforYouView();
				hideProgressDialog();
			}

		}

		/**************************************   INFORYOU SILENT LOGIN AUTH   **************************************/

		/**
		 * Posts the stored InForYou credentials to log in silently.
		 */
		private class LoginAuthTask extends android.os.AsyncTask<String, String, String> {

			/**
			 * Form fields to post: usr, pwd and appid.
			 */
			private final HashMap<String, String> mData;

			public LoginAuthTask(HashMap<String, String> data) {
				super();

				mData = data;
			}

			/**
			 * Handles the task of being sent to the server and the management of its response.
			 * @see android.os.AsyncTask#doInBackground(Object[])
			 */
			@Override
			protected String doInBackground(String... params) {

				// Posts mData as a URL-encoded form to the given URL. Returns the response body,
				// or "" when the map is empty or the request or encoding fails.
				HttpClient httpclient = new DefaultHttpClient();

				HttpPost httppost = new HttpPost(params[0]);
				String response = "";

				try
				{
					if(mData != null && mData.size() > 0)
					{
						List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

						for (Map.Entry<String, String> entry : mData.entrySet())
						{
							nameValuePairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
						}

						httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

						// Execute HTTP Post Request
						try
						{
							HttpResponse resp = httpclient.execute(httppost);
							response  = EntityUtils.toString(resp.getEntity());
						}catch(UnknownHostException uhErr){
							uhErr.printStackTrace();
						}
					}
				}
				catch (UnsupportedEncodingException e)
				{
					e.printStackTrace();
				}
				catch (Exception e) {
					e.printStackTrace();
				}

				return response;
			}

			/**
			 * Treats as an error a code other than 200, any "message" key, an empty result or
			 * invalid JSON. Each error ends in handleResult("noGo"), which clears the local
			 * session.
			 */
			@Override
			protected void onPostExecute(final String result) {
				Debug.log("# LOGIN AUTH TASK RESULT : "+result);

				boolean error = false;

				if (Utils.isNotEmpty(result)) {
					try {
						JSONObject jObject = new JSONObject(result);
						Iterator<String> keys = jObject.keys();
						String k = "";
						HashMap<String, String> p_session_map = new HashMap<String, String>();

						while (keys.hasNext()) {

							k = keys.next();

							if (k.equals("code")) {
								// Parsing through Float accepts both "200" and "200.0".
								int up_code = Float.valueOf(jObject.optString(k)).intValue();
								if (up_code != HttpStatus.SC_OK)
									error = true;
							} else if(k.equals("message")) {
								error = true;
							}

							// Stops at the first error key, so keys after it are not collected.
							if (error)
								break;

							Debug.log("# LoginAuthTask param : {" + k + "}");

							p_session_map.put(k, jObject.optString(k));
						}

						if (!error) {
							// On success it clears the logout guard, saves the token and the
							// posted credentials, copies email into username and saves everything
							// collected as user data.
							logoutCode = 0;
							saveInforUCredentials(p_session_map.get("token"), mData);

							p_session_map.put("username", p_session_map.get("email"));
							UserData.getInstance(mContext).saveUserData(p_session_map);
						} else {
							Debug.log("# HANDLING RESULT BECAUSE I HAVE AN AUTHENTICATION ERROR");
							handleResult("noGo");
						}
					} catch (JSONException jException) {
						jException.printStackTrace();

						Debug.log("# HANDLING RESULT BECAUSE OF AN EXCEPTION");
						handleResult("noGo");
					}
				}
				else
				{
					Debug.log("# HANDLING RESULT BECAUSE RESULT IS EMPTY");
					handleResult("noGo");
				}
			}
		}

		/*******************************************   INFORYOU LOGOUT   **********************************************/

		private class LogoutTask extends AsyncTask {

			/**
			 * Logs out of the second login on the server; the constructor passes true to the base
			 * for its second argument.
			 */
			public LogoutTask(Context myContext, boolean showDialog) {
				super(myContext, true);
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// Shows the progress dialog before the request, but only while mContext is set.
				if(mContext!=null)
					showProgressDialogWithArgs(getResources().getString(R.string.inforyou_login), getResources().getString(R.string.data_sending_text));
			}

			@Override
			protected Void doInBackground(String... ulrs) {
				String url = ulrs[0];

				String json_response = queryRESTurl(BaseAppActivity.activity, url, offlineBody, loadingDialog);
				Debug.log("# LOGOUT RESPONSE : "+json_response);
				parseJson(json_response);
				return null;
			}

			/**
			 * Clears the local session and refreshes the section whatever the server answered,
			 * then hides the dialog.
			 */
			@Override
			protected void onPostExecute(Void unusedresult) {
				super.onPostExecute(unusedresult);
				logoutFromInforYou();
				hideProgressDialog();
			}

			@Override
			public void onPrePostExecute(CopyOnWriteArrayList<ConcurrentHashMap<String, String>> props_request) {}

			@Override
			public String setupRequest() {
				return getBaseUrl("authin4u");
			}

			/**
			 * Reads code and message in any order. A code of 200 is remembered in logoutCode;
			 * anything else, including a missing code (0), resets it and posts the error alert to
			 * the UI thread, which appears only if a message was given.
			 */
			private void parseJson(String json_response) {
				try {
					JSONObject jObject = new JSONObject(json_response);

					Iterator<String> keys = jObject.keys();
					int code = 0;
					String message = "";
					while (keys.hasNext()) {
						String key = keys.next();

						if (key.equalsIgnoreCase("code"))
							code = jObject.optInt(key);
						else if (key.equalsIgnoreCase("message"))
							message = jObject.optString(key);
					}

					Debug.log("# CODE: " + code);
					if (code == HttpStatus.SC_OK)
						logoutCode = code;
					else {
						logoutCode = 0;

						final int errCode = code;
						final String errMessage = message;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								onLogoutErrorAlert(errCode, errMessage);
							}
						});
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
