/*
 * Builds a list row for one listing record held in data as Gson LinkedTreeMap maps. createView
 * picks a layout template by matching options "binder" against the bindings, inflates it once per
 * layout name and reuses it, then fills a photo gallery or main image, the agency header colour
 * and logo banner, land size, price, address, room and parking counts, agency name, photo count
 * and status label. Tapping the row or the gallery calls showDetail, which opens the detail
 * activity with the whole record JSON-encoded. The star box toggles a favourite by sending
 * "saveFave" or "removeFave" messages to the component named "favourites", reading the current
 * state from the "faves" file cache. Style rules whose item id matches the layout name are applied
 * last, and the context must be an Activity (a FragmentActivity when a gallery is present).
 */
package com.zentetix.framework.components.listviewconfiguration;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.internal.LinkedTreeMap;
import com.zentetix.framework.AwesomeTextView;
import com.zentetix.framework.CasaItDetailController;
import com.zentetix.framework.ColorParser;
import com.zentetix.framework.FontManager;
import com.zentetix.framework.JSONParser;
import com.zentetix.framework.MIAFileCache;
import com.zentetix.framework.MIAImageView;
import com.zentetix.framework.MIAPhotoGallery;
import com.zentetix.framework.NavigationFactory;
import com.zentetix.framework.R;
import com.zentetix.framework.UserPhotoModel;
import com.zentetix.framework.Utils;
import com.zentetix.framework.components.BinderModel;
import com.zentetix.framework.components.MIAStyler;
import com.zentetix.framework.components.MessageModel;
import com.zentetix.framework.components.listeners.OnMessageDispatcherListener;

import java.util.ArrayList;
import java.util.HashMap;

public class MIAListConfigurationCasaIt extends MIABaseListConfiguration {

    /**
     * Set only when the layout's image view is a gallery; its tap handler opens the detail screen.
     */
    private MIAPhotoGallery photoGallery;
    /**
     * Inflated views keyed by lowercase layout name, so a later createView with the same layout
     * rebinds the same View instance instead of inflating a new one.
     */
    private HashMap<String, View> holders = new HashMap<>();
    private LayoutInflater inflater;
    private MIAImageView image;
    private AwesomeTextView star;
    private MIAFileCache cache;

    /**
     * The record's "listingId"; the star click handler reads this field at click time, using it as
     * the cache key in "faves" and as the "name" in favourite messages.
     */
    private String id_2;
    /**
     * Tagged with the record map so the star click handler can JSON-encode the listing it saves.
     */
    private View starBox;


