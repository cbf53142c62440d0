/*
 * Builds a horizontal row of tab buttons that acts as the page indicator for the component named
 * "controller_pager_component" and keeps the two in step. onCreateView makes an outer row.
 * onComponentsReady later creates the inner container, sized like an action bar and pushed down by
 * any bars above it, then asks "data_source" for data. If nothing answers, it calls onDataChanged
 * itself. onDataChanged turns tab settings, or titles fetched from the pager, into item maps,
 * sends them to the pager with "loadPages", and hands the same list to addItems, which builds one
 * clickable tab per item. A tab click sends its index to the pager, and an Integer received from
 * the pager highlights the matching tab. container exists only after onComponentsReady, so
 * addItems, resetButtons and the Integer branch of onMessageRecived depend on that call coming
 * first.
 */
package com.zentetix.framework.components;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.internal.LinkedTreeMap;
import com.zentetix.framework.ColorParser;
import com.zentetix.framework.IPConstants;
import com.zentetix.framework.R;
import com.zentetix.framework.Utils;
import com.zentetix.framework.utils.Debug;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;

public class MIAPagerIndicatorComponent extends MIABaseFragmentComponent{

	/**
	 * Inner row that holds one wrapper per tab; it is created in onComponentsReady and stays null
	 * until then.
	 */
	private LinearLayout container;
	
