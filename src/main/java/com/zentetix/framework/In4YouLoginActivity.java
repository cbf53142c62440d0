/*
 * Shows a login popup that takes an account and password and posts them, along with app id,
 * location, GCM registration id and language fields, to a remote auth endpoint.
 * onCreateContentView styles the popup and wires three paths. Login runs executeLogin, which
 * checks the fields and starts a LoginAuthTask. Skip either returns to the caller or reopens the
 * booking pager. The bottom message may open password recovery. The task's onPostExecute reads
 * code, token and uniqid from the JSON reply; on success it stores the token through
 * startTargetActivity, and on failure it shows the inline error via handleResult. A static
 * reference and ActivitiesHolder.iPops track the live instance until onDestroy clears them.
 */
package com.zentetix.framework;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.android.gcm.GCMRegistrar;
import com.zentetix.framework.utils.Debug;
import com.zentetix.framework.utils.LocaleUtils;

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
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class In4YouLoginActivity extends ZenteTixActivity {
	/**
	 * Task currently in flight, if any. A new login cancels the previous one, and onDestroy
	 * cancels it too, so a cancelled task's onPostExecute never runs against this screen.
	 */
	private LoginAuthTask authTask;
	private CustomButton loginBtn;
	private TextView eMessage;
	private CustomButton skipLoginBtn;
	/**
	 * Last created instance, returned by getIn4YouLoginActivity2. onDestroy clears it only while
	 * it still points at the dying instance, so a newer screen's reference survives an older one's
	 * destruction.
	 */
	private static In4YouLoginActivity in4uActivity;
    private CustomButton pwdRecoverBtn;
    private ClearableEditText user;
    private ClearableEditText pwd;
    /**
     * Read from the fromBookingDetail extra and used only on the skip path, where it sets
     * skipped_from_detail.
     */
    private boolean isFromBookingDetailView;
    /**
     * Read from the needOnlyToken extra. When true, startNextActivity opens nothing, and skip
     * simply returns to the previous screen.
     */
    private boolean needOnlyToken;
    private View mView;
    /**
     * Request code for password recovery. A RESULT_OK reply for it in onActivityResult closes this
     * screen.
     */
    private static final int PASSWORD_RECOVER_CODE = 99;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.in4you_login_layout);

        in4uActivity = this;

        isFromBookingDetailView = getIntent().getBooleanExtra("fromBookingDetail", false);
        needOnlyToken = getIntent().getBooleanExtra("needOnlyToken", false);

		ActivitiesHolder.iPops.add(in4uActivity);
        mView = findViewById(R.id.in4u_view_login);
        // activity is the inherited field; setupUI only gets the root view, so taps on the popup
        // background hide the keyboard.
        setupUI(mView, activity);

		hideProgressDialog();
		
		// Called after setContentView because it looks up the views of this layout.
		onCreateContentView();
	}

    /**
     * Affects only the given view, not its children. For a view that is neither EditText nor
     * Button, every touch hides the soft keyboard and is consumed by returning true. For an
     * EditText or Button the listener returns false, so normal touch handling continues.
     */
    private static void setupUI(View view, final Activity activity) {
        if (!(view instanceof EditText) && !(view instanceof Button)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    Utils.hideSoftKeyboard(activity);
                    return true;
                }
            });
        } else {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            });
        }
    }

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}


	/**
	 * Everything runs in one try, so a NumberFormatException, such as from a non-numeric bottom
	 * message text size, stops the remaining setup and leaves the later buttons without listeners.
	 */
	@Override
	public void onCreateContentView() {
		try {
			// popup container
			int popFill = ColorParser.parseColor("ffffff");
			// The popup and the bottom button group use the same fill, border and radius arguments
			// and differ only in the last shape argument.
			GradientDrawable gdPops = CustomGradientDrawable
					.getShapedDrawable(12, popFill, 0xff888888, 0,null);
			LinearLayout popup = (LinearLayout) findViewById(R.id.pops);
			popup.setBackgroundDrawable(gdPops);

			// bottom buttons group
			int btnGroupFill = ColorParser.parseColor("ffffff");
			final GradientDrawable gdBtmMessage = CustomGradientDrawable
					.getShapedDrawable(12, btnGroupFill, 0xff888888, 0,"round_bottom");
			LinearLayout btmBtnGroup = (LinearLayout) findViewById(R.id.btnGroup);
			btmBtnGroup.setBackgroundDrawable(gdBtmMessage);

			// bottom messsage
			TextView btmMessage = (TextView) findViewById(R.id.btmMessage);
			// The font is applied only when its key exists, but the text color below is applied
			// unconditionally.
			if (IPConstants.app_settings.containsKey("inforyou_login_bottom_message_font_android")) {
				final Typeface tvTitleTypeface = FontManager.getInstance(this).getFont(IPConstants.getKeySafely("inforyou_login_bottom_message_font_android"));
				btmMessage.setTypeface(tvTitleTypeface);
			}
			if (IPConstants.app_settings.containsKey("inforyou_login_bottom_message_text_size")) {
				btmMessage.setTextSize(Float.valueOf(IPConstants.app_settings.get("inforyou_login_bottom_message_text_size")));
			}
			btmMessage.setTextColor(ColorParser.parseColor(IPConstants.app_settings
					.get("inforyou_login_bottom_message_text_color")));

            // The recovery link is offered only when the app id equals APP_ID_PLACEHOLDER;
            // otherwise the bottom message keeps its layout text and has no click handler.
            if (MainApplication.getResourceDescriptor().getUser_id().equalsIgnoreCase("APP_ID_PLACEHOLDER")) {

                btmMessage.setText(R.string.recover_password);
                btmMessage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = NavigationFactory.getInstance().getIntentByInstance(In4YouLoginActivity.this, "recover_pwd");
                        Utils.copyBundleValue("isChild", true, intent);

                        // Started for a result so that a successful recovery can close this screen
                        // in onActivityResult.
                        if ( intent != null){
                            NavigationFactory
                                    .getInstance()
                                    .startActivityForResultAfterPermissionRequests(In4YouLoginActivity.this,
                                            intent, PASSWORD_RECOVER_CODE);
                        }

                    }
                });
            }

			// login button
			loginBtn = (CustomButton) mView.findViewById(R.id.btnLogin);
            loginBtn.setBackgroundStateColors("inforyou_login", true, false);

            // Text color is set only when the key exists and getKeySafely returns non-null.
            if (IPConstants.app_settings.containsKey("inforyou_login_btn_text_color")
                    && IPConstants.getKeySafely("inforyou_login_btn_text_color") != null) {
                int text_color = ColorParser.parseColor(IPConstants.app_settings.get("inforyou_login_btn_text_color"));
                loginBtn.setTextColor(text_color);
            }

            loginBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Debug.log("# LOGIN BUTTON CLICKED");

                    // Both skip markers are cleared as soon as a real login is attempted, even if
                    // the attempt then fails validation or the server rejects it.
                    mAppPreference.removeString("skip_login");
                    mAppPreference.removeString("skipped_from_detail");

					Debug.log("# user : " + user.getText().toString());

					if (user != null && pwd != null) {
						String username = user.getText().toString().toLowerCase().trim();
						String password = pwd.getText().toString();
						executeLogin(username, password);
					} else {
						Debug.log("# CUSTOMBUTTONS ARE NULL");
					}
				}
			});

            // error message text view
			eMessage = (TextView) mView.findViewById(R.id.error_message);
			int stroke = ColorParser.parseColor("F3F5C6");
			GradientDrawable gdError = CustomGradientDrawable
					.getShapedDrawable(4, stroke, 0xff888888, 1,null);
			eMessage.setBackgroundDrawable(gdError);

            // Edit Text Fields
            user = (ClearableEditText) mView.findViewById(R.id.etAccount);
            pwd = (ClearableEditText) mView.findViewById(R.id.etPwd);

            // onStop writes user_name, so the last typed account is prefilled and focus goes to
            // the password field. With no saved value, the cursor is placed at the end of the
            // account field instead.
            String user_name = mAppPreference.getString("user_name");
            if (Utils.isNotEmpty(user_name)) {
                user.setText(user_name);
                pwd.requestFocus();
            } else {
                user.setSelectionToEnd();
                user.requestFocus();
            }

            // skip login button
			skipLoginBtn = (CustomButton) mView.findViewById(R.id.btnSkipLogin);
			skipLoginBtn.setVisibility(View.VISIBLE);
            skipLoginBtn.setBackgroundStateColors("inforyou_login_skip", true, false);
            if (IPConstants.app_settings.containsKey("skip_btn_text_color")
                    && IPConstants.getKeySafely("skip_btn_text_color") != null) {
                int text_color = ColorParser.parseColor(IPConstants.getKeySafely("skip_btn_text_color"));
                skipLoginBtn.setTextColor(text_color);
            }

			skipLoginBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						if (view != null) {
                            String onClickLogin = mAppPreference.getString("on_click_popup");

                            // If onClickLogin is not null, that means user clicked on some contents which required login
                            // Here we just skip login process and navigate to that particular contents
                            if (Utils.isNotEmpty(onClickLogin) || needOnlyToken) {

                                // If the user skipped to navigate to a particular booking detail view, then we set this value
                                // So that it will not show the ordering list view again. Directly navigates to the intended booking detail view
                                if (isFromBookingDetailView) {
                                    mAppPreference.putString("skipped_from_detail", "yes");
                                }

                                // Going back closes this screen and reveals the caller rather than
                                // opening the booking pager.
                                onBackPressed();

                            } else { // Otherwise, navigate to the next activity
                                // On this branch needOnlyToken is false, so after open booking
                                // pagers are finished, a new one opens only if the starting intent
                                // had fromBookingView set.
                                finishBookingViewPagers();
                                startNextActivity();
                            }

							// skip_login is written on both branches after navigation has been
							// started, and finishPopups is then called.
							mAppPreference.putString("skip_login", "yes");
							finishPopups();
						}
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
				}
			});
		} catch (NumberFormatException e1) {
			e1.printStackTrace();
		}
	}

    /**
     * Builds the form fields before validating and logs each one, with the password masked. It
     * then stops at the first empty field, account before password, and shows an inline error.
     * With a network connection, any running task is cancelled and a new one is started on the
     * thread pool executor, so it is not queued behind other AsyncTasks; without one, a Wi-Fi
     * alert is shown instead.
     */
    private void executeLogin(String username, String password) {
        Debug.log("# LAUNCHING LOGIN TASK");

        HashMap<String, String> data = new HashMap<String, String>();
        data.put("usr", username);
        data.put("pwd", password);
        data.put("appid", MainApplication.getResourceDescriptor().getUser_id());
        data.put("location_id", mAppPreference.getString("default_location"));
        data.put("dtoken", GCMRegistrar.getRegistrationId(getActivity()));
        data.put("lang", LocaleUtils.getInstance().getLocale(this).getLanguage());
        data.put("ccode", LocaleUtils.getInstance().getLocale(this).getLanguage());


        // HashMap iteration order is unspecified, so the logged parameter order can vary between
        // runs.
        for (Map.Entry<String, String> entry : data.entrySet()) {
            // never write the password to the log
            Debug.log("# LOGIN PARAM {" + entry.getKey() + ", "
                    + ("pwd".equals(entry.getKey()) ? "***" : entry.getValue()) + "}");
        }

        try {
            if (user.checkEmpty()) {
                user.setError(R.string.lg_input_email_empty);
            }else if (pwd.checkEmpty()) {
                pwd.setError(R.string.lg_input_pwd_empty);
            } else {
                if (haveNetConnection()) {
                    if (authTask != null) {
                        authTask.cancel(true);
                    }
                    // The URL reaches doInBackground as params[0], while the form data reaches the
                    // task through its constructor.
                    authTask = (LoginAuthTask) new LoginAuthTask(data).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://api.login-service.example/auth/doin4ulogin.php?");
                }else {
                    showAlertBoxForWIFI();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Shows a modal dialog titled with the error code. Nothing is shown for a null or empty
     * message, and the single cancel button only dismisses the dialog.
     */
    private void onErrorAlert(int code, String message) {
        try {
            if (!TextUtils.isEmpty(message)) {
                AlertDialog.Builder deniedDialog = new AlertDialog.Builder(this);
                deniedDialog.setTitle(getString(R.string.error_code) + " " + code);
                deniedDialog.setMessage(message);
                deniedDialog.setIcon(R.drawable.icon_alert);
                deniedDialog.setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.cancel();
                            }
                        }
                );
                deniedDialog.show();
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the submitted account and password under inforu_username and inforu_passwrod, only
     * when both keys are present; it is called only after a successful reply.
     */
    private void saveInforUCredentials(HashMap<String, String> mData) {
        if (mData != null && mData.size() > 0 && mData.containsKey("usr") && mData.containsKey("pwd")) {
            mAppPreference.putString("inforu_username", mData.get("usr"));
            mAppPreference.putString("inforu_passwrod", mData.get("pwd"));
        }
    }

    /**
     * Runs one form POST off the main thread. doInBackground catches every exception and then
     * returns an empty string, which onPostExecute treats as a failed login.
     */
    private class LoginAuthTask extends AsyncTask<String, String, String> {
        private HashMap<String, String> mData = null;

        public LoginAuthTask(HashMap<String, String> data) {
            this.mData = data;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Debug.log("# LOGIN AUTH TASK ON PRE EXECUTE");
            // The progress dialog is shown on the UI thread before the request. It is hidden
            // either in the success branch or by handleResult.
            showProgressDialogWithArgs(getResources().getString(R.string.inforyou_login),
                    getResources().getString(R.string.login_progress_text));
        }

        @Override
        protected String doInBackground(String... params) {
            Debug.log("# LOGIN AUTH TASK DO IN BACKGROUND");
            // Create a new HttpClient and Post Header
            HttpParams httpParameters = new BasicHttpParams();
            // Connect and socket-read timeouts are both 20000 ms, so a stalled server ends the
            // attempt after about 20 seconds per phase. TCP_NODELAY disables Nagle batching for
            // this small request.
            HttpConnectionParams.setConnectionTimeout(httpParameters, 20000);
            HttpConnectionParams.setSoTimeout(httpParameters, 20000);
            HttpConnectionParams.setTcpNoDelay(httpParameters, true);
            DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);
            HttpPost httppost = new HttpPost(params[0]);
            String result = "";

            try {
                if (mData != null) {
                    // Build the form parameters
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

                    for (Map.Entry<String, String> entry : mData.entrySet()) {
                        nameValuePairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
                    }

                    // The fields are sent as an application/x-www-form-urlencoded body.
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                    // Execute HTTP Post Request
                    try {
                        HttpResponse response = ((HttpClient) httpclient).execute(httppost);
                        // The body is read whatever the HTTP status is; success is judged only
                        // from the JSON code and token fields.
                        result = EntityUtils.toString(response.getEntity());
                        Debug.log("# RESPONSE: " + result);
                    } catch (UnknownHostException e) {
                        e.printStackTrace();
                    }
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Shutting down the connection manager in finally releases its connections on the
                // success path and on every failure path.
                httpclient.getConnectionManager().shutdown();
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            Debug.log("# LOGIN AUTH TASK ON POST EXECUTE : " + result);

            String token = null;
            boolean authError = false;
            int code = 0;
            JSONObject jObject;

            // An empty result means the request failed or returned nothing, so it goes straight to
            // the inline error.
            if (Utils.isNotEmpty(result)) {
                // try parse the string to a JSON object
                try {
                    jObject = new JSONObject(result);
                    Iterator keys = jObject.keys();
                    String customerid = null;
                    // Keys are matched case-insensitively, in whatever order JSONObject yields
                    // them; only code, token and uniqid are used, and all other keys are ignored.
                    while (keys.hasNext()) {
                        String key = keys.next().toString();
                        String value = jObject.optString(key);
                        if (key.equalsIgnoreCase("code")) {
                            // code is parsed as a float and then truncated, so 200, 200.0 and a
                            // quoted "200" all count as success; for example 401.0 becomes 401,
                            // which shows the alert.
                            float float_code = Float.parseFloat(value);
                            code = (int) float_code;
                            // If the code key is absent, code stays 0, this check never runs, and
                            // the token check alone decides the outcome.
                            if (code != 200) {
                                String message = jObject.optString("message");
                                Debug.log("# AN ERROR HAS OCCURRED : code : " + code + ", message : " + message);

                                // Generate an alert and show to the screen
                                onErrorAlert(code, message);
                                authError = true;
                            }
                        } else if (key.equalsIgnoreCase("token")) {
                            token = value;
                        } else if (key.equalsIgnoreCase("uniqid")) {
                            customerid = value;
                        }
                    }

                    // The customer id is saved whenever it is longer than one character, even if
                    // the login otherwise fails.
                    if (customerid != null && customerid.length() > 1) {
                        // Save customer id
                        mAppPreference.putString("customerid", customerid);
                    }

                    // A null token or one of a single character is treated as missing.
                    if (token == null || token.length() <= 1) {
                        // A missing token means the login failed
                        authError = true;
                    }

                    if (!authError) {
                        Debug.log("# LOGIN RESPONSE: " + jObject.toString());
                        // The progress dialog is hidden here because handleResult, which would
                        // otherwise hide it, is not called on success.
                        hideProgressDialog();
                        // Now save username and password
                        saveInforUCredentials(mData);
                        startTargetActivity(token);
                    } else {
                        // An empty alertType makes handleResult show the inline error text rather
                        // than a toast.
                        handleResult("noGo", "");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    handleResult("noGo", "");
                }

            } else {
                handleResult("noGo", "");
            }
        }
    }

	/**
	 * Hides the error text, stores the token under auth_success, finishes open booking pagers,
	 * possibly opens a new one, then closes popups. Any exception is only printed, so the later
	 * steps may not run.
	 */
	private void startTargetActivity(String token) {
		try {
			if (eMessage != null) {
				eMessage.setVisibility(View.GONE);
			}
			mAppPreference.putString("auth_success", token);
            finishBookingViewPagers();
			startNextActivity();
			finishPopups();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * Opens the booking pager only when needOnlyToken is false and the starting intent carried
     * fromBookingView set to true; otherwise it starts nothing.
     */
    private void startNextActivity() {
        if (!needOnlyToken) {
            if (getIntent() != null && getIntent().getBooleanExtra("fromBookingView", false)) {
                startBookingViewPagerActivity();
            }
        }
    }

    private void startBookingViewPagerActivity() {
        Intent intent = new Intent(getActivity(), BookingViewPagerActivity.class);
        // Every extra of the starting intent is copied, so the pager receives the same booking
        // context, plus the isChild flag.
        intent.putExtras(getIntent());
        Utils.copyBundleValue("isChild", true, intent);
        NavigationFactory.getInstance().startActivityAfterPermissionRequests(this, intent);
    }

	/**
	 * Always hides the progress dialog, and only the result noGo has any further effect. alertType
	 * tvtoast shows a short toast; any other alertType shows the inline error view.
	 */
	public void handleResult(String result, String alertType) {
		hideProgressDialog();

		if (result.equalsIgnoreCase("noGo")) {
			if (alertType.equalsIgnoreCase("tvtoast")) {
				Toast.makeText(getActivity(), getString(R.string.login_failure_toast), Toast.LENGTH_SHORT).show();
			} else {
				if (eMessage != null) {
					eMessage.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	@Override
	public Activity getActivity() {
        // Returns the inherited activity field when it is set, otherwise this instance.
        return activity != null ? activity : this;
	}

	/**
	 * Returns null after the tracked instance is destroyed, or a newer instance if another one was
	 * created since.
	 */
	public static In4YouLoginActivity getIn4YouLoginActivity2() {
		return in4uActivity;
	}

	@Override
	protected void onDestroy() {
		// Cancelling the task here stops its onPostExecute from touching dialogs and views of a
		// destroyed screen.
		if (authTask != null) {
			authTask.cancel(true);
		}
		if (in4uActivity == this) {
			in4uActivity = null;
		}
		ActivitiesHolder.iPops.remove(this);
		super.onDestroy();
	}
	
	@Override
	protected void onStop() {
		// Ends the Flurry session that onStart began through Utils.registerFlurryAgent.
		FlurryAgent.onEndSession(this);
		if (mAppPreference != null) {
			if(user!=null){
				// Saving the typed account on every stop lets the next onCreateContentView prefill
				// it.
				mAppPreference.putString("user_name", user.getText().toString());
			}
			// The value written is the key name itself, on every stop, whether or not a login
			// happened.
			mAppPreference.putString("in4u_login_status",
					"in4u_login_status");
		}
		super.onStop();
	}

	@Override
	protected void onStart() {
		super.onStart();
		Utils.registerFlurryAgent(this);
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == PASSWORD_RECOVER_CODE && resultCode == Activity.RESULT_OK) {
            onBackPressed();
        }
    }
}
