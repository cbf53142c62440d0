/*
 * Shows a full-screen "no data" placeholder over a list-style screen and hides it again when data
 * arrives. onCreateView builds the view tree: a root container, a white backdrop with an optional
 * background image, and a centred glyph with a localized message. It reads the target and
 * data-source uids, then hides the root. onDataChanged and onMessageRecived later toggle the
 * root's visibility on the UI thread, and onComponentsReady pads it below the bars other
 * components report. Those three methods all dereference container, so onCreateView must run
 * first; tapping the centred content asks the loading view to unlock and the data source to
 * reload.
 */
package com.zentetix.framework.components;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentetix.framework.BitmapLoader;
import com.zentetix.framework.FontManager;
import com.zentetix.framework.IPConstants;
import com.zentetix.framework.R;
import com.zentetix.framework.canttouchthis.CantTouchThisLinearLayout;
import com.zentetix.framework.canttouchthis.CantTouchThisListener;
import com.zentetix.framework.utils.Debug;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.NameValuePair;

public class MIANoDataViewComponent extends MIABaseFragmentComponent{

	/**
	 * Both uids are filled from the component definition in onCreateView and stay null if that
	 * lookup throws.
	 */
	private String targetUid = null;
	private String datasource_uid = null;
	/**
	 * Root view returned by onCreateView; every visibility and padding change targets it, and it
	 * is null until onCreateView runs.
	 */
	private LinearLayout container;


	@Override
	public void applyStyle(HashMap<String, String> styleToApply) {

	}

	@Override
	public boolean canReturnData() {
		return false;
	}

	@Override
	public String getTargetId() {
		// datasource_uid wins over targetUid when both are set, and null is returned when neither
		// is.
		if (datasource_uid != null) {
			return datasource_uid;
		}
		if (targetUid != null) {
			return targetUid;
		}
		return null;
	}

	@Override
	public String onTargetUidRequested() {
		return getTargetId();
	}

