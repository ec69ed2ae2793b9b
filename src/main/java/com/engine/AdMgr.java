/*
 * Turns config.txt into a set of network adapters and serves as their hub. Adapters report each
 * load or failed load back here, and the two TreeMaps hold only the ads currently loaded, keyed by
 * index. Showing takes an ad out of its map first, so it is offered again only after its adapter
 * reports a fresh load. Lifecycle calls reach full ads before videos, each in creation order.
 */
package com.engine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The ad manager. It creates an adapter for each network whose ids the config gives, keeps the
 * ads that report loaded under their index, shows the one with the lowest index and tells the
 * adapters of the activity's life.
 */
public class AdMgr {
	/** Handed in by the game: told whether a rewarded video earned its reward. */
	public interface Listener {
		void onVideoAdCompleted(boolean reward);
	}

	static final String TAG = "AdMgr";
	static final String CONFIG = "config.txt";

	// Full ads shown so far, counted by the adapters.
	public int fullAdShowTimes = 0;
	/**
	 * The whole text of config.txt, or null when it could not be opened. GetString gives null for
	 * a null text, so a missing config builds no adapter at all.
	 */
	String cfg;
	Listener listener;
	/**
	 * Each counter hands out 0, 1, 2 and so on, one value per call; the two kinds count
	 * separately.
	 */
	int fullAdIdCounter = 0;
	int videoAdIdCounter = 0;
	final List<FullAdObj> fullAds = new ArrayList<FullAdObj>();
	final List<VideoAdObj> videoAds = new ArrayList<VideoAdObj>();
	/**
	 * TreeMap keeps its keys ascending, so the first entry is always the lowest index. An index
	 * reported twice keeps only the latest adapter.
	 */
	final TreeMap<Integer, FullAdObj> loadedFull = new TreeMap<Integer, FullAdObj>();
	final TreeMap<Integer, VideoAdObj> loadedVideo = new TreeMap<Integer, VideoAdObj>();

	public AdMgr(Activity activity, Listener listener) {
		this.listener = listener;
		try {
			InputStream in = activity.getAssets().open(CONFIG);
			byte[] bytes = new byte[in.available()];
			in.read(bytes);
			in.close();
			cfg = new String(bytes);
		} catch (IOException e) {
			Log.e(TAG, "no " + CONFIG + " in the assets");
		}

		// Each network needs its id, and Unity's full ad and both Vungle ads also need a
		// placement. Creation order fixes the lists: fullAds gets Facebook, Unity, Vungle, and
		// videoAds gets Unity, then Vungle.
		String facebook = GetCfgString("[facebook_full_id]", activity);
		if (facebook != null)
			fullAds.add(new Facebook(facebook, this, activity));
		String unity = GetCfgString("[unity_id]", activity);
		if (unity != null) {
			videoAds.add(new UnityVideo(unity, this, activity));
			String placement = GetCfgString("[unity_full_placement]", activity);
			if (placement != null)
				fullAds.add(new UnityFull(unity, placement, this, activity));
		}
		String vungle = GetCfgString("[vungle_id]", activity);
		if (vungle != null) {
			String placement = GetCfgString("[vungle_full_placement]", activity);
			if (placement != null)
				fullAds.add(new VungleFull(vungle, placement, this, activity));
			placement = GetCfgString("[vungle_video_placement]", activity);
			if (placement != null)
				videoAds.add(new VungleVideo(vungle, placement, this, activity));
		}
		Log.i(TAG, fullAds.size() + " full ads, " + videoAds.size() + " videos");
	}

	/** The value of the config's "[name]value" line, or null when it has none. */
	public String GetCfgString(String name, Context context) {
		return TimeAlarm.GetString(cfg, name);
	}

	public int GetFullAdIdCounter() {
		// Post-increment, so the first call returns 0 and leaves the counter at 1.
		return fullAdIdCounter++;
	}

	public int GetVideoAdIdCounter() {
		return videoAdIdCounter++;
	}

