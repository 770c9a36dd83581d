/*
 * Holds a one-way flag: markDone sets it, and isStarted reports whether markDone has run.
 */
package CVS.chart;

class Lifecycle
{
    private boolean done;
    
    public Lifecycle()
    {
        this.done = false;
    }

    public void markDone()
    {
        if (done)
        {
            return;
        }
        done = true;
    }

    public boolean isStarted()
    {
        return this.done;
    }
}
