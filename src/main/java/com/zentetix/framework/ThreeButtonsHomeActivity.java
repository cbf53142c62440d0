/*
 * Builds a home screen from a JSON configuration carried in the launching Intent's
 * "controller_args" extra. onCreate parses that extra into style and component lists, falling back
 * to empty collections when a piece is absent or not of the expected type, then calls
 * onCreateContentView. That method walks the components to fill in the nav bar title, the logo,
 * three square buttons created in code, and the loyalty button text, then applies styles, wires
 * click handlers and hides the progress dialog. Each click forwards this screen's extras, minus
 * controller_args and plus isChild=true, to a screen looked up by a fixed key; the loyalty button
 * first requires a stored login token.
 */
package com.zentetix.framework;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.internal.LinkedTreeMap;
import com.zentetix.framework.components.MIAClassFactory;
import com.zentetix.framework.components.MIAStyler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ThreeButtonsHomeActivity extends ZenteTixActivity {
    /**
     * Parsed form of the "controller_args" extra; replaced by an empty map when parsing fails, so
     * later lookups return null instead of failing on the map itself.
     */
    private LinkedTreeMap<String, Object> controller_args = null;
    private ArrayList<LinkedTreeMap> styles = null;
    /**
     * The "items" list of the last style entry that has one; each item pairs a target id with its
     * rules.
     */
    private ArrayList<LinkedTreeMap> style_items = null;
    /**
     * Never null once onCreate has run, so onCreateContentView can always iterate it.
     */
    private ArrayList<LinkedTreeMap> components = null;

    private View view;
    private ImageView backgroundImage;
    private LinearLayout inner;
    private TextView navBarTitle;
    private ImageView logoImage;
    private LinearLayout threeButtonsLayout;
    /**
     * These three and their labels stay null unless a "mia.three_buttons" component is present,
     * which is why assignClickEvents checks each before use.
     */
    private LinearLayout button1;
    private LinearLayout button2;
    private LinearLayout button3;
    private TextView label1;
    private TextView label2;
    private TextView label3;
    private RelativeLayout loyalty_button;
    private ImageView loyalty_button_image;
    private TextView loyalty_button_text;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The two-argument setContentView returns the inflated view, and every findViewById below
        // goes through it rather than through the activity.
        view = setContentView(R.layout.three_buttons_home_activity, R.id.container);

        backgroundImage = (ImageView) view.findViewById(R.id.background_image);
        inner = (LinearLayout) view.findViewById(R.id.inner);
        // The title view comes from the base class's nav bar, not from this layout.
        navBarTitle = getNavBarTextView();
        logoImage = (ImageView) view.findViewById(R.id.logo_image);
        threeButtonsLayout = (LinearLayout) view.findViewById(R.id.three_buttons_layout);
        loyalty_button = (RelativeLayout) view.findViewById(R.id.loyalty_button);
        loyalty_button_text = (TextView) view.findViewById(R.id.loyalty_button_text);
        loyalty_button_image = (ImageView) view.findViewById(R.id.loyalty_button_image);

        try {
            // A missing extras bundle, a missing string or a parse error all land in the catch
            // below.
            controller_args = (LinkedTreeMap<String, Object>) JSONParser.getInstance().parse(getActivity().getIntent().getExtras().getString("controller_args"), LinkedTreeMap.class);
        } catch (Exception ex) {
            ex.printStackTrace();
            controller_args = new LinkedTreeMap<String, Object>();
        }

        try {
            // If the key is absent, styles stays null; the loop at the next lookup of items then
            // throws and its catch sets style_items to an empty list.
            styles = (ArrayList<LinkedTreeMap>) controller_args.get("styles");
        } catch (Exception ex) {
            ex.printStackTrace();
            styles = new ArrayList<LinkedTreeMap>();
        }

        try {
            components = (ArrayList<LinkedTreeMap>) controller_args.get("components");
            // An absent key is replaced here because, unlike styles, nothing later would catch the
            // null.
            if (components == null)
                components = new ArrayList<LinkedTreeMap>();
        } catch (Exception ex) {
            ex.printStackTrace();
            components = new ArrayList<LinkedTreeMap>();
        }

        try {
            // Every style holding "items" overwrites style_items, so when several do, the last one
            // wins.
            for (LinkedTreeMap<String, Object> style : styles) {
                if (style.keySet().contains("items"))
                    style_items = (ArrayList<LinkedTreeMap>)style.get("items");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            style_items = new ArrayList<LinkedTreeMap>();
        }

        // Runs only after all configuration fields are set, since content building reads them.
        onCreateContentView();
    }

    @Override
    public void onCreateContentView() {
        // Components are handled in list order; a second "mia.three_buttons" entry would append
        // three more buttons and leave the fields pointing at the newest three.
        for (LinkedTreeMap component : components) {
            LinkedTreeMap<String, Object> args = (LinkedTreeMap<String, Object>) component.get("args");
            // Names match case-insensitively; the last branch tests "uid" instead, so it is
            // reached only by components whose name matched none of the three names above.
            if (component.get("name").toString().equalsIgnoreCase("std_navbar_styler")) {
                String title = args.get("title").toString();
                navBarTitle.setText(title);
            } else if (component.get("name").toString().equalsIgnoreCase("mia.image_view")) {
                String setting_image = args.get("setting_image").toString();
                try {
                    // The image key goes through IPConstants.getKeySafely before loading; if
                    // loading throws, the logo keeps whatever the layout gave it.
                    Drawable drawable = BitmapLoader.getImage(IPConstants.getKeySafely(setting_image), getActivity());
                    logoImage.setImageDrawable(drawable);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else if (component.get("name").toString().equalsIgnoreCase("mia.three_buttons")) {
                String button1Title = args.get("button1_title").toString();
                String button2Title = args.get("button2_title").toString();
                String button3Title = args.get("button3_title").toString();
                // Each button is built, given its label, and appended to threeButtonsLayout, so
                // the order of addView calls sets their order there.
                button1 = buildButtonLayout();
                button2 = buildButtonLayout();
                button3 = buildButtonLayout();
                label1 = buildTextView(button1Title);
                label2 = buildTextView(button2Title);
                label3 = buildTextView(button3Title);
                button1.addView(label1);
                button2.addView(label2);
                button3.addView(label3);
                threeButtonsLayout.addView(button1);
                threeButtonsLayout.addView(button2);
                threeButtonsLayout.addView(button3);
            } else if (component.get("uid").toString().equalsIgnoreCase("loyalty_button")) {
                // The loyalty title sits one level deeper than other components' arguments, under
                // "ui_view_properties".
                LinkedTreeMap<String, Object> ui_view_properties = (LinkedTreeMap<String, Object>) args.get("ui_view_properties");
                loyalty_button_text.setText(ui_view_properties.get("title").toString());
            }
        }

        // Styling must follow the loop because it writes to the button and label fields the loop
        // creates; click wiring depends on them for the same reason.
        styleItemsInView();

        assignClickEvents();

        hideProgressDialog();
    }

    private void assignClickEvents() {
        // Each button uses its own navigation key: "2" here, "901" for button2 and "1234" for
        // button3; the handlers are otherwise identical.
        if (button1 != null) button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = NavigationFactory.getInstance().getIntentByInstance(ThreeButtonsHomeActivity.this, "2");
                // Every extra this screen received is copied except controller_args, so this
                // screen's configuration is not handed to the next one.
                HashMap<String, Object> args = Utils.getBundleValues(ThreeButtonsHomeActivity.this);
                for (Map.Entry<String, Object> arg : args.entrySet()) {
                    if (!arg.getKey().equalsIgnoreCase("controller_args"))
                        Utils.copyBundleValue(arg.getKey(), arg.getValue(), intent);
                }
                // Written after the copy loop, so it is the last value set for "isChild" on the
                // intent.
                Utils.copyBundleValue("isChild", true, intent);

                NavigationFactory.getInstance().startActivityAfterPermissionRequests(ThreeButtonsHomeActivity.this, intent);
            }
        });

        if (button2 != null) button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = NavigationFactory.getInstance().getIntentByInstance(ThreeButtonsHomeActivity.this, "901");
                HashMap<String, Object> args = Utils.getBundleValues(ThreeButtonsHomeActivity.this);
                for (Map.Entry<String, Object> arg : args.entrySet()) {
                    if (!arg.getKey().equalsIgnoreCase("controller_args"))
                        Utils.copyBundleValue(arg.getKey(), arg.getValue(), intent);
                }
                Utils.copyBundleValue("isChild", true, intent);

                NavigationFactory.getInstance().startActivityAfterPermissionRequests(ThreeButtonsHomeActivity.this, intent);
            }
        });

        if (button3 != null) button3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = NavigationFactory.getInstance().getIntentByInstance(ThreeButtonsHomeActivity.this, "1234");
                HashMap<String, Object> args = Utils.getBundleValues(ThreeButtonsHomeActivity.this);
                for (Map.Entry<String, Object> arg : args.entrySet()) {
                    if (!arg.getKey().equalsIgnoreCase("controller_args"))
                        Utils.copyBundleValue(arg.getKey(), arg.getValue(), intent);
                }
                Utils.copyBundleValue("isChild", true, intent);

                NavigationFactory.getInstance().startActivityAfterPermissionRequests(ThreeButtonsHomeActivity.this, intent);
            }
        });

        // Comes from the inflated layout rather than from components, so it is wired whether or
        // not a loyalty component was configured.
        loyalty_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With a login token the user goes to the screen keyed "9000"; without one, to the
                // login screen instead.
                if (isUserLogged()) {
                    Intent intent = NavigationFactory.getInstance().getIntentByInstance(ThreeButtonsHomeActivity.this, "9000");
                    HashMap<String, Object> args = Utils.getBundleValues(ThreeButtonsHomeActivity.this);
                    for (Map.Entry<String, Object> arg : args.entrySet()) {
                        if (!arg.getKey().equalsIgnoreCase("controller_args"))
                            Utils.copyBundleValue(arg.getKey(), arg.getValue(), intent);
                    }
                    Utils.copyBundleValue("isChild", true, intent);

                    NavigationFactory.getInstance().startActivityAfterPermissionRequests(ThreeButtonsHomeActivity.this, intent);
                } else {
                    navigateToLoginActivity();
                }
            }
        });
    }

    /**
     * Each item's id selects a target view and its "rules" map holds selector keys mapped to
     * property maps; each id branch has its own try, so a failure in one item stops only the rest
     * of that item's rules.
     */
    private void styleItemsInView() {
        try {
            for (LinkedTreeMap<String, Object> style_item : style_items) {
                String id = style_item.get("id").toString();
                LinkedTreeMap<String, Object> rules = (LinkedTreeMap<String, Object>) style_item.get("rules");
                if (id.equalsIgnoreCase("container")) {
                    try {
                        for (Map.Entry<String, Object> rule : rules.entrySet()) {
                            if (rule != null && rule.getKey() != null && rule.getValue() != null) {
                                LinkedTreeMap<String, Object> value = (LinkedTreeMap<String, Object>) rule.getValue();
                                // For "container", only the rule keyed "#" is used, and it styles
                                // the background image.
                                if (rule.getKey() != null && rule.getKey().compareToIgnoreCase("#") == 0) {
                                    MIAStyler.bindStyle(this, backgroundImage, Utils.parseLinkedTreeMapToHashMap(value));
                                }
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else if (id.equalsIgnoreCase("navigationbar")) {
                    try {
                        for (Map.Entry<String, Object> rule : rules.entrySet()) {
                            if (rule != null && rule.getKey() != null && rule.getValue() != null) {
                                LinkedTreeMap<String, Object> value = (LinkedTreeMap<String, Object>) rule.getValue();
                                // For "navigationbar", only the rule keyed "navbar" is used,
                                // applied to the nav bar title view.
                                if (rule.getKey() != null && rule.getKey().compareToIgnoreCase("navbar") == 0) {
                                    MIAStyler.bindStyle(this, navBarTitle, Utils.parseLinkedTreeMapToHashMap(value));
                                }
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else if (id.equalsIgnoreCase("three_buttons")) {
                    try {
                        for (Map.Entry<String, Object> rule : rules.entrySet()) {
                            if (rule != null && rule.getKey() != null && rule.getValue() != null) {
                                LinkedTreeMap<String, Object> value = (LinkedTreeMap<String, Object>) rule.getValue();
                                // A "buttonN" rule styles both the button layout and its label
                                // with the same property map.
                                if (rule.getKey() != null && rule.getKey().compareToIgnoreCase("button1") == 0) {
                                    MIAStyler.bindStyle(this, button1, Utils.parseLinkedTreeMapToHashMap(value));
                                    styleLabelWithMap(label1, value);
                                } else if (rule.getKey() != null && rule.getKey().compareToIgnoreCase("button2") == 0) {
                                    MIAStyler.bindStyle(this, button2, Utils.parseLinkedTreeMapToHashMap(value));
                                    styleLabelWithMap(label2, value);
                                } else if (rule.getKey() != null && rule.getKey().compareToIgnoreCase("button3") == 0) {
                                    MIAStyler.bindStyle(this, button3, Utils.parseLinkedTreeMapToHashMap(value));
                                    styleLabelWithMap(label3, value);
                                }
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else if (id.equalsIgnoreCase("loyalty_button")) {
                    try {
                        // Unlike the other ids, every non-null rule here is applied regardless of
                        // its key, each one overwriting the loyalty button's properties.
                        for (Map.Entry<String, Object> rule : rules.entrySet()) {
                            if(rule != null && rule.getKey() != null && rule.getValue() != null) {
                                LinkedTreeMap<String, Object> value = (LinkedTreeMap<String, Object>) rule.getValue();
                                // All five properties (font-family, font-size, color,
                                // background-image, background-color) must be present; a missing
                                // one throws and ends this item's remaining rules.
                                loyalty_button_text.setTypeface(FontManager.getInstance(this).getFont(value.get("font-family").toString()));
                                float fontSize = Float.parseFloat(value.get("font-size").toString());
                                // The size is truncated to a whole number of sp, so 15.7 becomes
                                // 15.
                                loyalty_button_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) fontSize);
                                loyalty_button_text.setTextColor(ColorParser.parseColor(value.get("color").toString()));
                                Drawable drawable = BitmapLoader.getImage(IPConstants.getKeySafely(value.get("background-image").toString()), getActivity());
                                loyalty_button_image.setImageDrawable(drawable);
                                loyalty_button.setBackgroundColor(ColorParser.parseColor(value.get("background-color").toString()));
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    private LinearLayout buildButtonLayout() {
        // Worked example: a 1080 px wide screen at density 3 gives p24dp 72, horizontal padding
        // 288, usableSpace (1080 - 288) / 3 = 264 px and margins of 36 px; each button then takes
        // 264 + 2 * 36 = 336 px, and three take 1008 px, which fits within 1080.
        int widthOfScreen = this.getResources().getDisplayMetrics().widthPixels;
        int p24dp = (int)(24f * getResources().getDisplayMetrics().density);
        // Four 24 dp gaps are reserved across the width before dividing the rest among three
        // buttons.
        int paddingHorizontal = p24dp * 4;
        int usableSpace = (widthOfScreen - paddingHorizontal) / 3;
        int paddingToAssign = (int)(12f * getResources().getDisplayMetrics().density);

        LinearLayout linearLayout = new LinearLayout(this);
        // Width and height are both usableSpace, which makes each button square.
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(usableSpace, usableSpace);
        linearLayoutParams.leftMargin = paddingToAssign;
        linearLayoutParams.topMargin = paddingToAssign;
        linearLayoutParams.rightMargin = paddingToAssign;
        linearLayoutParams.bottomMargin = paddingToAssign;
        linearLayoutParams.gravity = Gravity.CENTER;
        linearLayout.setLayoutParams(linearLayoutParams);
        linearLayout.setGravity(Gravity.CENTER);

        return linearLayout;
    }

    private TextView buildTextView(String title) {
        TextView textView = new TextView(this);
        // The label wraps its text and is centred by the button's own CENTER gravity set in
        // buildButtonLayout.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(layoutParams);
        textView.setGravity(Gravity.CENTER);
        textView.setText(title);

        return textView;
    }

    private void styleLabelWithMap(TextView label, LinkedTreeMap<String, Object> map) {
        // A null label means that button was never built, so its rule is ignored.
        if (label != null && map != null) {
            // All four keys are required; a missing one throws from toString, and
            // styleItemsInView's handler for that item skips its remaining rules.
            label.setBackgroundColor(ColorParser.parseColor(map.get("background-color").toString()));
            label.setTextColor(ColorParser.parseColor(map.get("color").toString()));
            label.setTypeface(FontManager.getInstance(this).getFont(map.get("font-family").toString()));
            // As with the loyalty text, the font size is truncated to whole sp.
            label.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int)Float.parseFloat(map.get("font-size").toString()));
            label.setGravity(Gravity.CENTER);
        }
    }

    private boolean isUserLogged() {
        // "Logged in" means only that a login token is stored.
        return SessionProvider.haveLoginToken(this);
    }

    private void navigateToLoginActivity() {
        // The login activity class is resolved by name through MIAClassFactory and, like the other
        // targets, is opened with isChild set to true.
        Intent loginActivity = new Intent(this, MIAClassFactory.getInstance().getActivityClass("LoginViewController"));
        Utils.copyBundleValue("isChild", true, loginActivity);
        NavigationFactory.getInstance().startActivityAfterPermissionRequests(this, loginActivity);
    }
}
