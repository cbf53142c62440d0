/*
 * Maps a URL to its location in the offline cache. start reads the cache channel from the
 * component arguments and reports readiness. On an "emitUrl" message, the component asks
 * "mia.context" for a value with a "getValue" message. When that reply is a String, it returns the
 * path the offline cache service gives for the channel and that URL. All other callbacks do
 * nothing.
 */
package com.zentetix.framework.components;

import com.zentetix.framework.services.MIAServiceLocator;
import com.zentetix.framework.utils.Debug;

import java.util.List;

import org.apache.http.NameValuePair;

public class MIAOfflineCacheComponent extends MIABaseServiceComponent {
	
	
	/**
	 * Empty until start runs, after which it holds the configured channel passed to getPath.
	 */
	private String offline_cache_channel = "";

	@Override
	public void start() {
		this.offline_cache_channel = super.component.getArgs().getOffline_cache_channel();

		onMIADataDispatcherListener.onComponentReady(component.getUid());
	}

	@Override
	public boolean canReturnData() {
		return false;
	}

	@Override
	public String getTargetId() {
		return null;
	}

	@Override
	public String onTargetUidRequested() {
		return null;
	}

	@Override
	public void onDataChanged(String dataSource, DataModel data, boolean loadMore) {

	}

	@Override
	public void onParamsRequired() {

	}

	@Override
	public void onDataRequired(List<NameValuePair> params, boolean loadMore) {

	}

	@Override
	public DataModel onDataRequestedByComponent(String onComponentId) {
		return null;
	}

	@Override
	public void onComponentsReady() {

	}

	@Override
	public void onRegisterEventListener(String eventName, String targetComponentId, String functionName) {

	}

	@Override
	public void onEventDispatched(String eventName, String targetComponentId, String functionName) {

	}

	@Override
	public Object onMessageRecived(String fromComponentId, String ofType, Object msgObject) {
		MessageModel messageModel = new MessageModel();
		if (msgObject instanceof MessageModel) {
			messageModel = (MessageModel) msgObject;
		}
		String trigger_event = messageModel.getTrigger_event();

		Object ret = null;
		// compareToIgnoreCase returning 0 makes the match case-insensitive; every other event
		// returns null.
		if (trigger_event.compareToIgnoreCase("emitUrl") == 0) {
			String url = null;
			MessageModel mm = new MessageModel(null, null, "getValue");
			Object obj = getMessageDispatcher().dispatchMessageByComponentName("mia.context", mm);

			Debug.log("# returning " + obj + " from mia.offlinecache");

			// A null or non-String reply from "mia.context" leaves ret null, so no path is
			// returned.
			if (obj != null && obj instanceof String) {
				url = (String)obj;

				String path = MIAServiceLocator.getInstance(this.context).getMIAOfflineCacheService().getPath(this.offline_cache_channel, url);
				ret = path;
			}
		}

		return ret;
	}

	@Override
	public void onDispatchSegue(String segueRouterId, int data_source_position) {

	}
}
