// Stand-in for the Vungle SDK, which no machine here reaches: how init ended.
package com.vungle.publisher;

public interface VungleInitListener {
	void onSuccess();
	void onFailure(Throwable throwable);
}
