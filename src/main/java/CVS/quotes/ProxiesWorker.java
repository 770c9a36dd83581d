/*
 * Background thread, started by its constructor, that calls LessUpdatesProxies.refreshAll about
 * every 10 ms until markFinished clears the volatile flag.
 */
package CVS.quotes;

import CVS.util.WorkerThread;

import java.util.Objects;

class ProxiesWorker
    extends WorkerThread
{
    private volatile boolean running = true;
    final LessUpdatesProxies owner;
    
    public ProxiesWorker(LessUpdatesProxies owner)
    {
        super("Less Updates Proxies Manager");
        
        Objects.requireNonNull(owner);
        this.owner = owner;
        
        start();
    }
    
    @Override
    public void markFinished()
    {
        running = false;
    }
    
    @Override
    public void doWork()
    {
        while(running) {
            owner.refreshAll();
            try {
                // Any throwable from sleep, including interruption, ends the loop.
                Thread.sleep(10);
            }
            catch(Throwable exc) {
                break;
            }
        }
    }
}
