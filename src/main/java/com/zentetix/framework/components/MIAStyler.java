/*
 * Applies a map of CSS-like style keys and values to an Android View, changing colors, images,
 * text size and font, alignment, padding, margins, list dividers, text decoration, corner radius
 * and placement in a RelativeLayout. bindStyle walks each map entry, matches its key
 * case-insensitively against the StyleAttributes constants, and applies the value only when the
 * view's type supports it; keys or view types that match nothing are skipped. Alignment strings go
 * through getGravity for content gravity and getRelativeRules for placement, and both use
 * isGravityMatching to accept two-part values in either order. After the loop the whole map goes
 * to MIADrawableFactory, whose drawable, when not null, becomes the final background.
 */
package com.zentetix.framework.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentetix.framework.AwesomeImageView;
import com.zentetix.framework.AwesomeTextView;
import com.zentetix.framework.BitmapLoader;
import com.zentetix.framework.ColorParser;
import com.zentetix.framework.FontManager;
import com.zentetix.framework.IPConstants;
import com.zentetix.framework.ImageManager;
import com.zentetix.framework.MIAImageView;
import com.zentetix.framework.RoundedImageView;
import com.zentetix.framework.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds only static helpers and no fields, so each bindStyle call works purely from its arguments
 * and from the view's current padding and layout params.
 */
public class MIAStyler {

