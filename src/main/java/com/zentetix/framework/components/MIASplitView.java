/*
 * Stacks two child component containers in one frame, split by a draggable black track bar. The
 * background container fills the area above the track, and the foreground container is shifted to
 * sit below it. onCreateView builds the views and both containers, a one-shot size callback sets
 * the starting split from drawer_start_position, and onViewCreated places the containers in their
 * holders. onTouch drives the split: a drag resizes both holders through clamp and fixHeights,
 * while a tap on the track animates it to the position chosen by getClampDestination. Data changes
 * go to both containers, and map_view in the background container is told to remeasure or update
 * its region as the split changes.
 */
package com.zentetix.framework.components;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentetix.framework.NavigationFactory;
import com.zentetix.framework.R;
import com.zentetix.framework.SettingsManager;
import com.zentetix.framework.Utils;
import com.zentetix.framework.utils.Debug;
import com.zentetix.framework.utils.SizeRetrieverFrameLayout;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.NameValuePair;

public class MIASplitView extends MIABaseFragmentComponent implements View.OnTouchListener {

    /**
     * Snap targets for a tap on the track; NONE makes onTouch ignore the tap.
     */
    enum ClampDestination {
        NONE,
        TOP,
        CENTER,
        BOTTOM
    }

    private LinearLayout root;
    private SizeRetrieverFrameLayout frame;
    private MIABaseComponentContainer backgroundFragment;
    private MIABaseComponentContainer foregroundFragment;
    private TextView track;

    //configuration
    private String drawer_icon_glyph;
    /**
     * Read from the component args; null or any value other than "top" or "bottom" starts the
     * track centred.
     */
    private String drawer_start_position;

    /**
     * Set by an ACTION_DOWN and cleared when the gesture ends; onTouch returns it, so the frame
     * keeps receiving a gesture's events after its down.
     */
    private boolean moving = false;
    /**
     * Frame height in pixels, set once by the size callback; until then clamp and the snap targets
     * work from 0.
     */
    private int root_height = 0;
    private int track_height = 0;
    /**
     * Distance from the finger to the track's centre at ACTION_DOWN, kept so a drag moves the
     * track without first jumping its centre under the finger.
     */
    private int offset = 0;
    private int y = 0;

    private GestureDetector gestureDetector;
    /**
     * Created on the first tap and reused; each later tap only resets its start and end values.
     */
    private ValueAnimator valueAnimator;

    private FrameLayout backgroundContainer;

    private FrameLayout foregroundContainer;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        root = (LinearLayout) inflater.inflate(R.layout.split_view_fragment, container, false);
        frame = (SizeRetrieverFrameLayout) root.findViewById(R.id.frame);
        frame.setTag("drawerView");
        frame.setBackgroundColor(0xFF000000);
        frame.setOnTouchListener(this);
        // Runs when the frame reports its size and then unregisters itself, so the starting split
        // is applied once; it reads track_height, which is assigned further down in this method.
        frame.setOnSizeRetrievedListener(new SizeRetrieverFrameLayout.OnSizeRetrievedListener() {
            @Override
            public void onSizeRetrieved(int width, int height) {
                root_height = height;
                // Centred default: with root_height 1000 and track_height 120 both values are 440,
                // so the background holder is 440 tall and the foreground starts at 560.
                int y = root_height/2 - track_height/2;
                int y2 = root_height/2 - track_height/2;
                // For "top" the foreground gets root_height minus track_height. For "bottom" it gets the full
                // root_height.
                if(drawer_start_position!=null && drawer_start_position.equalsIgnoreCase("top")){
                    y=0;
                    y2=root_height - track_height;
                }
                else if(drawer_start_position!=null && drawer_start_position.equalsIgnoreCase("bottom")) {
                    y=root_height - track_height;
                    y2=root_height;
                }
                // The foreground height passed on is one pixel more than the value chosen above.
                fixHeights(y, y2+1);
                Debug.log("# starting root_height: "+root_height);
                frame.removeOnSizeRetrievedListener(); // <- we don't need to listen anymore
            }
        });
        gestureDetector = new GestureDetector(getContext(), new SingleTapGesture());
        // 40dp converted to pixels, 120 at density 3.
        track_height = (int) (40 * getResources().getDisplayMetrics().density);

