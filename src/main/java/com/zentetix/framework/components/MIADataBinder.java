/*
 * Fills one list row from the model: bindData picks the row at position, finds the BinderModel
 * named by that row's "binder_name", inflates or reuses the layout named by its lowercased
 * template, then walks the binding's descriptors, writing strings, numbers, dates and images into
 * child views found by tag. bindStyles then applies the style rules kept for this component and
 * template, or the default style when none are found. Inflated layouts are cached by template name
 * in viewHolders, so every row that shares a template gets the same View instance and the passed
 * convertView is not reused.
 */
package com.zentetix.framework.components;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.internal.LinkedTreeMap;
import com.zentetix.framework.LazyImageView;
import com.zentetix.framework.MIAImageView;
import com.zentetix.framework.MemCacheableImageView;
import com.zentetix.framework.PathManager;
import com.zentetix.framework.R;
import com.zentetix.framework.UrlsFactory;
import com.zentetix.framework.Utils;
import com.zentetix.framework.utils.LocaleUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

public class MIADataBinder {
	
	/**
	 * Descriptor types are matched against these keys case-insensitively, so "String" and "STRING"
	 * both select the string branch.
	 */
	private static  String TYPE_IMAGE = "image";
	private static  String TYPE_IMAGE_CDN = "image_cdn";
	private static  String TYPE_STRING = "string";
	private static  String TYPE_NUMBER = "number";
	private static  String TYPE_DATE = "date";

	
	private Activity context;
	private LayoutInflater inflater;
	private DataModel model;
	private ComponentWrapper.ComponentModel component;
	
	/**
	 * Layout name to inflated view; a name with no layout is stored as null, which reads back as a
	 * miss and is looked up again on the next call.
	 */
	private HashMap<String,View> viewHolders;
	private BinderModel[] bindings;
	
	/**
	 * When empty, bindStyles replaces this with model.getStyles() on its first call, and the
	 * replacement stays for later calls.
	 */
	private HashMap<String,Object>[] styles;
	
	/**
	 * Rules used by bindStyles when the component and template have no "rules" of their own.
	 */
	private HashMap<String,Object> default_style =new HashMap<String,Object>(0);
	
	/**
	 * Constructor
	 * @param context
	 * @param model
	 * @param bindings
	 */
	public MIADataBinder(Activity context,DataModel model,ComponentWrapper.ComponentModel component,HashMap<String,Object> default_style,HashMap<String,Object>[] styles,BinderModel[] bindings) {
		this.context = context;
		this.inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		this.model = model;
		this.component =component;
		this.default_style =default_style;
		
		this.styles =styles;
		this.bindings = bindings;

		// Bindings passed in take priority; the model's bindings are used only when none or an
		// empty array were passed.
		if((this.bindings==null || this.bindings.length==0) && model!=null){
			this.bindings= model.getBindings();
		}
	
		this.viewHolders = new HashMap<String,View>(bindings==null?0:bindings.length);
		
	}

