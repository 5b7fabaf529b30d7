package hr.norteren;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import hr.norteren.surfer.SurferActivity;
import hr.norteren.surfer.FragmentTicker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;

/*
    Foreground service that downloads subreddits.
    - "Download" starts downloading, with the extras wifi_only (boolean) and
      subreddit (a subreddit name, "#sr_all_sr" or "#sr_opt_in_sr").
    - "Stop" cancels the running download.

    Every requested subreddit is downloaded in its own thread.
 */
public class DownloadService extends Service
{
    AppSettings settings;
    int downloadedCount = 0;
    /**
     * Static, so it is shared by every downloader; the polling loop only reads it for the
     * notification text.
     */
    static int postCount = 0;
    /**
     * Set by "Stop" and cleared only by the next "Download"; while it is true every notification
     * update shows "Canceling...".
     */
    boolean cancelRequested = false;
    /**
     * Ensures only one polling loop runs; later requests only add download threads.
     */
    volatile boolean refreshRunning = false;

    static void updateStatus(DownloadService service, String content)
    {
        service.updateNotification(content, false);
    }

    @Override
    public void onCreate()
    {
        Log.d("service", "onCreate()");
        settings = AppSettings.getInstance(this);
        // startForeground comes right after setup: a service started with startForegroundService
        // must go foreground promptly. It uses the same id as updateNotification, so later updates
        // replace this notification.
        super.onCreate();

        // --- Start the notification
        startForeground(6001234, buildNotification("Preparing to download...", false));
    }

    /*
        This service can receive 2 different action calls:
        - Download: start downloading
        - Stop: stop current download.
        Anything else (including a null intent or action) is ignored.
     */
    @Override
    public int onStartCommand(final Intent intent, int flags, int startId)
    {
        Log.d("service", "onStartCommand()");
        // Check for valid arguments.
        if (intent == null || intent.getAction() == null)
            return START_NOT_STICKY;
        switch (intent.getAction())
        {
            // Start downloading.
            case "Download":
            {
                Log.i("service", "onStartCommand: Start!");
                cancelRequested = false;
                // Run in thread to not block main.
                Log.d("service", "prepDownloadAsync()");
                // onStartCommand runs on the main thread, so the work is moved off it. With
                // START_STICKY the system may recreate the service with a null intent, which the
                // check above ignores.
                new Thread(new DownloadWaitRunnable(this, intent)).start();

                // Restarts if killed.
                return START_STICKY;
            }

            // Stop downloading.
            case "Stop":
            {
                Log.i("service", "onStartCommand: Stop!");
                // Only sets the flag; nothing here stops the running download threads directly.
                cancelRequested = true;
                updateNotification("Canceling...", false);
                return START_NOT_STICKY;
            }

            default:
                return START_NOT_STICKY;
        }
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public void onDestroy()
    {
        Log.i("service", "onDestroy: service is now destroyed.");
        super.onDestroy();
    }

    /*
        This is for any outside user to inspect if the currently running download
        is either any or a specific subreddit.
     */
    static List<String> activeDownloads = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Passing null asks whether any download is active at all.
     */
    public static boolean isDownloading(String subreddit)
    {
        if (subreddit == null)
            return (activeDownloads.size() > 0);
        return activeDownloads.contains(subreddit);
    }

    final void updateNotification(String content, boolean initial)
    {
        // While a cancel is pending, the caller's text and icon choice are overridden.
        if (cancelRequested)
        {
            content = "Canceling...";
            initial = false;
        }
        Notification n = buildNotification(content, initial);
        NotificationManager mgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mgr.notify(6001234, n);
    }

    final void cancelNotification()
    {
        NotificationManager mgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mgr.cancel(6001234);
    }

    private Notification buildNotification(String content, boolean initial)
    {
        NotificationManager mgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from Android O; creating the same channel id again is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            NotificationChannel channel = new NotificationChannel("svc",
                    "Download Service",
                    NotificationManager.IMPORTANCE_LOW);
            channel.setDescription("Shows info about ongoing downloads, and allows you to cancel it.");
            mgr.createNotificationChannel(channel);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "svc");
        // initial selects the system download icon; otherwise the app resource is used.
        builder.setSmallIcon((initial) ? android.R.drawable.stat_sys_download : R.drawable.ic_notif_downloading)
                .setContentTitle("Downloading...")
                .setContentText(content)
                .setOngoing(true);

        // Intent for "skip-button".
        Intent stopIntent = new Intent(this, DownloadService.class);
        stopIntent.setAction("Stop");
        // The Cancel button sends "Stop" back to this service through onStartCommand.
        builder.addAction(R.drawable.ic_notif_cancel, "Cancel", PendingIntent.getService(this, 0, stopIntent, 0));

        // Also intent for the notification itself. Make it open the activity.
        builder.setContentIntent(PendingIntent.getActivity(this, 0, new Intent(this, SurferActivity.class), 0));

        Notification note = builder.build();
        return note;
    }

    // Runs the guard task once, 2 seconds from now.
    static void scheduleGuardTimer()
    {
        new Timer().schedule(new DataGuardTimerTask(), 2000L);
    }

