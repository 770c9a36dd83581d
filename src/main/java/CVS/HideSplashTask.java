package CVS;

import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * A task that hides the splash window.
 */
class HideSplashTask extends RunnableTask
{
    /** Outer class reference. */
    final SplashScreen owner; 
    
    /**
     * Creates a new task to hide the splash window.
     *
     * @param owner the outer class reference
     */
    HideSplashTask(SplashScreen owner)
    {
        super();
        
        // Fails at construction on a null owner rather than later when the task runs.
        Objects.requireNonNull(owner);
        this.owner = owner;
    }
    
    @Override
    protected void execute()
    {
        this.owner.hideWindow();
    }
}
