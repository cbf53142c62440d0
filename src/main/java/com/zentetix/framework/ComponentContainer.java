/*
 * Hosts a screen built from components: it turns the launching intent's "controller_args" JSON
 * into a ComponentWrapper, hands it to an MIABaseComponentContainer fragment and places that
 * fragment in the fragment container on resume. A left DrawerLayout holds a menu built from the
 * navigation controllers. Picking a section only records it and closes the drawer, and the
 * drawer-closed callback then either starts another activity or swaps in a new fragment. Results
 * from other activities are decoded as MessageModel and sent to every component through the
 * fragment's dispatcher. If the activity is recreated from state it saved itself, it drops its
 * fragments and relaunches the splash activity.
 */
package com.zentetix.framework;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import com.google.gson.internal.LinkedTreeMap;
import com.zentetix.framework.components.ComponentWrapper;
import com.zentetix.framework.components.MIABaseComponentContainer;
import com.zentetix.framework.components.MIAClassFactory;
import com.zentetix.framework.components.MIAMessageDispatcher;
import com.zentetix.framework.components.MIANavBarComponent;
import com.zentetix.framework.components.MessageModel;
import com.zentetix.framework.components.listeners.OnFragmentActivityListener;
import com.zentetix.framework.components.listeners.OnLoadMoreCompleted;
import com.zentetix.framework.utils.Debug;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ComponentContainer extends UIServiceBaseActivity implements OnFragmentActivityListener,
		MIABaseMenuSlidingContainer.OnMenuListener
{
	/**
	 * Compared against both the request code and the result code in onActivityResult. It is
	 * public, static and not final, so other code can change the value.
	 */
	public static int MESSAGE_STATUS_OK = 300;
	private InputMethodManager inputManager;
	private DrawerLayout menu_drawer;
	private FragmentManager fragmentManager;
	private LinearLayout leftDrawerContainer;
	private ComponentWrapper componentWrapper;
	/**
	 * Overwritten by getConfiguration from the intent's "instance_id" extra and set by
	 * onSectionSelected. addBaseComponent uses it as the AppPreference key for the stored
	 * configuration.
	 */
	private String instance_id = null;
	private MIABaseComponentContainer mIABaseComponentContainer;
	private View menuView;
	private MIABaseMenuSlidingContainer menuContainer = null;
	private MessageModel releaseTouchMessage;
	private OnLoadMoreCompleted mOnLoadMoreCompleted;
	/**
	 * activityName, position and intent hold a menu selection that is waiting for the drawer to
	 * finish closing. position -1 means nothing is pending, and onMenuClosed resets all three.
	 */
	private String activityName = null;
	private int position = -1;
	private Intent intent = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		Debug.log("# ON CREATE");
		super.onCreate(savedInstanceState);

		// The marker is written by onSaveInstanceState, so this branch runs whenever the activity
		// is recreated from a Bundle it saved itself.
		if (savedInstanceState != null && savedInstanceState.containsKey("onInstanceSaved"))
		{
			savedInstanceState.remove("onInstanceSaved");
			// Resetting the stored menu position makes the rebuilt menu start from 0, because
			// getMenuView reads "menu_last_pos".
			AppPreference.getInstance(ComponentContainer.this).putInt("menu_last_pos", 0);
			try
			{
				Debug.log("# REMOVING PREVIOUS FRAGMENTS FROM THIS CONTAINER");
				List<Fragment> fragments = getSupportFragmentManager().getFragments();
				if (fragments != null)
				{
					// Each fragment the framework restored gets its own removal transaction, so no
					// old fragment stays attached to this container.
					for (Fragment fragment : fragments) {
						if (fragment != null) {
							getSupportFragmentManager().beginTransaction().remove(fragment).commit();
						}
					}
				}
				mIABaseComponentContainer = null;
				componentWrapper = null;
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			Debug.log("# RE-LAUNCHING APP-SPLASH-ACTIVITY");
			Intent intent = new Intent(this, AppSplashActivity.class);
			NavigationFactory.getInstance().startActivityAfterPermissionRequests(this,intent);
			// This recreated instance ends here, and the app starts over from the splash activity.
			finish();
		}
		else
		{
			Debug.log("# CREATING ACTIVITY VIEW");
			try
			{
				if (getActionBar() != null)
				{
					getActionBar().hide();
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			// setContentView must run before onResume, because setLeftMenu finds the drawer and
			// its container by id in that layout. The drawer itself is wired up in onResume
			// through updateUI, not here.
			fragmentManager = getSupportFragmentManager();
			inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			setContentView(R.layout.mia_component_container_layout);
			Debug.log("% setting left menu from onCreate()");
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		Debug.log("# ON DESTROY");
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		Debug.log("# ON START");
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		Debug.log("# ON STOP");
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		Debug.log("# ON RESUME");
		// Runs on every resume. The fragment is created on the first pass, and later passes only
		// forward onResume to it. addBaseComponent also refreshes componentWrapper before updateUI
		// builds the menu.
		addBaseComponent();
		updateUI();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		Debug.log("# ON PAUSE");
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		Debug.log("# ON RESTART");
	}
	
	@Override
	public void onTrimMemory(int level)
	{
		super.onTrimMemory(level);

		Debug.log("# ON TRIM MEMORY : " + level);
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		// onCreate checks for this marker to choose the relaunch path instead of building the
		// view.
		Debug.log("# ON SAVE INSTANCE STATE");
		//prevent fragments to be retained during activity reconfiguration
		outState.putString("onInstanceSaved", "onInstanceSaved");
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		Debug.log("# ON RESTORE INSTANCE STATE");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// A resultCode of 0 (RESULT_CANCELED) or a null data Intent skips all handling, including
		// the call to super.
		if (data != null && resultCode != 0)
		{
			Debug.log("# ON ACTIVITY RESULT");
			// Either code being equal to MESSAGE_STATUS_OK (300) is enough. For example,
			// requestCode 300 with resultCode -1 still dispatches the message.
			if (requestCode == MESSAGE_STATUS_OK || resultCode == MESSAGE_STATUS_OK)
			{
				try
				{
					// If there is no "message" extra, the empty string goes to the parser. Any
					// exception it throws is caught by the outer catch.
					String encodedMessage = "";
					if (data.getExtras() != null && data.getExtras().containsKey("message"))
					{
						encodedMessage = data.getExtras().getString("message");
					}
					Object message_mode_o = JSONParser.getInstance().parse(encodedMessage, MessageModel.class);
					if (message_mode_o instanceof MessageModel)
					{
						MessageModel message = (MessageModel) message_mode_o;
						// Broadcasts the decoded message to every component that the hosted
						// fragment's dispatcher knows about.
						MIAMessageDispatcher messageDispatcher = mIABaseComponentContainer.getMessageDispatcher();
						messageDispatcher.dispatchMessageToAll(message);
					}
					else
					{
						try
						{
							// The exception is thrown and caught at once, only to print a stack
							// trace for a result that did not decode to a MessageModel.
							throw new Exception("Wrong message type with request code : " + requestCode);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	public void onBackPressed()
	{
		onBackButton();
	}

	// ////////////////////////////////////////////////////////////////////////////////////
	// FragmentActivity Implementation //
	// ////////////////////////////////////////////////////////////////////////////////////
	@Override
	public void onBackButtonPressed()
	{
		onBackButton();
	}

	@Override
	public void onReplaceFragment(Fragment fragment, boolean addToBackStack)
	{
		FragmentTransaction ft = fragmentManager.beginTransaction();
		// replace removes whatever fragment is in fragmentContainer. With addToBackStack,
		// onBackButton can later pop back to it.
		ft.replace(R.id.fragmentContainer, fragment);
		if (addToBackStack)
		{
			ft.addToBackStack(null);
		}
		ft.commit();
	}

	@Override
	public void onStartActivity(Intent intent)
	{
		NavigationFactory.getInstance().startActivityFromServiceAfterPermissionRequests(this, uiservice, intent);
	}

	@Override
	public void onRightButtonClickListener(MIANavBarComponent.NavbarActions action)
	{
		switch (action)
		{
		case RIGHT_BUTTON_ACTION_CATEGORY:
			Debug.log("# ComponentContainer : onRightButtonClickListener, ACTION = RIGHT_BUTTON_ACTION_CATEGORY");
			// Both right-button actions send a "dispatch_segue" message to one component id:
			// "cat_filter_segue" for category and "flip_map_segue" for location. Other actions do
			// nothing.
			MessageModel dispatchSegue = new MessageModel(null, null, "dispatch_segue");
			mIABaseComponentContainer.getMessageDispatcher().dispatchMessageByComponentId("cat_filter_segue",
					dispatchSegue);
			break;
		case RIGHT_BUTTON_ACTION_LOCATION:
			Debug.log("# ComponentContainer : onRightButtonClickListener, ACTION = RIGHT_BUTTON_ACTION_LOCATION");
			MessageModel dispatchSegue1 = new MessageModel(null, null, "dispatch_segue");
			mIABaseComponentContainer.getMessageDispatcher().dispatchMessageByComponentId("flip_map_segue",
					dispatchSegue1);
			break;
		default:
			break;
		}
	}
    
    @Override
	public void onSectionSelected(String instanceId, String activityName, int position, Intent intent)
	{
		// The selection is only stored here. onMenuClosed acts on it once the drawer has closed.
		// The position is saved so getMenuView can pass it to the menu factory.
		this.instance_id = instanceId;
		this.activityName = activityName;
		this.position = position;
		this.intent = intent;
		AppPreference.getInstance(this).putInt("menu_last_pos", position);
		onCloseMenu();
	}

	@Override
	public void onCloseMenu()
	{
		// Closing the drawer leads to drawerListener.onDrawerClosed, which calls onMenuClosed to
		// handle any pending selection.
		menu_drawer.closeDrawer(Gravity.LEFT);
	}

	@Override
	public void onMenuClosed()
	{
		// A "cc_instance_id" selection starts the activity that NavigationFactory resolves for
		// instance_id. This branch clears only instance_id and activityName, not position or
		// intent.
		if (instance_id != null && activityName != null
				&& activityName.equalsIgnoreCase("cc_instance_id"))
		{
			Intent intent = NavigationFactory.getInstance().getIntentByInstance(this, instance_id);
			NavigationFactory.getInstance().startActivityAfterPermissionRequests(this, intent);
			instance_id = null;
			activityName = null;
		}
		else if(activityName != null && position != -1 && this.intent != null)
		{
			// An activity that was left waiting behind a login screen is finished before the new
			// section opens.
			if (UIService.activityUnderLogin != null)
			{
				UIService.activityUnderLogin.finish();
				UIService.activityUnderLogin = null;
			}

			// Copies the selected intent's extras into this activity's own intent, so
			// getConfiguration (which reads getIntent()) picks up the new section's instance_id
			// and controller_args.
			Utils.copyBundleValues(Utils.getBundleValues(this.intent), getIntent());
			getConfiguration();
			HashMap<String, Object> controller_args = null;
			try
			{
				// Tries the intent's "controller_args" first. If that is missing or fails to
				// parse, it uses the database row for instance_id (just refreshed by
				// getConfiguration). If that also fails, it uses an empty map.
				controller_args = JSONParser.getInstance().parse(
						Utils.getBundleValue(getIntent(), "controller_args").toString(),
						HashMap.class);
			}
			catch (Exception e)
			{
				try
				{
					controller_args = JSONParser.getInstance().parse(
							SQLiteHelper.getInstance(this).getControllerByInstanceId(instance_id)
									.get("controller_args"), HashMap.class);
				}
				catch(Exception f)
				{
					f.printStackTrace();
					controller_args = new HashMap<String, Object>();
				}
			}
			if (controller_args.size() > 0 && controller_args.containsKey("legacy_args"))
			{
				// Parsing into a generic HashMap leaves nested objects as Gson LinkedTreeMaps. The
				// "legacy_args" map is encoded back to a JSON string and stored in both intents.
				LinkedTreeMap<String, Object> legacy_linked_tree_map = (LinkedTreeMap<String, Object>) controller_args
						.get("legacy_args");
				String encoded_obj = JSONParser.getInstance().encode(legacy_linked_tree_map);
				String encoded_str = encoded_obj.toString();

				Utils.copyBundleValue("legacy_args", encoded_str, this.intent);
				Utils.copyBundleValue("legacy_args", encoded_str, getIntent());
			}

			// The new section replaces the fragment in place only when the args are non-empty,
			// have no "push_type", and the activity name is "ComponentContainer". Otherwise the
			// section's intent is started as a new activity.
			if (controller_args.size() > 0 && !controller_args.containsKey("push_type")
					&& activityName.equalsIgnoreCase("ComponentContainer"))
			{
				// Replaces the field with a fresh fragment whose configuration is rebuilt from the
				// extras copied above.
				mIABaseComponentContainer = new MIABaseComponentContainer();
				mIABaseComponentContainer.setOnFragmentActivityListener(this);
				mIABaseComponentContainer.setUiService(uiservice);
				getConfiguration();
				mIABaseComponentContainer.setConfiguration(componentWrapper);
				mIABaseComponentContainer.setInstance_id(Utils.getBundleValue(this.intent, "instance_id").toString());
				NavigationFactory.getInstance().replaceFragmentAfterPermissionRequests(this, R.id.fragmentContainer, mIABaseComponentContainer);
			}
			else
			{
				// FLAG_ACTIVITY_NO_HISTORY keeps the started activity out of the history stack
				// once the user leaves it.
				this.intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				NavigationFactory.getInstance().startActivityAfterPermissionRequests(this, this.intent);
			}

			// A section marked "has_login" = "YES" opens the login screen when the session token
			// is at most one character long, for example "" or "0".
			if (uiServiceBounded
					&& uiservice != null
					&& Utils.hasBundleValue(this.intent, "has_login")
					&& Utils.getBundleValue(this.intent, "has_login") != null
					&& Utils.getBundleValue(this.intent, "has_login").toString()
							.equalsIgnoreCase("YES")
					&& SessionProvider.getSessionToken(this).length() <= 1)
			{
				Intent intent = new Intent(this,
						MIAClassFactory.getInstance().getActivityClass("LoginViewController"));
				Utils.copyBundleValue("isNotChild", "YES", intent);
				Utils.copyBundleValue("closePreviousActivityOnBackPressed", "true", intent);
				startActivity(intent);
				// Recorded so that the next section selection finishes this activity (see the
				// check above).
				UIService.activityUnderLogin = this;
			}
			// Clears the pending selection so a later drawer close does not repeat it. instance_id
			// keeps its value.
			this.activityName = null;
			this.position = -1;
			this.intent = null;
		}
	}

	@Override
	public ComponentWrapper onGetConfiguration()
	{
		// Returns the last wrapper built by getConfiguration, or null if it has not run yet.
		return componentWrapper;
	}

	@Override
	public void onReplace()
	{
	}

	public void updateUI()
	{
		setLeftMenu();

		if (menuContainer != null)
		{
			menuContainer.styleView();
		}
	} 

	// ////////////////////////////////////////////////////////////////////////////////////
	// Private methods //
	// ////////////////////////////////////////////////////////////////////////////////////
	private void setLeftMenu(){
		// Fetched lazily, because the relaunch path in onCreate never sets it.
		if (fragmentManager == null)
		{
			fragmentManager = getSupportFragmentManager();
		}

		// The drawer is looked up, and its listener attached, only once. If the lookup or cast
		// fails, the exception is caught, menu_drawer stays null, the block below is skipped and
		// the next call tries again.
		if (menu_drawer == null)
		{
			try
			{
				menu_drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
				menu_drawer.addDrawerListener(drawerListener);
				// Returning false leaves every touch event unconsumed, so the drawer's own
				// handling still applies.
				menu_drawer.setOnTouchListener(new View.OnTouchListener()
				{
					@Override
					public boolean onTouch(View v, MotionEvent event)
					{
						return false;
					}
				});
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		if (menu_drawer != null)
		{
			if (leftDrawerContainer == null)
			{
				leftDrawerContainer = (LinearLayout) findViewById(R.id.left_drawer);
			}
			// The menu view is built only once. Later calls only restyle its login views.
			if (menuView == null)
			{
				// The menu appears only under menu navigation and outside a child container.
				// Otherwise the drawer is locked closed and cannot be swiped open.
				if (NavigationHelper.isMenuNavigation() && !NavigationHelper.isChildContainer(ComponentContainer.this))
				{
					Debug.log("% adding menu view ...");
					leftDrawerContainer.removeAllViews();
					menuView = getMenuView();
					leftDrawerContainer.addView(menuView);
				}
				else
				{
					Debug.log("% locking menu view !");
					menu_drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
				}
			}
			else
			{
				if (menuContainer != null)
				{
					Debug.log("% styling menu login views");
					menuContainer.styleLoginViews();
				}
			}
		}
	}

	private void addBaseComponent()
	{
		// Refreshes instance_id and componentWrapper from the current intent before the preference
		// lookup.
		getConfiguration();

		String conf_val;
		// A non-empty stored string for instance_id takes priority. Otherwise the freshly built
		// wrapper is encoded and stored, so the first encoding saved under a key is kept on later
		// resumes. The fragment still receives componentWrapper, not conf_val.
		if (AppPreference.getInstance(this).getString(instance_id) != null
				&& AppPreference.getInstance(this).getString(instance_id).length() > 0)
		{
			conf_val = AppPreference.getInstance(this).getString(instance_id);
		}
		else
		{
			try
			{
				conf_val = JSONParser.getInstance().encode(this.componentWrapper);
			}
			catch (IllegalStateException e)
			{
				e.printStackTrace();
				conf_val = "";
			}
		}

		Debug.log("% AppPreference.putString(" + instance_id + ", " + conf_val + ")");
		AppPreference.getInstance(this).putString(instance_id, conf_val);

		// The fragment is created once per activity (or after onMenuClosed replaces it). Later
		// resumes only call its onResume.
		if (mIABaseComponentContainer == null)
		{
			mIABaseComponentContainer = new MIABaseComponentContainer();
			mIABaseComponentContainer.setOnFragmentActivityListener(this);
			mIABaseComponentContainer.setUiService(uiservice);
			getConfiguration();
			mIABaseComponentContainer.setConfiguration(componentWrapper);
			mIABaseComponentContainer.setInstance_id(instance_id);
			NavigationFactory.getInstance().replaceFragmentAfterPermissionRequests(this, R.id.fragmentContainer,
					mIABaseComponentContainer);
		}
		else
		{
			mIABaseComponentContainer.onResume();
		}
	}

	private ComponentWrapper getConfiguration()
	{
		String intent_json = "";

		try
		{
			// With no extras the lookup throws and the exception is caught, so instance_id keeps
			// its previous value.
			this.instance_id = getIntent().getExtras().getString("instance_id");
		}
		catch (Exception e1)
		{
			e1.printStackTrace();
		}

		try
		{
			// Stays "" if there is no "controller_args" extra. An empty string then makes new
			// JSONObject throw, the rewrite below is skipped, and parsing falls back to the asset
			// file.
			intent_json = getIntent().getExtras().getString("controller_args");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		JSONObject background_container = new JSONObject();
		JSONObject foreground_container = new JSONObject();

		JSONArray nested_right_buttons = new JSONArray();
		JSONArray nested_styles = new JSONArray();
		String nested_title_image = "";
		String nested_title = "";
		
		try
		{
			JSONObject jsonObject = new JSONObject(intent_json);
			JSONArray components = jsonObject.optJSONArray("components");

			for (int i = 0; i < components.length(); i++)
			{
				JSONObject component = components.optJSONObject(i);
				// The split view's two containers are taken out of its args before parsing, so
				// ComponentWrapper never sees them. They are put back as strings near the end of
				// this method.
				if (component.optString("name").equalsIgnoreCase("mia.split_view"))
				{
					background_container = component.optJSONObject("args").optJSONObject("background_container");
					foreground_container = component.optJSONObject("args").optJSONObject("foreground_container");

					component.optJSONObject("args").remove("background_container");
					component.optJSONObject("args").remove("foreground_container");

					try
					{
						// Inside the background container, the std_navbar_styler's buttons,
						// styles, title image and title are captured, and that component is
						// renamed "noname". If several match, the last one's values win.
						JSONArray nested_components = background_container.optJSONArray("components");
						for (int j = 0; j < nested_components.length(); j++)
						{
							JSONObject nested_component = nested_components.optJSONObject(j);
							if (nested_component.optString("name").equalsIgnoreCase(
									"std_navbar_styler"))
							{
								nested_right_buttons = nested_component.optJSONObject("args").optJSONArray(
										"right_buttons");
								nested_styles = nested_component.optJSONObject("args").optJSONArray("styles");
								nested_title_image = nested_component.optJSONObject("args").optString("title_image");
								nested_title = nested_component.optJSONObject("args").optString("title");
								background_container.optJSONArray("components").optJSONObject(j).put("name", "noname");
							}
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}

					intent_json = jsonObject.toString();
				}
			}

			// Each top-level std_navbar_styler gets empty "right_buttons" and "styles" arrays if
			// it lacks them. The captured nested entries are then appended after its own entries.
			for (int i = 0; i < jsonObject.optJSONArray("components").length(); i++)
			{
				if (jsonObject.optJSONArray("components").optJSONObject(i).optString("name")
						.equalsIgnoreCase("std_navbar_styler"))
				{
					if (!jsonObject.optJSONArray("components").optJSONObject(i).optJSONObject("args")
							.has("right_buttons"))
					{
						jsonObject.optJSONArray("components").optJSONObject(i).optJSONObject("args")
								.put("right_buttons", new JSONArray());
					}
					if (!jsonObject.optJSONArray("components").optJSONObject(i).optJSONObject("args")
							.has("styles"))
					{
						jsonObject.optJSONArray("components").optJSONObject(i).optJSONObject("args")
								.put("styles", new JSONArray());
					}

					for (int j = 0; nested_right_buttons != null && j < nested_right_buttons.length(); j++)
					{
						jsonObject.optJSONArray("components").optJSONObject(i).optJSONObject("args")
								.optJSONArray("right_buttons").put(nested_right_buttons.optJSONObject(j));
					}

					for (int j = 0; nested_styles != null && j < nested_styles.length(); j++)
					{
						jsonObject.optJSONArray("components").optJSONObject(i).optJSONObject("args")
								.optJSONArray("styles").put(nested_styles.optJSONObject(j));
					}
					
					// A value is copied only if it is longer than one character. For example, a
					// nested title "A" is dropped and the top-level title stays.
					if (nested_title_image.length() > 1)
					{
						jsonObject.optJSONArray("components").optJSONObject(i).optJSONObject("args")
								.put("title_image", nested_title_image);
					}
					if (nested_title.length() > 1)
					{
						jsonObject.optJSONArray("components").optJSONObject(i).optJSONObject("args")
								.put("title", nested_title);
					}
				}
			}

			intent_json = jsonObject.toString();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		Debug.log("% value of background_container : " + background_container);
		Debug.log("% value of foreground_container : " + foreground_container);
		Debug.log("% from componentcontainer, intent instance_id : " + this.instance_id);
		Debug.log("% from componentcontainer, intent controller_args : " + intent_json);

		try
		{
			// parseJSON catches its own parse errors and returns an empty wrapper. In practice,
			// this catch handles failures from parseJSONFromRes, and the final fallback is an
			// empty wrapper.
			if (intent_json != null && intent_json.length() > 0)
			{
				Debug.log("% calling parseJSON(intent_json)");
				componentWrapper = parseJSON(intent_json);
			}
			else
			{
				Debug.log("% calling parseJSONFromRes");
				componentWrapper = parseJSONFromRes();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Debug.log("% calling parseJSONFromRes");
			try
			{
				componentWrapper = parseJSONFromRes();
			}
			catch (Exception e1)
			{
				e1.printStackTrace();
				Debug.log("% creating empty ComponentWrapper");
				componentWrapper = new ComponentWrapper();
			}
		}
		Debug.log("% ret : " + intent_json);

		Debug.log("% returning a componentwrapper... is null ? " + (componentWrapper == null));

		// A null result (for example, a parser returning null) is rebuilt from the database row
		// for instance_id.
		if (componentWrapper == null)
		{
			componentWrapper = Utils.buildWrapperFromController(SQLiteHelper.getInstance(this).getControllerByInstanceId(this.instance_id));
		}
		
		Debug.log("% phase 2 : returning a componentwrapper... is null ? " + (componentWrapper == null));
		
		try
		{
			// Writes the extracted containers back as JSON strings with every "parent." removed.
			// For example, "parent.title" becomes "title". A null wrapper or component list ends
			// up in the catch.
			for (ComponentWrapper.ComponentModel componentModel : componentWrapper.getComponents())
			{
				if (componentModel.getName().equalsIgnoreCase("mia.split_view"))
				{
					componentModel.getArgs().setBackground_container(
							background_container.toString().replace("parent.", ""));
					componentModel.getArgs().setForeground_container(
							foreground_container.toString().replace("parent.", ""));
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return componentWrapper;
	}

	private ComponentWrapper parseJSON(String in)
	{
		String json_s = in;

		JSONParser parser = JSONParser.getInstance();
		ComponentWrapper json;
		try
		{
			// Any parse failure becomes an empty ComponentWrapper, so this method does not throw
			// on bad input.
			json = parser.parse(json_s, ComponentWrapper.class);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			json = new ComponentWrapper();
		}

		return json;
	}

	private ComponentWrapper parseJSONFromRes()
	{
		InputStream is = null;
		try
		{
			is = getAssets().open("module_components.json");
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		JSONParser parser = JSONParser.getInstance();
		ComponentWrapper json;
		// There is no catch here, so a parse failure propagates to getConfiguration. The finally
		// block closes the stream whether or not parsing succeeds.
		try
		{
			json = parser.parse(is, ComponentWrapper.class);
		}
		finally
		{
			IoUtils.closeStream(is);
		}

		return json;
	}

	private View getMenuView()
	{
		// Run for its side effects of refreshing instance_id and componentWrapper. The returned
		// wrapper is ignored.
		this.getConfiguration();

		CopyOnWriteArrayList<ConcurrentHashMap<String, String>> controllers = NavigationFactory.getInstance()
				.getControllers(this);

		int val = AppPreference.getInstance(this).getInt("menu_last_pos");
		// The menu container is created once with the saved position. Later calls reuse it and
		// only call createView again.
		if (menuContainer == null)
		{
			menuContainer = MIAMenuContainerFactory.getContent(controllers, this, this, val);
		}
		return menuContainer.createView();
	}

	private void onBackButton()
	{
		// Back press order: close an open share panel, then close an open drawer, then finish if
		// the back stack is empty, otherwise pop one entry at once. If the share panel exists but
		// is neither opened nor closed, nothing happens.
		if (sharePanel != null && sharePanel.isOpened())
		{
			sharePanel.close();
		}
		else if (sharePanel == null || sharePanel.isClosed())
		{
			if (menu_drawer.isDrawerOpen(Gravity.LEFT))
			{
				menu_drawer.closeDrawer(Gravity.LEFT);
			}
			else if (fragmentManager.getBackStackEntryCount() == 0)
			{
				finish();
			}
			else
			{
				fragmentManager.popBackStackImmediate();
			}
		}
	}

	@Override
	public void onLeftButtonClickListener(MIANavBarComponent.NavbarActions action)
	{
		switch (action)
		{
		case LEFT_BUTTON_ACTION_BACK:
			onBackButtonPressed();
			break;
		default:
			// Every left-button action other than back opens the menu drawer.
			menu_drawer.openDrawer(Gravity.LEFT);
			break;
		}
	}

	/**
	 * Field initializers run before onCreate, but this listener only reads the outer fields once
	 * the drawer calls it back.
	 */
	private DrawerLayout.DrawerListener drawerListener = new DrawerLayout.DrawerListener()
	{
		@Override
		public void onDrawerSlide(View drawerView, float slideOffset)
		{
			// The release message is created on the first slide and reused. Each slide step sends
			// it to the "list_pull_refresh" components.
			if (releaseTouchMessage == null)
			{
				releaseTouchMessage = new MessageModel();
				releaseTouchMessage.setTrigger_event("releaseTouch");
			}
			releaseTouchOnChildren(mIABaseComponentContainer);
		}

		@Override
		public void onDrawerOpened(View drawerView)
		{
			// An empty drawer container at open time gets the same menu setup as setLeftMenu, or
			// the drawer is locked closed.
			View child = leftDrawerContainer.getChildAt(0);
			if (child == null)
			{
				fragmentManager = getSupportFragmentManager();
				if (menuView == null)
				{
				  if (NavigationHelper.isMenuNavigation() && !NavigationHelper.isChildContainer(ComponentContainer.this))
					{
						Debug.log("% adding menu view ...");
						leftDrawerContainer.removeAllViews();
						menuView = getMenuView();
						leftDrawerContainer.addView(menuView);
					}
					else
					{
						Debug.log("% locking menu view !");
						menu_drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
					}
				}
				else
				{
					if (menuContainer != null)
					{
						Debug.log("% styling menu login views");
						menuContainer.styleLoginViews();
					}
				}
			}

			// hide keyboard when drawer get opened
			View view = getCurrentFocus();
			if (view != null)
			{
				// Fetched lazily because the relaunch path in onCreate never sets inputManager.
				if (inputManager == null)
				{
					inputManager = (InputMethodManager) ComponentContainer.this
							.getSystemService(Context.INPUT_METHOD_SERVICE);
				}
				// HIDE_NOT_ALWAYS hides the keyboard unless it was shown explicitly.
				inputManager.hideSoftInputFromWindow(view.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}

		@Override
		public void onDrawerClosed(View drawerView)
		{
			// Handles any section stored by onSectionSelected.
			onMenuClosed();
		}

		@Override
		public void onDrawerStateChanged(int newState)
		{
		}
	};

	public OnFragmentActivityListener getListener()
	{
		return this;
	}

	public OnLoadMoreCompleted getmOnLoadMoreCompleted()
	{
		return mOnLoadMoreCompleted;
	}

	public void setmOnLoadMoreCompleted(OnLoadMoreCompleted mOnLoadMoreCompleted)
	{
		this.mOnLoadMoreCompleted = mOnLoadMoreCompleted;
	}

	private void releaseTouchOnChildren(MIABaseComponentContainer controller)
	{
		// Does nothing when no fragment or dispatcher exists yet, for example if the drawer slides
		// before the first resume.
		if (controller != null && controller.getMessageDispatcher() != null)
		{
			controller.getMessageDispatcher()
					.dispatchMessageByComponentName("list_pull_refresh", releaseTouchMessage);
		}
	} 
}
