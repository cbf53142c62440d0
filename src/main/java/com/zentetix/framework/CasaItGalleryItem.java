/*
 * Shows a swipeable photo gallery for one listing, with two title lines and buttons for previous,
 * next, share, mail and phone. onCreateView reads everything from the map given to setData, which
 * must be called before the view is created, as must setStartPos. Nested values are expected as
 * gson LinkedTreeMap objects. Image URLs are built into imageUrls and handed to GalleryAdapter.
 * actualPosition is shared by the page-change listener and the arrow buttons, which are dimmed to
 * half their layout alpha at either end. An optional OnPhotoChangeListener hears the first load
 * and each page change.
 */
package com.zentetix.framework;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.adobe.mobile.Analytics;
import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.HashMap;

public class CasaItGalleryItem extends Fragment {
	/**
	 * onLoad fires once from onCreateView with the start position; onChange fires on each page
	 * selection; both also get the image count.
	 */
	public interface OnPhotoChangeListener {
		public void onChange(int actualPosition, int totalSize);
		public void onLoad(int actualPosition, int totalSize);
	}
	
	private ViewPager gallery;
	/**
	 * onCreateView reads "price", "address" and "agency" without null checks, so those entries
	 * must be present as maps.
	 */
	private HashMap<String, Object> data = new HashMap<String, Object>(0);
	private TextView title1;
	private TextView title2;
	private AwesomeTextView left;
	private AwesomeTextView right;
	private AwesomeTextView share;
	private AwesomeTextView phone;
	private AwesomeTextView mail;
	private ArrayList<String> imageUrls = new ArrayList<String>();
	private int actualPosition = 0;
	/**
	 * Alpha values read from the layout and treated as the enabled look; half of each marks an
	 * arrow that cannot move further.
	 */
	private float left_active_alpha;
	private float right_active_alpha;
	private OnPhotoChangeListener onPhotoChangeListener;
	private String share_url = "";
	private String phoneNumber;
	private String listingId;
	private String agencyId;
	private String channel;
	private int startPos = 0;
	private String displayPrice;
	private String propertyType;
	private String title;
	
	@SuppressWarnings("unchecked")
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		View view = inflater.inflate(R.layout.casait_photogallery_item, container, false);
		gallery 			= (ViewPager) view.findViewById(R.id.gallery);
		title1				= (TextView) view.findViewById(R.id.title1);
		title2				= (TextView) view.findViewById(R.id.title2);
		left				= (AwesomeTextView) view.findViewById(R.id.left);
		share				= (AwesomeTextView) view.findViewById(R.id.share);
		right				= (AwesomeTextView) view.findViewById(R.id.right);
		phone				= (AwesomeTextView) view.findViewById(R.id.phone);
		mail				= (AwesomeTextView) view.findViewById(R.id.mail);
		
		left_active_alpha   = left.getAlpha();
		right_active_alpha  = right.getAlpha();
		
		// phoneNumber stays null when there is no lister map, and becomes "" when the lister has
		// no number; both cases are handled later as "no number".
		Object object       = data.get("lister");
		LinkedTreeMap<String, Object> map = new LinkedTreeMap<String, Object>();
		if(object instanceof LinkedTreeMap){
			map = (LinkedTreeMap<String, Object>) object;
			phoneNumber = map.get("phoneNumber") != null ? (String) map.get("phoneNumber") : "";
		}
		
		// Any failure while reading the short link is swallowed, leaving share_url as "" or
		// whatever was set before the failure.
		try {
			object              = data.get("_links");
			LinkedTreeMap<String, Object> linksObject = new LinkedTreeMap<String, Object>();
			if(object instanceof LinkedTreeMap){
				linksObject = (LinkedTreeMap<String, Object>) object;
				object          = linksObject.get("short");
				if(object instanceof LinkedTreeMap){
					map                     = (LinkedTreeMap<String, Object>) object;
					share_url			    = Utils.parseObjectToString(map.get("href"));
					
					if(!share_url.startsWith("http://") && !share_url.startsWith("https://")){
						share_url = "http://" + share_url;
					}
					
					// replaceAll takes a regular expression, where "." matches any character;
					// every match in the string is rewritten.
					share_url = share_url.replaceAll("m.casa", "www.casa");
				}
			}
		} catch(Exception e){
		}
		
