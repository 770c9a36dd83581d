/*
 * A worker thread that waits until the application has an active window and then shows the given
 * popup on it with the given title; the manager argument is only checked for null.
 */
package CVS.orderentry2;

import CVS.CVSApplication;
import CVS.ComponentsV2.PopupContent;
import CVS.util.WorkerThread;

import java.util.Objects;

class WaitForLoginTask extends WorkerThread
{
    final PopupContent popup;
    final String title;

    WaitForLoginTask(ContingenciesManager manager,
                     String name,
                     PopupContent popup,
                     String title)
    {
        super(name);

        this.popup = popup;
        this.title = title;

        Objects.requireNonNull(manager);
    }

    @Override
    public void doWork()
    {
        // Polls every 200 ms; a throwable during sleep, such as an interrupt, is printed and
        // polling goes on, so the thread only proceeds once a window exists.
        while (CVSApplication.getInstance().getActiveWindow2() == null)
        {
            try
            {
                Thread.sleep(200);
            }
            catch (Throwable x)
            {
                x.printStackTrace();
            }
        }

        popup.showPopupTitled(CVSApplication.getInstance().getActiveWindow2(),
                              title,
                              true);
    }
}
