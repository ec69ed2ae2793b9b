/*
 * The app's sole activity. onCreate builds the AdMgr with the activity itself as reward listener
 * and arms the TimeAlarm check, and every later callback is forwarded to the manager. admgr exists
 * only after onCreate, which Android runs before all the other callbacks here.
 */
package com.engine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/**
 * The start: creates the ad manager, arms the reminder check and tells the manager of the
 * activity's life.
 */
public class Main extends Activity implements AdMgr.Listener {
	AdMgr admgr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("Main", "started");
		admgr = new AdMgr(this, this);
		TimeAlarm.SetTimeAlarm(this);
	}

	@Override
	public void onVideoAdCompleted(boolean reward) {
		Log.i("Main", "video ended, reward " + reward);
	}

	@Override
	protected void onStart() {
		super.onStart();
		admgr.OnStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		admgr.OnResume();
	}

	@Override
	protected void onPause() {
		// Pause, stop, destroy and back reach the adapters before super, while start, resume and
		// results come after it, so the adapters act while the activity is still running.
		admgr.OnPause();
		super.onPause();
	}

	@Override
	protected void onStop() {
		admgr.OnStop();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		admgr.OnDestroy();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		admgr.OnActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		admgr.OnRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public void onBackPressed() {
		admgr.OnBackPress();
		super.onBackPressed();
	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		// Android calls onUserLeaveHint when the user leaves by choice, as with the Home key, but
		// not for an incoming call.
		admgr.OnHome();
	}
}
