/*
 * Creates a PullToRefresh view and controls it through messages. start only reports the component
 * ready, and onMessageRecived handles four events: "buildPullToRefresh" creates a view that fills
 * its parent and returns it to the sender, "pullToRefreshStopRefresh" and "errorCodeReceived" stop
 * the spinner after half a second, and "releaseTouch" sends a cancel touch to the view. The
 * created view is kept in pullToRefresh, so every later message acts on that instance.
 */
package com.zentetix.framework.components;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zentetix.framework.utils.Debug;
import com.zentetix.pulltorefresh.PullToRefresh;

import java.util.List;

import org.apache.http.NameValuePair;

public class MIAPullToRefreshComponent extends MIABaseServiceComponent {

    private PullToRefresh pullToRefresh;

    @Override
    public void start() {
        onMIADataDispatcherListener.onComponentReady(component.getUid());
    }

    @Override
    public boolean canReturnData() {
        return false;
    }

    @Override
    public String getTargetId() {
        return component.getTarget_uid();
    }

    @Override
    public String onTargetUidRequested() {
        return getTargetId();
    }

    @Override
    public void onDataChanged(String targetId, DataModel data, boolean next) {

    }

    @Override
    public void onParamsRequired() {
        /* Metodo disabilitato ... si presume di non utilizzarlo! */
    }

    @Override
    public void onDataRequired(List<NameValuePair> params, boolean next) {
        /* Metodo disabilitato ... si presume di non utilizzarlo! */
    }

    @Override
    public DataModel onDataRequestedByComponent(String componentIdRequest) {
        return null;
    }

    @Override
    public void onDispatchSegue(String targetId, int actionType) {

    }

    @Override
    public void onComponentsReady() {

    }

    @Override
    public void onRegisterEventListener(String componentUid, String eventId, String targetUid) {

    }

    @Override
    public void onEventDispatched(String componentUid, String eventId, String targetUid) {

    }

    @Override
    public Object onMessageRecived(String senderUidComponent, String senderComponentName, Object message) {

        // Anything that is not a MessageModel is replaced by a fresh MessageModel, so the event is
        // read from a default instance.
        MessageModel req = new MessageModel();
        if (message instanceof MessageModel) {
            /* Intercettatore MessageModel */
            req = (MessageModel) message;
        }

        String event = req.getTrigger_event();

        // Event names are matched ignoring case; if the constructor throws, the field keeps
        // whatever it held before and that is what is returned.
        if(event.compareToIgnoreCase("buildPullToRefresh") == 0){
            /* Inizializzo il componente */
            try{
                pullToRefresh = new PullToRefresh(getActivity());
                pullToRefresh.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }catch(Exception exc){
                exc.printStackTrace();
            }
            /* Fine inizializzazione componente e resto in attesa di messaggi */
            return pullToRefresh;
        }

        if(event.compareToIgnoreCase("pullToRefreshStopRefresh") == 0){
            /* Ferma il refresh */
            launchStopRefresh();
        }else if(event.compareToIgnoreCase("errorCodeReceived") == 0){
            launchStopRefresh();
        }else if(event.compareToIgnoreCase("releaseTouch") == 0){
            Debug.log("# received a releaseTouch event !");
            // pullToRefresh is used here without a null check, so "buildPullToRefresh" must have
            // run before this event.
            pullToRefresh.dispatchTouchEventOnTargetView(MotionEvent.ACTION_CANCEL);
        }

        return null;
    }

    /* Consente di stoppare la rotella della refresh */
    private void launchStopRefresh(){
        // A main-looper handler runs setRefreshing on the UI thread whatever thread the message
        // came from; the null check covers a stop that arrives before the view is built.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(pullToRefresh != null){
                    pullToRefresh.setRefreshing(false);
                }
            }
        }, 500);
    }

}
