/*
 * Builds and styles a configurable side menu of controller rows, optionally grouped under category
 * headers, with a login/account block at the top and a logout control at the bottom. createView
 * inflates the layout once. It then fills the item container with one row per controller, or in
 * split-category mode with a header row per main_category followed by that category's controllers.
 * After that it styles every row. styleView and the visibility hooks restyle the views that
 * already exist, and row clicks and login/logout clicks are reported through the inherited menu
 * listener. Item rows and their per-cell style maps share one position index, so both lists must
 * always grow together.
 */
package com.zentetix.framework;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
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
import com.zentetix.framework.canttouchthis.CantTouchThisRelativeLayout;
import com.zentetix.framework.components.MIAClassFactory;
import com.zentetix.framework.utils.Debug;
import com.zentetix.framework.utils.HashMapUtils;
import com.zentetix.framework.utils.StringUtils;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.listeners.OnLogoutListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The accessors used below for the controllers, selected position, activity and menu listener are
 * inherited from the sliding-menu base class.
 */
public class MIAMenuCategorizedContainer extends MIABaseMenuSlidingContainer {

    /**
     * Inflated only once, by createMenuView; createView and styleView both create it on demand, so
     * it can be null until one of them runs.
     */
    private CantTouchThisRelativeLayout root;

    /**
     * Holds one style map per item row, in the same order as itemViews, so styleItemView can fetch
     * a row's style by its position; instantiateItemView adds an empty map when a row has no
     * cell_menu_style, which keeps the two lists the same length.
     */
    private ArrayList<LinkedTreeMap<String, Object>> cellMenuStyles = new ArrayList<>();

    /**
     * Holds the category header rows built in split-category mode; they are restyled with
     * styleSectionView but are not counted in item positions.
     */
    private ArrayList<View> sectionViews = new ArrayList<>();

    /**
     * Holds the clickable item rows in display order; a row's index here is the position passed to
     * styleItemView and compared with getSelectedPosition().
     */
    private ArrayList<View> itemViews = new ArrayList<>();

    private AwesomeImageView backgroundImage;
    private LinearLayout itemsContainer;
	private AsyncTask<Void, Void, Void> mRegisterTask;

    /**
     * Text style for unselected titles; styleItemView and styleSectionView read it without a null
     * check, so it must be non-null before any row is styled.
     */
    private HashMap styleText = null;

    private HashMap styleSelectedText = null;

    private HashMap styleSelectedBackground = null;

    /**
     * Set to true by setLoginLogoutViewsVisibility when the side-menu config names "noaccount" as
     * its login instance; nothing shown resets it, and while it is true the login and logout click
     * handlers do nothing.
     */
    private boolean isLoginDisabled = false;

    /**
     * Each of these fields caches the configuration string for its key when the instance is built,
     * so later configuration changes are not seen through them; they are compared with
     * equalsIgnoreCase and length, so they are used as strings.
     */
    private final String app_std_sidemenu_has_split_category = IPConstants.getKeySafely("app_std_sidemenu_has_split_category");
    private final String app_std_json_category_controller_ordering = IPConstants.getKeySafely("app_std_json_category_controller_ordering");
    private final String app_std_sidemenu_use_table_menu_tmpl1 = IPConstants.getKeySafely("app_std_sidemenu_use_table_menu_tmpl1");
    private final String app_std_side_menu_animation_type_left = IPConstants.getKeySafely("app_std_side_menu_animation_type_left");
    private final String app_std_side_menu_animation_scale_factor_left = IPConstants.getKeySafely("app_std_side_menu_animation_scale_factor_left");
    private final String app_std_side_menu_left_color_alpha = IPConstants.getKeySafely("app_std_side_menu_left_color_alpha");
    private final String app_std_side_menu_bg_color = IPConstants.getKeySafely("app_std_side_menu_bg_color");
    private final String app_std_side_menu_bg_image_ldpi = IPConstants.getKeySafely("app_std_side_menu_bg_image_ldpi");
    private final String app_std_side_menu_bg_image_hdpi = IPConstants.getKeySafely("app_std_side_menu_bg_image_hdpi");
    private final String app_std_side_menu_bg_image_xdpi = IPConstants.getKeySafely("app_std_side_menu_bg_image_xdpi");
    private final String app_std_side_menu_titles_controller_font = IPConstants.getKeySafely("app_std_side_menu_titles_controller_font");
    private final String app_std_side_menu_titles_has_custom_highlighting = IPConstants.getKeySafely("app_std_side_menu_titles_has_custom_highlighting");
    private final String app_std_side_menu_titles_controller_font_selected = IPConstants.getKeySafely("app_std_side_menu_titles_controller_font_selected");
    private final String app_std_side_menu_item_selected_bg_color = IPConstants.getKeySafely("app_std_side_menu_item_selected_bg_color");
    private final String app_std_sidemenu_use_icon = IPConstants.getKeySafely("app_std_sidemenu_use_icon");
    private final String navigation_icon_tint_color = IPConstants.getKeySafely("navigation_icon_tint_color");
    private final String app_std_side_menu_top_container_bg_color = IPConstants.getKeySafely("app_std_side_menu_top_container_bg_color");
    private final String app_std_side_menu_account_table_top_line_color = IPConstants.getKeySafely("app_std_side_menu_account_table_top_line_color");
    private final String app_std_side_menu_bottom_container_bg_color = IPConstants.getKeySafely("app_std_side_menu_bottom_container_bg_color");
    private final String app_std_side_menu_account_table_bottom_line_color = IPConstants.getKeySafely("app_std_side_menu_account_table_bottom_line_color");
    private final String app_std_header_table_menu_color = IPConstants.getKeySafely("app_std_header_table_menu_color");
    private final String app_std_header_title_table_menu_color = IPConstants.getKeySafely("app_std_header_title_table_menu_color");
    private final String app_std_line_header_table_menu_color = IPConstants.getKeySafely("app_std_line_header_table_menu_color");
    private final String app_std_side_menu_back_button_ldpi = IPConstants.getKeySafely("app_std_side_menu_back_button_ldpi");
    private final String app_std_side_menu_back_button_hdpi = IPConstants.getKeySafely("app_std_side_menu_back_button_hdpi");
    private final String app_std_side_menu_profile_image_border_color = IPConstants.getKeySafely("app_std_side_menu_profile_image_border_color");
    private final String app_std_side_menu_profile_image_bg_color = IPConstants.getKeySafely("app_std_side_menu_profile_image_bg_color");
    private final String app_std_side_menu_account_table_status_color = IPConstants.getKeySafely("app_std_side_menu_account_table_status_color");
    private final String customButton_default_style = IPConstants.getKeySafely("customButton_default_style");
    private final String app_std_side_menu_custom_login_button = IPConstants.getKeySafely("app_std_side_menu_custom_login_button");
    private final String app_std_side_menu_custom_logout_button = IPConstants.getKeySafely("app_std_side_menu_custom_logout_button");
    private final String app_std_sidemenu_expand_login_button = IPConstants.getKeySafely("app_std_sidemenu_expand_login_button");

    public MIAMenuCategorizedContainer(CopyOnWriteArrayList<ConcurrentHashMap<String, String>> controllers, OnMenuListener onMenuListener, Activity activity, int selected_position) {
        super(controllers,activity, onMenuListener, selected_position);

        // These style maps are looked up by the key name itself, not by the cached configuration
        // value in the matching field.
        styleText = StyleJSONParser.getStyleMap("app_std_side_menu_titles_controller_font");
        styleSelectedText = StyleJSONParser.getStyleMap("app_std_side_menu_titles_controller_font_selected");
        styleSelectedBackground = StyleJSONParser.getStyleMap("app_std_side_menu_item_selected_bg_color");

    }

