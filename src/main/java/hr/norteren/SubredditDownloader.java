/*
 * Downloads posts, their content and their comment pages for named subreddits on background
 * threads, while a shared synchronized list records which names are in flight. prefetch takes a
 * wake lock, shows an ongoing notification, starts one worker thread per name through
 * prefetchSubreddit, then starts a waiter thread. The waiter polls the list every five seconds
 * until it is empty, releases the lock and replaces the notification with a finished one. Each
 * worker removes its name in a finally block, so the waiter can end even when a download throws.
 */
package hr.norteren;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.text.format.DateUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SubredditDownloader {

	/**
	 * Names being downloaded right now. Worker threads and the waiter share it, and it is used to
	 * drop duplicate requests.
	 */
	public static List<String> downloading = Collections.synchronizedList(new ArrayList<String>());
	
	/**
	 * A null name asks whether any download is running at all; otherwise only that one name is
	 * checked.
	 */
	public static boolean isDownloading(String sub){
		if( sub == null ){
			return (downloading.size()>0);
		} else {
			return downloading.contains(sub);
		}
	}

	/**
	 * Wraps the single name in a one-element list and delegates to the list overload.
	 */
	public static void prefetch(Context context, String subreddit){
		List<String> subreddits = new ArrayList<String>(1);
		subreddits.add(subreddit);
		prefetch(context, subreddits);
	}

	public static void prefetch(final Context context, List<String> subreddits){
		Log.d("prefetch", "started");
		// PostListLoader, Post and WebFetcher read the settings singleton.
		AppSettings.getInstance(context);

		// Setup wake lock
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		final PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "DownloadSubreddit");
		// The lock times out after 10 minutes, even if the waiter
		// below never gets to release it.
		wakeLock.acquire(10 * DateUtils.MINUTE_IN_MILLIS);
		Log.d("prefetch", "downloading...");
		// Passing true makes this notification ongoing until the finished one, posted under the
		// same id, replaces it.
		sendNotification(context, "Downloading...", android.R.drawable.stat_sys_download, true);

		// Each call starts its own thread and returns at once, so this loop never blocks the
		// caller.
		for( String sub: subreddits ){
			prefetchSubreddit(sub);
		}


		// Wait for all downloads to finish, then release the lock and notify
		new Thread(){
			public void run() {
				try {
					// This checks for any listed name, not only those from this call, so it also
					// waits on downloads started elsewhere, including names skipped here as
					// duplicates.
					while( SubredditDownloader.isDownloading(null) ){
						Thread.sleep(5 * 1000);
					}
				}
				catch (InterruptedException e) {
					e.printStackTrace();
				}
				finally {
					// The empty catch keeps a throwing release, such as after the timeout has
					// already freed the lock, from skipping the finished notification.
					try {
						wakeLock.release();
					}
					catch (Exception e) {
					}
					finally {
						sendNotification(context, "Download finished.", R.drawable.ic_launcher, false);
					}
				}
			}
		}.start();
	}

	private static void prefetchSubreddit(final String subreddit){
		// The check and the add sit in one synchronized block, so two calls for the same name
		// cannot both pass the contains test.
		synchronized (downloading) {
			if (downloading.contains(subreddit)) {
				Log.d("SubredditDownloader_prefetchSubreddit","duplicated dl request for: " + subreddit);
				return;
			} else {
				downloading.add(subreddit);
			}
		}
		new Thread(){
			public void run(){
				try {
					Log.d("prefetchSubreddit", "start dl: " + subreddit);
					List<Post> posts = new ArrayList<Post>();
					posts.addAll(new PostListLoader(SubredditFormat.formatSub(subreddit, 2)).loadPosts(true));
					MainActivity.destroyFragByName(subreddit);
					for( Post p: posts ){
						p.downloadContent();
						WebFetcher.fetch(p.getCommentsUrl(), true);
					}
				} catch (Exception e) {
					Log.d("prefetchSubreddit_ERROR", e.toString());
					e.printStackTrace();
				}
				finally {
					// Runs on success or exception, so a failed name never keeps the waiter in
					// prefetch looping.
					downloading.remove(subreddit);
					Log.d("prefetchSubreddit", "finish dl: " + subreddit);
				}
			}
		}.start();
	}

	/**
	 * Always posts under id 0, so each call replaces the previous notification. Ongoing ones
	 * cannot be swiped away, the others clear on tap, and a tap opens MainActivity.
	 */
	public static void sendNotification(Context context, String msg, int icon_res, boolean onGoing){
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), 0);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
				.setSmallIcon(icon_res)
				.setContentTitle("Reddit Offline")
				.setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
				.setContentText(msg)
				.setTicker(msg)
				.setAutoCancel(!onGoing)
				.setOngoing(onGoing);

		mBuilder.setContentIntent(contentIntent);
		mNotificationManager.notify(0, mBuilder.build());
	}

	@Deprecated
	public static void prefetchAllPosts(final List<Post> posts){
		new Thread(new Runnable() {
			public void run() {
				try {
					for (Post p : posts) {
						p.downloadContent();
						WebFetcher.fetch(p.getCommentsUrl(), true);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
}
