/*
 * Runs scheduled background downloads. A boot broadcast re-arms an hourly repeating alarm when any
 * hour is marked for syncing. The alarm's own broadcast carries no action, so onReceive treats a
 * null action as an alarm tick: it checks the setting for the current hour and passes the saved
 * subreddit list to SubredditDownloader.prefetch. restartApp schedules MainActivity to start a
 * moment later and then ends the process.
 */
package hr.norteren;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Calendar;

public class AlarmReciever extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		
		SharedPreferences setting = PreferenceManager.getDefaultSharedPreferences(context); 
		// The string has one character per hour of the day, indexed by HOUR_OF_DAY 0 to 23. '0'
		// means no sync, 'w' means sync on Wi-Fi only, and any other character means sync on any
		// connection; the all-'0' default means nothing is scheduled.
		String saved_synchours = setting.getString("saved_synchours","000000000000000000000000");
		
		// Check wake-up cases based on the intent
		if (intent.getAction() != null)
		{
			// Boot completed: begin alarm		
			if ( intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED) &&
					!saved_synchours.equals("000000000000000000000000") )
				setAlarm(context);
		}
		else
		{
			// Alarm wake-up: fetch if it's sync hour
			int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
			int previous_fire = setting.getInt("alarm_fired", -1);
			// The -1 default never equals an hour, so the first tick after the setting is empty
			// always proceeds.
			if ( previous_fire != hour )
			{
				setting.edit().putInt("alarm_fired", hour).commit(); // This keeps the app from running this multiple times if user stays on same hour for a while
				
				char sync = saved_synchours.charAt(hour);
				if ( sync != '0' )
				{
					// Fill subreddit list
					ArrayList<String> subreddits = new ArrayList<String>();
					MainActivity.fillSubredditsFromPreference(context, subreddits);
					
					// Load settings (we don't need to use these, but the download flow uses them)					
					MainActivity.loadSettingsFromSharedPreferences(context, false);
					
					// Check connectivity 
					if ( sync == 'w' )
					{
						ConnectivityManager mgrConn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
						NetworkInfo mWifi = mgrConn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
						
						// Without Wi-Fi the user gets an error notification and this tick ends
						// without prefetching.
						if ( !mWifi.isConnected() )
						{
							SubredditDownloader.sendNotification(context, "Did not download: no Wi-Fi.", R.drawable.download_error, false);
							return;
						}
					}
					
					// Start prefetch
					SubredditDownloader.prefetch(context, subreddits);
				}
			}
		}
	}	
	
	
	public static void setAlarm(Context context)
	{
		AlarmManager am=(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		Intent i = new Intent(context, AlarmReciever.class);
		// Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent on every call, so
		// calling setAlarm again replaces the alarm rather than adding a second one; the intent
		// has no action, which onReceive relies on.
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
		// A trigger time of 0 is already past, so the first tick comes soon and then roughly every
		// hour.
		am.setInexactRepeating(
				AlarmManager.RTC_WAKEUP, 0, AlarmManager.INTERVAL_HOUR, pi);
	}
	
	
	public static void restartApp (Context context)
	{
		Intent mStartActivity = new Intent(context, MainActivity.class);
		int mPendingIntentId = 4;
		PendingIntent mPendingIntent = PendingIntent.getActivity(context, mPendingIntentId, mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// The launch is scheduled 100 ms ahead because System.exit below ends this process at
		// once.
		mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
		System.exit(0);
	}
}
