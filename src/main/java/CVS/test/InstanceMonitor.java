/*
 * Counts live objects per class, keyed by class name, but only when the application version
 * enables the monitor; otherwise every method returns at once and no table is ever created.
 * Creation and release calls adjust one shared Counter per class. showMonitor hands that same
 * table to a dialog that is built once and reused, so the dialog sees later counts.
 */
package CVS.test;

import CVS.AppVersion;

import java.awt.Component;
import java.util.Hashtable;

public class InstanceMonitor
{
    private static InstanceMonitor _instance = null;
    
    private Hashtable instanceCounts;
    private InstancesMonitorDialog monitorWindow;
    /**
     * Read once, in the constructor; when false, instanceCounts stays null, which is why every
     * method checks this flag before touching it.
     */
    private boolean enabled;

    private InstanceMonitor()
    {
        enabled = AppVersion.isInstancesMonitorEnabled();
        if (enabled)
        {
            instanceCounts = new Hashtable();
        }
    }
    
    /**
     * Gets the shared instance of the instances monitor
     *
     * @return the instance of instances monitor
     */
    public static InstanceMonitor getInstance()
    {
        if (_instance == null)
        {
            _instance = new InstanceMonitor();
        }
        return _instance;
    }
    
    /**
     * Synchronized together with onInstanceReleased, so the lookup and insert of a class's counter
     * is not interleaved with another update.
     */
    public synchronized void onInstanceCreated(Class clazz)
    {
        if (!enabled) return;
        
        try
        {
            Counter counter = (Counter)instanceCounts.get(clazz.getName());
            if (counter == null)
            {
                counter = new Counter();
                instanceCounts.put(clazz.getName(), counter);
            }
            counter.increment();
        }
        catch (Throwable ex)
        {
            // Failures are printed rather than thrown, so a counting problem never breaks the
            // caller that created the object.
            System.err.println("Instances Monitor: instaceCreated: " + ex.getMessage());
            ex.printStackTrace(System.err);
        }
    }
    
    public synchronized void onInstanceReleased(Class clazz)
    {
        if (!enabled) return;
        
        try
        {
            Counter counter = (Counter)instanceCounts.get(clazz.getName());
            // A release seen before any creation still registers the class with a fresh counter
            // before decrementing it.
            if (counter == null)
            {
                counter = new Counter();
                instanceCounts.put(clazz.getName(), counter);
            }
            counter.decrement();
        }
        catch (Throwable ex)
        {
            System.err.println("Instances Monitor: instaceReleased: " + ex.getMessage());
            ex.printStackTrace(System.err);
        }
    }

    public void showMonitor(Component parent)
    {
        if (!enabled) return;
        
        if (monitorWindow == null)
        {
            // Built on first show, and later calls reuse it.
            monitorWindow = new InstancesMonitorDialog(instanceCounts);
        }
        monitorWindow.showPopup(null, "Instances Monitor", false, false);
    }
}