    /*
        Posts a notification so that the user knows the job is done or failed.
     */
    static void showCompletionNotification(Context context, String title, String msg, int icon)
    {
        // Check if enabled in settings.
        int nOption = AppSettings.getInstance(context).dlNotification;
        // 0 turns all notices off. 1 drops only notices with the icon used by the success call in
        // startDownload, so timeouts still show.
        if (nOption == 0)
            return;
        if (nOption == 1 && icon == R.drawable.ic_notif_done)
            return;

        NotificationManager mgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (mgr == null) return;

        PendingIntent pi = PendingIntent.getActivity(context, 0, new Intent(context, SurferActivity.class), 0);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            NotificationChannel channel = new NotificationChannel("ch0",
                    "Notifications",
                    NotificationManager.IMPORTANCE_LOW);
            channel.setDescription("Informing you when downloads finished or if errors occurred.");
            mgr.createNotificationChannel(channel);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "ch0");
        builder
                .setSmallIcon(icon)
                .setContentTitle(title)
                .setContentText(msg)
                .setAutoCancel(true)
                .setOngoing(false);
        // Also intent for the notification itself. Make it open the activity.
        builder.setContentIntent(pi);

        // Fixed id 0, so a newer completion notice replaces the previous one.
        mgr.notify(0, builder.build());
    }


    /*
        Starts the downloader service for the given subreddit.
     */
    public static void startDownload(Context context, boolean wifiOnly, String subreddit)
    {
        Intent i = new Intent(context, DownloadService.class);
        i.setAction("Download");
        i.putExtra("wifi_only", wifiOnly);
        i.putExtra("subreddit", subreddit);

        // From O, a background start needs startForegroundService, which onCreate satisfies by
        // calling startForeground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            context.startForegroundService(i);
        else
            context.startService(i);
    }

    // Resolves the "subreddit" extra into the list of subreddits to download.
    static List<String> getSubsFromIntent(DownloadService service, Intent intent)
    {
        Log.d("service", "getSubsFromIntent()");
        List<String> subs = new ArrayList<>();
        String subreddit = intent.getStringExtra("subreddit");
        // The two markers expand to the configured lists; any other value is taken as a single
        // subreddit name.
        switch (subreddit)
        {
            case "#sr_all_sr":
                subs.addAll(service.settings.subreddits);
                break;
            case "#sr_opt_in_sr":
                subs.addAll(SubredditFormat.filterSyncedSubs(service.settings.subreddits));
                break;
            default:
                subs.add(subreddit);
                break;
        }
        return subs;
    }

    /*
        Starts one download thread per subreddit, then (if not already running)
        polls every 500 ms until all downloads are done or the time runs out.
     */
    static void startDownload(DownloadService service, List<String> subs)
    {
        Log.d("service", "startDownload()");
        AnalyticsLogger.logEvent("dl_service_start");
        com.crashlytics.android.Crashlytics.log("dl_service_start");
        // Stores the requested count, including duplicates that are skipped below.
        service.settings.addStat(StatType.SUBREDDITS_DOWNLOADED, subs.size());
        // Requests and downloader threads run on their own threads; the lock keeps each check and
        // its add or flag change together.
        synchronized (activeDownloads)
        {
            for (String subreddit : subs)
            {
                // A subreddit that is already downloading is not started a second time.
                if (activeDownloads.contains(subreddit))
                {
                    Log.i("service", "duplicated dl request for: " + subreddit);
                    continue;
                }
                activeDownloads.add(subreddit);
                AnalyticsLogger.logAddToWishlist(subreddit);
                new DownloadThread(service, subreddit).start();
            }

            // A second "Download" while the loop runs only adds threads; the existing loop keeps
            // polling them, including the new ones.
            if (service.refreshRunning)
            {
                Log.i("service", "refresh thread already running");
                return;
            }

            service.refreshRunning = true;
        }
        Log.i("service", "starting refresh thread...");
        // 1200 checks at 500 ms each is about 10 minutes, plus update time, before the timeout
        // path below.
        for (int i = 0; i < 1200; i++)
        {
            Log.i("service", "checking downloads... " + i);
            if (activeDownloads.size() > 0)
            {
                FragmentTicker.tickFragments(false);
                if (activeDownloads.size() > 1)
                    service.updateNotification("Downloading " + activeDownloads.size() + " subs and " + postCount + " posts.", true);
                else
                    service.updateNotification("Downloading " + postCount + (postCount > 1 ? " posts." : " post."), true);
                try
                {
                    Thread.sleep(500L);
                }
                catch (Exception e)
                {
                    Log.i("service", e.getMessage());
                }
                continue;
            }

            // All downloads finished.
            FragmentTicker.tickFragments(true);
            // A canceled run ends without a completion notice.
            if (service.cancelRequested)
            {
                AnalyticsLogger.logEvent("dl_service_canceled");
                com.crashlytics.android.Crashlytics.log("dl_service_canceled");
            }
            else
            {
                AnalyticsLogger.logEvent("dl_service_success");
                com.crashlytics.android.Crashlytics.log("dl_service_success");
                showCompletionNotification(service, "reddit offline", "Download completed.", R.drawable.ic_notif_done);
            }
            // Reset before stopSelf so that a later "Download" starts a new polling loop.
            service.refreshRunning = false;
            service.cancelNotification();
            service.stopSelf();
            return;
        }

        // Reached only while downloads are still active after every check; activeDownloads is not
        // cleared here.
        showCompletionNotification(service, "Download Timed-out.", "Maybe we lost Internet connection?", R.drawable.ic_notif_timeout);
        AnalyticsLogger.logEvent("dl_service_timeout");
        com.crashlytics.android.Crashlytics.log("dl_service_timeout");
        service.refreshRunning = false;
        service.cancelNotification();
        service.stopSelf();
    }
}
