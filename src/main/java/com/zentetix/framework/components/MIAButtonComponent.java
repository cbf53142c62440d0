/*
 * Button UI component. onCreateView inflates the layout, finds the button tagged "confirmButton",
 * sets its label and click handling, applies styles and reports readiness. Clicks are gated by
 * canPerfomAction, which onMessageRecived sets from a message's "value"; a blocked click only
 * shows an alert. An allowed click first dispatches registered events. It then either navigates to
 * the activity for action.args.instance_id and stops, or broadcasts an "onClickListener" message
 * and runs the action through MIAActionsManager. onActionComplete parses the action's JSON reply
 * and runs it as a follow-up action when it has a "class" key.
 */
package com.zentetix.framework.components;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.internal.LinkedTreeMap;
import com.zentetix.framework.ComponentContainer;
import com.zentetix.framework.NavigationFactory;
import com.zentetix.framework.R;
import com.zentetix.framework.Utils;
import com.zentetix.framework.components.actions.BaseAction;
import com.zentetix.framework.components.actions.MIAActionsManager;

import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;

public class MIAButtonComponent extends MIABaseFragmentComponent implements BaseAction.OnActionListener {

	private Button confirmButton;
	private View view;
	private float active_button_alpha;
	private float disable_buton_alpha;

	/**
	 * Starts true, so clicks work until a message disables them.
	 */
	private boolean canPerfomAction = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout is inflated first and kept; the view returned by super.onCreateView is
		// ignored.
		this.view = inflater.inflate(R.layout.miabuttoncomponenttmpl, container, false);
		super.onCreateView(inflater, container, savedInstanceState);
		ComponentWrapper.Args args = this.getComponent().getArgs();
		String button_title = args.getButton_title();
		final HashMap<String, Object> action = args.getAction();

		confirmButton = (Button) view.findViewWithTag("confirmButton");
		// The title is first tried as a string resource name in the app's package. For example, an
		// existing resource "btn_send" shows its localised text, while "Send now" finds no
		// resource (resID 0) and is shown as is. A null title is passed to setText unchanged.
		int resID = 0;
		if (button_title != null && button_title.length() > 0) {
			resID = getResources().getIdentifier(button_title, "string", getContext().getPackageName());
		}

		if (resID != 0) {
			confirmButton.setText(resID);
		} else {
			confirmButton.setText(button_title);
		}

		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A blocked click shows the privacy alert and does nothing else.
				if (!canPerfomAction) {
					AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
					dialog.setMessage(getActivity().getString(R.string.accept_privacy));
					dialog.setPositiveButton(getActivity().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					dialog.show();
				} else {
					// Registered events are dispatched before any navigation or action, whatever
					// the action contains.
					dispatchEvent(v);
					// With a non-empty action, the code reads args.instance_id and navigates. On
					// success it returns, skipping the broadcast and executeAction. Any exception,
					// for example a missing "args" entry, is printed and control falls through to
					// the message and executeAction.
					if (action != null && action.size() > 0) {
						try {
							String instance_id = Utils.parseObjectToString(((LinkedTreeMap) action.get("args")).get("instance_id"));
							Intent intent = NavigationFactory.getInstance().getIntentByInstance(context, instance_id);
							// ComponentContainer.MESSAGE_STATUS_OK is used as the request code.
							NavigationFactory.getInstance().startActivityForResultAfterPermissionRequests(MIAButtonComponent.this.getActivity(), intent, ComponentContainer.MESSAGE_STATUS_OK);
							return;
						} catch (Exception err) {
							err.printStackTrace();
						}
					}
					MessageModel onClickMessage = new MessageModel();
					onClickMessage.setMessage("onClickListener");
					onClickMessage.setSender_component_id(component.getUid());
					onClickMessage.setSender_component_name(component.getName());
					// onMessageDispatcherListener must already be set, or the click throws here.
					onMessageDispatcherListener.dispatchMessageToAll(onClickMessage);
					// A non-null but empty action still reaches executeAction.
					if (action != null) {
						if (canPerfomAction) {
							MIAActionsManager.executeAction(MIAButtonComponent.this.getActivity(), action, MIAButtonComponent.this, onMessageDispatcherListener);
						}
					}
				}
			}
		});

		bindStyle(view);

		// Read after bindStyle, so it holds the styled alpha.
		active_button_alpha = confirmButton.getAlpha();
		disable_buton_alpha = .5f;

		// Readiness is reported only after the view has been built and styled.
		onMIADataDispatcherListener.onComponentReady(component.getUid());

		return view;
	}

	@Override
	public DataModel onDataRequestedByComponent(String componentRequesterId) {
		return null;
	}

	@Override
	public void onParamsRequired() {
		// Reports no parameters by passing null.
		onMIADataDispatcherListener.onParamsRetrived(component.getUid(), component.getTarget_uid(), null);
	}

	@Override
	public boolean canReturnData() {
		return false;
	}

	@Override
	public void applyStyle(HashMap<String, String> settings) {

	}

	@Override
	public void onComponentsReady() {

	}

	@Override
	public void onDataChanged(String targetId, DataModel data, boolean next) {

	}

	@Override
	public String getTargetId() {
		return component.getTarget_uid();
	}

	@Override
	public void onRegisterEventListener(String componentId, String uiViewId, String componentListenerId) {
		// Registrations are appended in arrival order, which is the order dispatchEvent checks
		// them.
		componentEvents.add(new MIAComponentEventItem(componentId, uiViewId, componentListenerId));
	}

	@Override
	public void onEventDispatched(String componentId, String uiViewId, String componentListenerId) {}

	@Override
	public String onTargetUidRequested() {
		return getTargetId();
	}

	@Override
	public void onUserLogin(HashMap<String, String> session) {

	}

	@Override
	public void onUserLogout() {

	}

	@Override
	public void onDataRequired(List<NameValuePair> params, boolean request_mode) {

	}

	@Override
	public Object onMessageRecived(String componentId, String componentName, Object message) {
		// il valore "value" del messaggio abilita o disabilita l'azione del pulsante
		if (message instanceof HashMap<?, ?>) {
			HashMap<String, Object> msg = (HashMap<String, Object>) message;
			// Messages other than HashMaps are ignored. The "value" entry must be a Boolean; a
			// missing entry unboxes null and throws outside the try.
			canPerfomAction = (boolean) msg.get("value");
			try {
				// Any exception from posting, such as having no attached activity, is ignored.
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {}
				});
			} catch (Exception err) {

			}
		}
		return null;
	}

	@Override
	public void onActionComplete(String response) {
		HashMap<String, Object> json = new HashMap<String, Object>();
		try {
			// If parsing fails, json stays the initial empty map. A null or empty reply makes Gson
			// return null, which the check below handles. For example, a reply of {"class": ...}
			// runs a new action, while a reply without "class" does nothing.
			json = new Gson().fromJson(response, HashMap.class);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		} catch (Exception err) {
		}

		if (json != null && json.containsKey("class")) {
			MIAActionsManager.executeAction(MIAButtonComponent.this.getActivity(), json, this, onMessageDispatcherListener);
		}
	}
}
