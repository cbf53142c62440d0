/*
 * Builds a form for linking a card to an account: a scan button, a white box holding card number,
 * email and password fields, and a send button, all made in code. Scan asks for the camera
 * permission group and, when granted, opens a barcode scanner whose result fills the card field in
 * onActivityResult. Send validates the fields and starts a CardLinkRequest, which posts the values
 * as form parameters and turns the JSON reply into a dialog. On success the activity returns the
 * typed email and password to its caller and finishes. The locked flag ties each scan launch to
 * the one result it expects, and cardLinkRequest holds the latest task so a running one can be
 * cancelled.
 */
package com.zentetix.framework;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.integration.android.IntentIntegrator;
import com.zentetix.framework.permissions.Permission;
import com.zentetix.framework.permissions.PermissionManager;
import com.zentetix.framework.permissions.ResponseCallback;
import com.zentetix.framework.utils.Debug;
import com.zentetix.framework.utils.EmailUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class LinkACardActivity extends ZenteTixActivity {

	private View view;
	private LinearLayout inner;
	private ImageView backgroundImage;
	private TextView navBarTitle;
	
	private TextView scanACard;
	private LinearLayout editContainer;
	private EditText cardEditText;
	private EditText emailEditText;
	private EditText passwordEditText;
	private TextView send;
	
	/**
	 * Starts true and is cleared only just after a scan is launched; onActivityResult ignores any
	 * result while it is true and sets it back on the first result it handles.
	 */
	private boolean locked = true;
	
	/**
	 * Latest card-link task, or null before the first send; checked so a task still running is
	 * cancelled before a new one starts.
	 */
	private CardLinkRequest cardLinkRequest = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Written into the launching intent before super.onCreate runs, so the value is already
		// present while the base class creates the activity.
		Utils.copyBundleValue("isChild", true, this.getIntent());
		super.onCreate(savedInstanceState);
		locked = true;
		// The returned view is the root that the inner container and background image are looked
		// up from below.
		view = setContentView(R.layout.link_a_card_activity, R.id.container);
		inner = (LinearLayout) view.findViewById(R.id.inner);
		backgroundImage = (ImageView) view.findViewById(R.id.background_image);
		navBarTitle = getNavBarTextView();
		// Must come after the lookups above, since building the content sets text and children on
		// navBarTitle, backgroundImage and inner.
		onCreateContentView();
	}

	@Override
	public void onCreateContentView() {
		// Pixel offsets from dimension resources; each button and field gets default_margin side
		// padding and default_margin plus default_margin_tiny above and below.
		final int default_margin = getResources().getDimensionPixelOffset(R.dimen.default_margin);
		final int default_margin_small = getResources().getDimensionPixelOffset(R.dimen.default_margin_small);
		final int default_margin_tiny = getResources().getDimensionPixelOffset(R.dimen.default_margin_tiny);

		navBarTitle.setText(getResources().getString(R.string.link_a_card).toUpperCase());
		backgroundImage.setBackgroundColor(0xFFEFEFEF);

		// Children are added to inner in the order scan button, field box, send button, which is
		// their order on screen.
		scanACard = new TextView(this);
		LinearLayout.LayoutParams scanACardParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		scanACardParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
		scanACardParams.leftMargin = default_margin;
		scanACardParams.rightMargin= default_margin;
		scanACardParams.topMargin = default_margin * 2;
		scanACardParams.bottomMargin = default_margin;
		scanACard.setLayoutParams(scanACardParams);
		scanACard.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		scanACard.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		scanACard.setMaxLines(1);
		scanACard.setSingleLine(true);
		scanACard.setText(getResources().getString(R.string.scan_your_card).toUpperCase());
		scanACard.setTextColor(0xFFFFFFFF);
		scanACard.setBackgroundDrawable(Utils.getCustomDrawable(this, 0xFF333333, 0xFF222222, 0, 0.0f, 1.0f, 0.0f));
		scanACard.setTypeface(FontManager.getInstance(this).getFont("ProximaNovaA-Light"));
		scanACard.setPadding(default_margin, default_margin+default_margin_tiny, default_margin, default_margin+default_margin_tiny);
		scanACard.setOnClickListener(scanACardClickListener);
		inner.addView(scanACard);
		
		editContainer = new LinearLayout(this);
		LinearLayout.LayoutParams editContainerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		editContainerParams.topMargin = default_margin;
		editContainerParams.leftMargin = default_margin;
		editContainerParams.rightMargin= default_margin;
		editContainer.setLayoutParams(editContainerParams);
		editContainer.setOrientation(LinearLayout.VERTICAL);
		// The box stacks the three fields vertically with a thin separator between each pair.
		editContainer.setBackgroundDrawable(Utils.getCustomDrawable(this, 0xFFFFFFFF, 0xFFFFFFFF, 0xFFFFFFFF, 0.0f, 1.0f, 0.0f));
		inner.addView(editContainer);

		cardEditText = new EditText(this);
		LinearLayout.LayoutParams cardEditTextParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		cardEditTextParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
		cardEditText.setLayoutParams(cardEditTextParams);
		cardEditText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		cardEditText.setBackgroundColor(Color.TRANSPARENT);
		cardEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		cardEditText.setMaxLines(1);
		cardEditText.setSingleLine(true);
		// NEXT on the card and email fields moves the keyboard to the following field; the
		// password field uses DONE as the last one.
		cardEditText.setImeOptions(EditorInfo.IME_ACTION_NEXT); 
		// Phone input class brings up a number-style keypad for typing the card number.
		cardEditText.setInputType(InputType.TYPE_CLASS_PHONE); 
		cardEditText.setHint(getResources().getString(R.string.card_hint)); 
		cardEditText.setTextColor(0xFF000000);
		cardEditText.setHintTextColor(0xFFAFAFAF);
		cardEditText.setPadding(default_margin, default_margin+default_margin_tiny, default_margin, default_margin+default_margin_tiny);
		cardEditText.setTypeface(FontManager.getInstance(this).getFont("ProximaNovaA-Light"));
		editContainer.addView(cardEditText);
	
		View separator1View = new View(this);
		// Height is the display density truncated to whole pixels, about one dp: density 2.0 gives
		// a 2 px line, density 1.5 gives 1 px.
		LinearLayout.LayoutParams separator1ViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)getResources().getDisplayMetrics().density);
		separator1View.setLayoutParams(separator1ViewParams);
		separator1View.setBackgroundColor(0xFFEFEFEF);
		editContainer.addView(separator1View);

		emailEditText = new EditText(this);
		LinearLayout.LayoutParams emailEditTextParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		emailEditTextParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
		emailEditText.setLayoutParams(emailEditTextParams);
		emailEditText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		emailEditText.setBackgroundColor(Color.TRANSPARENT);
		emailEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		emailEditText.setMaxLines(1);
		emailEditText.setSingleLine(true);
		emailEditText.setImeOptions(EditorInfo.IME_ACTION_NEXT); 
		emailEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS); 
		emailEditText.setHint(getResources().getString(R.string.email_hint)); 
		emailEditText.setTextColor(0xFF000000);
		emailEditText.setHintTextColor(0xFFAFAFAF);
		emailEditText.setPadding(default_margin, default_margin+default_margin_tiny, default_margin, default_margin+default_margin_tiny);
		emailEditText.setTypeface(FontManager.getInstance(this).getFont("ProximaNovaA-Light"));
		editContainer.addView(emailEditText);

		View separator2View = new View(this);
		LinearLayout.LayoutParams separator2ViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)getResources().getDisplayMetrics().density);
		separator2View.setLayoutParams(separator2ViewParams);
		separator2View.setBackgroundColor(0xFFEFEFEF);
		editContainer.addView(separator2View);

		passwordEditText = new EditText(this);
		LinearLayout.LayoutParams passwordEditTextParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		passwordEditTextParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
		passwordEditText.setLayoutParams(passwordEditTextParams);
		passwordEditText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		passwordEditText.setBackgroundColor(Color.TRANSPARENT);
		passwordEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		passwordEditText.setMaxLines(1);
		passwordEditText.setSingleLine(true);
		passwordEditText.setImeOptions(EditorInfo.IME_ACTION_DONE); 
		// The password variation masks the typed characters.
		passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD); 
		passwordEditText.setHint(getResources().getString(R.string.password_hint)); 
		passwordEditText.setTextColor(0xFF000000);
		passwordEditText.setHintTextColor(0xFFAFAFAF);
		passwordEditText.setPadding(default_margin, default_margin+default_margin_tiny, default_margin, default_margin+default_margin_tiny);
		passwordEditText.setTypeface(FontManager.getInstance(this).getFont("ProximaNovaA-Light"));
		editContainer.addView(passwordEditText);
		
		send = new TextView(this);
		LinearLayout.LayoutParams sendParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		sendParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
		sendParams.leftMargin = default_margin;
		sendParams.rightMargin= default_margin;
		sendParams.topMargin = default_margin;
		send.setLayoutParams(sendParams);
		send.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		send.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		send.setMaxLines(1);
		send.setSingleLine(true);
		send.setText("INVIA");
		send.setTextColor(0xFFFFFFFF);
		send.setBackgroundDrawable(Utils.getCustomDrawable(this, 0xFFD20022, 0xFFC20012, 0, 0.0f, 1.0f, 0.0f));
		send.setTypeface(FontManager.getInstance(this).getFont("ProximaNovaA-Light"));
		send.setPadding(default_margin, default_margin+default_margin_tiny, default_margin, default_margin+default_margin_tiny);
		send.setOnClickListener(sendClickListener);
		inner.addView(send);
		
		// Dismisses any progress dialog so the form starts with none showing.
		hideProgressDialog();
	}
	
	/**
	 * Requests the camera permission group; the callback launches the scanner only when at least
	 * one permission is granted, and does nothing on full denial. Exceptions from building the
	 * request are printed and swallowed.
	 */
	private View.OnClickListener scanACardClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			try{
				PermissionManager.getInstance().buildRequest(BaseAppActivity.activity, new String[]{"android.permission-group.CAMERA"}, new ResponseCallback() {
					@Override
					public void onResponseReady(final ArrayList<String> groups_requested, final ArrayList<Permission> permissions_granted, final ArrayList<Permission> permissions_denied) {
						if(permissions_granted.size() > 0){
							IntentIntegrator integrator = new IntentIntegrator(LinkACardActivity.this);
							integrator.setCaptureActivity(BarCodeActivity.class);
							integrator.setPrompt("Scannerizza un Barcode");
							integrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
							// Camera id 0 selects the first camera the device lists.
							integrator.setCameraId(0);
							integrator.setBeepEnabled(true);
							integrator.setOrientationLocked(true);
							integrator.initiateScan();
							// Cleared only after the scan is started, so the next onActivityResult
							// is treated as this scan's result.
							locked = false;
						}
					}
				});
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * The progress dialog is shown before validation; each failing check shows an alert through
	 * showAlertWithText, which hides that dialog again.
	 */
	private View.OnClickListener sendClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			hideSoftKeyboard();
			showProgressDialogWithArgs(getResources().getString(R.string.data_sending_text), getResources().getString(R.string.login_progress_text));
			// A length of one or less counts as missing, so both "" and "5" are rejected while
			// "51" passes; the email and password checks use the same rule.
			if(cardEditText.getEditableText().toString().length() <= 1){
				showAlertWithText(getResources().getString(R.string.warning), "Inserisci il numero della carta");
			}else if(emailEditText.getEditableText().toString().length() <= 1){
				showAlertWithText(getResources().getString(R.string.warning), getResources().getString(R.string.email_hint));
			}else if(!EmailUtils.isValidAddress(emailEditText.getEditableText().toString())){
				showAlertWithText(getResources().getString(R.string.warning), getResources().getString(R.string.email_field_error));
			}else if(passwordEditText.getEditableText().toString().length() <= 1){
				showAlertWithText(getResources().getString(R.string.warning), getResources().getString(R.string.password_hint));
			}else{
				Debug.log("# ALL DATA IS VALID. I'LL PROCEED WITH CARD LINKING.");
				// Only a task in RUNNING state is cancelled with interruption allowed; a finished
				// or pending one is simply replaced by the new task.
				if(cardLinkRequest != null && cardLinkRequest.getStatus() == AsyncTask.Status.RUNNING){
					cardLinkRequest.cancel(true);
				}
				cardLinkRequest = new CardLinkRequest(LinkACardActivity.this, cardEditText.getEditableText().toString(), emailEditText.getEditableText().toString(), passwordEditText.getEditableText().toString());
				// The thread-pool executor lets this task run in parallel rather than queueing
				// behind other tasks on the default serial executor.
				cardLinkRequest.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});
			}
		}
	};
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results that arrive while locked are neither read nor passed to the superclass.
		if(!locked){
			locked = true;
			if(resultCode == RESULT_OK){
				try{
					// SCAN_RESULT is the extra under which the ZXing scanner returns the decoded
					// text.
					HashMap<String, Object> values = Utils.getBundleValues(data);
					if(values.containsKey("SCAN_RESULT") && values.get("SCAN_RESULT") != null && cardEditText != null){
						cardEditText.setText(values.get("SCAN_RESULT").toString());
						// After filling the card number, focus jumps to the first field still
						// holding one character or fewer: email first, then password; if both are
						// filled, focus stays where it was.
						if(emailEditText.getEditableText().toString().length() <= 1){
							emailEditText.requestFocus();
						}else{
							if(passwordEditText.getEditableText().toString().length() <= 1){
								passwordEditText.requestFocus();
							}
						}
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * Hides the progress dialog first so the alert is not shown over it; a null title or message
	 * is left off, and OK only closes the dialog.
	 */
	private void showAlertWithText(final String title, final String message){
		hideProgressDialog();
		AlertDialog.Builder customdialog = new AlertDialog.Builder(this);
		if(title != null){
			customdialog.setTitle(title);
		}
		if(message != null){
			customdialog.setMessage(message);
		}
		customdialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});
		customdialog.show();
	}

	private void hideSoftKeyboard(){
	    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
	    // The root view's window token identifies the window whose soft keyboard is closed.
	    inputMethodManager.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
	}
	
	//	############################################################
	//	CARD LINKING
	//	############################################################
	
	class CardLinkRequest extends AsyncTask<Void, Void, Void> implements HttpBackgroundThread.OnDownloadListener{ 
		
		/**
		 * Stored to hand to HttpBackgroundThread; as a non-static inner class the task also
		 * reaches the outer activity's fields and dialogs directly through LinkACardActivity.this.
		 */
		private LinkACardActivity activity = null;
		private String url = null; 
		private String appid = null;
		private String card = null;
		private String usr = null;
		private String pwd = null;
		private ArrayList<NameValuePair> params = null;

		private HttpBackgroundThread httpBackgroundThread = null;
		
		/**
		 * Only stores the inputs; the parameter list is built later in onPreExecute on the main
		 * thread.
		 */
		public CardLinkRequest(final LinkACardActivity activity, final String card, final String usr, final String pwd){
			this.activity = activity;
			this.card = card;
			this.usr = usr;
			this.pwd = pwd;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			this.url = "https://api.cardservice.example/auth/claimcard.php";
			this.appid = MainApplication.getResourceDescriptor().getUser_id();
			params = new ArrayList<NameValuePair>();
			// Each parameter is added only when non-null and longer than one character, so a value
			// of length zero or one is left out of the request entirely.
			if(appid != null && appid.length() > 1){
				params.add(new BasicNameValuePair("appid", appid));
			}
			if(usr != null && usr.length() > 1){
				params.add(new BasicNameValuePair("usr", usr));
			}
			if(pwd != null && pwd.length() > 1){
				// The password goes out as its Md5Encoder encoding, not as typed.
				params.add(new BasicNameValuePair("pwd", Md5Encoder.encode(pwd)));
			}
			if(card != null && card.length() > 1){
				// The card number is sent under the external_sw_id key.
				params.add(new BasicNameValuePair("external_sw_id", card));
			}
			Debug.log("# FINAL URL TO CALL IS : " + this.url);
			// Shows the progress dialog again with the same texts as the send listener, in case it
			// was dismissed in between.
			showProgressDialogWithArgs(getResources().getString(R.string.data_sending_text), getResources().getString(R.string.login_progress_text));
		}
		
		@Override
		protected Void doInBackground(Void... arg0) {
			// run() is called directly, so the request executes on this task's worker thread; the
			// callbacks below may therefore arrive off the main thread, which is why they post UI
			// work to a main-looper Handler.
			httpBackgroundThread = new HttpBackgroundThread(activity, this.url, this);
			httpBackgroundThread.setTag("POST");
			httpBackgroundThread.setReq_mode(HttpBackgroundThread.REQUEST_POST_MODE);
			httpBackgroundThread.setResp_type(HttpBackgroundThread.RESPONSE_TYPE_JSON);
			// The activity already shows its own progress dialog, so the request is set not to
			// show one.
			httpBackgroundThread.setShowDialog(false);
			httpBackgroundThread.setPostParams(params);
			httpBackgroundThread.run();
			// Nothing is returned; the outcome is handled in the listener callbacks, and
			// onPostExecute adds nothing beyond the superclass.
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}

		@Override
		public void onImageDownloadComplete(final ResponseObject responseObject, final int array_size, final int actual_pos, final Class<?> object, final String url, final String id) {
			// This request asks for a JSON response, so the image callback only logs.
			Debug.log("# CALLBACK ! onImageDownloadComplete");
		}

		@Override
		public void onJSONDownloadListener(final ResponseObject responseObject, final Class<?> object, final String url, final String id){
			Debug.log("# CALLBACK ! onJSONDownloadListener");
			// With no input stream, no alert is shown; only the progress dialog is hidden at the
			// end.
			if(responseObject.getInputStream() != null){
				String response = null;
				try {
					// If reading fails, response stays null, the JSONObject constructor below
					// throws, and the catch shows the generic failure alert.
					response = Utils.inputStreamToString(responseObject.getInputStream());
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				Debug.log("# LINK CARD RESPONSE : " + response);
				
				try{

					JSONObject jsonObject = new JSONObject(response);
					// Success when the reply has no code key or its code is "200" in any letter
					// case: {"status":"ok"} succeeds, {"code":"503"} takes the error branch.
					if(!jsonObject.has("code") || jsonObject.optString("code").equalsIgnoreCase("200")){ 
			    		// Dialogs must be built on the main thread, so the success dialog is
			    		// posted to the main looper.
			    		new Handler(Looper.getMainLooper()).post(new Runnable(){
			    			public void run(){
			    				AlertDialog.Builder customdialog = new AlertDialog.Builder(LinkACardActivity.this);
								customdialog.setMessage("Carta collegata con successo.");
								customdialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										dialog.cancel();
										// On OK the caller receives the email and the password
										// exactly as typed, not the encoded form sent to the
										// server, then the activity finishes with RESULT_OK.
										Intent intent = new Intent();
										Utils.copyBundleValue("usr", emailEditText.getEditableText().toString(), intent);
										Utils.copyBundleValue("pwd", passwordEditText.getEditableText().toString(), intent);
										setResult(RESULT_OK, intent);
										finish();
									}
								});
								customdialog.show();
			    			}
			    		});
					}else{
						
						// Known codes 404, 500, 503, 506 and 510 each pick a specific message; any
						// other code, such as "400", falls to the generic connection message.
						final String code = jsonObject.optString("code");
						String message = "";
						
						if(code.equalsIgnoreCase("404")){
							message = "La card è già collegata a questo utente, effettua il login con le stesse credenziali.";
						}else if(code.equalsIgnoreCase("500")){
							message = "Encoding: object has no 'profiling' property.";
						}else if(code.equalsIgnoreCase("503")){
							// WRONG EMAIL
							message = "Non è possibile collegare la carta: l'email ed il numero di tessera specificati potrebbero essere errati.";
						}else if(code.equalsIgnoreCase("506")){
							// EMAIL ALREADY REGISTERED
							message = "Non è possibile collegare la carta: l'email è già associata ad un'altro numero di carta.";
						}else if(code.equalsIgnoreCase("510")){
							// CARD ALREADY LINKED TO SAME USER
							message = "La card è già collegata a questo utente, effettua il login o recupera la password se dovessi averla dimenticata.";
						}else{
							// GENERIC ERROR
							message = "Al momento non è possibile concludere l'operazione. Prego controllare la connessione.";
						}
						
						// message is reassigned above, so it is copied into a final local the
						// posted Runnable can capture.
						final String s = message;
						
			    		new Handler(Looper.getMainLooper()).post(new Runnable(){
			    			public void run(){
			    				showAlertWithText(getResources().getString(R.string.error), s);
			    			}
			    		});
					}
				}catch(Exception e){
					e.printStackTrace();
		    		// Any failure parsing the reply, including a null response, ends with the
		    		// generic registration failure alert.
		    		new Handler(Looper.getMainLooper()).post(new Runnable(){
		    			public void run(){
		    				showAlertWithText(getResources().getString(R.string.error), getResources().getString(R.string.registration_failed));
		    			}
		    		});
				}
			}
			// Runs on every path through the callback, including a null stream, so the dialog is
			// cleared even when no alert follows.
			hideProgressDialog();
		}

		@Override
		public void onError(final ResponseObject responseObject, final Class<?> object, final String id){
			// Both steps are posted to the main thread, hiding the dialog and then showing the
			// generic failure alert.
			new Handler(Looper.getMainLooper()).post(new Runnable(){
				public void run(){
					hideProgressDialog();
					showAlertWithText(getResources().getString(R.string.error), getResources().getString(R.string.registration_failed));
				}
			});
		}

	}

}
