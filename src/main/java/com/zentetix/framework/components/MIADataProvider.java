/*
 * Turns rows of a DataModel into filled list-cell views. Each row is a map whose "binder_name"
 * selects a BinderModel. Its template picks the layout, and its descriptors map row fields onto
 * child views by tag or id name. An adapter asks getItemViewType or getItemViewTemplate for the
 * layout, then bindViewHolder fills the inflated view by formatting strings, numbers, dates,
 * images and currencies. Database customizations and template style rules are then applied through
 * MIAStyler. Rows whose "uniqueid" equals the load-more or header sentinel are handled apart,
 * header rows by the provider set with setListHeaderDataProvider.
 */
package com.zentetix.framework.components;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.internal.LinkedTreeMap;
import com.zentetix.framework.LazyImageView;
import com.zentetix.framework.MIAImageView;
import com.zentetix.framework.MemCacheableImageView;
import com.zentetix.framework.PathManager;
import com.zentetix.framework.R;
import com.zentetix.framework.UrlsFactory;
import com.zentetix.framework.Utils;
import com.zentetix.framework.utils.Debug;
import com.zentetix.framework.utils.HashMapUtils;
import com.zentetix.framework.utils.LocaleUtils;
import com.zentetix.framework.utils.StringUtils;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class MIADataProvider {

	/**
	 * Fallback id that getItemId uses for rows without a non-empty "uniqueid"; it is parsed as
	 * hexadecimal like any other id.
	 */
	public static final String CATEGORIES_VIEW_ALL_ITEM_UNIQUE_ID = "3B9ACA01";
	/**
	 * Descriptor type names, compared case-insensitively in bindViewHolder; image_cdn also
	 * rewrites the URL through UrlsFactory, and bundle_image is bound like image.
	 */
	private static final String TYPE_STRING = "string";
	private static final String TYPE_NUMBER = "number";
	private static final String TYPE_IMAGE = "image";
	private static final String TYPE_IMAGE_CDN = "image_cdn";
	private static final String TYPE_BUNDLE_IMAGE = "bundle_image";
	private static final String TYPE_DATE = "date";
	private static final String TYPE_CURRENCY = "currency";
	
	private Activity context = null;
	private DataModel model = null;
	private BinderModel[] bindings = null;
	private ComponentWrapper.ComponentModel component = null;
	/**
	 * Customizations applied to every bound cell before the template style rules.
	 */
	private HashMap<String, Object> database_style = new HashMap<String, Object>();
	/**
	 * Rules used only when the style found for the component and template has no rules of its own.
	 */
	private HashMap<String, Object> default_style = new HashMap<String, Object>();
	/**
	 * Style sets searched by component uid and template; when null or empty, bindViewHolder
	 * replaces this field with the model's styles, and the replacement stays.
	 */
	private HashMap<String, Object>[] styles = null;
	/**
	 * When true, the load-more and header sentinel checks are skipped, so every row goes through
	 * its binder.
	 */
	private boolean childDataProvider = false;
	
	/**
	 * Provider that types and binds rows carrying the header sentinel id; it must be set before
	 * such rows reach this provider, because they are passed to it directly.
	 */
	private MIADataProvider listHeaderDataProvider;
	
	public MIADataProvider(Activity context, DataModel model, BinderModel[] bindings, ComponentWrapper.ComponentModel component,
			HashMap<String, Object> database_style, HashMap<String, Object> default_style, HashMap<String, Object>[] styles, boolean childDataProvider) {
		super();
		this.context = context;
		this.model = model;
		this.bindings = bindings;
		this.component = component;
		// Only a non-null map replaces the empty default, so database_style is never null after
		// construction.
		if(database_style!=null)
			this.database_style = database_style;
		this.default_style = default_style;
		this.styles = styles;
		// Without local bindings the model's bindings are copied in, so later lookups search them
		// first.
		if(bindings==null || bindings.length==0)
			if(model!=null)
				this.bindings = model.getBindings();
		this.childDataProvider = childDataProvider;
	}
	
	@SuppressWarnings("unchecked")
	public HashMap<String, Object> getDataByPosition(int position){
		// Returns null for a missing model or data list, an empty list, or a position past the
		// end; a negative position is not checked and reaches get.
		if(model == null || model.getData() == null || model.getData().size() == 0 || position > model.getData().size()-1)
			return null;
		return model.getData().get(position);
	}
	
	/**
	 * Stable id from the row's "uniqueid" read as hexadecimal, e.g. "1A" gives 26; an absent or
	 * empty id uses the fallback constant, and any failure, such as a bad position, yields -1.
	 */
	public long getItemId(int position) {
		long ret = -1;
		try {
			@SuppressWarnings("unchecked")
			HashMap<String, Object> item = model.getData().get(position);
			String uniqueId = null;
			if(item.containsKey("uniqueid"))
				uniqueId = item.get("uniqueid").toString();
			
			if(uniqueId==null || uniqueId.length()==0)
				uniqueId = CATEGORIES_VIEW_ALL_ITEM_UNIQUE_ID;
	
			ret = transformStringId(uniqueId);
		}
		catch(Exception e) {}
		return ret;
	}
	
	// Parses a hexadecimal unique id, -1 if it is not valid
	public long transformStringId(String uniqueId) {
		long ret = -1;
		try {
			// Radix 16 accepts an optional sign and values within long range; "ffffffffffffffff"
			// overflows, throws, and leaves -1.
			ret = Long.parseLong(uniqueId, 16); 
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * Layout id for a row: the load-more footer, the header provider's answer, or the binder
	 * template looked up by name as a layout, e.g. template "CellTmplA" looks up layout
	 * "celltmpla". Any exception inside leaves -1 and selects celltmplbase; this includes a null
	 * row or a row without a String "uniqueid".
	 */
	public int getItemViewType(int position) {
		int ret = -1;
		try {
			if(!childDataProvider && ((String) getDataByPosition(position).get("uniqueid")).equalsIgnoreCase(MIALoadMoreComponent.unique_id))
				ret = R.layout.load_more_footer;
			else if(!childDataProvider && ((String) getDataByPosition(position).get("uniqueid")).equalsIgnoreCase(MIARecyclerViewHeaderComponent.unique_id)) //header
				return listHeaderDataProvider.getItemViewType(position);
			else {
				String templateName = (String) getDataByPosition(position).get("binder_name");
				BinderModel binding = getBindingModelByName(bindings, templateName);
				// Only a non-empty template changes ret; a binding with no template, or a null
				// binding that throws, keeps -1 and thus the base layout.
				if(binding.getTemplate()!=null && binding.getTemplate().length()>0) {
					templateName = binding.getTemplate().toLowerCase(LocaleUtils.getInstance().getLocale(context));
					ret = context.getApplicationContext().getResources().getIdentifier(templateName,
                            "layout", context.getPackageName());
				}
			}
		} catch (Exception e) {}
		
		if(ret==-1) {
			ret = R.layout.celltmplbase;
		}
		return ret;
	}
	
	/**
	 * Same row classification as getItemViewType, but returns a name with underscores removed:
	 * "Cell_Tmpl_A" becomes "celltmpla", the footer becomes "loadmorefooter", and "celltmplbase"
	 * is used when nothing is found.
	 */
	public String getItemViewTemplate(int position) {
		String ret = null;
		try {
			if(!childDataProvider && ((String) getDataByPosition(position).get("uniqueid")).equalsIgnoreCase(MIALoadMoreComponent.unique_id))
				ret = "load_more_footer";
			else if(!childDataProvider && ((String) getDataByPosition(position).get("uniqueid")).equalsIgnoreCase(MIARecyclerViewHeaderComponent.unique_id)) //header
				return listHeaderDataProvider.getItemViewTemplate(position);
			else {
				String templateName = (String) getDataByPosition(position).get("binder_name");
				BinderModel binding = getBindingModelByName(bindings, templateName);
				if(binding.getTemplate()!=null && binding.getTemplate().length()>0) 
					ret = binding.getTemplate().toLowerCase(LocaleUtils.getInstance().getLocale(context));
			}
		} catch (Exception e) {}
		
		
		if(ret!=null && ret.length()>0)
			ret = ret.replace("_", "");
		
		if(ret==null) {
			ret = "celltmplbase";
		}
		return ret;
	}
	
	@SuppressWarnings("unchecked")
	public void bindViewHolder(View view, int position) {
		if(view==null) return;
		
		HashMap<String, Object> dataModel = getDataByPosition(position);
		
		//FOOTER
		try {
			// Load-more rows only get their spinner tinted with the accent color. A row without a
			// String "uniqueid" throws here, is logged, and continues as a normal row.
			if(!childDataProvider && ((String) getDataByPosition(position).get("uniqueid")).equalsIgnoreCase(MIALoadMoreComponent.unique_id)) {
				((ProgressBar) view.findViewById(R.id.load_more_progressBar)).getIndeterminateDrawable().setColorFilter(
					      new PorterDuffColorFilter(view.getResources().getColor(R.color.zentetix_color_accent), PorterDuff.Mode.SRC_IN));
					  return;
			}
			else if(!childDataProvider && ((String) getDataByPosition(position).get("uniqueid")).equalsIgnoreCase(MIARecyclerViewHeaderComponent.unique_id)) { //header
				listHeaderDataProvider.bindViewHolder(view, position);
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}


		BinderModel binding = null;
		try {
			// A null row makes this lookup throw, which leaves binding null, so nothing is bound
			// or styled.
			binding = getBindingModelByName(bindings, (String) dataModel.get("binder_name"));
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		if(binding==null) return;
		
		BinderModel.Descriptor[] descriptors = binding.getDescriptor();
		if(descriptors==null) return;
		
		String templateName = null;
		if(binding.getTemplate()!=null && binding.getTemplate().length()>0) {
			templateName = binding.getTemplate().toLowerCase(LocaleUtils.getInstance().getLocale(context));
		}
		Debug.log("# MIADATAPROVIDER: template requested is : "+templateName);
		
		// Without a template nothing is bound or styled, because the template name also keys the
		// style lookup.
		if(templateName==null) return;
		
		for (BinderModel.Descriptor descriptor : descriptors) { //PARSE EACH BINDER FOR DESCRIPTORS
			String type = descriptor.getType();
			String field = descriptor.getField();
			String target = descriptor.getTarget();
			String format = descriptor.getFormat();
			HashMap<String, Object> args = descriptor.getArgs();
			
			// A target is found by view tag first, then by an id resource of the same name, so a
			// descriptor target may be either.
			View target_view = view.findViewWithTag(target);
			if(target_view==null) {
				int viewId = context.getApplicationContext().getResources().getIdentifier(target,
                        "id", context.getPackageName());
				target_view = (View) view.findViewById(viewId);
			}
			
			if(target_view!=null) {
				try
				{	
					// Only the template named headertmplhr0 dumps its descriptor args through
					// HashMapUtils.
					if(templateName.equalsIgnoreCase("headertmplhr0"))
						HashMapUtils.printObjectHashMap(args);
					
					// An args "type" of distance forces the number path whatever the descriptor
					// type. Types matching no branch are ignored, and an exception in one
					// descriptor is logged without stopping the rest.
					if(type.compareToIgnoreCase(TYPE_NUMBER)==0 || (args!=null && args.containsKey("type") && args.get("type")!=null && args.get("type").toString().equalsIgnoreCase("distance"))) //number
					{
						getNumberBinding(dataModel, field, target_view);
					}
					else if(type.compareToIgnoreCase(TYPE_STRING)==0) //string
					{
						getStringBinding(dataModel, args, field, target_view);
					}
					else if(type.compareToIgnoreCase(TYPE_DATE)==0) //date
					{
						getDateBinding(dataModel, args, field, format, target_view);
					}
					else if(type.compareToIgnoreCase(TYPE_IMAGE)==0 || type.compareToIgnoreCase(TYPE_IMAGE_CDN)==0 || type.compareToIgnoreCase(TYPE_BUNDLE_IMAGE)==0) //image
					{
						getImageBinding(dataModel, args, type, field, target_view);
					}
					else if(type.compareToIgnoreCase(TYPE_CURRENCY)==0) //currency
					{
						getCurrencyBinding(dataModel, args, type, field, target_view);
					}
				}
				catch(Exception e) {e.printStackTrace();}
			}
		}
		
		//select STYLE TO APPLY
		
		LinkedTreeMap<String, Object> styleRules = new LinkedTreeMap<String, Object>();
		
		// The fallback is written into the field, so later binds reuse the model's styles without
		// checking again.
		if(styles==null || styles.length==0)
			styles = model.getStyles();
		
		try {
			// A missing style, or one without a "rules" map, throws or yields null and drops to
			// default_style below.
			HashMap<String, Object> style = Utils.getStyle(component.getUid(), templateName, styles);
			styleRules = (LinkedTreeMap<String, Object>) style.get("rules");				
		}
		catch(Exception e) {e.printStackTrace();}
		
		// Template rules and default_style are not merged: the default is used only when the
		// template rules are absent or empty.
		if(styleRules==null || styleRules.entrySet()==null || styleRules.entrySet().size()==0)
			styleRules = Utils.parseHashMapToLinkedTreeMap(default_style);

		//APPLY CUSTOMIZATIONS
		applyStylesFromLinkedTreeMap(Utils.parseHashMapToLinkedTreeMap(database_style), view); //CUSTOMIZATIONS FROM DATABASE TO VIEW
		
		//APPLY STYLES
		applyStylesFromLinkedTreeMap(styleRules, view); //APPLY FINAL STYLES TO VIEW
	}
	
	/**
	 * Applies each rule to the view its key names. The key "#" means the cell itself, preferring a
	 * child tagged "boxView", and any other key is a view tag inside the cell. Each rule value is
	 * cast to a LinkedTreeMap, so a value of another type throws a ClassCastException out of
	 * bindViewHolder.
	 */
	private void applyStylesFromLinkedTreeMap(LinkedTreeMap<String, Object> rules, View view) {
		
		//PARSE RULES	
		if(rules!=null && rules.entrySet()!=null && rules.entrySet().size()>0) {
			for (Map.Entry<String, Object> rule : rules.entrySet()) {
				// Entries with a null key or value are skipped.
				if(rule.getKey()==null || rule.getValue()==null) continue;
				
				@SuppressWarnings("unchecked")
				LinkedTreeMap<String, Object> ruleStyles = (LinkedTreeMap<String, Object>) rule.getValue();
				
				if(rule.getKey()!=null && rule.getKey().compareToIgnoreCase("#")==0) {
					View view_child = view.findViewWithTag("boxView");
					
					if(view_child!=null) {
						MIAStyler.bindStyle(context, view_child, Utils.parseLinkedTreeMapToHashMap(ruleStyles));
					}
					else {
						MIAStyler.bindStyle(context, view, Utils.parseLinkedTreeMapToHashMap(ruleStyles));
					}
				}
				else 
				{
					// If no view carries this tag, MIAStyler receives null.
					View view_child = view.findViewWithTag(rule.getKey());
					MIAStyler.bindStyle(context, view_child, Utils.parseLinkedTreeMapToHashMap(ruleStyles));
				}
			}
		}
	}
	

	//BINDINGS TYPES
	
	private void getStringBinding(HashMap<String, Object> dataModel, HashMap<String, Object> args, String field, View target_view) {
		// The row's non-empty value, else a non-empty args "default"; a String under the same
		// field in args "data" then overwrites either.
		String fieldValue = "";
		
		// Only a non-empty String row value counts; numbers and other types fall through to the
		// default.
		if(dataModel.get(field) instanceof String && dataModel.get(field)!=null && ((String)dataModel.get(field)).length()>0)
			fieldValue = (String)dataModel.get(field);
		
		if(fieldValue.length()==0 && args!=null && args.get("default")!=null && ((String)args.get("default")).length()>0)
			fieldValue = (String)args.get("default");

		if(args!=null && args.containsKey("data")) {
			@SuppressWarnings("unchecked")
			HashMap<String, Object> data = (HashMap<String, Object>) args.get("data");
			if(data!=null && data.containsKey(field) && data.get(field) instanceof String)
				fieldValue = (String) data.get(field);
		}
			
		String squidValue = fieldValue;
		// A value recognised by MIASquid is resolved through get; if that returns it unchanged,
		// getContext is tried instead.
		if(MIASquid.isSquid(squidValue)) {
			fieldValue = MIASquid.get(context, squidValue);
			if(fieldValue.equalsIgnoreCase(squidValue))
				fieldValue = MIASquid.getContext(context, fieldValue);
		}
		
		// For the "icon" field the length picks the helper: lengths 3 and 6 use their own helpers,
		// 4 uses getIconCharacter, and 5 drops the first character before getIconCharacter. The
		// result is HTML-decoded into glyph text, and other lengths stay as they are.
		if(field.equalsIgnoreCase("icon")) {
			if(fieldValue.length()==3)
				fieldValue = Html.fromHtml(Utils.getIconChars(fieldValue)).toString();
			else if(fieldValue.length()==4)
				fieldValue = Html.fromHtml(Utils.getIconCharacter(fieldValue)).toString();
			else if(fieldValue.length()==5)
				fieldValue = Html.fromHtml(Utils.getIconCharacter(fieldValue.substring(1))).toString();
			else if(fieldValue.length()==6) 
				fieldValue = Html.fromHtml(Utils.getIconChar(fieldValue)).toString();
		}
		
		try {
			// A non-zero numeric "localize" flag swaps the value for the string resource named by
			// its normalized form. Null args, a missing or non-numeric flag, or an absent resource
			// throws and keeps the current value.
			if(Float.parseFloat(args.get("localize").toString())!=0)
				fieldValue = context.getResources().getString(context.getResources().getIdentifier(StringUtils.normalizeForLocalization(fieldValue),
						"string", context.getPackageName()));
		}
		catch(Exception e) {}
		
		try {
			// Same flag rule for "uppercase", which follows the default locale's case rules.
			if(Float.parseFloat(args.get("uppercase").toString())!=0)
				fieldValue = fieldValue.toUpperCase();
		}
		catch(Exception e) {}
		
		// An empty result hides the target whatever its class; a non-empty one is shown only on
		// text views.
		if(fieldValue!=null && fieldValue.length()==0)
			target_view.setVisibility(View.GONE);
		else if(target_view instanceof TextView) {		
			target_view.setVisibility(View.VISIBLE);
			((TextView) target_view).setText(fieldValue);
			

		} else if (target_view instanceof Button) {
                target_view.setVisibility(View.VISIBLE);
                ((Button) target_view).setText(fieldValue);
        }

	}
	/**
	 * Only TextView targets are bound. A Double is truncated toward zero, so 12.7 shows "12", and
	 * a String has each ".0" replaced by a space.
	 */
	private void getNumberBinding(HashMap<String, Object> dataModel, String field, View target_view) {
		if(target_view instanceof TextView) {
			String fieldValue = "";
			
			if(dataModel.get(field) instanceof String)
			{
				fieldValue = ((String)dataModel.get(field)).replaceAll("\\.0", " ");
			}
			
			if(dataModel.get(field) instanceof Double) {
				Double val_d = (Double)dataModel.get(field);
				fieldValue = String.valueOf(val_d.intValue());
			}
			
			// For the "distance" field the text gets two decimals and a Km suffix: 3 gives "3.00
			// Km", and because a Double was already truncated, 3.7 also gives "3.00 Km". Zero and
			// unparsable text become null, which hides the view.
			if(field.equals("distance")) {
				try {
					double raw = Double.parseDouble(fieldValue);
					DecimalFormat df = new DecimalFormat("0.00");
					fieldValue = df.format(raw) + " Km";
					// Both separators are checked because DecimalFormat follows the default
					// locale, which may print a comma.
					if(fieldValue.equalsIgnoreCase("0.00 Km") || fieldValue.equalsIgnoreCase("0,00 Km"))
						fieldValue = null;
				}
				catch(Exception e) {
					fieldValue = null;
				}
				Debug.log("# FOUND DISTANCE : "+dataModel.get(field)+", PARSED LIKE : "+fieldValue);
				
			}
			
			if(fieldValue!=null && fieldValue.length()!=0) {
				target_view.setVisibility(View.VISIBLE);
				((TextView) target_view).setText(fieldValue);
			}
			else
				target_view.setVisibility(View.GONE);
		}
	}
	/**
	 * Numeric values are Unix seconds multiplied by 1000, whether they come as Long, Double or a
	 * digit String; e.g. 86400 is one day after the epoch. Any other String is read as yyyy-MM-dd
	 * and re-rendered in the format, or shown raw if that parse fails.
	 */
	private void getDateBinding(HashMap<String, Object> dataModel,
			HashMap<String, Object> args, String field, String format,
			View target_view) {

		// The descriptor format is kept unless it is null or at most one character long; then args
		// "input_format" replaces it.
		if(args!=null && args.containsKey("input_format") && args.get("input_format")!=null && (format==null || format.length()<=1))
			format = args.get("input_format").toString();
		
		if(target_view instanceof TextView) {
			//fetch value
			Long fieldValue = Long.valueOf(0);
			String val_s = null;
			
			Object val = dataModel.get(field);
			if(val instanceof String) {
				try
				{fieldValue = Long.parseLong(((String)dataModel.get(field)));}
				catch(Exception e)
				{
					e.printStackTrace();
					val_s = (String) dataModel.get(field);
				}
			}
			else if(val instanceof Long)
			{fieldValue = ((Long)val).longValue();}
			else if(val instanceof Double) {
				Double val_d = (Double)val;
				fieldValue = val_d.longValue();
			}
			else
				try {
					throw new Exception("Value of '"+field+"' not castable to String or null");
				}
				catch(Exception e) {e.printStackTrace();}
			
			// Y is rewritten to y because SimpleDateFormat reads Y as week year, which differs
			// from the calendar year around new year.
			SimpleDateFormat sdf = new SimpleDateFormat(format.replace("Y", "y"), LocaleUtils.getInstance().getLocale(context));
			
			if(val_s!=null) {
				SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd", LocaleUtils.getInstance().getLocale(context));
				Date parse;
				try {
					parse = sdf1.parse(val_s);
					SimpleDateFormat sdf2 = new SimpleDateFormat(format.replace("Y", "y"), LocaleUtils.getInstance().getLocale(context));
					val_s = sdf2.format(parse);
					
				} catch (ParseException e) {
					e.printStackTrace();
				}
				((TextView) target_view).setText(val_s);
				
			}
			else {
				// Calendar uses the default time zone, so the same seconds can show as different
				// days on devices in different zones.
				Calendar calendar = Calendar.getInstance(LocaleUtils.getInstance().getLocale(context));
				calendar.setTimeInMillis(fieldValue * 1000);
				((TextView) target_view).setText(sdf.format(calendar.getTime()));
			}
			
		}
	}
	
	/**
	 * Loads the row's image URL into one of three image view kinds, taking sizes and placeholders
	 * from args.
	 */
	private void getImageBinding(HashMap<String, Object> dataModel,
			HashMap<String, Object> args, String type, String field,
			View target_view) {
		String fieldValue = "";
		
		String placeHolderPath  = "";
		String placeholder = "";
		
		// Without args, both target sizes equal the display width.
		int scaleWidth = Utils.getDisplayWidth(context);
		int scaleHeight = Utils.getDisplayWidth(context);
		
		if(args!=null) {
			String pattern = Utils.parseObjectToString(args.get("scaleType"));
			placeHolderPath = PathManager.getInstance(context).getImgDir();
			// The placeholder falls back to args "default", then to an empty string.
			placeholder = args.get("placeholder")!=null ? (String) args.get("placeholder") : args.get("default")!=null ? (String) args.get("default") : ""; 
			
			
			// Sizes come from the args "scaleType" pattern through Utils, replacing the
			// display-width defaults.
			scaleWidth = Utils.getScaleWidth(context, pattern);
			scaleHeight = Utils.getScaleHeight(context, pattern);
		}

		
		// Only a String row value is used; if it is empty and args has a "data" map, a String
		// under the same field there replaces it. Any other row type leaves the empty string.
		if(dataModel.get(field) instanceof String)
		{
			fieldValue = (String)dataModel.get(field);
			if(fieldValue==null || (fieldValue.length()==0 && args!=null && args.containsKey("data"))) {
				@SuppressWarnings("unchecked")
				HashMap<String, Object> data = (HashMap<String, Object>) args.get("data");
				if(data!=null && data.containsKey(field) && data.get(field) instanceof String)
					fieldValue = (String) data.get(field);
			}
		}		
		
		// CDN images are rewritten to a sized URL using the scale computed above.
		if(fieldValue!=null && type.compareToIgnoreCase(TYPE_IMAGE_CDN)==0)
			fieldValue = UrlsFactory.getCdnUrl(fieldValue, scaleWidth, scaleHeight);
		
		
		if(target_view instanceof MIAImageView) {
			MIAImageView.Options opt = null;
			// Options are built only for a non-empty URL with positive sizes, otherwise loadImage
			// gets null options. The placeholder is the args string or, without one, the bundled
			// placeholder drawable id.
			if(fieldValue!=null && fieldValue.length()>0 && scaleWidth>0 && scaleHeight>0) {
				opt = MIAImageView.Options.getInstance();
				opt.fixedWidth = scaleWidth;
				opt.fixedHeight = scaleHeight;
				opt.placeholder = (placeholder!=null && placeholder.length()>0) ? placeholder : Integer.valueOf(R.drawable.placeholder_img); 
			}
			((MIAImageView)target_view).loadImage(fieldValue, placeholder, opt);
		}
		else if(target_view instanceof LazyImageView) {
			
			// A configured placeholder takes precedence and keeps the view visible even when the
			// URL is empty.
			if(placeHolderPath!=null && placeHolderPath.length()>0 && placeholder!=null && placeholder.length()>0) {
				target_view.setVisibility(View.VISIBLE);
				((LazyImageView)target_view).loadImage(fieldValue, true, placeHolderPath+"/"+placeholder);
			}
			else if(fieldValue!=null && fieldValue.length()>0) {
				target_view.setVisibility(View.VISIBLE);
				((LazyImageView)target_view).loadImage(fieldValue, true);
			}
			else
				target_view.setVisibility(View.GONE);
		}
		else if(target_view instanceof MemCacheableImageView) {	
			// Without a URL the view is hidden and nothing is loaded.
			if(fieldValue!=null && fieldValue.length()>0) {
				target_view.setVisibility(View.VISIBLE);
				((MemCacheableImageView)target_view).loadImage(fieldValue, true, null);
			}
			else
				target_view.setVisibility(View.GONE);
		}
			
	}
	/**
	 * A String is shown as is, and a Double is truncated, so 19.99 shows "19". A map from currency
	 * code to amount shows the amount, a space and the symbol, e.g. {"EUR":"9.99"} gives "9.99 €".
	 * An unknown code gets an empty symbol and leaves a trailing space; with several entries each
	 * overwrites the previous one, so the last entry shows.
	 */
	@SuppressWarnings("unchecked")
	private void getCurrencyBinding(HashMap<String, Object> dataModel,
			HashMap<String, Object> args, String type, String field,
			View target_view) {
		String fieldValue = "";
		
		if(target_view instanceof TextView) {
			if(dataModel.get(field) instanceof String)
			{
				fieldValue = (String)dataModel.get(field);
			}
			
			if(dataModel.get(field) instanceof Double) {
				Double val_d = (Double)dataModel.get(field);
				fieldValue = String.valueOf(val_d.intValue());
			}
			
			if(dataModel.get(field) instanceof LinkedTreeMap) {
				LinkedTreeMap<String, String> val_h = (LinkedTreeMap<String, String>) dataModel.get(field);
				for (Map.Entry<String, String> entry : val_h.entrySet()) {
					
					fieldValue = entry.getValue()+" "+(entry.getKey().equalsIgnoreCase("EUR") ? "€" :
										entry.getKey().equalsIgnoreCase("USD") ? "$" :
										entry.getKey().equalsIgnoreCase("GBP") ? "£" :
										entry.getKey().equalsIgnoreCase("NOK") ? "kr" :
										entry.getKey().equalsIgnoreCase("RON") ? "L" :
										entry.getKey().equalsIgnoreCase("WON") ? "₩" :
										entry.getKey().equalsIgnoreCase("CHF") ? "Fr." : "" );
					
				}
			}
			
			if(fieldValue!=null && fieldValue.length()!=0) {
				target_view.setVisibility(View.VISIBLE);
				((TextView) target_view).setText(fieldValue);
			}
			else
				target_view.setVisibility(View.GONE);
		}
	}

	//VIEW MODELS
	public View createViewModel(View view, MIAMessageDispatcher messageDispatcher) {
		HashMap<String, Object> messageData = new HashMap<String, Object>();
		messageData.put("styles", styles);
		messageData.put("bindings", bindings);
		
		MessageModel messageModel = new MessageModel(view, messageData, "onCreateViewModel");
		return (View) messageDispatcher.dispatchMessageByComponentName("view_model", messageModel);
	}
	/**
	 * Binding counterpart of createViewModel: the whole DataModel and the position go in an
	 * "onBindViewModel" message, so the receiver picks the row itself; the dispatcher's return
	 * value is ignored.
	 */
	public void bindViewModel(int position, View view, MIAMessageDispatcher messageDispatcher) {
		HashMap<String, Object> messageData = new HashMap<String, Object>();		
		messageData.put("data", model);
		messageData.put("styles", styles);
		messageData.put("bindings", bindings);
		messageData.put("position", position);
		
		MessageModel messageModel = new MessageModel(view, messageData, "onBindViewModel");
		messageDispatcher.dispatchMessageByComponentName("view_model", messageModel);
	}
	
	//UTILS
	
	private BinderModel getBindingModelByName(BinderModel[] bindings, String name) {
		// Searches the given array when it has entries, otherwise the model's bindings. A null or
		// empty name picks the first binder, names compare case-insensitively, and the first match
		// wins. A name not found locally is retried against the model, and null means no match
		// anywhere.
		BinderModel ret = null;
		if(bindings==null)
			ret = getBindingModelFromDataSource(name);
		else if(bindings.length==0)
			ret = getBindingModelFromDataSource(name);
		else if(name==null || name.length()==0)
			ret = bindings[0];
		else {
			for (BinderModel binderModel : bindings) {
				// A binder with a null name throws here, and every caller catches it.
				if(binderModel.getName().compareToIgnoreCase(name)==0) {
					ret = binderModel;
					break;
				}
			}
			if(ret==null)
				ret = getBindingModelFromDataSource(name);
		}
		return ret;
	}
	
	/**
	 * Same lookup against the model's bindings only; it returns null for a missing model, null or
	 * empty bindings, or no match.
	 */
	private BinderModel getBindingModelFromDataSource(String name) {
		BinderModel ret = null;
		if(model==null)
			ret = null;
		else if(model.getBindings()==null)
			ret = null;
		else if(model.getBindings().length==0)
			ret = null;
		else if(name==null || name.length()==0)
			ret = model.getBindings()[0];
		else {
			for (BinderModel binderModel : model.getBindings()) {
				if(binderModel.getName().compareToIgnoreCase(name)==0) {
					ret = binderModel;
					break;
				}
			}
		}
		return ret;
	}

	/**
	 * Header rows are handed over with the same position, so this provider's model must hold the
	 * header row at that index.
	 */
	public void setListHeaderDataProvider(MIADataProvider listHeaderDataProvider) {
		this.listHeaderDataProvider = listHeaderDataProvider;
	}

	/**
	 * @return the context
	 */
	public Activity getContext() {
		return context;
	}

	/**
	 * @param context the context to set
	 */
	public void setContext(Activity context) {
		this.context = context;
	}

	/**
	 * @return the model
	 */
	public DataModel getModel() {
		return model;
	}

	/**
	 * @param model the model to set
	 */
	public void setModel(DataModel model) {
		// Rows and binder fallbacks read the model on each call, but bindings and styles already
		// copied from the old model stay.
		this.model = model;
	}

	/**
	 * @return the bindings
	 */
	public BinderModel[] getBindings() {
		return bindings;
	}

	/**
	 * @param bindings the bindings to set
	 */
	public void setBindings(BinderModel[] bindings) {
		// Null or empty makes every lookup use the model's bindings, since the constructor's copy
		// is not repeated here.
		this.bindings = bindings;
	}

	/**
	 * @return the component
	 */
	public ComponentWrapper.ComponentModel getComponent() {
		return component;
	}

	/**
	 * @param component the component to set
	 */
	public void setComponent(ComponentWrapper.ComponentModel component) {
		this.component = component;
	}

	/**
	 * @return the default_style
	 */
	public HashMap<String, Object> getDefault_style() {
		return default_style;
	}

	/**
	 * @param default_style the default_style to set
	 */
	public void setDefault_style(HashMap<String, Object> default_style) {
		this.default_style = default_style;
	}

	/**
	 * @return the styles
	 */
	public HashMap<String, Object>[] getStyles() {
		return styles;
	}

	/**
	 * @param styles the styles to set
	 */
	public void setStyles(HashMap<String, Object>[] styles) {
		// A null or empty value is replaced by the model's styles again on the next
		// bindViewHolder.
		this.styles = styles;
	}

	/**
	 * @return the childDataProvider
	 */
	public boolean isChildDataProvider() {
		return childDataProvider;
	}

	/**
	 * @param childDataProvider the childDataProvider to set
	 */
	public void setChildDataProvider(boolean childDataProvider) {
		// Takes effect on the next call; with true, sentinel rows go through the normal binder
		// path.
		this.childDataProvider = childDataProvider;
	}
	
	
	
	
}