	/**
	 * Root view returned by onCreateView; onComponentsReady adds container into it.
	 */
	private LinearLayout linearLayout;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup viewContainer,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, viewContainer, savedInstanceState);
		try{		
			linearLayout = new LinearLayout(this.context);
			linearLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
			linearLayout.setId(R.id.mia_pager_indicator);
			linearLayout.setOrientation(LinearLayout.HORIZONTAL);
			linearLayout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		
		
		}catch(Exception w){
			w.printStackTrace();
		}
		
		// If building the root threw before the assignment, an empty View is returned so the
		// fragment still has a view.
		if(linearLayout == null){
			return new View(getActivity());
		}else{
			return linearLayout;
		}
		
		
		
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Reports readiness to the dispatcher listener, keyed by this component's uid, once the
		// view exists.
		onMIADataDispatcherListener.onComponentReady(this.getComponent().getUid());
		
	}
	
	@SuppressLint("ResourceAsColor") private void addItems(final ArrayList<HashMap<String,Object>> items){
	
		
		  DisplayMetrics metrics=getResources().getDisplayMetrics();
		  // 44dp converted to pixels as each tab wrapper's height; on a density 2.0 screen this is
		  // 88 px.
		  int button_size_height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44, metrics);
		  
		  // A null or empty list hides the whole row instead of showing a blank strip.
		  if(items ==  null || items.size()  == 0){
			  container.setVisibility(View.GONE);
		  }else{
			  container.setVisibility(View.VISIBLE);
		  }
		  
		  try{
			// Clearing first makes a repeated onDataChanged replace the tabs rather than append to
			// them.
			container.removeAllViews();
		  }catch(Exception e){
			  e.printStackTrace();
		  }
		  
		  if(items != null && items.size() > 0){
			  int int_padding = 0;
			  
			  // The 6dp spacing unit is truncated to whole pixels; at density 1.5 it is 9 px, so
			  // each wrapper gets 9 px side margins and its text gets 27 px horizontal and 9 px
			  // vertical padding.
			  float float_padding = getActivity().getResources().getDisplayMetrics().density * 6.0f;
     		 
     		  int_padding = (int) float_padding;
     		
					for(int i = 0; i < items.size(); i++){
	     				 try{
							 HashMap<String,Object> item = items.get(i);
							 String title = (String)item.get("controller_title");
							 
							 Debug.log("# FOUND TAB WITH TITLE : "+title);
							 
							 // Each tab is a wrapper LinearLayout with its TextView as child 0;
							 // the click handler, resetButtons and onMessageRecived all read the
							 // TextView through this shape.
							 LinearLayout parentLayout = new LinearLayout(context);
							 
							 LinearLayout.LayoutParams parentParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,button_size_height);
							 parentParams.gravity = Gravity.CENTER;
							 parentParams.setMargins(int_padding, 0, int_padding, 0);
							 parentLayout.setLayoutParams(parentParams);
							 parentLayout.setGravity(Gravity.CENTER);
							 
							 TextView tabView = new TextView(context);
							
							 LinearLayout.LayoutParams tabParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
							 tabParams.gravity = Gravity.CENTER;
							 tabView.setLayoutParams(tabParams);
							 tabView.setGravity(Gravity.CENTER);
							 tabView.setPadding(int_padding * 3, int_padding, int_padding * 3, int_padding);
							 parentLayout.addView(tabView);
							 
							 Drawable drawable = null;
							 try{
								 // The highlight colour comes from the key
								 // "app_std_title_event_tabs_color"; if parsing throws, drawable
								 // stays null and the first tab gets white text but no background.
								 int int_tabs_color =  ColorParser.parseColor(IPConstants.getKeySafely("app_std_title_event_tabs_color"));
								 drawable = Utils.getCustomDrawable(context,int_tabs_color,int_tabs_color,int_tabs_color,0,6,0);
							 }catch(Exception ew){
								 ew.printStackTrace();
							 }
							 
							 // only the first tab starts selected
							 if(i==0){
								 tabView.setBackgroundDrawable(drawable);
							 	
							 }else{
								 tabView.setBackgroundDrawable(null); 
							 }
							 
							 // The tag stores the list index, which the click handler reads back
							 // as the page position to send.
							 tabView.setTag(i);
							 tabView.setTextColor(i==0 ? Color.WHITE : 0xff3c3c3b);
							 tabView.setGravity(Gravity.CENTER);
							 try{
								 // The title is treated as a string resource name; when no
								 // resource matches, the lookup throws and the raw title is shown.
								 int identifier = getResources().getIdentifier(title, "string", getActivity().getPackageName());
								 title = getResources().getString(identifier);
								 
							 }catch(Exception e1){
								 e1.printStackTrace();
							 }
							
							 tabView.setText(title);
							 tabView.setTextSize(TypedValue.COMPLEX_UNIT_SP,14.0f);
							
							 container.addView(parentLayout);
			
							 parentLayout.setClickable(true);
							 
			     			parentLayout.setOnClickListener(new OnClickListener() {
				    						
			     					@Override
			     					public void onClick(View v) {
			     						// The position is read from the child's tag, so it matches
			     						// the index the tab had when it was built.
			     						Integer position  = (Integer) ((LinearLayout)v).getChildAt(0).getTag();
			     						Debug.log("# INDICATOR SENDING "+position);
			     						
			     						// A bare Integer is sent, the same message type this
			     						// component accepts in onMessageRecived.
			     						getMessageDispatcher().dispatchMessageByComponentName("controller_pager_component", position);
			     				
			     						// Every tab is cleared first, then only the clicked
			     						// wrapper's TextView is restyled as selected.
			     						resetButtons();
			     						
			     						try{
											 String tabs_color = IPConstants.getKeySafely("app_std_title_event_tabs_color");
											 int int_tabs_color =  ColorParser.parseColor(tabs_color);
											 Drawable drawable = Utils.getCustomDrawable(context,int_tabs_color,int_tabs_color,int_tabs_color,0,6,0);
			     							((LinearLayout)v).getChildAt(0).setBackgroundDrawable(drawable);
							            	
											((TextView)((LinearLayout)v).getChildAt(0)).setTextColor(Color.WHITE);
										 }catch(Exception e){
											 e.printStackTrace();
										 }
			     						
			     					}
			     			});
	     			 }catch (Exception e){
	     				 e.printStackTrace();
	     			 }	
			}
	     }
	  }
	
	private void resetButtons(){
		 // Assumes every child of container is a LinearLayout whose first child is a TextView, as
		 // addItems builds them.
		 int cc = container.getChildCount();
		 for(int i = 0; i < cc; i++){
			 View v = container.getChildAt(i);
			 
			 ((TextView)((LinearLayout) v).getChildAt(0)).setTextColor(0xff3c3c3b);
			 ((LinearLayout) v).getChildAt(0).setBackgroundDrawable(null);

		 }
	}
	
	@Override
	public void onDataChanged(String targetId, DataModel data, boolean next) {
		if(data != null){
			
				// toPass collects one item map per tab; the same object goes to the pager and then
				// to addItems, so both see the same order.
				DataModel toPass = new DataModel();
				try{// HEADER STYLE
					// The row background is always white here, whatever the data holds.
					String back_color = "#ffffff";
					int int_back_color =  ColorParser.parseColor(back_color);
					container.setBackgroundColor(int_back_color);
				}catch (Exception e) {
					e.printStackTrace();
				}
				
				try{
					
					
					ArrayList<LinkedTreeMap<String, Object>> tab_settings = null;
					
					try{
						// The fallback in the catch runs only when this lookup or cast throws;
						// generic types are erased, so a list of the wrong element type is not
						// caught here.
						tab_settings = (ArrayList<LinkedTreeMap<String, Object>>)data.getSettings().get("tab_settings");
					}catch(Exception e){
						e.printStackTrace();
						Debug.log("# I HAVE NOTHING FROM DATASOURCE, I WILL GET TITLES FROM PAGER-COMPONENT");
						
						// Asks the pager for its titles with "getTitles"; each returned string
						// becomes an entry holding only "tab_language_key".
						MessageModel messageModel = new MessageModel();
						messageModel.setTrigger_event("getTitles");
						messageModel.setExtra_info(toPass);
						ArrayList<String> titles = (ArrayList<String>)getMessageDispatcher().dispatchMessageByComponentName("controller_pager_component", messageModel);
						tab_settings = new ArrayList<LinkedTreeMap<String, Object>>();
						
						for(String title : titles){
							LinkedTreeMap<String, Object> tab_setting = new LinkedTreeMap<String, Object>();
							tab_setting.put("tab_language_key", title);
							tab_settings.add(tab_setting);
						}
					}
	
					for(LinkedTreeMap<String, Object> tab_setting  : tab_settings){
							String tab_name = null;
							String tab_language_key = null;
							String request_type = null;
							
							// Each of the three keys is used only when present, non-null and
							// non-empty as text.
							if(tab_setting.containsKey("tab_name") && tab_setting.get("tab_name") != null  && tab_setting.get("tab_name").toString().length() > 0){
								tab_name = tab_setting.get("tab_name").toString();
							}
							
							if(tab_setting.containsKey("tab_language_key") && tab_setting.get("tab_language_key") != null  && tab_setting.get("tab_language_key").toString().length() > 0){
								tab_language_key = tab_setting.get("tab_language_key").toString();
								
								try{
									String key_str_text = tab_language_key;
				    				// The key is lowercased and resolved as a string resource; if
				    				// none exists the lookup throws and the raw key is kept as the
				    				// title.
				    				tab_language_key = getContext().getResources().getString(getContext().getApplicationContext().getResources().getIdentifier(key_str_text.toLowerCase(),"string",getContext().getPackageName())  );
				    				  
								}catch(Exception e){
									e.printStackTrace();
								}
							}
							
							if(tab_setting.containsKey("request_type") && tab_setting.get("request_type") != null  && tab_setting.get("request_type").toString().length() > 0){
								request_type = tab_setting.get("request_type").toString();
							}
							
							HashMap<String,Object> item = new HashMap<String,Object>();
							
							// The localised language key takes priority over tab_name; with
							// neither, the item has no "controller_title" entry.
							if(tab_language_key != null){
								item.put("controller_title",tab_language_key);
							}else if(tab_name != null){
								item.put("controller_title",tab_name);
							}
							
							if(request_type != null){
								item.put("request_type",request_type);
							}
								
							toPass.getData().add(item);
						
					}
					
					Debug.log("# TAB SETTINGS HAS SIZE : "+tab_settings.size());
					
					Debug.log("# TRYING TO INITIALIZE PAGER-COMPONENT");
					MessageModel messageModel = new MessageModel();
					// The pager receives the full item list before the indicator builds its own
					// tabs.
					messageModel.setTrigger_event("loadPages");
					messageModel.setExtra_info(toPass);
					
					getMessageDispatcher().dispatchMessageByComponentName("controller_pager_component", messageModel);
					
				}catch(Exception w){
					w.printStackTrace();
					
					// On any failure in parsing or dispatch, the list is reset to empty so
					// addItems hides the row.
					toPass.setData(new ArrayList<HashMap<String,Object>>());
				}
				
				addItems(toPass.getData());
				
		
		}
		
	}
	
	@Override
	public void onParamsRequired() {
		
	}

	@Override
	public void onDataRequired(List<NameValuePair> params, boolean request_mode) {
		
	}
	
	@Override
	public void onUserLogin(HashMap<String, String> session) {
		
	}

	@Override
	public void onUserLogout() {
		
	}

	@Override
	public void applyStyle(HashMap<String, String> settings) {
		
	}
	
	
	@Override
	public Object onMessageRecived(String componentId,
			String componentName, final Object message) {
		try{
			// An Integer message is a page position; the view changes are posted to the UI thread.
			if(message instanceof Integer){
				getActivity().runOnUiThread(new Runnable(){
					

					@Override
					public void run() {
						Integer position  = (Integer)message;
				         resetButtons();
				         
				         for(int i = 0; i < container.getChildCount(); i++){
				        	 TextView button = (TextView)((LinearLayout)container.getChildAt(i)).getChildAt(0);
				        	 // Only the matching index is restyled after the reset; a position
				        	 // outside the tab range leaves every tab unhighlighted.
				        	 if(position.intValue() == i){
								try{
									String tabs_color = IPConstants.getKeySafely("app_std_title_event_tabs_color");
									int int_tabs_color =  ColorParser.parseColor(tabs_color);
									
						     		  float float_padding = getActivity().getResources().getDisplayMetrics().density * 6.0f;
						     		  int int_padding = (int) float_padding;
							          Drawable drawable = Utils.getCustomDrawable(context,int_tabs_color,int_tabs_color,int_tabs_color,0,6,0);
						            	button.setBackgroundDrawable(drawable);
							            	 
								}catch(Exception e){
									e.printStackTrace();
								}
								
								button.setTextColor(i==position.intValue() ? Color.WHITE : 0xff3c3c3b);
				        	 }
						}
						
			         
						
					}
				});
				  
	         }else if(message instanceof MessageModel){
				String trigger = ((MessageModel)message).getTrigger_event();
				// Answers "pagerIndicatorExists" with true so other components can detect the
				// indicator; any other trigger returns null.
				if(trigger.compareToIgnoreCase("pagerIndicatorExists") == 0){
					return true;
				}

				
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public DataModel onDataRequestedByComponent(String componentRequesterId) {
		return null;
	}
	
	@Override
	public boolean canReturnData() {
		return false;
	}
	
	@Override
	public void onComponentsReady() {
		// THIS IS TO REQUEST AN UPDATE OR RELOAD DATA FROM DATASOURCE
		
		int close_margin = 0;
		try{
			// getTopMargin asks other components about bars above this one; if it throws, the row
			// keeps a margin of 0.
			close_margin = getTopMargin();
		}catch(Exception e){
			
		}
		
		try{
			 //REGULAR ACTIONBAR SIZE
		     float height = getActivity().getResources().getDisplayMetrics().density * 56.0f;
		     
		     float float_padding = getActivity().getResources().getDisplayMetrics().density * 6.0f;
		     
		     
		     
		     container = new LinearLayout(context);
			 LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,(int)height);
			 
			 params.setMargins(0, close_margin, 0, 0);
		     
		     params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		     container.setLayoutParams(params);
		     
		     container.setPadding(0,(int)float_padding,0,(int)float_padding);
		     
		     container.setOrientation(LinearLayout.HORIZONTAL);
		     container.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		     // The container is attached inside the root view before styling, so the row appears
		     // in the view returned from onCreateView.
		     linearLayout.addView(container);
		     
		     
		     bindStyle(container);
		     
		}catch(Exception e){
			e.printStackTrace();
		}
		
		Debug.log("# REQUESTING DATA TO DATASOURCE.");
		//REQUESTING DATA MODE
		MessageModel dataRequested = new MessageModel();
		dataRequested.setTrigger_event("dataRequested");
		dataRequested.setExtra_info("FALSE");
		// A null reply is taken to mean no data source answered, and the component then feeds
		// itself an empty DataModel through onDataChanged.
		Object ret = getMessageDispatcher().dispatchMessageByComponentName("data_source", dataRequested);
		if(ret == null){
			Debug.log("# DATASOURCE NOT EXISTING, CALLING BY MISELF");
			onDataChanged(this.getComponent().getUid(),new DataModel(),false);
		}
			
	}

	@Override
	public String getTargetId() {
		// Returns the target uid from the component configuration; onTargetUidRequested delegates
		// here.
		return this.getComponent().getTarget_uid();
	}
	
    @Override
	public String onTargetUidRequested() {
		return this.getTargetId();
	}
	
	@Override
	public void onRegisterEventListener(String componentId, String uiViewId,
			String componentListenerId) {
		
	}

	@Override
	public void onEventDispatched(String componentId, String uiViewId,
			String componentListenerId) {
		
	}
	
	// adds 56dp for each bar (navbar, search) shown above this component
	private int getTopMargin(){
    	int totalHeight = 0;
    	boolean navBarExistsResult = false;
    	try{
    		MessageModel navBarExists = new MessageModel();
    		navBarExists.setTrigger_event("navBarExists");
    		// A null or non-Boolean reply throws on the cast or unboxing, is caught, and leaves
    		// the flag false.
    		navBarExistsResult = (Boolean)getMessageDispatcher().dispatchMessageByComponentName("std_navbar_styler", navBarExists);
    		
    	}catch(Exception e){
    		
    	}
		
    	
    	boolean searchExistsResult = false;
    	try{
    		MessageModel searchExists = new MessageModel();
    		searchExists.setTrigger_event("searchExists");
    		// The search bar is checked the same way through the "mia.uicontrol" component.
    		searchExistsResult  = (Boolean)getMessageDispatcher().dispatchMessageByComponentName("mia.uicontrol", searchExists);
    	 
    	}catch(Exception e){
    		
    	}
	    
	    // Each bar counts as 56dp; with both present at density 2.0 the margin is 112 + 112 = 224
	    // px.
	    int pieceHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56, getActivity().getResources().getDisplayMetrics());
	    
	    if(navBarExistsResult){
	    	totalHeight += pieceHeight;
	    }
	    
	    if(searchExistsResult){
	    	totalHeight += pieceHeight;
	    }

	    return totalHeight;
	    
    }
    
	 
}
