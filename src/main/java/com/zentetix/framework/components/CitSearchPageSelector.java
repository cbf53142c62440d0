/*
 * Turns a "setPagerSelection" message carrying a channel name into a pager position and sends that
 * position to the pager component. "affitto" in any case maps to 1, and anything else maps to 0.
 * Messages arrive either through component messaging or through the global dispatcher, which
 * start() registers with under the component's name. start() also reads the pager's component id
 * from the component arguments.
 */
package com.zentetix.framework.components;

import com.zentetix.framework.MIAGlobalMessageDispatcher;
import com.zentetix.framework.Utils;

import java.util.List;

import org.apache.http.NameValuePair;

public class CitSearchPageSelector extends MIABaseServiceComponent implements MIAGlobalMessageDispatcher.OnMessageListener {
    
    /**
     * Empty until start() reads the pager component id from the component arguments.
     */
    private String pager_id = "";
    @Override
    public String onTargetUidRequested()
    {
        return getTargetId();
    }

    @Override
    public void onDataChanged(String component_id, DataModel dataModel, boolean isCachedData){}

    @Override
    public Object onMessageRecived(String messageUid, String target_view_uid, Object message)
    {
        if(message instanceof MessageModel)
        {
            MessageModel msg = (MessageModel) message;
            String trigger_event = msg.getTrigger_event();
            Object mess_ = msg.getMessage();
            // Only the "setPagerSelection" trigger is handled; this method returns null in every
            // case.
            if(trigger_event.compareToIgnoreCase("setPagerSelection") == 0)
            {
               String last_search_channel = Utils.parseObjectToString(mess_);
                int position = 0;
               // For example, "Affitto" gives position 1, while "vendita" or an empty channel
               // gives 0.
               if(last_search_channel.compareToIgnoreCase("affitto") == 0) position = 1;
                onMessageDispatcherListener.dispatchMessageByComponentId(pager_id, position);
            }
        }
        return null; }

    @Override
    public void onParamsRequired() {}

    @Override
    public void onDataRequired(List<NameValuePair> params, boolean isCachedData)
    {
        // Answers a data request by reporting null params with no target.
        onMIADataDispatcherListener.onParamsRetrived(component.getUid(), getTargetId(), null);
    }

    @Override
    public DataModel onDataRequestedByComponent(String messageUid) {return null;}

    @Override
    public void start()
    {
        // Registering with the global dispatcher under the component name is what routes
        // dispatcher messages to the one-argument onMessageRecived below.
        MIAGlobalMessageDispatcher.getInstance().register(component.getName(), this);
        pager_id = component.getArgs().getPager_component_id();
        onMIADataDispatcherListener.onComponentReady(component.getUid());
    }

    @Override
    public boolean canReturnData() {return false;}

    @Override
    public String getTargetId() {return null;}

    @Override
    public void onComponentsReady() {
        // Once all components are ready, asks the data dispatcher for this component's data.
        onMIADataDispatcherListener.onRequestComponentData(component.getUid(), component.getTarget_uid(), false);
    }

    @Override
    public void onRegisterEventListener(String messageUid, String componentUid, String componentId) {}

    @Override
    public void onEventDispatched(String messageUid, String componentUid, String componentId) {}

    @Override
    public void onDispatchSegue(String messageUid, int requestCode) {}

    @Override
    public void onMessageRecived(MessageModel message)
    {
        if(message instanceof MessageModel)
        {
            MessageModel msg = message;
            String trigger_event = msg.getTrigger_event();
            Object mess_ = msg.getMessage();
            if(trigger_event.compareToIgnoreCase("setPagerSelection") == 0)
            {
                String last_search_channel = Utils.parseObjectToString(mess_);
                int position = 0;
                if(last_search_channel.compareToIgnoreCase("affitto") == 0) position = 1;
                // Unlike the component-message path, the global path also sends the position to
                // the component with id "3", before the pager.
                onMessageDispatcherListener.dispatchMessageByComponentId("3", position);
                onMessageDispatcherListener.dispatchMessageByComponentId(pager_id, position);
            }
        }

    }
}
