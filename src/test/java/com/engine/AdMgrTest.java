/*
 * Robolectric tests that start Main, which builds AdMgr from the test assets, and then drive the
 * ad SDK classes by advancing the main looper's clock. Those classes post every callback to the
 * main looper, so no load, show or reward is seen until a test idles. The counts asserted here,
 * three full ads and two videos, need a config that names Facebook's full id, Unity's id and full
 * placement, and Vungle's id with both of its placements.
 */
package com.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.unity3d.ads.UnityAds;
import com.vungle.publisher.VunglePub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class AdMgrTest {
	static final String VUNGLE_FULL = "FULL-0000001";
	static final String VUNGLE_VIDEO = "VIDEO-0000001";

	ActivityController<Main> controller;
	AdMgr admgr;
	final List<Boolean> rewards = new ArrayList<Boolean>();

	@Before
	public void start() throws Exception {
		// The SDK stand-ins and VungleInit keep static state, and one class loader serves many tests.
		for (String name : new String[] {"listeners", "ready"}) {
			Field field = UnityAds.class.getDeclaredField(name);
			field.setAccessible(true);
			((Collection<?>) field.get(null)).clear();
		}
		VungleInit.bStarInit = false;
		// setup runs create, start and resume, so the adapters are built and their loads are
		// queued.
		controller = Robolectric.buildActivity(Main.class).setup();
		admgr = controller.get().admgr;
		// Rewards are recorded in order from here on, in place of Main, which only logs them.
		admgr.listener = rewards::add;
	}

	static void idle(long millis) {
		// Moves the looper clock ahead by millis and runs every task that falls due by then.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	static boolean logged(String message) {
		// True when AdMgr logged exactly this message at any point in the test.
		return ShadowLog.getLogsForTag(AdMgr.TAG).stream().anyMatch(log -> log.msg.equals(message));
	}

	@Test
	public void startLoadsEveryAdapterUnderItsOwnIndex() {
		assertEquals(3, admgr.fullAds.size());
		assertEquals(2, admgr.videoAds.size());
		idle(500);
		// fullAds.get(1) is Unity's full ad, second in creation order.
		assertFalse("Unity's interstitial loads a second after the start", admgr.loadedFull.containsValue(admgr.fullAds.get(1)));
		idle(1500);
		assertEquals(Set.of(0, 1, 2), admgr.loadedFull.keySet());
		assertTrue(admgr.loadedFull.values().containsAll(admgr.fullAds));
		assertEquals(Set.of(0, 1), admgr.loadedVideo.keySet());
		assertTrue(admgr.loadedVideo.values().containsAll(admgr.videoAds));
	}

	@Test
	public void fullAdsShowLowestIndexFirstAndLoadAgain() {
		idle(2000);
		// Indices differ from creation order: Unity's full ad holds 0 and Facebook's holds 1, so
		// ShowFullAd shows Unity's first.
		assertTrue(admgr.loadedFull.get(0) instanceof UnityFull);
		Facebook facebook = (Facebook) admgr.loadedFull.get(1);
		assertTrue(admgr.loadedFull.get(2) instanceof VungleFull);

		admgr.ShowFullAd();
		assertFalse(UnityAds.isReady("interstitial"));
		admgr.ShowFullAd();
		assertFalse(facebook.facebookInterstitial.isAdLoaded());
		admgr.ShowFullAd();
		assertFalse(VunglePub.getInstance().isAdPlayable(VUNGLE_FULL));
		assertTrue(admgr.loadedFull.isEmpty());
		admgr.ShowFullAd(); // none loaded: nothing happens

		// Only now do the posted show and reload callbacks run.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, admgr.fullAdShowTimes); // Facebook and Vungle count their shows
		assertTrue(logged("analytics: Facebook:100000000000001_200000000000002"));
		assertTrue(logged("full ad 0 not loaded"));
		assertTrue(logged("full ad 2 not loaded"));
		// Indices 0 and 1 come back at once, but Vungle's 2 returns exactly 10 s after its show:
		// it is absent at 9.9 s and present at 10 s.
		assertEquals(Set.of(0, 1), admgr.loadedFull.keySet());
		idle(9900);
		assertFalse(admgr.loadedFull.containsKey(2));
		idle(100);
		assertEquals(Set.of(0, 1, 2), admgr.loadedFull.keySet());
	}

	@Test
	public void facebookWithEmptyIdReportsNotLoadedAndRetriesEvery30s() {
		// This adapter is built outside AdMgr's constructor, so it is not in fullAds, and it
		// reports index -1.
		new Facebook("", admgr, controller.get());
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(logged("full ad -1 not loaded"));
		assertEquals(1, ShadowLog.getLogsForTag("FB Full Error").size());
		// The retry after 30 s logs a second error.
		idle(30000);
		assertEquals(2, ShadowLog.getLogsForTag("FB Full Error").size());
	}

	@Test
	public void unityVideoRewardsOnlyCompletedViews() {
		idle(2000);
		assertTrue(admgr.loadedVideo.get(0) instanceof UnityVideo);
		assertTrue(admgr.IsVideoReady());
		admgr.ShowVideo();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of(true), rewards);

		// Unity's video is ready again straight after its view, so index 0 is back in the map.
		assertTrue(admgr.loadedVideo.get(0) instanceof UnityVideo);
		// A skipped view makes no listener call at all, not even a false one, so rewards stays
		// [true].
		UnityAds.setNextFinishState(UnityAds.FinishState.SKIPPED);
		admgr.ShowVideo();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of(true), rewards);
	}

	@Test
	public void vungleRoutesEachPlacementToItsAdapterAndReloadsVideoAfter60s() {
		idle(2000);
		VunglePub pub = VunglePub.getInstance();
		assertTrue("one init took both placements", pub.isAdPlayable(VUNGLE_FULL) && pub.isAdPlayable(VUNGLE_VIDEO));

		((VungleFull) admgr.loadedFull.get(2)).Show(true);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, admgr.fullAdShowTimes);
		assertTrue(rewards.isEmpty());

		admgr.ShowVideo(); // Unity's video, the lowest index
		admgr.ShowVideo(); // then Vungle's
		// Both videos were taken out of the map, so none is ready until they report new loads.
		assertFalse(admgr.IsVideoReady());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of(true, true), rewards);
		// Video views leave fullAdShowTimes unchanged.
		assertEquals(1, admgr.fullAdShowTimes);
		// Vungle's video becomes playable again exactly 60 s after its view.
		idle(59900);
		assertFalse(pub.isAdPlayable(VUNGLE_VIDEO));
		idle(100);
		assertTrue(pub.isAdPlayable(VUNGLE_VIDEO));
		assertTrue(admgr.loadedVideo.get(1) instanceof VungleVideo);
	}

	@Test
	public void vungleInitFailureReportsBothNotLoaded() {
		idle(2000);
		// Clearing the flag lets these adapters start a new init, which fails on the empty app id.
		VungleInit.bStarInit = false;
		// The logs below expect indices 3 and 2, the next full and video counter values after the
		// three full and two video adapters built at start.
		new VungleFull("", "FULL-X", admgr, controller.get());
		new VungleVideo("", "VIDEO-X", admgr, controller.get());
		idle(2000);
		assertTrue(logged("full ad 3 not loaded"));
		assertTrue(logged("video 2 not loaded"));
	}

	@Test
	public void activityLifeReachesTheAdapters() {
		idle(2000);
		VunglePub pub = VunglePub.getInstance();
		controller.pause();
		assertTrue(pub.isPaused());
		controller.resume();
		assertFalse(pub.isPaused());

		Facebook facebook = (Facebook) admgr.fullAds.get(0);
		assertTrue(facebook.facebookInterstitial.isAdLoaded());
		// A second activity builds its own AdMgr and adapters over the same static SDK classes.
		Main second = Robolectric.buildActivity(Main.class).setup().get();
		idle(2000);
		// Destroying the first activity destroys its Facebook interstitial, which then no longer
		// counts as loaded.
		controller.pause().stop().destroy();
		assertFalse(facebook.facebookInterstitial.isAdLoaded());

		// The shared Vungle SDK still reaches the second activity's adapters, not the destroyed ones.
		((VungleFull) second.admgr.fullAds.get(2)).Show(true);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, second.admgr.fullAdShowTimes);
		assertTrue(rewards.isEmpty());
	}

	@Test
	public void indexComesFromTheConfigElseTheCounter() {
		UnityVideo video = (UnityVideo) admgr.videoAds.get(0);
		assertEquals(0, video.GetIndex());
		// Appending a line changes the index at once, so GetIndex reads the config on each call.
		admgr.cfg += "[unity_video]7\n";
		assertEquals(7, video.GetIndex());
		// A name that is absent from the config gives null.
		assertNull(admgr.GetCfgString("[unity_full]", controller.get()));
	}
}
