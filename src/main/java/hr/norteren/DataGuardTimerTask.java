/*
 * Timer task that posts a notification saying Data Guard is on. It needs AppSettings already
 * created with a context.
 */
package hr.norteren;

import java.util.TimerTask;

final class DataGuardTimerTask extends TimerTask
{
    @Override
    public void run()
    {
        DownloadService.showCompletionNotification(
                AppSettings.getInstance().getContext(),
                "Data Guard is on",
                "You can disable it from settings in reddit offline.",
                R.drawable.ic_notif_cancel);
    }
}
