// Stand-in for the Vungle SDK: the ad events.
package com.vungle.publisher;

public interface VungleAdEventListener {
	void onAdStart(String placementId);
	void onAdAvailabilityUpdate(String placementId, boolean isAdAvailable);
	void onAdEnd(String placementId, boolean wasSuccessfulView, boolean wasCallToActionClicked);
	void onUnableToPlayAd(String placementId, String reason);
}
