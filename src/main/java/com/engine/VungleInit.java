/*
 * Starts the Vungle SDK once for both the interstitial and the video adapter, and routes its
 * events to them. Each adapter registers through AddFullPlacement or AddVideoPlacement, which
 * store the adapter, its placement, activity and user id in static fields. The first registration
 * queues start-up 200 ms later; later ones only update the fields. On success the router replaces
 * the SDK's listeners and both placements are loaded. On failure each registered adapter is told
 * its ad is unavailable.
 */
package com.engine;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.vungle.publisher.VungleAdEventListener;
import com.vungle.publisher.VungleInitListener;
import com.vungle.publisher.VunglePub;

public class VungleInit 
{	
	/**
	 * Set by the first registration so start-up is queued only once while the class stays loaded.
	 */
	static boolean bStarInit = false;
	static Activity context;
    static String userid;
	static String fullPlacement = null;
	static String videoPlacement = null;
	/**
	 * Only one adapter of each kind is held; a later registration replaces the earlier one for
	 * routing and failure reports.
	 */
	static VungleFull fullAd= null;
	static VungleVideo videoAd = null;
	static AdMgr admgr = null;

   
	public static void AddFullPlacement(Activity act, String uid, String placement, VungleFull full)
	{
		context = act;
		userid = uid;
		fullPlacement = placement;
		fullAd = full;
		admgr = full.admgr;

		// The fields are updated before this check, so a second registration that arrives before
		// the queued message runs is still included in the init call.
		if(bStarInit)
			return;
		
		bStarInit = true;
		handler.sendEmptyMessageDelayed(1, 200);
	}

	public static void AddVideoPlacement(Activity act, String uid, String placement, VungleVideo video)
	{
		context = act;
		userid = uid;
		videoPlacement = placement;
		videoAd = video;
		admgr = video.admgr;
		
		if(bStarInit)
			return;
		
		bStarInit = true;
		handler.sendEmptyMessageDelayed(1, 200);
	}
	
	
	/**
	 * Created when the class is initialized, with no Looper argument, so it uses the looper of the
	 * thread that first touches VungleInit.
	 */
	static Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
	        try {
	        	String[] placement = null;
	        	// Builds the placement list from whichever kinds have registered, e.g. both
	        	// registered gives {fullPlacement, videoPlacement}.
	        	if(fullPlacement != null && videoPlacement != null)
	        	{
	        		placement = new String[]{fullPlacement, videoPlacement};
	        	}
	        	else if (fullPlacement != null)
	        	{
	        		placement = new String[]{fullPlacement};
	        	}
	        	else
	        	{
	        		placement = new String[]{videoPlacement};
	        	}

	            VunglePub.getInstance().init(context, userid, placement, new VungleInitListener() {
	                @Override
					public void onSuccess() {
						// clearAndSetEventListeners removes any earlier listeners and installs
						// only the router, so events reach an adapter's listener solely through
						// it.
						VunglePub.getInstance().clearAndSetEventListeners(listener);
						if(videoPlacement != null)
						{
							VunglePub.getInstance().loadAd(videoPlacement);
						}
						
						if(fullPlacement != null)
						{
							VunglePub.getInstance().loadAd(fullPlacement);
						}
					}

					@Override
					public void onFailure(Throwable throwable) {
						// Each registered adapter is told its ad is unavailable, together with its
						// own GetIndex result.
						if(videoAd != null)
							admgr.onVideoAdFinish(videoAd, false, videoAd.GetIndex());
						if(fullAd != null)
							admgr.onFullAdFinish(fullAd, false,  fullAd.GetIndex());
					}
				});
            }catch(Exception ex){ex.printStackTrace();}
			super.handleMessage(msg);
		}
	};
	
	
	/**
	 * Forwards each SDK event to the adapter whose placement id matches, checking the video
	 * placement first. Events for any other id are dropped.
	 */
	private static final VungleAdEventListener listener = new VungleAdEventListener() {

		@Override
		public void onAdStart(String id) {
			if(videoPlacement != null && id.equals(videoPlacement))
			{
				videoAd.listener.onAdStart(id);
			}
			else if(fullPlacement != null && id.equals(fullPlacement))
			{
				fullAd.listener.onAdStart(id);
			}
		}

		@Override
		public void onAdAvailabilityUpdate(String placementId,boolean isAdAvailable) {
			if(videoPlacement != null && placementId.equals(videoPlacement))
			{
				videoAd.listener.onAdAvailabilityUpdate(placementId, isAdAvailable);
			}
			else if(fullPlacement != null && placementId.equals(fullPlacement))
			{
				fullAd.listener.onAdAvailabilityUpdate(placementId, isAdAvailable);
			}
		}

		@Override
		public void onAdEnd(String id, boolean wasSuccessfulView, boolean wasCallToActionClicked) {
			if(videoPlacement != null && id.equals(videoPlacement))
			{
				videoAd.listener.onAdEnd(id, wasSuccessfulView, wasCallToActionClicked);
			}
			else if(fullPlacement != null && id.equals(fullPlacement))
			{
				fullAd.listener.onAdEnd(id, wasSuccessfulView, wasCallToActionClicked);
			}
		}

		@Override
		public void onUnableToPlayAd(String id, String reason) {
			if(videoPlacement != null && id.equals(videoPlacement))
			{
				videoAd.listener.onUnableToPlayAd(id, reason);
			}
			else if(fullPlacement != null && id.equals(fullPlacement))
			{
				fullAd.listener.onUnableToPlayAd(id, reason);
			}
		}
	};

}
