/*
 * Builds a 56dp navigation bar view for a fragment component from its component args, the shared
 * app settings and the JSON styles passed in the hosting activity's intent. onCreateView reads the
 * style items and tint color, loads app settings when they are empty, then builds the bar in a
 * fixed order: container color, background image, left button, right buttons, text title, image
 * title, and last applies the "navigationbar" style items. Later builders rely on state left by
 * earlier ones: both titles are laid out between the left button and the right-button container by
 * their ids, right-button text size copies the left button's, and a loaded logo hides the text
 * title. Right-button clicks go first to the inherited event dispatch and otherwise to built-in
 * tags that message other components or start a web view activity. The tintColor field, 0 when
 * unset or unreadable, colors the left button, unstyled right buttons and the title.
 */
package com.zentetix.framework.components;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.internal.LinkedTreeMap;
import com.zentetix.framework.BitmapLoader;
import com.zentetix.framework.ColorParser;
import com.zentetix.framework.CustomNavButton;
import com.zentetix.framework.FontManager;
import com.zentetix.framework.IPConstants;
import com.zentetix.framework.ImageManager;
import com.zentetix.framework.JSONParser;
import com.zentetix.framework.ZenteTixWebViewActivity;
import com.zentetix.framework.NavigationHelper;
import com.zentetix.framework.R;
import com.zentetix.framework.SettingsManager;
import com.zentetix.framework.Utils;
import com.zentetix.framework.objectstore.ObjectStore;
import com.zentetix.framework.utils.Debug;
import com.zentetix.framework.utils.HashMapUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

/**
 * Several event and data callbacks from the base class are left empty here; the bar reacts only to
 * the navBarExists message and to event registrations.
 */
public class MIANavBarComponent extends MIABaseFragmentComponent {

    /**
     * Action identifiers; in this class only getRightAction refers to them.
     */
    public enum NavbarActions {
        NONE,
        LEFT_BUTTON_ACTION_BACK,
        LEFT_BUTTON_ACTION_MENU,
        RIGHT_BUTTON_ACTION_LOCATION,
        RIGHT_BUTTON_ACTION_CATEGORY,
    }

    /**
     * Root of the bar; every other view is added to it, so it must exist before any build step
     * runs.
     */
    private RelativeLayout container;
    /**
     * Full-size child added first so it sits behind the buttons and titles; hidden when no navbar
     * background image loads.
     */
    private ImageView backgroundImage;
    /**
     * Logo view, added last; when a logo bitmap loads it replaces the text title, which is then
     * set to GONE.
     */
    private ImageView titleImage;
    /**
     * Its generated id anchors the title layout rules and its text size sets the right buttons'
     * text size, so it must be built before either.
     */
    private CustomNavButton leftButton;
    /**
     * Stays null when no title text resolves; buildImageTitle checks for that before toggling it.
     */
    private TextView titleText;
    /**
     * Holds the right buttons; its fixed id is the right-hand anchor for both title views.
     */
    private LinearLayout rightButtonsContainer;

    //navbar arguments
    int arg_color;
    /**
     * Right-button definitions from component args, read for the keys id, icon, style_name and
     * segue_route; an empty array when the component has no args.
     */
    HashMap[] arg_right_buttons;
    /**
     * A settings key for the logo image: the literal key "title_image" when args lack one, and
     * empty when there are no args.
     */
    String arg_title_image;
    /**
     * Title text or a lookup key, resolved further in buildTextTitle; replaced by the intent's
     * title extra when one character or shorter.
     */
    String arg_title_text;

    //common settings
    private int height;
    boolean haveBackgroundImage;
    /**
     * Computed before buildLeftButton, which receives it as its argument.
     */
    boolean leftButtonVisible;
    /**
     * 0 means no tint: each use checks tintColor != 0, so a parsed color equal to 0 (fully
     * transparent black) also disables tinting.
     */
    int tintColor;

    /**
     * Style items from the intent's controller_args, filled in onCreateView and walked by
     * styleItemsInView after the bar is built.
     */
    private ArrayList<LinkedTreeMap> style_items;

    @Override
    public void onParamsRequired() {

    }

