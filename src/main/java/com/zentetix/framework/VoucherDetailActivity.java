/*
 * Shows one purchased voucher: a QR image of its code, the product image, title, price and
 * quantity, plus two buttons that share the voucher. onCreate binds the views with findViews and
 * reads the intent extras. With an "itemMap" extra the content is drawn at once from that map.
 * With only a "vcode" extra, a VoucherDetailTask fills detailMap from the REST service when online
 * (through parseDetailJSON) or from the local voucher table when offline, then posts
 * onCreateContentView to the UI thread. The view fields must be bound before onCreateContentView
 * runs, because it styles them directly.
 */
package com.zentetix.framework;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.zentetix.framework.social.SharePanel;
import com.zentetix.framework.utils.Debug;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public final class VoucherDetailActivity extends ZenteTixActivity {
	protected CircularImageView ivItem;
	protected TextView tvCode;
	protected TextView tvItemUniqueid;
	protected TextView tvItemTitle;
	protected TextView tvPrice;
	protected TextView tvQuntity;
	protected TextView tvShareWith;
	protected ImageView qrCodeImage;
	protected LinearLayout tv_container;
	protected RelativeLayout item_descr_layout;
	protected RelativeLayout content_container;
	protected RelativeLayout share_btns_container;
	private TextView btnFacebook;
	private TextView btnMsgShare;
	/**
	 * Width and height in pixels passed to QRCodeEncoder.encodeVCodeAsBitmap for the QR image.
	 */
	private int dimension = 360;
	private int layoutId = R.layout.vcode_qr_encode_layout;
	private int containerId = R.id.view_container;

	/**
	 * voucherUid, tokenId, status and vcode start empty and are filled from intent extras or the
	 * session; vcode drives both the QR image and the detail request.
	 */
	private String voucherUid = "";
	private String tokenId = "";
	private String status = "";
	private String vcode = "";
	/**
	 * Held so onDestroy can cancel a request still in flight.
	 */
	private VoucherDetailTask voucherDetailTask;
	/**
	 * Set only when the intent carries "itemMap"; onCreateContentView then takes the map and the
	 * currency text from intent extras instead of from detailMap and currency formatting.
	 */
	private boolean isFromIntent;

	@Override
	public void onCreate(Bundle savedBundleInstance) {
		super.onCreate(savedBundleInstance);

		detailView = setContentView(layoutId, containerId);
		setScrollView();

		// If binding fails, nothing loads and only the progress dialog is hidden.
		if (findViews()) {
			// take the tokenId from the session manager
			HashMap<String, String> loginMap = SessionProvider.sessionManager(mContext);
			// The token is read only when the session map holds more than one entry and no token
			// is set yet; setupRequest later appends it to the request URL.
			if (loginMap.size() > 1 && Utils.isEmpty(tokenId)) {
				tokenId = loginMap.get(UserData.KEY_TOKEN);
			}
			
			if (offlineBody == null) {
				offlineBody = (ErrorView) findViewById(R.id.eView);
			}

			if (getIntent().hasExtra("vcode")) {
				vcode = getIntent().getStringExtra("vcode");
			}

			if (getIntent().hasExtra("uniqueid")) {
				voucherUid = getIntent().getStringExtra("uniqueid");
			}

			if (getIntent().hasExtra("status")) {
				status = getIntent().getStringExtra("status");
			}
			// use the item map from the intent if there is one, otherwise load the voucher by vcode
			if (getIntent().hasExtra("itemMap")) {
				isFromIntent = true;
				onCreateContentView();
			} else if (getIntent().hasExtra("vcode") && Utils.isNotEmpty(vcode)) {
				// The scroll view stays hidden until the task's UI-thread runnable fills the
				// content and makes it visible again.
				showProgressDialog();
				mScrollView.setVisibility(View.GONE);
				voucherDetailTask = new VoucherDetailTask(true);
				voucherDetailTask.run(voucherDetailTask.setupRequest());
			}
		} else {
			hideProgressDialog();
		}
		if (findViewById(R.id.view_container) != null) {
			findViewById(R.id.view_container).setBackgroundColor(
					ColorParser.parseColor(IPConstants.getKeySafely("app_std_detail_scrollview_bg_color")));
		}
	}

	/**
	 * All locals below are read from detailMap as it is on entry, before the intent map may
	 * replace it further down; later reads such as the uniqueid, title and qty go to the replaced
	 * map.
	 */
	@Override
	public void onCreateContentView() {
		final String address = this.detailMap.get("address");

		final String alias = this.detailMap.get("alias");

		final String category = this.detailMap.get("category");

		final String category_id = this.detailMap.get("category_id");

		final String category_info = this.detailMap.get("category_info");

		final String city = this.detailMap.get("city");

		final String color = this.detailMap.get("color");

		final String cover_gallery = this.detailMap.get("cover_gallery");

		final String default_location = this.detailMap.get("default_location");

		final String gallerypreview = this.detailMap.get("gallerypreview");

		final String icon = this.detailMap.get("icon");

		final String email1 = this.detailMap.get("email1");

		final String email2 = this.detailMap.get("email2");

		final String image = this.detailMap.get("image");

		final String image_height = this.detailMap.get("image_height");

		final String image_width = this.detailMap.get("image_width");

		final String last_update = this.detailMap.get("last_update");

		final String lat = this.detailMap.get("lat");

		final String lng = this.detailMap.get("lng");

		final String name = this.detailMap.get("name");

		final String title = this.detailMap.get("title");

		final String phone1 = this.detailMap.get("phone1");

		final String phone2 = this.detailMap.get("phone2");

		final String phone3 = this.detailMap.get("phone3");

		final String rating = this.detailMap.get("rating");

		final String social_feed = this.detailMap.get("social_feed");

		final String suggestions = this.detailMap.get("suggestions");

		final String text = this.detailMap.get("text");

		final String uniqueid = this.detailMap.get("uniqueid");

		final String zip = this.detailMap.get("zip");

		final String link_name_1 = this.detailMap.get("link_name_1");

		final String link_name_2 = this.detailMap.get("link_name_2");

		final String link_url_1 = Utils.urlBuilder(this.detailMap.get("link_url_1"));

		final String link_url_2 = Utils.urlBuilder(this.detailMap.get("link_url_2"));

		final String app_link_android = this.detailMap.get("app_link_android");

		final String url = Utils.urlBuilder(this.detailMap.get("url"));

		final String website = Utils.urlBuilder(this.detailMap.get("website"));

		int _textColor = ColorParser.parseColor(IPConstants.getKeySafely("app_navbar_icons_color"));

		// The title text is placed in the navigation bar only when the setting exists and equals
		// "NO" in any letter case.
		if (IPConstants.app_settings.containsKey("app_navbar_uses_logo")
				&& IPConstants.getKeySafely("app_navbar_uses_logo").compareToIgnoreCase("NO") == 0) {
			ableNavText(title, _textColor);
		}

		// If the intent map can't be read, the method returns before drawing anything.
		try {
			if (isFromIntent && getIntent().getSerializableExtra("itemMap") instanceof HashMap<?, ?>)
				this.detailMap = ManipulateDataSets
						.converMapToConcurrentMap((HashMap<String, String>) getIntent().getSerializableExtra("itemMap"));
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		// Content is drawn only when a vcode exists, the QR view is bound and detailMap has
		// entries; otherwise the views stay unstyled and the progress dialog is not hidden here.
		if (!Utils.isEmpty(vcode) && (qrCodeImage != null)) {
			if (detailMap != null && detailMap.size() != 0) {
				try{
					// A failing QR encode is only logged, so the rest of the voucher still renders
					// without the image.
					Bitmap bitmapCode = QRCodeEncoder.encodeVCodeAsBitmap(vcode, dimension);
					if (bitmapCode != null) {
						qrCodeImage.setImageBitmap(bitmapCode);
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				content_container.setBackgroundColor(ColorParser.parseColor(IPConstants.app_settings
						.get("app_std_voucher_detail_top_bg_color")));
				tvCode.setTextColor(ColorParser.parseColor(IPConstants.app_settings
						.get("app_std_voucher_detail_code_title_font_color")));
				// voucherUid is overwritten by the map's uniqueid, which is then shown upper-cased
				// and used for the product image URL.
				voucherUid = this.detailMap.get("uniqueid");
				if (tvItemUniqueid != null) {
					if (Utils.isNotEmpty(voucherUid)) {
						tvItemUniqueid.setTextColor(ColorParser.parseColor(IPConstants.app_settings
								.get("app_std_voucher_detail_value_code_title_font_color")));
						tvItemUniqueid.setText(voucherUid.toUpperCase());
						// The size setting is parsed with Float.valueOf, so a missing or
						// non-numeric value throws out of this method.
						tvItemUniqueid
						.setTextSize(Float.valueOf(IPConstants.app_settings
								.get("app_std_voucher_detail_value_code_title_font_size")));
						if (IPConstants.app_settings.containsKey("app_std_voucher_detail_value_code_title_font_name")
								&& Utils.isNotEmpty(IPConstants.app_settings
										.get("app_std_voucher_detail_value_code_title_font_name"))) {
							// Fonts load from the app assets under "fonts/" plus the configured
							// file name.
							Typeface font = Typeface.createFromAsset(mAsset,
									"fonts/"+IPConstants.app_settings
									.get("app_std_voucher_detail_value_code_title_font_name"));
							tvItemUniqueid.setTypeface(font);
						}
					} else {
						tvItemUniqueid.setVisibility(View.GONE);
					}
				}

				item_descr_layout.setBackgroundColor(ColorParser.parseColor(IPConstants.app_settings
						.get("app_std_voucher_detail_product_box_color")));
				ivItem.setBorderWidth(4);
				ivItem.setBorderColor(ColorParser.parseColor(
						IPConstants.app_settings.get("app_std_voucher_detail_image_product_border_color")));
				// An empty image name gives an empty URL from getItemImageUrl.
				ivItem.loadImage(getItemImageUrl(image,voucherUid));
				tvItemTitle
				.setTextColor(ColorParser.parseColor(IPConstants.app_settings
						.get("app_std_voucher_detail_title_font_color")));
				tvItemTitle.setText(this.detailMap.get("title"));
				tvItemTitle.setTextSize(Float.parseFloat(IPConstants.app_settings
						.get("app_std_voucher_detail_title_font_size")));

				// From the intent the symbol text arrives ready-made; otherwise it is built from
				// the map's "currency" and "value" entries.
				String symbolCurrency = "";
				if (isFromIntent) {
					symbolCurrency = getIntent().getStringExtra("symboled_currency");
				} else {
					symbolCurrency = Utils.getFormattedCurrencyByCode(mContext,
							detailMap.get("currency"), detailMap.get("value")).get("symboled_currency");
				}
				// Price and quantity share one font size and one color so they read as a single
				// block.
				Float fontSize = Float.valueOf(IPConstants.getKeySafely("app_std_voucher_detail_price_font_size"));
				int textColor = ColorParser.parseColor(IPConstants.app_settings
						.get("app_std_voucher_detail_price_font_color"));
				tvPrice.setTextColor(textColor);
				tvPrice.setText(getString(R.string.item_price, symbolCurrency));
				tvPrice.setTextSize(fontSize);
				String quantity = this.detailMap.get("qty");
				// The quantity line is hidden when the map has no "qty".
				if (Utils.isNotEmpty(quantity)) {
					quantity = getString(R.string.item_quantity, quantity);
					tvQuntity.setTextColor(textColor);
					tvQuntity.setText(quantity);
					tvQuntity.setTextSize(fontSize);
				} else {
					tvQuntity.setVisibility(View.GONE);
				}

				// Loads the asset manager if it is still unset before the price and share fonts
				// are created from it.
				if (mAsset == null) {
					mAsset = this.getAssets();
				}

				if (IPConstants.app_settings.containsKey("app_std_voucher_detail_price_font_name")
						&& Utils.isNotEmpty(IPConstants.getKeySafely("app_std_voucher_detail_price_font_name"))) {
					Typeface font = Typeface.createFromAsset(mAsset, "fonts/"
							+ IPConstants.getKeySafely("app_std_voucher_detail_price_font_name"));
					tvPrice.setTypeface(font);
					tvQuntity.setTypeface(font);
				}
				share_btns_container
				.setBackgroundColor(ColorParser.parseColor(IPConstants.app_settings
						.get("app_std_voucher_detail_share_container_color")));

				tvShareWith.setTextColor(ColorParser.parseColor(IPConstants.app_settings
						.get("app_std_voucher_detail_title_share_font_color")));
				// A bad font or size for the share label is only logged, leaving the label with
				// its default style.
				try {
					if (IPConstants.app_settings.containsKey("purchaged_item_share_msg_font")
							&& Utils.isNotEmpty(IPConstants.getKeySafely("purchaged_item_share_msg_font"))) {
						Typeface fontShare = Typeface.createFromAsset(mAsset,
								"fonts/" + IPConstants.getKeySafely("purchaged_item_share_msg_font"));
						tvShareWith.setTypeface(fontShare);
					}
					tvShareWith
					.setTextSize(Float.valueOf(IPConstants.app_settings
							.get("app_std_voucher_detail_facebook_twitter_label_font_size")));
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				// For share panel From Vouchers
				String priceInfo = "";
				if (isFromIntent) {
					priceInfo = getIntent().getStringExtra("symboled_currency");
				} else {
					priceInfo = Utils.getFormattedCurrencyByCode(mContext,
							detailMap.get("currency"), detailMap.get("value")).get("symboled_currency");
				}
				String qty = this.detailMap.get("qty");
				// With qty "2", the description becomes the formatted price line, a line break,
				// then the formatted quantity line; without qty it is the price line alone.
				if (Utils.isNotEmpty(priceInfo))
					priceInfo = getString(R.string.item_price, priceInfo);
				if (Utils.isNotEmpty(qty))
					qty = getString(R.string.item_quantity, qty);
				// The share description is the formatted price, with the quantity on a second line when present.
				priceInfo = Utils.isNotEmpty(qty) ? priceInfo + "\n" + qty : priceInfo;
				// Final copies so the anonymous click listeners below can capture these values.
				final String title1 = title;
				final String link_url_1_ = link_url_1;
				final String link_url_2_ = link_url_2;
				final String website_ = website;
				final String name_News = name;
				final String app_link_android_News = app_link_android;
				final String link_name_1_News = link_name_1;
				final String link_name_2_News = link_name_2;
				final String url_News = url;
				final String priceInfo_News = priceInfo;
				final String image_News = image;

				// Picks the first non-null URL in the order url, link_url_1, link_url_2, website,
				// app_link_android, and the first non-null title in the order name, title,
				// link_name_1, link_name_2, then dispatches the content silently to share target
				// 1.
				btnFacebook.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String urlToShare = null;
						String titleToShare = null;

						// url and url_News hold the same value, so the null check and the
						// assignment agree.
						if (url != null) {
							urlToShare = url_News;
						} else if (link_url_1_ != null) {
							urlToShare = link_url_1_;
						} else if (link_url_2_ != null) {
							urlToShare = link_url_2_;
						} else if (website_ != null) {
							urlToShare = website_;
						} else if (app_link_android_News != null) {
							urlToShare = app_link_android_News;
						}

						if (name_News != null) {
							titleToShare = name_News;
						} else if (title1 != null) {
							titleToShare = title1;
						} else if (link_name_1_News != null) {
							titleToShare = link_name_1_News;
						} else if (link_name_2_News != null) {
							titleToShare = link_name_2_News;
						}

						// Keys are added only for non-null values, except sectionId and contentId
						// which are always set.
						HashMap<String, Object> contents = new HashMap<String, Object>();
						if (uniqueid != null)
							contents.put("Id", uniqueid);
						if (urlToShare != null)
							contents.put("Url", urlToShare);
						if (titleToShare != null)
							contents.put("Title", titleToShare);
						if (priceInfo_News != null)
							contents.put("Description", priceInfo_News);
						if (image_News != null)
							contents.put("Image", image_News);

						if (adMap != null) {
							contents.put("adMap", adMap);
						}

						contents.put("sectionId", "news");
						contents.put("contentId", uniqueid);

						// A new SharePanel is built on every click and kept in the inherited
						// sharePanel field.
						sharePanel = new SharePanel(VoucherDetailActivity.this);
						sharePanel.updateContents(contents);

						sharePanel.dispatchSilent(1);
					}
				});

				// Builds the same share content as the other button but opens the panel for the
				// user to pick a target instead of dispatching directly.
				btnMsgShare.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String urlToShare = null;
						String titleToShare = null;

						if (url != null) {
							urlToShare = url_News;
						} else if (link_url_1_ != null) {
							urlToShare = link_url_1_;
						} else if (link_url_2_ != null) {
							urlToShare = link_url_2_;
						} else if (website_ != null) {
							urlToShare = website_;
						} else if (app_link_android_News != null) {
							urlToShare = app_link_android_News;
						}

						if (name_News != null) {
							titleToShare = name_News;
						} else if (title1 != null) {
							titleToShare = title1;
						} else if (link_name_1_News != null) {
							titleToShare = link_name_1_News;
						} else if (link_name_2_News != null) {
							titleToShare = link_name_2_News;
						}

						HashMap<String, Object> contents = new HashMap<String, Object>();
						if (uniqueid != null)
							contents.put("Id", uniqueid);
						if (urlToShare != null)
							contents.put("Url", urlToShare);
						if (titleToShare != null)
							contents.put("Title", titleToShare);
						if (priceInfo_News != null)
							contents.put("Description", priceInfo_News);
						if (image_News != null)
							contents.put("Image", image_News);

						if (adMap != null) {
							contents.put("adMap", adMap);
						}

						contents.put("sectionId", "news");
						contents.put("contentId", uniqueid);

						sharePanel = new SharePanel(VoucherDetailActivity.this);
						sharePanel.updateContents(contents);
						sharePanel.open();

					}
				});

				int btnTextColor = ColorParser.parseColor(IPConstants.app_settings
						.get("app_std_voucher_detail_facebook_twitter_label_font_color"));
				btnFacebook.setTextColor(btnTextColor);
				btnMsgShare.setTextColor(btnTextColor);
				// The progress dialog is hidden only after all styling succeeded.
				hideProgressDialog();

			}
		}

	}

	/**
	 * Builds a square, cropped CDN image path; with the size setting "100" and density 1.5, the
	 * size is Math.round(150.0) = 150, giving base_cdn + user id + "/150x150c/" + image.
	 */
	private String getItemImageUrl(String image, String uniqueid) {
		String url = "";
		if (Utils.isNotEmpty(image)) {
			// Integer.parseInt throws if the size setting is missing or not a whole number.
			String size = String.valueOf(Math.round(Integer.parseInt(IPConstants.app_settings
					.get("purchaged_item_rounded_image_size")) * density))
					+ "x"
					+ String.valueOf(Math.round(Integer.parseInt(IPConstants.app_settings
							.get("purchaged_item_rounded_image_size")) * density)) + "c";
			url = IPConstants.getKeySafely("base_cdn") + MainApplication.getResourceDescriptor().getUser_id()
					+ File.separator + size + File.separator + image;
		}
		return url;
	}

	/**
	 * findViewById returns null for an absent id without throwing, so in practice only the two
	 * background calls can raise an exception and make this return false.
	 */
	private boolean findViews() {
		boolean bSuccess = true;
		try {
			qrCodeImage = (ImageView) findViewById(R.id.vcodeQR);
			ivItem = (CircularImageView) findViewById(R.id.ivItem);
			tvCode = (TextView) findViewById(R.id.tvCode);
			tvItemUniqueid = (TextView) findViewById(R.id.tvItemUniqueid);
			tvItemTitle = (TextView) findViewById(R.id.tvItemTitle);
			tvPrice = (TextView) findViewById(R.id.tvPrice);
			tvQuntity = (TextView) findViewById(R.id.tvQuntity);
			tvShareWith = (TextView) findViewById(R.id.tvShareWith);
			content_container = (RelativeLayout) findViewById(R.id.content_container);
			item_descr_layout = (RelativeLayout) findViewById(R.id.item_descr_layout);
			share_btns_container = (RelativeLayout) findViewById(R.id.share_btns_container);
			tv_container = (LinearLayout) findViewById(R.id.tv_container);
			btnFacebook = (TextView) findViewById(R.id.btnFacebook);
			btnMsgShare = (TextView) findViewById(R.id.btnMsgShare);
			btnFacebook
			.setBackgroundDrawable(getApplication().getResources().getDrawable(R.drawable.facebook_button_background));
			btnMsgShare
			.setBackgroundDrawable(getApplication().getResources().getDrawable(R.drawable.msgshare_button_background));
		} catch (Exception e) {
			e.printStackTrace();
			bSuccess = false;
		}

		return bSuccess;
	}

	// Parsing JSON Data
	@Override
	public CopyOnWriteArrayList<ConcurrentHashMap<String, String>> parseDetailJSON(final String newData) {
		CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mDataSetJSON = new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();
		try {
			JSONObject jObject = new JSONObject(newData);
			Iterator<String> iterator_one = jObject.keys();

			ConcurrentHashMap<String, String> dataMap = new ConcurrentHashMap<String, String>();
			while (iterator_one.hasNext()) {
				String currentInnerKey = iterator_one.next();
				if (currentInnerKey.equalsIgnoreCase("price")) {
					// On a key clash between nested and top-level entries, whichever the iterator
					// reaches last wins.
					if (jObject.get(currentInnerKey) instanceof JSONObject) {
						JSONObject priceObj = jObject.getJSONObject(currentInnerKey);
						Iterator<String> priceKeys = priceObj.keys();
						while (priceKeys.hasNext()) {
							String currentPriceKey = priceKeys.next();
							if (currentPriceKey.equalsIgnoreCase("data")) {
								// getJSONObject throws if "data" is not an object, which fails the
								// whole parse.
								JSONObject dataObj = priceObj.getJSONObject(currentPriceKey);
								Iterator<String> dataKeys = dataObj.keys();
								while (dataKeys.hasNext()) {
									String dataInnerKeys = dataKeys.next();
									dataMap.put(dataInnerKeys, dataObj.optString(dataInnerKeys));
								}
							}
						}
					}
				} else if (currentInnerKey.equalsIgnoreCase("product")) {
					if (jObject.get(currentInnerKey) instanceof JSONObject) {
						JSONObject productObj = jObject.getJSONObject(currentInnerKey);
						Iterator<String> productkeys = productObj.keys();
						while (productkeys.hasNext()) {
							String currentProductKey = productkeys.next();
							if (currentProductKey.equalsIgnoreCase("uniqueid")) {
								dataMap.put("product_uniqueid", productObj.optString(currentProductKey));
							} else {
								dataMap.put(currentProductKey, productObj.optString(currentProductKey));
							}
						}
					}
				} else {							
					dataMap.put(currentInnerKey, jObject.optString(currentInnerKey));
				}
			}
			mDataSetJSON.add(dataMap);
		} catch (Exception ex) {
			ex.printStackTrace();
			handleExceptions(offlineBody, loadingDialog,"nonet");
			mDataSetJSON = null;
		}
		return mDataSetJSON;
	}

	/**
	 * Loads the voucher for the current vcode, either online through the REST service or offline
	 * from the local database, and posts the drawing to the UI thread.
	 */
	private class VoucherDetailTask extends AsyncTask<String, Void, Void> {

		VoucherDetailTask(boolean showProgressBar) {
			super(getActivity(), false);
		}

		@Override
		protected Void doInBackground(String... params) {
			// keep the session token out of the log
			Debug.log("# DETAIL URL: " + params[0].replaceAll("token=[^&]*", "token=***"));
			try {
				// Online, the response is parsed, shown, and then stored in the
				// "app_user_vouchers" table.
				if (haveNet) {
					CopyOnWriteArrayList<ConcurrentHashMap<String, String>> voucherData = parseDetailJSON(queryRESTurl(getActivity(), params[0], offlineBody, loadingDialog));
					// detailMap is reset to an empty map before the result is checked, so a failed
					// load leaves nothing from an earlier voucher.
					detailMap = new ConcurrentHashMap<String, String>();
					if (voucherData != null && voucherData.size() > 0) {
						detailMap = voucherData.get(0);
						// The views may only be touched on the UI thread, so drawing is posted
						// there from this background method.
						runOnUiThread(new Runnable() {
							public void run() {
								onCreateContentView();
								mScrollView.setVisibility(View.VISIBLE);
							}
						});
						mDatabaseHelper.createOrUpdate(voucherData, null, "app_user_vouchers", "yes");
					} else {
						handleExceptions(offlineBody, loadingDialog, "nodata");
					}
				}else{
					// Offline, the voucher is looked up by status and vcode in the local database.
					Log("VCODE ID" + vcode);
					Cursor c = null;
					
					if( Utils.isNotEmpty(vcode) ){
						c = mDatabaseHelper.getVoucherDetails(status,vcode);
						
						// Only the first row is converted and shown.
						if(c.getCount() > 0){
							c.moveToFirst();
							CopyOnWriteArrayList<ConcurrentHashMap<String, String>> voucherData = converter(c);
							
							if(voucherData != null && voucherData.size() > 0 ){
								detailMap = new ConcurrentHashMap<String,String>();
								detailMap = voucherData.get(0);
								runOnUiThread(new Runnable(){
									public void run(){
										onCreateContentView();
										mScrollView.setVisibility(View.VISIBLE);
									}
								});
							}else{
								handleExceptions(offlineBody, loadingDialog, "nodata");
							}
						}else{
							handleExceptions(offlineBody, loadingDialog, "nodata");
						}
					}else{
						handleExceptions(offlineBody, loadingDialog, "nodata");
					}
					// Called on both paths, including when no cursor was opened and c is still
					// null.
					Utils.manageCursor(c);
				}
			} catch (Exception e) {
				e.printStackTrace();
				handleExceptions(offlineBody, loadingDialog, "nodata");
			}
			return null;
		}

		@Override
		public String setupRequest() {
			String url = "";
			if (getIntent().hasExtra("status")) {
				status = getIntent().getStringExtra("status");
			}
			
			if(Utils.isEmpty(status)){
				status = "0";
			}

			url = getBaseUrl("getuservouchers") + "&vcode=" + vcode + "&status=" + status + "&token=" + tokenId;
			return url;
		}

		/**
		 * Left empty because doInBackground already draws the content and stores the data.
		 */
		@Override
		public void onPrePostExecute(CopyOnWriteArrayList<ConcurrentHashMap<String, String>> voucherData) {
		}

		@Override
		protected void onPostExecute(Void unusedresult) {
			super.onPostExecute(unusedresult);

		}
	}

	/**
	 * Cancels a running load so it does not post UI work to a destroyed activity.
	 */
	@Override
	public void onDestroy() {
		if (voucherDetailTask != null) {
			voucherDetailTask.cancel(true);
		}
		super.onDestroy();
	}

	/**
	 * Ends the Flurry session started in onStart, so each visible period of the screen forms one
	 * session.
	 */
	@Override
	protected void onStop() {
		FlurryAgent.onEndSession(this);
		super.onStop();
	}

	@Override
	protected void onStart() {
		super.onStart();
		Utils.registerFlurryAgent(this);
	}

}