    /**
     * Besides storing the shared state, grabs the file cache singleton used for favourite lookups
     * and the system LayoutInflater used to build rows.
     */
    public MIAListConfigurationCasaIt(Context context,
                                      HashMap<String, Object> data,
                                      HashMap<String, Object> options,
                                      BinderModel[] bindings,
                                      HashMap[] styles,
                                      OnMessageDispatcherListener onMessageDispatcher) {

        super(context, data, options, bindings, styles, onMessageDispatcher);

        cache = MIAFileCache.getInstance(context);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View createView() {

        View view = null;

        // getLayoutName returns "" when no binding matches; holders has no "" entry and the length
        // check skips inflation, so such a record ends up as a plain empty View.
        String binder_name = (String) options.get("binder");
        String layout_name = getLayoutName(binder_name);
        if (holders.get(layout_name) != null) view = holders.get(layout_name);
        else if (layout_name != null && layout_name.length() > 0) {
            // Resolves the layout resource id from its lowercase name within the app package, then
            // inflates it without a parent.
            int res_id = context.getResources().getIdentifier(layout_name, "layout", context.getPackageName());
            view = inflater.inflate(res_id, null, false);
            holders.put(layout_name, view);
        }
        if (view == null) return new View(context);

        /* image */
        View img_t = view.findViewById(R.id.image);

        // R.id.image may be a gallery or a single image view; only the gallery gets a tap handler
        // of its own.
        if (img_t instanceof MIAPhotoGallery) {
            photoGallery = (MIAPhotoGallery) img_t;
            photoGallery.setFullScreen(false);
            photoGallery.setGalleryOnClickListener(new MIAPhotoGallery.OnClickListener() {
                @Override
                public void onClickListener() {
                    showDetail();
                }
            });
        }

        if (img_t instanceof MIAImageView) {
            img_t = (MIAImageView) img_t;
            image = (MIAImageView) img_t;
        }

        // starBox is tagged without a null check, so every bound layout must contain a starBox
        // view.
        MIAImageView banner = (MIAImageView) view.findViewById(R.id.banner);
        View header = view.findViewById(R.id.header);
        star = (AwesomeTextView) view.findViewById(R.id.star);
        starBox = view.findViewById(R.id.starBox);
        starBox.setTag(this.data);

        // The record must contain an "agency" map holding a "logo" map, since both are
        // dereferenced without checks.
        LinkedTreeMap<String, Object> agency = (LinkedTreeMap) this.data.get("agency");
        this.id_2 = (String) this.data.get("listingId");
        LinkedTreeMap<String, Object> logo = (LinkedTreeMap) agency.get("logo");
        LinkedTreeMap<String, Object> brandingColors = (LinkedTreeMap) agency.get("brandingColors");


        // Anything other than an ArrayList under "images" leaves an empty list, which skips both
        // the gallery and the main image.
        Object images_o = this.data.get("images");
        ArrayList<LinkedTreeMap<String, Object>> images = new ArrayList<>(0);
        if (images_o instanceof ArrayList<?>)
            images = (ArrayList<LinkedTreeMap<String, Object>>) images_o;

        if (images != null && images.size() > 0) {
            // Entries for null or empty image maps stay null in models. Each URL is server +
            // "/800x600" + uri, e.g. server "s" and uri "/a.jpg" give "s/800x600/a.jpg".
            UserPhotoModel[] models = new UserPhotoModel[images.size()];
            for (int i = 0; i < images.size(); i++) {

                LinkedTreeMap<String, Object> img = images.get(i);

                if (img != null && img.size() > 0) {

                    String image = (String) img.get("server") + "/800x600" + (String) img.get("uri");
                    UserPhotoModel photo = new UserPhotoModel("", image, null);
                    models[i] = photo;
                }
            }

            // Loading the gallery needs the context as a FragmentActivity.
            if (photoGallery != null) photoGallery.loadPhotos((FragmentActivity) context, models, false);
            if (image != null) {
                // The single image uses "mainImage" at the 355x265 size rather than the images
                // list, and is loaded only when that list is non-empty.
                LinkedTreeMap<String, Object> image_data = (LinkedTreeMap<String, Object>) this.data.get("mainImage");
                String server = (String) image_data.get("server");
                String uri = (String) image_data.get("uri");
                String image_url = server + "/355x265" + uri;
                image.loadImage(image_url, null, null);
            }
        }

        if (header != null) {
            // Header background takes the agency's primary branding colour, left unchanged when
            // that colour is empty.
            String primary = Utils.parseObjectToString(brandingColors.get("primary"));
            if (primary != null && primary.length() > 0)
                header.setBackgroundColor(ColorParser.parseColor(primary));
        }

        // The loop does not break, so the last logo image named "large" (any case) wins; with no
        // match the banner is given "".
        ArrayList<LinkedTreeMap> logo_images = (ArrayList<LinkedTreeMap>) logo.get("images");
        String logo_url = "";
        if (logo_images != null && logo_images.size() > 0) {
            for (LinkedTreeMap logo_img : logo_images) {

                if (logo_img.get("name") instanceof String && ((String) logo_img.get("name")).compareToIgnoreCase("large") == 0)
                    logo_url = (String) logo_img.get("server") + (String) logo_img.get("uri");
            }
        }

        if (banner != null) {
            MIAImageView.Options bannerOptions = MIAImageView.Options.getInstance();
            // The banner height is 40dp converted to pixels for this screen, e.g. 80 px at a
            // density of 2.0.
            bannerOptions.fixedHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, context.getResources().getDisplayMetrics());
            banner.loadImage(logo_url, null, bannerOptions);
        }

        LinkedTreeMap<String, Object> land_size;

        // Land size text goes into label3 and is made visible only when "displayApp" is non-empty;
        // otherwise label3 keeps its layout visibility.
        if (this.data.get("landSize") != null) land_size = (LinkedTreeMap<String, Object>) this.data.get("landSize");
        else land_size = null;

        String display_app = "";
        if (land_size != null && land_size.containsKey("displayApp"))
            display_app = (String) land_size.get("displayApp");

        TextView mq = (TextView) view.findViewById(R.id.label3);
        if (mq != null && display_app != null && display_app.length() > 0) {
            mq.setTypeface(FontManager.getInstance(context).getFont("MuseoSans-500"));
            mq.setText(display_app);
            mq.setVisibility(View.VISIBLE);
        }


        /* price */
        LinkedTreeMap<String, Object> price_ = (LinkedTreeMap<String, Object>) this.data.get("price");
        // The record must hold a "price" map and the layout a price view, as neither is
        // null-checked.
        String displayPrice = (String) price_.get("display");
        TextView price = (TextView) view.findViewById(R.id.price);
        price.setTypeface(FontManager.getInstance(context).getFont("MuseoSans-500"));
        price.setTextColor(ColorParser.parseColor("#333333"));
        price.setText(displayPrice);
        price.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);

