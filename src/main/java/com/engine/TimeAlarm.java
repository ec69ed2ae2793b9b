/*
 * Keeps a fixed number of reminder slots and posts a notification for each slot that has come due.
 * Each slot holds a due time in epoch milliseconds, stored in a small text file under the app's
 * data directory. SetAlarm writes a slot, and SetTimeAlarm arms a one-shot wake-up broadcast 30
 * minutes ahead. onReceive, run by that broadcast, reads the slots, notifies the due ones,
 * reschedules or clears them, saves the file and arms the next check. ReadLocalCfg and
 * SaveLocalCfg share the file under a lock on the class, and GetString parses it.
 */
package com.engine;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.wedo1.Ad;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TimeAlarm  extends BroadcastReceiver {
    /**
     * Used both as the PendingIntent request code and as the notification id that ClearTimeAlarm
     * cancels.
     */
    static final int NotifyID = 5934573;
    
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// A null result means the slot-count resource is missing or zero, or the file could not be
		// read. Every early return in this method skips the SetTimeAlarm call at its end.
		Long[] time = ReadLocalCfg(context);
		if(time == null)
			return;
		
		int hours;
		try {
		    // Hours between repeats of a slot, read from an integer resource looked up by name; a
		    // missing resource makes the lookup throw and ends the pass.
		    hours = context.getResources().getInteger(getIntegerId(context, "wedo1_callback_interval"));
		}
		catch(Exception ex) {
		    Log.e("Engine", "Lossing wedo1_callback_interval!!!!!!");
		    return;
		}
	    String pkg = context.getPackageName();
		String className = null;  
		
		// The launch target is the class pkg.Main if it loads, otherwise pkg plus its last segment
		// repeated, e.g. package a.b.game gives a.b.game.game. If neither loads, no notification
		// can be built and the pass ends.
		try { className = pkg +".Main"; Class.forName(className);		} 
		catch (ClassNotFoundException e) {
			try{
				String temp = pkg;
				int index = temp.lastIndexOf('.');
				if (index != -1)
				{
					temp = temp.substring(index + 1);
				}
				className = pkg +"." + temp; Class.forName(className);
			}
			catch (ClassNotFoundException e1) {
				Log.e("Engine", "app入口类要命名为com.wedo1.ABC.Main 或  com.wedo1.ABC.ABC");
				return;
			} 
		} 
		
		List<String> str = new ArrayList<String>();
		try { 
    		// Loads one message per slot, named wedo1_callback_msg0, wedo1_callback_msg1 and so
    		// on, so the resources must define as many messages as there are slots.
    		for(int i = 0; i < time.length; ++i)
    		{
    		    String s = "wedo1_callback_msg"+i;
    		    str.add( context.getResources().getString(getStringId(context, s)));
    		}
		}
		catch(Exception ex) {
		    Log.e("Engine", "Lossing String wedo1_callback_msg!!!!!!");
	        return;
		}
        if(str.size() != time.length) {
            Log.e("Engine", "Lossing String wedo1_callback_msg AMOUNT NOT EQUAL!!!!!!");
            return;
        }
        
        boolean bUpdate = false;
		for(int i = 0; i < time.length; ++i)
		{
		    // A zero slot is disabled, and a slot whose time is still in the future is not yet
		    // due.
		    if(time[i] == 0)
		        continue;
			if(System.currentTimeMillis() < time[i])
				continue;
	
			try {
	    		Intent intentLauch = new Intent(context, Class.forName(className));
	    		intentLauch.setPackage(context.getPackageName());
	    		intentLauch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
	    		intentLauch.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    		
	    		// Every due slot builds the same explicit intent with the same request code, so
	    		// FLAG_UPDATE_CURRENT reuses one PendingIntent rather than creating one per slot.
	    		PendingIntent pendingIntent = PendingIntent.getActivity(context, NotifyID, intentLauch, PendingIntent.FLAG_UPDATE_CURRENT);
	    		Ad.ShowNotification(context, str.get(i), pendingIntent, NotifyID);
	    		
	    		// the first ten alarms repeat, the rest fire only once
	    		if(i < 10)	time[i] = System.currentTimeMillis() + hours*60*60*1000;
	    		else		time[i] = 0l;
	    		// The reschedule above counts from now, not from the old due time: with hours = 24
	    		// the slot becomes now + 86,400,000 ms. The product is int arithmetic, which holds
	    		// up to 596 hours.
	    		bUpdate = true;
			} catch (ClassNotFoundException e) 	{ e.printStackTrace(); }
		}
		// The file is rewritten only when at least one slot fired.
		if(bUpdate == true)
    		SaveLocalCfg(context, time);
		
		// Re-arming here keeps the 30-minute checks going even when nothing was due.
		SetTimeAlarm(context);
	}
	
	
	/**
	 * Arms a single RTC_WAKEUP broadcast to this receiver 30 minutes from now. The PendingIntent
	 * comes from the same explicit intent and request code 0 each time, so a new call replaces the
	 * pending alarm instead of adding a second one. ClearTimeAlarm builds the same PendingIntent
	 * to cancel it. Exceptions are printed and ignored.
	 */
	public static void SetTimeAlarm(Context context)	// 每半个小时检查一次提醒
	{
		try{
			Intent intent = new Intent(context, TimeAlarm.class);
			PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);
			Calendar calendar =Calendar.getInstance();
			calendar.setTimeInMillis(System.currentTimeMillis());		//当前的时间
			calendar.add(Calendar.MINUTE, 30);
			
			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);  
			am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
		} catch (Exception e) { e.printStackTrace(); }
	}
	
	/**
	 * Removes the notification posted under NotifyID and cancels the pending check. The
	 * PendingIntent must match the one SetTimeAlarm builds for cancel to find it. Slot times in
	 * the file are left untouched.
	 */
	public static void ClearTimeAlarm(Context context)
	{
	    NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);  
	    manager.cancel(NotifyID);
	    
		Intent intent = new Intent(context, TimeAlarm.class);
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.cancel(sender);
	}
	
	/**
	 * Sets slot id to fire second seconds from now, or disables it when second is 0, then saves.
	 * An id at or past the slot count is ignored. second*1000 is int arithmetic, e.g. 3600 becomes
	 * 3,600,000 ms.
	 */
	public static void SetAlarm(Context context, int id, int second)
	{
		Long[] time = ReadLocalCfg(context);
		if(time == null)
			return;
		if(id >= time.length)
			return;
		if(second == 0)
			time[id] = 0l;
		else
			time[id] = System.currentTimeMillis() + second*1000;

		SaveLocalCfg(context, time);
	}
	
	public static int getIntegerId(Context context, String name)
	{
		return context.getResources().getIdentifier(name, "integer", context.getPackageName());
	}
	
	public static int getStringId(Context context, String name)
	{
		return context.getResources().getIdentifier(name, "string", context.getPackageName());
	}
	
	/**
	 * Returns the text between the first occurrence of name and the next line break, or the end of
	 * source when no break follows. It returns null for null or empty source, or when name is
	 * absent. For source "[time0]5\n[time1]0\n" and name "[time1]" it returns "0". The closing
	 * bracket keeps "[time1]" from matching inside "[time10]".
	 */
	public static String GetString(String source, String name)
	{
		if(source == null || source.length() == 0)
			return null;
		
		String sValue = "";
		int nIndex = source.indexOf(name);
		int nIndex2 = -1;
		if(nIndex != -1)
		{
			// The value ends at whichever of '\r' and '\n' comes first after the match, so both
			// \r\n and \n line endings work.
			nIndex2 = source.indexOf('\r', nIndex);
			int nIndex3 = source.indexOf('\n', nIndex);

			if(nIndex2 != -1 && nIndex3 != -1)
			{
				if(nIndex2 > nIndex3)
					nIndex2 = nIndex3;
				else if (nIndex2 >= nIndex3)
					nIndex2 = -1;
			}
			else if(nIndex3 != -1)
			{
				nIndex2 = nIndex3;
			}
		
			if(nIndex2 == -1)
				nIndex2 = source.length();
			 
			sValue = source.substring(nIndex + name.length(), nIndex2);
		}
		else
		{
			return null;
		}

		return sValue;
	}
	

	/**
	 * Returns one due time per slot, with the slot count taken from the wedo1_callback_msg_amount
	 * resource. It returns null when that resource is missing or zero, or on an IOException, which
	 * also arms the next check. A missing file, or a slot absent from it, reads as 0 (disabled);
	 * entries past the count are ignored. A malformed number throws NumberFormatException, which
	 * this method does not catch.
	 */
	protected static Long[] ReadLocalCfg(Context context) {
		synchronized(TimeAlarm.class) {
	        try {
	            // mkdir creates only the last directory and leaves an existing one alone.
	            File dat = new File( "/data/data/" + context.getPackageName()+"/alarm/");
	            dat.mkdir();   
	            
	            String sPath = "/data/data/" + context.getPackageName()+"/alarm/time.dat";
	            
	            int amount = 0;
	            try {
	                amount = context.getResources().getInteger(getIntegerId(context, "wedo1_callback_msg_amount"));
	            }
	            catch(Exception ex) {
	                Log.e("Engine", "Lossing wedo1_callback_msg_amount!!!!!!");
	                return null;
	            }
	            if(0 == amount) {
	                Log.e("Engine", "Lossing wedo1_callback_msg_amount!!!!!!");
	                return null;
	            }
	            
	            File file = new File(sPath);
	            String data= null;
	            if(file.exists())
	            {
		            FileInputStream in = new FileInputStream(file);
		            // The whole file is read in one call, with the buffer sized by available().
		            byte[] inByte = new byte[in.available()];
		            in.read(inByte);
		            data =  new String(inByte);
		            in.close();
	            }
	            
	            Long[] vRet = new Long[amount];
	            for(int i = 0; i < amount; ++i)
	            {
		            String t = String.format("[time%d]", i);
		            String temp = GetString(data, t);
		            if(temp == null) {
		            	vRet[i] = 0l;
		            }
		            else
		            {
		            	vRet[i] = Long.parseLong(temp);
		            }
	            }
	            
	            return vRet;

	        } catch (IOException e) { SetTimeAlarm(context); e.printStackTrace(); }  	
	        
	        return null;
		}
    }

	/**
	 * Replaces the file with one line per slot in the form [timeN]value, e.g. slot 2 due at 1000
	 * writes "[time2]1000"; this is the format ReadLocalCfg parses. Errors are printed and
	 * dropped.
	 */
	protected static void SaveLocalCfg(Context context, Long[] time){
		synchronized(TimeAlarm.class) {
			try {
		        File dat = new File( "/data/data/" + context.getPackageName()+"/alarm/");
		        dat.mkdir();   
		        
		        String sPath = "/data/data/" + context.getPackageName()+"/alarm/time.dat";
		        File file = new File(sPath);  
		        if(file.exists())
		        {
		        	file.delete();
		        }
		        file = new File(sPath);
		        
		        String t;
		        byte[] bytes;
		        
		        FileOutputStream out = new FileOutputStream(file);
		        
		        for(int i = 0; i < time.length; ++i) {
		        	t = String.format("[time%d]%s\n", i, time[i]);
		            bytes = t.getBytes();
		            out.write(bytes, 0, bytes.length);
		        }
		        
		        out.close();

	        } catch(Exception e) {e.printStackTrace();} 
		}
    }
}
