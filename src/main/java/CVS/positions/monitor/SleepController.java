/*
 * Puts an order-position manager to sleep while the ground is ColorRole.BACK and background
 * monitors are disabled, and wakes it otherwise. setGround re-checks these rules on each real
 * change. Sleeping clears the target and creates a DiscardMonitor; waking releases that monitor
 * and recomputes filled prices. A forced wakeup overrides the rules: while forcedWakeup is set,
 * sleep does nothing, and stopForcedWakeup hands control back to the normal check.
 */
package CVS.positions.monitor;

import CVS.AppVersion;
import CVS.BuildType;
import CVS.LifecycleObject;
import CVS.VersionType;
import CVS.orderentry.OrderEntrySettings;
import CVS.q.u.v.opm.OrderPositionManager;
import CVS.util.ErrorReporter;
import CVS.workspace.ColorRole;

class SleepController extends LifecycleObject
{
    private String name;
    
    private ColorRole ground;
    private OrderPositionManager target;
    
    private boolean sleeping;
    private boolean forcedWakeup;
    
    private DiscardMonitor sleepTask;
              
    /**
     * Starts in the FORE ground, awake and with no forced wakeup, so nothing sleeps until
     * setGround(BACK).
     */
    public SleepController(String name, OrderPositionManager target)
    {
        this.name = name;
        this.target = target;
        
        ground = ColorRole.FORE;
        sleeping = false;
        forcedWakeup = false;
    }
    
    @Override
    public void release()
    {
        if (isReleased2())
            return;
        
        if (sleepTask != null)
        {
            sleepTask.release();
            sleepTask = null;
        }
        
        target = null;
        super.release();
    }
    
    public boolean isSleeping()
    {
        return sleeping;
    }
    
    /**
     * Repeated calls with the same ground return before logging or re-checking.
     */
    public void setGround(ColorRole ground)
    {
        if (this.ground == ground)
            return;
        
        this.ground = ground;
        logEvent("ground:" + ground);
        
        try
        {
            if (canSleep())
                sleep();
            else
                wakeUp();
        }
        catch(Throwable t)
        {
            ErrorReporter.report(t, getClass(), "OPM - sleep controller - set ground");
        }
    }
    
    /**
     * True only for ground BACK with background monitors disabled in OrderEntrySettings; false if
     * reading those settings throws.
     */
    public boolean canSleep()
    {
        boolean result = false;
        
        try
        {
            if (ground == ColorRole.BACK)
                if (!OrderEntrySettings.getInstance().isBackgroundMonitorsEnabled())
                    result = true;
        }
        catch(Throwable t)
        {
            ErrorReporter.report(t, getClass(), "OPM - sleep controller - can sleep?");
        }
        
        return result;
    }
    
    public void sleep()
    {
        try
        {
            // Already sleeping or forced awake: no second clear and no second DiscardMonitor.
            if (sleeping || forcedWakeup)
                return;
            else if (canSleep())
            {
                logEvent("sleep");
                sleeping = true;
                target.clear();
                
                sleepTask = new DiscardMonitor(name, target);
            } 
        }
        catch(Throwable t)
        {
            ErrorReporter.report(t, getClass(), "OPM - sleep controller - sleep");
        }
    }
    
    public void wakeUp()
    {
        try
        {
            // A forced wakeup always runs the wake-up steps, even when not sleeping; otherwise
            // they run only when sleeping and the sleep conditions no longer hold.
            if (forcedWakeup || (sleeping && !canSleep()))
            {
                logEvent("wakeup");
                if (sleepTask != null)
                {
                    sleepTask.release();
                    sleepTask = null;
                }
                
                sleeping = false;
                target.computeFilledPrices();
            }
        }
        catch(Throwable t)
        {
            ErrorReporter.report(t, getClass(), "OPM - sleep controller - wakeup");
        }
    }
    
    private void reload()
    {
        try
        {
            target.start();
        }
        catch(Throwable t)
        {
            ErrorReporter.report(t, getClass(), "OPM - sleep controller - reload");
        }
    }
    
    /**
     * The flag is set first so that wakeUp runs its steps unconditionally; reload then calls
     * target.start().
     */
    public void startForcedWakeup()
    {
        logEvent("start forced wakeup");
        forcedWakeup = true;
        wakeUp();
        reload();
    }
    
    public void stopForcedWakeup()
    {
        logEvent("stop forced wakeup");
        if (forcedWakeup)
        {
            forcedWakeup = false;
            // sleep re-checks canSleep, so the target goes back to sleep only if the ground is
            // still BACK with background monitors disabled.
            sleep();            
        }
    }
    
    public boolean isForcedWakeup()
    {
        return forcedWakeup;
    }
    
    private void logEvent(final String event)
    {
        if (AppVersion.getVersionType() != VersionType.VERSION_TYPE_PROD && 
            AppVersion.getBuildType() != BuildType.BUILD_TYPE_ECLIPSE)
        {
        }
    }
}
