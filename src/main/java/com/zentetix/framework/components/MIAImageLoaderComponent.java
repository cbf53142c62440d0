/*
 * Loads a remote image into an ImageView that another component hands over in a "loadImage"
 * message, as MIAImageViewComponent.onComponentsReady sends. It keeps that view, asks its own
 * target component for the image parameter with a "getValue" message, and turns the answer into a
 * CDN URL sized to the display. The image is then downloaded through HttpBackgroundThread, and the
 * drawable is set back on the UI thread. The component has no view of its own, so it reports
 * itself ready as soon as start() runs.
 */
package com.zentetix.framework.components;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.zentetix.framework.HttpBackgroundThread;
import com.zentetix.framework.ResponseObject;
import com.zentetix.framework.UrlsFactory;
import com.zentetix.framework.Utils;

import java.util.List;

import org.apache.http.NameValuePair;

public class MIAImageLoaderComponent extends MIABaseServiceComponent {

    /**
     * View kept from the latest message whose extra_info is an ImageView; it stays set across
     * later messages, and loadImage needs it non-null.
     */
    private ImageView imageToLoad = null;
    /**
     * Image parameter taken from the target's "getValue" reply; together with imageToLoad it gates
     * loadImage.
     */
    private String    imageParameter = null;

    @Override
    public void start() {
        // notify the dispatcher that this component is ready
        onMIADataDispatcherListener.onComponentReady(component.getUid());
    }

    @Override
    public boolean canReturnData() {
        return false;
    }

    @Override
    public void onDataChanged(String id_component, DataModel json, boolean next) {
    }

    @Override
    public void onParamsRequired() {

    }

    @Override
    public void onDataRequired(List<NameValuePair> inputs, boolean request_mode) {

    }

    @Override
    public void onComponentsReady() {

    }

    @Override
    public void onRegisterEventListener(String eventname, String component_id_to_listen, String method_name) {

    }

    @Override
    public void onEventDispatched(String eventname, String componentName_where_to_trigger, String method_name) {

    }

    /**
     * Messages that are not a MessageModel are replaced by an empty MessageModel. The view capture
     * below runs for every trigger, not only for "loadImage".
     */
    @Override
    public Object onMessageRecived(String id_component, String component_name, Object message) {
        MessageModel request = new MessageModel();
        Object toReturn = null;

        if (message instanceof MessageModel) {
            request = (MessageModel) message;
        }

        String trigger_event = request.getTrigger_event();
        Object extra_info = request.getExtra_info();

        if (extra_info instanceof ImageView) {
            imageToLoad = (ImageView) extra_info;
        }

        if (trigger_event.equalsIgnoreCase("loadImage")) {
            MessageModel messageModel = new MessageModel();
            messageModel.setTrigger_event("getValue");

            Object targetName = this.messageDispatcher.dispatchMessageByComponentId(getTargetId(), messageModel);

            // Only a String reply starts a load. Any other reply leaves imageParameter at its
            // previous value and loads nothing.
            if (targetName != null && targetName instanceof String) {
                imageParameter =  targetName.toString();
                this.loadImage();
            }
        }

        // Always returns null, because the load reports its result by setting the drawable, not to
        // the sender.
        return toReturn;
    }

    @Override
    public DataModel onDataRequestedByComponent(String id_component) {
        return null;
    }

    @Override
    public void onDispatchSegue(String id_segue_router, int data_source_position) {

    }

    @Override
    public String getTargetId() {
        return this.component.getTarget_uid();
    }

    @Override
    public String onTargetUidRequested() {
        return this.getTargetId();
    }

    private void loadImage() {
        if (imageToLoad != null && this.imageParameter != null) {
            // The URL is built from the parameter plus the activity's display width and height in
            // pixels.
            String cdn_img_loading = UrlsFactory.getCdnUrl(this.imageParameter, Utils.getDisplayWidth(getActivity()), Utils.getDisplayHeight(getActivity()));

            HttpBackgroundThread download_image = new HttpBackgroundThread(getActivity(), cdn_img_loading, new HttpBackgroundThread.OnDownloadListener() {
                @Override
                public void onJSONDownloadListener(ResponseObject responseObject, Class<?> downloader, String json, String key) {

                }

                @Override
                public void onImageDownloadComplete(ResponseObject responseObject, int min, int curr, Class<?> downloader, String json, String key) {
                    // The response stream is decoded into a Drawable on the callback's thread,
                    // before switching to the UI thread.
                    final Drawable drawable = Drawable.createFromStream(responseObject.getInputStream(), null);

                    // Android only allows views to be changed on the main thread, so the drawable
                    // is posted there.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            imageToLoad.setImageDrawable(drawable);
                        }
                    });
                }

                // Errors are ignored, so on a failed download the view keeps whatever it showed
                // before.
                @Override
                public void onError(ResponseObject errorObject, Class<?> downloader, String key) {
                }
            });

            // Both the request mode and the response type are set before run(), so the request
            // goes out as a GET that expects an image.
            download_image.setReq_mode(HttpBackgroundThread.REQUEST_GET_MODE);
            download_image.setResp_type(HttpBackgroundThread.RESPONSE_TYPE_IMAGE);
            download_image.run();
        }
    }
}