        // A failing args lookup is only logged; the glyph then stays null and the track shows no
        // text.
        try {
            drawer_icon_glyph = this.component.getArgs().getDrawer_icon_glyph();
            Debug.log("# drawer_icon_glyph : "+drawer_icon_glyph);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            drawer_start_position = this.component.getArgs().getDrawer_start_position();
            Debug.log("# drawer_start_position : "+drawer_start_position);
        } catch (Exception e) {
            e.printStackTrace();
        }


        backgroundContainer = (FrameLayout) this.frame.findViewById(R.id.top_fragment_holder);
        foregroundContainer = (FrameLayout) this.frame.findViewById(R.id.bottom_fragment_holder);


        track = (TextView) this.frame.findViewById(R.id.track);
        // The track is pinned to the top of the frame at a fixed height and is positioned only by
        // translationY, which fixHeights sets to the background height.
        FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, track_height);
        p.gravity = Gravity.TOP;
        track.setLayoutParams(p);
        track.setId(R.id.split_view_track_id);
        track.setTag("drawerIconLabel");
        track.setGravity(Gravity.CENTER);
        track.setText(drawer_icon_glyph);
        track.setBackgroundColor(0xFF000000);

        /* background and foreground fragments */
        String backgroundControllerArgs = this.component.getArgs().getBackground_container();
        String foregroundControllerArgs = this.component.getArgs().getForeground_container();

        ConcurrentHashMap<String, String> controller_a_config = SettingsManager.getInstance().getControllerByInstance(instance_id);
        ConcurrentHashMap<String, String> controller_b_config = SettingsManager.getInstance().getControllerByInstance(instance_id);

        controller_a_config.put("controller_args", backgroundControllerArgs);
        controller_b_config.put("controller_args", foregroundControllerArgs);

        // Each wrapper becomes the configuration of a new container that is a child of this
        // component's own container.
        ComponentWrapper backgroundWrapper = Utils.buildWrapperFromController(controller_a_config);
        ComponentWrapper foregroundWrapper = Utils.buildWrapperFromController(controller_b_config);
        this.backgroundFragment = new MIABaseComponentContainer();
        this.backgroundFragment.childOf(getMiaBaseComponentContainer());
        this.backgroundFragment.setConfiguration(backgroundWrapper);
        // The suffixes keep the two child containers' instance ids distinct from each other and
        // from this component's instance_id.
        this.backgroundFragment.setInstance_id(instance_id + "_background");
        this.foregroundFragment = new MIABaseComponentContainer();
        this.foregroundFragment.childOf(getMiaBaseComponentContainer());
        this.foregroundFragment.setConfiguration(foregroundWrapper);
        this.foregroundFragment.setInstance_id(instance_id + "_foreground");

        return root != null ? root : new View(context);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.root.setBackgroundColor(0xFF000000);
        this.bindStyle(this.root);

        // The containers are put into their holders only once the view exists, and readiness is
        // reported after both placements are requested.
        NavigationFactory.getInstance().replaceFragmentAfterPermissionRequests(getActivity(), R.id.top_fragment_holder, this.backgroundFragment);
        NavigationFactory.getInstance().replaceFragmentAfterPermissionRequests(getActivity(), R.id.bottom_fragment_holder, this.foregroundFragment);
        onMIADataDispatcherListener.onComponentReady(this.component.getUid());
    }


    @Override
    public boolean onTouch(View v, final MotionEvent me) {
        this.v = v;
        this.me = me;
        // With this listener the detector reports true only from onSingleTapUp, so this branch
        // handles a completed tap; the ACTION_DOWN before it falls through to the drag branch and
        // sets moving.
        if (gestureDetector != null && gestureDetector.onTouchEvent(me)) {
            // Only taps inside the track's current band animate; a tap elsewhere goes straight to
            // the cancel pass below.
            if(me.getY()>=track.getTranslationY() && me.getY()<=(track.getTranslationY()+track_height)) {
                Debug.log("# tap detected on "+(int) track.getTranslationY());
                // Example with root_height 1000, track_height 120 and density 3: a track at 440
                // animates to 880, a track at 880 or 0 goes to 440, and one at 300 goes to 440.
                ClampDestination dest = getClampDestination(track.getTranslationY());
                int val = (int) track.getTranslationY();
                int arrival = 0;
                switch (dest) {
                    case TOP:
                        arrival = 0;
                        break;
                    case CENTER:
                        arrival = root_height / 2 - track_height / 2;
                        break;
                    case BOTTOM:
                        arrival = root_height - track_height;
                        break;
                    default:
                        // A NONE destination leaves the method here, skipping the cancel pass.
                        return false;
                }

                if (valueAnimator == null) {
                    valueAnimator = ValueAnimator.ofInt(0, 0);
                    valueAnimator.setStartDelay(0);
                    valueAnimator.setDuration(400);
                    valueAnimator.setInterpolator(new FastOutSlowInInterpolator());
                    valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        int y1, y2;
                        int value;
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            value = (Integer) animation.getAnimatedValue();
                            y1 = clamp(value);
                            // The foreground takes what remains of the frame below the track,
                            // clamped into the same range as the track position.
                            y2 = clamp(root_height - y1 - track_height);
                            fixHeights(y1, y2+1);

                            // tell the map view it can measure again
                            MessageModel message = new MessageModel();
                            message.setTrigger_event("canMeasure");
                            message.setMessage("true");

                            // On every animation frame, map_view in the background container is
                            // told it may measure again after its holder has changed height.
                            backgroundFragment.getMessageDispatcher().dispatchMessageByComponentName("map_view", message);

                        }
                    });
                }
                // Dropping the detector makes the recursive call below skip this tap branch; the
                // gesture-end branch creates a new one.
                gestureDetector = null;
                if (valueAnimator.isRunning()) {
                    valueAnimator.cancel();
                }
                valueAnimator.setIntValues(val, arrival);
                valueAnimator.start();
            }

            // The event is rewritten as ACTION_CANCEL and passed through again, so a gesture whose
            // down set moving is ended in the last branch without the ACTION_UP region update.
            me.setAction(MotionEvent.ACTION_CANCEL);
            onTouch(v, me);
        } else if (me.getAction() == MotionEvent.ACTION_DOWN && !moving) {
            moving = true;
            // The touch is limited to the frame before the offset is taken: with the track at 440
            // and track_height 120, a down at 520 gives offset 20.
            y = (int) Math.max(0, Math.min(me.getY(), root_height));
            offset = y - ((int) track.getTranslationY() + track_height / 2);
        } else if (me.getAction() == MotionEvent.ACTION_MOVE && moving) {
            y = (int) Math.max(0, Math.min(me.getY(), root_height));
            // Example with root_height 1000, track_height 120, offset 20 and the finger at 700: y1
            // = clamp(700 - 60 - 20) = 620 and y2 = clamp(1000 - 620 - 120) = 260.
            int y1 = clamp(y - track_height / 2 - offset);
            int y2 = clamp(root_height - y1 - track_height);
            fixHeights(y1, y2+1);

        } else if (moving) {
            // Any other action after a down ends the drag; only a real ACTION_UP asks map_view to
            // update its region, and a new detector restores tap handling.
            moving = false;
            offset = y = 0;
            if (me.getAction() == MotionEvent.ACTION_UP) {
                MessageModel message = new MessageModel();
                message.setTrigger_event("updateRegion");
                backgroundFragment.getMessageDispatcher().dispatchMessageByComponentName("map_view", message);
            }
            gestureDetector = new GestureDetector(getContext(), new SingleTapGesture());
        }

        return moving;
    }


    /**
     * Limits a track position to 0..root_height - track_height, for example 0..880 with a 1000
     * frame and a 120 track.
     */
    private int clamp(final int val) {
        if (val > root_height - track_height)
            return root_height - track_height;
        else if (val < 0)
            return 0;
        return val;
    }

    /**
     * Applies one split: y1 is both the background holder's height and the track's offset, and the
     * foreground holder gets height y2 and sits just below the track at track_height + y1.
     */
    private void fixHeights(int y1, int y2) {

        FrameLayout.LayoutParams p1 = (FrameLayout.LayoutParams) backgroundContainer.getLayoutParams();
        p1.height = y1;
        backgroundContainer.setLayoutParams(p1);

        FrameLayout.LayoutParams p2 = (FrameLayout.LayoutParams) foregroundContainer.getLayoutParams();
        p2.height = y2;
        foregroundContainer.setLayoutParams(p2);

        track.setTranslationY(y1);

        foregroundContainer.setTranslationY(track_height + y1);
    }

    /**
     * Positions within the tolerance of the top end, the bottom end or the centred spot are
     * checked first, sending top and bottom to CENTER and centre to BOTTOM; otherwise, up to the
     * quarter line goes to TOP, past the three-quarter line goes to BOTTOM, and the middle goes to
     * CENTER.
     */
    private ClampDestination getClampDestination(final float y) {
        ClampDestination d = ClampDestination.NONE;
        // 4dp in pixels, 12 at density 3, which with a 1000 frame and a 120 track makes the
        // centred band 428..452.
        float tollerance = 4 * getContext().getResources().getDisplayMetrics().density;

        if (y <= tollerance)
            d = ClampDestination.CENTER;
        else if (y >= root_height * 0.5f - track_height * 0.5f - tollerance && y <= root_height * 0.5f - track_height * 0.5f + tollerance)
            d = ClampDestination.BOTTOM;
        else if (y >= root_height - track_height - tollerance)
            d = ClampDestination.CENTER;
        else if (y <= root_height * 0.25f - track_height * 0.5f)
            d = ClampDestination.TOP;
        else if (y > root_height * 0.75f - track_height * 0.5f)
            d = ClampDestination.BOTTOM;
        else if (y > root_height * 0.25f - track_height * 0.5f && y <= root_height * 0.75f - track_height * 0.5f)
            d = ClampDestination.CENTER;

        return d;
    }


    @Override
    public void onParamsRequired() {
        // Reports this component's uid and target uid with null params.
        onMIADataDispatcherListener.onParamsRetrived(this.component.getUid(), this.component.getTarget_uid(), null);
    }

    @Override
    public void onDataChanged(String target, DataModel message, boolean add) {

        // Each container is checked on its own, so data still reaches one child when the other or
        // its dispatcher is not yet set up.
        if (backgroundFragment != null && backgroundFragment.getDataDispatcher() != null) {
            this.backgroundFragment.getDataDispatcher().onDataChangedToAllTargeting(target, message, add);
        }
        if (foregroundFragment != null && foregroundFragment.getDataDispatcher() != null) {
            this.foregroundFragment.getDataDispatcher().onDataChangedToAllTargeting(target, message, add);
        }

    }

    @Override
    public void applyStyle(HashMap<String, String> settings) {

    }

    @Override
    public void onUserLogin(HashMap<String, String> user) {

    }

    @Override
    public void onUserLogout() {

    }

    @Override
    public void onDataRequired(List<NameValuePair> parameters, boolean reset) {

    }

    @Override
    public Object onMessageRecived(String msg_uid, String id, Object data) {

        // Data that is not a MessageModel is replaced by an empty MessageModel.
        MessageModel message = new MessageModel();
        if (data instanceof MessageModel) {
            message = (MessageModel) data;
        }

        // Only an updateRegion trigger, matched ignoring case, is relayed to map_view in the
        // background container; the method always returns null.
        if (message.getTrigger_event().equalsIgnoreCase("updateRegion")) {
            this.backgroundFragment.getMessageDispatcher().dispatchMessageByComponentName("map_view", message);
        }

        return null;
    }

    @Override
    public DataModel onDataRequestedByComponent(String requester_id) {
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
        return this.component.getTarget_uid();
    }

    @Override
    public String onTargetUidRequested() {
        return getTargetId();
    }

    @Override
    public void onRegisterEventListener(String uid, String id, String listenerUid) {

    }

    @Override
    public void onEventDispatched(String eventUid, String idToDispatch, String listenerUid) {

    }

    /*-----------------------INNER CLASS-----------------------*/
    private class SingleTapGesture extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return true;
        }
    }
/*-----------------------END INNER CLASS-----------------------*/
    View v;
    MotionEvent me;

}
