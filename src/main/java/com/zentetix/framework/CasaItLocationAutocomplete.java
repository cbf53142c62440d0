/*
 * Lets the user build a list of localities, typing free text or ticking server suggestions, and
 * hands the chosen ones back to the calling activity as JSON. Once the field holds three or more
 * characters, the selected list is swapped for the suggestion list and a GET request is fired;
 * onJSONDownloadListener then installs the reply in a fresh adapter. The static arrays items and
 * selected_items hold the suggestions and the working selection. The selection is persisted under
 * "last_search_values" and reloaded by setupSelectedItems, so saveLastSearch must run first or
 * in-memory changes are overwritten. The save button toggles between adding the typed text and
 * confirming.
 */
package com.zentetix.framework;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.internal.LinkedTreeMap;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class CasaItLocationAutocomplete extends ZenteTixActivity implements HttpBackgroundThread.OnDownloadListener{

	private ListView lv, selected_items_list;
	private LocationListAdapter listAdapter;
	private SelectedLocationListAdapter list_selected_Adapter;
	private Button save;
	private View.OnClickListener SelectOnClickListener;
	private View.OnClickListener ConfirmOnClickListener;
	private EditText search;
	/**
	 * Static, so it is shared by every instance of this activity. It holds the latest suggestion
	 * array, and doConfirm reassigns it to the selection.
	 */
	private static HashMap[] items = new HashMap[0];
	/**
	 * Each entry is a map with "key", "value" and "selected", where "selected" is normally the
	 * string "true" or "false". The array grows by one via Arrays.copyOf on each addition.
	 */
	private static HashMap[] selected_items = new HashMap[0];
	/**
	 * 1 lets the Enter key and the add button append the typed text as a new entry. A tap on a
	 * suggestion row sets it to 0, and the next suggestion reply sets it back to 1, so text typed
	 * before a tap is not added as well.
	 */
	private static int textInteract = 1;
	private String baseUrl = "http://m.listings.example/services/smart-suggest/";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		onCreateContentView();
		hideProgressDialog();	
	}

	@Override
	@SuppressWarnings("deprecation")
	public void onCreateContentView() {

		setContentView(R.layout.casaitlocationautocompletelayout, R.id.container);
		
		selected_items_list = (ListView)findViewById(R.id.selected_items_list);
		
		// 5 dp is converted to pixels so that the header padding scales with screen density.
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
		TextView selected_header = new TextView(this);
		selected_header.setLayoutParams(new ListView.LayoutParams(ListView.LayoutParams.MATCH_PARENT, ListView.LayoutParams.WRAP_CONTENT));
		selected_header.setPadding(padding, padding, padding, padding);
		selected_header.setGravity(Gravity.LEFT);
		selected_header.setText(R.string.casait_label_selected_locations);
		selected_header.setBackgroundColor(ColorParser.parseColor("#f7f7f7"));
		selected_header.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		// The header is added before setupSelectedItems calls setAdapter, which older platform
		// releases require.
		selected_items_list.addHeaderView(selected_header);
		
		// Must exist before setupSelectedItems, which calls setItems_ on it.
		list_selected_Adapter = new SelectedLocationListAdapter();
		
		setupSelectedItems();
		
		int navTitleColor = ColorParser.parseColor("#bc0007");
		mBackButton.setTextColor(navTitleColor);
		ableNavTextColor("Ricerca", navTitleColor, FontManager.getInstance(mContext).getFont(""));

		search = (EditText) findViewById(R.id.search);

		lv = (ListView)findViewById(R.id.list);
		save = (Button)findViewById(R.id.save_search_location);
		listAdapter = new LocationListAdapter();
		lv.setAdapter(listAdapter);

		search.setSelected(false);
		
		if(selected_items.length > 0)
			search.setHint(R.string.casait_placeholder_add_localities);

		search.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Acts only on key release, so one Enter press is not handled twice (down and up).
				// Returning true consumes the event.
				if(keyCode == event.KEYCODE_ENTER && event.getAction() == event.ACTION_UP)
				{	
					String mValue = search.getText().toString();
					// Duplicates are detected by "value" alone. The typed text serves as both key
					// and value and is marked selected.
					if(!itemHasSelected(selected_items, mValue) && textInteract == 1){
						HashMap<String, Object> itm = new HashMap(2);
						itm.put("key", mValue);
						itm.put("value", mValue);
						itm.put("selected", "true");

						selected_items = Arrays.copyOf(selected_items, selected_items.length +1);
						selected_items[selected_items.length - 1] = itm;
					}
					
					// Must precede doSelect: its setupSelectedItems replaces selected_items from
					// the preference, so an unsaved entry would vanish.
					saveLastSearch();
					
					doSelect();
					
					return true;
				}
				return false;
			}
		});

		search.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				final String actualKey = s.toString();
				// A request is sent once the field holds three or more characters.
				if(actualKey.length() > 2)
				{
					selected_items_list.setVisibility(View.GONE);
					lv.setVisibility(View.VISIBLE);
					save.setText(R.string.casait_placeholder_add_button);
					// The listener field is read when text changes, so its assignment further down
					// is in place by the time the user types.
					save.setOnClickListener(SelectOnClickListener);
					launchRequest(actualKey);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override  
			public void afterTextChanged(Editable s) {
			}
		});
		
		// Same add path as the Enter handler, used while the button is in add mode.
		SelectOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String mValue = search.getText().toString();
				if(!itemHasSelected(selected_items, mValue) && textInteract == 1){
					HashMap<String, Object> itm = new HashMap(2);
					itm.put("key", mValue);
					itm.put("value", mValue);
					itm.put("selected", "true");

					selected_items = Arrays.copyOf(selected_items, selected_items.length +1);
					selected_items[selected_items.length - 1] = itm;
				}
				
				saveLastSearch();
				
				doSelect();
			}
		};
		
		ConfirmOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doConfirm();
			}
		};

		save.setOnClickListener(ConfirmOnClickListener);
	}
	
	/**
	 * Reloads the stored selection, swaps the suggestions back for the selected list, puts the
	 * button into confirm mode and hides the keyboard.
	 */
	private void doSelect(){
		setupSelectedItems();
		
		lv.setVisibility(View.GONE);
		// Clearing the field fires onTextChanged with empty text, which is under the threshold, so
		// no request is sent.
		search.setText("");
		selected_items_list.setVisibility(View.VISIBLE);
		save.setText(R.string.casait_placeholder_confirm_button);
		save.setOnClickListener(ConfirmOnClickListener);
		if(selected_items.length > 0)
			search.setHint(R.string.casait_placeholder_add_localities);
        
		InputMethodManager inputManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE); 
		View view = getCurrentFocus();
		if (view != null) {  
		    inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	/**
	 * Builds the result list of {"locality": name} maps from the selected entries and finishes
	 * only when that list is non-empty.
	 */
	private void doConfirm(){
		final ArrayList<HashMap<String, String>> localities = new ArrayList<HashMap<String,String>>();
		
		// Persists the selection first, so a reopened screen starts from what was confirmed.
		saveLastSearch();
		
		items = selected_items;
		String edit_val = search.getText().toString();
		// When nothing is selected, the typed text becomes a single entry marked false.
		if(items.length == 0 && edit_val.length() > 0){
			HashMap<String, Object> editValMap = new HashMap(2);
			editValMap.put("key", edit_val);
			editValMap.put("selected", false);
			items = new HashMap[1];
			items[0] = editValMap;			
		}
		
		if(items != null && items.length > 0)
		{
			for(int i=0; i < items.length; i++)
			{
				HashMap item = items[i];
				String selected = Utils.parseObjectToString(item.get("selected"));
				String option = Utils.parseObjectToString(item.get("key"));

				if(selected != null && selected.compareToIgnoreCase("true") == 0)
				{
					HashMap<String, String> locality = new HashMap<String, String>(1);
					locality.put("locality", option);
					localities.add(locality);
				}
			}
			
			// Falls back to the raw text when no entry counted as selected, but only for three or
			// more characters. For example, "Roma" yields [{"locality":"Roma"}], while "Ro" yields
			// nothing.
			if(localities.size() == 0 && search.getText().toString().length() >= 3){
				HashMap<String, String> locality = new HashMap<String, String>(1);
				locality.put("locality", search.getText().toString());
				localities.add(locality);
			}

			// If the list is still empty, no result is set and the activity stays open.
			if(localities.size() > 0){
				Intent result = new Intent(); 
				result.putExtra("data", JSONParser.getInstance().encode(localities)); 
				// The caller receives result code 200 and reads the JSON from the "data" extra.
				setResult(200, result);
							
				InputMethodManager inputManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE); 
				View view = getCurrentFocus();
				if (view != null) {  
				    inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
				finish();
			}
		}
	}
	
	/**
	 * Replaces selected_items with the preference's JSON, converting Gson's LinkedTreeMap list to
	 * a HashMap array. If parsing throws, the stack trace is printed and the previous array is
	 * kept. An empty selection hides the list, but this method never shows it.
	 */
	private void setupSelectedItems(){
		try
		{
			String selected_values_string = AppPreference.getInstance(mContext).getString("last_search_values");
			ArrayList<LinkedTreeMap> parse = (ArrayList<LinkedTreeMap>) JSONParser.getInstance().parse(selected_values_string, ArrayList.class);
			selected_items = Utils.parseArrayListLinkedMapToHashMapArray(parse);
			list_selected_Adapter.setItems_(selected_items);
			if(selected_items.length == 0){
				selected_items_list.setVisibility(View.GONE);
				search.setHint(R.string.casait_placeholder_search_localities);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		// Reattaching the adapter on every call redraws the list in place of notifyDataSetChanged.
		selected_items_list.setAdapter(list_selected_Adapter);
	}
	
	/**
	 * Writes only entries whose "selected" is "true", so deselected entries are dropped from
	 * storage. For example, [A:true, B:false] saves [A].
	 */
	private void saveLastSearch(){
		HashMap[] mLastSelectedItems = new HashMap[0];
		for(int i = 0; i < selected_items.length; i++)
		{
			if(Utils.parseObjectToString(selected_items[i].get("selected")).compareToIgnoreCase("true") == 0)
			{
				mLastSelectedItems = Arrays.copyOf(mLastSelectedItems, mLastSelectedItems.length + 1);
				mLastSelectedItems[mLastSelectedItems.length - 1] = selected_items[i];
			}
		}
		AppPreference.getInstance(mContext).putString("last_search_values", JSONParser.getInstance().encode(mLastSelectedItems));
	}

	/**
	 * Suggestion rows with a check icon; a tap toggles the icon and mirrors the state into the
	 * row's item map and the selection.
	 */
	public class LocationListAdapter extends BaseAdapter {

		private HashMap[] items_ = new HashMap[0];

		@Override
		public int getCount() {
			return items_ == null ? 0 : items_.length;
		}

		@Override
		public Object getItem(int position) {
			return items_[position];
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		public HashMap[] getItems_() {
			return items_;
		}

		public void setItems_(HashMap[] items_) {
			this.items_ = items_;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HashMap item = items_[position];
			String option = Utils.parseObjectToString(item.get("key"));
			String value = Utils.parseObjectToString(item.get("value"));
			String selected = Utils.parseObjectToString(item.get("selected"));

			View view =  getLayoutInflater().inflate(R.layout.listitemcheck, null, false);
			TextView txt = (TextView) view.findViewById(R.id.label);

			AwesomeTextView icon = (AwesomeTextView)view.findViewById(R.id.icon);
			icon.setVisibility(selected.compareToIgnoreCase("true") == 0 ? View.VISIBLE : View.GONE);
			// The icon's tag is the item map itself, so the click handler changes the same object
			// held in the suggestion array.
			icon.setTag(item);
			txt.setText(option);
			view.setTag(value);

			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					textInteract = 0;
					AwesomeTextView icon = (AwesomeTextView)view.findViewById(R.id.icon);
					icon.setVisibility(icon.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);					
					HashMap<String, Object> itm = (HashMap) icon.getTag();
					String selected = icon.getVisibility() == View.VISIBLE ? "true" : "false";
					itm.put("selected", selected);
					icon.setTag(itm);

					// A value not yet in the selection is appended even when it was just unticked.
					// Otherwise the entry at its index is replaced and its flag rewritten as
					// "true" or "false".
					if(!itemHasSelected(selected_items, Utils.parseObjectToString(itm.get("value"))))
					{
						selected_items = Arrays.copyOf(selected_items, selected_items.length + 1);
						selected_items[selected_items.length - 1] = itm;
					}
					else{
						String mValue = Utils.parseObjectToString(itm.get("value"));
						int mIndex = getItemsSelectedIndex(selected_items, mValue);
						
						itm.put("selected", Utils.parseObjectToString(itm.get("selected")).compareToIgnoreCase("true") == 0 ? "true" : "false");
						
						selected_items[mIndex] = itm;
					}
					
					// Unlike saveLastSearch, this writes the whole array, unselected entries
					// included.
					String selected_items_string = JSONParser.getInstance().encode(selected_items);	
					AppPreference.getInstance(mContext).putString("last_search_values", selected_items_string);
					
					list_selected_Adapter.setItems_(selected_items);
					list_selected_Adapter.notifyDataSetChanged();
				}
			});
			return view;
		}
	}
	
	/**
	 * Rows of chosen localities; a tap marks the entry false and removes it from the stored
	 * selection.
	 */
	public class SelectedLocationListAdapter extends BaseAdapter {

		private HashMap[] items_ = new HashMap[0];

		@Override
		public int getCount() {
			return items_ == null ? 0 : items_.length;
		}

		@Override
		public Object getItem(int position) {
			return items_[position];
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		public HashMap[] getItems_() {
			return items_;
		}

		public void setItems_(HashMap[] items_) {
			this.items_ = items_;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HashMap item = items_[position];
			String option = Utils.parseObjectToString(item.get("key"));
			final String value = Utils.parseObjectToString(item.get("value"));
			final String selected = Utils.parseObjectToString(item.get("selected"));

			View view =  getLayoutInflater().inflate(R.layout.listitemtimes, null, false);
			TextView txt = (TextView) view.findViewById(R.id.label);

			AwesomeTextView icon = (AwesomeTextView)view.findViewById(R.id.icon);
			icon.setTag(item);
			txt.setText(option);
			view.setTag(value);

			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					AwesomeTextView icon = (AwesomeTextView)view.findViewById(R.id.icon);
					HashMap<String, Object> itm = (HashMap) icon.getTag();
					itm.put("selected", "false");
					icon.setTag(itm);

					removeSelectedItem(Utils.parseObjectToString(itm.get("value")));
				}
			});
			return view;
		}
	}
	
	/**
	 * Matches on exact, case-sensitive "value" whatever the entry's "selected" flag.
	 */
	private boolean itemHasSelected(HashMap[] mItems, String mValue)
	{
		for(int i = 0; i < mItems.length; i++)
		{
			if(Utils.parseObjectToString(mItems[i].get("value")).equals(mValue))
				return true;
		}
		return false;
	}
	
	/**
	 * Returns the first index whose "value" equals mValue, or -1 when none does.
	 */
	private int getItemsSelectedIndex(HashMap[] mItems, String mValue)
	{
		for(int i = 0; i < mItems.length; i++)
		{
			if(Utils.parseObjectToString(mItems[i].get("value")).equals(mValue))
				return i;
		}
		return -1;
	}
	
	/**
	 * The value is expected to be present. Marking it false, saving and reloading drops it from
	 * both the preference and the list.
	 */
	private void removeSelectedItem(String mValue)
	{
		int index = getItemsSelectedIndex(selected_items, mValue);
		
		selected_items[index].put("selected", "false");
				
		saveLastSearch();

		setupSelectedItems();
	}

	/**
	 * The key is URL-encoded as UTF-8 and appended to baseUrl. If encoding throws, an empty key is
	 * sent. The reply arrives through this activity's listener methods.
	 */
	private void launchRequest(String key) {
		String key_encoded = "";
		try
		{
			key_encoded = URLEncoder.encode(key, "UTF-8");
		}
		catch(Exception e)
		{

		}

		HttpBackgroundThread thread;
		thread = new HttpBackgroundThread(getActivity(), baseUrl + key_encoded, this);
		thread.setCls(String.class);
		thread.setReq_mode(HttpBackgroundThread.REQUEST_GET_MODE);
		thread.setResp_type(HttpBackgroundThread.RESPONSE_TYPE_JSON);

		thread.run();
	}

	@Override
	public void onImageDownloadComplete(ResponseObject responseObject,
			int array_size, int actual_pos, Class<?> cls, String url, String tag) {     

	}

	@Override
	public void onJSONDownloadListener(ResponseObject responseObject,
			Class<?> cls, String url, String tag) {
		Object json = JSONParser.getInstance().parse(
				responseObject.getInputStream(), cls);

		// Only a HashMap array is used; any other parsed result is ignored.
		if(json instanceof HashMap[])
		{
			items = (HashMap[]) json;

			try{
				// The adapter swap runs on the UI thread. textInteract returns to 1 so typed text
				// can be added again.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						listAdapter = new LocationListAdapter();
						listAdapter.setItems_(items);

						lv.setAdapter(listAdapter);
						listAdapter.notifyDataSetChanged();
						textInteract = 1;
					}
				});
			}catch(Exception e){
			}
		}
	}

	@Override
	public void onError(ResponseObject responseObject, Class<?> cls, String url) {

	}
	
	@Override
	public void onBackPressed() {
		// Hides the keyboard before leaving so it does not stay up over the previous screen.
		InputMethodManager inputManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE); 
		View view = getCurrentFocus();
		if (view != null) {  
		    inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		super.onBackPressed();
	};

	@Override
	protected void onDestroy() {
		InputMethodManager inputManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE); 
		View view = getCurrentFocus();
		if (view != null) {  
		    inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		super.onDestroy();
	}
}
