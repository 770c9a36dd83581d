/*
 * Owns two performance monitors, which are created and released together as the
 * ApplicationStateListener reports application status changes. It passes low and normal
 * performance notifications from them on to registered PerformanceObserver instances. Performance
 * counts as low when either live monitor says so. release frees the observer list and the
 * listener, and the listener stops the monitors unless the application status is 0.
 */
package CVS.util;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;

public class PerformanceMonitor extends LifecycleObject
{
    /**
     * Initialized first among the fields; its constructor registers with the application and may
     * call startMonitors before this object's construction completes.
     */
    private ApplicationStateListener listener = new ApplicationStateListener(this);

    private BundleContract monitorA;
    private ContractFactory monitorB;

    private ObjectList observers = new ObjectList(1);

    public void release()
    {
        if(isReleased2())
            return;

        observers.release();
        listener.release();

        super.release();
    }

    final void startMonitors()
    {
        if(monitorA == null)
            monitorA = new BundleContract(this);

        if(monitorB == null)
            monitorB = new ContractFactory(this);
    }

    final void stopMonitors()
    {
        if(monitorA != null)
        {
            monitorA.release();
            monitorA = null;
        }

        if(monitorB != null)
        {
            monitorB.release();
            monitorB = null;
        }
    }

    public boolean isPerformanceLow()
    {
        // Copied to locals so that a concurrent stopMonitors, which nulls the fields, cannot cause
        // a null dereference between the test and the call.
        BundleContract monitorA = this.monitorA;
        if(monitorA != null && monitorA.isPerformanceLow())
            return true;

        ContractFactory monitorB = this.monitorB;
        if(monitorB != null && monitorB.isPerformanceLow())
            return true;

        return false;
    }

    public void addObserver(PerformanceObserver observer)
    {
        observers.add(observer);
    }

    public void removeObserver(PerformanceObserver observer)
    {
        observers.removeIdentity(observer);
    }

    final void notifyLowPerformance(int p)
    {
        try
        {
            // Observers are called in registration order. One that throws skips the rest, and the
            // error is reported with the duration in ms.
            for(int i=0; i<observers.size(); i++)
            {
                PerformanceObserver observer = (PerformanceObserver)observers.get(i);
                observer.onLowPerformance(p);
            }
        }
        catch (Throwable t)
        {
            ErrorReporter.report(t, getClass(), "Performance - low performance for "+p+"ms");
        }
    }

    final void notifyNormalPerformance(int p)
    {
        try
        {
            for(int i=0; i<observers.size(); i++)
            {
                PerformanceObserver observer = (PerformanceObserver)observers.get(i);
                observer.onNormalPerformance(p);
            }
        }
        catch (Throwable t)
        {
            ErrorReporter.report(t, getClass(), "Performance - normal performance for "+p+"ms");
        }
    }
}
