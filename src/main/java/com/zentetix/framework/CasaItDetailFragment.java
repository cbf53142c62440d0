/*
 * Builds a listing detail screen from a JSON string passed in the host activity's intent extra
 * "data". The string is parsed once into a map, then read key by key to fill the photo gallery,
 * price, agency header, feature lists, map and contact actions. All setup runs in onCreateView
 * inside one try block, so an exception at any step stops filling there and leaves later views as
 * inflated. Values captured there (listing id, agency id, channel, phone, coordinates, share link)
 * are read later by click handlers, setMap and onButtonClick, so those only work after the view
 * exists. Contact actions exist twice, on an in-page action bar and on a pinned copy the scroll
 * listener toggles, and both copies open the same dialogs and screens.
 */
package com.zentetix.framework;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.adobe.mobile.Analytics;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Listing detail page that also receives the detail navbar's button clicks through onButtonClick.
 */
public class CasaItDetailFragment extends Fragment implements CasaItDetailNavbarFragment.OnButtonsClickListener {

    /**
     * Tag values kept on the show-more label: CLOSE means the description is collapsed and OPEN
     * means it shows every line. The label's click handler flips between the two.
     */
    public static int SHOW_MORE_OPEN = 1;
    public static int SHOW_MORE_CLOSE = 2;
    /**
     * Raw JSON of the listing as received, forwarded unchanged to the full-screen photo gallery.
     */
    private String data_;
    private String description_;
    private MIAPhotoGallery photoGallery;
    private MIASyncronizedScrollView scroll;
    private TextView rifId;
    /**
     * Parsed listing map. It stays null when the parse result is not a HashMap, and the first
     * lookup then throws into the outer catch.
     */
    private HashMap data;
    private AwesomeTextView star;
    /**
     * Listing id read from "listingId". It is the favourites cache key and the id sent to the
     * contact form, the map screen and the notes screen.
     */
    private String id_2;
    private String title;
    /**
     * Together with title and shareLink, this forms the text of the share intent.
     */
    private String displayPrice;

    private TextView agencyAddress;
    private TextView agencyName;
    private MIAImageView banner;
    private MIAImageView banner2;
    /**
     * Short link from _links.short.href with a scheme forced on. It stays null when the listing
     * has no short link map.
     */
    private String shareLink;
    private TextView description;
    private LinearLayout userActionContainer;
    /**
     * Pinned duplicate of userActionContainer. It is visible only while the scroll offset is past
     * the real container's top.
     */
    private LinearLayout userActionContainerFake;
    private String agencyId;
    private String channel;
    private AwesomeTextView showMoreIcon;
    private MIAMapView mapView;
    /**
     * Coordinates kept as text. Each is empty when the location map lacks that value and null when
     * there is no location map; setMap parses both cases as 0.
     */
    private String lat;
    private String lng;
    /**
     * Lister phone number. When it is null or empty the call buttons do nothing on tap.
     */
    private String phone;
    private View starBox;
    private MIAViewContainer generalFeaturesContainer;
    private MIAViewContainer propertyFeaturesOutdoorContainer;
    private MIAViewContainer propertyFeaturesIndoorContainer;
    private View headerView;
    private View headerView2;


