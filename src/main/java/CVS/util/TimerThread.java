/*
 * Worker thread that polls a list of ScheduledTask items about every millisecond, calling
 * runIfDue(1) on each and dropping the tasks that report finished. When the list becomes empty it
 * asks its TimerGroup to remove it, and the loop ends only after markFinished clears the running
 * flag.
 */
package CVS.util;

import CVS.collections.ObjectList;

class TimerThread extends WorkerThread
{
    private ObjectList items;
    private volatile boolean running;
    private TimerGroup callback;
    
    public TimerThread(String name, TimerGroup callback)
    {
        super(name);
        this.callback = callback;
        this.items = new ObjectList(1);
        this.running = true;
    }
    
    @Override
	public void markFinished()
    {
        if (isFinished())
        {
            return;
        }
        
        // The loop is stopped first, then the task list is released and the group forgotten; a
        // second call returns at once.
        this.running = false;
        this.items.release();
        this.callback = null;
        
        super.markFinished();
    }
    
    public void addItem(ScheduledTask item)
    {
        this.items.add(item);
    }
    
    public void removeItem(ScheduledTask item)
    {
        this.items.removeIdentity(item);
    }
    
    public boolean contains(ScheduledTask item)
    {
        return this.items.indexOf(item) >= 0;
    }
    
    public int size()
    {
        return this.items.size();
    }

    @Override
	public void doWork()
	{
		while(running)
		{
            try{Thread.sleep(1);}catch(Throwable t){}

            // Checked again after the sleep so a thread finished in the meantime does not touch
            // the released list.
            if (!this.running)
            {
                break;
            }

            for (int i = 0; i < items.size(); i++)
            {
                Object temp = items.get(i);
                if (null != temp)
                {
                    ScheduledTask next = (ScheduledTask)temp;
                    next.runIfDue(1);
                    if (next.isFinished())
                    {
                        if (this.items.indexOf(next) >= 0)
                        {
                            this.items.removeIdentity(next);
                        }
                        // The removal shifts later tasks left, so i is stepped back to revisit
                        // this slot: with [A, B, C] and A finished at i=0, i becomes -1 and the
                        // next pass reads B.
                        i--;
                    }
                }
            }

            if (this.items.size() == 0)
            {
                // local copy, markFinished() may clear the field meanwhile
                TimerGroup group = this.callback;
                if (group != null)
                {
                    group.removeThread(this);
                }
            }
		}
	}
}