    @Override
    public View createView() {
        // The layout is built only on the first call; later calls reuse root and only reapply
        // styles and login state.
        if(root == null) {
            createMenuView();
        }
        styleView();
        styleLoginViews();
        return root;
    }

    @Override
    public void styleView() {
        if(root == null) {
            createMenuView();
        }
        styleAllSectionViews();
        styleAllItemViews();
        styleLoginViews();
    }

    @Override
    public void styleLoginViews() {

        // isUserLogged is called twice here, once for the log line and once for the real value, so
        // the session token is checked twice.
        Debug.log("$ styleLoginViews() calls setLoginLogoutViewsVisibility() = " + isUserLogged());
        setLoginLogoutViewsVisibility(isUserLogged());
    }

    @Override
    public void onMenuVisible() {
        Debug.log("$ onMenuVisible() calls setLoginLogoutViewsVisibility() = " + isUserLogged());
        setLoginLogoutViewsVisibility(isUserLogged());
    }

    @Override
    public void onMenuClosed() {
        getMenuListener().onMenuClosed();
    }

    private void createMenuView() {
        // The lists are cleared before rebuilding because cellMenuStyles and itemViews are matched
        // by index; leftover entries from an earlier build would shift every position.
        cellMenuStyles.clear();
        sectionViews.clear();
        itemViews.clear();

        // Inflated without a parent, so the result is not attached anywhere; the caller of
        // createView adds the returned root to its own container.
        root = (CantTouchThisRelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.categorized_menu_layout, null, false);
        backgroundImage = (AwesomeImageView) root.findViewById(R.id.background_image);
        itemsContainer = (LinearLayout) root.findViewById(R.id.items_container);

        // backgroundImage must be looked up first, because styleContainerView hides or fills it.
        styleContainerView(root);

        // The top, bottom and user-detail styling all find their views through root, so they can
        // only run after inflation.
        setTopViewStyle();

        setBottomViewStyle();

        setUserDetailsStyle();

        setLoginLogoutViewsVisibility(isUserLogged());

        // The controller at the selected position is read from the flat controller list, whatever
        // the display mode.
        ConcurrentHashMap<String, String> map = getControllers().get(getSelectedPosition());

        // In split mode each category adds a header row and then its controller rows. For example,
        // controllers c1(A), c2(B) and c3(A) ordered A then B give header A, c1, c3, header B, c2,
        // with item positions 0, 1 and 2 for c1, c3 and c2, because headers are not counted.
        if(app_std_sidemenu_has_split_category.equalsIgnoreCase("YES")) {
            MIAMenuCollectionGroup collection = getControllerGroups();

            for (int i = 0; i < collection.getItems().size(); i++) {
                View sectionView = instantiateSectionView(itemsContainer, collection.getItems().get(i));
                itemsContainer.addView(sectionView);
                sectionViews.add(sectionView);

                for (int j = 0; j < collection.getItems().get(i).getChilds().size(); j++) {
                    View itemView = instantiateItemView(itemsContainer, collection.getItems().get(i).getChilds().get(j));
                    itemsContainer.addView(itemView);
                    itemViews.add(itemView);
                }
            }
        } else {
            // In flat mode there are no headers, and a row's position equals its controller's
            // index in getControllers().
            CopyOnWriteArrayList<ConcurrentHashMap<String, String>> collection = getControllers();

            for (int i = 0; i < collection.size(); i++) {
                View itemView = instantiateItemView(itemsContainer, collection.get(i));
                itemsContainer.addView(itemView);
                itemViews.add(itemView);
            }
        }

        // Styling runs only after every row exists, because styleItemView needs each row's entry
        // in cellMenuStyles and the selected index.
        styleAllSectionViews();
        styleAllItemViews();
    }

    /**
     * Groups the controllers by their main_category value and then applies the configured category
     * ordering to the resulting groups.
     */
    private MIAMenuCollectionGroup getControllerGroups() {
        HashMap<String, ArrayList<ConcurrentHashMap>> grouped = new HashMap<String, ArrayList<ConcurrentHashMap>>();
        MIAMenuCollectionGroup itemGroup = new MIAMenuCollectionGroup();
        // With no activity or no controllers the map stays empty, and an empty group collection is
        // returned after the ordering step.
        if (getActivity() != null && getControllers().size() > 0) {
            for (ConcurrentHashMap<String, String> controller_map : getControllers()) {
                // A controller with no main_category gets a null key here; HashMap accepts null
                // keys, so such controllers form their own group, and instantiateSectionView shows
                // an empty title for it.
                String category_ = controller_map.get("main_category");
                // Fetches the group's list or starts a new one; put then stores a new list or
                // re-stores the same reference for an existing one, so controllers keep their
                // relative order within a category.
                ArrayList<ConcurrentHashMap> menu_list = grouped.get(category_);
                if (menu_list == null)
                    menu_list = new ArrayList<>();
                menu_list.add(controller_map);
                grouped.put(category_, menu_list);
            }
        }
        if (grouped != null && grouped.size() > 0)
        {
            // HashMap iteration order is unspecified, so groups are added in arbitrary order, and
            // only orderList below can impose a fixed order.
            Iterator<Map.Entry<String,ArrayList<ConcurrentHashMap>>> iterator = grouped.entrySet().iterator();
            while ( iterator.hasNext()) {
                Map.Entry<String,ArrayList<ConcurrentHashMap>> next = iterator.next();
                itemGroup.addItem(next.getKey(), next.getValue());
            }

        }
        // The ordering setting is parsed as JSON and used only when it yields an object whose
        // "ordering" entry is a list; any other shape leaves the groups in hash order.
        Object ordering_o = JSONParser.getInstance().parse(app_std_json_category_controller_ordering, HashMap.class);
        if (ordering_o instanceof HashMap) {
            Object ordering_list_o = ((HashMap) ordering_o).get("ordering");
            if (ordering_list_o instanceof ArrayList) {
                ArrayList<String> ordering_list = (ArrayList<String>) ordering_list_o;
                itemGroup.orderList(ordering_list);
            }
        }


        return itemGroup;
    }

    /*
     ************************

     Style Methods

     ************************
     */


    @Override
    public void styleContainerView(View view) {

        // The image is looked up under the base key; if there is no image, or the
        // use-background-color flag is "YES", the image view is hidden and the container gets the
        // configured background color, with white as the fallback argument.
        Drawable drawable = BitmapLoader.getImage(IPConstants.getKeySafely("app_std_side_menu_bg_image"), getActivity());
        if (drawable == null ||  IPConstants.getKeySafely("app_std_side_menu_use_background_color").equalsIgnoreCase("YES")) {
            backgroundImage.setVisibility(View.GONE);
            view.setBackgroundColor(ColorParser.parseColor(app_std_side_menu_bg_color, Color.WHITE));
        } else {
            backgroundImage.setImageDrawable(drawable);
        }
    }

