// Stand-in for the Unity Ads SDK: it serves no real ad. A non-empty game id initializes it and
// makes the default placement ready; load() makes another placement ready; a shown placement
// starts, finishes and is no longer ready, and only the default one gets ready again by itself.
// Callbacks go to every listener, posted on the main looper, never made from inside a call.
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class UnityAds {
	public enum FinishState { ERROR, SKIPPED, COMPLETED }

	public enum UnityAdsError { INITIALIZE_FAILED }

	static final String DEFAULT_PLACEMENT = "rewardedVideo";
	private static final List<IUnityAdsListener> listeners = new ArrayList<IUnityAdsListener>();
	private static final Set<String> ready = new HashSet<String>();
	private static boolean initialized = false;
	private static FinishState nextFinish = FinishState.COMPLETED;

	private UnityAds() {
	}

	public static void initialize(Activity activity, String gameId, IUnityAdsListener listener) {
		addListener(listener);
		post(() -> {
			if (gameId == null || gameId.isEmpty()) {
				for (IUnityAdsListener l : copyOfListeners())
					l.onUnityAdsError(UnityAdsError.INITIALIZE_FAILED, "empty game id");
			} else {
				initialized = true;
				makeReady(DEFAULT_PLACEMENT);
			}
		});
	}

	public static void addListener(IUnityAdsListener listener) {
		listeners.add(listener);
	}

	public static void removeListener(IUnityAdsListener listener) {
		listeners.remove(listener);
	}

	public static boolean isInitialized() {
		return initialized;
	}

	public static void load(String placementId) {
		post(() -> makeReady(placementId));
	}

	public static boolean isReady() {
		return isReady(DEFAULT_PLACEMENT);
	}

	public static boolean isReady(String placementId) {
		return ready.contains(placementId);
	}

	public static void show(Activity activity) {
		show(activity, DEFAULT_PLACEMENT);
	}

	public static void show(Activity activity, String placementId) {
		if (!ready.remove(placementId))
			return;
		FinishState result = nextFinish;
		nextFinish = FinishState.COMPLETED;
		post(() -> {
			for (IUnityAdsListener l : copyOfListeners())
				l.onUnityAdsStart(placementId);
			for (IUnityAdsListener l : copyOfListeners())
				l.onUnityAdsFinish(placementId, result);
			if (DEFAULT_PLACEMENT.equals(placementId))
				makeReady(placementId);
		});
	}

	/** For tests alone: how the next shown ad finishes (the viewer skips it, say). */
	public static void setNextFinishState(FinishState result) {
		nextFinish = result;
	}

	private static void makeReady(String placementId) {
		ready.add(placementId);
		for (IUnityAdsListener l : copyOfListeners())
			l.onUnityAdsReady(placementId);
	}

	private static List<IUnityAdsListener> copyOfListeners() {
		return new ArrayList<IUnityAdsListener>(listeners);
	}

	private static void post(Runnable callback) {
		new Handler(Looper.getMainLooper()).post(callback);
	}
}