	@Override
	public void onDataChanged(String dataSource, DataModel data, boolean loadMore) {
		// The placeholder should show exactly when there is nothing to list: a null model, a null
		// list or a list of size 0 all count as empty.
		final boolean visible = data == null || data.getData() == null || data.getData().size() == 0;

		// The change is posted with runOnUiThread so the view is touched on the main thread
		// whichever thread delivers the data; a finishing activity is skipped.
		if (!getActivity().isFinishing()) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Debug.log("# SETTING NODATADIRECTOR VISIBILITY TO VISIBLE ? " + visible);
					container.setVisibility(visible ? View.VISIBLE : View.GONE);
				}
			});
		}
	}


	@Override
	public void onParamsRequired() {

	}

	@Override
	public void onDataRequired(List<NameValuePair> params, boolean loadMore) {
	}

	@Override
	public void onComponentsReady() {
		Debug.log("# MIANoDataViewComponent.onComponentsReady() !!!");

		// If any step of the bar lookup throws, the padding stays 0 instead of failing the
		// callback.
		int marginTop = 0;
		try {
			marginTop = getTopMargin();
		}
		catch (Exception e) {

		}
		// Each bar reported present adds 56 dp, so a nav bar plus search at density 2.0 gives 112
		// + 112 = 224 px of top padding.
		container.setPadding(0, marginTop, 0, 0);
	}

	@Override
	public DataModel onDataRequestedByComponent(String onComponentId) {
		return null;
	}

	@Override
	public void onRegisterEventListener(String eventName, String targetComponentId, String functionName) {

	}

	@Override
	public void onEventDispatched(String eventName, String targetComponentId, String functionName) {

	}

	@Override
	public Object onMessageRecived(String fromComponentId, String ofType, Object msgObject) {
		// Matching below is case-insensitive, any other trigger event leaves visibility unchanged,
		// and the method always returns null.
		MessageModel messageModel = new MessageModel();
		if (msgObject instanceof MessageModel) {
			messageModel = (MessageModel) msgObject;
		}
		String trigger_event = messageModel.getTrigger_event();
		// An error code and an explicit "nodata" both show the placeholder; only "data" hides it.
		if (trigger_event.equalsIgnoreCase("errorCodeReceived")) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					container.setVisibility(View.VISIBLE);
				}
			});
		}
		else if (trigger_event.equalsIgnoreCase("nodata")) {
			Debug.log("# setting visibility of nodatadirector to VISIBLE");
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					container.setVisibility(View.VISIBLE);
				}
			});
		}
		else if (trigger_event.equalsIgnoreCase("data")) {
			Debug.log("# setting visibility of nodatadirector to GONE");
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					container.setVisibility(View.GONE);
				}
			});
		}
		return null;
	}

	@Override
	public void onUserLogin(HashMap<String, String> arg0) {

	}

	@Override
	public void onUserLogout() {

	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		try {
            this.container = new LinearLayout(getActivity());
            this.container.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            this.container.setOrientation(LinearLayout.VERTICAL);

            // The listener on this layout only writes a log line when fired.
            CantTouchThisLinearLayout layout = new CantTouchThisLinearLayout(getActivity());
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            layout.setBackgroundColor(Color.TRANSPARENT);
            layout.setOnTouchThisListener(new CantTouchThisListener() {
                @Override
                public void onTouchThis() {
                    Debug.log("# touched this layout! you can't touch!");
                }
            });
            this.container.addView(layout);

            // White backdrop filling the layout; it stacks the background image under the centred
            // glyph and message.
            RelativeLayout view = new RelativeLayout(getActivity());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            view.setLayoutParams(layoutParams);
            view.setGravity(Gravity.CENTER);
            view.setBackgroundColor(Color.WHITE);
            layout.addView(view, layoutParams);


            ImageView bg_image = new ImageView(getActivity());
            RelativeLayout.LayoutParams bg_imageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            bg_image.setId(R.id.mia_no_data_director_bg_image);
            bg_image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            bg_image.setTag("bg_image");

            try {
                // Image lookup order: BitmapLoader with the key from IPConstants, then a drawable
                // resource named "bg_image" in the app package; if both yield nothing the
                // ImageView stays empty but visible, and only an exception escaping this block
                // hides it.
                Drawable bmImage = BitmapLoader.getImage(IPConstants.getKeySafely("bg_image"), getActivity());
                if (bmImage == null) {
                    try {
                        // getIdentifier returns 0 for an unknown name, and getDrawable(0) throws
                        // Resources.NotFoundException, which lands in this catch and leaves
                        // bmImage null.
                        int resId = context.getApplicationContext().getResources().getIdentifier("bg_image", "drawable", context.getPackageName());
                        bmImage = context.getResources().getDrawable(resId);
                    } catch (Exception e) {
                        e.printStackTrace();
                        bmImage = null;
                    }
                }

                if (bmImage != null) {
                    bg_image.setImageDrawable(bmImage);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                bg_image.setVisibility(View.GONE);
            }



            view.addView(bg_image, bg_imageParams);






			// Wrap-content box centred in the backdrop; it holds the glyph and message and is the
			// only tap target.
			LinearLayout container2 = new LinearLayout(getContext());
			container2.setOrientation(LinearLayout.VERTICAL);
            container2.setGravity(Gravity.CENTER);
			RelativeLayout.LayoutParams container2Params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			container2Params.addRule(RelativeLayout.CENTER_IN_PARENT, 1);
			view.addView(container2, container2Params);

            TextView no_data_glyph = new TextView(getActivity());
            no_data_glyph.setTextSize(TypedValue.COMPLEX_UNIT_SP, 100);
            no_data_glyph.setTextColor(Color.LTGRAY);
            no_data_glyph.setId(R.id.mia_no_data_director_no_data_glyph);
            // The glyph text from the arguments is drawn in the FontAwesome typeface from
            // FontManager at 100 sp.
            Typeface type = FontManager.getInstance(context).getFont("FontAwesome");
            no_data_glyph.setTypeface(type);
            no_data_glyph.setTag("no_data_glyph");
            no_data_glyph.setText(component.getArgs().getNo_data_glyph());
            no_data_glyph.setGravity(Gravity.CENTER);
            container2.addView(no_data_glyph, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

            // An empty glyph string removes the glyph from layout so the message alone is centred.
            if (no_data_glyph.getText().toString().length() == 0) {
                no_data_glyph.setVisibility(View.GONE);
            }


            TextView no_data_message = new TextView(getActivity());
            no_data_message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            no_data_message.setTextColor(Color.LTGRAY);
            no_data_message.setGravity(Gravity.CENTER);
            no_data_message.setId(R.id.mia_no_data_director_no_data_message);
            no_data_message.setTag("no_data_message");
            // Density is multiplied before the cast to int. At 2.625 this gives 42 px.
            no_data_message.setPadding((int)(getResources().getDisplayMetrics().density * 16), 0, (int)(getResources().getDisplayMetrics().density * 16), 0);
            // The message is a string resource name; try it as is, then without underscores, else show it raw
            String locMsg;
            // getIdentifier returns 0 when no string resource matches and getString(0) throws, so
            // each failed lookup leaves locMsg null; for "no_items" the tries are "no_items" then
            // "noitems".
            try {
                locMsg = getActivity().getResources().getString(context.getApplicationContext().getResources().getIdentifier(component.getArgs().getNo_data_message(), "string", getActivity().getPackageName()));
            }
            catch (Exception e) {
                e.printStackTrace();
                locMsg = null;
            }
            try {
                if (locMsg == null) {
                    try {
                        locMsg = getActivity().getResources().getString(context.getApplicationContext().getResources().getIdentifier(component.getArgs().getNo_data_message().replace("_", ""), "string", getActivity().getPackageName()));
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        locMsg = null;
                    }
                    if (locMsg == null) {
                        // Throwing here reuses the outer catch, which sets the raw argument text
                        // as the message.
                        throw new Exception();
                    }
                }

                no_data_message.setText(locMsg);
            }
            catch (Exception e) {
                e.printStackTrace();
                no_data_message.setText(component.getArgs().getNo_data_message());
            }
            container2.addView(no_data_message, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));



            // A tap first sends an "unlock" map to the component named "loading_view", then a
            // "dataRequested" message with extra info "FALSE" to "data_source".
            container2.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    HashMap<String, String> val = new HashMap<>();
                    val.put("unlock", "unlock");
                    onMessageDispatcherListener.dispatchMessageByComponentName("loading_view", val);

                    MessageModel msg = new MessageModel();
                    msg.setTrigger_event("dataRequested");
                    msg.setExtra_info("FALSE");
                    getMessageDispatcher().dispatchMessageByComponentName("data_source", msg);
                }
            });

            // Styles are bound last because bindStyle finds the glyph and message by id inside
            // container.
            bindStyle(styles);
        }
		catch (Exception e) {
			// Any failure while building is only printed, so container may be partly built or
			// still null.
			e.printStackTrace();
		}

		try {
			// Each uid is read in its own try so a failure reading one does not prevent reading
			// the other.
			targetUid = component.getTarget_uid();
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		try {
            datasource_uid = component.getArgs().getDatasource_uid();
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		Debug.log("# MIANODATADIRECTOR targetUid : " + targetUid);
		Debug.log("# MIANODATADIRECTOR datasource_uid : " + datasource_uid);

        // The placeholder starts hidden and appears only through onDataChanged or a message.
        this.container.setVisibility(View.GONE);

		// container is null here only if building failed before it was assigned; an empty View is
		// returned in that case.
		return this.container == null ? new View(getActivity()) : this.container;
	}

	@Override
	public void onViewCreated(android.view.View view, android.os.Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Readiness is reported from onViewCreated, after container exists, so later callbacks can
		// use it.
		onMIADataDispatcherListener.onComponentReady(component.getUid());
	};

	/**
	 * Handles four keys case-insensitively and ignores all others; a bad entry (unparseable
	 * colour, missing asset font, non-integer size) is printed and skipped without stopping the
	 * loop.
	 */
	private void bindStyle(HashMap<String, Object> styleToApply) {
		if (styleToApply == null || styleToApply.size() == 0)
			return;

		Set<Map.Entry<String,Object>> entries = styleToApply.entrySet();
		for (Map.Entry<String,Object> entry : entries) {
			if (entry.getKey().equalsIgnoreCase("glyph_color")) {
				Debug.log("# setting glyph_color to MIANoDataViewComponent");
				try {
					// Color.parseColor accepts forms such as "#RRGGBB", "#AARRGGBB" or a colour
					// name and throws IllegalArgumentException otherwise.
					int color = Color.parseColor(entry.getValue().toString());
					if (container.findViewById(R.id.mia_no_data_director_no_data_glyph) != null) {
						((TextView)container.findViewById(R.id.mia_no_data_director_no_data_glyph)).setTextColor(color);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			else if (entry.getKey().equalsIgnoreCase("message_color")) {
				Debug.log("# setting message_color to MIANoDataViewComponent");
				try {
					int color = Color.parseColor(entry.getValue().toString());
					if (container.findViewById(R.id.mia_no_data_director_no_data_message) != null) {
						((TextView)container.findViewById(R.id.mia_no_data_director_no_data_message)).setTextColor(color);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			else if (entry.getKey().equalsIgnoreCase("message_font_name")) {
				Debug.log("# setting message_font_name to MIANoDataViewComponent");
				try {
					String fontName = entry.getValue().toString();
					// The font name is treated as a file under assets/fonts, for example
					// "Roboto.ttf" loads "fonts/Roboto.ttf".
					Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/" + fontName);
					if (container.findViewById(R.id.mia_no_data_director_no_data_message) != null) {
						((TextView)container.findViewById(R.id.mia_no_data_director_no_data_message)).setTypeface(tf);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			else if (entry.getKey().equalsIgnoreCase("message_font_size")) {
				Debug.log("# setting message_font_size to MIANoDataViewComponent");
				try {
					// Sizes must be whole numbers of sp, so "20.5" throws NumberFormatException
					// and is skipped.
					int fontSize = Integer.parseInt(entry.getValue().toString());
					if (container.findViewById(R.id.mia_no_data_director_no_data_message) != null) {
						((TextView)container.findViewById(R.id.mia_no_data_director_no_data_message)).setTextSize(TypedValue.COMPLEX_UNIT_SP, (float)fontSize);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Asks three components whether their bar exists and sums 56 dp for each yes; a null reply, a
	 * wrong type or any exception counts as no.
	 */
	private int getTopMargin() {
		boolean hasNavBar = false;
		try {
			MessageModel mm = new MessageModel();
			mm.setTrigger_event("navBarExists");
			hasNavBar = (boolean)getMessageDispatcher().dispatchMessageByComponentName("std_navbar_styler", mm);
		}
		catch (Exception e) {

		}

		boolean hasSearch = false;
		try {
			MessageModel mm = new MessageModel();
			mm.setTrigger_event("searchExists");
			hasSearch = (boolean)getMessageDispatcher().dispatchMessageByComponentName("mia.uicontrol", mm);
		}
		catch (Exception e) {

		}

		boolean hasPagerIndicator = false;
		try {
			MessageModel mm = new MessageModel();
			mm.setTrigger_event("pagerIndicatorExists");
			hasPagerIndicator = (boolean)getMessageDispatcher().dispatchMessageByComponentName("segmented_pager_navigator", mm);
		}
		catch (Exception e) {

		}

		// The cast truncates: at density 2.625, 56 dp is 147.0 px, giving 147, and all three bars
		// give 441.
		int itemHeight = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56, getActivity().getResources().getDisplayMetrics()));
		int totalOffset = 0;
		if (hasNavBar) {
			totalOffset += itemHeight;
		}

		if (hasSearch) {
			totalOffset += itemHeight;
		}

		if (hasPagerIndicator) {
			totalOffset += itemHeight;
		}
		return totalOffset;
	}
}