    @Override
    public void applyStyle(HashMap<String, String> settings) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container_group, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container_group, savedInstanceState);

        try{
            // controller_args is a JSON string extra; any failure here, including a missing extras
            // bundle, lands in the catch and leaves an empty list.
            LinkedTreeMap controllerArgs = JSONParser.getInstance().parse(getActivity().getIntent().getExtras().getString("controller_args"), LinkedTreeMap.class);
            ArrayList<LinkedTreeMap> styles_map = (ArrayList<LinkedTreeMap>) controllerArgs.get("styles");
            // When more than one style entry has an "items" key, the last one overwrites the
            // earlier ones.
            for(LinkedTreeMap<String, Object> item : styles_map){
                if (item.keySet().contains("items")) {
                    style_items = (ArrayList<LinkedTreeMap>) item.get("items");
                }
            }
        }catch (Exception ex){
            // Not fatal: the bar is still built, just without these style items.
            ex.printStackTrace();
            style_items = new ArrayList<LinkedTreeMap>();
        }

        try{
            // Any exception while reading the navbar style sets tintColor to 0 rather than white,
            // which turns tinting off; a style without tint-color gives white.
            HashMap<String, Object> default_style_map = Utils.parseLinkedTreeMapToHashMap((LinkedTreeMap)styles.get("navbar"));
            if(default_style_map.containsKey("tint-color")){
                tintColor = ColorParser.parseColor(default_style_map.get("tint-color").toString(), Color.WHITE);
            }else {
                tintColor = Color.WHITE;
            }
        }catch (Exception ex){
            tintColor = 0;
        }
        Debug.log("# MIANavBarComponent : tint-color-int : " + tintColor);

        //define  main container
        container = new RelativeLayout(getActivity());

        try {

            Debug.log("# MIANavBarStyler.styles");
            HashMapUtils.printObjectMap(this.getStyles("navbar"));

            //load settings if they are not loaded
            if (IPConstants.app_settings == null || IPConstants.app_settings.size() == 0) {
                SettingsManager.createInstance(getActivity());
                HashMap<String, String> settings = SettingsManager.getInstance().getAllSavedSettings();
                if(settings != null && settings.size() > 0){
                    IPConstants.app_settings = settings;
                }
            }

            // The bar color comes from app settings, not from component args; it fills both the
            // container and the background image view.
            arg_color = ColorParser.parseColorWithAlfa(IPConstants.getKeySafely("app_navbar_color"));

            // No args yields no right buttons, which makes buildRightButtons add a placeholder
            // button instead.
            arg_right_buttons = component.getArgs() != null?component.getArgs().getRight_buttons():new HashMap[0];
            arg_title_image = component.getArgs()!=null?(component.getArgs().getTitle_image()!=null?component.getArgs().getTitle_image():"title_image"):"";
            arg_title_text = component.getArgs()!=null?(component.getArgs().getTitle()!=null?component.getArgs().getTitle():"title"):"";
            // Example: no args gives "", and a one-letter title "A" has length 1, so both fall
            // back to the intent's title extra when that is present; otherwise the short value is
            // kept.
            if (arg_title_text == null || arg_title_text.length() <= 1) {
                //fall back to the title passed with the intent
                Object titleObj = Utils.getBundleValue(getActivity().getIntent(), "title");
                if (titleObj != null) {
                    arg_title_text = titleObj.toString();
                }
            }

            leftButtonVisible = isLeftButtonVisible();

            ImageManager imageManager = new ImageManager(getActivity());
            haveBackgroundImage = imageManager.haveImage("app_std_navbar_image_bg");

            Debug.log("# MIANavBarComponent : arg_color : " + arg_color);
            Debug.log("# MIANavBarComponent : arg_right_buttons : " + (arg_right_buttons!=null?arg_right_buttons.toString():"null"));
            Debug.log("# MIANavBarComponent : arg_title_image : " + (arg_title_image!=null?arg_title_image:"null"));
            Debug.log("# MIANavBarComponent : arg_title_text : " + (arg_title_text!=null?arg_title_text:"null"));
            Debug.log("# MIANavBarComponent : isLeftButtonVisible : " + leftButtonVisible);
            Debug.log("# MIANavBarComponent : haveBackgroundImage : " + haveBackgroundImage);

            // Order matters: titles refer to the left button and right container ids, right
            // buttons copy the left button's text size, and buildImageTitle may hide titleText, so
            // text title comes before image title; add order also puts the background at the back.
            buildContainer(arg_color);
            buildBackgroundImage(arg_color);
            buildLeftButton(leftButtonVisible);
            buildRightButtons(arg_right_buttons);
            buildTextTitle(arg_title_text);
            buildImageTitle(arg_title_image);

        }catch (Exception ex){
            ex.printStackTrace();
        }

        // Runs after building and outside the try, so its styles override colors the builders set,
        // and it still runs after a build failure.
        styleItemsInView();

        if (container == null) {
            return new View(getContext());
        }

        return container;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Reports readiness with the component uid only when both the component and the dispatcher
        // listener are set.
        if (component != null && onMIADataDispatcherListener != null) {
            onMIADataDispatcherListener.onComponentReady(component.getUid());
        }
    }

    //build the container
    private void buildContainer(int backgroundColor) {
        // The 56dp height is kept in the height field because buildImageTitle derives the logo
        // size from it.
        container.setBackgroundColor(backgroundColor);

        // Example: at density 2.0, 56dp becomes 112 pixels.
        height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56f, getActivity().getResources().getDisplayMetrics());
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        container.setLayoutParams(params);
    }

    //build the background image
    private void buildBackgroundImage(int navBarBackgroundColor) {
        backgroundImage = new ImageView(getActivity());

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        backgroundImage.setLayoutParams(params);
        // This translucent white is overwritten by the bar color at the end of the method, so the
        // view ends up with the bar color behind its image.
        int nav_color = ColorParser.parseColorWithAlfa("ffffff4d");
        backgroundImage.setBackgroundColor(nav_color);

        // With no drawable the view is GONE, so only the container color shows.
        Drawable drawable = BitmapLoader.getImage(IPConstants.getKeySafely("app_std_navbar_image_bg"), getActivity());
        if(drawable != null){
            backgroundImage.setImageDrawable(drawable);
            backgroundImage.setScaleType(ImageView.ScaleType.FIT_XY);
        }else {
            backgroundImage.setVisibility(View.GONE);
        }
        container.addView(backgroundImage);

        backgroundImage.setBackgroundColor(navBarBackgroundColor);
    }

    //decide whether the left button is shown
    private boolean isLeftButtonVisible() {
        // isChild stays false when the NavigationHelper check throws, and the navigation-type
        // checks below decide.
        boolean isChild = false;
        try {
            isChild = NavigationHelper.isChildContainer(getActivity());
        }catch (Exception ex){
            ex.printStackTrace();
        }
        // Child containers always show the button; outside them only tab-bar navigation hides it,
        // and every other case, known or not, returns true.
        if(isChild){
            return true;
        }

        if(NavigationHelper.isTabBarNavigation()){
            return false;
        }else if(NavigationHelper.isTileBoardNavigation()){
            return true;
        }else if(NavigationHelper.isDashBoardNavigation()){
            return true;
        }else if(NavigationHelper.isMenuNavigation()){
            return true;
        }

        return true;
    }

    //build the left button
    private void buildLeftButton(boolean leftButtonVisible) {

        leftButton = new CustomNavButton(getActivity());

        // 48x56dp with 6dp padding, the same sizes as the right buttons, so both sides of the
        // title reserve equal space.
        int button_size_width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48f, getResources().getDisplayMetrics());
        int button_size_height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56f, getResources().getDisplayMetrics());
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6f, getResources().getDisplayMetrics());

        RelativeLayout.LayoutParams left_params = new RelativeLayout.LayoutParams(button_size_width, button_size_height);
        left_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        left_params.addRule(RelativeLayout.CENTER_VERTICAL);

        leftButton.setLayoutParams(left_params);
        leftButton.setPadding(padding, padding, padding, padding);
        // A generated id is needed because the title layout rules anchor to it; the tag holds the
        // same id as an Integer.
        leftButton.setId(Utils.generateViewId());
        leftButton.setGravity(Gravity.CENTER);
        leftButton.setTag(leftButton.getId());
        // The icons color is overwritten below when a non-zero tint is set.
        leftButton.setTextColor(ColorParser.parseColor(IPConstants.getKeySafely("app_navbar_icons_color")));

        //handle clicks
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action is looked up from NavigationHelper at click time, not build time, and
                // the click is ignored without a fragment listener.
                if (onFragmentActivityListener != null) {
                    onFragmentActivityListener.onLeftButtonClickListener(NavigationHelper.getLeftAction(getActivity()));
                }
            }
        });

        // INVISIBLE rather than GONE keeps the button's width, so the title stays in the same
        // place whether or not the button shows; a hidden button gets no icon.
        leftButton.setVisibility(leftButtonVisible ? View.VISIBLE : View.INVISIBLE);
        if (leftButtonVisible) {
            leftButton.setIcon(NavigationHelper.getLeftIcon(getActivity()));
        }

        if(tintColor != 0){
            leftButton.setTextColor(tintColor);
        }

        container.addView(leftButton);
    }

    //build the right toolbar
    private void buildRightButtons(HashMap[] right_buttons) {

        RelativeLayout.LayoutParams rightButtonsContainerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rightButtonsContainerParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        rightButtonsContainer = new LinearLayout(getActivity());
        rightButtonsContainer.setLayoutParams(rightButtonsContainerParams);
        // The fixed id lets the title views be placed LEFT_OF this container.
        rightButtonsContainer.setId(R.id.mia_navbar);
        rightButtonsContainer.setOrientation(LinearLayout.HORIZONTAL);
        rightButtonsContainer.setGravity(Gravity.CENTER_VERTICAL);
        // The 48dp minimum keeps space on the right even when every entry is skipped, for example
        // when the only entry is cart_nav_button.
        rightButtonsContainer.setMinimumWidth((int) (48 * getResources().getDisplayMetrics().density));
        rightButtonsContainer.bringToFront();

        int button_size_width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48f, getResources().getDisplayMetrics());
        int button_size_height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56f, getResources().getDisplayMetrics());
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6f, getResources().getDisplayMetrics());

        // This one LayoutParams instance is shared by all right buttons built in the loop.
        LinearLayout.LayoutParams right_params = new LinearLayout.LayoutParams(button_size_width, button_size_height);

        if(right_buttons != null && right_buttons.length > 0){
            for(int i = 0; i < right_buttons.length; i ++){
                HashMap right_button = right_buttons[i];
                String id1 = Utils.parseObjectToString(right_button.get("id"));
                // Entries whose id is cart_nav_button, in any case, are skipped entirely.
                if(!id1.equalsIgnoreCase("cart_nav_button")){
                    final String icon = Utils.parseObjectToString(right_button.get("icon"));
                    final String style_name = Utils.parseObjectToString(right_button.get("style_name"));
                    final String segue_route = Utils.parseObjectToString(right_button.get("segue_route"));
                    // getStyles returns an empty map when no named style matches, which lets the
                    // tint be applied below.
                    final HashMap<String, Object> button_style = getStyles(style_name);

                    CustomNavButton button = new CustomNavButton(getActivity());
                    // Example: buttons at index 0, 1 and 2 get ids 13, 24 and 35; skipped entries
                    // still advance the index, so gaps appear in the sequence.
                    button.setId(13 + (i * 11));
                    button.setPadding(padding, padding, padding, padding);
                    button.setGravity(Gravity.CENTER);
                    // The tag holds the configured id string; the click handler reads it to choose
                    // a built-in action.
                    button.setTag(id1);

                    //apply the button style, then handle clicks
                    MIAStyler.bindStyle(getActivity(), button, button_style);
                    button.setLayoutParams(right_params);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Debug.log("# MIANavBarComponent RIGHT BUTTON CLICKED : "+v.getTag());

                            // dispatchEvent is inherited; when it returns true the click counts as
                            // handled and none of the tag cases below run.
                            if (dispatchEvent(v)) {

                            } else {

                                // Tags are matched ignoring case; a tag matching none of these
                                // cases does nothing.
                                if(v.getTag() instanceof String && v.getTag().toString().equalsIgnoreCase("show_map")){
                                    MessageModel msg = new MessageModel();
                                    msg.setTrigger_event("dispatch_instance");
                                    onMessageDispatcherListener.dispatchMessageByComponentId("map_segue", msg);
                                }else if(v.getTag() instanceof String && v.getTag().toString().equalsIgnoreCase("region_update")){
                                    MessageModel updateRegion = new MessageModel();
                                    updateRegion.setTrigger_event("updateRegion");
                                    onMessageDispatcherListener.dispatchMessageByComponentName("map_view", updateRegion);
                                    onMessageDispatcherListener.dispatchMessageByComponentName("mia.split_view", updateRegion);
                                }else if(v.getTag() instanceof String && v.getTag().toString().equalsIgnoreCase("activity_button")){
                                    // Opens the web view only when the hosting intent carries a
                                    // url extra, passing that url and marking the new activity as
                                    // a child; launch errors are printed and dropped.
                                    if(Utils.hasBundleValue(getActivity().getIntent(), "url")){
                                        try{
                                            Intent intent = new Intent(getActivity(), ZenteTixWebViewActivity.class);
                                            Utils.copyBundleValue("isChild", true, intent);

                                            Utils.copyBundleValue("url", Utils.getBundleValue(getActivity().getIntent(), "url").toString(), intent);
                                            startActivity(intent);
                                        }catch (Exception ex){
                                            ex.printStackTrace();
                                        }
                                    }
                                }else if(v.getTag() instanceof String && v.getTag().toString().equalsIgnoreCase("category_filter")){
                                    MessageModel dispatchSegue = new MessageModel(null, null, "dispatch_segue");
                                    onMessageDispatcherListener.dispatchMessageByComponentId("cat_filter_segue", dispatchSegue);
                                }else if(v.getTag() instanceof String && v.getTag().toString().equalsIgnoreCase("flip_map_button")){
                                    // Asks list_view for its data, saves its ds_data entry in the
                                    // ObjectStore, and only then fires the flip-map segue, so the
                                    // stored data is in place before the segue runs.
                                    MessageModel dataSourceDataRequested = new MessageModel();
                                    dataSourceDataRequested.setTrigger_event("dataSourceDataRequested");
                                    HashMap<String, Object> detailData = (HashMap<String, Object>) onMessageDispatcherListener.dispatchMessageByComponentName("list_view", dataSourceDataRequested);
                                    ObjectStore objectStore = new ObjectStore(getContext());
                                    objectStore.store("ds_data", detailData.get("ds_data"));
                                    MessageModel dispatchSegue = new MessageModel(null, null, "dispatch_segue");
                                    onMessageDispatcherListener.dispatchMessageByComponentId("flip_map_segue", dispatchSegue);
                                }
                            }
                        }
                    });

                    // Tint applies only to buttons with no matching style, so a configured style
                    // keeps its own colors.
                    if((button_style == null || button_style.isEmpty()) && tintColor != 0){
                        button.setTextColor(tintColor);
                    }

                    // Icons are drawn as text glyphs in webFont.ttf: the icon name becomes the
                    // button text, and share is mapped to one specific glyph.
                    button.setTypeface(FontManager.getInstance(context).getFont("webFont.ttf"));
                    button.setText(icon);
                    if(icon.equalsIgnoreCase("share")) {
                        button.setText(Html.fromHtml("\uf1e0"));
                    }
                    // getTextSize returns pixels while setTextSize takes sp by default, so
                    // dividing by scaledDensity matches the left button; e.g. 42 px at
                    // scaledDensity 3.0 gives 14 sp.
                    float asp = leftButton.getTextSize();
                    float dev = getActivity().getResources().getDisplayMetrics().scaledDensity;

                    button.setTextSize((asp / dev ));
                    rightButtonsContainer.addView(button);
                }
            }
        }else {

            //Place a button in order for the Title to be placed at the center
            CustomNavButton button = new CustomNavButton(getActivity());
            // A transparent copy of the left icon gives the right side the same width as the left
            // button so the title stays centered; it has no click handler.
            button.setId(46);
            button.setLayoutParams(right_params);
            button.setPadding(padding, padding, padding, padding);
            button.setGravity(Gravity.CENTER);
            button.setTag(button.getId());
            button.setIcon(NavigationHelper.getLeftIcon(getActivity()));
            button.setTextColor(Color.TRANSPARENT);
            rightButtonsContainer.addView(button);
        }
        container.addView(rightButtonsContainer);
    }

    private NavbarActions getRightAction(){
        // Returns the same constant on every call, whatever the state.
        return NavbarActions.RIGHT_BUTTON_ACTION_CATEGORY;
    }

    //build the title
    private void buildTextTitle(String arg_title_text) {

        if (arg_title_text != null) {

            RelativeLayout.LayoutParams title_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Titles sit between the left button and the right-button container, so both must
            // already be built and hold their ids.
            title_params.addRule(RelativeLayout.RIGHT_OF, leftButton.getId());
            title_params.addRule(RelativeLayout.LEFT_OF, rightButtonsContainer.getId());
            title_params.addRule(RelativeLayout.CENTER_VERTICAL);

            if(arg_title_text != null && arg_title_text.length() > 0){

                Debug.log("# titleTextResource : " + arg_title_text);

                try{
                    // Resolution order: MIASquid.get, then MIASquid.getContext when the first
                    // lookup returns nothing or the key unchanged, then an Android string resource
                    // named by the result.
                    if(MIASquid.isSquid(arg_title_text)) {
                        String title_squid = MIASquid.get(context, arg_title_text);
                        if(title_squid == null || title_squid.length() == 0 || title_squid.equalsIgnoreCase(arg_title_text)){
                            title_squid = MIASquid.getContext(getActivity(), arg_title_text);
                            if(title_squid != null && title_squid.length() > 0 && !title_squid.equalsIgnoreCase(arg_title_text)){
                                arg_title_text = title_squid;

                                Debug.log("# titleTextResource 2 : " + arg_title_text);
                            }
                        }
                    }

                    int localized_string = 0;
                    if(arg_title_text != null && arg_title_text.length() > 0){
                        // getIdentifier returns 0 when no string resource has that name;
                        // getString(0) then throws, which is caught so the title is kept as it is.
                        localized_string = getResources().getIdentifier(arg_title_text,
                                "string", getActivity().getPackageName());
                    }

                    String loc_s = null;
                    try{
                        loc_s = getString(localized_string);
                    }catch (Exception ex){
                        loc_s = null;
                    }
                    if(loc_s != null && loc_s.length() > 0){
                        arg_title_text = loc_s;

                        Debug.log("# titleTextResource 3 : " + arg_title_text);
                    }

                }catch (Exception ex){
                    ex.printStackTrace();
                    // Any other failure in the lookup drops the title, so no TextView is added.
                    arg_title_text = null;
                }

                // A second MIASquid pass runs on the result and replaces the title with
                // MIASquid.getContext whenever get finds nothing or returns the key unchanged.
                if(MIASquid.isSquid(arg_title_text)){
                    String title_squid = MIASquid.get(context, arg_title_text);
                    if(arg_title_text == null || arg_title_text.length() == 0 || title_squid == null || title_squid.equalsIgnoreCase(arg_title_text)){
                        title_squid = MIASquid.getContext(getActivity(), arg_title_text);
                        arg_title_text = title_squid;
                    }
                }
            }else {
                // An empty title resolves to null, so no TextView is created.
                arg_title_text = null;
                Debug.log("# without titleTextResource.");
            }

            // The TextView is created only for a non-empty resolved title; otherwise titleText
            // stays null.
            if(arg_title_text != null && arg_title_text.length() > 0) {

                titleText = new TextView(getActivity());
                titleText.setLayoutParams(title_params);

                Debug.log("# setting titleTextResource : " + arg_title_text);
                titleText.setText(arg_title_text);
                Debug.log("# titleTextResource set : " + arg_title_text);

                titleText.setGravity(Gravity.CENTER);
                if(tintColor != 0){
                    titleText.setTextColor(tintColor);
                }
                container.addView(titleText);
            }
        }
    }

    private void buildImageTitle(String arg_title_image) {
        Debug.log("# MIANavBarComponent.buildImageTitle.arg_title_image = " + arg_title_image);

        boolean uses_logo = true;
        // The logo is used unless the app_navbar_uses_logo setting is NO, ignoring case; a missing
        // setting leaves it on.
        if(IPConstants.app_settings.containsKey("app_navbar_uses_logo") && IPConstants.getKeySafely("app_navbar_uses_logo").equalsIgnoreCase("NO")){
            uses_logo = false;
        }

        Debug.log("# MIANavBarComponent should i use a logo ? " + uses_logo);
        if(uses_logo){
            try{
                titleImage = new ImageView(getActivity());

                Debug.log("# MIANavBarComponent logo image key : " + arg_title_image);

                // arg_title_image is a settings key; the bitmap is tried from its value, then from
                // the _hdpi and _ldpi variants of the key, stopping at the first that loads.
                Bitmap bitmap = BitmapLoader.getImageBitmap(IPConstants.getKeySafely(arg_title_image), getActivity());
                Debug.log("# MIANavBarComponent logo image value : " + IPConstants.getKeySafely(arg_title_image));

                if(bitmap == null)
                    bitmap = BitmapLoader.getImageBitmap(IPConstants.getKeySafely(arg_title_image + "_hdpi"), getActivity());
                if(bitmap == null)
                    bitmap = BitmapLoader.getImageBitmap(IPConstants.getKeySafely(arg_title_image + "_ldpi"), getActivity());

                Debug.log("# MIANavBarComponent is image logo valid ? " + (bitmap == null ? false : true));

                if(bitmap != null){
                    titleImage.setImageBitmap(bitmap);

                    int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6f, getResources().getDisplayMetrics());
                    // The logo is the bar height minus 6dp top and bottom, with width from the
                    // bitmap's aspect ratio; e.g. at density 2.0 the height is 112 - 12 - 12 = 88
                    // px, and a 300x100 bitmap gets 264 px of width.
                    int h = height - padding - padding;
                    float h1 = h;
                    float w1 = ((float) bitmap.getWidth() / bitmap.getHeight()) * (h);

                    Debug.log("# bitmap base width " + bitmap.getWidth() + ", base height " + bitmap.getHeight());
                    Debug.log("# height of navbar " + h + ", height of logo " + h1 + ", width of logo " + w1);

                    android.widget.RelativeLayout.LayoutParams titleImageParams = new RelativeLayout.LayoutParams((int) w1, (int)h1);
                    titleImageParams.addRule(RelativeLayout.RIGHT_OF, leftButton.getId());
                    titleImageParams.addRule(RelativeLayout.LEFT_OF, rightButtonsContainer.getId());
                    titleImageParams.addRule(RelativeLayout.CENTER_VERTICAL);
                    titleImageParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

                    titleImage.setLayoutParams(titleImageParams);

                    // A loaded logo replaces the text title; without one, or after an error, the
                    // text title is shown instead.
                    titleImage.setVisibility(View.VISIBLE);
                    if(titleText != null){
                        titleText.setVisibility(View.GONE);
                    }
                }else {
                    titleImage.setVisibility(View.GONE);
                    if(titleText != null){
                        titleText.setVisibility(View.VISIBLE);
                    }
                }
            }catch (Exception ex){
                ex.printStackTrace();
                titleImage.setVisibility(View.GONE);
                if(titleText != null){
                    titleText.setVisibility(View.VISIBLE);
                }
            }

            // The image view is added even when GONE, as the last child, so it draws above the
            // other views.
            container.addView(titleImage);
        }
    }

    //get the "#" rules of the named component style
    private HashMap<String, Object> getStyles(String styleName) {

        Debug.log("# MIANavBarComponent, styles requested with " + styleName);

        // Starts empty, and stays empty when args, the named style, its items or a "#" rule map
        // are missing; errors are printed and leave the value found so far.
        HashMap<String, Object> ret = new HashMap<String, Object>(0);
        try{
            HashMap<String, Object>[] styles_component;
            if(component.getArgs() != null){
                styles_component = component.getArgs().getStyles_component();
            }else {
                styles_component = new HashMap[0];
            }

            if(styles_component != null && styles_component.length > 0){
                for (HashMap<String, Object> style : styles_component) {
                    String name = Utils.parseObjectToString(style.get("name"));

                    Debug.log("  # MIANavBarComponent, style name : " + name);

                    // Names match ignoring case; when several styles or items match, the last "#"
                    // rule map found wins.
                    if(name.compareToIgnoreCase(styleName) == 0){

                        ArrayList<LinkedTreeMap> items = new ArrayList<LinkedTreeMap>(0);
                        Object items_o = style.get("items");
                        if(items_o instanceof ArrayList){
                            items = (ArrayList) items_o;
                        }

                        if(items != null && items.size() > 0){
                            for(LinkedTreeMap item : items){

                                Debug.log("#################### MIANavBarComponent, style " + name + ", item : "+(item != null ? item.toString() : "null"));

                                Object rules_o = item.get("rules");
                                LinkedTreeMap<String, Object> rules = new LinkedTreeMap<String, Object>();
                                if(rules_o instanceof LinkedTreeMap){
                                    rules = (LinkedTreeMap)rules_o ;
                                }

                                Object self_o = rules.get("#");
                                if(self_o instanceof LinkedTreeMap){
                                    LinkedTreeMap self = (LinkedTreeMap)self_o;
                                    ret = Utils.parseLinkedTreeMapToHashMap(self);
                                }
                            }
                        }
                    }
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }

        return ret;
    }

    //Events handler

    @Override
    public void onUserLogin(HashMap<String, String> session) {

    }

    @Override
    public void onUserLogout() {

    }

    @Override
    public Object onMessageRecived(String senderId, String senderName, Object message) {
        // Only navBarExists gets an answer, true, so a sender can ask whether a navbar is present;
        // every other message returns null.
        MessageModel request = new MessageModel();
        if (message instanceof MessageModel) {
            request = (MessageModel) message;
        }

        if (request.getTrigger_event().compareToIgnoreCase("navBarExists") == 0) {
            return true;
        }

        return null;
    }

    @Override
    public void onDataChanged(String senderId, DataModel data, boolean refresh) {

    }

    @Override
    public DataModel onDataRequestedByComponent(String senderId) {
        return null;
    }

    @Override
    public boolean canReturnData() {
        // Returns false, and onDataRequestedByComponent returns null, so this component supplies
        // no data to others.
        return false;
    }

    @Override
    public void onDataRequired(List<NameValuePair> paramsList, boolean withPagination) {

    }

    @Override
    public void onComponentsReady() {
        Debug.log("# MIANavBarComponent.onComponentsReady() !!!");
    }

    @Override
    public String getTargetId() {
        return component.getTarget_uid();
    }

    @Override
    public String onTargetUidRequested() {
        // Delegates to getTargetId, which returns the component's target uid.
        return getTargetId();
    }

    @Override
    public void onRegisterEventListener(String senderId, String senderName, String eventName) {
        Debug.log("# REGISTERING ON NAVBAR : "+senderId+", "+senderName+", "+eventName+".");
        // Every registration is appended to the inherited list, with no check for duplicates.
        componentEvents.add(new MIAComponentEventItem(senderId, senderName, eventName));
    }

    @Override
    public void onEventDispatched(String senderId, String senderName, String eventName) {

    }

    private void styleItemsInView() {
        try{

            for (LinkedTreeMap<String, Object> item : style_items) {

                // Only items with id navigationbar are used; within their rules only the navbar
                // entry is applied, to both the container and titleText.
                String id = item.get("id").toString();
                LinkedTreeMap<String, Object> rules = (LinkedTreeMap) item.get("rules");

                //Global nav bar styling
                if(id.equalsIgnoreCase("navigationbar")){
                    try{
                        for (Map.Entry<String, Object> entry : rules.entrySet()) {
                            if (entry != null && entry.getKey() != null && entry.getValue() != null) {
                                // Each rule value is cast to a map; a value of another type
                                // throws, ending this item's remaining entries, and the catch
                                // below moves on to the next item.
                                LinkedTreeMap<String, Object> value = (LinkedTreeMap) entry.getValue();

                                if(entry.getKey() != null && entry.getKey().compareToIgnoreCase("navbar") == 0){
                                    MIAStyler.bindStyle(getActivity(), container, Utils.parseLinkedTreeMapToHashMap(value));
                                    MIAStyler.bindStyle(getActivity(), titleText, Utils.parseLinkedTreeMapToHashMap(value));
                                }
                            }
                        }
                    }catch(Exception ex){
                        ex.printStackTrace();
                    }
                }
            }

        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
}
