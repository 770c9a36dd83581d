package CVS;

import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * A task that displays the splash window.
 */
class ShowSplashTask extends RunnableTask
{
    /** Outer class reference. */
    final SplashScreen owner;
    
    /**
     * Creates a new task to display the splash window.
     *
     * @param owner the outer class reference
     */
    ShowSplashTask(SplashScreen owner)
    {
        super();
        
        // Fails at construction on a null owner rather than later when the task runs.
        Objects.requireNonNull(owner);
        this.owner = owner;
    }
    
    @Override
    protected void execute()
    {
        this.owner.showWindow();
    }
}
