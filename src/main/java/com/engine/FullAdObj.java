/*
 * Contract that each full-screen network adapter meets, so that AdMgr can show it, ask whether it
 * is showing and pass on every lifecycle call, Home included.
 */
package com.engine;

import android.content.Intent;

/**
 * A full-screen ad adapter as AdMgr sees it: it reports its loads through onFullAdFinish and is
 * told of the activity's life.
 */
public interface FullAdObj {
	void Show(boolean bCanShow);
	boolean IsShow();
	void OnStart();
	void OnResume();
	void OnPause();
	void OnStop();
	void OnDestroy();
	void OnActivityResult(int requestCode, int resultCode, Intent intent);
	void OnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
	void OnBackPress();
	void OnHome();
}
