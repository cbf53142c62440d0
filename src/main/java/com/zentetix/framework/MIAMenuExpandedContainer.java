/*
 * Builds the app's slide-out side menu as one inflated view tree: a background, a login/account
 * header, a list of controller entries, and a logout row. In split mode the entries sit under
 * category headers, and in flat mode they follow the controller list order. createView inflates
 * the tree once through createMenuView and then restyles it, and later calls reuse the same root.
 * Each item row's style entry in cellMenuStyles, its view in itemViews and its position number
 * share one index, and the selected position is compared against that index. A tap on a new item
 * updates the selection, restyles every row and passes an Intent to the menu listener. The login
 * and logout rows are shown or hidden from the stored session token, and logging out can also end
 * a Facebook session.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
 * All configuration values are read once per instance through IPConstants.getKeySafely. The code
 * compares them with equalsIgnoreCase or length() and never checks them for null, so it relies on
 * that method returning a non-null string.
 */
public class MIAMenuExpandedContainer extends MIABaseMenuSlidingContainer {

	/* IP constants START */
	private final String app_std_sidemenu_has_split_category = IPConstants.getKeySafely("app_std_sidemenu_has_split_category");
	/**
	 * Holds a JSON text, not a flag; getControllerGroups parses it and reads an "ordering" array
	 * from it to sort the category groups.
	 */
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
	/* IP constants END */

	private ArrayList<LinkedTreeMap<String, Object>> cellMenuStyles = new ArrayList<>();
	/**
	 * Section header views in the order they were added; this list stays empty in flat mode, so
	 * the section styling pass does nothing there.
	 */
	private ArrayList<View> sectionViews = new ArrayList<>();
	/**
	 * Index i here, index i in cellMenuStyles and position i in styleItemView all refer to the
	 * same item row; headers are never added, so positions count item rows only.
	 */
	private ArrayList<View> itemViews = new ArrayList<>();

	/**
	 * These three style maps are loaded once in the constructor and read on every restyle pass;
	 * any key that is missing from a map leaves that property of the TextView unchanged.
	 */
	private HashMap styleText = null;
	private HashMap styleSelectedText = null;
	private HashMap styleSelectedBackground = null;

	private AsyncTask<Void, Void, Void> mRegisterTask;
	private CantTouchThisRelativeLayout root;
	/**
	 * Set to true only in setLoginLogoutViewsVisibility and never set back to false in this class;
	 * while it is true, both the login click and the logout click do nothing.
	 */
	private boolean isLoginDisabled = false;
	private AwesomeImageView backgroundImage;
	private LinearLayout itemsContainer;

	public MIAMenuExpandedContainer(CopyOnWriteArrayList<ConcurrentHashMap<String, String>> controllers,
			MIABaseMenuSlidingContainer.OnMenuListener onMenuListener, Activity activity, int selected_position) {
		super(controllers, activity, onMenuListener, selected_position);

		// The maps are fetched by literal key names, which are the same names the matching fields
		// above use.
		styleText = StyleJSONParser.getStyleMap("app_std_side_menu_titles_controller_font");

		styleSelectedText = StyleJSONParser.getStyleMap("app_std_side_menu_titles_controller_font_selected");

		styleSelectedBackground = StyleJSONParser.getStyleMap("app_std_side_menu_item_selected_bg_color");
	}

	@Override
	public View createView() {
		// Inflation happens only on the first call; later calls keep the same root and its
		// children and only reapply styles and the login state.
		if (root == null) {
			createMenuView();
		}

		styleView();

		styleLoginViews();

		return root;
	}

	@Override
	public void styleView() {
		// Guards callers that restyle before createView has run, so root and the view lists are
		// never null past this point.
		if (root == null) {
			createMenuView();
		}

		// Sections are styled before items, and the login views are refreshed last so they match
		// the session state at the time of the call.
		styleAllSectionViews();
		styleAllItemViews();

		styleLoginViews();
	}

	@Override
	public void styleLoginViews() {
		Debug.log("$ styleLoginViews() calls setLoginLogoutViewsVisibility() = " + isUserLogged());
		setLoginLogoutViewsVisibility(isUserLogged());
	}

	@Override
	public void onMenuVisible() {
		// Re-reads the login token each time the menu opens, so the header shows the current
		// session state even when it changed while the menu was hidden.
		Debug.log("$ onMenuVisible() calls setLoginLogoutViewsVisibility() = " + isUserLogged());
		setLoginLogoutViewsVisibility(isUserLogged());
	}

	@Override
	public void onMenuClosed() {
		getMenuListener().onMenuClosed();
	}


	/** PRIVATE METHODS **/

	private void createMenuView() {

		// The three lists must start empty because instantiateItemView appends a style entry per
		// row, and a leftover entry would shift every style index against itemViews.
		cellMenuStyles.clear();
		sectionViews.clear();
		itemViews.clear();

		// Inflated with no parent; the caller attaches the returned root, and the nested lookups
		// below rely on the layout containing all the ids used in this class.
		root = (CantTouchThisRelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.categorized_menu_layout, null, false);

		backgroundImage 	= (AwesomeImageView) root.findViewById(R.id.background_image);

		itemsContainer = (LinearLayout) root.findViewById(R.id.items_container);

		// styleContainerView writes to backgroundImage, so that view has to be looked up before
		// this call.
		styleContainerView(root);
		setTopViewStyle();
		setBottomViewStyle();
		setUserDetailsStyle();
		// Runs before any item exists, because the header state does not depend on the list and
		// isLoginDisabled is set here before any click can happen.
		setLoginLogoutViewsVisibility(isUserLogged());

		ConcurrentHashMap<String, String> map = getControllers().get(getSelectedPosition());
		// Split mode adds one header and then its children for each group, for example groups
		// A{x,y} and B{z} give header A, x, y, header B, z in the container and positions x=0,
		// y=1, z=2.
		if (app_std_sidemenu_has_split_category.equalsIgnoreCase("YES")) {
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
			// Flat mode adds one row per controller, so position i is also the controller's index
			// in getControllers().
			CopyOnWriteArrayList<ConcurrentHashMap<String, String>> collection = getControllers();
			for (int i = 0; i < collection.size(); i++) {
				View itemView = instantiateItemView(itemsContainer, collection.get(i));
				itemsContainer.addView(itemView);
				itemViews.add(itemView);
			}
		}
		// Styling runs after all rows exist, so that each styleItemView call finds its matching
		// cellMenuStyles entry.
		styleAllSectionViews();
		styleAllItemViews();
	}


