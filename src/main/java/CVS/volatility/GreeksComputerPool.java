/*
 * Shares OptionModel instances per PricingModel type and counts their holders. acquireComputer
 * reuses the entry for a type, or creates one through ModelRegistry, and raises its count;
 * releaseComputer lowers the count. The ExpiryTask registered in the constructor calls
 * evictExpired every 10 seconds, which hands models back to ModelRegistry once they have no
 * holders and have been idle for more than 10 seconds. release cancels that task before returning
 * every remaining model. The acquire, release, evict and clear methods are synchronized on the
 * pool, so the timer thread and callers do not interleave on the list.
 */
package CVS.volatility;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.util.ErrorReporter;
import CVS.util.TimerRegistry;
import CVS.G.greeks.ModelRegistry;
import CVS.G.greeks.PricingModel;
import CVS.G.greeks.OptionModel;

/**
 * internal class to encapsulate the greeks computer pool functionality 
 **/
class GreeksComputerPool extends LifecycleObject { 

    /**
     * Holds ComputerEntry items. acquireComputer adds one only when no entry of the requested type
     * exists, so each type appears at most once.
     */
    private ObjectList computers;
    private ExpiryTask expiryTask;

    public GreeksComputerPool() { 
        computers = new ObjectList(2);
        expiryTask = new ExpiryTask(this); 
        // The first run comes after 10000 ms and then every 10000 ms. With the 10-second idle
        // threshold, an unused entry is dropped between 10 and about 20 seconds after its last
        // use.
        TimerRegistry.getInstance().getDefaultGroup()
            .attachRepeating(expiryTask, 10000, 10000);
    }
    @Override
    public void release() { 
        if (isReleased2()) { return; } 
        // Cancelled first so that the timer cannot evict entries while the list is being emptied
        // and released.
        expiryTask.cancelSafely();
        clearComputers(); 
        computers.release();
        super.release();
    }
    /**
     * return a pooled computer of type useType, creating it 
     * with the ModelRegistry instance if not in the pool yet  
     **/
    public synchronized OptionModel acquireComputer(PricingModel useType) { 
        ComputerEntry entry = null;
        try { 
            for (int compIdx = 0; compIdx < computers.size(); compIdx++) { 
                ComputerEntry comp = (ComputerEntry)computers.get(compIdx);
                // Types are compared with ==, and the first match wins.
                if (comp.computer.getType() == useType) { 
                    entry = comp; break; 
                }
            }
            if (entry == null) { 
                entry = new ComputerEntry(this); 
                entry.computer = ModelRegistry.getInstance()
                    .getModel(useType, "PTR");
                // The entry is added only after getModel returns, so a throwing creation leaves
                // the list unchanged and the method returns null.
                computers.add(entry);
            }
            // Every acquisition, new or reused, counts one holder and restarts the idle clock.
            entry.refCount++; 
            entry.lastUsed = System.currentTimeMillis();

        } catch (Throwable useThrow) { 
            ErrorReporter.report(useThrow, getClass(), "PTR - create greeks computer"); 
        } 
        return entry == null ? null : entry.computer; 
    }    
    /**
     * decrement the ref-counter of this computer; 
     * unused computers are evicted later by the expiry task 
     **/
    public synchronized void releaseComputer(OptionModel useComputer) { 
        try { 
            ComputerEntry entry = null;
            for (int compIdx = 0; compIdx < computers.size(); compIdx++) { 
                ComputerEntry comp = (ComputerEntry)computers.get(compIdx);
                // Entries are matched by reference; a computer not in the pool is ignored.
                if (comp.computer == useComputer) { 
                    entry = comp; break; 
                }
            }
            if (entry != null) { 
                entry.refCount--; 
                // Refreshing lastUsed starts the idle window at release time: a computer released
                // at time t becomes evictable only after t + 10 s.
                entry.lastUsed = System.currentTimeMillis();
            }
        } catch (Throwable useThrow) { 
            ErrorReporter.report(useThrow, getClass(), "PTR - release greeks computer"); 
        } 
    }
    /**
     * remove and release the unused computers 
     * not touched for more than 10 sec.
     **/
    final synchronized void evictExpired() {
        try {
            long currentTime = System.currentTimeMillis();
            long timerThreshold = currentTime - 10*1000; // 10 sec.
            // Walks backwards so that removing index compIdx does not shift entries that are still
            // to be visited.
            for (int compIdx = computers.size()-1; compIdx >= 0; compIdx--) { 
                ComputerEntry comp = (ComputerEntry)computers.get(compIdx);
                if (comp.refCount == 0 && comp.lastUsed < timerThreshold) { 
                    computers.removeRange(compIdx, 1); 
                    // The entry is taken out of the list before its model is handed back to
                    // ModelRegistry.
                    ModelRegistry.getInstance().releaseModel(comp.computer);
                }
            }
        } catch (Throwable useThrow) { 
            ErrorReporter.report(useThrow, getClass(), "PTR - clean the expired greeks computers"); 
        } 
    }
    /**
     * release all computers and empty the pool
     **/
    private synchronized void clearComputers() { 
        try { 
            // Every model is returned whatever its reference count, and only then is the list
            // emptied.
            for (int compIdx = computers.size()-1; compIdx >= 0; compIdx--) { 
                ComputerEntry comp = (ComputerEntry)computers.get(compIdx);
                ModelRegistry.getInstance().releaseModel(comp.computer);
            }
            computers.clear();
        } catch (Throwable useThrow) { 
            ErrorReporter.report(useThrow, getClass(), "PTR - clean the greeks computers"); 
        } 
    }

} // end of GreeksComputerPool