    /**
     * The view is changed in place and the map is only read. Android requires view changes on the
     * thread that owns the view, so callers must invoke this there. Most keys expect String
     * values; padding, margin, font size and radius also take numeric types as noted at each
     * branch.
     */
    public static void bindStyle(Context context, View view, HashMap<String, Object> styles) {
        // Each of the three guards throws its own exception and catches it at once, so nothing
        // reaches the caller: the method just returns and the view is left untouched.
        if(styles == null || styles.size() == 0) {
            try {
                throw new Exception("style item is null or empty , check your configuration");
            } catch (Exception e) {}
            return;
        }

        // Styles are checked first so this message can include the map's contents.
        if(view == null) {
            try {
                throw new Exception("view is null , check your configuration : " + styles.toString());
            } catch (Exception e) {}
            return;
        }

        // The context is needed for dp conversion, fonts, image loading and the final drawable, so
        // without it no key is applied.
        if(context == null) {
            try {
                throw new Exception("activity is null , check your configuration : " + styles.toString());
            } catch (Exception e) {}
            return;
        }

        // HashMap iteration order is not defined, so when several keys set the background
        // (background-color, background-image on a non-ImageView, border-radius) the one handled
        // last wins for now; the factory call after the loop can still replace it.
        for (Map.Entry<String, Object> item : styles.entrySet()) {
            // Keys are compared with compareToIgnoreCase, so "Background-Color" matches too. A
            // null key, which HashMap allows, would make that comparison throw
            // NullPointerException.
            String style_key = item.getKey();
            Object style_value = item.getValue();

            if(style_key.compareToIgnoreCase(StyleAttributes.STYLE_ATTRIBUTE_BACKGROUND_COLOR) == 0) {
                // Non-String values are ignored. getColor falls back to black when the string
                // can't be parsed, so a bad value paints the view black instead of failing.
                if(style_value instanceof String) {
                    String value_s = (String)style_value;
                    int color = getColor(value_s);
                    // A RoundedImageView keeps its current background; every other view gets the
                    // solid color.
                    if(view instanceof  RoundedImageView) {

                    } else {
                        view.setBackgroundColor(color);
                    }


                }
            } else if (style_key.compareToIgnoreCase(StyleAttributes.STYLE_ATTRIBUTE_BACKGROUND_IMAGE) == 0) {
                // Non-String values are ignored. An AwesomeTextView uses the string as its icon;
                // other views load it through BitmapLoader, and an ImageView shows the result as
                // its content while any other view gets it as background. A null drawable leaves
                // the view as it was.
                if(style_value instanceof String) {
                    String value_s = (String)style_value;
                    if(view instanceof AwesomeTextView) {
                        AwesomeTextView awesome = (AwesomeTextView) view;
                        awesome.setIcon(value_s);
                    } else {
                        Drawable drawable = BitmapLoader.getImage(IPConstants.getKeySafely(value_s), context);
                        if(drawable != null && view instanceof ImageView) {
                            ((ImageView)view).setImageDrawable(drawable);
                        } else if(drawable != null) {
                            view.setBackgroundDrawable(drawable);
                        }
                    }
                }
            } else if (style_key.compareToIgnoreCase(StyleAttributes.STYLE_ATTRIBUTE_COLOR) == 0) {
                // Unlike background-color, this parses with ColorParser.parseColor directly,
                // without getColor's black fallback. Views that are neither text nor icon types
                // ignore the key.
                if(style_value instanceof String) {
                    String value_s = (String)style_value;
                    if(view instanceof TextView) {
                        ((TextView)view).setTextColor(ColorParser.parseColor(value_s));
                    } else if(view instanceof EditText) {
                        ((EditText)view).setTextColor(ColorParser.parseColor(value_s));
                    } else if(view instanceof AwesomeTextView) {
                        ((AwesomeTextView) view).setIconColor(ColorParser.parseColor(value_s));
                    } else if(view instanceof Button) {
                        ((Button)view).setTextColor(ColorParser.parseColor(value_s));
                    }
                }
            } else if (style_key.compareToIgnoreCase(StyleAttributes.STYLE_ATTRIBUTE_TINT_COLOR) == 0) {
                // The color is parsed once before the type checks. Text-like views get it as text
                // color (icon color for AwesomeTextView); image views get a SRC_IN color filter,
                // which keeps the image's alpha and paints every visible pixel in the tint color.
                if(style_value instanceof String) {
                    String value_s = (String)style_value;
                    int color = ColorParser.parseColor(value_s);
                    if(view instanceof TextView) {
                        ((TextView)view).setTextColor(color);
                    } else if (view instanceof Button) {
                        ((Button) view).setTextColor(color);
                    } else if(view instanceof EditText) {
                        ((EditText)view).setTextColor(color);
                    } else if(view instanceof AwesomeTextView) {
                        ((AwesomeTextView) view).setIconColor(color);
                    } else if(view instanceof ImageView) {
                        ((ImageView) view).setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
                    } else if(view instanceof AwesomeImageView) {
                        ((AwesomeImageView) view).setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
                    } else if(view instanceof MIAImageView) {
                        ((MIAImageView) view).setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
                    }
                }
            } else if (style_key.compareToIgnoreCase(StyleAttributes.STYLE_ATTRIBUTE_TEXT_FONT_FAMILY) == 0) {
                // An AwesomeTextView takes the value as an icon name through setIcon; a TextView
                // gets the typeface FontManager returns for that name.
                if(style_value instanceof String) {
                    String value_s = (String)style_value;
                    if(view instanceof AwesomeTextView) {
                        ((AwesomeTextView) view).setIcon(value_s);
                    } else if(view instanceof TextView) {
                        ((TextView)view).setTypeface(FontManager.getInstance(context).getFont(value_s));
                    }
                }
            } else if (style_key.compareToIgnoreCase(StyleAttributes.STYLE_ATTRIBUTE_TEXT_ALIGN) == 0) {
                // The string is mapped by getGravity, e.g. "right" gives RIGHT | CENTER_VERTICAL
                // and an unknown value falls back to LEFT | CENTER_VERTICAL.
                if(style_value instanceof String) {
                    String value_s = (String)style_value;
                    if(view instanceof TextView) {
                        ((TextView)view).setGravity(getGravity(value_s));
                    } else if(view instanceof EditText) {
                        ((EditText)view).setGravity(getGravity(value_s));
                    } else if(view instanceof AwesomeTextView) {
                        ((AwesomeTextView) view).setGravity(getGravity(value_s));
                    } else if(view instanceof Button) {
                        ((Button)view).setGravity(getGravity(value_s));
                    }
                }
            } else if (style_key.compareToIgnoreCase(StyleAttributes.STYLE_ATTRIBUTE_CONTENT_HOR_ALIGN) == 0) {
                if(style_value instanceof String) {
                    String hor = (String)style_value;
                    // When both content-align keys hold Strings they are joined with "|" so
                    // getGravity sees one pair, e.g. "left" and "top" give "left|top" and then
                    // LEFT | TOP. Both keys reach this logic during the loop, so gravity is set
                    // twice with the same result.
                    if(styles.containsKey(StyleAttributes.STYLE_ATTRIBUTE_CONTENT_VER_ALIGN) && styles.get(StyleAttributes.STYLE_ATTRIBUTE_CONTENT_VER_ALIGN) instanceof String) {
                        String ver = (String)styles.get(StyleAttributes.STYLE_ATTRIBUTE_CONTENT_VER_ALIGN);
                        if(view instanceof TextView) {
                            ((TextView)view).setGravity(getGravity(hor + "|" + ver));
                        } else if(view instanceof EditText) {
                            ((EditText)view).setGravity(getGravity(hor + "|" + ver));
                        } else if(view instanceof AwesomeTextView) {
                            ((AwesomeTextView) view).setGravity(getGravity(hor + "|" + ver));
                        } else if(view instanceof Button) {
                            ((Button)view).setGravity(getGravity(hor + "|" + ver));
                        }
                    } else {
                        // Alone, the horizontal value goes straight to getGravity, so "left"
                        // becomes LEFT | CENTER_VERTICAL: the vertical part is reset to centered
                        // rather than kept.
                        if(view instanceof TextView) {
                            ((TextView)view).setGravity(getGravity(hor));
                        } else if(view instanceof EditText) {
                            ((EditText)view).setGravity(getGravity(hor));
                        } else if(view instanceof AwesomeTextView) {
                            ((AwesomeTextView) view).setGravity(getGravity(hor));
                        } else if(view instanceof Button) {
                            ((Button)view).setGravity(getGravity(hor));
                        }
                    }
                }
            } else if (style_key.compareToIgnoreCase(StyleAttributes.STYLE_ATTRIBUTE_CONTENT_VER_ALIGN) == 0) {
                if(style_value instanceof String) {
                    String ver = (String)style_value;
                    // Mirrors the horizontal branch; the pair is still built horizontal first, and
                    // getGravity accepts either order anyway.
                    if(styles.containsKey(StyleAttributes.STYLE_ATTRIBUTE_CONTENT_HOR_ALIGN) && styles.get(StyleAttributes.STYLE_ATTRIBUTE_CONTENT_HOR_ALIGN) instanceof String) {
                        String hor = (String)styles.get(StyleAttributes.STYLE_ATTRIBUTE_CONTENT_HOR_ALIGN);
                        if(view instanceof TextView) {
                            ((TextView)view).setGravity(getGravity(hor + "|" + ver));
                        } else if(view instanceof EditText) {
                            ((EditText)view).setGravity(getGravity(hor + "|" + ver));
                        } else if(view instanceof AwesomeTextView) {
                            ((AwesomeTextView) view).setGravity(getGravity(hor + "|" + ver));
                        } else if(view instanceof Button) {
                            ((Button)view).setGravity(getGravity(hor + "|" + ver));
                        }
                    } else {
                        // Alone, "top" gives TOP | CENTER_HORIZONTAL, so the horizontal part is
                        // reset to centered.
                        if(view instanceof TextView) {
                            ((TextView)view).setGravity(getGravity(ver));
                        } else if(view instanceof EditText) {
                            ((EditText)view).setGravity(getGravity(ver));
                        } else if(view instanceof AwesomeTextView) {
                            ((AwesomeTextView) view).setGravity(getGravity(ver));
                        } else if(view instanceof Button) {
                            ((Button)view).setGravity(getGravity(ver));
                        }
                    }
                }
            } else if (style_key.compareToIgnoreCase(StyleAttributes.STYLE_ATTRIBUTE_PADDING_LEFT) == 0) {
                // The int from Utils.parseValueToInt is taken as dp and scaled by the screen
                // density; the cast truncates, e.g. 5 dp at density 1.5 is 7.5 px and becomes 7.
                int padding_left = Utils.parseValueToInt(style_value);
                padding_left = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, padding_left, context.getResources().getDisplayMetrics());
                // The other three sides are read back from the view so only this side changes, and
                // setPadding is skipped when the pixel value already matches.
                if(view.getPaddingLeft() != padding_left) {
                    view.setPadding(padding_left, view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom());
                }
            } else if (style_key.compareToIgnoreCase(StyleAttributes.STYLE_ATTRIBUTE_PADDING_TOP) == 0) {
                int padding_top = Utils.parseValueToInt(style_value);
                padding_top = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, padding_top, context.getResources().getDisplayMetrics());
                if(view.getPaddingTop() != padding_top) {
                    view.setPadding(view.getPaddingLeft(), padding_top, view.getPaddingRight(), view.getPaddingBottom());
                }
            } else if (style_key.compareToIgnoreCase(StyleAttributes.STYLE_ATTRIBUTE_PADDING_RIGHT) == 0) {
                int padding_right = Utils.parseValueToInt(style_value);
                padding_right = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, padding_right, context.getResources().getDisplayMetrics());
                if(view.getPaddingRight() != padding_right) {
                    view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), padding_right, view.getPaddingBottom());
                }
            } else if (style_key.compareToIgnoreCase(StyleAttributes.STYLE_ATTRIBUTE_PADDING_BOTTOM) == 0) {
                // Same dp-to-pixel conversion and single-side update as padding-left; the right
                // and top branches above work the same way.
                int padding_bottom = Utils.parseValueToInt(style_value);
                padding_bottom = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, padding_bottom, context.getResources().getDisplayMetrics());
                if(view.getPaddingBottom() != padding_bottom) {
                    view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), padding_bottom);
                }
            }

            else if (style_key.compareToIgnoreCase(StyleAttributes.STYLE_ATTRIBUTE_MARGIN_LEFT) == 0) {
                // Margins live in the layout params set by the parent, so only views inside a
                // LinearLayout, RelativeLayout or FrameLayout change. Any other params type, or no
                // params yet (null fails every instanceof), leaves the key unapplied.
                int margin_left = Utils.parseValueToInt(style_value);
                margin_left = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, margin_left, context.getResources().getDisplayMetrics());
                if (view.getLayoutParams() instanceof LinearLayout.LayoutParams && ((LinearLayout.LayoutParams) view.getLayoutParams()).leftMargin != margin_left) {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
                    layoutParams.leftMargin = margin_left;
                    // Reassigning the params makes the view request a new layout with the changed
                    // margin; editing the field alone would not trigger one.
                    view.setLayoutParams(layoutParams);
                } else if (view.getLayoutParams() instanceof RelativeLayout.LayoutParams && ((RelativeLayout.LayoutParams) view.getLayoutParams()).leftMargin != margin_left) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                    layoutParams.leftMargin = margin_left;
                    view.setLayoutParams(layoutParams);
                } else if (view.getLayoutParams() instanceof FrameLayout.LayoutParams && ((FrameLayout.LayoutParams) view.getLayoutParams()).leftMargin != margin_left) {
                    FrameLayout.LayoutParams layoutParams  = (FrameLayout.LayoutParams) view.getLayoutParams();
                    layoutParams.leftMargin = margin_left;
                    view.setLayoutParams(layoutParams);
                }
            } else if (style_key.compareToIgnoreCase(StyleAttributes.STYLE_ATTRIBUTE_MARGIN_TOP) == 0) {
                // Same conversion and parent-type checks as margin-left; the equality test in each
                // condition skips the reassignment when the margin is already right.
                int margin_top = Utils.parseValueToInt(style_value);
                margin_top = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, margin_top, context.getResources().getDisplayMetrics());
                if(view.getLayoutParams() instanceof LinearLayout.LayoutParams && ((LinearLayout.LayoutParams)view.getLayoutParams()).topMargin != margin_top) {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)view.getLayoutParams();
                    layoutParams.topMargin = margin_top;
                    view.setLayoutParams(layoutParams);
                } else if(view.getLayoutParams() instanceof RelativeLayout.LayoutParams && ((RelativeLayout.LayoutParams)view.getLayoutParams()).topMargin != margin_top) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)view.getLayoutParams();
                    layoutParams.topMargin = margin_top;
                    view.setLayoutParams(layoutParams);
                } else if (view.getLayoutParams() instanceof FrameLayout.LayoutParams && ((FrameLayout.LayoutParams)view.getLayoutParams()).topMargin != margin_top) {
                    FrameLayout.LayoutParams layoutParams  = (FrameLayout.LayoutParams)view.getLayoutParams();
                    layoutParams.topMargin = margin_top;
                    view.setLayoutParams(layoutParams);
                }
            } else if (style_key.compareToIgnoreCase(StyleAttributes.STYLE_ATTRIBUTE_MARGIN_RIGHT) == 0) {
                int margin_right = Utils.parseValueToInt(style_value);
                margin_right = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, margin_right, context.getResources().getDisplayMetrics());
                if (view.getLayoutParams() instanceof LinearLayout.LayoutParams && ((LinearLayout.LayoutParams) view.getLayoutParams()).rightMargin != margin_right) {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
                    layoutParams.rightMargin = margin_right;
                    view.setLayoutParams(layoutParams);
                } else if (view.getLayoutParams() instanceof RelativeLayout.LayoutParams && ((RelativeLayout.LayoutParams) view.getLayoutParams()).rightMargin != margin_right) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                    layoutParams.rightMargin = margin_right;
                    view.setLayoutParams(layoutParams);
                } else if (view.getLayoutParams() instanceof FrameLayout.LayoutParams && ((FrameLayout.LayoutParams) view.getLayoutParams()).rightMargin != margin_right) {
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
                    layoutParams.rightMargin = margin_right;
                    view.setLayoutParams(layoutParams);
                }
            } else if (style_key.compareToIgnoreCase(StyleAttributes.STYLE_ATTRIBUTE_MARGIN_BOTTOM) == 0) {
                // As with the other sides, an equal margin skips the reassignment and its layout
                // pass.
                int margin_bottom = Utils.parseValueToInt(style_value);
                margin_bottom = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, margin_bottom, context.getResources().getDisplayMetrics());
                if(view.getLayoutParams() instanceof LinearLayout.LayoutParams && ((LinearLayout.LayoutParams)view.getLayoutParams()).bottomMargin != margin_bottom) {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)view.getLayoutParams();
                    layoutParams.bottomMargin = margin_bottom;
                    view.setLayoutParams(layoutParams);
                } else if(view.getLayoutParams() instanceof RelativeLayout.LayoutParams && ((RelativeLayout.LayoutParams)view.getLayoutParams()).bottomMargin != margin_bottom) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)view.getLayoutParams();
                    layoutParams.bottomMargin = margin_bottom;
                    view.setLayoutParams(layoutParams);
                } else if (view.getLayoutParams() instanceof FrameLayout.LayoutParams && ((FrameLayout.LayoutParams)view.getLayoutParams()).bottomMargin != margin_bottom) {
                    FrameLayout.LayoutParams layoutParams  = (FrameLayout.LayoutParams)view.getLayoutParams();
                    layoutParams.bottomMargin = margin_bottom;
                    view.setLayoutParams(layoutParams);
                }
            }
            else if (style_key.compareToIgnoreCase(StyleAttributes.STYLE_ATTRIBUTE_TABLE_SEPARATOR) == 0) {
                // Only the value "none", in any case, on a ListView has an effect: it removes the
                // divider. Any other value or view type leaves the divider as it is.
                if(style_value instanceof String) {
                    String separator = (String)style_value;
                    if(view instanceof ListView) {
                        if (separator.compareToIgnoreCase("none") == 0) {
                            ((ListView) view).setDivider(null);
                        }
                    }
                }
            } else if(style_key.compareToIgnoreCase(StyleAttributes.STYLE_ATTRIBUTE_TEXT_DECORATION) == 0) {
                // Only "underlined" and "line-through", in any case, are recognised. Underline is
                // written as the whole paint-flag value, while line-through is ORed into the flags
                // the view already has.
                if(style_value instanceof String) {
                    String decoration = (String)style_value;
                    if(view instanceof TextView && decoration.compareToIgnoreCase("underlined") == 0) {
                        ((TextView)view).setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
                    } else if(view instanceof EditText && decoration.compareToIgnoreCase("underlined") == 0) {
                        ((EditText)view).setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
                    } else if(view instanceof Button && decoration.compareToIgnoreCase("underlined") == 0) {
                        ((Button)view).setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
                    } else if(view instanceof TextView && decoration.compareToIgnoreCase("line-through") == 0) {
                        ((TextView)view).setPaintFlags(((TextView)view).getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    } else if(view instanceof EditText && decoration.compareToIgnoreCase("line-through") == 0) {
                        ((EditText)view).setPaintFlags(((EditText)view).getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    } else if(view instanceof Button && decoration.compareToIgnoreCase("line-through") == 0) {
                        ((Button)view).setPaintFlags(((Button)view).getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    }
                }
            }
            else if (style_key.compareToIgnoreCase(StyleAttributes.STYLE_ATTRIBUTE_TEXT_FONT_SIZE) == 0) {
                // 14 is used when the value has none of the four handled types. Integer and Double
                // go through their string form, e.g. Integer 18 gives "18" and then 18.0f. A
                // String that is not a number makes Float.parseFloat throw NumberFormatException,
                // which this method does not catch.
                float text_size = 14;
                if(style_value instanceof Integer) {
                    text_size = Float.parseFloat(String.valueOf(style_value));
                } else if (style_value instanceof String) {
                    text_size = Float.parseFloat((String)style_value);
                } else if (style_value instanceof Float) {
                    text_size = ((float)style_value);
                }
                else if (style_value instanceof Double) {
                    text_size = Float.parseFloat(String.valueOf(style_value));
                }

                // Sizes are set in sp, so they scale with the user's font-size setting. An
                // AwesomeTextView gets the size truncated to int through setIconSize, e.g. 15.7
                // becomes 15.
                if(view instanceof TextView) {
                    ((TextView)view).setTextSize(TypedValue.COMPLEX_UNIT_SP, text_size);
                } else if(view instanceof EditText) {
                    ((EditText)view).setTextSize(TypedValue.COMPLEX_UNIT_SP, text_size);
                } else if(view instanceof Button) {
                    ((Button) view).setTextSize(TypedValue.COMPLEX_UNIT_SP, text_size);
                } else if(view instanceof AwesomeTextView) {
                    ((AwesomeTextView) view).setIconSize((int)text_size);
                }
            } else if(style_key.compareToIgnoreCase(StyleAttributes.STYLE_ATTRIBUTE_BORDER_RADIUS) == 0) {
                // Integer or other unhandled types leave the radius at 0. "half_width" and
                // "half_height" are not computed from the view's size; both map to the fixed
                // radius 999. Other strings are parsed with Float.parseFloat and throw if not
                // numeric.
                float radius = 0;
                if(style_value instanceof String) {
                    if(style_value.toString().equalsIgnoreCase("half_width") || style_value.toString().equalsIgnoreCase("half_height")) {
                        radius = 999;
                    } else {
                        radius = Float.parseFloat((String)style_value);
                    }

                } else if (style_value instanceof Float) {
                    radius = ((float)style_value);
                }
                else if (style_value instanceof Double) {
                    radius = Float.parseFloat(String.valueOf(style_value));
                }

                // A RoundedImageView keeps its background; for any other view the new drawable
                // replaces whatever background the loop or layout had set.
                if(view instanceof RoundedImageView) {

                } else {
                    Drawable backgroundRadius = getBackgroundRadius(radius);
                    // setBackground exists from API 16 (JELLY_BEAN); older devices use
                    // setBackgroundDrawable, which sets the same background.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        view.setBackground(backgroundRadius);
                    } else {
                        view.setBackgroundDrawable(backgroundRadius);
                    }

                }


            } else if(style_key.compareToIgnoreCase(StyleAttributes.STYLE_ATTRIBUTE_GRAVITY) == 0) {
                // Applied only when the value is a String and the view sits in a RelativeLayout;
                // under other parents the key is ignored. The rules are added to those already in
                // the params, and this code removes none.
                if(style_value instanceof String && view.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                    String value_s = (String)style_value;
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)view.getLayoutParams();
                    int[] rules = getRelativeRules(value_s);
                    for (int rule : rules) {
                        params.addRule(rule);
                    }
                    // Only image views get setLayoutParams called again; other views keep the same
                    // params object, now holding the new rules, which the parent reads at its next
                    // layout.
                    if (view instanceof ImageView
                            || view instanceof AwesomeImageView
                            || view instanceof MIAImageView) {
                        view.setLayoutParams(params);
                    }
                }
            }
        }

        // Runs after the loop so the factory's drawable, when not null, overrides any background
        // set above. It gets the whole map, including keys the loop has no branch for, such as
        // border-width and border-color.
        Drawable background = MIADrawableFactory.getDrawable(context, styles);
        if(background != null) {
            view.setBackgroundDrawable(background);
        }
    }

    /**
     * Builds a shape whose corners are rounded by radius pixels, e.g. 8 gives 8 px corners. No
     * fill color or stroke is set here.
     */
    private static Drawable getBackgroundRadius(float radius) {
        GradientDrawable ret = new GradientDrawable();
        ret.setCornerRadius(radius);
        return ret;
    }

    /**
     * Maps an alignment string to RelativeLayout rule verbs that are added without an anchor view.
     * Null, empty or unmatched strings all give ALIGN_PARENT_LEFT plus CENTER_VERTICAL. Example:
     * "bottom-right" matches isGravityMatching(alignment, "right", "bottom") and gives
     * ALIGN_PARENT_RIGHT and ALIGN_PARENT_BOTTOM.
     */
    private static int[] getRelativeRules(String alignment) {
        int[] rules = null;

        if(alignment == null || alignment.length() == 0) {
            rules = new int[] {RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.CENTER_VERTICAL};
        } else {
            // A single word fixes one axis and centers the other, e.g. "top" pins to the parent's
            // top and centers horizontally.
            if(alignment.equalsIgnoreCase("left")) {
                rules = new int[] {RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.CENTER_VERTICAL};
            } else if(alignment.equalsIgnoreCase("right")) {
                rules = new int[] {RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.CENTER_VERTICAL};
            } else if(alignment.equalsIgnoreCase("top")) {
                rules = new int[] {RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.ALIGN_PARENT_TOP};
            } else if(alignment.equalsIgnoreCase("bottom")) {
                rules = new int[] {RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.ALIGN_PARENT_BOTTOM};
            } else if(alignment.equalsIgnoreCase("center")
                    || isGravityMatching(alignment,"center","center")
                    || isGravityMatching(alignment,"center_horizontal","center_vertical")
                    ) {
                // "center", "center_center" and "center_vertical|center_horizontal" all end here
                // as the single CENTER_IN_PARENT rule.
                rules = new int[] {RelativeLayout.CENTER_IN_PARENT};
            }
            else if(
                    isGravityMatching(alignment, "left", "center") || isGravityMatching(alignment, "left", "center_vertical")
                    ) {
                rules = new int[] {RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.CENTER_VERTICAL};
            }
            else if(
                    isGravityMatching(alignment, "right", "center") || isGravityMatching(alignment, "right", "center_vertical")
                    ) {
                rules = new int[] {RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.CENTER_VERTICAL};
            }
            else if(isGravityMatching(alignment, "left","top")) {
                rules = new int[] {RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.ALIGN_PARENT_TOP};
            } else if(isGravityMatching( alignment, "right","top")) {
                rules = new int[] {RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.ALIGN_PARENT_TOP};
            } else if(isGravityMatching(alignment, "left","bottom")) {
                rules = new int[] {RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.ALIGN_PARENT_BOTTOM};
            } else if(isGravityMatching(alignment, "right","bottom")) {
                rules = new int[] {RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.ALIGN_PARENT_BOTTOM};
            } else if(
                    isGravityMatching( alignment,"center","top") ||  isGravityMatching( alignment,"center_horizontal","top")
                    ) {
                // Both "center" and "center_horizontal" are accepted as the horizontal part when
                // paired with top or bottom.
                rules = new int[] {RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.ALIGN_PARENT_TOP};
            } else if(
                    isGravityMatching(alignment, "center","bottom") || isGravityMatching(alignment, "center_horizontal","bottom")
                    ) {
                rules = new int[] {RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.ALIGN_PARENT_BOTTOM};
            } else {
                // Unmatched strings get the same rules as an empty one.
                rules = new int[] {RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.CENTER_VERTICAL};
            }
        }
        return rules;
    }

    /**
     * Uses the same vocabulary as getRelativeRules but returns Gravity flags for content inside
     * the view. The starting value LEFT | CENTER_VERTICAL is also what null, empty or unmatched
     * input such as "middle" returns. Example: "top|right" matches the right/top pair and gives
     * RIGHT | TOP.
     */
    private static int getGravity(String alignment) {
        int gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;

        if(alignment == null || alignment.length() == 0) {
            gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        } else {
            if(alignment.equalsIgnoreCase("left")) {
                gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
            } else if(alignment.equalsIgnoreCase("right")) {
                gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
            } else if(alignment.equalsIgnoreCase("top")) {
                gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            } else if(alignment.equalsIgnoreCase("bottom")) {
                gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            } else if(alignment.equalsIgnoreCase("center")
                    || isGravityMatching(alignment,"center","center")
                    || isGravityMatching(alignment,"center_horizontal","center_vertical")
                    ) {
                gravity = Gravity.CENTER;
            } else if(isGravityMatching(alignment, "left","center") || isGravityMatching(alignment, "left","center_vertical")) {
                gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
            } else if(isGravityMatching(alignment, "right","center") || isGravityMatching(alignment, "right","center_vertical")) {
                gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
            } else if(isGravityMatching(alignment, "left","top")) {
                gravity = Gravity.LEFT | Gravity.TOP;
            } else if(isGravityMatching(alignment,"right","top")) {
                gravity = Gravity.RIGHT | Gravity.TOP;
            } else if(isGravityMatching(alignment,"left","bottom")) {
                gravity = Gravity.LEFT | Gravity.BOTTOM;
            } else if(isGravityMatching(alignment,"right","bottom")) {
                gravity = Gravity.RIGHT | Gravity.BOTTOM;
            } else if(
                    isGravityMatching(alignment, "center","top") || isGravityMatching(alignment, "center_horizontal","top")
                    ) {
                gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            } else if(
                    isGravityMatching(alignment, "center","bottom") ||  isGravityMatching(alignment, "center_horizontal","bottom")
                    ) {
                gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            }
        }

        return gravity;
    }

    // Accepts both orders of the two parts, joined by "_", "-" or "|".
    private static boolean isGravityMatching(String alignment, String grH, String grV) {
        // Comparison ignores case. With "left" and "top", the values "Left-Top", "top|left" and
        // "TOP_LEFT" match, while "left top" or "lefttop" do not.
        return alignment.equalsIgnoreCase(grH+"_"+grV) ||
                alignment.equalsIgnoreCase(grH+"-"+grV) ||
                alignment.equalsIgnoreCase(grH+"|"+grV) ||
                alignment.equalsIgnoreCase(grV+"_"+grH) ||
                alignment.equalsIgnoreCase(grV+"-"+grH) ||
                alignment.equalsIgnoreCase(grV+"|"+grH)
                ;
    }

    /**
     * Loads a named image through ImageManager.getImageF and wraps it in a BitmapDrawable. Any
     * exception while wrapping leaves ret null, so the caller gets null rather than an exception.
     */
    private static Drawable getImage(Context context, String image) {
        Drawable ret;
        ImageManager im = new ImageManager(context);
        Bitmap background = im.getImageF(image);
        ret = null;
        try {
            ret = new BitmapDrawable(background);
        } catch (Exception ex) {

        }
        return ret;
    }



    /**
     * Starts from Color.BLACK and keeps it when ColorParser.parseColor throws, so background-color
     * never fails on a bad string.
     */
    private static int getColor(String value) {
        int ret;

        ret = Color.BLACK;
        try {

            ret = ColorParser.parseColor(value);
        } catch (Exception ex) {

        }


        return ret;
    }


    /**
     * Style keys that bindStyle compares without regard to case. hover-background-color,
     * border-width and border-color have no branch in its loop; they reach the drawable factory
     * only through the map passed after the loop.
     */
    public class StyleAttributes {

        public static final String STYLE_ATTRIBUTE_BACKGROUND_COLOR_PRESSED = "hover-background-color";
        public static final String STYLE_ATTRIBUTE_BACKGROUND_COLOR = "background-color";
        public static final String STYLE_ATTRIBUTE_COLOR = "color";
        public static final String STYLE_ATTRIBUTE_TINT_COLOR = "tint-color";
        public static final String STYLE_ATTRIBUTE_TEXT_FONT_SIZE = "font-size";
        public static final String STYLE_ATTRIBUTE_TEXT_ALIGN = "text-align";
        public static final String STYLE_ATTRIBUTE_CONTENT_HOR_ALIGN = "content-horizontal-align";
        public static final String STYLE_ATTRIBUTE_CONTENT_VER_ALIGN = "content-vertical-align";
        public static final String STYLE_ATTRIBUTE_TABLE_SEPARATOR = "table-separator";
        public static final String STYLE_ATTRIBUTE_PADDING_LEFT = "padding-left";
        public static final String STYLE_ATTRIBUTE_PADDING_TOP = "padding-top";
        public static final String STYLE_ATTRIBUTE_PADDING_RIGHT = "padding-right";
        public static final String STYLE_ATTRIBUTE_PADDING_BOTTOM = "padding-bottom";
        public static final String STYLE_ATTRIBUTE_MARGIN_LEFT = "margin-left";
        public static final String STYLE_ATTRIBUTE_MARGIN_TOP = "margin-top";
        public static final String STYLE_ATTRIBUTE_MARGIN_RIGHT = "margin-right";
        public static final String STYLE_ATTRIBUTE_MARGIN_BOTTOM = "margin-bottom";
        public static final String STYLE_ATTRIBUTE_BACKGROUND_IMAGE = "background-image";
        public static final String STYLE_ATTRIBUTE_BORDER_WIDTH = "border-width";
        public static final String STYLE_ATTRIBUTE_BORDER_RADIUS = "border-radius";
        public static final String STYLE_ATTRIBUTE_BORDER_COLOR = "border-color";
        public static final String STYLE_ATTRIBUTE_TEXT_FONT_FAMILY = "font-family";

        /**
         * "gravity" places the view itself within a RelativeLayout parent, while text-align and
         * the content-align keys set the gravity of the content inside the view.
         */
        public static final String STYLE_ATTRIBUTE_GRAVITY = "gravity";
        public static final String STYLE_ATTRIBUTE_TEXT_DECORATION = "text-decoration";

    }
}