		try {
			title							= (String) data.get("title");
		} catch (Exception e){
		}
		
		share.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String text					= title + " - " + displayPrice + " \n " + share_url;
			
				Intent sendIntent       = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.putExtra(Intent.EXTRA_TEXT, text);
				sendIntent.setType("text/plain");
				sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getActivity().startActivity(sendIntent);
			}
		});
		
		propertyType 					= (String) data.get("propertyType");
		// A null or non-map "price" or "address" entry throws here, and nothing in onCreateView
		// catches it.
		LinkedTreeMap<String, Object> price = (LinkedTreeMap<String, Object>) data.get("price");
		displayPrice 					= (String) price.get("display");
		LinkedTreeMap<String, Object> address = (LinkedTreeMap<String, Object>) data.get("address");
		String locality					= (String) address.get("locality");
		String province					= (String) address.get("province");
		
		// The phone button is only dimmed, not disabled; its click handler also checks for a
		// number and does nothing without one.
		if(phoneNumber == null || phoneNumber.length() == 0){
                        phone.setAlpha(phone.getAlpha()/2);
                }
		
		title1.setText(propertyType + " - " + displayPrice);
		// The locality is preferred; the province is shown only when the locality is null or
		// empty.
		title2.setText((locality == null || locality.length() == 0) ? province : locality);
		
		listingId 							= (String) data.get("listingId");
		object 								= data.get("images");
		ArrayList<LinkedTreeMap<String, Object>> images = new ArrayList<LinkedTreeMap<String,Object>>(0);
		if(object instanceof ArrayList<?>){
			images = (ArrayList<LinkedTreeMap<String, Object>>) object;
		}
		// Null or empty image entries are skipped, so the page count can be lower than the length
		// of the "images" list.
		if(images != null && images.size() > 0){
			for(int i = 0; i < images.size(); i++){
				LinkedTreeMap<String, Object> img   = images.get(i);
				if(img != null && img.size() > 0){
					String image 				= (String) img.get("server") + "/800x600" + (String) img.get("uri");
					imageUrls.add(image);
				}
			}
		}
		
                LinkedTreeMap agency = (LinkedTreeMap) data.get("agency");
                String agencyName = Utils.parseObjectToString(agency.get("name"));
		agencyId							= Utils.parseObjectToString(agency.get("agencyId"));
		channel								= Utils.parseObjectToString(data.get("channel"));
		
                GalleryAdapter adapter 				= new GalleryAdapter(imageUrls);
		gallery.setAdapter(adapter);
		// This runs before the page-change listener is attached, so no onPageSelected call sets up
		// the arrows for the first page; the checks at the end of this method do that.
		gallery.setCurrentItem(startPos, true);
		// The pager's own current item is read back instead of using startPos directly.
		actualPosition = gallery.getCurrentItem();
		
		gallery.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageSelected(int position) {
				actualPosition 					= position;
				
				// With one image both arrows end up dimmed; with no images size()-1 is -1, so this
				// never matches.
				if(actualPosition == imageUrls.size()-1){
					right.setAlpha(right_active_alpha/2);
                                }else{
					right.setAlpha(right_active_alpha);
                                }
				
				if(actualPosition == 0){
					left.setAlpha(left_active_alpha/2);
                                }else{
					left.setAlpha(left_active_alpha);
                                }
				
				if(onPhotoChangeListener != null){
					onPhotoChangeListener.onChange(position, imageUrls.size());
				}
			}
			
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			public void onPageScrollStateChanged(int arg0) {
			}
		});
                
                left.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The bounds check keeps taps on a dimmed arrow from moving; the page change then
				// fires onPageSelected, which sets actualPosition to the same value.
				if(actualPosition > 0){
                        		actualPosition--;
                        		gallery.setCurrentItem(actualPosition, true);
				}
                        }
                });
                
                right.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(actualPosition < imageUrls.size()-1){
                        		actualPosition++;
                        		gallery.setCurrentItem(actualPosition, true);
				}
			}
                });
		
		mail.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The target screen comes from NavigationFactory under key "9" and gets the
				// listing, agency and channel ids as extras.
				Intent writeFormIntent = NavigationFactory.getInstance().getIntentByInstance(getActivity(), "9");
				writeFormIntent.putExtra("isChild", true);
				writeFormIntent.putExtra("visible", "YES");
				writeFormIntent.putExtra("listingId", listingId);
				writeFormIntent.putExtra("agencyId", agencyId);
				writeFormIntent.putExtra("channel", channel);
				writeFormIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				
				NavigationFactory.getInstance().startActivityAfterPermissionRequests(getActivity(), writeFormIntent);
			}
		});
		
		phone.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(phoneNumber != null && phoneNumber.length() > 0){
                    // Also needs the phone button itself to show some text, since
                    // TextView.length() is the length of its text.
                    if (phone != null && phone.length() > 0) {
                        
                        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                        // agencyName is captured from onCreateView, so it reflects the agency data
                        // at view creation.
                        dialog.setMessage("Vuoi chiamare "+agencyName+"? \n "+phoneNumber);
                        dialog.setPositiveButton("Chiama", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {								
                                    HashMap<String, Object> dataMap = new HashMap<String, Object>();
                                    dataMap.put("property_id", listingId);
                                    dataMap.put("agent_id", agencyId);
                                    dataMap.put("channel", channel);
                                    dataMap.put("site", "casa:android");
                                    // The tracking event is sent before the call starts, and only
                                    // when the user confirms.
                                    dataMap.put("events", "event17");
                                    
                                    Analytics.trackAction("Phone Call", dataMap);
                                    Utils.callPhone(getActivity(), phoneNumber);
                                    dialog.dismiss();
                            }
                        });
                        dialog.setNegativeButton("Annulla", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }
				}
			}
		});
		
		// Reports startPos as requested, before the end-of-list arrow dimming below.
		if(onPhotoChangeListener != null){
			onPhotoChangeListener.onLoad(startPos, imageUrls.size());
		}
		if(actualPosition == 0){
			left.setAlpha(left_active_alpha/2);
		}
		if(actualPosition == imageUrls.size()-1){
			right.setAlpha(right_active_alpha/2);
		}
		
		return view;
	}

	/**
	 * Creates one MIAImageView per page as the pager asks for it and removes it on destroyItem;
	 * the image field only holds the most recently created view.
	 */
	public class GalleryAdapter extends PagerAdapter {
		private MIAImageView image;
                private ArrayList<String> urls      = new ArrayList<String>();
                private MIAImageView.Options options = MIAImageView.Options.getInstance();
		
		public GalleryAdapter(ArrayList<String> urls){
			super();
			this.urls = urls;
                        // Every page loads with this one options object, so all images are sized
                        // to the display width.
                        options.fixedWidth = Utils.getDisplayWidth(getActivity());
		}
		
		public int getCount() {
			return urls.size();
		}
		
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key object is its view, so a view matches only itself.
			return view == object;
		}
		
		public Object instantiateItem(ViewGroup container, int position) {
			image = new MIAImageView(getActivity());
			image.loadImage(urls.get(position), null, options);
			image.setBackgroundColor(Color.parseColor("#000000"));
			container.addView(image);
			return image;
		}
		
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
		
		public ArrayList<String> getUrls() {
			return urls;
		}
		
		public void setUrls(ArrayList<String> urls) {
			this.urls = urls;
		}
	}
	
	public int getStartPos() {
		return startPos;
	}
	
	/**
	 * Only read in onCreateView, so it must be set before the view is created to take effect.
	 */
	public void setStartPos(int startPos) {
		this.startPos = startPos;
	}

	public HashMap<String, Object> getData() {
		return data;
	}

	public void setData(HashMap<String, Object> data) {
		this.data = data;
	}

	public OnPhotoChangeListener getOnPhotoChangeListener() {
		return onPhotoChangeListener;
	}

	public void setOnPhotoChangeListener(OnPhotoChangeListener onPhotoChangeListener) {
		this.onPhotoChangeListener = onPhotoChangeListener;
	}
}
