/*
 * Adapts the Unity Ads SDK to the VideoAdObj interface that AdMgr drives. The constructor settles
 * a slot index, then initializes the SDK with the shared listener. The index comes from the
 * [unity_video] config entry, or else from the next id of AdMgr's video counter. SDK callbacks
 * report load success or failure and completed views back to AdMgr with that index, and track
 * whether a video is on screen. Of the lifecycle hooks, only OnDestroy does anything.
 */
package com.engine;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

public class UnityVideo implements VideoAdObj  {

    AdMgr admgr = null;
    Activity context;
    boolean isShow = false;
    String m_Key;
    int index = -1;
    /**
     * Field initializers, including listener and handler, run before this body, so listener is
     * already set when it is passed to UnityAds.initialize. A non-numeric config entry falls back
     * to the counter.
     */
    public UnityVideo(String Key, AdMgr adMgr, Activity context) {
        admgr = adMgr;
        this.context=context;
        m_Key = Key;
        try {
            if (index==-1)
            {
                String sIndex = admgr.GetCfgString("[unity_video]", context);
                if (sIndex != null && sIndex.length() > 0) {
                    index = Integer.parseInt(sIndex);
                } else {
                    index = admgr.GetVideoAdIdCounter();
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            index = admgr.GetVideoAdIdCounter();
        }

        UnityAds.initialize(context, Key, listener);
    }

    @Override
    public int GetIndex(){
        String sIndex = admgr.GetCfgString("[unity_video]", context);
        if (sIndex != null && sIndex.length() > 0) {
            index = Integer.parseInt(sIndex);
        }
        return index;
    }

    @Override
    public void OnStart() {

    }

    @Override
    public void ShowVideo() {
        // Nothing happens when no ad is ready, and the caller gets no signal.
        if(IsVideoReady()){
            UnityAds.show(context);
        }
    }

    @Override
    public boolean IsVideoShow() {
        return isShow;
    }

    @Override
    public boolean IsVideoReady() {
        return UnityAds.isReady();
    }

    @Override
    public void OnResume() {
    }

    @Override
    public void OnPause() {
    }

    @Override
    public void OnStop() {
    }

    @Override
    public void OnDestroy() {
        // Detaches the listener so no further callbacks reach AdMgr through this adapter.
        UnityAds.removeListener(listener);
    }

    @Override
    public void OnActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void OnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void OnBackPress() {

    }

    /**
     * UnityAds初始化,设置广告监听
     */
    private final IUnityAdsListener listener = new IUnityAdsListener() {
        // Readiness and errors both go through onVideoAdFinish, with true or false. The stored
        // index is passed, not a fresh GetIndex result.
        @Override
        public void onUnityAdsReady(String placementId) {
            //已加载好完整视频广告，并准备好显示
            admgr.onVideoAdFinish(UnityVideo.this,true,index);
        }

        @Override
        public void onUnityAdsStart(String placementId) {
            //开始视频广告，即用户已点击“播放”按钮
            isShow = true;
        }

        // Only a COMPLETED result is reported as a finished view; every other result still clears
        // isShow.
        @Override
        public void onUnityAdsFinish(String placementId, UnityAds.FinishState result) {
            //结束完整视频广告，并展示了新的完整关闭按钮
            if(result == UnityAds.FinishState.COMPLETED){
                //能够完整观看所有视频广告，在这里可以根据需要为用户添加奖励
                admgr.onVideoAdCompleted(UnityVideo.this,true);

            }
            isShow = false;
            handler.sendEmptyMessage(1);

        }

        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
            //加载视频广告时出现错误
            admgr.onVideoAdFinish(UnityVideo.this,false,index);
        }
    };

    /**
     * Built with no Looper argument, so it binds to the looper of the thread constructing the
     * adapter; its case for message 1 is empty.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                {

                }
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
}
