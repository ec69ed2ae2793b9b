/*
 * Adapts a Vungle interstitial placement to the FullAdObj interface that AdMgr drives. The
 * constructor registers the placement with VungleInit, which starts the SDK and forwards this
 * placement's events to listener. It then queues a load one second later. The listener reports
 * availability to AdMgr, queues a retry ten seconds after an unavailable report, and tracks
 * showing state in bShowAd. The handler performs each load.
 */
package com.engine;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.vungle.publisher.VungleAdEventListener;
import com.vungle.publisher.VunglePub;

public class VungleFull implements FullAdObj
{	
	AdMgr admgr = null;
	int index = -1;
	Activity context;
	

    public VungleFull(String uid, String placement, AdMgr adMgr, Activity act) {
    	userid = uid;
    	admgr = adMgr;
    	context = act;
    	placementId = placement;
    	VungleInit.AddFullPlacement(act, uid, placement, this);
    	this.LoadAd();
    }

    /**
     * Resolves the index once and keeps it for later calls. It comes from the [vungle_full] entry,
     * or from AdMgr's full-ad counter when the entry is empty or not a number.
     */
    public int GetIndex() {
        try {
            if (index==-1) {
                String sIndex = admgr.GetCfgString("[vungle_full]", context);
                if (sIndex != null && sIndex.length() > 0) {
                    index = Integer.parseInt(sIndex);
                } else {
                    index = admgr.GetFullAdIdCounter();
                }
            }
        }catch(Exception ex) {
            index = admgr.GetFullAdIdCounter();
        }
        return index;
    }

    public void LoadAd() {
    	// Message 1 makes the handler call loadAd after the delay. A load that throws is reported
    	// to AdMgr as unavailable.
    	handler.sendEmptyMessageDelayed(1, 1000);
    }

	@Override
	public void OnStart() {
	}
	
    protected final String userid;
    protected final String placementId;
	
	@Override
	public void OnPause() {
	}

	@Override
	public void OnResume() {
	}	

	@Override
	public void OnStop() {}
	
	@Override
	public void OnDestroy() {
		// Drops any queued load so the handler makes no further SDK call for this adapter.
		handler.removeMessages(1);
	}

	@Override
	public void OnActivityResult(int requestCode, int resultCode, Intent data) {
	}


    @Override
    public void OnHome() {

    }
    

	@Override
	public void OnBackPress() {
	}

	boolean bShowAd = false;

	@Override
	public boolean IsShow() {
		return bShowAd;
	}

	@Override
	public void Show(boolean bshow) {
		// Show(false) does nothing, and Show(true) is ignored when the placement has no playable
		// ad.
		if(bshow) {
			if(VunglePub.getInstance().isAdPlayable(placementId)) {
				VunglePub.getInstance().playAd(placementId, null);
			}
		}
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
						VunglePub.getInstance().loadAd(placementId);
					}catch(Exception ex) {
						admgr.onFullAdFinish(VungleFull.this, false, GetIndex());
					}
				}
				default: break;
			}
			super.handleMessage(msg);
		}
	};

	public final VungleAdEventListener listener = new VungleAdEventListener() {

		@Override
		public void onAdStart(String id) {
			admgr.hideAd();	// 关闭自家广告
			// Counts each start on AdMgr's shared counter.
			admgr.fullAdShowTimes ++;
			bShowAd = true;
		}

		@Override
		public void onAdAvailabilityUpdate(String placementId,boolean isAdAvailable) {
			// Every availability change is reported. When an ad is unavailable, a load is retried
			// after 10,000 ms, and each further unavailable report queues another retry.
			admgr.onFullAdFinish(VungleFull.this, isAdAvailable, GetIndex());
			if(isAdAvailable == false) {
				handler.sendEmptyMessageDelayed(1, 10000);
			}
		}

		@Override
		public void onAdEnd(String id, boolean wasSuccessfulView, boolean wasCallToActionClicked) {
			bShowAd = false;
		}

		@Override
		public void onUnableToPlayAd(String id, String reason) {
		}
	};
}
