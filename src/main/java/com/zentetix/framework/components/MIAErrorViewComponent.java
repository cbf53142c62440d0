/*
 * Shows an alert dialog with an error when the dispatcher delivers an errorCodeReceived
 * MessageModel or a plain HashMap. start resolves a default title and message once.
 * onMessageRecived then posts showError to the UI thread, with either the default message or the
 * map's message entry. Pressing OK on the dialog also sends a dismiss message to the loading_view
 * component.
 */
package com.zentetix.framework.components;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.zentetix.framework.R;
import com.zentetix.framework.ResponseObject;

import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;

public class MIAErrorViewComponent extends MIABaseServiceComponent {

	/**
	 * Componente utilizzato per mostrare a video un errore, nella fatispecie utilizza un AlertDialog
	 * 
	 * il messaggio può essere passato nel parametro:
	 * 
	 * - content	(message)
	 * 
	 * 
	 */
	
	private String defErrorTitle;
	private String defErrorMessage;
	
	@Override
	public void start() {
		

		try{
			// The title comes from the warning string resource, with the literal "warning" if it
			// cannot be read.
			defErrorTitle = getActivity().getResources().getString(R.string.warning);
		}catch(Exception ex){
			ex.printStackTrace();
			defErrorTitle = "warning";
		}
		
		try{
			// The configured message is first treated as the name of a string resource. When no
			// such resource exists, getIdentifier yields 0 and getString throws, so the raw
			// configured text is used instead.
			defErrorMessage = getActivity().getResources().getString(context.getApplicationContext().getResources().getIdentifier(component.getArgs().getMessage(),"string",getActivity().getPackageName()));
		}catch(Exception ex){
			ex.printStackTrace();
			defErrorMessage = component.getArgs().getMessage();
		}
		
		

		onMIADataDispatcherListener.onComponentReady(component.getUid());

	}

	@Override
	public void onDataChanged(String targetId, DataModel data, boolean next) {
		
		

	}

	@Override
	public void onParamsRequired() {
		onMIADataDispatcherListener.onParamsRetrived(component.getUid(), component.getTarget_uid(), null);
	}

	@Override
	public void onDataRequired(List<NameValuePair> params, final boolean request_mode) {
		
		

	}

	@Override
	public void onDispatchSegue(String segueRouterId, int data_source_position) {
		
		

	}

	@SuppressWarnings("unchecked")
	@Override
	public Object onMessageRecived(String componentId, String componentName,Object message) {
		
		if(message instanceof MessageModel){
			// compareToIgnoreCase returning 0 means the trigger equals errorCodeReceived ignoring
			// case; this path always shows the default message.
			if(((MessageModel)message).getTrigger_event().compareToIgnoreCase("errorCodeReceived")==0){
				final ResponseObject extra_info = (ResponseObject)((MessageModel)message).getExtra_info();
				Runnable updateExample = new Runnable() {
		            public void run() {
		            	showError(defErrorTitle,defErrorMessage);
		            }
		        };
		        try {
		            // The dialog is built on the UI thread, because Android views must be created
		            // there and this method may be called from another thread.
		            activity.runOnUiThread(updateExample);
		        } catch (Exception e) {
		            e.printStackTrace();
		        }
			}
			
		}else if(message instanceof HashMap){
			final HashMap<String,Object> data = (HashMap<String,Object>)message;
			Runnable updateExample = new Runnable() {
	            public void run() {
	            	// A missing message entry falls back to the default message.
	            	showError(defErrorTitle,(data.get("message")==null)?defErrorMessage:(String)data.get("message"));
	            }
	        };
	        try {
	            activity.runOnUiThread(updateExample);
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
		}
		
		
		return null;
	}
	
	private void showError(String title, String message){		
		
		AlertDialog.Builder dlg = new AlertDialog.Builder(activity);
		dlg.setTitle(title);
		// A null message is shown as an empty string.
		dlg.setMessage(message!=null?message:"");
		dlg.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
		      public void onClick(DialogInterface dialog, int which) {
		    	  dialog.dismiss();
		    	  // Pressing OK also sends dismiss to loading_view, closing any loading indicator
		    	  // together with the dialog.
		    	  HashMap<String,String> val = new HashMap<String,String>();
		    	  val.put("dismiss", "dismiss");
				  onMessageDispatcherListener.dispatchMessageByComponentName("loading_view", val);
		      }
        });
		dlg.show();
		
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
		
		

	}

	@Override
	public String getTargetId() {
		
		// The target uid is read from the component on each call instead of being cached.
		return component.getTarget_uid();
	}

	@Override
	public String onTargetUidRequested() {
		return getTargetId();
	}

	@Override
	public void onRegisterEventListener(String componentId, String uiViewId,
			String componentListenerId) {
		
		

	}

	@Override
	public void onEventDispatched(String componentId, String uiViewId,
			String componentListenerId) {
		
		

	}

	
	
}
