// Stand-in for the Facebook Audience Network SDK's interstitial: it serves no real ad. A load
// succeeds for any non-empty placement id; a shown ad is displayed and at once dismissed, as if
// the viewer closed it. Callbacks are posted on the main looper, never made from inside a call.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
	private final String placementId;
	private InterstitialAdListener listener;
	private boolean loaded = false;

	public InterstitialAd(Context context, String placementId) {
		this.placementId = placementId;
	}

	public void setAdListener(InterstitialAdListener listener) {
		this.listener = listener;
	}

	public void loadAd() {
		post(() -> {
			if (placementId == null || placementId.isEmpty()) {
				listener.onError(this, new AdError("empty placement id"));
			} else {
				loaded = true;
				listener.onAdLoaded(this);
			}
		});
	}

	public boolean isAdLoaded() {
		return loaded;
	}

	public boolean show() {
		if (!loaded)
			return false;
		loaded = false;
		post(() -> {
			listener.onInterstitialDisplayed(this);
			listener.onInterstitialDismissed(this);
		});
		return true;
	}

	/** Lets the ad go: nothing loaded, and no callback reaches the listener any more. */
	public void destroy() {
		loaded = false;
		listener = null;
	}

	private void post(Runnable callback) {
		new Handler(Looper.getMainLooper()).post(() -> {
			if (listener != null)
				callback.run();
		});
	}
}
