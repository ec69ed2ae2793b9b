/*
 * Robolectric tests of TimeAlarm's reminder slots, which it keeps as "[timeN]" lines in time.dat
 * under the app's data folder. The tests set slots through SetAlarm, fire the receiver either
 * directly or through the armed alarm, and read the slots back with GetString, the same parser
 * AdMgr uses for its config. Each test starts and ends with no alarm folder.
 */
package com.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class TimeAlarmTest {
	// The app's data folder, as a device has it; time.dat lives in its alarm folder.
	static final File DATA = new File("/data/data/com.engine");
	static final File DAT = new File(DATA, "alarm/time.dat");

	final Context context = RuntimeEnvironment.getApplication();
	final NotificationManager notifications = context.getSystemService(NotificationManager.class);
	final AlarmManager alarms = context.getSystemService(AlarmManager.class);

	@Before
	public void dataFolder() {
		// Only the data folder is made here; the alarm folder and time.dat appear only when
		// SetAlarm writes a slot.
		DATA.mkdirs();
	}

	@After
	public void removeAlarmFolder() {
		DAT.delete();
		DAT.getParentFile().delete();
	}

	static String slot(int i) throws Exception {
		// Reads slot i's value; time.dat must already exist.
		return TimeAlarm.GetString(new String(Files.readAllBytes(DAT.toPath())), "[time" + i + "]");
	}

	@Test
	public void dueSlotNotifiesOpensMainMovesOnAndRearms() throws Exception {
		Robolectric.buildActivity(Main.class).setup();
		// Starting Main armed this alarm, and its PendingIntent is fired by hand below.
		ShadowAlarmManager.ScheduledAlarm armed = shadowOf(alarms).getNextScheduledAlarm();
		// Slot 0 falls due one second from now. The 1.1 s sleep puts it past due by the wall
		// clock, which the stored times are compared against.
		TimeAlarm.SetAlarm(context, 0, 1);
		Thread.sleep(1100);

		armed.operation.send();
		shadowOf(Looper.getMainLooper()).idle();

		Notification notification = shadowOf(notifications).getNotification(TimeAlarm.NotifyID);
		assertEquals(context.getString(R.string.wedo1_callback_msg0), notification.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(Main.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
		// Once it has fired, slot 0 moves more than 23 hours ahead, while slot 1, never set, reads
		// "0".
		assertTrue(Long.parseLong(slot(0)) > System.currentTimeMillis() + 23 * 3600 * 1000L);
		assertEquals("0", slot(1));
		// The receiver has armed a later alarm.
		assertTrue(shadowOf(alarms).getNextScheduledAlarm().triggerAtTime > armed.triggerAtTime);

		TimeAlarm.ClearTimeAlarm(context);
		assertNull(shadowOf(notifications).getNotification(TimeAlarm.NotifyID));
		assertNull(shadowOf(alarms).getNextScheduledAlarm());
	}

	@Test
	public void slotNotYetDueShowsNothing() throws Exception {
		TimeAlarm.SetAlarm(context, 0, 3600);
		String due = slot(0);
		// The slot is an hour off, so onReceive shows nothing and leaves its due time as it was.
		new TimeAlarm().onReceive(context, new Intent(context, TimeAlarm.class));
		assertNull(shadowOf(notifications).getNotification(TimeAlarm.NotifyID));
		assertEquals(due, slot(0));
	}

	@Test
	public void setAlarmIgnoresIdsPastTheCountAndZeroDisables() throws Exception {
		// Slot ids run 0 and 1 only: id 2 writes nothing, not even the file. Zero seconds stores
		// "0", which disables the slot.
		TimeAlarm.SetAlarm(context, 2, 60);
		assertFalse(DAT.exists());
		TimeAlarm.SetAlarm(context, 1, 60);
		assertTrue(Long.parseLong(slot(1)) > System.currentTimeMillis());
		TimeAlarm.SetAlarm(context, 1, 0);
		assertEquals("0", slot(1));
	}

	@Test
	public void getStringEndsAtTheFirstLineBreak() {
		// The value runs from just after the name to the first \r or \n, whichever comes first.
		assertEquals("1", TimeAlarm.GetString("[a]1\r\n[b]2", "[a]"));
		assertEquals("1", TimeAlarm.GetString("[a]1\n\r", "[a]"));
		assertEquals("1", TimeAlarm.GetString("[a]1\r", "[a]"));
		assertEquals("2", TimeAlarm.GetString("[a]1\n[b]2", "[b]"));
		assertNull(TimeAlarm.GetString("[a]1\n", "[c]"));
		assertNull(TimeAlarm.GetString(null, "[a]"));
	}
}
