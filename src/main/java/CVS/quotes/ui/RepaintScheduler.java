/*
 * Collects TimestampedTask entries and flushes each one once its timestamp is more than 2000 ms
 * old, checking on every run of a repeating timer task. addEntry appends to the active list under
 * the object's lock. execute moves that list into mixed and sorts the entries into stale, which is
 * flushed at once, and spare, which is kept. It then swaps spare in as the next active list, so a
 * kept entry is checked again on each run until it ages out. While disabled, new entries are
 * ignored and execute flushes everything pending.
 */
package CVS.quotes.ui;

import CVS.collections.ObjectList;
import CVS.util.ScheduledTask;
import CVS.util.TimerRegistry;

class RepaintScheduler extends ScheduledTask {

    private boolean  stopped         = false;
    
	private ObjectList      active;
	private ObjectList      stale;
	private ObjectList      spare;
	private ObjectList      mixed;
	
	{
		active= new ObjectList();
		stale = new ObjectList();
		spare = new ObjectList();
		mixed = new ObjectList();
	}
	
	public RepaintScheduler() {
        TimerRegistry.getInstance().getDefaultGroup().attachRepeating(this,500,500);
	}
	
	@Override
	public void cancelSafely () {
	    // After the first call, later calls return at once; the lists are released before the
	    // timer task is cancelled.
	    if (stopped) return;
		stopped = true;
		
		spare.release();
		stale.release();
		active.release();
		mixed.release();
		
		cancel();
		super.cancelSafely();
	}
	
	@Override
	public void execute () {
	    if (stopped) return;
		final long now= System.currentTimeMillis();

        // Detect objects that were already evaluated.
        synchronized (this) {
        
        // mixed = active
        mixed.addAll(active.getView());
        // Only the copy and the clear run under the lock, so addEntry can continue while the
        // flushes below run.
        active.clear();
        }
        
        // classify objects 
        if (!enabled) {
            stale.addAll(mixed.getView());
        } else {
           
            for (int i=0; i<mixed.size();i++) {
                final TimestampedTask object = (TimestampedTask) mixed.get(i);
                // Example: stamped at 10 000 and checked at 12 100 gives 2100, so it is flushed;
                // checked at 11 900 it is kept. A difference of exactly 2000 is kept.
                if ((now-object.getTimestamp())>2000) {
                    // The indexOf checks keep each entry at most once in stale and spare, even if
                    // it was added several times.
                    if (stale.indexOf(object)<0) {
                        stale.add(object);
                    }
                } else {
                    if (spare.indexOf(object)<0) {
                        spare.add(object);
                    }
                }
            }
        }
        
        // clear read data.
        mixed.clear();
        
        // flush all stale entries.
        if (stale.size()>0)
        {
            final int sz=stale.size();
            for (int i=0; i<sz;i++)
            {
                final TimestampedTask object = (TimestampedTask) stale.get(i);
                object.flush();
            }
            stale.clear();
        }

        synchronized (this)
        {
        // Entries added while the classification ran are moved to spare so they are not lost.
        // After the swap, active holds them plus the kept entries, and spare is the emptied old
        // list.
        spare.addAll(active.getView());
        active.clear();
        
        // Exchange the spare and active lists
        final ObjectList temp = active;
        active = spare;
        spare  = temp;
        }
	}

    private boolean enabled = true;
	    
    public void addEntry(final TimestampedTask item) {
        if (!enabled) return;
        
        synchronized (this) {
       // If many entries are added but not painting, we need a limit. 
       if (active.size() > 100 && active.indexOf(item) >= 0) {
            // Once more than 100 entries are pending, duplicates are refused; below that, the same
            // item may be queued again.
            return;
       }
        active.add(item);
        }
    }

    public void removeEntry(final TimestampedTask item) {
    }

    public void setEnabled(final boolean rvalue) {
        enabled = rvalue;
    }
    
    public boolean isEnabled() {
        return enabled;
    }

}