        /* address */
        LinkedTreeMap<String, Object> address_ = (LinkedTreeMap<String, Object>) this.data.get("address");
        String streetAddress = (String) address_.get("streetAddress");
        String locality = (String) address_.get("locality");
        String province = (String) address_.get("province");
        String postCode = Utils.parseObjectToString(address_.get("postCode"));
        // Defaults to true; a missing value (null unboxing) or a non-Boolean one throws here and
        // is swallowed, keeping true. True shows street and locality only, false also adds
        // province and postcode.
        boolean showAddress = true;
        try {
            showAddress =  (Boolean) address_.get("showAddress");
        }catch (Exception e){

        }
        TextView address = (TextView) view.findViewById(R.id.address);
        if ( showAddress )
            address.setText(streetAddress + " " + locality);
        else
            address.setText(streetAddress + " " + locality + " " + province + " " + postCode);
        address.setTypeface(FontManager.getInstance(context).getFont("MuseoSans-500"));
        address.setTextColor(ColorParser.parseColor("#666666"));

        TextView rooms = (TextView) view.findViewById(R.id.label4);
        TextView rooms_icon = (TextView) view.findViewById(R.id.label4Icon);
        TextView parkingspaces = (TextView) view.findViewById(R.id.label5);
        if (parkingspaces != null) {
            parkingspaces.setTypeface(FontManager.getInstance(context).getFont("MuseoSans-500"));
            parkingspaces.setTextColor(ColorParser.parseColor("#333333"));
        }
        TextView parkingspaces_icon = (TextView) view.findViewById(R.id.label5Icon);

        LinkedTreeMap<String, Object> generalFeatures = (LinkedTreeMap<String, Object>) this.data.get("generalFeatures");