	/**
	 * Groups the controllers by their "main_category" value and keeps controller order inside each
	 * group; a controller with no category ends up in a group with a null key, because HashMap
	 * accepts null keys.
	 */
	private MIAMenuCollectionGroup getControllerGroups() {
		HashMap<String, ArrayList<ConcurrentHashMap>> grouped = new HashMap<String, ArrayList<ConcurrentHashMap>>();
		MIAMenuCollectionGroup itemGroup = new MIAMenuCollectionGroup();
		ArrayList<ConcurrentHashMap> menu_list;
		// With no activity or no controllers the map stays empty, and the method returns a group
		// with no items after the ordering step.
		if (getActivity() != null && getControllers().size()>0) {
			for (ConcurrentHashMap<String, String> controller_map : getControllers()) {
				String category_ = controller_map.get("main_category");

				menu_list = grouped.get(category_);
				// The first controller in a category creates its list, and later controllers with
				// the same category are appended to that same list.
				if (menu_list == null) {
					menu_list = new ArrayList<ConcurrentHashMap>();
				}
				//add to list
				menu_list.add(controller_map);
				grouped.put(category_, menu_list);
			}
		}
		if (grouped != null && grouped.size() > 0) {
			// HashMap iteration order is unspecified, so the group order at this point is
			// arbitrary until orderList applies the configured ordering.
			for (Iterator<Map.Entry<String, ArrayList<ConcurrentHashMap>>> it = grouped.entrySet().iterator(); it.hasNext();) {
				Map.Entry pair = (Map.Entry) it.next();
				itemGroup.addItem((String) pair.getKey(), (ArrayList<ConcurrentHashMap>) pair.getValue());
			}
		}

		// The configuration value is expected to look like {"ordering":["News","Shop"]}; if the
		// parse does not yield a HashMap, or if "ordering" is not an ArrayList, the groups keep
		// the map iteration order.
		Object ordering_o = JSONParser.getInstance().parse(app_std_json_category_controller_ordering, HashMap.class);
		if (ordering_o instanceof HashMap) {
			Object ordering_list_o = ((HashMap)ordering_o).get("ordering");
			if (ordering_list_o instanceof ArrayList) {
				ArrayList<String> ordering_list = (ArrayList<String>) ordering_list_o;
				itemGroup.orderList(ordering_list);
			}
		}

		return itemGroup;
	}


	/**
	 * Uses the configured background image only when it loads and the use-background-color flag is
	 * not "YES"; otherwise it hides the image view and paints the container with the configured
	 * color, or white if that color does not parse.
	 */
	@Override
	public void styleContainerView(View view) {

		Drawable drawable = BitmapLoader.getImage(IPConstants.getKeySafely("app_std_side_menu_bg_image"), getActivity());
		if (drawable != null && !IPConstants.getKeySafely("app_std_side_menu_use_background_color").equalsIgnoreCase("YES")) {
			backgroundImage.setImageDrawable(drawable);
		} else {

			backgroundImage.setVisibility(View.GONE);
			view.setBackgroundColor(ColorParser.parseColor(app_std_side_menu_bg_color, Color.WHITE));
		}
	}

