/*
 * Adapts a Facebook interstitial into a full-screen ad source driven by AdMgr. The constructor
 * registers the listener and starts a load, and every load result is reported through
 * onFullAdFinish with a success flag and the index. A failed load is retried after thirty seconds,
 * and a dismissed ad is reloaded at once, both through Handler message 1. bShowAd is true between
 * the displayed and dismissed callbacks.
 */
package com.engine;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;


public class Facebook implements FullAdObj{
	AdMgr admgr=null;
	protected InterstitialAd facebookInterstitial;
	/**
	 * Stays -1 until the first successful load sets it, so failures before then are reported with
	 * -1.
	 */
	int index=-1 ;
	Activity context;
	String mKey;
	boolean bShowAd=false;
	public Facebook(String key, AdMgr adMgr, Activity ctx) {
		admgr=adMgr;
		context=ctx;
		mKey=key;
		facebookInterstitial=new InterstitialAd(context, key);
		
		facebookInterstitial.setAdListener(listener);
		LoadAd();
	}
	public void LoadAd() {
		try
		{	
			facebookInterstitial.loadAd();
		}
		catch(Exception x)
		{
			// With the ad nulled, Show and OnDestroy skip it.
			facebookInterstitial=null;
			
			admgr.onFullAdFinish(this,false,index);
		}
	}
	
	// Message 1 requests a reload of the interstitial
	private  Handler handler =   new  Handler()
	{	
		@Override
		public  void  handleMessage(Message msg)
		{   
			switch  (msg.what)
			{    
				case  1 :
					try{
						facebookInterstitial.loadAd();
					}
					catch(Exception x)
					{
						facebookInterstitial=null;
						
						admgr.onFullAdFinish(Facebook.this,false,index);
					}
					break;    
			}    
			super .handleMessage(msg);
		}
	};
	
	@Override
	public boolean IsShow()
	{
		return bShowAd;
	}

	 InterstitialAdListener listener = new InterstitialAdListener() {
			@Override
			public void onError(Ad ad, AdError error) {
				try
				{
					Log.e("FB Full Error",error.getErrorMessage());
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
				admgr.onFullAdFinish(Facebook.this,false,index);
				// Queues a retry of the load 30000 ms after the failure.
				handler.sendEmptyMessageDelayed(1,30000);
			}

			@Override
			public void onAdLoaded(Ad ad) {
				try
				{
					// The index is resolved only once. A non-empty config value is parsed, for
					// example "3" gives 3; otherwise, or if parsing throws, the AdMgr counter is
					// used.
					if(index==-1)
					{
						String sIndex = admgr.GetCfgString("[facebook_full]", context );
						if(sIndex!=null && sIndex.length()>0)
							index=Integer.parseInt(sIndex);
						else								
							index=admgr.GetFullAdIdCounter();
					}
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
					index=admgr.GetFullAdIdCounter();
				}
				admgr.onFullAdFinish(Facebook.this,true,index);
			}
			
			
			@Override
			public void onAdClicked(Ad ad) {
				
			}

			@Override
			public void onInterstitialDismissed(Ad ad) {
				bShowAd=false;
				// Reloads right away so a fresh ad is ready for the next Show.
				handler.sendEmptyMessage(1);
				
			}

			@Override
			public void onInterstitialDisplayed(Ad ad) {
				admgr.hideAd();
				admgr.fullAdShowTimes++;
				bShowAd=true;
				admgr.SendAnalytics("Facebook:"+mKey);
				
			}
			@Override
			public void onLoggingImpression(Ad ad) {
				
			}

	};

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
		public void OnStart() {
			
		}

		@Override
		public void OnDestroy() {
			if(facebookInterstitial!=null)
				facebookInterstitial.destroy();
			// Drops any queued reload so none runs after destroy.
			handler.removeMessages(1);
		}

		
		@Override
		public void Show(boolean bCanShow) {
			if(bCanShow)
			{
				if (facebookInterstitial != null  ){
					// Show never starts a load itself; it does nothing until an ad has finished
					// loading.
					if( facebookInterstitial.isAdLoaded() )
					{
						facebookInterstitial.show();
					}
				}
			}
			
		}

		@Override
		public void OnActivityResult(int requestCode, int resultCode, Intent intent) {
			
		}

		@Override
		public void OnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
			
		}

		@Override
		public void OnBackPress() {
			
		}


		@Override
		public void OnHome() {
			
		}
}