	/**
	 * Generate UI view 
	 * @param convertView
	 * @param position
	 * @return
	 */
	public View bindData(View convertView,int position){
		View view =convertView;
		// If position is outside the data, the loop does nothing, the template stays empty and
		// convertView is styled and returned as is.
		ArrayList<HashMap<String,Object>> data = model.getData();

		String template = "";
		
		for (int i = 0; i < data.size(); i++) {
			if(i==position){
				
				HashMap<String,Object> dataModel = data.get(i);
				
				BinderModel binding =null;
				// A non-String "binder_name" throws here and is swallowed, leaving binding null,
				// so the row falls back to convertView; a null or empty name selects the first
				// binding.
				try{
				binding = getBindingModelByName(bindings, (String) dataModel.get("binder_name"));
				}
				catch(Exception e){
				}
				if(binding==null) return convertView;
				BinderModel.Descriptor[] descriptor =binding.getDescriptor();
				
				template = "";
				
				if(binding.getTemplate()!=null && binding.getTemplate().length()>0)
				template =binding.getTemplate().toLowerCase(LocaleUtils.getInstance().getLocale(context));
				
				if(template==null || template.length()==0) return convertView;
				
				view =null;
				view = retriveLayoutViewFromName(context,inflater,template,binding.getName());
				
				// With no descriptors the inflated layout is returned unstyled, since bindStyles
				// is skipped.
				if(descriptor==null) return view;
				
				for (BinderModel.Descriptor d : descriptor) {
					String type = d.getType();
					String field = d.getField();
					String target = d.getTarget();
					
					String format= d.getFormat();
					
					HashMap<String,Object> args = d.getArgs();
					
					View target_view = (View) view.findViewWithTag(target);

					// A missing target ends binding for the whole row: later descriptors are not
					// applied and bindStyles is skipped.
					if(target_view ==null){
						
						try {
							throw new Exception("Target view '" + target + "' not found in layout '" + binding.getTemplate()	+ "'");

						} catch (Exception e) {
							e.printStackTrace();
							return view;
						}
					}
					
					if(type.compareToIgnoreCase(TYPE_STRING)==0){

						String value = "";
						
						// A non-String value with no non-empty "default" arg leaves value empty
						// and only logs.
						if(!(dataModel.get(field) instanceof String) && (args==null || args.get("default")==null || ((String)args.get("default")).length()<=0) ){
							try {
								throw new Exception("Value of '" + field + "' not castable to String or null");

							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						else{
							value = (String) dataModel.get(field);
							
							// The "default" arg replaces a null value, or an empty one when the
							// default itself is non-empty.
							if((value == null || (value.length() == 0 && args!=null && args.get("default")!=null && ((String)args.get("default")).length()>0)) && args.get("default") instanceof String) {
								
								value = (String) args.get("default");
							}
							
							//handling resource id value type

							String res_val ="";
							
							// If value names a string resource, its localized text replaces it; an
							// unknown name gives identifier 0, whose lookup throws and is ignored,
							// so the raw value is kept.
							try{
								if(value!= null && value.length()>0)
							    	res_val = context.getString(context.getResources().getIdentifier( value, "string",context.getPackageName()));
							}
							catch(Exception e){}
							
							if(res_val!=null && res_val.length()>0) value = res_val;
							
						}
						//SQUID-PROCESSING ******************************************************************
							if(MIASquid.isSquid(value)){
								
								String squidVal =MIASquid.get(context, value);	
								
								if(squidVal==null || squidVal.length()==0) squidVal =MIASquid.getContext(context, value);
								if(squidVal!=null && squidVal.length()>0) value =squidVal;
							}
						
						if(target_view instanceof TextView){
							((TextView)target_view).setText(value);
						}
						
						// A Button is also a TextView, so a Button receives the text from both
						// checks.
						if(target_view instanceof Button){
							((Button)target_view).setText(value);
						}
					}
					
					// Numbers are shown without fractions: the String "12.0" becomes "12", and the
					// Double 12.7 becomes "12" because intValue truncates; other value types leave
					// the view untouched.
					if(type.compareToIgnoreCase(TYPE_NUMBER)==0 &&  target_view instanceof TextView){
						if(dataModel.get(field) instanceof String){
							String val = (String)dataModel.get(field);
							val= val.replaceAll("\\.0$", "");
							((TextView)target_view).setText(val);
						}
						if(dataModel.get(field) instanceof Double){
							Double val = (Double)dataModel.get(field);
							String val_s= String.valueOf(val.intValue());
							((TextView)target_view).setText(val_s);
						}
					}
					
					// Numeric strings, Longs and Doubles are read as epoch seconds; a non-numeric
					// string is read as yyyy-MM-dd and reformatted with the descriptor's format,
					// keeping the raw text if it does not parse.
					if(type.compareToIgnoreCase(TYPE_DATE)==0 &&  target_view instanceof TextView){
						
						//Date parsing for different data types
						Long val =0L;
						String val_s = null;

						Object to = dataModel.get(field);
				
						if(to instanceof String){
							
							try{
								val = Long.parseLong((String)dataModel.get(field));
							}
							catch(NumberFormatException nfe){
								val_s = (String)dataModel.get(field);
							}
						} 
						else{
							if(to instanceof Long){
								val = (Long)to;
							}
							else if(to instanceof Double){
								val = ((Double)to).longValue();
							}
							else{
								try {
									// Any other type only logs, and val stays 0, so time zero is
									// formatted.
									throw new Exception("Value of '" + field + "' not castable to String or null");

								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
						
							SimpleDateFormat sdf = new SimpleDateFormat(format,Locale.getDefault());
							
							if(val_s!=null){
								
								try {
									 
									SimpleDateFormat sdf_i = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
									
									Date t = sdf_i.parse(val_s);
									
									SimpleDateFormat sdf_o = new SimpleDateFormat(format,Locale.getDefault());
									
									val_s = sdf_o.format(t);
									
									} catch (ParseException e) {
									e.printStackTrace();
									}
								
								((TextView)target_view).setText(val_s);
							}
							else{
								Calendar fuzzy = Calendar.getInstance(Locale.getDefault());
								// Seconds become milliseconds, for example 60 becomes 60000.
								fuzzy.setTimeInMillis(val*1000);
								((TextView)target_view).setText(sdf.format(fuzzy.getTime()));
							}
					}
					
					if( type.compareToIgnoreCase(TYPE_IMAGE)==0 || type.compareToIgnoreCase(TYPE_IMAGE_CDN)==0){
					
						String src = "";
						String tmp = "";
						String srcType ="";
						
						int scaleHeight=0;
						int scaleWidth=0;
						
						// The "scaleType" arg is turned into a fixed height and width by Utils;
						// without args both stay 0.
						if(args!=null){
							String scaleType =Utils.parseObjectToString(args.get("scaleType"));	
							String holder = args.get("placeholder")!=null?(String)args.get("placeholder"):"";
							holder = PathManager.getInstance(context).getImgDir();
							
							scaleHeight =Utils.getScaleHeight(context, scaleType);
							scaleWidth =Utils.getScaleWidth(context, scaleType);
						}
						
						if(target_view instanceof MIAImageView){
	
							if(dataModel.get(field) instanceof String){
								src = (String)dataModel.get(field);
								
								// CDN images are rewritten to a URL sized to the display width;
								// plain image types use the field value unchanged.
								if(type.compareToIgnoreCase(TYPE_IMAGE_CDN)==0){
									src = UrlsFactory.getCdnUrl(src, Utils.getDisplayWidth(context), 0);
								}
							}
							
							MIAImageView.Options op =null;
							
							// Options are built only when a scale dimension is positive; otherwise
							// loadImage receives null options.
							if(scaleHeight>0 || scaleWidth>0){
								 op = MIAImageView.Options.getInstance();
								 op.fixedHeight =scaleHeight;
								 op.fixedWidth =scaleWidth;	
								 op.placeholder = R.drawable.placeholder_img;
							}
							
							((MIAImageView)target_view).loadImage(src, null, op);
						}
						
						// Unlike MIAImageView, this loader ignores the scale values, and src stays
						// empty when the field is not a String.
						if(target_view instanceof LazyImageView){
							
							if(dataModel.get(field) instanceof String){
							src = (String)dataModel.get(field);
							
							if(type.compareToIgnoreCase(TYPE_IMAGE_CDN)==0){
								src = UrlsFactory.getCdnUrl(src, Utils.getDisplayWidth(context), 0);
								}
							
							
							}
							if(tmp!=null && tmp.length()>0 && srcType!=null && srcType.length()>0)
							((LazyImageView)target_view).loadImage(src, true,tmp+"/"+srcType);
							else
							((LazyImageView)target_view).loadImage(src, true);
						}
						
						
						
						
						if(target_view instanceof MemCacheableImageView){
							
							if(dataModel.get(field) instanceof String){
							src = (String)dataModel.get(field);
							
							if(type.compareToIgnoreCase(TYPE_IMAGE_CDN)==0){
								src = UrlsFactory.getCdnUrl(src, Utils.getDisplayWidth(context), 0);
								}
							
							}
							
							MemCacheableImageView img = (MemCacheableImageView)target_view;
							
							img.loadImage(src, true,null);
						}
						
						
					}
				
				}
				// Only the row at position is bound, so the scan stops here.
				break;
			}
		}
		
		
		bindStyles(view,template);
		
		return view;
	}
	
	
	/**
	 * Looks up the style for the component uid and template via Utils.getStyle, then applies each
	 * entry of its "rules" map: the key "#" styles the row's root view and any other key is a tag
	 * naming a child view to style.
	 */
	public void bindStyles(View convertView,String template){
		if(convertView!=null){
			
			HashMap<String, Object> style = new HashMap<String,Object>(0);
			
			LinkedTreeMap<String, Object>  rule =new LinkedTreeMap<String, Object>();
			
			if(styles==null || styles.length ==0){
				styles = model.getStyles();
			}
			
			try {
				style = Utils.getStyle(component.getUid(), template, styles);

				// A style without a LinkedTreeMap under "rules" throws here, is logged, and leaves
				// the empty rule map so the default style applies.
				rule = (LinkedTreeMap<String, Object>) style.get("rules");
			} catch (Exception e1) {
			
				e1.printStackTrace();
			}

			if(rule==null || rule.entrySet()==null || rule.entrySet().size() == 0){
				rule =Utils.parseHashMapToLinkedTreeMap(default_style);
			}

			if(rule!=null && rule.entrySet()!=null && rule.entrySet().size() > 0){

				Iterator<Map.Entry<String, Object>>  it;
				
				it = rule.entrySet().iterator();
				
				while (it.hasNext()) {
					
					Map.Entry<String, Object> entry = (Map.Entry) it
							.next();
		
					String tag = entry.getKey();
					LinkedTreeMap<String,Object> value  = (LinkedTreeMap<String,Object>) entry.getValue();
					
					if(tag!=null && tag.compareToIgnoreCase("#")==0){
						
						MIAStyler.bindStyle(context, convertView, Utils.parseLinkedTreeMapToHashMap(value));
					}
					else{
					 
					// The child is looked up by tag and passed to MIAStyler even if no view
					// carries that tag.
					View view_child = convertView.findViewWithTag(tag);
					
					MIAStyler.bindStyle(context, view_child, Utils.parseLinkedTreeMapToHashMap(value));
					}
				}
			}
		}
	}
	

	
	/**
	 * 
	 * @param context
	 * @param inflater
	 * @param layout_name
	 * @return
	 */
	private View retriveLayoutViewFromName(Context context,LayoutInflater inflater,String layout_name,String binder_name){
		
		View view =null;
		// A cached view is returned as is, without re-inflation, so values bound for an earlier
		// row remain until overwritten.
		view = viewHolders.get(layout_name);
		
		if(view==null){
			
		// getIdentifier returns 0 for an unknown layout name, and in that case nothing is
		// inflated.
		int id = context.getApplicationContext().getResources().getIdentifier(layout_name, "layout", context.getPackageName());
		
			if(id!=0){
				
				try {
					view = inflater.inflate(id,null);

				}  catch (Exception e) {
					e.printStackTrace();
				}			
			}
			
			viewHolders.put(layout_name,view);
		}
		
		return view;
	}
	
	/**
	 * Return binding model for requested layout
	 * @param name
	 * @return
	 */
	private BinderModel getBindingModelByName(BinderModel[] bindings,String name){

		// Returns null for a null array or when no name matches; a null or empty name picks the
		// first binding, and otherwise the first case-insensitive name match wins.
		BinderModel binding =null;
		
		if(bindings==null) return binding;
		
		if(name == null || ((name.length() == 0 ) && bindings!=null && bindings.length>0)){
			binding= bindings[0];
		}
		else{
			
			for (BinderModel b : bindings) {
				if(b.getName().compareToIgnoreCase(name)==0){
					binding=b;
					break;
				}
			}
		}
		
		//No Model no View
		return binding;
	}
}