	/**
	 * Applies one row's text and background for the active styling mode and for whether the row is
	 * the selected one, then installs a new click listener; styleAllItemViews re-runs this for
	 * every row after a selection, so the previous row loses its highlight.
	 */
	@Override
	@SuppressWarnings("deprecation")
	public void styleItemView(View view, final int position) {
		/*******  INIT STYLE VALUES START  ***********/
		// init style values
		if (useCellStyle()) {

			// cell menu style version START
			LinkedTreeMap<String, Object> cellStyle;

			// The "identifier" value picks between the shared styles and the row's own style; a
			// row with no String identifier, such as one given an empty map, gets no style change
			// here and only receives the click listener.
			Object identifier_object = cellMenuStyles.get(position).get("identifier");
			if (identifier_object != null && identifier_object instanceof String) {
				if (((String) identifier_object).equalsIgnoreCase("defaultCellMenu")) {
					// Clears any selected background left by an earlier pass before the shared
					// styles are reapplied.
					view.findViewById(R.id.name).setBackgroundColor(0x00000000);
					// In highlight mode every row in this branch uses the normal text style, and
					// only the selected row also gets a drawn background; its font, size and color
					// stay the normal ones.
					if (isStyleHighlightning()) {
						if (styleText.get("font_name") != null)
							((TextView) view.findViewById(R.id.name)).setTypeface(FontManager.getInstance(getActivity()).getFont(styleText.get("font_name").toString()));

						if (styleText.get("size") != null)
							((TextView) view.findViewById(R.id.name)).setTextSize(TypedValue.COMPLEX_UNIT_SP, Float.parseFloat(styleText.get("size").toString()));

						if (styleText.get("color") != null)
							((TextView) view.findViewById(R.id.name)).setTextColor(ColorParser.parseColor(styleText.get("color").toString()));

						//EXTRA STYLE FOR SELECTED
						if (getSelectedPosition() == position) {
							view.findViewById(R.id.name).setBackgroundDrawable(wrapBackgroundItemStyleAndGetDrawable(styleSelectedBackground));
						}
					} else { //NO IS_STYLE_HIGHLIGHTNING
						//EXTRA STYLE FOR SELECTED
						if (getSelectedPosition() == position) {
							// Without highlighting, the selection shows only through the selected
							// font, size and color, and no background is drawn.
							if (styleSelectedText.get("font_name") != null)
								((TextView) view.findViewById(R.id.name)).setTypeface(FontManager.getInstance(getActivity()).getFont(styleSelectedText.get("font_name").toString()));

							if (styleSelectedText.get("size") != null)
								((TextView) view.findViewById(R.id.name)).setTextSize(TypedValue.COMPLEX_UNIT_SP, Float.parseFloat(styleSelectedText.get("size").toString()));

							if (styleSelectedText.get("color") != null)
								((TextView) view.findViewById(R.id.name)).setTextColor(ColorParser.parseColor(styleSelectedText.get("color").toString()));
						} else {
							if (styleText.get("font_name") != null)
								((TextView) view.findViewById(R.id.name)).setTypeface(FontManager.getInstance(getActivity()).getFont(styleText.get("font_name").toString()));

							if (styleText.get("size") != null)
								((TextView) view.findViewById(R.id.name)).setTextSize(TypedValue.COMPLEX_UNIT_SP, Float.parseFloat(styleText.get("size").toString()));

							if (styleText.get("color") != null)
								((TextView) view.findViewById(R.id.name)).setTextColor(ColorParser.parseColor(styleText.get("color").toString()));
						}
					}
				} else {
					// user defined style
					cellStyle = cellMenuStyles.get(position);

					// Per-row style: the selected row takes bg_color_selected and
					// selected_text_color, and the text color is applied to both the title and the
					// glyph icon; a failed color parse falls back to fully transparent.
					if (getSelectedPosition() == position) {

						if (cellStyle.get("bg_color_selected") != null)
							view.setBackgroundColor(ColorParser.parseColor(cellStyle.get("bg_color_selected").toString(), 0x00000000));

						if (cellStyle.get("selected_text_color") != null) {
							((TextView) view.findViewById(R.id.name)).setTextColor(ColorParser.parseColor(cellStyle.get("selected_text_color").toString(), 0x00000000));
							((TextView) view.findViewById(R.id.icon_text)).setTextColor(ColorParser.parseColor(cellStyle.get("selected_text_color").toString(), 0x00000000));
						}

					} else {

						// The unselected branch always resets the background, either to bg_color
						// or to transparent, which removes a selected background that a previous
						// pass set.
						if (cellStyle.get("bg_color") != null)
							view.setBackgroundColor(ColorParser.parseColor(cellStyle.get("bg_color").toString(), 0x00000000));
						else
							view.setBackgroundColor(0x00000000);

						if (cellStyle.get("color") != null) {
							((TextView) view.findViewById(R.id.name)).setTextColor(ColorParser.parseColor(cellStyle.get("color").toString(), 0x00000000));
							((TextView) view.findViewById(R.id.icon_text)).setTextColor(ColorParser.parseColor(cellStyle.get("color").toString(), 0x00000000));
						}
					}

					// Font and size apply whatever the selection state, so selected and unselected
					// rows differ only in color.
					if (cellStyle.get("font_name") != null)
						((TextView) view.findViewById(R.id.name)).setTypeface(FontManager.getInstance(getActivity()).getFont(cellStyle.get("font_name").toString()));

					if (cellStyle.get("size") != null)
						((TextView) view.findViewById(R.id.name)).setTextSize(TypedValue.COMPLEX_UNIT_SP, Float.parseFloat(cellStyle.get("size").toString()));

					// cell_height is given in dp and converted to pixels, for example 44 × density
					// 2.0 = 88 px; the new LayoutParams also set the width to MATCH_PARENT and
					// replace any margins the row had.
					if (cellStyle.get("cell_height") != null) {
						float cell_height = Float.parseFloat(cellStyle.get("cell_height").toString());
						LinearLayout.LayoutParams newHeightParams_buildVersionCodes = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (cell_height * getActivity().getResources().getDisplayMetrics().density));

						view.setLayoutParams(newHeightParams_buildVersionCodes);
					}
				}

			}

			// cell menu style version END

		} else {

			// no cell menu style START

			view.findViewById(R.id.name).setBackgroundColor(0x00000000);

			// Unlike the defaultCellMenu branch, this highlight mode gives the selected row both
			// the drawn background and the selected font, size and color.
			if (isStyleHighlightning()) {

				if (styleText.get("font_name") != null)
					((TextView) view.findViewById(R.id.name)).setTypeface(FontManager.getInstance(getActivity()).getFont(styleText.get("font_name").toString()));

				if (styleText.get("size") != null)
					((TextView) view.findViewById(R.id.name)).setTextSize(TypedValue.COMPLEX_UNIT_SP, Float.parseFloat(styleText.get("size").toString()));

				if (styleText.get("color") != null)
					((TextView) view.findViewById(R.id.name)).setTextColor(ColorParser.parseColor(styleText.get("color").toString()));

				//EXTRA STYLE FOR SELECTED
				if (getSelectedPosition() == position) {

					view.findViewById(R.id.name).setBackgroundDrawable(wrapBackgroundItemStyleAndGetDrawable(styleSelectedBackground));

					if (styleSelectedText.get("font_name") != null)
						((TextView) view.findViewById(R.id.name)).setTypeface(FontManager.getInstance(getActivity()).getFont(styleSelectedText.get("font_name").toString()));

					if (styleSelectedText.get("size") != null)
						((TextView) view.findViewById(R.id.name)).setTextSize(TypedValue.COMPLEX_UNIT_SP, Float.parseFloat(styleSelectedText.get("size").toString()));

					if (styleSelectedText.get("color") != null)
						((TextView) view.findViewById(R.id.name)).setTextColor(ColorParser.parseColor(styleSelectedText.get("color").toString()));
				}

			} else { //NO IS_STYLE_HIGHLIGHTNING

				//EXTRA STYLE FOR SELECTED
				if (getSelectedPosition() == position) {

					if (styleSelectedText.get("font_name") != null)
						((TextView) view.findViewById(R.id.name)).setTypeface(FontManager.getInstance(getActivity()).getFont(styleSelectedText.get("font_name").toString()));

					if (styleSelectedText.get("size") != null)
						((TextView) view.findViewById(R.id.name)).setTextSize(TypedValue.COMPLEX_UNIT_SP, Float.parseFloat(styleSelectedText.get("size").toString()));

					if (styleSelectedText.get("color") != null)
						((TextView) view.findViewById(R.id.name)).setTextColor(ColorParser.parseColor(styleSelectedText.get("color").toString()));

				} else {

					if (styleText.get("font_name") != null)
						((TextView) view.findViewById(R.id.name)).setTypeface(FontManager.getInstance(getActivity()).getFont(styleText.get("font_name").toString()));

					if (styleText.get("size") != null)
						((TextView) view.findViewById(R.id.name)).setTextSize(TypedValue.COMPLEX_UNIT_SP, Float.parseFloat(styleText.get("size").toString()));

					if (styleText.get("color") != null)
						((TextView) view.findViewById(R.id.name)).setTextColor(ColorParser.parseColor(styleText.get("color").toString()));
				}
			}
			// no cell menu style END
		}

