/*
 * Bridges application status events to a PerformanceMonitor. On construction it registers with the
 * CVSApplication singleton and, if the application already reports status 1, starts the monitors
 * at once. Later it starts them on event 1, stops them on event 2, and unregisters itself on
 * release.
 */
package CVS.util;

import CVS.CVSApplication;
import CVS.LifecycleObject;

class ApplicationStateListener extends LifecycleObject implements CVS.ByteEventListener
{
    final PerformanceMonitor monitor;

    public ApplicationStateListener(PerformanceMonitor monitor)
    {
        super();

        this.monitor = monitor;

        CVSApplication app = CVSApplication.getInstance();
        app.addListener(this);

        if(app.getStatus() == 1)
            monitor.startMonitors();
    }

    public void release()
    {
        // isReleased2 guards this method, so the listener is removed and the monitors stopped at
        // most once.
        if(isReleased2())
            return;

        CVSApplication app = CVSApplication.getInstance();
        app.removeListener(this);

        if(app.getStatus() != 0)
            monitor.stopMonitors();

        super.release();
    }

    public void onEvent(byte status)
    {
        if(status == 1)
            monitor.startMonitors();
        else if(status == 2)
            monitor.stopMonitors();
    }
}
