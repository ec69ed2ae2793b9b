/*
 * Contract that each rewarded-video adapter meets. AdMgr asks it whether it is ready before
 * playing it and passes on every lifecycle call except Home, which this interface lacks.
 */
package com.engine;

import android.content.Intent;

/**
 * A rewarded video adapter as AdMgr sees it: it reports its loads through onVideoAdFinish and
 * its views through onVideoAdCompleted, and is told of the activity's life.
 */
public interface VideoAdObj {
	int GetIndex();
	void ShowVideo();
	boolean IsVideoShow();
	boolean IsVideoReady();
	void OnStart();
	void OnResume();
	void OnPause();
	void OnStop();
	void OnDestroy();
	void OnActivityResult(int requestCode, int resultCode, Intent intent);
	void OnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
	void OnBackPress();
}