        // Gson stores JSON numbers as Double, so the value is truncated with intValue, e.g. 3.0
        // shows "3". The count and its icon are made visible only when the value is above 0.
        if (rooms != null) {
            Object gf_object = generalFeatures.get("rooms");
            LinkedTreeMap<String, Object> rooms_ = null;
            if (gf_object instanceof LinkedTreeMap) {
                rooms_ = (LinkedTreeMap<String, Object>) gf_object;
            }

            if (rooms_ != null) {
                int rooms_value = 0;
                if (rooms_.get("value") != null)
                    rooms_value = ((Double) rooms_.get("value")).intValue();
                String rooms_label = "";
                if (rooms_.get("label") != null)
                    rooms_label = (String) rooms_.get("label");
                if (rooms_value > 0) {
                    rooms.setTypeface(FontManager.getInstance(context).getFontByName("MuseoSans-500"));
                    rooms.setTextColor(ColorParser.parseColor("#333333"));
                    rooms.setText(String.valueOf(rooms_value));
                    rooms_icon.setVisibility(View.VISIBLE);
                    rooms.setVisibility(View.VISIBLE);
                }
            }
        }

        // Same rule as rooms: a Double value truncated to an int, shown with its icon only when
        // above 0.
        if (parkingspaces != null) {
            LinkedTreeMap<String, Object> parkingspaces_ = null;

            Object parkingsace_o = generalFeatures.get("parkingspaces");

            if (parkingsace_o instanceof LinkedTreeMap) {
                parkingspaces_ = (LinkedTreeMap<String, Object>) parkingsace_o;
            }

            if (parkingspaces_ != null) {
                int parkingspaces_value = 0;
                if (parkingspaces_.get("value") != null)
                    parkingspaces_value = ((Double) parkingspaces_.get("value")).intValue();
                String parkingspaces_label = "";
                if (parkingspaces_.get("label") != null)
                    parkingspaces_label = (String) parkingspaces_.get("label");
                if (parkingspaces_value > 0) {
                    parkingspaces.setTypeface(FontManager.getInstance(context).getFontByName("MuseoSans-500"));
                    parkingspaces.setTextColor(ColorParser.parseColor("#333333"));
                    parkingspaces.setText(String.valueOf(parkingspaces_value));
                    parkingspaces_icon.setVisibility(View.VISIBLE);
                    parkingspaces.setVisibility(View.VISIBLE);
                }
            }
        }

        TextView agency_txt = (TextView) view.findViewById(R.id.agencyName);
        if (agency_txt != null) {
            agency_txt.setTypeface(FontManager.getInstance(context).getFont("MuseoSans-300"));
            agency_txt.setTextColor(ColorParser.parseColor("#9a9a9a"));

            // A missing name leaves the agency_label string followed by a single space.
            String s = agency.get("name") == null
                    ? "" :
                    (String) agency.get("name");

            agency_txt.setText(context.getString(R.string.agency_label) + " " + s);
        }

        TextView photoLabel = (TextView) view.findViewById(R.id.photoLabel);

        // Shows the number of image entries, null ones included, so an empty or non-list "images"
        // shows "0".
        if (photoLabel != null) photoLabel.setText(images == null ? "0" : String.valueOf(images.size()));

        LinkedTreeMap<String, Object> status = (LinkedTreeMap<String, Object>) this.data.get("status");

        LinearLayout newBox = (LinearLayout) view.findViewById(R.id.newBox);
        TextView infoLabel = (TextView) view.findViewById(R.id.label2);

        // The status label is uppercased into label2; without one the whole newBox is hidden, so
        // layouts with label2 must also contain newBox.
        if (infoLabel != null) {
            if (status != null && status.containsKey("label")) {
                String label = Utils.parseObjectToString(status.get("label"));
                infoLabel.setTypeface(FontManager.getInstance(context).getFontByName("MuseoSans-500"));
                infoLabel.setText(label.toUpperCase());
            } else {
                newBox.setVisibility(View.GONE);
            }
        }

