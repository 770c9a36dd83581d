/*
 * Holds the sessions the pool has parked, one slot per BidAskMode ordinal. Every 500 ms on the
 * default timer group it checks whether 10 s have passed since the last store or take. When they
 * have, it releases each parked session and calls the owner's releaseAll, which cancels and drops
 * this task. Failures go to ErrorReporter instead of being thrown.
 */
package CVS.quotes;

import CVS.util.ErrorReporter;
import CVS.util.ScheduledTask;
import CVS.util.TimerRegistry;

import java.util.Objects;

/**
*DelayedReleaseTask
*temporarily keeps the providers alive for a while after they've become unreferenced
*/
class DelayedReleaseTask extends ScheduledTask{
    private QuoteSession[] providers;
    private long lastUsed;
    final BidAskProviderPool owner;
    public DelayedReleaseTask(BidAskProviderPool owner){
        super();
        Objects.requireNonNull(owner);
        this.owner= owner;
        try{
            // Sized to the number of modes, so any mode's ordinal is a valid index.
            providers= new QuoteSession[BidAskMode.values().length];
            TimerRegistry.getInstance().getDefaultGroup().attachRepeating(this, 500L, 500L);//twice a second
            lastUsed= System.currentTimeMillis();
        }
        catch(Throwable p){
            ErrorReporter.report(p, getClass(), "SQP - create the delayed release task");
        }
    }

    public void store(BidAskMode bidAskMode, QuoteSession provider){
        try{
            providers[bidAskMode.ordinal()]= provider;
            // Each store or take restarts the idle countdown. A session stored at 0 ms is kept by
            // a run at 9500 ms and released by a run at 10000 ms or later.
            lastUsed= System.currentTimeMillis();
        }
        catch(Throwable p){
            ErrorReporter.report(p, getClass(), "SQP - add provider to the delayed release task");
        }
    }

    public QuoteSession take(BidAskMode bidAskMode){
        QuoteSession matching= null;
        try{
            matching= providers[bidAskMode.ordinal()];
            // The slot is emptied so that execute never releases a session that has been handed
            // back out.
            providers[bidAskMode.ordinal()]= null;
            lastUsed= System.currentTimeMillis();
        }
        catch(Throwable p){
            ErrorReporter.report(p, getClass(), "SQP - remove provider from the delayed release task");
        }
        return matching;
    }

    @Override
    public void execute(){
        try{
            // Same lock as the pool's acquire and release, so no session can be taken while the
            // slots are being emptied.
            synchronized (BidAskProviderPool.class){
                if (System.currentTimeMillis()-lastUsed<10000L){  //10s
                    return;
                }
                for (int i= 0; i<providers.length; i++){
                    QuoteSession provider= providers[i];
                    if (provider!=null){
                        providers[i]= null;
                        provider.release();
                    }
                }
                owner.releaseAll();
            }
        }
        catch(Throwable p){
            ErrorReporter.report(p, getClass(), "SQP - release the providers and the task");
        }
    }
}
