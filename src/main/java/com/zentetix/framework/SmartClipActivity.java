/*
 * Plays a preroll ad through the OIS instream controller inside videoHolder, then moves on to the
 * screen named by the "parent" extra: "splash" opens the main navigation, and "videolist" opens
 * VideoDetailActivity with the same uniqueid and Gid. updateDisplay keeps the display, preview and
 * orientation fields current on focus and configuration changes, and the ad listener reads them to
 * size the video view. The seek bar is fed both by the SDK's progress callbacks and, once the
 * content is prepared, by a loop that polls the video view every 250 ms. playerState drives the
 * play/pause button.
 */
package com.zentetix.framework;

import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zentetix.framework.utils.Debug;
import com.ois.android.OIS;
import com.ois.android.controller.OISinstreamController;

import java.util.Locale;

public class SmartClipActivity extends UIServiceBaseActivity
{
	private OISinstreamController instreamSDK;
	private ExtVideoView videoView;
	private RelativeLayout videoHolder;
	private SeekBar seekBar;
	private TextView pos, dur;
	private ImageButton playPause;
	private ProgressBar progressBar;
	/**
	 * Written by updateDisplay; the preview size currently equals the display size.
	 */
	private int displayWidth, displayHeight, previewWidth, previewHeight,	orientation;
	
	private String uniqueId;
	private String gid;
	/**
	 * Starts as "stop", so the first playPauseClick restarts the ad flow.
	 */
	private String playerState = "stop";
	
	/**
	 * Publisher id and category, read from app settings for the preroll request; a null category
	 * gives an empty preroll URL.
	 */
	private String pl = "";
	private String cat = "";
	private String parent_activity = "";
	