    /**
     * Fills every section in a fixed order, so a later step may rely on fields set by an earlier
     * one. Catching Exception and Error at the end means a failure never escapes, and a null view
     * is replaced, so the host always gets a view back.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {

        View view = null;

        try {

            view = inflater.inflate(R.layout.casa_detail, container, false);

            // Requires the activity to have been started with a "data" extra; if the extras are
            // missing this throws and nothing below runs.
            data_ = getActivity().getIntent().getExtras().getString("data");
            Object data_o = JSONParser.getInstance().parse(data_, HashMap.class);

            if(data_o instanceof HashMap){

                data_o = (HashMap)data_o;

                data = (HashMap)data_o;
            }

            showMoreIcon = (AwesomeTextView)view.findViewById(R.id.showMoreIcon);

            // The cache must be set before the favourites star reads it further down and before
            // its click handler can fire.
            cache = MIAFileCache.getInstance(getActivity());

            title = (String) data.get("title");

            String color2_ = IPConstants.getKeySafely("app_navbar_icons_color");
            int color2 = ColorParser.parseColor(color2_);

            scroll = (MIASyncronizedScrollView)view.findViewById(R.id.scroll);
            photoGallery = (MIAPhotoGallery)view.findViewById(R.id.image);

            headerView = (View)view.findViewById(R.id.headerBanner);
            banner = (MIAImageView)view.findViewById(R.id.banner);

            headerView2 = (View)view.findViewById(R.id.headerBanner2);
            banner2 = (MIAImageView)view.findViewById(R.id.banner2);

            this.agencyName = (TextView)view.findViewById(R.id.agencyName);
            agencyAddress = (TextView)view.findViewById(R.id.agencyAddress);


            LinearLayout newBox = (LinearLayout)view.findViewById(R.id.newBox);
            TextView infoLabel = (TextView)view.findViewById(R.id.label2);
            TextView photoLabel = (TextView)view.findViewById(R.id.photoLabel);
            TextView price = (TextView)view.findViewById(R.id.price);
            TextView propertyType = (TextView)view.findViewById(R.id.propertyType);
            TextView mq = (TextView)view.findViewById(R.id.label3);
            AwesomeTextView view1 = (AwesomeTextView)view.findViewById(R.id.label3Icon);
            TextView rooms = (TextView)view.findViewById(R.id.label4);
            TextView view2 = (TextView)view.findViewById(R.id.label4Icon);
            TextView parkingspaces = (TextView)view.findViewById(R.id.label5);
            TextView view3 = (TextView)view.findViewById(R.id.label5Icon);

            RelativeLayout iconContainer1 = (RelativeLayout)view.findViewById(R.id.iconContainer1);
            RelativeLayout iconContainer2 = (RelativeLayout)view.findViewById(R.id.iconContainer2);
            RelativeLayout iconContainer3 = (RelativeLayout)view.findViewById(R.id.iconContainer3);

            TextView address = (TextView)view.findViewById(R.id.address);
            description = (TextView)view.findViewById(R.id.description);
            final TextView showMoreDescription = (TextView)view.findViewById(R.id.showMore);

            LinearLayout callPhoneButton = (LinearLayout)view.findViewById(R.id.callButton);
            LinearLayout sendMailButton = (LinearLayout)view.findViewById(R.id.sendMailButton);

            LinearLayout callPhoneButtonFake = (LinearLayout)view.findViewById(R.id.callButtonFake);
            LinearLayout sendMailButtonFake = (LinearLayout)view.findViewById(R.id.sendMailButtonFake);

            mapView = (MIAMapView)view.findViewById(R.id.map);

            generalFeaturesContainer = (MIAViewContainer)view.findViewById(R.id.generalFeaturesContainer);
            propertyFeaturesOutdoorContainer = (MIAViewContainer)view.findViewById(R.id.propertyFeaturesOutdoorContainer);
            propertyFeaturesIndoorContainer = (MIAViewContainer)view.findViewById(R.id.propertyFeaturesIndoorContainer);

            generalFeaturesContainer.setDividersColor( ColorParser.parseColor("#e7e7e7"));
            propertyFeaturesIndoorContainer.setDividersColor( ColorParser.parseColor("#e7e7e7"));
            propertyFeaturesOutdoorContainer.setDividersColor(ColorParser.parseColor("#e7e7e7"));

            userActionContainer = (LinearLayout)view.findViewById(R.id.userActionContainer);
            userActionContainerFake = (LinearLayout)view.findViewById(R.id.userActionContainerFake);

            rifId = (TextView)view.findViewById(R.id.rifId);

            star = (AwesomeTextView)view.findViewById(R.id.star);
            starBox = view.findViewById(R.id.starBox);

            // shows the pinned copy of the action bar once the real one scrolls past the top
            scroll.setOnScrollListener(new MIASyncronizedScrollView.OnScrollListener() {

                @Override
                public void onScroll(int l, int t, int oldl, int oldt) {

                    // At t equal to the container's top both tests pass, and the second one wins,
                    // so the copy is hidden. It shows only when t is strictly greater, e.g. with
                    // top 600, t 600 hides it and t 601 shows it.
                    if(t >= userActionContainer.getTop()){

                       userActionContainerFake.setVisibility(View.VISIBLE);
                    }

                    if(t <=userActionContainer.getTop()){

                        userActionContainerFake.setVisibility(View.GONE);
                    }

                }
            });

            // The agency map is used without a null check by the lookups below, so a listing
            // without "agency" throws here and ends the setup.
            LinkedTreeMap agency = (LinkedTreeMap) data.get("agency");
            id_2 = (String) data.get("listingId");

            LinkedTreeMap logo = new LinkedTreeMap();
            // The empty default survives only when the cast fails. A missing "logo" key still
            // leaves logo null, and the images lookup then yields no logo images.
            try{
                logo = (LinkedTreeMap) agency.get("logo");
            }catch(Exception e){

            }

            // May be null; the header tint below is then skipped.
            LinkedTreeMap brandingColors = (LinkedTreeMap) agency.get("brandingColors");
            String agencyName = Utils.parseObjectToString(agency.get("name"));
            agencyId = Utils.parseObjectToString(agency.get("agencyId"));

            Object links_o = data.get("_links");

            LinkedTreeMap links = new LinkedTreeMap();
            if(links_o instanceof LinkedTreeMap){

                links = (LinkedTreeMap)links_o;

                Object short_o = links.get("short");
                LinkedTreeMap shortLink = new LinkedTreeMap();
                if(short_o instanceof LinkedTreeMap){

                    shortLink = (LinkedTreeMap)short_o;

                    shareLink = Utils.parseObjectToString(shortLink.get("href"));

                    if(shareLink.startsWith("http://") == false && shareLink.startsWith("https://") == false){

                        shareLink = "http://" + shareLink;

                    }

                    shareLink = shareLink.replaceAll("m.casa","www.casa");
                }

            }

            this.agencyName.setText(agencyName);

            this.agencyName.setTypeface(FontManager.getInstance(getActivity()).getFontByName("MuseoSans-700"));

            Object agency_address_o = agency.get("address");
            LinkedTreeMap agency_address_map = new LinkedTreeMap();
            String agency_address_complete = "";
            if(agency_address_o instanceof LinkedTreeMap){

                agency_address_map = (LinkedTreeMap)agency_address_o;

                String agency_address_street = Utils.parseObjectToString(agency_address_map.get("streetAddress"));
                String agency_address_suburb = Utils.parseObjectToString(agency_address_map.get("suburb"));
                String agency_address_state = Utils.parseObjectToString(agency_address_map.get("state"));
                String agency_address_postcode = Utils.parseObjectToString(agency_address_map.get("postcode"));

                // Order is street, postcode, suburb, e.g. "Via Roma 1", "00100" and "Centro" give
                // "Via Roma 1, 00100, Centro". When the agency has no address map the address view
                // and its font are left untouched.
                agency_address_complete = agency_address_street + ", " + agency_address_postcode + ", " + agency_address_suburb;

                agencyAddress.setText(agency_address_complete);
                agencyAddress.setTypeface(FontManager.getInstance(getActivity()).getFontByName("MuseoSans-500"));
            }

            // Null when logo is null, so the logo URL search below is skipped and the URL stays
            // empty.
            ArrayList<LinkedTreeMap> logo_images = logo != null ? (ArrayList<LinkedTreeMap>) logo.get("images") : null;

            String primary = brandingColors != null ? Utils.parseObjectToString(brandingColors.get("primary")) : null;

            // The primary branding color tints each header only when it is non-empty. A "featured"
            // product depth later repaints both headers white, so that step must stay after this
            // one.
            if(headerView != null && primary != null && primary.length() > 0){

                headerView.setBackgroundColor(ColorParser.parseColor(primary));
            }

            if(headerView2 != null && primary != null && primary.length() > 0){

                headerView2.setBackgroundColor(ColorParser.parseColor(primary));
            }

            Object images_o = data.get("images");
            // Starts empty so a missing or non-list "images" value gives a zero count instead of a
            // null.
            ArrayList<LinkedTreeMap<String,Object>> images = new ArrayList(0);

            if(images_o instanceof ArrayList){

                images = (ArrayList)images_o;

            }

            photoGallery.setFullScreen(false);

            photoGallery.setGalleryOnClickListener(new MIAPhotoGallery.OnClickListener() {

                @Override
                public void onClickListener() {

                    Intent photoGallery = new Intent(getActivity(),CasaItPhotoGallery.class);
                    photoGallery.putExtra("data", data_);
                    startActivity(photoGallery);
                }
            });


            UserPhotoModel[] models = null;
            if(images != null && images.size() > 0){

                models = new UserPhotoModel[images.size()];

                // Each image fills the slot with its own index, so a null or empty entry leaves a
                // null slot in models rather than shifting later photos.
                for(int i = 0 ; i < images.size() ; i++){

                    LinkedTreeMap<String,Object> img = images.get(i);

                    if(img != null && img.size() > 0 ){

                        // The URL is server, then a fixed size segment, then uri, e.g. server "S"
                        // and uri "/a.jpg" give "S/800x600/a.jpg".
                        String image = (String)img.get("server") + "/800x600" + (String)img.get("uri");

                        UserPhotoModel photo = new UserPhotoModel("",image,null);

                        models[i] = photo;
                    }
                }

                // The gallery is loaded only when there is at least one image entry.
                photoGallery.loadPhotos(getActivity(), models, false);

            }

            if(photoLabel != null){

                // Counts every entry in the list, including empty ones skipped when building the
                // models.
                photoLabel.setText(images == null ? "0" : String.valueOf(images.size()));
            }

            LinkedTreeMap<String,Object> status = (LinkedTreeMap)data.get("status");

            if(infoLabel != null){

                // The status label is shown uppercased. Without a label the whole new box is
                // hidden; if infoLabel is absent neither happens.
                if(status != null && status.containsKey("label")){

                    String label = (String)status.get("label");

                    infoLabel.setTypeface(FontManager.getInstance(getActivity()).getFontByName("MuseoSans-500"));
                    infoLabel.setText(label.toUpperCase());
                }
                else{

                    newBox.setVisibility(View.GONE);
                }
            }

            String logo_url = "";
            if(logo_images != null && logo_images.size() > 0){

                // When several images are named large, in any case, the last one wins. The logo
                // URL is server plus uri with no size segment and stays empty when none matches.
                for(LinkedTreeMap logo_img : logo_images){

                    if(logo_img.get("name") instanceof String
                            && ((String)logo_img.get("name")).compareToIgnoreCase("large") == 0){

                        logo_url = (String)logo_img.get("server") + (String)logo_img.get("uri");
                    }
                }
            }

            channel = Utils.parseObjectToString(data.get("channel"));

            MIAImageView.Options options = MIAImageView.Options.getInstance();
            // 40 dp converted to pixels for the screen density, e.g. 80 px at density 2.0.
            options.fixedHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getActivity().getResources().getDisplayMetrics());

            if(banner != null){

                // Both banners load the same logo URL, which may be empty.
                banner.loadImage(logo_url, null, options);
            }

            if(banner2 != null){

                banner2.loadImage(logo_url, null, options);
            }

            property_y = (String)data.get("propertyType");

            // The price map is read without a null check, so a listing without "price" throws here
            // and the later sections stay as inflated.
            LinkedTreeMap<String, Object> price_ = (LinkedTreeMap<String, Object>) data.get("price");
            displayPrice = (String)price_.get("display");
            price.setText(displayPrice);
            price.setTypeface(FontManager.getInstance(getActivity()).getFont("MuseoSans-500"));
            price.setTextColor(ColorParser.parseColor("#333333"));
            price.setText(displayPrice);
            price.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);

            propertyType.setTypeface(FontManager.getInstance(getActivity()).getFont("MuseoSans-500"));
            propertyType.setText(property_y);

            if(star != null){

                starBox.setFocusable(true);

                // The initial star color shows whether the listing id is already stored in the
                // faves bucket.
                if (cache.exist(id_2, "faves")) {

                    star.setIconColor(ColorParser.parseColor("#fed44f"));
                }

                starBox.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(final View v) {

                        // Toggles membership. When absent, the whole listing is encoded back to
                        // JSON and stored under its id; when present, it is removed. The star
                        // color follows in both cases.
                        if (cache.exist(id_2, "faves") == false) {

                            cache.addCache(JSONParser.getInstance().encode(data), id_2, "faves");

                            star.setIconColor(ColorParser.parseColor("#fed44f"));
                        } else {

                            cache.removeCache(id_2, "faves");

                            star.setIconColor(ColorParser.parseColor("#9a9a9a"));
                        }
                    }
                });
            }

            LinkedTreeMap land_size = null;
            if(data.get("landSize") != null){

                land_size = (LinkedTreeMap)data.get("landSize");
            }

            String display_app = "";
            // Only a landSize map with a displayApp key supplies text; otherwise display_app stays
            // empty.
            if(land_size != null && land_size.containsKey("displayApp")){

                display_app = (String)land_size.get("displayApp");
            }
            if(mq != null){

                // The land size text shows only when non-empty. Otherwise, or when the label view
                // is absent, its icon container is hidden.
                if(display_app != null && display_app.length() > 0){

                    mq.setTypeface(FontManager.getInstance(getActivity()).getFont("MuseoSans-300"));
                    mq.setText(display_app);

                } else{

                    iconContainer1.setVisibility(View.GONE);
                }
            }

            else{

                iconContainer1.setVisibility(View.GONE);
            }

            rifId.setTypeface(FontManager.getInstance(getActivity()).getFont("MuseoSans-300"));
            // The reference code text is filled but the view is hidden on the next line.
            rifId.setText("Codice annuncio : " + id_2);
            rifId.setVisibility(View.GONE);


            LinkedTreeMap<String,Object> generalFeatures = (LinkedTreeMap<String,Object>)data.get("generalFeatures");

            if(rooms != null ){

                // A missing generalFeatures map or rooms entry hides icon container 2.
                LinkedTreeMap rooms_ = generalFeatures != null ? (LinkedTreeMap)generalFeatures.get("rooms") : null;

                if(rooms_ != null){

                    int rooms_value = 0;
                    if(rooms_.get("value") != null){

                        // The value is cast to Double and truncated, so 3.0 becomes 3. A count of
                        // 0 or a missing value hides the container. Example: value 3.0 and label
                        // "Locali" show "3 locali".
                        rooms_value = ((Double)rooms_.get("value")).intValue();
                    }

                    String rooms_label = "";
                    if(rooms_.get("label") != null){

                        rooms_label = (String)rooms_.get("label");
                    }

                    if(rooms_value > 0){

                        rooms.setTypeface(FontManager.getInstance(getActivity()).getFont("MuseoSans-300"));
                        rooms.setText(rooms_value + " " + rooms_label.toLowerCase());
                    }
                    else{

                        iconContainer2.setVisibility(View.GONE);
                    }
                }
                else{

                    iconContainer2.setVisibility(View.GONE);
                }
            }

            if(parkingspaces != null ){

                LinkedTreeMap parkingspaces_ = generalFeatures != null ? (LinkedTreeMap<String,Object>)generalFeatures.get("parkingspaces") : null;

                if(parkingspaces_ != null){

                    int parkingspaces_value = 0;
                    if(parkingspaces_.get("value") != null){

                        parkingspaces_value = ((Double)parkingspaces_.get("value")).intValue();
                    }

                    // Unlike rooms, the parking label comes from a string resource, not from the
                    // JSON.
                    String parkingspaces_label = getResources().getString(R.string.casait_parkingspaces_label);

                    // A count of 0, a missing value or a missing parkingspaces entry hides icon
                    // container 3.
                    if(parkingspaces_value > 0){

                        parkingspaces.setTypeface(FontManager.getInstance(getActivity()).getFont("MuseoSans-300"));
                        parkingspaces.setText(parkingspaces_value + " " + parkingspaces_label.toLowerCase());
                    }
                    else{

                        iconContainer3.setVisibility(View.GONE);
                    }
                }
                else{

                    iconContainer3.setVisibility(View.GONE);
                }
            }

            // The address map and its three text fields are read without checks, so a listing
            // without "address" throws here.
            LinkedTreeMap<String,Object> address_ = (LinkedTreeMap<String,Object>)data.get("address");


            String streetAddress = (String)address_.get("streetAddress");
            String locality = (String)address_.get("locality");
            String province = (String)address_.get("province");
            Object location_o = address_.get("location");

            LinkedTreeMap location_map = new LinkedTreeMap();

            if(location_o instanceof LinkedTreeMap){

                location_map = (LinkedTreeMap)location_o;

                // String.valueOf keeps the Double's text, e.g. 41.9 becomes "41.9". A missing key
                // gives an empty string, which setMap treats as 0.
                lat = location_map.get("latitude") != null ? String.valueOf(((Double)location_map.get("latitude"))) : "";
                lng = location_map.get("longitude") != null ? String.valueOf(((Double)location_map.get("longitude"))) : "";
            }

            // Format is street, a space, locality, then province in parentheses, e.g. "Via Roma 1
            // Roma (RM)".
            address.setText(streetAddress + " " + locality + " (" + province + ")");
            address.setTypeface(FontManager.getInstance(getActivity()).getFont("MuseoSans-300"));
            address.setTextColor(ColorParser.parseColor("#666666"));

            Object lister_o = data.get("lister");

            LinkedTreeMap lister_map = new LinkedTreeMap();
            if(lister_o instanceof LinkedTreeMap){

                lister_map = (LinkedTreeMap)lister_o;

                // Without a lister map, phone stays null and both call buttons do nothing.
                phone = lister_map.get("phoneNumber") != null ? (String)lister_map.get("phoneNumber") : "";
            }

            callPhoneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The guard makes the button a no-op when no number was found.
                    if(phone != null && phone.length() > 0){

                        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                        dialog.setMessage("Vuoi chiamare " + agencyName + "? \n " + phone);
                        dialog.setPositiveButton("Chiama",new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // Analytics is sent only when the user confirms, just before
                                // dialing; cancelling only dismisses the dialog.
                                HashMap<String, Object> contextData = new HashMap<>();
                                contextData.put("property_id", id_2);
                                contextData.put("agent_id", agencyId);
                                contextData.put("channel", channel);
                                contextData.put("site","casa:android");
                                contextData.put("events","event17");

                                Analytics.trackAction("Phone Call", contextData);

                                Utils.callPhone(getActivity(), phone);
                                dialog.dismiss();

                            }
                        });

                        dialog.setNegativeButton("Annulla",new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                            }
                        });

                        dialog.show();

                    }
                }
            });

            sendMailButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Opens the navigation entry registered as "9" with the listing, agency and
                    // channel, so the form is tied to this listing. The start goes through the
                    // factory's permission-request path.
                    Intent writeFormIntent = NavigationFactory.getInstance().getIntentByInstance(getActivity(), "9");
                    writeFormIntent.putExtra("isChild", true);
                    writeFormIntent.putExtra("visible", "YES");
                    writeFormIntent.putExtra("listingId", id_2 );
                    writeFormIntent.putExtra("agencyId",agencyId );
                    writeFormIntent.putExtra("channel",channel);
                    writeFormIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK );
                    NavigationFactory.getInstance().startActivityAfterPermissionRequests(getActivity(),writeFormIntent);

                }
            });

            // Builds the same intent as sendMailButton, for the pinned copy of the action bar.
            sendMailButtonFake.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent writeFormIntent = NavigationFactory.getInstance().getIntentByInstance(getActivity(), "9");
                    writeFormIntent.putExtra("isChild", true);
                    writeFormIntent.putExtra("visible", "YES");

                    String listingId = id_2 ;

                    writeFormIntent.putExtra("listingId", listingId );
                    writeFormIntent.putExtra("agencyId",agencyId );
                    writeFormIntent.putExtra("channel",channel);
                    writeFormIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK );
                    NavigationFactory.getInstance().startActivityAfterPermissionRequests(getActivity(),writeFormIntent);


                }
            });

            // Mirrors callPhoneButton for the pinned copy, including the same analytics data, so
            // the two handlers must change together.
            callPhoneButtonFake.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if(phone != null && phone.length() > 0){

                        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                        dialog.setMessage("Vuoi chiamare " + agencyName + "? \n " + phone);
                        dialog.setPositiveButton("Chiama",new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                HashMap<String, Object> contextData = new HashMap<>();
                                contextData.put("property_id", id_2);
                                contextData.put("agent_id", agencyId);
                                contextData.put("channel", channel);
                                contextData.put("site","casa:android");
                                contextData.put("events","event17");

                                Analytics.trackAction("Phone Call", contextData);


                                Utils.callPhone(getActivity(), phone);
                                dialog.dismiss();

                            }
                        });

                        dialog.setNegativeButton("Annulla",new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                            }
                        });

                        dialog.show();

                    }
                }
            });

            TextView callFakeButtonText = (TextView)view.findViewById(R.id.callFakeButtonText);
            callFakeButtonText.setTypeface(FontManager.getInstance(getActivity()).getFontByName("MuseoSans-500"));

            TextView callButtonText = (TextView)view.findViewById(R.id.callButtonText);
            callButtonText.setTypeface(FontManager.getInstance(getActivity()).getFontByName("MuseoSans-500"));

            TextView sendMailFakeButtonText = (TextView)view.findViewById(R.id.sendMailFakeButtonText);
            sendMailFakeButtonText.setTypeface(FontManager.getInstance(getActivity()).getFontByName("MuseoSans-500"));

            TextView sendMailButtonText = (TextView)view.findViewById(R.id.sendMailButtonTest);
            sendMailButtonText.setTypeface(FontManager.getInstance(getActivity()).getFontByName("MuseoSans-500"));

            TextView addressLabel = (TextView)view.findViewById(R.id.addressLabel);
            addressLabel.setTypeface(FontManager.getInstance(getActivity()).getFontByName("MuseoSans-500"));

            // Runs after the location block so lat and lng already hold their text. The map hides
            // itself when both parse to 0.
            setMap(lat,lng);

            showMoreDescription.setTypeface(FontManager.getInstance(getActivity()).getFontByName("MuseoSans-300"));

            // Starts as CLOSE, so the first tap expands the description.
            showMoreDescription.setTag(SHOW_MORE_CLOSE);

            Object description_o = data.get("description");
            if(description_o instanceof String){

                description_o = (String)description_o;

                description_ = (String)description_o;

                // Html.fromHtml renders the description's markup. A non-string description hides
                // the show-more label and leaves the text as inflated.
                description.setText(Html.fromHtml(description_));
            }
            else{

                showMoreDescription.setVisibility(View.GONE);
            }

            showMoreDescription.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // OPEN means expanded: a tap collapses to 5 lines and sets CLOSE. Otherwise
                    // the text expands to getLineCount lines, the full laid-out text, and the tag
                    // becomes OPEN.
                    if((Integer)v.getTag() == SHOW_MORE_OPEN){

                        description.setMaxLines(5);

                        ((TextView)v).setText(getResources().getString(R.string.casait_show_more));
                        showMoreIcon.setIcon("f078");
                        v.setTag(SHOW_MORE_CLOSE);
                    }
                    else{

                        ((TextView)v).setText(getResources().getString(R.string.casait_show_less));
                        description.setMaxLines(description.getLineCount());
                        showMoreIcon.setIcon("f077");
                        v.setTag(SHOW_MORE_OPEN);
                    }

                }
            });

            // Reads generalFeatures again independently of the earlier rooms and parking lookups,
            // now to list every feature.
            ArrayList<HashMap<String,String>> generalFeaturesitems = new ArrayList();
            LinkedTreeMap generalFeatures_map = new LinkedTreeMap();
            Object generalFeatures_map_o = data.get("generalFeatures");
            if(generalFeatures_map_o instanceof LinkedTreeMap){

                generalFeatures_map = (LinkedTreeMap)generalFeatures_map_o;

                if(generalFeatures_map_o != null && generalFeatures_map.size() > 0){

                    Iterator it = generalFeatures_map.entrySet().iterator();
                    while(it.hasNext()){

                        Map.Entry entry = (Map.Entry)it.next();

                        Object value2 = entry.getValue();

                        // Only map values become rows, each as string label and value. An empty
                        // map still adds an empty row. Rows follow the map's iteration order.
                        if(value2 instanceof LinkedTreeMap){

                            HashMap<String,String> itemVal = new HashMap<String,String>();

                            LinkedTreeMap parsedFeature = (LinkedTreeMap)value2;
                            if (parsedFeature != null && parsedFeature.size() > 0) {

                                // label
                                Object label_o = parsedFeature.get("label");

                                // value
                                Object value_o = parsedFeature.get("value");

                                String label = Utils.parseObjectToString(label_o);
                                String value = Utils.parseObjectToString(value_o);

                                itemVal.put("label",label);
                                itemVal.put("value",value);
                            }

                            generalFeaturesitems.add(itemVal);
                        }
                    }
                }
            }

            ArrayList<HashMap<String,String>> propertyIndoorFeaturesitems = new ArrayList();
            ArrayList<HashMap<String,String>> propertyOutdoorFeaturesitems = new ArrayList();

            String headerLabelIndoor = "";
            String headerLabelOutdoor = "";

            // propertyFeatures is a list of sections. Only sections marked indoor or outdoor, in
            // any case, are used; other sections are ignored.
            Object propertyFeatures_o = data.get("propertyFeatures");
            ArrayList<LinkedTreeMap> propertyFeatures = new ArrayList(0);
            if(propertyFeatures_o instanceof ArrayList){

                propertyFeatures = (ArrayList<LinkedTreeMap>)propertyFeatures_o;

                Iterator propertyFeaturesit = propertyFeatures.iterator();
                while(propertyFeaturesit.hasNext()){

                    LinkedTreeMap propertyFeature = (LinkedTreeMap)propertyFeaturesit.next();
                    String propertyFeatureType = Utils.parseObjectToString(propertyFeature.get("section"));

                    if(propertyFeatureType.compareToIgnoreCase("indoor") == 0){

                        // With several indoor sections, the header comes from the last one while
                        // all their features append to one list. An empty label falls back to a
                        // fixed Italian heading.
                        headerLabelIndoor = Utils.parseObjectToString(propertyFeature.get("label"));

                        if(headerLabelIndoor.length() == 0){

                            headerLabelIndoor = "Caratteristiche interne";
                        }

                        ArrayList<LinkedTreeMap> propertyIndoorFeatures = new ArrayList(0);
                        Object propertyIndoorFeatures_o = propertyFeature.get("features");
                        if(propertyIndoorFeatures_o instanceof ArrayList){

                            propertyIndoorFeatures = (ArrayList<LinkedTreeMap>)propertyIndoorFeatures_o;

                            Iterator it = propertyIndoorFeatures.iterator();

                            while(it.hasNext()){

                                LinkedTreeMap feature = (LinkedTreeMap)it.next();

                                String label = Utils.parseObjectToString(feature.get("label"));
                                String value = Utils.parseObjectToString(feature.get("value"));

                                HashMap<String,String> itemVal = new HashMap<String,String>();
                                itemVal.put("label",label);
                                itemVal.put("value",value);

                                propertyIndoorFeaturesitems.add(itemVal);
                            }
                        }
                    }

                    if(propertyFeatureType.compareToIgnoreCase("outdoor") == 0){

                        // Same rules as the indoor branch: the last outdoor section names the
                        // header, all features append, and an empty label gets the fixed heading.
                        headerLabelOutdoor = Utils.parseObjectToString(propertyFeature.get("label"));

                        if(headerLabelOutdoor.length() == 0){

                            headerLabelOutdoor = "Caratteristiche esterne";
                        }

                        ArrayList<LinkedTreeMap> propertyOutdoorFeatures = new ArrayList(0);
                        Object propertyOutdoorFeatures_o = propertyFeature.get("features");
                        if(propertyOutdoorFeatures_o instanceof ArrayList){

                            propertyOutdoorFeatures = (ArrayList<LinkedTreeMap>)propertyOutdoorFeatures_o;

                            Iterator it = propertyOutdoorFeatures.iterator();

                            while(it.hasNext()){

                                LinkedTreeMap feature = (LinkedTreeMap)it.next();

                                String label = Utils.parseObjectToString(feature.get("label"));
                                String value = Utils.parseObjectToString(feature.get("value"));

                                HashMap<String,String> itemVal = new HashMap<String,String>();
                                itemVal.put("label",label);
                                itemVal.put("value",value);

                                propertyOutdoorFeaturesitems.add(itemVal);
                            }
                        }
                    }
                }
            }

            // A container gets a header and rows only when it has items; an empty container is
            // hidden.
            if(generalFeaturesitems != null && generalFeaturesitems.size() > 0){

                generalFeaturesContainer.setHeaderTitle("Caratteristiche generali");
                generalFeaturesContainer.addFieldsViews(generalFeaturesitems);

                generalFeaturesContainer.setOnUserInteractionListener(new MIAViewContainer.OnUserInteractionListener() {

                    @Override
                    public void onOpened() {

                        scroll.post(new Runnable() {
                            public void run() {

                            }
                        });
                    }

                    @Override
                    public void onClosed() {

                    }
                });
            }
            else{

                generalFeaturesContainer.setVisibility(View.GONE);
            }

            if(propertyIndoorFeaturesitems != null && propertyIndoorFeaturesitems.size() > 0){

                propertyFeaturesIndoorContainer.setHeaderTitle(headerLabelIndoor);
                propertyFeaturesIndoorContainer.addFieldsViews(propertyIndoorFeaturesitems);

                propertyFeaturesIndoorContainer.setOnUserInteractionListener(new MIAViewContainer.OnUserInteractionListener() {

                    @Override
                    public void onOpened() {

                        scroll.post(new Runnable() {
                            public void run() {

                            }
                        });
                    }

                    @Override
                    public void onClosed() {

                    }
                });
            }
            else{

                propertyFeaturesIndoorContainer.setVisibility(View.GONE);
            }

            if(propertyOutdoorFeaturesitems != null && propertyOutdoorFeaturesitems.size() > 0){

                propertyFeaturesOutdoorContainer.setHeaderTitle(headerLabelOutdoor);
                propertyFeaturesOutdoorContainer.addFieldsViews(propertyOutdoorFeaturesitems);

                propertyFeaturesOutdoorContainer.setOnUserInteractionListener(new MIAViewContainer.OnUserInteractionListener() {

                    @Override
                    public void onOpened() {

                        scroll.post(new Runnable() {
                            public void run() {

                            }
                        });
                    }

                    @Override
                    public void onClosed() {

                    }
                });
            }
            else{

                propertyFeaturesOutdoorContainer.setVisibility(View.GONE);
            }

            // The page view is tracked once per view creation. The state name is built from
            // channel, e.g. channel "x" gives "casa:x:listing:view".
            HashMap<String,Object> contextData = new HashMap<>(5);
            contextData.put("property_id", id_2);
            contextData.put("agent_id", agencyId);
            contextData.put("channel", channel);
            contextData.put("site","casa:android");
            contextData.put("events","event7");

            Analytics.trackState("casa:" + channel + ":listing:view", contextData);

            String productDepth = Utils.parseObjectToString(data.get("productDepth"));

            // midtier only shrinks both headers to 25 dp and keeps the branding color.
            if(productDepth.compareToIgnoreCase("midtier") == 0){

                // Both header views end up sharing one LayoutParams object, so a later change to
                // one's params also affects the other.
                ViewGroup.LayoutParams layoutParams = headerView.getLayoutParams();
                layoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,25, getResources().getDisplayMetrics());

                headerView.setLayoutParams(layoutParams);
                headerView2.setLayoutParams(layoutParams);

            }

            if(productDepth.compareToIgnoreCase("featured") == 0){

                ViewGroup.LayoutParams layoutParams = headerView.getLayoutParams();
                layoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,25, getResources().getDisplayMetrics());

                headerView.setLayoutParams(layoutParams);
                headerView2.setLayoutParams(layoutParams);

                // Overrides the primary color applied earlier, so this block must run after the
                // branding step.
                headerView.setBackgroundColor(ColorParser.parseColor("#ffffff"));
                headerView2.setBackgroundColor(ColorParser.parseColor("#ffffff"));
            }

            if(productDepth.compareToIgnoreCase("standard") == 0){

                // standard hides the first header and both logo banners, leaving only the second
                // header, resized and grey.
                ViewGroup.LayoutParams layoutParams = headerView.getLayoutParams();
                layoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,25, getResources().getDisplayMetrics());

                headerView2.setLayoutParams(layoutParams);

                headerView.setVisibility(View.GONE);
                banner.setVisibility(View.GONE);
                banner2.setVisibility(View.GONE);

                headerView2.setBackgroundColor(ColorParser.parseColor("#e7e7e7"));
            }
        } catch (Exception e) {

            // Any exception during setup is printed, and the partly filled view is still returned.
            e.printStackTrace();

        }

        catch (Error e) {

        }

        // view is null only when inflating failed; an empty View keeps the return value non-null.
        if (view == null) {

            view = new View(getActivity());
        }

        return view;
    }

    /**
     * Parses both coordinates, treating null or unparsable text as 0, and hides the map only when
     * both are 0. For example, lat "41.9" with lng "" still shows a marker at longitude 0.
     * Otherwise it builds one marker and an inline map whose tap opens the full-screen map.
     */
    private void setMap(String lat, String lng){

        double lat_d = 0;
        double lng_d = 0;

        try{

            lat_d = Double.parseDouble(lat);

        }catch(Exception e){}

        try{

            lng_d = Double.parseDouble(lng);

        }catch(Exception e){}

        if(lat_d == 0 && lng_d == 0){

            mapView.setVisibility(View.GONE);
        }
        else{

            ArrayList<MIAMapViewItem> positions = new ArrayList();

            LatLng position = new LatLng(lat_d,lng_d);
            MIAMapViewItem pos = new MIAMapViewItem(position, R.drawable.marker);
            positions.add(pos);


            mapView.createMapView(getActivity(), null);
            // Zoom controls and scrolling are turned off for the inline map, which is placed
            // inside the scroll view.
            mapView.setZoomControlEnable(false);
            mapView.setScrollEnabled(false);

            LayoutInflater layoutInflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            mapView.initMapView(getActivity(), null, null,layoutInflater,null,positions,true);

            mapView.setOnMapListener(new MIAMapView.OnMapListener() {

                @Override
                public void onClickListener() {

                    String agen_name = "";

                    try{

                        // The agency name is read again from data. On failure it stays empty and
                        // the full-screen map still opens.
                        LinkedTreeMap agency = (LinkedTreeMap)data.get("agency");
                        agen_name = Utils.parseObjectToString(agency.get("name"));

                    }catch(Exception e){

                        e.printStackTrace();
                    }

                    Intent inte = new Intent(getActivity(), CasaItMapFullScreen.class);

                    inte.putExtra("id", id_2);
                    inte.putExtra("agency",agen_name);
                    inte.putExtra("phone",phone);
                    // Passes the coordinate strings, not the parsed doubles, so the target screen
                    // receives null or empty text when they were missing.
                    inte.putExtra("lat",CasaItDetailFragment.this.lat);
                    inte.putExtra("lng",CasaItDetailFragment.this.lng);
                    inte.putExtra("agent_id", agencyId);
                    inte.putExtra("channel",channel);
                    inte.putExtra("isChild",true);

                    startActivity(inte);
                }
            });
        }
    }
    /**
     * Property type text from "propertyType", shown under the price.
     */
    private String property_y;
    /**
     * Favourites cache, obtained in onCreateView and used by the star and its click handler.
     */
    private MIAFileCache cache;
    /**
     * Handles navbar buttons; ids other than note and share are ignored. Both branches read fields
     * set in onCreateView, so they expect the view to have been created.
     */
    @Override
    public void onButtonClick(int buttonId) {

        if (buttonId == R.id.note) {

            Intent notes_intent = NavigationFactory.getInstance().getIntentByName(getActivity(), "CITNoteWriter");

            // The notes screen gets the listing id as "name" and the whole listing as JSON. It
            // reports back with the controller's result code.
            notes_intent.putExtra("name",id_2);
            notes_intent.putExtra("detail",JSONParser.getInstance().encode(data));

            NavigationFactory.getInstance().startActivityForResultAfterPermissionRequests(getActivity(), notes_intent,
                    CasaItDetailController.RESULT_CODE);
        }

        if (buttonId == R.id.share) {

            // The share text is title, a dash, price, a newline and the link, e.g. title "T",
            // price "P" and link "L" give "T - P \n L".
            String body = title + " - " + displayPrice + " \n " + shareLink;

            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, body);
            sendIntent.setType("text/plain");
            sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            NavigationFactory.getInstance().startActivityAfterPermissionRequests(getActivity(), sendIntent);
        }
    }
}
