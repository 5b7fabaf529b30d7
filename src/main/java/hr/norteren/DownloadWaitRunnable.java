/*
 * Waits for Wi-Fi before starting a DownloadService download, or starts immediately when the
 * intent's wifi_only extra is false. That extra defaults to true. In waiting mode it checks once a
 * second, up to 20 times, and stops the service on cancel or when the attempts run out.
 */
package hr.norteren;

import android.content.Intent;
import android.util.Log;

//*************************************************************************************
//* RUNNABLE THAT WAITS FOR WIFI OR IMMEDIATELY STARTS DOWNLOAD
//*************************************************************************************
final class DownloadWaitRunnable implements Runnable
{
    final DownloadService service;
    final Intent intent;

    DownloadWaitRunnable(DownloadService service, Intent intent)
    {
        this.service = service;
        this.intent = intent;
    }

    @Override
    public void run()
    {
        if (intent.getBooleanExtra("wifi_only", true))
        {
            final int maxAttempts = 20;
            int attempt = 0;

            while (attempt < maxAttempts)
            {
                Log.i("service", "run(): checking wifi...");

                // Cancellation is checked before each Wi-Fi check, so a cancel takes effect within
                // about one second.
                if (service.cancelRequested)
                {
                    service.cancelNotification();
                    service.stopSelf();
                    return;
                }

                try
                {
                    if (service.settings.isOnWifi())
                    {
                        DownloadService.startDownload(service, DownloadService.getSubsFromIntent(service, intent));
                        return;
                    }
                    else
                    {
                        // The status shows the attempt count before increment, running from 0/20
                        // to 19/20.
                        DownloadService.updateStatus(service, "No wi-fi, waiting to retry... (" + attempt + "/" + maxAttempts + ").");
                        attempt++;
                        Log.d("test",  "test");
                        Thread.sleep(1000);
                    }
                }
                catch (InterruptedException e)
                {
                    Log.e("service", "run: sleep was interrupted.");
                }
            }

            // Reached only after 20 checks without Wi-Fi.
            DownloadService.showCompletionNotification(
                    service.getApplicationContext(),
                    "Download Skipped",
                    "No Wi-Fi was available.",
                    R.drawable.ic_notif_timeout);
            service.cancelNotification();
            service.stopSelf();
        }
        else
        {
            DownloadService.startDownload(service, DownloadService.getSubsFromIntent(service, intent));
        }
    }
}
