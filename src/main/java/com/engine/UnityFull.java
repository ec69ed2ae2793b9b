/*
 * Wraps the Unity Ads SDK as a full-screen ad object driven by AdMgr. The constructor picks a
 * numeric index, initializes the SDK, registers the listener and schedules a first load through
 * the handler. The listener reports readiness and finish or error back to admgr.onFullAdFinish
 * with that index and tracks isShow while an ad plays. Each finish queues a reload through the
 * same handler, and OnDestroy stops both callbacks and pending loads.
 */
package com.engine;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

public class UnityFull implements FullAdObj{
    AdMgr admgr = null;
    Activity context;
    String m_Key;
    String m_Placement;
    boolean isShow = false;
    int index = -1;
    public UnityFull(String key, String placementName, AdMgr admgr, Activity activity) {
        this.admgr = admgr;
        this.context = activity;
        this.m_Key = key;
        this.m_Placement = placementName;
        try {
            if (this.index == -1)
            {
                // A configured value such as "3" gives index 3; a null or empty value falls back
                // to the manager's counter, and a non-numeric value throws and reaches the catch
                // below, which uses the counter too.
                String sIndex = this.admgr.GetCfgString("[unity_full]", this.context);

                if(sIndex!=null && sIndex.length()>0)
                    this.index = Integer.parseInt(sIndex);
                else
                    this.index = this.admgr.GetFullAdIdCounter();
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.index = this.admgr.GetFullAdIdCounter();
        }

        UnityAds.initialize(activity, key, listener);
        // Removing before adding means this listener is registered at most once.
        UnityAds.removeListener(listener);
        UnityAds.addListener(listener);
        // Message 1 is the load request; the first attempt waits 1000 ms so initialization can
        // progress.
        handler.sendEmptyMessageDelayed(1,1000);
    }

    @Override
    public void OnStart() {

    }

    @Override
    public void OnPause() {

    }

    @Override
    public void OnStop() {

    }

    @Override
    public void OnResume() {

    }

    @Override
    public void OnBackPress() {

    }

    @Override
    public void OnHome() {

    }

    @Override
    public void OnDestroy() {
        UnityAds.removeListener(listener);
        // Drops queued load retries so the handler stops touching the SDK after destroy.
        handler.removeMessages(1);
    }

    @Override
    public void OnActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void OnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void Show(boolean show) {
        if (show)
        {
            // Only a placement the SDK reports as loaded is shown; otherwise the call just logs.
            if(UnityAds.isReady(this.m_Placement))
            {
                UnityAds.show(context,m_Placement);
                Log.e(m_logTag, "showfullad "+this.m_Placement);
            }
            else
            {
                Log.e(m_logTag, "can't show UnityFullAd UnityAds.isReady return false");
            }
        }
        else {
            Log.e(m_logTag, "show flag is false");
        }
    }

    @Override
    public boolean IsShow() {
        // True only between onUnityAdsStart and onUnityAdsFinish for this placement.
        return isShow;
    }

    String m_logTag = "Wedo1AdMgr_UnityFull";
    private final IUnityAdsListener listener = new IUnityAdsListener() {
        @Override
        public void onUnityAdsReady(String placementId) {
            Log.e(m_logTag, "FullAd onUnityAdsReady "+placementId);
            // Events for other placements are ignored; readiness is reported as true.
            if (m_Placement.equals(placementId))
            {
                admgr.onFullAdFinish(UnityFull.this, true, index);
            }
        }

        @Override
        public void onUnityAdsStart(String placementId) {

            Log.e(m_logTag, "FullAd onUnityAdsStart "+placementId);
            if (m_Placement.equals(placementId))
            {
                isShow = true;
            }
        }

        @Override
        public void onUnityAdsFinish(String placementId, UnityAds.FinishState result) {
            Log.e(m_logTag, "FullAd onUnityAdsFinish "+placementId);
            if (m_Placement.equals(placementId)) {
                // Completion is reported as false, then message 1 loads the placement again for
                // the next show.
                admgr.onFullAdFinish(UnityFull.this,false, index );
                isShow = false;
                handler.sendEmptyMessage(1);
            }
        }

        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
            Log.e(m_logTag, "FullAd onUnityAdsError "+message);
            // Errors carry no placement, so any SDK error is reported as a failure for this
            // object.
            admgr.onFullAdFinish(UnityFull.this,false, index );
        }
    };

    // Loads the placement, retrying every 2 seconds until the SDK is initialized.
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(msg.what==1)
            {
                try {
                    if(UnityAds.isInitialized())
                    {
                        UnityAds.load(m_Placement);
                        Log.e(m_logTag, " Unity FullAd Load  "+m_Placement);
                    }
                    else
                    {
                        handler.sendEmptyMessageDelayed(1, 2000);
                    }
                }catch (Exception ex){Log.e(m_logTag, " Unity FullAd Load  "+ex.getMessage());}
            }
            super.handleMessage(msg);
        }
    };
}