        // The listener captures the position the row had when it was styled, which is its index in
        // itemViews.
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // NEW controller is selected
                if (position != getSelectedPosition() && position >= 0 && position <= itemViews.size() - 1) {
                    // The selection changes and every row is restyled before the listener is
                    // called, so the menu already shows the new highlight while the next screen
                    // opens.
                    setSelectedPosition(position);

                    styleAllItemViews();
                    styleAllSectionViews();

                    // Item rows carry a HashMap tag with the controller under "item"; a view
                    // without such a tag closes the menu instead of navigating.
                    if (v.getTag() != null && v.getTag() instanceof HashMap) {
                        if (((HashMap) v.getTag()).get("item") != null && ((HashMap) v.getTag()).get("item") instanceof ConcurrentHashMap) {
                            ConcurrentHashMap controller = (ConcurrentHashMap) ((HashMap) v.getTag()).get("item");
                            String activityName = (String) controller.get("android_controller");
                            String instanceId = (String) controller.get("instance_id");
                            // Looks up the destination by instance id first and falls back to the
                            // android_controller name; if both lookups fail, onSectionSelected
                            // receives a null intent.
                            Intent intent = NavigationFactory.getInstance().getIntentByInstance(getActivity(), instanceId);
                            if (intent == null)
                                intent = NavigationFactory.getInstance().getIntentByName(getActivity(), activityName);
                            // Copies every controller entry into the intent's extras, so the
                            // target screen receives the same keys the menu was built from.
                            if (intent != null)
                                Utils.copyBundleValues(HashMapUtils.concurrentHashMapToHashMap(controller), intent);
                            getMenuListener().onSectionSelected(instanceId, activityName, position, intent);
                        } else {
                            getMenuListener().onCloseMenu();
                        }
                    } else {
                        getMenuListener().onCloseMenu();
                    }
                } else { // SAME controller is selected
                    getMenuListener().onCloseMenu();
                }
            }
        });
	}


	@Override
	public void styleSectionView(View view) {
		// Header background and title color come from the header configuration, with transparent
		// and black as fallbacks; the title size is shared with the item text style, and the font
		// name is fixed.
		view.setBackgroundColor(ColorParser.parseColor(app_std_header_table_menu_color, 0x00000000));

		((TextView) view.findViewById(R.id.name)).setTypeface(FontManager.getInstance(getActivity()).getFontByName("HelveticaNeue-Bold"));
		((TextView) view.findViewById(R.id.name)).setTextColor(ColorParser.parseColor(app_std_header_title_table_menu_color, Color.BLACK));
		if (styleText.get("size") != null)
			((TextView) view.findViewById(R.id.name)).setTextSize(TypedValue.COMPLEX_UNIT_SP, Float.parseFloat(styleText.get("size").toString()));

		((TextView) view.findViewById(R.id.name)).setBackgroundColor(ColorParser.parseColor(app_std_header_table_menu_color, 0x00000000));

		// This lookup starts at the menu root, not at the header view, so it styles the first view
		// with the separator id found in the whole tree and does so once for every header.
		root.findViewById(R.id.separator).setBackgroundColor(ColorParser.parseColor(app_std_line_header_table_menu_color, 0x00000000));
	}


	private void styleAllSectionViews() {
		// In flat mode the list is empty, so the method returns at once.
		if (sectionViews == null || sectionViews.size() == 0) {
			return;
		}

		for (int i=0; i < sectionViews.size(); i++) {
			styleSectionView(sectionViews.get(i));
		}
	}


	private void styleAllItemViews() {
		if (itemViews == null || itemViews.size() == 0) {
			return;
		}

		// The index is passed as the position, which ties each row to its cellMenuStyles entry and
		// to the selected position.
		for (int i=0; i < itemViews.size(); i++) {
			styleItemView(itemViews.get(i), i);
		}
	}

	/**
	 * Headers reuse the item layout with the icon area hidden; the category is shown in upper
	 * case, and a null category shows as an empty title.
	 */
	private View instantiateSectionView(ViewGroup viewGroup, MIAMenuCollectionGroup.MIAMenuCollectionItem miaMenuCollectionItem) {
		View root = LayoutInflater.from(getActivity()).inflate(R.layout.categorized_menu_item, viewGroup, false);

		String sectionName = miaMenuCollectionItem.getCategory();
		((TextView) root.findViewById(R.id.name)).setText(sectionName != null ? sectionName.toUpperCase() : "");
		root.findViewById(R.id.icon_container).setVisibility(View.GONE);

		// The String tag tells headers apart from item rows, whose tags are HashMaps; the click
		// handler navigates only for HashMap tags.
		root.setTag("sticky");
		return root;
	}


	private boolean isStyleHighlightning() {
		// Highlighting is on only when the configured value equals "yes", ignoring case.
		return app_std_side_menu_titles_has_custom_highlighting.equalsIgnoreCase("yes");
	}


	/**
	 * Builds one item row and appends exactly one entry to cellMenuStyles; that one-to-one append
	 * keeps the style list aligned with itemViews.
	 */
	private View instantiateItemView(ViewGroup viewGroup, ConcurrentHashMap concurrentHashMap) {
		View root = LayoutInflater.from(getActivity()).inflate(R.layout.categorized_menu_item, viewGroup, false);

		HashMap<String, Object> tag_map = new HashMap<String, Object>();
		tag_map.put("item", concurrentHashMap);
		root.setTag(tag_map);

		Object controller_args_object;
		HashMap<String, Object> controller_args;
		LinkedTreeMap<String, Object> styleMap = null;
		// controller_args is a JSON string that may hold a "cell_menu_style" object; a parse error
		// or a failed cast is swallowed and leaves styleMap null.
		try {
			controller_args_object = concurrentHashMap.get("controller_args");
			if (controller_args_object instanceof String) {
				controller_args = (HashMap<String,Object>) JSONParser.getInstance().parse((String) controller_args_object, HashMap.class);
				if (controller_args != null) {
					styleMap = (LinkedTreeMap<String, Object>) controller_args.get("cell_menu_style");
				}
			}
		} catch (Exception e) { }

		// A row with no style still gets an empty map, so the per-index lookups in styleItemView
		// never go out of range.
		if (styleMap == null) {
			styleMap = new LinkedTreeMap<String, Object>();
		}

		cellMenuStyles.add(styleMap);

		if (app_std_sidemenu_use_icon.equalsIgnoreCase("yes")) {


			// The tint stays 0 when no tint color is configured, and a failed parse also gives 0.
			int color = 0;
			if (navigation_icon_tint_color != null && navigation_icon_tint_color.length() > 0) {
				color = ColorParser.parseColor(navigation_icon_tint_color, 0);
			}

			// In cell-style mode the icon is a text glyph taken from "icon_text", drawn in
			// FontAwesome unless "font" names another font; a row without icon_text has its whole
			// icon area hidden.
			if (useCellStyle()) {

				root.findViewById(R.id.icon_image).setVisibility(View.GONE);
				root.findViewById(R.id.icon_text).setVisibility(View.VISIBLE);

				if (styleMap.get("icon_text") != null) {

					((TextView) root.findViewById(R.id.icon_text)).setTextColor(color);
					((TextView) root.findViewById(R.id.icon_text)).setText(styleMap.get("icon_text").toString());
					((TextView) root.findViewById(R.id.icon_text)).setTypeface(FontManager.getInstance(getActivity()).getFont("FontAwesome"));

					if (styleMap.get("font") != null)
						((TextView) root.findViewById(R.id.icon_text)).setTypeface(FontManager.getInstance(getActivity()).getFont(styleMap.get("font").toString()));

					if (styleMap.get("size") != null)
						((TextView) root.findViewById(R.id.icon_text)).setTextSize(TypedValue.COMPLEX_UNIT_SP, Float.parseFloat(styleMap.get("size").toString()));

				} else {
					root.findViewById(R.id.icon_container).setVisibility(View.GONE);
				}

			} else {
				// old style
				root.findViewById(R.id.icon_image).setVisibility(View.VISIBLE);
				// Image mode tints the icon with SRC_IN using the tint color; icon_key names a
				// configuration key whose value is passed to the masked image loader with the same
				// color for both mask entries.
				root.findViewById(R.id.icon_text).setVisibility(View.GONE);
				((ImageView) root.findViewById(R.id.icon_image)).setColorFilter(new PorterDuffColorFilter(color,PorterDuff.Mode.SRC_IN));
				String icon_key = (String) concurrentHashMap.get("icon_key");
				// A missing icon_key, or an image that does not load, hides the icon area so the
				// title is not indented by an empty space.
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
			// With icons turned off, every row hides its icon area.
			root.findViewById(R.id.icon_container).setVisibility(View.GONE);
		}

		// The title is resolved in steps, and each later success overrides the earlier value: the
		// literal "title_key", then the controller's title_key value, then the configuration value
		// stored under that key, then a string resource named by the normalized text, and last a
		// string resource named by the lowercased title_key.
		String titleValue = null;
		try {
			titleValue = "title_key";
			if (concurrentHashMap.containsKey("title_key")) {
				titleValue = concurrentHashMap.get("title_key").toString();
			}
			if (IPConstants.app_settings.containsKey(titleValue)) {
				titleValue = IPConstants.getKeySafely(titleValue);
			}

			try {
				//I need to get them anyway otherwise i can't match
				int resId = getActivity().getApplicationContext().getResources().getIdentifier(StringUtils.normalizeForLocalization(titleValue), "string", getActivity().getPackageName());
				titleValue = getActivity().getApplicationContext().getResources().getString(resId);

			} catch (Exception e1) {
			}

			//if normalization is not right ( there is some test just saying lower )
			try {
				// If the controller has no title_key entry, get returns null and toString throws;
				// the catch keeps the value from the earlier steps.
				int resId = getActivity().getApplicationContext().getResources().getIdentifier(concurrentHashMap.get("title_key").toString().toLowerCase(), "string", getActivity().getPackageName());
				titleValue = getActivity().getApplicationContext().getResources().getString(resId);
			} catch (Exception e1) {
			}

		} catch (Exception e) {

			// Only a failure before the inner tries reaches this catch, and the row still shows
			// whatever value the chain had reached.
			e.printStackTrace();

		}
		((TextView) root.findViewById(R.id.name)).setText(titleValue);

		// Cell-style rows get zero padding on the title, so any spacing comes from the row style,
		// for example cell_height.
		if (useCellStyle())
			root.findViewById(R.id.name).setPadding(0,0,0,0);

		return root;
	}

	/**
	 * Colors the login area and its separator; a value that does not parse falls back to
	 * transparent.
	 */
	private void setTopViewStyle() {
		root.findViewById(R.id.login_container).setBackgroundColor(ColorParser.parseColor(app_std_side_menu_top_container_bg_color, 0x00000000));
		root.findViewById(R.id.top_separator).setBackgroundColor(ColorParser.parseColor(app_std_side_menu_account_table_top_line_color, 0x00000000));
	}


	/**
	 * Colors the logout area and its separator in the same way, also falling back to transparent.
	 */
	private void setBottomViewStyle() {
		root.findViewById(R.id.logout_container).setBackgroundColor(ColorParser.parseColor(app_std_side_menu_bottom_container_bg_color, 0x00000000));
		root.findViewById(R.id.bottom_separator).setBackgroundColor(ColorParser.parseColor(app_std_side_menu_account_table_bottom_line_color, 0x00000000));
	}


	/**
	 * Builds the login and logout button styles, applies them to the header views and wires both
	 * click handlers; createMenuView calls it once for each inflated tree.
	 */
	@SuppressWarnings("deprecation")
	private void setUserDetailsStyle() {

		HashMap<String, String> defaultLoginJSONObject = StyleJSONParser.getStyleMap("customButton_default_style");
		HashMap<String, String> customLoginJSONObject = StyleJSONParser.getStyleMap("app_std_side_menu_custom_login_button");
		HashMap<String, String> customLogoutJSONObject = StyleJSONParser.getStyleMap("app_std_side_menu_custom_logout_button");

		CustomButtonStyle loginStyle = new CustomButtonStyle();
		// applyValues loads the default button style as a base, and overwrite then replaces it
		// with the custom login values; the logout style below starts from the same default base.
		loginStyle.applyValues(defaultLoginJSONObject);
		loginStyle.overwrite(customLoginJSONObject);

		CustomButtonStyle logoutStyle = new CustomButtonStyle();
		logoutStyle.applyValues(defaultLoginJSONObject);
		logoutStyle.overwrite(customLogoutJSONObject);

		((RoundedImageView) root.findViewById(R.id.user_image)).setBorderColor(ColorParser.parseColor(app_std_side_menu_profile_image_border_color, Color.BLACK));
		((RoundedImageView) root.findViewById(R.id.user_image)).setBorderWidth((int) (3 * getActivity().getResources().getDisplayMetrics().density));
		// The avatar keeps a 3 dp border, for example 9 px at density 3.0, over a transparent
		// background.
		root.findViewById(R.id.user_image).setBackgroundColor(0x00000000);

		((TextView) root.findViewById(R.id.online_status)).setTextColor(ColorParser.parseColor(app_std_side_menu_account_table_status_color, Color.WHITE));

		((TextView) root.findViewById(R.id.online_status)).setTypeface(FontManager.getInstance(getActivity()).getFont(loginStyle.getFontFamily()));

		//if app_std_sidemenu_expand_login_button is set , it override login button style
		if (app_std_sidemenu_expand_login_button.length() > 0 && app_std_sidemenu_expand_login_button.equalsIgnoreCase("YES")) {

			// Expanded login button: full width, 4 dp of vertical padding (8 px at density 2.0)
			// and a plain fill from the first background color of the login style.
			root.findViewById(R.id.login_button).setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			root.findViewById(R.id.login_button).setPadding(0, (int) (4 * getActivity().getResources().getDisplayMetrics().density),
					0, (int) (4 * getActivity().getResources().getDisplayMetrics().density));

			root.findViewById(R.id.login_button).setBackgroundColor(ColorParser.parseColor(loginStyle.getBackgroundColor()[0]));

		} else {
			root.findViewById(R.id.login_button).setBackgroundDrawable(StyleJSONParser.getButtonStyle(app_std_side_menu_custom_login_button));

			root.findViewById(R.id.logout_button).setBackgroundDrawable(StyleJSONParser.getButtonStyle(app_std_side_menu_custom_login_button));

			root.findViewById(R.id.login_button).setBackgroundDrawable(wrapCustomButtonStyleAndGetDrawable(loginStyle));

		} //if (app_std_sidemenu_expand_login_button.length() > 0 && app_std_sidemenu_expand_login_button

		// The login glyph is shown only when the style defines a non-empty icon character, and
		// each glyph property is applied only when it is set.
		if (loginStyle.getIconChar() != null && loginStyle.getIconChar().length() > 0) {

			((TextView) root.findViewById(R.id.login_icon)).setText(loginStyle.getIconChar());

			if (loginStyle.getIconFontFamily() != null)
				((TextView) root.findViewById(R.id.login_icon)).setTypeface(FontManager.getInstance(getActivity()).getFont(loginStyle.getIconFontFamily()));

			if (loginStyle.getIconFontSize() != null)
				((TextView) root.findViewById(R.id.login_icon)).setTextSize(TypedValue.COMPLEX_UNIT_SP, Float.parseFloat(loginStyle.getIconFontSize()));

			if (loginStyle.getIconFontColor() != null)
				((TextView) root.findViewById(R.id.login_icon)).setTextColor(ColorParser.parseColor(loginStyle.getIconFontColor(), Color.WHITE));

		} else {
			root.findViewById(R.id.login_icon).setVisibility(View.GONE);
		}

		// The login font also applies to the user's name and surname in the header.
		if (loginStyle.getFontFamily() != null) {

			((TextView) root.findViewById(R.id.login_text)).setTypeface(FontManager.getInstance(getActivity()).getFont(loginStyle.getFontFamily()));
			((TextView) root.findViewById(R.id.name)).setTypeface(FontManager.getInstance(getActivity()).getFont(loginStyle.getFontFamily()));
			((TextView) root.findViewById(R.id.surname)).setTypeface(FontManager.getInstance(getActivity()).getFont(loginStyle.getFontFamily()));
		}

		if (loginStyle.getFontSize() != null) {

			((TextView) root.findViewById(R.id.login_text)).setTextSize(TypedValue.COMPLEX_UNIT_SP, Float.parseFloat(loginStyle.getFontSize()));
		}

		if (loginStyle.getFontColor() != null) {

			((TextView) root.findViewById(R.id.name)).setTextColor(ColorParser.parseColor(loginStyle.getFontColor(), Color.WHITE));
			((TextView) root.findViewById(R.id.surname)).setTextColor(ColorParser.parseColor(loginStyle.getFontColor(), Color.WHITE));
			((TextView) root.findViewById(R.id.login_text)).setTextColor(ColorParser.parseColor(loginStyle.getFontColor(), Color.WHITE));
		}

		// Login tap: it does nothing while login is disabled; on the login screen itself it only
		// closes the menu; anywhere else it opens the login screen and then closes the menu.
		root.findViewById(R.id.login_button).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (!isLoginDisabled) { // IF LOGIN IS NOT DISABLED

					if (getActivity() instanceof LoginViewActivity) {
						// Same activity
						//do nothing

						getMenuListener().onCloseMenu();

					} else {
						// Another activity
						Intent inte = new Intent(getActivity(), MIAClassFactory.getInstance().getActivityClass("LoginViewController"));
						// The isLogin extra is passed to the login screen, which is started
						// through the permission-request navigation path instead of a direct
						// startActivity.
						Utils.copyBundleValue("isLogin", true, inte);
						NavigationFactory.getInstance().startActivityAfterPermissionRequests(getActivity(), inte);
						getMenuListener().onCloseMenu();
					}
				}
			}
		});

		//END LOGIN VIEW //START LOGOUT VIEW

		if (logoutStyle.getIconChar() != null && logoutStyle.getIconChar().length() > 0) {

			((TextView) root.findViewById(R.id.logout_icon)).setText(logoutStyle.getIconChar());

			if (logoutStyle.getIconFontFamily() != null)
				((TextView) root.findViewById(R.id.logout_icon)).setTypeface(FontManager.getInstance(getActivity()).getFont(logoutStyle.getIconFontFamily()));

			if (logoutStyle.getIconFontSize() != null)
				((TextView) root.findViewById(R.id.logout_icon)).setTextSize(TypedValue.COMPLEX_UNIT_SP, Float.parseFloat(logoutStyle.getIconFontSize()));

			if (logoutStyle.getIconFontColor() != null)
				((TextView) root.findViewById(R.id.logout_icon)).setTextColor(ColorParser.parseColor(logoutStyle.getIconFontColor(), Color.WHITE));

		} else {
			root.findViewById(R.id.logout_icon).setVisibility(View.GONE);
		}

		if (logoutStyle.getFontFamily() != null)
			((TextView) root.findViewById(R.id.logout_text)).setTypeface(FontManager.getInstance(getActivity()).getFont(logoutStyle.getFontFamily()));

		if (logoutStyle.getFontSize() != null)
			((TextView) root.findViewById(R.id.logout_text)).setTextSize(TypedValue.COMPLEX_UNIT_SP, Float.parseFloat(logoutStyle.getFontSize()));


		if (logoutStyle.getFontColor() != null)
			((TextView) root.findViewById(R.id.logout_text)).setTextColor(ColorParser.parseColor(logoutStyle.getFontColor(), Color.WHITE));

		// Hides the logout glyph whenever it ended up with no text, whether or not an icon
		// character was configured.
		if (((TextView) root.findViewById(R.id.logout_icon)).getText().length() == 0) {
			root.findViewById(R.id.logout_icon).setVisibility(View.GONE);
		}

		// Expanded mode also strips the logout glyph, the padding and the margins, and left-aligns
		// the text, so that it lines up with the full-width login button.
		if (app_std_sidemenu_expand_login_button.length() > 0 && app_std_sidemenu_expand_login_button.equalsIgnoreCase("YES")) {

			root.findViewById(R.id.logout_icon).setVisibility(View.GONE);

			((LinearLayout) root.findViewById(R.id.logout_button)).setPadding(0, 0, 0, 0);
			((LinearLayout) root.findViewById(R.id.logout_button)).setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			((TextView) root.findViewById(R.id.logout_text)).setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

			// The existing LayoutParams are changed and then set again, so that the view applies
			// the new margins and gravity.
			LinearLayout.LayoutParams logoutTextParams = (LinearLayout.LayoutParams) root.findViewById(R.id.logout_text).getLayoutParams();
			logoutTextParams.leftMargin = 0;
			logoutTextParams.topMargin = 0;
			logoutTextParams.rightMargin = 0;
			logoutTextParams.bottomMargin = 0;
			logoutTextParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
			root.findViewById(R.id.logout_text).setLayoutParams(logoutTextParams);

		}

		// The logout background is taken from logoutStyle in both the expanded mode and the normal
		// mode.
		root.findViewById(R.id.logout_button).setBackgroundDrawable(wrapCustomButtonStyleAndGetDrawable(logoutStyle));

		// The listener sits on the whole logout container, not only on the button, so a tap
		// anywhere in the row logs out.
		root.findViewById(R.id.logout_container).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// The header is cleared at once, before any logout finishes, so no old user
				// details stay visible.
				if (!isLoginDisabled) {

					((TextView) root.findViewById(R.id.name)).setText("");
					((TextView) root.findViewById(R.id.surname)).setText("");
					((RoundedImageView) root.findViewById(R.id.user_image)).setImageResource(R.drawable.fb_default_pp);

					// With an active Facebook session, the app session is cleared only in the
					// logout callback, which also rebuilds the content of the account and barcode
					// screens; without one, the app session is cleared at once and no screen is
					// rebuilt.
					if (SimpleFacebook.getInstance().isLogin())
						SimpleFacebook.getInstance().logout(new OnLogoutListener() {

							@Override
							public void onLogout() {

								SessionProvider.logout(getActivity());
								AppPreference.getInstance(getActivity()).removeString("full_name");
								setLoginLogoutViewsVisibility(isUserLogged());

								if (getActivity() instanceof AccountActivity) {

									AccountActivity accountActivity = (AccountActivity) getActivity();
									accountActivity.onCreateContentView();

								} else if (getActivity() instanceof UserBarCodeActivity) {

									UserBarCodeActivity userBarCodeActivity = (UserBarCodeActivity) getActivity();
									userBarCodeActivity.onCreateContentView();
								}
							}

						});
					else {
						SessionProvider.logout(getActivity());
						AppPreference.getInstance(getActivity()).removeString("full_name");
						setLoginLogoutViewsVisibility(isUserLogged());
					}

				}
			}

		});
	}

	/**
	 * Cell styling is on when the paged-category flag is empty or "NO" and the table-template flag
	 * is empty or "YES"; for example, both empty gives true, and paged "YES" gives false whatever
	 * the other flag is.
	 */
	private boolean useCellStyle() {
		String app_std_sidemenu_has_paged_category_menu = IPConstants.getKeySafely("app_std_sidemenu_has_paged_category_menu");
		// This local variable hides the field with the same name, so the flag is read again on
		// every call.
		String app_std_sidemenu_use_table_menu_tmpl1 = IPConstants.getKeySafely("app_std_sidemenu_use_table_menu_tmpl1");

		boolean bool_app_std_sidemenu_has_paged_category_menu =	app_std_sidemenu_has_paged_category_menu.length() == 0 || app_std_sidemenu_has_paged_category_menu.equalsIgnoreCase("NO");

		boolean bool_app_std_sidemenu_use_table_menu_tmpl1 = app_std_sidemenu_use_table_menu_tmpl1.length() == 0 || app_std_sidemenu_use_table_menu_tmpl1.equalsIgnoreCase("YES");

		return bool_app_std_sidemenu_has_paged_category_menu && bool_app_std_sidemenu_use_table_menu_tmpl1;
	}

	/**
	 * True when SessionProvider holds a login token for this activity; the token check runs twice,
	 * once for the log line and once for the result.
	 */
	private boolean isUserLogged() {
		Debug.log("$ HAVE LOGIN TOKEN ? " + SessionProvider.haveLoginToken(getActivity()));
		return SessionProvider.haveLoginToken(getActivity());
	}

	/**
	 * Reads the first name, surname and picture URL from the session and applies them through
	 * runOnUiThread, which runs at once on the UI thread and otherwise posts the work to it.
	 */
	private void updateUserInformation() {
		final String name		= SessionProvider.sessionManager(getActivity()).get(UserData.KEY_USER_FIRST_NAME);
		final String surname	= SessionProvider.sessionManager(getActivity()).get(UserData.KEY_USER_SURNAME);
		final String image		= SessionProvider.sessionManager(getActivity()).get(UserData.KEY_USER_FB_IMG_URL);
		Debug.log("$ HAVE name ? " + name);
		Debug.log("$ HAVE surname ? " + surname);
		Debug.log("$ HAVE image ? " + image);
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (image != null) {

					ImageManager im = new ImageManager(getActivity());
					// Shows a local placeholder while the remote picture loads, trying the hdpi
					// key first and then the ldpi key.
					String highRes = IPConstants.getKeySafely("app_std_side_menu_placeholder_image_user_login_hdpi");
					String lowRes = IPConstants.getKeySafely("app_std_side_menu_placeholder_image_user_login_ldpi");
					Bitmap placeholder = im.getImageFromLocal(highRes);
					if(placeholder==null){
						placeholder = im.getImageFromLocal(lowRes);
					}
					if(placeholder!=null) {
						((RoundedImageView) root.findViewById(R.id.user_image)).setImageBitmap(placeholder);
					}

					// An empty URL, or a loadImage call that returns false, shows the default
					// profile picture.
					if (image.length()>0) {
						boolean ret = ((RoundedImageView) root.findViewById(R.id.user_image)).loadImage(image, true);
						if (!ret) {
							((RoundedImageView) root.findViewById(R.id.user_image)).setImageResource(R.drawable.fb_default_pp);
						}
					} else {
						((RoundedImageView) root.findViewById(R.id.user_image)).setImageResource(R.drawable.fb_default_pp);
					}
					root.findViewById(R.id.user_image).postInvalidate();
				} else {
					// set default user facebook image
					((RoundedImageView) root.findViewById(R.id.user_image)).setImageResource(R.drawable.fb_default_pp);
				}

				// A missing name or surname is shown as empty text, so old values never remain.
				if (name != null) {
					((TextView) root.findViewById(R.id.name)).setText(name);
				} else {
					((TextView) root.findViewById(R.id.name)).setText("");
				}

				if (surname != null) {
					((TextView) root.findViewById(R.id.surname)).setText(surname);
				} else {
					((TextView) root.findViewById(R.id.surname)).setText("");
				}

				root.invalidate();
			}
		});
	}

	/**
	 * Logged in shows the user info, the picture and the logout row and hides the login area, and
	 * logged out does the reverse; it also refreshes the user details first.
	 */
	private void setLoginLogoutViewsVisibility(boolean logged) {

		updateUserInformation();

		root.findViewById(R.id.login_wrapper).setVisibility(logged ? View.GONE : View.VISIBLE);
		root.findViewById(R.id.info_wrapper).setVisibility(logged ? View.VISIBLE : View.GONE);
		root.findViewById(R.id.user_image).setVisibility(logged ? View.VISIBLE : View.GONE);
		root.findViewById(R.id.logout_container).setVisibility(logged ? View.VISIBLE : View.GONE);

		// Logged out leaves the status color at 0, which is fully transparent in ARGB and so hides
		// the status text without changing its visibility; logged in uses the configured status
		// color, or white as a fallback.
		int color = 0;

		if (logged) {
			color = ColorParser.parseColor(app_std_side_menu_account_table_status_color, Color.WHITE);
		}

		((TextView) root.findViewById(R.id.online_status)).setTextColor(color);


		// A sidemenu_db_conf JSON with login_instance_id "noaccount", in any case, disables login
		// and logout; a parse failure is printed and leaves the flag unchanged.
		try {
			HashMap<String, Object> sidemenu_db_conf = (HashMap<String, Object>) JSONParser.getInstance().parse(IPConstants.getKeySafely("sidemenu_db_conf").toString(), HashMap.class);
			Object loginInstanceIdObject;

			if (sidemenu_db_conf != null && sidemenu_db_conf.containsKey("login_instance_id")) {
				loginInstanceIdObject = sidemenu_db_conf.get("login_instance_id");
			} else {
				loginInstanceIdObject = null;
			}
			if (loginInstanceIdObject != null && loginInstanceIdObject instanceof String) {
				String login_instance_id_string = (String) loginInstanceIdObject;
				if (login_instance_id_string.equalsIgnoreCase("noaccount")) {
					isLoginDisabled = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the selected-row background from a style map; every color defaults to white when its
	 * key is missing, and bg_alpha defaults to 1.0.
	 */
	private LayerDrawable wrapBackgroundItemStyleAndGetDrawable(HashMap styleMap ) {

		int backgroundColor = 0xffffffff;
		int backgroundSelectedColor = 0xffffffff;
		int strokeColor = 0xffffffff;
		float strokeWidth = -1;// -1 means the drawable won't have the border
		float strokeRadius = -1;
		float alpha = 1.0f;
		LayerDrawable background;

		if (styleMap != null) {

			if (styleMap.get("bg_alpha") != null) {
				alpha = Float.parseFloat(styleMap.get("bg_alpha").toString());
			}

			if (styleMap.get("bg_color") != null) {
				backgroundColor = ColorParser.parseColor(styleMap.get("bg_color").toString(), alpha);
			}

			if (styleMap.get("border_color") != null) {
				strokeColor = ColorParser.parseColor(styleMap.get("border_color").toString(), 0x00000000);
			}

			if (styleMap.get("border_width") != null) {
				// Width and radius go through Integer.parseInt, so a decimal value such as "1.5"
				// throws NumberFormatException and nothing in this method catches it.
				strokeWidth = Integer.parseInt(styleMap.get("border_width").toString());
			}

			if (styleMap.get("corner_radius") != null) {
				strokeRadius = Integer.parseInt(styleMap.get("corner_radius").toString());
			}

		}

		// The selected color stays white for every row background built here, since no key of the
		// map sets it.
		background = Utils.getCustomDrawable(getActivity(), backgroundColor, backgroundSelectedColor, strokeColor, strokeWidth, strokeRadius, 0);

		return background;
	}

	/**
	 * Builds a button background from a CustomButtonStyle: both fill colors are set only when the
	 * normal and the selected colors are both present, and the stroke width only when both a width
	 * and a border color are present.
	 */
	private LayerDrawable wrapCustomButtonStyleAndGetDrawable(CustomButtonStyle customButtonStyle) {
		int backgroundColor = 0xffffffff, backgroundSelectedColor = 0xffffffff, strokeColor = 0xffffffff;
		float strokeWidth = -1, strokeRadius = -1; // -1 means the drawable won't have the border
		LayerDrawable background;

		if (customButtonStyle != null) {

			boolean takeStyleFromIconStyle = false;

			if (takeStyleFromIconStyle && customButtonStyle.getIconBackgroundColor() != null && customButtonStyle.getSelectedBackgroundColor() != null) {
				// View style APPearance
				backgroundColor = ColorParser.parseColor(customButtonStyle.getIconBackgroundColor()[0], 0xffffffff);
				backgroundSelectedColor = ColorParser.parseColor(customButtonStyle.getSelectedBackgroundColor()[0], 0x00000000);
			} else if (customButtonStyle.getBackgroundColor() != null && customButtonStyle.getSelectedBackgroundColor() != null) {
				// Button style APPearance
				backgroundColor = ColorParser.parseColor(customButtonStyle.getBackgroundColor()[0], 0xffffffff);
				backgroundSelectedColor = ColorParser.parseColor(customButtonStyle.getSelectedBackgroundColor()[0], 0x00000000);
			}

			if (takeStyleFromIconStyle && customButtonStyle.getIconBorderWidth() != null && customButtonStyle.getIconBorderColor() != null) {
				strokeWidth = Integer.parseInt(customButtonStyle.getIconBorderWidth());
			} else if (customButtonStyle.getBorderWidth() != null && customButtonStyle.getBorderColor() != null) {
				strokeWidth = Integer.parseInt(customButtonStyle.getBorderWidth());
			}

			if (takeStyleFromIconStyle && customButtonStyle.getIconBorderColor() != null) {
				strokeColor = ColorParser.parseColor(customButtonStyle.getIconBorderColor(), 0x00000000);
			} else if (customButtonStyle.getBorderColor() != null) {
				strokeColor = ColorParser.parseColor(customButtonStyle.getBorderColor(), 0x00000000);
			}

			if (takeStyleFromIconStyle && customButtonStyle.getIconBorderColor() != null) {
				strokeRadius = Integer.parseInt(customButtonStyle.getIconBorderRadius());
			} else if (customButtonStyle.getBorderRadius() != null) {
				strokeRadius = Integer.parseInt(customButtonStyle.getBorderRadius());
			}
		}

		// Any value left unset keeps its default, white for the colors and -1 for the width and
		// radius, before Utils.getCustomDrawable builds the LayerDrawable.
		background = Utils.getCustomDrawable(getActivity(), backgroundColor, backgroundSelectedColor, strokeColor, strokeWidth, strokeRadius, 0);
		return background;
	}// wrapCustomButtonStyleAndGetDrawable

}
