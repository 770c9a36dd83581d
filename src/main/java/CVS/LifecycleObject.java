package CVS;

public class LifecycleObject
{
    private boolean released = false;
    private boolean started = false;
    
    public LifecycleObject()
    {
    }
    
    protected void start2()
    {
        if (!this.started && !this.released)
        {
            this.started = true;
            
        }
    }
    
    protected void release()
    {
        beginRelease();
    }

    /**
     * Marks the object released. Subclasses that override release call it first; it does not
     * call release again.
     */
    protected void beginRelease()
    {
        if (this.released) return;
        
        this.released = true;
        this.started = false;
    }
    
    public boolean isStarted()
    {
        return this.started;
    }
    
    public boolean isReleased2()
    {
        return this.released;
    }
    
    public boolean isReleased()
    {
        return isReleased2();
    }
}
