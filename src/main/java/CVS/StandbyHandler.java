/*
 * Keeps the session from idling by moving the mouse through an AWT Robot when the activity tracker
 * reports no activity. In mode 0 it registers with ActivityEventsListener, and on each no-activity
 * callback it moves the pointer one pixel each way and back to its start; any other mode
 * unregisters it. The activity record given to the tracker uses one-minute values, and release
 * detaches the Allow standby property listener before the parent release.
 */
package CVS;

import CVS.properties.PropertyListener;
import CVS.util.ActivityEventsListener;
import CVS.util.ActivityListener;
import CVS.util.ActivityRecord;
import CVS.util.ErrorReporter;

import java.awt.AWTException;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.PointerInfo;
import java.awt.Robot;

/*
 * Singleton - uses a robot to nudge the mouse when no activity
 * is reported, checked with a one minute activity record.
 * 
 * mode 0 - move mouse on inactivity
 */

public class StandbyHandler extends LifecycleObject
                            implements ActivityListener
{
    /**
     * Starts at 0, yet the handler is registered only once setMode is called.
     */
    private int mode= 0;
    
    private final PropertyListener standbyToken;
    private final ActivityRecord idleTimer;
    
    /**
     * Stays null when Robot creation throws AWTException, which makes onNoActivity do nothing.
     */
    private Robot robot;
       
    private static volatile StandbyHandler instance = null;
    
    /**
     * Double-checked locking: the volatile field lets the unlocked first check see a fully built
     * instance, and the locked second check stops two threads from each creating one.
     */
    public static StandbyHandler getInstance()
    {
        if(instance == null)
        {
            synchronized ( StandbyHandler.class )
            {
                if(instance == null)
                {
                   instance = new StandbyHandler();
                }
            }
        }
        return instance;
    }
    
    public StandbyHandler()
    {
        this.standbyToken = new StandbyListener(this);
        this.idleTimer = new ActivityRecord(60 * 1000L, 60 * 1000L);
        
        try
        {
            this.robot = new Robot();
        }
        catch (AWTException e)
        {
           ErrorReporter.report(e, StandbyHandler.class, "Robot failed to initialize in CVSStandbyHandler");
        }
    }
    
    @Override
    protected void release()
    {
        if (isReleased2()) return;
        
        GeneralSettings.getInstance().getProperties().getProperty("Allow standby").removeChangeListener(this.standbyToken);
        super.release();
    }
    
    public void setMode( int m)
    {
       this.mode = m;
       if( this.mode == 0)
       {
          ActivityEventsListener.getInstance().addListener( this);
       }
       else
       {
          ActivityEventsListener.getInstance().removeListener( this);
       }
    }
    
    
    //  activity callbacks
    // ------------------------------------------------------
    
    @Override
    public void onActivityReported(long lastActivityDelay)
    {
       
    }
    
    @Override
    public void onNoActivity(long inactivityDelay)
    {
        if( this.mode  == 0 && this.robot != null)
        {            
            // For example, from (100, 100) the pointer moves to (101, 101), then to (99, 99), then
            // back to (100, 100), so it ends where it started.
            PointerInfo pointerInfo = MouseInfo.getPointerInfo();
            Point location = pointerInfo.getLocation();
            int x = (int) location.getX();
            int y = (int) location.getY();

            // move the mouse a little and back
            this.robot.mouseMove( (int)location.getX()+1,(int) location.getY()+1);
            this.robot.mouseMove( (int)location.getX()-1,(int) location.getY()-1);
            this.robot.mouseMove( x, y);
        }
    }
    
    @Override
    public ActivityRecord getActivityRecord()
    {
        return this.idleTimer;
    }
    
    public PropertyListener getStandbyToken()
    {
        return this.standbyToken;
    }
}