        // Tapping anywhere on the row opens the same detail screen as the gallery.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDetail();
            }
        });

        if (star != null) {

            starBox.setFocusable(true);

            // A listing already present in the "faves" cache gets the highlight colour; otherwise
            // the star keeps its layout colour.
            if (cache.exist(this.id_2, "faves")) {
                star.setIconColor(ColorParser.parseColor("#fed44f"));
            }

            starBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Not cached yet: sends "saveFave" with the tagged record as JSON "content"
                    // and the listing id as "name". Cached: sends "removeFave" with just the name.
                    // The star colour flips right away, while the state seen by the next click
                    // comes from the "faves" cache, which this class only reads.
                    if (!cache.exist(id_2, "faves")) {
                        HashMap<String, String> data = new HashMap<String, String>(2);
                        HashMap<String, Object> dt = new HashMap<String, Object>(0);

                        Object dt_o = v.getTag();
                        if (dt_o instanceof HashMap) dt = (HashMap<String, Object>) dt_o;

                        data.put("content", JSONParser.getInstance().encode(dt));
                        data.put("name", id_2);

                        MessageModel message_m = new MessageModel();
                        message_m.setMessage("saveFave");
                        message_m.setExtra_info(data);
                        onMessageDispatcher.dispatchMessageByComponentName("favourites", message_m);

                        star.setIconColor(ColorParser.parseColor("#fed44f"));

                    } else {

                        HashMap<String, String> data = new HashMap<String, String>(1);
                        data.put("name", id_2);

                        MessageModel message_m = new MessageModel();
                        message_m.setMessage("removeFave");
                        message_m.setExtra_info(data);
                        onMessageDispatcher.dispatchMessageByComponentName("favourites", message_m);
                        star.setIconColor(ColorParser.parseColor("#9a9a9a"));
                    }
                }
            });
        }

        // Styles are looked up by the resolved layout name, and binding them needs the context as
        // an Activity.
        HashMap<String, Object> style = getStyle(layout_name);
        MIAStyler.bindStyle((Activity) context, view, style);

        if (view == null) view = new View(context);

        return view;
    }

    /**
     * Resolves the intent registered under CasaItDetailController's simple name, passes the whole
     * record JSON-encoded as the "data" extra, and starts it through the helper that handles
     * permission requests first.
     */
    private void showDetail() {

        Intent intent = NavigationFactory.getInstance().getIntentByName(this.context, CasaItDetailController.class.getSimpleName());
        String data_ = JSONParser.getInstance().encode(this.data);
        intent.putExtra("data", data_);

        Activity activity = (Activity) context;
        NavigationFactory.getInstance().startActivityAfterPermissionRequests(activity, intent);

    }

    /**
     * Takes the template of the first binding whose name matches binderName ignoring case,
     * lowercased to match Android resource names; e.g. binder "Row" with template "Item_Row" gives
     * "item_row". No match or a null template gives "".
     */
    private String getLayoutName(String binderName) {

        String layoutName = "";

        if (this.bindings != null && this.bindings.length > 0) {

            for (BinderModel binderModel : this.bindings) {

                if (binderModel.getName() != null && binderModel.getName().compareToIgnoreCase(binderName) == 0) {
                    layoutName = binderModel.getTemplate();
                    break;
                }
            }
        }

        if (layoutName != null && layoutName.length() > 0) layoutName = layoutName.toLowerCase();
        else layoutName = "";

        return layoutName;
    }

    /**
     * For each style map, any item in its "items" list whose id matches ignoring case selects that
     * style's "rules" map; later matches replace earlier ones, and no match returns an empty map.
     */
    private HashMap<String, Object> getStyle(String binderName) {

        HashMap<String, Object> style_ = new HashMap<>(0);

        if (this.styles != null && this.styles.length > 0) {

            for (HashMap style : this.styles) {

                if (style != null) {

                    ArrayList<LinkedTreeMap> items = (ArrayList<LinkedTreeMap>) style.get("items");
                    if (items != null && items.size() > 0) {
                        for (LinkedTreeMap item : items) {
                            if (item.get("id") != null && ((String) item.get("id")).compareToIgnoreCase(binderName) == 0)
                                style_ = (HashMap<String, Object>) style.get("rules");
                        }
                    }
                }
            }
        }

        return style_;
    }
}