    /**
     * Styles one item row by position in one of three ways: the global title styles for a
     * "defaultCellMenu" cell, the row's own cell_menu_style map for any other cell identifier, or
     * the global styles when cell styling is off. It then installs the row's click handler.
     */
    @Override
    public void styleItemView(View view, final int position) {

        if (useCellStyle()) {

            // Rows whose style map has no String "identifier", including rows built with the empty
            // default map, skip all styling in this branch and only get the click listener below.
            Object identifier_object = cellMenuStyles.get(position).get("identifier");

            if (identifier_object != null && identifier_object instanceof String) {
                if (((String) identifier_object).equalsIgnoreCase("defaultCellMenu")) {

                    // The title background is reset to transparent before the highlight is
                    // applied, so the row that loses the selection also loses its old highlight
                    // drawable when everything is restyled after a click.
                    view.findViewById(R.id.name).setBackgroundColor(Color.TRANSPARENT);
                    // In highlighting mode every row gets the normal text style, and the selected
                    // row is marked only by the background drawable built from
                    // styleSelectedBackground.
                    if (isStyleHighlightning()) {
                        if (styleText.get("font_name") != null) {
                            ((TextView) view.findViewById(R.id.name)).setTypeface(FontManager.getInstance(getActivity()).getFont(styleText.get("font_name").toString()));
                        }
                        if (styleText.get("size") != null) {
                            ((TextView) view.findViewById(R.id.name)).setTextSize(TypedValue.COMPLEX_UNIT_SP, Float.parseFloat(styleText.get("size").toString()));
                        }
                        if (styleText.get("color") != null) {
                            ((TextView) view.findViewById(R.id.name)).setTextColor(ColorParser.parseColor(styleText.get("color").toString()));
                        }
                        if (getSelectedPosition() == position) {
                            view.findViewById(R.id.name).setBackgroundDrawable(wrapBackgroundItemStyleAndGetDrawable(styleSelectedBackground));

                        }

                    } else {

                        // Without highlighting, the selected row is marked by the selected text
                        // style instead of a background.
                        if (getSelectedPosition() == position) {
                            if (styleSelectedText.get("font_name") != null) {
                                ((TextView) view.findViewById(R.id.name)).setTypeface(FontManager.getInstance(getActivity()).getFont(styleSelectedText.get("font_name").toString()));
                            }
                            if (styleSelectedText.get("size") != null) {
                                ((TextView) view.findViewById(R.id.name)).setTextSize(TypedValue.COMPLEX_UNIT_SP, Float.parseFloat(styleSelectedText.get("size").toString()));
                            }
                            if (styleSelectedText.get("color") != null) {
                                ((TextView) view.findViewById(R.id.name)).setTextColor(ColorParser.parseColor(styleSelectedText.get("color").toString()));
                            }
                        } else {

                            if (styleText.get("font_name") != null) {
                                ((TextView) view.findViewById(R.id.name)).setTypeface(FontManager.getInstance(getActivity()).getFont(styleText.get("font_name").toString()));
                            }
                            if (styleText.get("size") != null) {
                                ((TextView) view.findViewById(R.id.name)).setTextSize(TypedValue.COMPLEX_UNIT_SP, Float.parseFloat(styleText.get("size").toString()));
                            }
                            if (styleText.get("color") != null) {
                                ((TextView) view.findViewById(R.id.name)).setTextColor(ColorParser.parseColor(styleText.get("color").toString()));
                            }
                        }
                    }

                } else {
                    // Per-cell styling: the selected row uses bg_color_selected and
                    // selected_text_color, and the others use bg_color and color, each with
                    // Color.TRANSPARENT as the fallback argument.
                    LinkedTreeMap<String, Object> cellStyle = cellMenuStyles.get(position);

                    if (getSelectedPosition() == position) {
                        // If bg_color_selected is missing, the row keeps whatever background it
                        // had before, whereas an unselected row always gets either bg_color or
                        // transparent.
                        if (cellStyle.get("bg_color_selected") != null) {
                            view.setBackgroundColor(ColorParser.parseColor(cellStyle.get("bg_color_selected").toString(), Color.TRANSPARENT));
                        }
                        // The same color is applied to the title and to the text icon, so a glyph
                        // icon follows the row's selection color.
                        if (cellStyle.get("selected_text_color") != null) {
                            ((TextView) view.findViewById(R.id.name)).setTextColor(ColorParser.parseColor(cellStyle.get("selected_text_color").toString(), Color.TRANSPARENT));
                            ((TextView) view.findViewById(R.id.icon_text)).setTextColor(ColorParser.parseColor(cellStyle.get("selected_text_color").toString(), Color.TRANSPARENT));

                        }
                    } else {

                        if (cellStyle.get("bg_color") != null) {
                            view.setBackgroundColor(ColorParser.parseColor(cellStyle.get("bg_color").toString(), Color.TRANSPARENT));
                        } else {
                            view.setBackgroundColor(Color.TRANSPARENT);
                        }
                        if (cellStyle.get("color") != null) {
                            ((TextView) view.findViewById(R.id.name)).setTextColor(ColorParser.parseColor(cellStyle.get("color").toString(), Color.TRANSPARENT));
                            ((TextView) view.findViewById(R.id.icon_text)).setTextColor(ColorParser.parseColor(cellStyle.get("color").toString(), Color.TRANSPARENT));
                        }
                    }

                    // Font and size apply whether the row is selected or not; size is parsed with
                    // Float.parseFloat, so a non-numeric value throws NumberFormatException.
                    if (cellStyle.get("font_name") != null) {
                        ((TextView) view.findViewById(R.id.name)).setTypeface(FontManager.getInstance(getActivity()).getFont(cellStyle.get("font_name").toString()));
                    }
                    if (cellStyle.get("size") != null) {
                        ((TextView) view.findViewById(R.id.name)).setTextSize(TypedValue.COMPLEX_UNIT_SP, Float.parseFloat(cellStyle.get("size").toString()));
                    }
                    // cell_height is in dp and is converted to pixels with the screen density; for
                    // example, 48 on a density of 2.0 gives a row 96 px high. The new params also
                    // set the width to match the parent.
                    if (cellStyle.get("cell_height") != null) {
                        float cell_height = Float.parseFloat(cellStyle.get("cell_height").toString());

                        LinearLayout.LayoutParams newHeightParams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) ( cell_height * (getActivity().getResources().getDisplayMetrics().density)));

                        view.setLayoutParams(newHeightParams);

                    }

                }
            }

        } else {

            // With cell styling off, the title background is reset first so that only the current
            // selection keeps a highlight drawable.
            view.findViewById(R.id.name).setBackgroundColor(Color.TRANSPARENT);
            if (isStyleHighlightning()) {
                if (styleText.get("font_name") != null) {
                    ((TextView) view.findViewById(R.id.name)).setTypeface(FontManager.getInstance(getActivity()).getFont(styleText.get("font_name").toString()));
                }
                if (styleText.get("size") != null) {
                    ((TextView) view.findViewById(R.id.name)).setTextSize(TypedValue.COMPLEX_UNIT_SP, Float.parseFloat(styleText.get("size").toString()));
                }
                if (styleText.get("color") != null) {
                    ((TextView) view.findViewById(R.id.name)).setTextColor(ColorParser.parseColor(styleText.get("color").toString()));
                }

                // In this branch the selected row gets the highlight background and also has the
                // selected text style applied on top of the normal style set just above.
                if (getSelectedPosition() == position) {
                    view.findViewById(R.id.name).setBackgroundDrawable(wrapBackgroundItemStyleAndGetDrawable(styleSelectedBackground));

                   if (styleSelectedText.get("font_name") != null) {
                        ((TextView) view.findViewById(R.id.name)).setTypeface(FontManager.getInstance(getActivity()).getFont(styleSelectedText.get("font_name").toString()));
                    }
                    if (styleSelectedText.get("size") != null) {
                        ((TextView) view.findViewById(R.id.name)).setTextSize(TypedValue.COMPLEX_UNIT_SP, Float.parseFloat(styleSelectedText.get("size").toString()));
                    }
                    if (styleSelectedText.get("color") != null) {
                        ((TextView) view.findViewById(R.id.name)).setTextColor(ColorParser.parseColor(styleSelectedText.get("color").toString()));
                    }
                }

            } else {


                if (getSelectedPosition() == position) {
                    if (styleSelectedText.get("font_name") != null) {
                        ((TextView) view.findViewById(R.id.name)).setTypeface(FontManager.getInstance(getActivity()).getFont(styleSelectedText.get("font_name").toString()));
                    }
                    if (styleSelectedText.get("size") != null) {
                        ((TextView) view.findViewById(R.id.name)).setTextSize(TypedValue.COMPLEX_UNIT_SP, Float.parseFloat(styleSelectedText.get("size").toString()));
                    }
                    if (styleSelectedText.get("color") != null) {
                        ((TextView) view.findViewById(R.id.name)).setTextColor(ColorParser.parseColor(styleSelectedText.get("color").toString()));
                    }
                } else {

                    if (styleText.get("font_name") != null) {
                        ((TextView) view.findViewById(R.id.name)).setTypeface(FontManager.getInstance(getActivity()).getFont(styleText.get("font_name").toString()));
                    }
                    if (styleText.get("size") != null) {
                        ((TextView) view.findViewById(R.id.name)).setTextSize(TypedValue.COMPLEX_UNIT_SP, Float.parseFloat(styleText.get("size").toString()));
                    }
                    if (styleText.get("color") != null) {
                        ((TextView) view.findViewById(R.id.name)).setTextColor(ColorParser.parseColor(styleText.get("color").toString()));
                    }
                }
            }
        }

        // A new listener replaces the previous one each time the row is restyled; position is
        // captured as final, so each listener always refers to its own row.
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Clicking the row that is already selected, or a position outside itemViews, only
                // closes the menu and does not navigate again.
                if (position != getSelectedPosition() && position >= 0 && position <= itemViews.size() - 1) {

                    // The selection is stored and all rows are restyled before the listener is
                    // notified, so the highlight has already moved when navigation starts.
                    setSelectedPosition(position);
                    styleAllItemViews();
                    styleAllSectionViews();

                    // The tag map comes from instantiateItemView; a missing or unexpected tag
                    // closes the menu instead of navigating, even though the selection has already
                    // changed.
                    if (v.getTag() != null && v.getTag() instanceof HashMap) {

                        if(((HashMap) v.getTag()).get("item") != null && ((HashMap) v.getTag()).get("item") instanceof ConcurrentHashMap) {

                            ConcurrentHashMap controller = (ConcurrentHashMap) ((HashMap) v.getTag()).get("item");
                            String activityName = (String) controller.get("android_controller");
                            String instanceId = (String) controller.get("instance_id");

                            // The intent is resolved first by the controller's instance id and
                            // then by its class name; it can still be null, and it is passed to
                            // onSectionSelected as it is.
                            Intent intent = NavigationFactory.getInstance().getIntentByInstance(getActivity(), instanceId);

                            if(intent == null) {
                                intent = NavigationFactory.getInstance().getIntentByName(getActivity(), activityName);
                            }

                            if(intent != null ){
                                // The controller's map entries are copied into the intent as
                                // extras, so the opened screen gets the same configuration values.
                                Utils.copyBundleValues(HashMapUtils.concurrentHashMapToHashMap(controller), intent);
                            }

                            getMenuListener().onSectionSelected(instanceId, activityName, position, intent);
                        } else {
                            getMenuListener().onCloseMenu();
                        }
                    } else {
                        getMenuListener().onCloseMenu();
                    }

                } else {
                    getMenuListener().onCloseMenu();
                }
            }
        });
    }

    /**
     * Styles a category header row with the header colors, a fixed bold font and the normal title
     * size.
     */
    @Override
    public void styleSectionView(View view) {

        view.setBackgroundColor(ColorParser.parseColor(app_std_header_table_menu_color, Color.TRANSPARENT));
        ((TextView) view.findViewById(R.id.name)).setTypeface(FontManager.getInstance(getActivity()).getFontByName("HelveticaNeue-Bold"));
        ((TextView) view.findViewById(R.id.name)).setTextColor(ColorParser.parseColor(app_std_header_title_table_menu_color, Color.BLACK));
        if (styleText.get("size") != null) {
            ((TextView) view.findViewById(R.id.name)).setTextSize(TypedValue.COMPLEX_UNIT_SP, Float.parseFloat(styleText.get("size").toString()));
        }

        view.findViewById(R.id.name).setBackgroundColor(ColorParser.parseColor(app_std_header_table_menu_color, Color.TRANSPARENT));
        // The separator is found through root, not through the header view, so every header call
        // styles the same separator view.
        root.findViewById(R.id.separator).setBackgroundColor(ColorParser.parseColor(app_std_line_header_table_menu_color, Color.TRANSPARENT));
    }

    /**
     * Styles each header row in turn; with no headers, as in flat mode, nothing runs.
     */
    private void styleAllSectionViews() {
        if (sectionViews != null && !(sectionViews.size() == 0)) {

            for (int i = 0; i < sectionViews.size(); i++) {
                styleSectionView(sectionViews.get(i));
            }
        }
    }

    /**
     * Passes each row's index in itemViews as its position; this is the same index used for
     * cellMenuStyles and for the selected position.
     */
    private void styleAllItemViews() {

        if (itemViews != null && !(itemViews.size() == 0)) {

            for (int i = 0; i < itemViews.size(); i++) {
                styleItemView(itemViews.get(i), i);
            }
        }
    }

    /**
     * Headers reuse the item row layout with the icon area hidden and the category name in upper
     * case; a null category shows as an empty title.
     */
    private View instantiateSectionView(ViewGroup viewGroup, MIAMenuCollectionGroup.MIAMenuCollectionItem miaMenuCollectionItem) {

        View root = LayoutInflater.from(getActivity()).inflate(R.layout.categorized_menu_item, viewGroup, false);
        String sectionName = miaMenuCollectionItem.getCategory();
        ((TextView) root.findViewById(R.id.name)).setText(sectionName != null ? sectionName.toUpperCase() : "");

        root.findViewById(R.id.icon_container).setVisibility(View.GONE);

        // Headers are tagged with a plain String rather than a map and get no click listener here,
        // which keeps them apart from item rows, whose tag is a map.
        root.setTag("sticky");

        return root;
    }

    /**
     * Compared case-insensitively, so "yes", "YES" and "Yes" all turn highlighting on.
     */
    private boolean isStyleHighlightning() {
        return app_std_side_menu_titles_has_custom_highlighting.equalsIgnoreCase("yes");
    }

    /**
     * Inflates an item row, tags it with its controller map for the click handler, records its
     * cell style, sets up its icon and resolves its title text.
     */
    private View instantiateItemView(ViewGroup viewGroup, ConcurrentHashMap concurrentHashMap) {

        View root = LayoutInflater.from(getActivity()).inflate(R.layout.categorized_menu_item, viewGroup, false);

        HashMap<String, Object> tag_map = new HashMap<>();
        tag_map.put("item", concurrentHashMap);

        root.setTag(tag_map);

        LinkedTreeMap<String, Object> styleMap = null;

        try {
            // cell_menu_style comes from the controller's controller_args JSON string; a value of
            // the wrong type makes the cast throw, and the catch below then leaves the style null.
            Object controller_args_object = concurrentHashMap.get("controller_args");
            if(controller_args_object instanceof String) {

                HashMap<String, Object> controller_args = (HashMap<String, Object> ) JSONParser.getInstance().parse((String) controller_args_object, HashMap.class);

                if(controller_args != null) {
                    styleMap = (LinkedTreeMap<String, Object>) controller_args.get("cell_menu_style");
                }
            }

        } catch (Exception e) {
            // the cell style is optional
        }

        // An empty map is stored when there is no style, so every row has exactly one entry in
        // cellMenuStyles at the same index as in itemViews.
        if(styleMap == null) {
            styleMap = new LinkedTreeMap<>();
        }

        cellMenuStyles.add(styleMap);

        if (app_std_sidemenu_use_icon.equalsIgnoreCase("yes")) {


            // The icon tint defaults to transparent and is parsed only when the configured tint
            // string is non-empty.
            int color = Color.TRANSPARENT;
            if (navigation_icon_tint_color != null && navigation_icon_tint_color.length() > 0) {
                color = ColorParser.parseColor(navigation_icon_tint_color, Color.TRANSPARENT);
            }

            // With cell styling the icon is a text glyph from icon_text, set in FontAwesome unless
            // the cell gives a "font"; rows without icon_text lose the whole icon area.
            if (useCellStyle()) {
                root.findViewById(R.id.icon_image).setVisibility(View.GONE);
                root.findViewById(R.id.icon_text).setVisibility(View.VISIBLE);

                if (styleMap.get("icon_text") != null) {

                    ((TextView) root.findViewById(R.id.icon_text)).setTextColor(color);
                    ((TextView) root.findViewById(R.id.icon_text)).setText(styleMap.get("icon_text").toString());
                    ((TextView) root.findViewById(R.id.icon_text)).setTypeface(FontManager.getInstance(getActivity()).getFont("FontAwesome"));

                    if (styleMap.get("font") != null) {
                        ((TextView) root.findViewById(R.id.icon_text)).setTypeface(FontManager.getInstance(getActivity()).getFont(styleMap.get("font").toString()));
                    }
                    if (styleMap.get("size") != null) {
                        ((TextView) root.findViewById(R.id.icon_text)).setTextSize(TypedValue.COMPLEX_UNIT_SP, Float.parseFloat(styleMap.get("size").toString()));
                    }
                } else {
                    root.findViewById(R.id.icon_container).setVisibility(View.GONE);
                }

            } else {

                // Without cell styling the icon is an image found by the controller's icon_key in
                // the configuration, tinted with SRC_IN; a missing key or image hides the icon
                // area.
                root.findViewById(R.id.icon_image).setVisibility(View.VISIBLE);
                root.findViewById(R.id.icon_text).setVisibility(View.GONE);

                ((ImageView) root.findViewById(R.id.icon_image)).setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));


                String icon_key = (String) concurrentHashMap.get("icon_key");

                if (icon_key != null && icon_key.length() > 0) {

                    Drawable imageDrawable = BitmapLoader.getMaskedImage(IPConstants.getKeySafely(icon_key), getActivity(), new int[]{color, color});

                    if (imageDrawable != null) {
                        ((ImageView) root.findViewById(R.id.icon_image)).setImageDrawable(imageDrawable);
                    } else {
                        root.findViewById(R.id.icon_container).setVisibility(View.GONE);
                    }
                } else {
                    root.findViewById(R.id.icon_container).setVisibility(View.GONE);
                }
            }
        } else {
            root.findViewById(R.id.icon_container).setVisibility(View.GONE);
        }


        // The title is resolved by a chain of lookups in which each successful step replaces the
        // previous value. It starts with the literal "title_key", then uses the controller's
        // title_key. If the configuration has that key, its value is used. A string resource named
        // after the normalized value comes next, and finally a string resource named by the
        // lowercased title_key. For example, title_key "Home" with a resource named "home" always
        // ends as that resource's text.
        String titleValue = null;
        try {

            titleValue = "title_key";

            if(concurrentHashMap.containsKey("title_key")) {
                titleValue = concurrentHashMap.get("title_key").toString();
            }

            if(IPConstants.app_settings.containsKey(titleValue)) {
                titleValue = IPConstants.getKeySafely(titleValue) ;
            }

            try {
                // getIdentifier returns 0 when no resource matches, and getString(0) then throws,
                // so the catch keeps the previous value.
                int resId = getActivity().getApplicationContext().getResources().getIdentifier(StringUtils.normalizeForLocalization(titleValue), "string", getActivity().getPackageName());
                titleValue = getActivity().getApplicationContext().getResources().getString(resId);
            } catch (Exception ignored) { }

            try {
                // If the controller has no title_key, get returns null and toString throws, so
                // this step is skipped by its catch.
                int resId = getActivity().getApplicationContext().getResources().getIdentifier(concurrentHashMap.get("title_key").toString().toLowerCase(), "string", getActivity().getPackageName());
                titleValue = getActivity().getApplicationContext().getResources().getString(resId);
            } catch (Exception ignored) { }
        } catch (Exception e) {
            e.printStackTrace();
        }

        ((TextView) root.findViewById(R.id.name)).setText(titleValue);

        // Cell-styled rows drop the title's padding, so the cell's own layout and height decide
        // the spacing.
        if (useCellStyle()) {

            root.findViewById(R.id.name).setPadding(0, 0, 0, 0);
        }

        return root;
    }

    /**
     * Colors the top login container and its separator line, with transparent as the fallback
     * argument.
     */
    private void setTopViewStyle() {

        root.findViewById(R.id.login_container).setBackgroundColor(ColorParser.parseColor(app_std_side_menu_top_container_bg_color, Color.TRANSPARENT));
        root.findViewById(R.id.top_separator).setBackgroundColor(ColorParser.parseColor(app_std_side_menu_account_table_top_line_color, Color.TRANSPARENT));
    }

    /**
     * Colors the bottom logout container and its separator line in the same way.
     */
    private void setBottomViewStyle() {

        root.findViewById(R.id.logout_container).setBackgroundColor(ColorParser.parseColor(app_std_side_menu_bottom_container_bg_color, Color.TRANSPARENT));
        root.findViewById(R.id.bottom_separator).setBackgroundColor(ColorParser.parseColor(app_std_side_menu_account_table_bottom_line_color, Color.TRANSPARENT));
    }

    /**
     * Builds the login and logout button styles from the shared default button style with the
     * custom login or logout style applied after it, then styles the account views and installs
     * the login and logout click handlers.
     */
    private void setUserDetailsStyle(){

        HashMap<String, String> defaultLoginJSONObject = StyleJSONParser.getStyleMap("customButton_default_style");
        HashMap<String, String> customLoginJSONObject = StyleJSONParser.getStyleMap("app_std_side_menu_custom_login_button");
        HashMap<String, String> customLogoutJSONObject = StyleJSONParser.getStyleMap("app_std_side_menu_custom_logout_button");

        CustomButtonStyle loginStyle = new CustomButtonStyle();
        loginStyle.applyValues(defaultLoginJSONObject);
        loginStyle.overwrite(customLoginJSONObject);

        CustomButtonStyle logoutStyle = new CustomButtonStyle();
        logoutStyle.applyValues(defaultLoginJSONObject);
        logoutStyle.overwrite(customLogoutJSONObject);

        ((RoundedImageView)root.findViewById(R.id.user_image)).setBorderColor(ColorParser.parseColor(app_std_side_menu_profile_image_border_color, Color.BLACK));
        ((RoundedImageView)root.findViewById(R.id.user_image)).setBorderWidth((int)(3 * getActivity().getResources().getDisplayMetrics().density));
        root.findViewById(R.id.user_image).setBackgroundColor(Color.TRANSPARENT);
        ((TextView)root.findViewById(R.id.online_status)).setTextColor(ColorParser.parseColor(app_std_side_menu_account_table_status_color, Color.WHITE));
        ((TextView) root.findViewById(R.id.online_status)).setTypeface(FontManager.getInstance(getActivity()).getFont(loginStyle.getFontFamily()));


        // In expanded mode the login button spans the full width, with 4 dp of vertical padding
        // and a flat color from the first background color of the login style; otherwise it gets
        // the rounded custom drawable.
        if(app_std_sidemenu_expand_login_button.length() > 0  && app_std_sidemenu_expand_login_button.equalsIgnoreCase("YES")){

            root.findViewById(R.id.login_button).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            root.findViewById(R.id.login_button).setPadding(0, (int)(4 * getActivity().getResources().getDisplayMetrics().density), 0, (int)(4 * getActivity().getResources().getDisplayMetrics().density));
            root.findViewById(R.id.login_button).setBackgroundColor(ColorParser.parseColor(loginStyle.getBackgroundColor()[0]));

        } else {

            // On a view, the last background set wins, so login_button ends with the drawable from
            // loginStyle, and logout_button's background is set again further down from
            // logoutStyle.
            root.findViewById(R.id.login_button).setBackgroundDrawable(StyleJSONParser.getButtonStyle(app_std_side_menu_custom_login_button));
            root.findViewById(R.id.logout_button).setBackgroundDrawable(StyleJSONParser.getButtonStyle(app_std_side_menu_custom_login_button));
            root.findViewById(R.id.login_button).setBackgroundDrawable(wrapCustomButtonStyleAndGetDrawable(loginStyle));
        }


        // The icon glyph is shown only when the style gives a non-empty icon character, and the
        // font, size and color are applied only when each one is set.
        if(loginStyle.getIconChar() != null && loginStyle.getIconChar().length() > 0) {
            ((TextView) root.findViewById(R.id.login_icon)).setText(loginStyle.getIconChar());
            if(loginStyle.getIconFontFamily() != null){
                ((TextView) root.findViewById(R.id.login_icon)).setTypeface(FontManager.getInstance(getActivity()).getFont(loginStyle.getIconFontFamily()));
            }
            if(loginStyle.getIconFontSize() != null){
                ((TextView) root.findViewById(R.id.login_icon)).setTextSize(TypedValue.COMPLEX_UNIT_SP, Float.parseFloat(loginStyle.getIconFontSize()));
            }
            if(loginStyle.getIconFontColor() != null){
                ((TextView) root.findViewById(R.id.login_icon)).setTextColor(ColorParser.parseColor(loginStyle.getIconFontColor(), Color.WHITE));
            }
        } else {
            root.findViewById(R.id.login_icon).setVisibility(View.GONE);
        }

        // The login font is also applied to the user's first name and surname, so the logged-in
        // and logged-out headers share a typeface.
        if(loginStyle.getFontFamily() != null){
            ((TextView) root.findViewById(R.id.login_text)).setTypeface(FontManager.getInstance(getActivity()).getFont(loginStyle.getFontFamily()));
            ((TextView) root.findViewById(R.id.name)).setTypeface(FontManager.getInstance(getActivity()).getFont(loginStyle.getFontFamily()));
            ((TextView) root.findViewById(R.id.surname)).setTypeface(FontManager.getInstance(getActivity()).getFont(loginStyle.getFontFamily()));

        }
        if(loginStyle.getFontSize() != null){
            ((TextView) root.findViewById(R.id.login_text)).setTextSize(TypedValue.COMPLEX_UNIT_SP, Float.parseFloat(loginStyle.getFontSize()));
        }
        if(loginStyle.getFontColor() != null){
            ((TextView) root.findViewById(R.id.name)).setTextColor(ColorParser.parseColor(loginStyle.getFontColor(), Color.WHITE));
            ((TextView) root.findViewById(R.id.surname)).setTextColor(ColorParser.parseColor(loginStyle.getFontColor(), Color.WHITE));
            ((TextView) root.findViewById(R.id.login_text)).setTextColor(ColorParser.parseColor(loginStyle.getFontColor(), Color.WHITE));
        }

        // Opens the login screen with isLogin set to true, unless the current activity is already
        // the login screen, in which case the menu just closes; nothing happens while login is
        // disabled.
        root.findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (!isLoginDisabled) {
                    if (getActivity() instanceof LoginViewActivity) {
                        getMenuListener().onCloseMenu();
                    } else {
                        Intent inte = new Intent(getActivity(), MIAClassFactory.getInstance().getActivityClass("LoginViewController"));
                        Utils.copyBundleValue("isLogin", true, inte);
                        NavigationFactory.getInstance().startActivityAfterPermissionRequests(getActivity(), inte);

                        getMenuListener().onCloseMenu();
                    }
                }
            }
        });

        if(logoutStyle.getIconChar() != null && logoutStyle.getIconChar().length() > 0) {
            ((TextView) root.findViewById(R.id.logout_icon)).setText(logoutStyle.getIconChar());
            if(logoutStyle.getIconFontFamily() != null){
                ((TextView) root.findViewById(R.id.logout_icon)).setTypeface(FontManager.getInstance(getActivity()).getFont(logoutStyle.getIconFontFamily()));
            }
            if(logoutStyle.getIconFontSize() != null){
                ((TextView) root.findViewById(R.id.logout_icon)).setTextSize(TypedValue.COMPLEX_UNIT_SP, Float.parseFloat(logoutStyle.getIconFontSize()));
            }
            if(logoutStyle.getIconFontColor() != null){
                ((TextView) root.findViewById(R.id.logout_icon)).setTextColor(ColorParser.parseColor(logoutStyle.getIconFontColor(), Color.WHITE));
            }
        } else {
            root.findViewById(R.id.logout_icon).setVisibility(View.GONE);
        }
        if(logoutStyle.getFontFamily() != null){
            ((TextView) root.findViewById(R.id.logout_text)).setTypeface(FontManager.getInstance(getActivity()).getFont(logoutStyle.getFontFamily()));
        }
        if(logoutStyle.getFontSize() != null){
            ((TextView) root.findViewById(R.id.logout_text)).setTextSize(TypedValue.COMPLEX_UNIT_SP, Float.parseFloat(logoutStyle.getFontSize()));
        }
        if(logoutStyle.getFontColor() != null){
            ((TextView) root.findViewById(R.id.logout_text)).setTextColor(ColorParser.parseColor(logoutStyle.getFontColor(), Color.WHITE));
        }

        // The logout icon is hidden whenever it ends up with no text.
        if(((TextView) root.findViewById(R.id.logout_icon)).getText().length() == 0){
            root.findViewById(R.id.logout_icon).setVisibility(View.GONE);
        }

        // In expanded mode the logout control drops its icon, padding and margins and aligns its
        // text to the left and vertically centered.
        if(app_std_sidemenu_expand_login_button.length() > 0  && app_std_sidemenu_expand_login_button.equalsIgnoreCase("YES")){
            root.findViewById(R.id.logout_icon).setVisibility(View.GONE);
            ((LinearLayout)root.findViewById(R.id.logout_button)).setPadding(0, 0, 0, 0);
            ((LinearLayout)root.findViewById(R.id.logout_button)).setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            ((TextView)root.findViewById(R.id.logout_text)).setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            LinearLayout.LayoutParams logoutTextParams = (LinearLayout.LayoutParams) root.findViewById(R.id.logout_text).getLayoutParams();
            logoutTextParams.leftMargin = 0;
            logoutTextParams.topMargin = 0;
            logoutTextParams.rightMargin = 0;
            logoutTextParams.bottomMargin = 0;
            logoutTextParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
            root.findViewById(R.id.logout_text).setLayoutParams(logoutTextParams);
        }

        root.findViewById(R.id.logout_button).setBackgroundDrawable(wrapCustomButtonStyleAndGetDrawable(logoutStyle));

        // The listener is set on the whole logout container, so a tap anywhere in the bottom block
        // logs out.
        root.findViewById(R.id.logout_container).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The displayed name, surname and picture are cleared right away, before any
                // session work finishes.
                if (!isLoginDisabled) {

                    ((TextView) root.findViewById(R.id.name)).setText("");
                    ((TextView) root.findViewById(R.id.surname)).setText("");
                    ((RoundedImageView)root.findViewById(R.id.user_image)).setImageResource(R.drawable.fb_default_pp);

                    // A Facebook session is ended first, and the app session is cleared only in
                    // its callback; otherwise the app session is cleared at once and the views are
                    // switched back to logged-out.
                    if (SimpleFacebook.getInstance().isLogin()) {
                        SimpleFacebook.getInstance().logout(new OnLogoutListener() {

                            @Override
                            public void onLogout() {
                                SessionProvider.logout(getActivity());
                                AppPreference.getInstance(getActivity()).removeString("full_name");
                                setLoginLogoutViewsVisibility(isUserLogged());
                                // Account and barcode screens rebuild their content after logout,
                                // so they no longer show data for the old user.
                                if (getActivity() instanceof AccountActivity) {
                                    AccountActivity accountActivity = (AccountActivity) getActivity();
                                    accountActivity.onCreateContentView();
                                } else if(getActivity() instanceof UserBarCodeActivity) {
                                    UserBarCodeActivity userBarCodeActivity = (UserBarCodeActivity) getActivity();
                                    userBarCodeActivity.onCreateContentView();
                                }
                            }
                        });
                    } else {
                        SessionProvider.logout(getActivity());
                        AppPreference.getInstance(getActivity()).removeString("full_name");
                        setLoginLogoutViewsVisibility(isUserLogged());
                    }

                    // When login at startup is required and no token is left, the login screen is
                    // started from the application context; FLAG_ACTIVITY_NEW_TASK is required for
                    // starting an activity from a non-Activity context.
                    if(IPConstants.app_settings.containsKey("app_std_require_login_at_startup") && IPConstants.getKeySafely("app_std_require_login_at_startup").equalsIgnoreCase("YES")) {
                        if(!SessionProvider.haveLoginToken(getActivity())) {
                            Intent loginIntent = new Intent(getActivity().getApplicationContext(), MIAClassFactory.getInstance().getActivityClass("LoginViewController"));
                            loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            Utils.copyBundleValue("closePreviousActivityOnBackPressed",  "true", loginIntent);
                            getActivity().getApplicationContext().startActivity(loginIntent);
                        }
                    }
                }
            }
        });
    }

    /**
     * Re-reads both settings on every call. Cell styling is on only when the paged-category
     * setting is empty or "NO" and the table-template setting is empty or "YES"; for example,
     * paged "YES" turns it off whatever the template says.
     */
    private boolean useCellStyle() {

        String app_std_sidemenu_has_paged_category_menu = IPConstants.getKeySafely("app_std_sidemenu_has_paged_category_menu");
        // This local variable shadows the field of the same name, so the check uses the current
        // configuration value, not the one cached at construction.
        String app_std_sidemenu_use_table_menu_tmpl1 = IPConstants.getKeySafely("app_std_sidemenu_use_table_menu_tmpl1");

        boolean bool_app_std_sidemenu_has_paged_category_menu = app_std_sidemenu_has_paged_category_menu.length() == 0 || app_std_sidemenu_has_paged_category_menu.equalsIgnoreCase("NO") ? true : false;
        boolean bool_app_std_sidemenu_use_table_menu_tmpl1 = app_std_sidemenu_use_table_menu_tmpl1.length() == 0 || app_std_sidemenu_use_table_menu_tmpl1.equalsIgnoreCase("YES") ? true : false;

        return bool_app_std_sidemenu_has_paged_category_menu && bool_app_std_sidemenu_use_table_menu_tmpl1;
    }

    /**
     * Logged-in state means that a login token exists; the check is repeated for the log line.
     */
    private boolean isUserLogged() {

        Debug.log("$ HAVE LOGIN TOKEN ? " + SessionProvider.haveLoginToken(getActivity()));
        return SessionProvider.haveLoginToken(getActivity());
    }

    /**
     * Reads the user's name, surname and image URL from the session and applies them to the header
     * on the UI thread, using placeholders and defaults for missing values.
     */
    private void updateUserInformation() {

        final String name = SessionProvider.sessionManager((getActivity())).get(UserData.KEY_USER_FIRST_NAME);
        final String surname =  SessionProvider.sessionManager((getActivity())).get(UserData.KEY_USER_SURNAME);
        final String image =  SessionProvider.sessionManager((getActivity())).get(UserData.KEY_USER_FB_IMG_URL);

        Debug.log("$ HAVE name ? " + name);
        Debug.log("$ HAVE surname ? " + surname);
        Debug.log("$ HAVE image ? " + image);

        // runOnUiThread runs the block at once when already on the UI thread and otherwise posts
        // it, so the session values are read before the views change.
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {

                if(image != null) {

                    ImageManager im = new ImageManager(getActivity());
                    String highRes = IPConstants.getKeySafely("app_std_side_menu_placeholder_image_user_login_hdpi");
                    String lowRes = IPConstants.getKeySafely("app_std_side_menu_placeholder_image_user_login_ldpi");
                    // The high-resolution placeholder is tried first and the low-resolution one
                    // only if it is missing; either one is shown while the remote image loads.
                    Bitmap placeholder = im.getImageFromLocal(highRes);

                    if(placeholder == null) {
                        placeholder = im.getImageFromLocal(lowRes);
                    }

                    if(placeholder != null) {
                        ((RoundedImageView)root.findViewById(R.id.user_image)).setImageBitmap(placeholder);
                    }

                    // An empty URL, or a loadImage call that returns false, falls back to the
                    // bundled default profile picture.
                    if(image.length() > 0) {
                        boolean ret = ((RoundedImageView)root.findViewById(R.id.user_image)).loadImage(image, true);
                        if(!ret) {
                            ((RoundedImageView)root.findViewById(R.id.user_image)).setImageResource(R.drawable.fb_default_pp);
                        }
                    } else {
                        ((RoundedImageView)root.findViewById(R.id.user_image)).setImageResource(R.drawable.fb_default_pp);
                    }
                    root.findViewById(R.id.user_image).postInvalidate();

                } else {
                    ((RoundedImageView)root.findViewById(R.id.user_image)).setImageResource(R.drawable.fb_default_pp);
                }

                // A missing name or surname clears the field instead of leaving text from an
                // earlier user.
                if(name != null) {
                    ((TextView) root.findViewById(R.id.name)).setText(name);
                } else {
                    ((TextView) root.findViewById(R.id.name)).setText("");
                }

                if(surname != null) {
                    ((TextView) root.findViewById(R.id.surname)).setText(surname);
                } else {
                    ((TextView) root.findViewById(R.id.surname)).setText("");
                }

                root.invalidate();
            }
        });
    }

    /**
     * Refreshes the user details, then shows the login block or the account block depending on
     * logged; when logged out, the status text is made transparent rather than hidden.
     */
    private void setLoginLogoutViewsVisibility(boolean logged) {

        updateUserInformation();

        root.findViewById(R.id.login_wrapper).setVisibility(logged ? View.GONE : View.VISIBLE);
        root.findViewById(R.id.info_wrapper).setVisibility(logged ? View.VISIBLE : View.GONE);
        root.findViewById(R.id.user_image).setVisibility(logged ? View.VISIBLE : View.GONE);
        root.findViewById(R.id.logout_container).setVisibility(logged ? View.VISIBLE : View.GONE);
        // The status color is only visible when logged in, with white as the fallback argument.
        int color = logged ? ColorParser.parseColor(app_std_side_menu_account_table_status_color, Color.WHITE) : Color.TRANSPARENT;
        ((TextView)root.findViewById(R.id.online_status)).setTextColor(color);


        Object o = null;
        try {
            // The side-menu config is parsed on every call; a login_instance_id of "noaccount", in
            // any letter case, disables login and logout, and a parse failure is printed and
            // leaves the flag unchanged.
            HashMap<String, Object> sidemenu_db_conf = (HashMap<String, Object>) JSONParser.getInstance().parse(IPConstants.getKeySafely("sidemenu_db_conf").toString(), HashMap.class);
            if(sidemenu_db_conf != null && sidemenu_db_conf.containsKey("login_instance_id")) {
                o = sidemenu_db_conf.get("login_instance_id");
            }
            if(o != null && o instanceof String) {
                String login_instance_id_string = (String) o;
                if(login_instance_id_string.equalsIgnoreCase("noaccount")) {
                    isLoginDisabled = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the selected-row highlight drawable from a style map; any value the map does not give
     * is passed on as -1, and the selected color is always -1.
     */
    private LayerDrawable wrapBackgroundItemStyleAndGetDrawable(HashMap styleMap) {

        int backgroundColor = -1;
        int backgroundSelectedColor = -1;
        int strokeColor = -1;
        float strokeWidth = -1;
        float strokeRadius = -1;
        // Alpha defaults to fully opaque and is read before bg_color, because the background color
        // is parsed with it; for example, bg_alpha "0.5" gives a half-transparent background.
        float alpha = 1.0f;

        if(styleMap != null) {

            if(styleMap.get("bg_alpha") != null) {
                alpha = Float.parseFloat(styleMap.get("bg_alpha").toString());
            }

            if(styleMap.get("bg_color") != null) {
                backgroundColor = ColorParser.parseColor(styleMap.get("bg_color").toString(), alpha);
            }

            if(styleMap.get("border_color") != null) {
                strokeColor = ColorParser.parseColor(styleMap.get("border_color").toString(), Color.TRANSPARENT);
            }

            if(styleMap.get("border_width") != null) {
                // Border width and corner radius are parsed as integers and widened to float, so a
                // value such as "1.5" throws NumberFormatException.
                strokeWidth = Integer.parseInt(styleMap.get("border_width").toString());
            }

            if(styleMap.get("corner_radius") != null) {
                strokeRadius = Integer.parseInt(styleMap.get("corner_radius").toString());
            }

        }
        // The int -1 has the bit pattern 0xFFFFFFFF, which is opaque white as an Android color.
        LayerDrawable layerDrawable = Utils.getCustomDrawable(getActivity(), backgroundColor, backgroundSelectedColor, strokeColor, strokeWidth, strokeRadius, 0);

        return layerDrawable;
    }

    /**
     * Turns a custom button style into a background drawable: the background colors are set only
     * when both the normal and the selected color lists are present, using the first entry of
     * each, and the border width only when a border color is also present.
     */
    private LayerDrawable wrapCustomButtonStyleAndGetDrawable(CustomButtonStyle customButtonStyle){

        int backgroundColor = -1;
        int backgroundSelectedColor = -1;
        int strokeColor = -1;
        float strokeWidth = -1;
        float strokeRadius = -1;

        if(customButtonStyle != null) {

            // With this flag false, only the else-if branches below can run, so every value comes
            // from the button's own background and border getters.
            boolean takeStyleFromIconStyle = false;

            if (takeStyleFromIconStyle && customButtonStyle.getIconBackgroundColor() != null && customButtonStyle.getSelectedBackgroundColor() != null) {
                // default color (-1)
                backgroundColor = ColorParser.parseColor(customButtonStyle.getIconBackgroundColor()[0], Color.WHITE);
                // default color (Transparent : 0)
                backgroundSelectedColor = ColorParser.parseColor(customButtonStyle.getSelectedBackgroundColor()[0], Color.TRANSPARENT);
            } else if (customButtonStyle.getBackgroundColor() != null && customButtonStyle.getSelectedBackgroundColor() != null) {
                // default color (-1)
                backgroundColor = ColorParser.parseColor(customButtonStyle.getBackgroundColor()[0], Color.WHITE);
                // default color (Transparent : 0)
                backgroundSelectedColor = ColorParser.parseColor(customButtonStyle.getSelectedBackgroundColor()[0], Color.TRANSPARENT);
            }

            if (takeStyleFromIconStyle && customButtonStyle.getIconBorderWidth() != null && customButtonStyle.getIconBorderColor() != null) {
                strokeWidth = Integer.parseInt(customButtonStyle.getIconBorderWidth());
            } else if ( customButtonStyle.getBorderWidth() != null && customButtonStyle.getBorderColor() != null) {
                strokeWidth = Integer.parseInt(customButtonStyle.getBorderWidth());
            }

            if (takeStyleFromIconStyle && customButtonStyle.getIconBorderColor() != null) {
                // default color (Transparent : 0)
                strokeColor = ColorParser.parseColor(customButtonStyle.getIconBorderColor(), Color.TRANSPARENT);

            } else if (customButtonStyle.getBorderColor() != null) {
                // default color (Transparent : 0)
                strokeColor = ColorParser.parseColor(customButtonStyle.getBorderColor(), Color.TRANSPARENT);
            }

            if (takeStyleFromIconStyle && customButtonStyle.getIconBorderColor() != null) {
                strokeRadius = Integer.parseInt(customButtonStyle.getIconBorderRadius());
            } else if (customButtonStyle.getBorderRadius() != null) {
                strokeRadius = Integer.parseInt(customButtonStyle.getBorderRadius());
            }
        }
        // Values that the style does not supply stay at -1 and are passed to the drawable builder
        // in that form.
        LayerDrawable layerDrawable = Utils.getCustomDrawable(getActivity(), backgroundColor, backgroundSelectedColor, strokeColor, strokeWidth, strokeRadius, 0);

        return layerDrawable;
    }
}
