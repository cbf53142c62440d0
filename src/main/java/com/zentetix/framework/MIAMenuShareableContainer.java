/*
 * Builds a sliding side menu from a list of controller maps and styles it from configuration keys.
 * createMenuView inflates the layout, styles the background, the top label box and the bottom
 * share box, then fills the items container either with category headers each followed by its
 * items, or with one flat list of items. Each item row and its cell style map are appended in the
 * same order, so an index into itemViews also indexes cellMenuStyles and is the position compared
 * with the selected position. Clicking a different row stores the new selection, restyles all rows
 * and hands a resolved Intent to the menu listener; clicking anything else closes the menu.
 */
package com.zentetix.framework;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.internal.LinkedTreeMap;
import com.zentetix.framework.canttouchthis.CantTouchThisRelativeLayout;
import com.zentetix.framework.utils.HashMapUtils;
import com.zentetix.framework.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MIAMenuShareableContainer extends MIABaseMenuSlidingContainer {

    /**
     * Inflated menu layout, created lazily by createMenuView and returned by createView; while it
     * is null the menu has not been built, and styleView builds it before styling.
     */
    private CantTouchThisRelativeLayout root;
    /**
     * Background image view; styleContainerView either fills it with the configured drawable or
     * hides it and colors the root instead.
     */
    private AwesomeImageView backgroundImage;
    /**
     * Vertical container that receives section header rows and item rows in display order.
     */
    private LinearLayout itemsContainer;
    /**
     * Per-item cell style maps, appended by instantiateItemView once per item row in the same
     * order as itemViews, so cellMenuStyles.get(position) is the style of the row at that
     * position. An item without a usable style still gets an empty map, which keeps the indexes
     * aligned.
     */
    private ArrayList<LinkedTreeMap<String, Object>> cellMenuStyles = new ArrayList<>();

    /**
     * Section headers and item rows are tracked separately so that item positions count only
     * items; headers do not shift the selected position.
     */
    private ArrayList<View> sectionViews = new ArrayList<>();
    private ArrayList<View> itemViews = new ArrayList<>();
    /**
     * Style maps for the plain title, the selected title and the selected background, loaded once
     * in the constructor and read on every styling pass.
     */
    private HashMap styleText = null, styleSelectedText = null, styleSelectedBackground = null;

    @SuppressWarnings("unused")
    private boolean isLoginDisabled = false;

    //IP keys{
    private final String app_std_sidemenu_has_split_category =
            IPConstants.getKeySafely("app_std_sidemenu_has_split_category");
    /**
     * JSON text read by getControllerGroups; when it parses to a map holding an "ordering" list,
     * that list is passed to orderList on the grouped categories.
     */
    private final String app_std_json_category_controller_ordering =
            IPConstants.getKeySafely("app_std_json_category_controller_ordering");
    @SuppressWarnings("unused")
    private final String app_std_sidemenu_use_table_menu_tmpl1 =
            IPConstants.getKeySafely("app_std_sidemenu_use_table_menu_tmpl1");
    @SuppressWarnings("unused")
    private final String app_std_side_menu_animation_type_left =
            IPConstants.getKeySafely("app_std_side_menu_animation_type_left");
    @SuppressWarnings("unused")
    private final String app_std_side_menu_animation_scale_factor_left =
            IPConstants.getKeySafely("app_std_side_menu_animation_scale_factor_left");
    @SuppressWarnings("unused")
    private final String app_std_side_menu_left_color_alpha =
            IPConstants.getKeySafely("app_std_side_menu_left_color_alpha");
    /**
     * Menu background color, parsed with a white fallback by styleContainerView when no background
     * image is used.
     */
    private final String app_std_side_menu_bg_color =
            IPConstants.getKeySafely("app_std_side_menu_bg_color");
    @SuppressWarnings("unused")
    private final String app_std_side_menu_bg_image_ldpi =
            IPConstants.getKeySafely("app_std_side_menu_bg_image_ldpi");
    @SuppressWarnings("unused")
    private final String app_std_side_menu_bg_image_hdpi =
            IPConstants.getKeySafely("app_std_side_menu_bg_image_hdpi");
    @SuppressWarnings("unused")
    private final String app_std_side_menu_bg_image_xdpi =
            IPConstants.getKeySafely("app_std_side_menu_bg_image_xdpi");
    private final String app_std_side_menu_titles_controller_font =
            (IPConstants.getKeySafely("app_std_side_menu_titles_controller_font"));

    /**
     * Compared case-insensitively with "yes" by isStyleHighlightning to pick the highlighting mode
     * in styleItemView.
     */
    private final String app_std_side_menu_titles_has_custom_highlighting =
            (IPConstants.getKeySafely("app_std_side_menu_titles_has_custom_highlighting"));
    private final String app_std_side_menu_titles_controller_font_selected =
            (IPConstants.getKeySafely("app_std_side_menu_titles_controller_font_selected"));
    private final String app_std_side_menu_item_selected_bg_color =
            (IPConstants.getKeySafely("app_std_side_menu_item_selected_bg_color"));
    /**
     * Compared case-insensitively with "yes" in instantiateItemView; anything else hides the icon
     * container of every item row.
     */
    private final String app_std_sidemenu_use_icon =
            (IPConstants.getKeySafely("app_std_sidemenu_use_icon"));
    /**
     * Tint for item icons; left empty, the tint stays transparent.
     */
    private final String navigation_icon_tint_color =
            (IPConstants.getKeySafely("navigation_icon_tint_color"));

    private final String app_std_side_menu_top_container_bg_color =
            (IPConstants.getKeySafely("app_std_side_menu_top_container_bg_color"));
    private final String app_std_side_menu_account_table_top_line_color =
            (IPConstants.getKeySafely("app_std_side_menu_account_table_top_line_color"));
    private final String app_std_side_menu_bottom_container_bg_color =
            (IPConstants.getKeySafely("app_std_side_menu_bottom_container_bg_color"));
    private final String app_std_side_menu_account_table_bottom_line_color =
            (IPConstants.getKeySafely("app_std_side_menu_account_table_bottom_line_color"));

    /**
     * Header row background, applied by styleSectionView to the header view and to its name text.
     */
    private final String app_std_header_table_menu_color =
            (IPConstants.getKeySafely("app_std_header_table_menu_color"));
    private final String app_std_header_title_table_menu_color =
            (IPConstants.getKeySafely("app_std_header_title_table_menu_color"));
    private final String app_std_line_header_table_menu_color =
            (IPConstants.getKeySafely("app_std_line_header_table_menu_color"));

    /**
     * Raw JSON text for the top box, the share box and the last cell; parsed once in the
     * constructor.
     */
    private String sidemenu_db_conf = IPConstants.getKeySafely("sidemenu_db_conf");
    /**
     * Parsed form of sidemenu_db_conf, read through optJSONObject by setTopViewStyle and
     * setBottomViewStyle for the objects "topLabel", "topBox", "shareBox" and "lastCell".
     */
    private JSONObject sidemenu_db_conf_json;
    //IP keys}

    public MIAMenuShareableContainer(CopyOnWriteArrayList<ConcurrentHashMap<String, String>> controllers,
                                MIABaseMenuSlidingContainer.OnMenuListener menuListener, Activity context,
                                int selectedPosition) {
        // The superclass takes its arguments in a different order from this constructor:
        // controllers, activity, listener, then position.
        super(controllers, context, menuListener, selectedPosition);

        // If the configuration text fails to parse, an empty JSONObject is used, so
        // sidemenu_db_conf_json is never null after construction.
        try {
            sidemenu_db_conf_json = new JSONObject(sidemenu_db_conf);
        } catch (Exception e) {
            sidemenu_db_conf_json = new JSONObject();
        }

        // These lookups pass the key names to StyleJSONParser, not the values held in the matching
        // fields above.
        styleText = StyleJSONParser.getStyleMap("app_std_side_menu_titles_controller_font");
        styleSelectedText = StyleJSONParser.getStyleMap("app_std_side_menu_titles_controller_font_selected");
        styleSelectedBackground = StyleJSONParser.getStyleMap("app_std_side_menu_item_selected_bg_color");
    }

    /**
     * Builds the view tree only on the first call and restyles on every call, so the same root is
     * returned each time. On the first call the rows are styled twice, once inside createMenuView
     * and again by styleView.
     */
    @Override
    public View createView() {
        //process views;
        if (root == null) {
            createMenuView();
        }
        //style and position views;
        styleView();

        return root;
    }

    /**
     * Restyles only section headers and item rows, which is enough to show a changed selection;
     * background, top box and bottom box are styled only while building.
     */
    @Override
    public void styleView() {
        if (root == null) {
            createMenuView();
        }

        styleAllSectionViews();
        styleAllItemViews();
    }

    @Override
    public void styleLoginViews() {
    }

    @Override
    public void onMenuVisible() {
    }

    /**
     * Forwards the close event to the listener held by the superclass.
     */
    @Override
    public void onMenuClosed() {
        getMenuListener().onMenuClosed();
    }

    /**
     * Clearing first keeps a rebuild from keeping old rows and from appending new cell styles
     * after stale ones, which would break the index match between itemViews and cellMenuStyles.
     */
    private void createMenuView() {
        cellMenuStyles.clear();
        sectionViews.clear();
        itemViews.clear();

        //inflate root;
        root = (CantTouchThisRelativeLayout)
                LayoutInflater.from(getActivity()).inflate(
                        R.layout.shareable_menu_layout,
                        null,
                        false);

        // These lookups must come before styleContainerView, which writes to backgroundImage.
        backgroundImage = (AwesomeImageView) root.findViewById(R.id.background_image);
        itemsContainer = (LinearLayout) root.findViewById(R.id.items_container);

        //init views;
        View sectionView;
        View itemView;

        //style views;
        styleContainerView(root);
        // Top and bottom boxes are styled from the parsed configuration before any rows are added;
        // both look their views up under root, so they must follow inflation.
        setTopViewStyle();

        setBottomViewStyle();

        //init container with sections and items;
        if (app_std_sidemenu_has_split_category.equalsIgnoreCase("YES")) {
            // Split mode: each category header is added, then its items, while item positions keep
            // counting across categories. With categories A (two items) and B (one item), the
            // container holds A, a0, a1, B, b0 and itemViews holds a0, a1, b0 at positions 0, 1
            // and 2.
            MIAMenuCollectionGroup collection = getControllerGroups();
            for (int i = 0; i < collection.getItems().size(); i++) {
                MIAMenuCollectionGroup.MIAMenuCollectionItem section =
                        collection.getItems().get(i);
                sectionView = instantiateSectionView(
                        itemsContainer,
                        section);
                itemsContainer.addView(sectionView);

                sectionViews.add(sectionView);

                for (int j = 0;
                     j < section.getChilds().size();
                     j++) {
                    itemView = instantiateItemView(
                            itemsContainer,
                            section.getChilds().get(j));
                    itemsContainer.addView(itemView);

                    itemViews.add(itemView);
                }
            }
        } else {
            // Flat mode: one row per controller, so an item position equals the controller's index
            // in getControllers().
            for (int i = 0; i < getControllers().size(); i++) {
                itemView = instantiateItemView(
                        itemsContainer,
                        getControllers().get(i));
                itemsContainer.addView(itemView);
                itemViews.add(itemView);
            }
        }

        // Styling runs after every row is added so each position already has its entry in
        // cellMenuStyles.
        styleAllSectionViews();
        styleAllItemViews();
    }

    /**
     * Groups controllers by their "main_category" value, then applies the configured category
     * ordering. A controller with no category is stored under the null key, which HashMap accepts,
     * so it forms its own group.
     */
    private MIAMenuCollectionGroup getControllerGroups() {
        HashMap<String, ArrayList<ConcurrentHashMap>> grouped = new HashMap<>();

        MIAMenuCollectionGroup itemGroup = new MIAMenuCollectionGroup();

        if (getActivity() != null &&
                getControllers().size() > 0) {
            for (ConcurrentHashMap<String, String> controller_map : getControllers()) {
                String category_ = controller_map.get("main_category");

                // Get-or-create for the category list; appending in loop order keeps the
                // controllers' relative order inside each category.
                ArrayList<ConcurrentHashMap> menu_list = grouped.get(category_);
                if (menu_list == null)
                    menu_list = new ArrayList();

                menu_list.add(controller_map);
                grouped.put(category_, menu_list);
            }
        }
        // HashMap iteration does not follow insertion order, so categories reach itemGroup in an
        // arbitrary order before the ordering list is applied.
        if (grouped != null && grouped.size() > 0) {
            Iterator<Map.Entry<String, ArrayList<ConcurrentHashMap>>>
                    iterator = grouped.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, ArrayList<ConcurrentHashMap>> next = iterator.next();
                itemGroup.addItem(next.getKey(), next.getValue());
            }
        }

        // If the setting does not parse to a HashMap, or "ordering" is not an ArrayList, orderList
        // is not called and the group order stays as inserted.
        Object ordering_o =
                JSONParser.getInstance().parse(app_std_json_category_controller_ordering,
                        HashMap.class);
        if (ordering_o instanceof HashMap) {
            Object ordering_list_o = ((HashMap) ordering_o).get("ordering");
            if (ordering_list_o instanceof ArrayList) {
                ArrayList<String> ordering_list = (ArrayList<String>) ordering_list_o;
                itemGroup.orderList(ordering_list);
            }
        }

        return itemGroup;
    }

    /**
     * The image is shown only when a drawable is loaded and the background-color switch is not
     * "YES"; in every other case the image view is hidden and the root gets the configured color,
     * falling back to white.
     */
    @Override
    public void styleContainerView(View view) {
        Drawable drawable = BitmapLoader.getImage(
                IPConstants.getKeySafely("app_std_side_menu_bg_image"),
                getActivity());

        if (drawable != null &&
                !IPConstants.getKeySafely("app_std_side_menu_use_background_color")
                        .equalsIgnoreCase("YES")) {
            backgroundImage.setImageDrawable(drawable);
        } else {
            backgroundImage.setVisibility(View.GONE);
            view.setBackgroundColor(ColorParser.parseColor(
                    app_std_side_menu_bg_color,

                    Color.WHITE));
        }
    }

    /**
     * Styles one item row and rebinds its click listener. Cell-style mode with identifier
     * "defaultCellMenu" uses the shared text styles; cell-style mode with any other identifier
     * uses that row's own map; without cell-style mode only the shared styles are used.
     */
    @Override
    public void styleItemView(final View view, final int position) {
        // useCellStyle reads its settings on each call, so the mode is decided per styling pass.
        if (useCellStyle()) {
            // Requires position to be a valid index into cellMenuStyles, which holds because
            // positions come from the itemViews loop and both lists grow together.
            Object identifier_object = cellMenuStyles.get(position).get("identifier");

            // A cell style whose "identifier" is missing or not a String skips all styling,
            // leaving the row as inflated, though the click listener below is still attached.
            if (identifier_object != null &&
                    identifier_object instanceof String) {
                if (((String) identifier_object)
                        .equalsIgnoreCase("defaultCellMenu")) {
                    ((TextView) view.findViewById(R.id.name))
                            .setBackgroundColor(Color.TRANSPARENT);

                    // Highlighting mode keeps the plain text style on every row and marks the
                    // selected row only with a drawn background built from the selected-background
                    // style.
                    if (isStyleHighlightning()) {
                        if (styleText.get("font_name") != null) {
                            ((TextView) view.findViewById(R.id.name)).setTypeface(
                                    FontManager.getInstance(getActivity())
                                            .getFont(styleText.get("font_name").toString()));
                        }
                        if (styleText.get("size") != null) {
                            ((TextView) view.findViewById(R.id.name)).setTextSize(
                                    TypedValue.COMPLEX_UNIT_SP,
                                    Float.parseFloat(styleText.get("size").toString()));
                        }
                        if (styleText.get("color") != null) {
                            ((TextView) view.findViewById(R.id.name)).setTextColor(
                                    ColorParser.parseColor(styleText.get("color").toString()));
                        }

                        if (getSelectedPosition() == position) {
                            ((TextView) view.findViewById(R.id.name))
                                    .setBackgroundDrawable(
                                            wrapBackgroundItemStyleAndGetDrawable(styleSelectedBackground));
                        }
                    } else {
                        // Without highlighting, the selected row is marked by switching to the
                        // selected text style; other rows get the plain style.
                        if (getSelectedPosition() == position) {
                            if (styleSelectedText.get("font_name") != null) {
                                ((TextView) view.findViewById(R.id.name)).setTypeface(
                                        FontManager.getInstance(getActivity())
                                                .getFont(styleSelectedText.get("font_name").toString()));
                            }
                            if (styleSelectedText.get("size") != null) {
                                ((TextView) view.findViewById(R.id.name)).setTextSize(
                                        TypedValue.COMPLEX_UNIT_SP,
                                        Float.parseFloat(styleSelectedText.get("size").toString()));
                            }
                            if (styleSelectedText.get("color") != null) {
                                ((TextView) view.findViewById(R.id.name)).setTextColor(
                                        ColorParser.parseColor(styleSelectedText.get("color").toString()));
                            }
                        } else {
                            if (styleText.get("font_name") != null) {
                                ((TextView) view.findViewById(R.id.name)).setTypeface(
                                        FontManager.getInstance(getActivity())
                                                .getFont(styleText.get("font_name").toString()));
                            }
                            if (styleText.get("size") != null) {
                                ((TextView) view.findViewById(R.id.name)).setTextSize(
                                        TypedValue.COMPLEX_UNIT_SP,
                                        Float.parseFloat(styleText.get("size").toString()));
                            }
                            if (styleText.get("color") != null) {
                                ((TextView) view.findViewById(R.id.name)).setTextColor(
                                        ColorParser.parseColor(styleText.get("color").toString()));
                            }
                        }
                    }
                } else {
                    // Per-cell keys read here: bg_color_selected, selected_text_color, bg_color,
                    // color, font_name, size and cell_height; any color that fails to parse
                    // becomes transparent.
                    LinkedTreeMap<String, Object> cellStyle = cellMenuStyles.get(position);

                    // The selected row changes background only when bg_color_selected is present;
                    // otherwise it keeps the background it already had.
                    if (getSelectedPosition() == position) {
                        if (cellStyle.get("bg_color_selected") != null) {
                            view.setBackgroundColor(ColorParser.parseColor(
                                    cellStyle.get("bg_color_selected").toString(), Color.TRANSPARENT));
                        }

                        // The selected text color is applied to both the title and the icon glyph
                        // so they stay the same color.
                        if (cellStyle.get("selected_text_color") != null) {
                            ((TextView) view.findViewById(R.id.name))
                                    .setTextColor(ColorParser.parseColor(
                                            cellStyle.get("selected_text_color").toString(), Color.TRANSPARENT));

                            ((TextView) view.findViewById(R.id.icon_text))
                                    .setTextColor(ColorParser.parseColor(
                                            cellStyle.get("selected_text_color").toString(), Color.TRANSPARENT));
                        }
                    } else {
                        // Unselected rows always get an explicit background, transparent when
                        // bg_color is absent, which clears a selected background left from an
                        // earlier pass.
                        if (cellStyle.get("bg_color") != null) {
                            view.setBackgroundColor(ColorParser.parseColor(
                                    cellStyle.get("bg_color").toString(), Color.TRANSPARENT));
                        } else {
                            view.setBackgroundColor(Color.TRANSPARENT);
                        }

                        if (cellStyle.get("color") != null) {
                            ((TextView) view.findViewById(R.id.name))
                                    .setTextColor(ColorParser.parseColor(
                                            cellStyle.get("color").toString(), Color.TRANSPARENT));

                            ((TextView) view.findViewById(R.id.icon_text))
                                    .setTextColor(ColorParser.parseColor(
                                            cellStyle.get("color").toString(), Color.TRANSPARENT));
                        }
                    }

                    // Font and size apply whether or not the row is selected.
                    if (cellStyle.get("font_name") != null) {
                        ((TextView) view.findViewById(R.id.name)).setTypeface(
                                FontManager.getInstance(getActivity())
                                        .getFont(cellStyle.get("font_name").toString()));
                    }
                    if (cellStyle.get("size") != null) {
                        ((TextView) view.findViewById(R.id.name)).setTextSize(
                                TypedValue.COMPLEX_UNIT_SP,
                                Float.parseFloat(cellStyle.get("size").toString()));
                    }

                    //set cell height;
                    if (cellStyle.get("cell_height") != null) {
                        // cell_height is in dp and is scaled by screen density and truncated: 44
                        // at density 2.0 gives 88 px, at 1.5 gives 66 px. The new params also
                        // force the width to MATCH_PARENT.
                        float cell_height = Float.parseFloat(cellStyle.get("cell_height").toString());
                        LinearLayout.LayoutParams newHeightParams =
                                new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.MATCH_PARENT,
                                        (int) (cell_height
                                                * getActivity().getResources().getDisplayMetrics().density));
                        view.setLayoutParams(newHeightParams);
                    }
                }
            }
        } else {
            ((TextView) view.findViewById(R.id.name))
                    .setBackgroundColor(Color.TRANSPARENT);

            // Without cell styles, highlighting mode applies the plain style to every row; the
            // selected row then also gets the drawn background and the selected text style on top.
            if (isStyleHighlightning()) {
                if (styleText.get("font_name") != null) {
                    ((TextView) view.findViewById(R.id.name)).setTypeface(
                            FontManager.getInstance(getActivity())
                                    .getFont(styleText.get("font_name").toString()));
                }
                if (styleText.get("size") != null) {
                    ((TextView) view.findViewById(R.id.name)).setTextSize(
                            TypedValue.COMPLEX_UNIT_SP,
                            Float.parseFloat(styleText.get("size").toString()));
                }
                if (styleText.get("color") != null) {
                    ((TextView) view.findViewById(R.id.name)).setTextColor(
                            ColorParser.parseColor(styleText.get("color").toString()));
                }

                // Unlike the cell-style branch, the selected row here also switches to the
                // selected text style, so font, size and color can change along with the
                // background.
                if (getSelectedPosition() == position) {
                    ((TextView) view.findViewById(R.id.name))
                            .setBackgroundDrawable(
                                    wrapBackgroundItemStyleAndGetDrawable(styleSelectedBackground));
                    if (styleSelectedText.get("font_name") != null) {
                        ((TextView) view.findViewById(R.id.name)).setTypeface(
                                FontManager.getInstance(getActivity())
                                        .getFont(styleSelectedText.get("font_name").toString()));
                    }
                    if (styleSelectedText.get("size") != null) {
                        ((TextView) view.findViewById(R.id.name)).setTextSize(
                                TypedValue.COMPLEX_UNIT_SP,
                                Float.parseFloat(styleSelectedText.get("size").toString()));
                    }
                    if (styleSelectedText.get("color") != null) {
                        ((TextView) view.findViewById(R.id.name)).setTextColor(
                                ColorParser.parseColor(styleSelectedText.get("color").toString()));
                    }
                }
            } else {
                // Without highlighting, the selected row gets only the selected text style and the
                // others get the plain style.
                if (getSelectedPosition() == position) {
                    if (styleSelectedText.get("font_name") != null) {
                        ((TextView) view.findViewById(R.id.name)).setTypeface(
                                FontManager.getInstance(getActivity())
                                        .getFont(styleSelectedText.get("font_name").toString()));
                    }
                    if (styleSelectedText.get("size") != null) {
                        ((TextView) view.findViewById(R.id.name)).setTextSize(
                                TypedValue.COMPLEX_UNIT_SP,
                                Float.parseFloat(styleSelectedText.get("size").toString()));
                    }
                    if (styleSelectedText.get("color") != null) {
                        ((TextView) view.findViewById(R.id.name)).setTextColor(
                                ColorParser.parseColor(styleSelectedText.get("color").toString()));
                    }
                } else {
                    if (styleText.get("font_name") != null) {
                        ((TextView) view.findViewById(R.id.name)).setTypeface(
                                FontManager.getInstance(getActivity())
                                        .getFont(styleText.get("font_name").toString()));
                    }
                    if (styleText.get("size") != null) {
                        ((TextView) view.findViewById(R.id.name)).setTextSize(
                                TypedValue.COMPLEX_UNIT_SP,
                                Float.parseFloat(styleText.get("size").toString()));
                    }
                    if (styleText.get("color") != null) {
                        ((TextView) view.findViewById(R.id.name)).setTextColor(
                                ColorParser.parseColor(styleText.get("color").toString()));
                    }
                }
            }
        }

        // The listener is replaced on each styling pass and captures this row's position, so it
        // always reports the position the row was last styled at.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a click on a different row inside 0..itemViews.size()-1 changes the
                // selection; clicking the row already selected just closes the menu.
                if (position != getSelectedPosition() &&
                        position >= 0 && position <= itemViews.size() - 1) {
                    // Selection is stored and all rows restyled before the listener is told, so
                    // the new highlight is already applied when navigation starts.
                    setSelectedPosition(position);
                    styleAllItemViews();
                    styleAllSectionViews();

                    // The tag is the map set by instantiateItemView; if it is missing or has no
                    // controller map under "item", the click only closes the menu.
                    if (v.getTag() != null &&
                            v.getTag() instanceof HashMap) {
                        if (((HashMap) v.getTag()).get("item") != null &&
                                ((HashMap) v.getTag()).get("item") instanceof ConcurrentHashMap) {
                            ConcurrentHashMap controller = (ConcurrentHashMap) ((HashMap) v.getTag()).get(
                                    "item");

                            // The controller map supplies the activity name and the instance id
                            // that drive the Intent lookup.
                            String activityName = ((String) controller.get("android_controller")),
                                    instanceId = (String) controller.get("instance_id");

                            // Lookup by instance id comes first; the activity name is used only
                            // when no Intent is found for the instance.
                            Intent intent = NavigationFactory.getInstance()
                                    .getIntentByInstance(getActivity(), instanceId);
                            if (intent == null) {
                                intent = NavigationFactory.getInstance()
                                        .getIntentByName(getActivity(),
                                                activityName);
                            }

                            // When an Intent exists, a HashMap copy of the controller map is
                            // passed with it to Utils.copyBundleValues.
                            if (intent != null) {
                                Utils.copyBundleValues(HashMapUtils.concurrentHashMapToHashMap(
                                        controller), intent);
                            }

                            // The Intent passed here is null when neither lookup returned one.
                            getMenuListener().onSectionSelected(instanceId,
                                                                activityName,
                                                                position,
                                                                intent);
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
     * Header rows use the header background and title colors, a fixed bold font and only the
     * "size" entry of the plain title style, so headers scale with item titles.
     */
    @Override
    public void styleSectionView(View view) {
        view.setBackgroundColor(
                ColorParser.parseColor(app_std_header_table_menu_color, Color.TRANSPARENT)
        );

        ((TextView) view.findViewById(R.id.name))
                .setTypeface(FontManager.getInstance(getActivity())
                                     .getFontByName("HelveticaNeue-Bold"));
        ((TextView) view.findViewById(R.id.name)).setTextColor(
                ColorParser.parseColor(app_std_header_title_table_menu_color,
                        Color.BLACK));



        if (styleText.get("size") != null) {
            ((TextView) view.findViewById(R.id.name)).setTextSize(
                    TypedValue.COMPLEX_UNIT_SP,
                    Float.parseFloat(styleText.get("size").toString()));
        }


        // The title text gets the same background as the header row so it does not show a
        // different fill.
        view.findViewById(R.id.name)
                .setBackgroundColor(
                        ColorParser.parseColor(app_std_header_table_menu_color, Color.TRANSPARENT));

        root.findViewById(R.id.separator).setBackgroundColor(
                ColorParser.parseColor(app_std_line_header_table_menu_color, Color.TRANSPARENT)
        );
    }

    /**
     * Styles every header on each pass; an empty list does nothing.
     */
    private void styleAllSectionViews() {
        if (sectionViews != null &&
                sectionViews.size() != 0) {
            for (int i = 0; i < sectionViews.size(); i++) {
                styleSectionView(sectionViews.get(i));
            }
        }
    }

    /**
     * The loop index is passed as the position, which is what ties each row to its cell style and
     * to the selected position.
     */
    private void styleAllItemViews() {
        if (itemViews != null &&
                itemViews.size() != 0) {
            for (int i = 0; i < itemViews.size(); i++) {
                styleItemView(itemViews.get(i), i);
            }
        }
    }

    /**
     * Inflates with the container as parent only for layout params; attachToRoot is false because
     * createMenuView adds the view itself.
     */
    private View instantiateSectionView(ViewGroup viewGroup,
                                        MIAMenuCollectionGroup.MIAMenuCollectionItem miaMenuCollectionItem) {
        //inflate;
        View root = LayoutInflater.from(getActivity())
                .inflate(
                        R.layout.categorized_menu_item,
                        viewGroup,
                        false);

        // A null category name shows as empty text; others are shown in upper case.
        String sectionName = miaMenuCollectionItem.getCategory();

        //set text;
        ((TextView) root.findViewById(R.id.name))
                .setText(sectionName != null ? sectionName.toUpperCase() : "");

        //icon container is gone for section view;
        root.findViewById(R.id.icon_container).setVisibility(View.GONE);

        //define the section view as sticky;
        root.setTag("sticky");

        return root;
    }

    /**
     * True only when the highlighting setting equals "yes", ignoring case.
     */
    private boolean isStyleHighlightning() {
        return app_std_side_menu_titles_has_custom_highlighting.equalsIgnoreCase("yes");
    }

    /**
     * Builds one item row: tags it with its controller map, records its cell style, sets up the
     * icon, then resolves and sets the title.
     */
    private View instantiateItemView(ViewGroup viewGroup, ConcurrentHashMap concurrentHashMap) {
        //inflate;
        View root = LayoutInflater.from(getActivity())
                .inflate(
                        R.layout.categorized_menu_item,
                        viewGroup,
                        false);
        //tag the root with the item;
        HashMap<String, Object> tag_map = new HashMap<>();
        //the item;
        tag_map.put("item", concurrentHashMap);

        // The click listener in styleItemView reads the controller back from this tag map under
        // "item".
        root.setTag(tag_map);

        // Exactly one style map is added per item. A "controller_args" value that is not a String,
        // fails to parse, or holds a "cell_menu_style" of another type throws inside the try, is
        // ignored, and leaves the empty map.
        LinkedTreeMap<String, Object> styleMap = null;
        try {
            Object controller_args_object = concurrentHashMap.get("controller_args");
            if (controller_args_object instanceof String) {
                HashMap<String, Object> controller_args = (HashMap<String, Object>)
                        (JSONParser.getInstance().parse(
                                ((String) controller_args_object), HashMap.class));
                if (controller_args != null) {
                    styleMap = (LinkedTreeMap<String, Object>) controller_args.get("cell_menu_style");
                }
            }
        } catch (Exception exception) {
        }

        if (styleMap == null) {
            styleMap = new LinkedTreeMap<>();
        }
        cellMenuStyles.add(styleMap);

        //icon config;
        if (app_std_sidemenu_use_icon.equalsIgnoreCase("yes")) {
            // Transparent is the default tint; any non-empty tint setting is parsed, and an
            // unparsable one also falls back to transparent.
            int color = Color.TRANSPARENT;
            if (navigation_icon_tint_color != null &&
                    navigation_icon_tint_color.length() > 0) {
                color = ColorParser.parseColor(navigation_icon_tint_color, Color.TRANSPARENT);
            }

            // Cell-style mode draws the icon as a text glyph in the FontAwesome font, which the
            // cell's "font" and "size" entries can override; with no "icon_text" the whole icon
            // container is hidden.
            if (useCellStyle()) {
                root.findViewById(R.id.icon_image).setVisibility(View.GONE);
                root.findViewById(R.id.icon_text).setVisibility(View.VISIBLE);

                if (styleMap.get("icon_text") != null) {
                    ((TextView) root.findViewById(R.id.icon_text)).setTextColor(color);

                    ((TextView) root.findViewById(R.id.icon_text)).setText(
                            styleMap.get("icon_text").toString());

                    ((TextView) root.findViewById(R.id.icon_text)).setTypeface(
                            FontManager.getInstance(getActivity()).getFont("FontAwesome"));

                    if (styleMap.get("font") != null) {
                        ((TextView) root.findViewById(R.id.icon_text)).setTypeface(
                                FontManager.getInstance(getActivity()).getFont(
                                        styleMap.get("font").toString()));
                    }
                    if (styleMap.get("size") != null) {
                        ((TextView) root.findViewById(R.id.icon_text))
                                .setTextSize(
                                        TypedValue.COMPLEX_UNIT_SP,
                                        Float.parseFloat(styleMap.get("size").toString()));
                    }
                } else {
                    root.findViewById(R.id.icon_container).setVisibility(View.GONE);
                }
            } else {
                // Image mode tints the image with SRC_IN, so the tint replaces the image colors
                // while keeping its shape.
                root.findViewById(R.id.icon_image).setVisibility(View.VISIBLE);
                root.findViewById(R.id.icon_text).setVisibility(View.GONE);

                (((ImageView) root.findViewById(R.id.icon_image))).setColorFilter(
                        new PorterDuffColorFilter(color,
                                PorterDuff.Mode.SRC_IN));

                // icon_key names a setting whose value BitmapLoader loads with the tint as mask
                // colors; if the key is missing or no drawable comes back, the icon container is
                // hidden.
                String icon_key = (String) concurrentHashMap.get("icon_key");
                //get icon from IP;
                if (icon_key != null && icon_key.length() > 0) {
                    Drawable imageDrawable =
                            BitmapLoader.getMaskedImage(
                                    IPConstants.getKeySafely(icon_key),
                                    getActivity(),
                                    new int[]{color, color});

                    if (imageDrawable != null) {
                        ((ImageView) root.findViewById(R.id.icon_image)).setImageDrawable(
                                imageDrawable);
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

        // Title resolution goes in order: the controller's title_key value, then the app setting
        // with that name if one exists, then a string resource found by the normalized title, then
        // a string resource named by the lowercased title_key, each step replacing the last when
        // it succeeds.
        String titleValue = null;
        titleLookup:
        {
            try {
                // Starts from the literal "title_key", which stays the title if the controller has
                // no such key and no later step replaces it.
                titleValue = "title_key";
                if (concurrentHashMap.containsKey("title_key")) {
                    titleValue = concurrentHashMap.get("title_key").toString();
                }
                if (IPConstants.app_settings.containsKey(titleValue)) {
                    titleValue = IPConstants.getKeySafely(titleValue);
                }
            } catch (Exception ex) {
                // A failure here keeps the title found so far and skips both resource lookups
                // through the labeled break.
                ex.printStackTrace();
                // keep whatever title was resolved so far and skip the resource lookups
                break titleLookup;
            }

            //get controller title by id;
            try {
                // getIdentifier returns 0 when no resource matches, and getString(0) throws; the
                // exception is swallowed and the title is left unchanged.
                int resId =
                        getActivity().getApplicationContext().getResources().getIdentifier(
                                StringUtils.normalizeForLocalization(
                                        titleValue),
                                "string",
                                getActivity().getPackageName());
                titleValue =
                        getActivity().getApplicationContext().getResources().getString(resId);
            } catch (Exception ignored) {
            }

            //get controller title by title_key
            try {
                // This lookup runs last, so a resource named by the lowercased title_key wins over
                // the one found above; if the controller has no "title_key", get returns null, the
                // call throws, and the title is kept.
                int resId =
                        getActivity().getApplicationContext().getResources().getIdentifier(
                                concurrentHashMap.get("title_key").toString().toLowerCase(),
                                "string",
                                getActivity().getPackageName());
                titleValue =
                        getActivity().getApplicationContext().getResources().getString(resId);
            } catch (Exception ignored) {
            }
        }

        //set the controller title;
        ((TextView) root.findViewById(R.id.name)).setText(titleValue);

        // Cell-style rows drop the title padding, leaving spacing to the cell style.
        if (useCellStyle()) {
            ((TextView) root.findViewById(R.id.name)).setPadding(0, 0, 0, 0);
        }

        return root;
    }

    /**
     * Styles the top box from "topBox" and "topLabel". The label text is a resource name in
     * "label_text"; if reading it or finding the resource fails, the label is empty.
     */
    private void setTopViewStyle() {

        String welcome_label;

        try {
            welcome_label = sidemenu_db_conf_json.optJSONObject("topLabel").optString("label_text");

            //get welcome message from the string resources
            int resId = getActivity().getApplicationContext().getResources()
                    .getIdentifier(
                            StringUtils.normalizeForLocalization(welcome_label),
                            "string",
                            getActivity().getPackageName());
            // A label_text with no matching string resource makes getString throw, which lands in
            // the catch and gives an empty label.
            welcome_label = getActivity().getApplicationContext().getResources().getString(resId);
        } catch (Exception e) {
            e.printStackTrace();
            welcome_label = "";
        }

        //set top_container color
        root.findViewById(R.id.topBox).setBackgroundColor(ColorParser.parseColor(
                sidemenu_db_conf_json.optJSONObject("topBox").optString("bg_color"),
                Color.TRANSPARENT));

        //set top_container_label bg color
        root.findViewById(R.id.topLabel).setBackgroundColor(ColorParser.parseColor(
                sidemenu_db_conf_json.optJSONObject("topLabel").optString("label_bg_color"),
                Color.TRANSPARENT));

        //set top_container_label txt font
        ((TextView) root.findViewById(R.id.topLabel)).setTypeface(
                FontManager.getInstance(getActivity()).getFont(
                        sidemenu_db_conf_json
                                .optJSONObject("topLabel")
                                .optJSONObject("label_font")
                                .optString("family")
                ));

        //set top_container_label txt font size
        ((TextView) root.findViewById(R.id.topLabel)).setTextSize(
                TypedValue.COMPLEX_UNIT_SP,
                (int) Float.parseFloat(
                        sidemenu_db_conf_json.optJSONObject("topLabel")
                                .optJSONObject("label_font")
                                .optString("size"))
        );

        //set top_container_label txt font color
        ((TextView) root.findViewById(R.id.topLabel)).setTextColor(
                ColorParser.parseColor(
                        sidemenu_db_conf_json.optJSONObject("topLabel")
                                .optJSONObject("label_font")
                                .optString("color"),
                        Color.TRANSPARENT));

        //set top_container_label txt
        ((TextView) root.findViewById(R.id.topLabel)).setText(welcome_label);


        //set separator line under label top box;
        root.findViewById(R.id.top_separator).setBackgroundColor(
                ColorParser.parseColor(app_std_side_menu_account_table_top_line_color,
                        Color.TRANSPARENT));
    }

    /**
     * Styles the bottom area: one share button per entry of shareBox.buttons, then the last cell,
     * which reuses the topLabel colors and font. The last cell text comes from a string resource
     * named by lastCell.cell_title, empty if that fails.
     */
    private void setBottomViewStyle() {
        String cell_title;

        try {
            cell_title = sidemenu_db_conf_json.optJSONObject("lastCell").optString("cell_title");

            //get cell title from the string resources
            int resId = getActivity().getApplicationContext().getResources()
                    .getIdentifier(
                            StringUtils.normalizeForLocalization(cell_title),
                            "string",
                            getActivity().getPackageName());
            cell_title = getActivity().getApplicationContext().getResources().getString(resId);
        } catch (Exception e) {
            e.printStackTrace();
            cell_title = "";
        }

        //set buttonsContainer bg color
        root.findViewById(R.id.buttonsContainer).setBackgroundColor(
                ColorParser.parseColor(
                        sidemenu_db_conf_json.optJSONObject("shareBox").optString("bg_color"),
                        Color.TRANSPARENT));


        //set action buttons and style them
        JSONArray buttons = sidemenu_db_conf_json.optJSONObject("shareBox").optJSONArray("buttons");

        // Each button is a 36 dp square with a 4 dp right margin: at density 3.0 that is 108 by
        // 108 px with a 12 px margin.
        for (int i = 0; i < buttons.length(); i++) {
            TextView btn = new TextView(getActivity());

            LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(
                    (int) (getActivity().getResources().getDisplayMetrics().density * 36),
                    (int) (getActivity().getResources().getDisplayMetrics().density * 36)
            );
            btnParams.rightMargin = (int) (getActivity().getResources().getDisplayMetrics().density * 4);

            btn.setLayoutParams(btnParams);

            btn.setGravity(Gravity.CENTER);

            btn.setTypeface(
                    FontManager.getInstance(getActivity()).getFont("FontAwesome")
            );

            // The button text is drawn with the FontAwesome font set above and is shown at 20 sp.
            btn.setText(buttons.optJSONObject(i).optString("text"));

            // The link is kept in the tag so the shared click listener can read the URL of
            // whichever button was pressed.
            btn.setTag(buttons.optJSONObject(i).optString("urlLink"));

            btn.setBackgroundColor(
                    ColorParser.parseColor(
                            sidemenu_db_conf_json.optJSONObject("shareBox").optString("button_bg_color"),
                            Color.TRANSPARENT)
            );

            btn.setTextColor(
                    ColorParser.parseColor(
                            sidemenu_db_conf_json.optJSONObject("shareBox").optString("button_text_color"),
                            Color.TRANSPARENT)
            );

            btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) 20);
            // Each click opens the button's link with ACTION_VIEW, leaving the choice of handling
            // app to the system.
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(v.getTag().toString()));
                    getActivity().startActivity(intent);
                }
            });

            ((LinearLayout) root.findViewById(R.id.buttonsContainer)).addView(btn);
        }


        //set lastCell bg color
        root.findViewById(R.id.lastCell).setBackgroundColor(
                ColorParser.parseColor(
                        sidemenu_db_conf_json.optJSONObject("topLabel").optString("label_bg_color"),
                        Color.TRANSPARENT));

        //set lastCell txt font
        ((TextView) root.findViewById(R.id.lastCell)).setTypeface(
                FontManager.getInstance(getActivity()).getFont(
                        sidemenu_db_conf_json
                                .optJSONObject("topLabel")
                                .optJSONObject("label_font")
                                .optString("family")
                ));

        //set lastCell txt font size
        ((TextView) root.findViewById(R.id.lastCell)).setTextSize(
                TypedValue.COMPLEX_UNIT_SP,
                (int) Float.parseFloat(
                        sidemenu_db_conf_json.optJSONObject("topLabel")
                                .optJSONObject("label_font")
                                .optString("size"))
        );

        //set lastCell txt font color
        ((TextView) root.findViewById(R.id.lastCell)).setTextColor(
                ColorParser.parseColor(
                        sidemenu_db_conf_json.optJSONObject("topLabel")
                                .optJSONObject("label_font")
                                .optString("color"),
                        Color.TRANSPARENT));

        //set lastCell txt
        ((TextView) root.findViewById(R.id.lastCell)).setText(cell_title);

        // The last cell does not go through item selection; it reports position -1, the literal
        // "cc_instance_id" in place of an activity name, and a null Intent.
        root.findViewById(R.id.lastCell).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String instance_id =
                        sidemenu_db_conf_json.optJSONObject(
                                "lastCell").optString("cc_instance_id");
                getMenuListener().onSectionSelected(instance_id, "cc_instance_id", -1, null);
            }
        });

        //set separator line above label bottom box;
        root.findViewById(R.id.bottom_separator).setBackgroundColor(
                ColorParser.parseColor(app_std_side_menu_account_table_bottom_line_color,
                        Color.TRANSPARENT));
    }

    /**
     * True when the paged-category setting is empty or "NO" and the table-template setting is
     * empty or "YES", ignoring case; for example "" and "yes" give true, while "YES" for paged
     * gives false. Both settings are read fresh on each call.
     */
    private boolean useCellStyle() {
        String app_std_sidemenu_has_paged_category_menu =
                IPConstants.getKeySafely("app_std_sidemenu_has_paged_category_menu");
        // This local shadows the field of the same name, so the field's value is not used here.
        String app_std_sidemenu_use_table_menu_tmpl1 =
                IPConstants.getKeySafely("app_std_sidemenu_use_table_menu_tmpl1");
        boolean bool_app_std_sidemenu_has_paged_category_menu =
                app_std_sidemenu_has_paged_category_menu.length() == 0 ||
                        app_std_sidemenu_has_paged_category_menu.equalsIgnoreCase("NO");
        boolean bool_app_std_sidemenu_use_table_menu_tmpl1 =
                app_std_sidemenu_use_table_menu_tmpl1.length() == 0 ||
                        app_std_sidemenu_use_table_menu_tmpl1.equalsIgnoreCase("YES");
        return bool_app_std_sidemenu_has_paged_category_menu &&
                bool_app_std_sidemenu_use_table_menu_tmpl1;
    }

    /**
     * Turns a style map into a background drawable. alpha defaults to 1 and is passed into the
     * bg_color parse; each other value stays -1 when its key is absent.
     */
    private LayerDrawable wrapBackgroundItemStyleAndGetDrawable(HashMap styleMap) {
        float alpha = 1;
        int backgroundColor = -1;
        int backgroundSelectedColor = -1;
        int strokeColor = -1;
        float strokeWidth = -1;
        float strokeRadius = -1;

        if (styleMap != null) {
            if (styleMap.get("bg_alpha") != null) {
                alpha = Float.parseFloat(styleMap.get("bg_alpha").toString());
            }

            if (styleMap.get("bg_color") != null) {
                backgroundColor = ColorParser.parseColor(styleMap.get("bg_color").toString(), alpha);
            }

            if (styleMap.get("border_color") != null) {
                strokeColor = ColorParser.parseColor(styleMap.get("border_color").toString(), Color.TRANSPARENT);
            }

            if (styleMap.get("border_width") != null) {
                // border_width and corner_radius must be whole numbers: Integer.parseInt rejects
                // "1.5" with a NumberFormatException that is not caught here.
                strokeWidth = Integer.parseInt(styleMap.get("border_width").toString());
            }

            if (styleMap.get("corner_radius") != null) {
                strokeRadius = Integer.parseInt(styleMap.get("corner_radius").toString());
            }
        }


        // All collected values, plus a final 0f, go to Utils.getCustomDrawable, which builds the
        // returned LayerDrawable.
        LayerDrawable layerDrawable = Utils.getCustomDrawable(getActivity(),
                                                              backgroundColor,
                                                              backgroundSelectedColor,
                                                              strokeColor,
                                                              strokeWidth,
                                                              strokeRadius,
                                                              0f);
        return layerDrawable;
    }
}
