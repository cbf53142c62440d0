/*
 * A text icon view that spins without stopping: it shows the icon from the "icon_spinner" setting,
 * or a fixed fallback, in gray at size 16, and rotates it twice around its centre in each 900 ms
 * cycle. Only the attribute constructor calls init, so a view built in code from just a context
 * has no icon or animation until init is called.
 */
package com.zentetix.framework;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

public class SpinnerView extends AwesomeTextView {
	
    /**
     * 900 ms for each 720-degree cycle, which is 800 degrees per second at the linear pace.
     */
    private static final int ROTATION_ANIMATION_DURATION = 900;
    private static final Interpolator ANIMATION_INTERPOLATOR = new LinearInterpolator();
    private Animation mRotateAnimation;
    
	protected final Context mContext;
	
    public SpinnerView(Context context) {
		super(context);
		mContext = context;
	}
    
    public SpinnerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
        init();
    }
    
    @Override
    public void init() {
        // The setting is used only when the key exists and its value is non-empty.
        if (IPConstants.app_settings.containsKey("icon_spinner") 
        	&& Utils.isNotEmpty(IPConstants.getKeySafely("icon_spinner"))) {
        	
        	setIcon(IPConstants.getKeySafely("icon_spinner")); 
        	
        } else {
        	setIcon("f110"); 
        }
        
        setIconSize(16);
        setIconColor(Color.GRAY);
        setClickable(false);
        
        setAnimation();
    }

    private void setAnimation() {
        try {
	    	// The pivot sits at half the view's width and height, so the icon spins in place.
	    	mRotateAnimation = new RotateAnimation(0, 720, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
	    	mRotateAnimation.setInterpolator(ANIMATION_INTERPOLATOR);
	    	mRotateAnimation.setDuration(ROTATION_ANIMATION_DURATION);
	    	// Restarts from 0 each cycle without end; clearAnimation stops it.
	    	mRotateAnimation.setRepeatCount(Animation.INFINITE);
	    	mRotateAnimation.setRepeatMode(Animation.RESTART);
            
	    	if (mRotateAnimation != null) {
                startAnimation(mRotateAnimation);
            }
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }
    
    @Override
    public void startAnimation(Animation animation) {
    	super.startAnimation(animation);
    }
    
    @Override
    public void clearAnimation() {
    	super.clearAnimation();

        try {
            // Cancels and drops the rotation; only a new call to init builds another one.
            if (mRotateAnimation != null) {
    	    	mRotateAnimation.cancel();
    	    	mRotateAnimation = null;
            }
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }
}
