// Stand-in for the Vungle SDK: it serves no real ad. A non-empty app id initializes the given
// placements; loading one of them makes it playable, and playing it starts it, makes it
// unavailable and ends it as a successful view. Events go to the listeners last set, posted on
// the main looper, never made from inside a call.
package com.vungle.publisher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class VunglePub {
	private static final VunglePub instance = new VunglePub();
	private final Set<String> placements = new HashSet<String>();
	private final Set<String> playable = new HashSet<String>();
	private final List<VungleAdEventListener> listeners = new ArrayList<VungleAdEventListener>();
	private boolean paused = false;

	public static VunglePub getInstance() {
		return instance;
	}

	public void init(Context context, String appId, String[] placementIds, VungleInitListener listener) {
		placements.clear();
		playable.clear();
		post(() -> {
			if (appId == null || appId.isEmpty()) {
				listener.onFailure(new IllegalArgumentException("empty app id"));
			} else {
				placements.addAll(Arrays.asList(placementIds));
				listener.onSuccess();
			}
		});
	}

	public void clearAndSetEventListeners(VungleAdEventListener... eventListeners) {
		listeners.clear();
		listeners.addAll(Arrays.asList(eventListeners));
	}

	public void removeEventListeners(VungleAdEventListener... eventListeners) {
		listeners.removeAll(Arrays.asList(eventListeners));
	}

	public void loadAd(String placementId) {
		if (!placements.contains(placementId))
			return;
		playable.add(placementId);
		post(() -> {
			for (VungleAdEventListener l : new ArrayList<VungleAdEventListener>(listeners))
				l.onAdAvailabilityUpdate(placementId, true);
		});
	}

	public boolean isAdPlayable(String placementId) {
		return playable.contains(placementId);
	}

	/**
	 * config is ignored in this stub, while the real SDK takes its play options from it.
	 */
	public void playAd(String placementId, Object config) {
		if (!playable.remove(placementId))
			return;
		post(() -> {
			for (VungleAdEventListener l : new ArrayList<VungleAdEventListener>(listeners)) {
				l.onAdStart(placementId);
				l.onAdAvailabilityUpdate(placementId, false);
				l.onAdEnd(placementId, true, false);
			}
		});
	}

	public void onPause() {
		paused = true;
	}

	public void onResume() {
		paused = false;
	}

	/** For tests: whether the app last told the SDK it was paused. */
	public boolean isPaused() {
		return paused;
	}

	private static void post(Runnable callback) {
		new Handler(Looper.getMainLooper()).post(callback);
	}
}
