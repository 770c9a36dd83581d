/*
 * Receives the extensions manager's initialization outcome and passes it on to the facade's
 * callback when one is set. On success it also gives the facade's config to the download manager
 * and, when background download is enabled, schedules a repeating download task. On failure with
 * no callback set, it reports the error instead.
 */
package CVS;

import CVS.ExtensionsManager.DownloadManager;
import CVS.ExtensionsManager.ExtensionsManager.IListener;
import CVS.ExtensionsManager.LoggingUtility;
import CVS.util.ErrorReporter;

import java.util.Calendar;
import java.util.Date;
import java.util.Objects;

class ExtensionsListener implements IListener
{
    final ExtensionsManagerFacade owner;

    ExtensionsListener(ExtensionsManagerFacade owner)
    {
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    public void onInitComplete(boolean updatesAvailable)
    {
        // The callback is notified before the download manager is set up, so it runs even if that
        // setup later throws.
        if (owner.callback != null)
            owner.callback.onInitComplete(updatesAvailable);

        DownloadManager.getInstance().setEnvironment(owner.environment);
        if (owner.environment.isBackgroundDownloadEnabled())
        {
            // start one minute from now
            Calendar tomorrow = Calendar.getInstance();
            tomorrow.add(Calendar.MINUTE, 1);
            Date startDate = tomorrow.getTime();
            // 4 * 60 minutes * 60 seconds * 1000 ms gives 14,400,000 ms between runs.
            final long REPEAT_INTERVAL =  (long)(4 * 60) * 60L * 1000L; // 4 hours

            DownloadManager.getInstance().scheduleBackgroundTask(startDate, REPEAT_INTERVAL);

        } else
        {
            LoggingUtility.getInstance().writeEvent("DownloadManager NOT enabled");
        }
    }

    public void onInitFail(Throwable t)
    {
        if (owner.callback != null)
            owner.callback.onInitFail(t);
        else
            ErrorReporter.report(t, getClass(), "[EM] initialization FAILED. ExtensionsManager is NOT available.", true);

    }
}
