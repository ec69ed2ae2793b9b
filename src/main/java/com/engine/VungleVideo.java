/*
 * Adapts a Vungle rewarded-video placement to the VideoAdObj interface that AdMgr drives. The
 * constructor settles a slot index and registers with VungleInit. VungleInit's start-up loads the
 * placement, and its router forwards events to listener. The listener reports availability and
 * finished views to AdMgr and tracks isShow. After an unavailable report, the handler retries the
 * load a minute later. Pause and resume are passed on to the SDK.
 */
package com.engine;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.vungle.publisher.VungleAdEventListener;
import com.vungle.publisher.VunglePub;

public class VungleVideo implements VideoAdObj
{	
	/**
	 * Fetched once when the class is loaded and shared by every instance.
	 */
	static final VunglePub vunglePub = VunglePub.getInstance();

	AdMgr admgr = null;
	boolean isShow = false;
	protected final String userid;
    protected final String placementId;
    Activity context;
    int index = -1;

    public VungleVideo(String uid, String placement, AdMgr adMgr, Activity act) {
    	userid = uid;
    	placementId = placement;
    	admgr = adMgr;
    	context = act;

        // The index comes from the [vungle_video] config entry, or else from the next id of
        // AdMgr's video counter. A non-numeric entry throws NumberFormatException out of the
        // constructor.
        if (index==-1) {
            String sIndex = admgr.GetCfgString("[vungle_video]", context);
            if (sIndex != null && sIndex.length() > 0) {
                index = Integer.parseInt(sIndex);
            } else {
                index = admgr.GetVideoAdIdCounter();
            }
        }
    	
    	VungleInit.AddVideoPlacement(act, uid, placement, this);
    }

    @Override
    public int GetIndex() {
        // Re-read on each call, so a config entry set later overrides the stored index.
        String sIndex = admgr.GetCfgString("[vungle_video]", context);
        if (sIndex != null && sIndex.length() > 0) {
            index = Integer.parseInt(sIndex);
        }
        return index;
    }

	@Override
	public void OnStart() {
		
	}
	
	@Override
	public void OnPause() {
		vunglePub.onPause();
	}

	@Override
	public void OnResume() {
		vunglePub.onResume();
	}	

	@Override
	public void OnStop() {
	}
	
	@Override
	public void OnDestroy() {
		  // Only this adapter's own listener is removed, so VungleInit's routing stays for the
		  // adapters still in use. A queued reload is dropped.
		  vunglePub.removeEventListeners(listener);
		  handler.removeMessages(1);
	}

	@Override
	public void OnActivityResult(int requestCode, int resultCode, Intent data) {
	}



	@Override
	public void OnBackPress() {
	}

	@Override
	public void ShowVideo() {
		// Plays only when the SDK reports the placement playable; otherwise nothing happens.
		if(IsVideoReady())
		vunglePub.playAd(placementId, null);
	}

	@Override
	public boolean IsVideoShow() {
		return isShow;
	}

	@Override
	public boolean IsVideoReady() {
        return vunglePub.isAdPlayable(placementId);  
	}

	@Override
	public void OnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

	}

	// retries loading the ad
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1: {
					try {
						vunglePub.loadAd(placementId);
					}catch(Exception ex) {
						// A load that throws is reported to AdMgr as unavailable, with the stored
						// index.
						admgr.onVideoAdFinish(VungleVideo.this, false, index);
					}
				}
			}
			super.handleMessage(msg);
		}
	};

	public final VungleAdEventListener listener= new VungleAdEventListener() {

		@Override
		public void onAdStart(String id) {
			isShow = true;
		}
		@Override
		public void onAdAvailabilityUpdate(String placementId,boolean isAdAvailable) {
			// Passes the stored index rather than calling GetIndex. A false report queues a retry
			// load after 60,000 ms.
			admgr.onVideoAdFinish(VungleVideo.this, isAdAvailable, index);
			if(isAdAvailable == false) {
				handler.sendEmptyMessageDelayed(1, 60000);
			}
		}
    
		@Override
		public void onAdEnd(String id, boolean wasSuccessfulView, boolean wasCallToActionClicked) {
			// AdMgr gets the SDK's own verdict on whether the view was successful.
			admgr.onVideoAdCompleted(VungleVideo.this, wasSuccessfulView);
			isShow = false;
		}
    
		@Override
		public void onUnableToPlayAd(String id, String reason) {
		}
	};
}