	@Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The sizes depend on the window, so they are recomputed on every focus or configuration
        // change.
        updateDisplay();
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateDisplay();
    }
	
    @Override
	public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        Debug.log("# block SMARTCLIPACTIVITY LAUNCHED");
        setContentView(R.layout.smartcliplayout);
    	
    	// Expects the launching intent to carry extras; "parent" decides where proceedStart goes.
    	parent_activity = getIntent().getExtras().getString("parent");
    	uniqueId = getIntent().getExtras().getString("uniqueid");
    	gid =  getIntent().getExtras().getString("Gid");
    	
    	cat = IPConstants.getKeySafely("app_std_smart_clip_adv_cat");
    	pl = IPConstants.getKeySafely("app_std_smart_clip_adv_publisher_id");

		videoView = (ExtVideoView) findViewById(R.id.videoView);
		playPause = (ImageButton) findViewById(R.id.playPause);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		dur = (TextView) findViewById(R.id.duration);
		pos = (TextView) findViewById(R.id.position);
		seekBar = (SeekBar) findViewById(R.id.seekBar);
		// Disabled until the SDK's showControls enables it.
		seekBar.setEnabled(false); 
		// The video listeners are set before initSDK calls onBeforeContent.
		setListener();
		initSDK();
    }
        
    private void launchMainNavigation() 
    {
    	try {
    		// The activity class name comes from NavigationHelper; an unknown class finishes this
    		// activity instead.
    		launchDetailVideo(new Intent(this, Class.forName(NavigationHelper.getNavActivity())));
    	} catch (ClassNotFoundException e) {
    		e.printStackTrace();
    		finish();
    	}
    }
    
    private void launchDetailVideo(Intent inte) 
    {
    		// Starts the intent only while the UI service is bound; otherwise nothing starts,
    		// though proceedStart still finishes this activity.
    		if (uiServiceBounded) 
    		{
    			startActivity(inte);
    			finish();
    		}
    }
    
    /**
     * Setup SDK
     */
    private void initSDK() 
    {
    	videoHolder = (RelativeLayout)findViewById(R.id.videoHolder);    	
    	// initialize OIS & get the initial instance of instreamController
        	instreamSDK = new OIS(this).instreamController(this.videoHolder); 
    	
    	// setResponseListener to control start/end of instream playback
        instreamSDK.setResponseListener (new OISinstreamController.ResponseListener() 
        {
        	@Override
        	public void proceedStart() {
        		// Case-insensitive match on the parent extra; any other value is only logged.
        		if(parent_activity.compareToIgnoreCase("splash") == 0) {
    				launchMainNavigation();
    				} else if(parent_activity.compareToIgnoreCase("videolist") == 0) {
    					Intent intent = new Intent(SmartClipActivity.this, VideoDetailActivity.class);
    					Utils.copyBundleValue("isChild", true, intent);
    					intent.putExtra("uniqueid", uniqueId);
    					intent.putExtra("Gid", gid);
    		        	launchDetailVideo(intent);
    			} else {
    				try {
    					throw new Exception("no parent inten , where are you from???");
    				} catch (Exception e) {
    					e.printStackTrace();
    				}
    			}
        		// Finishes this activity in every branch, after any launch.
        		SmartClipActivity.this.finish();
        	}
        	
        	@Override
        	public void updateProgress(int durationTime, int positionTime,int bufferPercent) 
        	{
        		seekBar.setEnabled(false);
        		// Duration and position are in milliseconds, as secondsToMMSS expects.
        		seekBar.setMax(durationTime);
        		seekBar.setProgress(positionTime);
        		dur.setText(secondsToMMSS(durationTime));
        		pos.setText(secondsToMMSS(positionTime));
        		
				// The casts leave an int, so the duration is divided by 100 first: 61000 ms at 50
				// percent gives 610 * 50 = 30500.
				int bufferProgress = (int)(double)durationTime/100 * bufferPercent;
                seekBar.setSecondaryProgress(bufferProgress);
        	}
        		        	
        	@Override
        	public void showControls() 
        	{       
        		playPause.setEnabled(true);
        		seekBar.setEnabled(true);
        	}

        	
        	@Override
        	public void didFailLoad() { }
	    	@Override
        	public void hideControls() 
	    	{
    			playPause.setEnabled(false);
    			seekBar.setEnabled(false);
	    	}
        	
	    	@Override
        	public void proceedEnd() { }
	    	
        	@Override
        	public boolean handleClickThru(String URL) 
        	{
        		return false;
        	}

        	@Override
        	public void pauseContent(boolean pause) 
        	{ 
        		// Lets the SDK pause the content video while an ad plays and resume it afterwards.
        		if (pause) videoView.pause();
        		else videoView.start();
        	}
        	
        	@Override
        	public void midrollIsActive(boolean isActive) 
        	{
        		if (isActive) 
        		{
        			// Shrinks the content view to 1x1 while a midroll plays, then restores the
        			// size for the current orientation.
        			videoView.setDimensions(1, 1);
        			videoView.getHolder().setFixedSize(1, 1); 
        		} else {
        			if (orientation == Configuration.ORIENTATION_LANDSCAPE) 
        			{
        				videoView.setDimensions(displayHeight, displayWidth);
        				videoView.getHolder().setFixedSize(displayHeight, displayWidth);
        			} else {
        				videoView.setDimensions(previewWidth, previewHeight);
        				videoView.getHolder().setFixedSize(previewWidth, previewHeight);
        			}
        		}
        	}
        	
        	@Override
        	public int[] updateDimensions(int width, int height){
        		// Ignores the size passed in and returns the sizes computed in updateDisplay.
        		int[] dim = null;
        		if (orientation == Configuration.ORIENTATION_LANDSCAPE)
        			dim = new int[] { displayWidth, displayHeight };
        		else {
        			dim = new int[] { previewWidth, previewHeight };
        		}
        		return dim;
        	}

			@Override
			public void willShowAd() {
				
			}
			
			@Override
			public void linearPreparedToPlay(){
				
			}

        });

        // set preroll url
        String URL = cat == null ? "" :"http://ae.amgdgt.com/ads?t=de&p=9372&pl="+pl+"&cat="+cat+"&sz=400x320&rnd=[random]";
        String delay_s_btn_back = IPConstants.getKeySafely("app_std_smart_clip_adv_skip_button_delay");
        
        // Close-button delay defaults to 2 and keeps that value when the setting is missing, empty
        // or not a number; "5" gives 5.
        int delay_btn_back = 2;
        
        if(delay_s_btn_back == null || delay_s_btn_back.length() == 0) {
        	try {
				throw new Exception("no delay close button value exist in db");
			} catch (Exception e) {
				e.printStackTrace();
			}
        	
        } else {
        	try {
        		delay_btn_back = Integer.parseInt(delay_s_btn_back);
        	} catch (NumberFormatException e) {
				e.printStackTrace();
        	}
        }
		
        // The preroll and the delay are configured before onBeforeContent starts the ad flow.
        instreamSDK.config().addPreroll(URL);
        instreamSDK.config().setLinearCloseButtonDelay(delay_btn_back);
        
        // call OIS onBeforeContent when content is ready for playback 
        instreamSDK.onBeforeContent(); 
    }
 
    
    private void updateDisplay() 
    { 
    	Display display = getWindowManager().getDefaultDisplay();
        displayWidth = display.getWidth();
        displayHeight = display.getHeight();
        
        previewWidth = displayWidth;
        previewHeight = displayHeight;
        
        // A height equal to the width counts as portrait.
        if( display.getHeight() >= display.getWidth() )
        {
        	orientation = Configuration.ORIENTATION_PORTRAIT;
        	videoView.setDimensions(previewWidth, previewHeight);
        	videoView.getHolder().setFixedSize(previewWidth, previewHeight);
        } else {
        	orientation = Configuration.ORIENTATION_LANDSCAPE;
        	videoView.setDimensions(displayWidth, displayHeight);
        	videoView.getHolder().setFixedSize(displayWidth, displayHeight);
        }

        ViewGroup.LayoutParams param = seekBar.getLayoutParams();
        // Leaves room for 40 pixels plus both time labels: on a 1080-pixel display with 100-pixel
        // labels, the bar gets 840.
        param.width = (displayWidth - 40) - pos.getWidth() - dur.getWidth(); 
        // Null until initSDK runs.
        if (instreamSDK != null)
        	instreamSDK.resize();
    }
 
    private void setListener() 
    {
    	videoView.setStateListener(new ExtVideoView.StateListener(){

			@Override
			public void onPause() {
				
			}

			@Override
			public void onPlay() {
				// Runs on the UI thread because only that thread may change views.
				SmartClipActivity.this.runOnUiThread(new Runnable(){
					@Override
					public void run(){
						progressBar.setVisibility(View.GONE);
					}
				});
			}

			@Override
			public void onFinish() {
				
			}
    		
    	});
    	
    	videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener(){
            private Runnable onEvery250ms = new Runnable() 
            {
                public void run() 
                {
                	// Updates only while playing with a known duration, but reposts itself on
                	// every run, so polling continues through pauses.
                	if (seekBar != null && videoView.isPlaying() && videoView.getDuration()>0)
                	{
                    	seekBar.setMax(videoView.getDuration());
                    	dur.setText(secondsToMMSS(videoView.getDuration()));
                		seekBar.setProgress(videoView.getCurrentPosition());
                		pos.setText(secondsToMMSS(videoView.getCurrentPosition()));
                		
        				int bufferProgress = (int)(double)videoView.getDuration()/100 * videoView.getBufferPercentage();
                        seekBar.setSecondaryProgress(bufferProgress);
                    }
                	seekBar.postDelayed(onEvery250ms, 250);
                }
            };
            
            public void onPrepared(MediaPlayer mp) 
            {
            	// Starts the polling loop once the media is prepared.
            	seekBar.postDelayed(onEvery250ms, 250);
            }
        });  
        
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
            public void onStartTrackingTouch(SeekBar seekBar) {}
            public void onStopTrackingTouch(SeekBar seekBar) {}
 
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Seeks only on user drags, so progress set by the poll or by the SDK does not
                // trigger seeks.
                if (fromUser) 
                {
                    videoView.seekTo(progress);
                } 
            }
        });
    }
    
    /**
     * "stop" restarts the ad flow and moves to "play". "pause" and "play" toggle the video and
     * the icon.
     */
    public void playPauseClick(View v) 
    {
    	if (playerState.equals("stop")) 
    	{
    		playerState = "play";
    		videoView.stopPlayback();
    		playPause.setImageResource(android.R.drawable.ic_media_pause);
    		instreamSDK.onBeforeContent();
    	} else if (playerState.equals("pause")) {
    		playerState = "play";
    		playPause.setImageResource(android.R.drawable.ic_media_pause);
    		videoView.start();
    	} else if (playerState.equals("play")) {
    		playerState = "pause";
    		playPause.setImageResource(android.R.drawable.ic_media_play);
    		videoView.pause();
    	}
    }
    
	/** @return MM:SS for the given milliseconds */
	private String secondsToMMSS(int miliSec) 
	 {
	    // Builds the pattern "%02d"; that pattern does not use the extra locale argument.
	    final String format = String.format("%%0%dd", 2, Locale.getDefault());

	    // Truncates to whole seconds: 125999 ms gives 125 s, shown as "02:05".
	    Long sec = (long) (miliSec/1000);
	    String seconds = String.format(format, (sec % 60));
	    // Hours are dropped, so 3725 s also shows "02:05".
	    String minutes = String.format(format, ((sec % 3600) / 60));
	    
	    String mmss = minutes + ":" + seconds;
	    return mmss;
	}

    @Override
    protected void onDestroy() 
    {
    	super.onDestroy();
    }
}