	public void onFullAdFinish(FullAdObj ad, boolean loaded, int index) {
		Log.i(TAG, "full ad " + index + (loaded ? " loaded" : " not loaded"));
		// A failed load takes the index out, so that ad is not shown until it reports a load
		// again; removing an absent index does nothing.
		if (loaded)
			loadedFull.put(index, ad);
		else
			loadedFull.remove(index);
	}

	public void onVideoAdFinish(VideoAdObj ad, boolean loaded, int index) {
		Log.i(TAG, "video " + index + (loaded ? " loaded" : " not loaded"));
		if (loaded)
			loadedVideo.put(index, ad);
		else
			loadedVideo.remove(index);
	}

	public void onVideoAdCompleted(VideoAdObj ad, boolean reward) {
		// Passes on only the reward flag; listener must be set, as it is called without a check.
		listener.onVideoAdCompleted(reward);
	}

	public void hideAd() {
		// The manager has no ad of its own, so there is nothing to hide.
	}

	public void SendAnalytics(String event) {
		Log.i(TAG, "analytics: " + event);
	}

	/** Shows the loaded full ad with the lowest index; it counts as loaded again once it says so. */
	public void ShowFullAd() {
		// pollFirstEntry removes the entry as it reads it. With indices {0,1,2}, three calls show
		// 0, 1 and 2 in turn, and a fourth finds null and does nothing.
		Map.Entry<Integer, FullAdObj> first = loadedFull.pollFirstEntry();
		if (first != null)
			first.getValue().Show(true);
	}

	public boolean IsVideoReady() {
		return readyVideo() != null;
	}

	/** Plays the ready video with the lowest index; it counts as loaded again once it says so. */
	public void ShowVideo() {
		// Unlike full ads, a loaded video is passed over while its adapter says it is not ready,
		// so a higher index can play before a lower one.
		Integer index = readyVideo();
		if (index != null)
			loadedVideo.remove(index).ShowVideo();
	}

	private Integer readyVideo() {
		// A TreeMap's entrySet runs in ascending key order, so this returns the lowest ready
		// index, or null when no loaded video is ready.
		for (Map.Entry<Integer, VideoAdObj> e : loadedVideo.entrySet())
			if (e.getValue().IsVideoReady())
				return e.getKey();
		return null;
	}

	public void OnStart() {
		for (FullAdObj ad : fullAds) ad.OnStart();
		for (VideoAdObj ad : videoAds) ad.OnStart();
	}

	public void OnResume() {
		for (FullAdObj ad : fullAds) ad.OnResume();
		for (VideoAdObj ad : videoAds) ad.OnResume();
	}

	public void OnPause() {
		for (FullAdObj ad : fullAds) ad.OnPause();
		for (VideoAdObj ad : videoAds) ad.OnPause();
	}

	public void OnStop() {
		for (FullAdObj ad : fullAds) ad.OnStop();
		for (VideoAdObj ad : videoAds) ad.OnStop();
	}

	public void OnDestroy() {
		for (FullAdObj ad : fullAds) ad.OnDestroy();
		for (VideoAdObj ad : videoAds) ad.OnDestroy();
	}

	public void OnActivityResult(int requestCode, int resultCode, Intent data) {
		for (FullAdObj ad : fullAds) ad.OnActivityResult(requestCode, resultCode, data);
		for (VideoAdObj ad : videoAds) ad.OnActivityResult(requestCode, resultCode, data);
	}

	public void OnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		for (FullAdObj ad : fullAds) ad.OnRequestPermissionsResult(requestCode, permissions, grantResults);
		for (VideoAdObj ad : videoAds) ad.OnRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	public void OnBackPress() {
		for (FullAdObj ad : fullAds) ad.OnBackPress();
		for (VideoAdObj ad : videoAds) ad.OnBackPress();
	}

	public void OnHome() {
		// VideoAdObj has no OnHome, so only full ads hear of it.
		for (FullAdObj ad : fullAds) ad.OnHome();
	}
}
