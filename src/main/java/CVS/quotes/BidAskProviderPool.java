/*
 * Hands out one shared QuoteSession per bid/ask mode, NO_BID_ASK or TOP_BID_ASK, and counts how
 * many callers hold each one. acquire returns the live session if there is one, otherwise one
 * parked in the DelayedReleaseTask, otherwise a new one. release lowers the count and parks the
 * session when the count reaches zero. Counts, session fields and the parked task change only
 * while the BidAskProviderPool class lock is held. DelayedReleaseTask.execute takes the same lock
 * before it releases parked sessions and calls releaseAll.
 */
package CVS.quotes;

/**
 *Many:1 relationship for Quote sessions.
 *
 *keeps only 2 Quote sessions, one per bid ask mode,
 *shared through reference counts; unreferenced sessions are
 *parked in a DelayedReleaseTask before being released
 */
public class BidAskProviderPool {
    /**
     * Created on the first park and set to null by releaseAll, so a later park builds a fresh
     * task.
     */
    private DelayedReleaseTask delayedRelease;
    private QuoteSession bidAskProvider;
    private QuoteSession topBidAskProvider;
    /**
     * Number of outstanding acquire calls for the NO_BID_ASK session held in bidAskProvider.
     */
    private int noBidAskRefCount;
    private int topBidAskRefCount= 0;
    /**
     * Volatile so the unlocked first check in getInstance sees a fully built pool.
     */
    private static volatile BidAskProviderPool instance= null;
    public static BidAskProviderPool getInstance(){
        if (BidAskProviderPool.instance==null){
            synchronized (BidAskProviderPool.class) {
                if(BidAskProviderPool.instance==null){
                    BidAskProviderPool.instance= new BidAskProviderPool();
                }
            }
        }
        return BidAskProviderPool.instance;
    }
    private BidAskProviderPool(){
        noBidAskRefCount= 0;
    }
    /**
     * Any mode other than the two handled here returns null and changes no count.
     */
    public QuoteSession acquire(BidAskMode bidAskMode){
        QuoteSession provider= null;
        if (bidAskMode==BidAskMode.NO_BID_ASK){
            synchronized (BidAskProviderPool.class) {
                if (bidAskProvider==null){
                    // A session parked by a recent release is taken back before a new one is
                    // built. For example, release drops the count from 1 to 0 and parks the
                    // session; an acquire within the delay gets that same session back and raises
                    // the count to 1.
                    bidAskProvider= takeParked(bidAskMode);
                    if (bidAskProvider==null){
                        bidAskProvider= new QuoteSession(bidAskMode);
                    }
                }
                ++noBidAskRefCount;
                provider= bidAskProvider;
            }
        }
        else if (bidAskMode==BidAskMode.TOP_BID_ASK){
            synchronized (BidAskProviderPool.class) {
                if (topBidAskProvider==null){
                    topBidAskProvider= takeParked(bidAskMode);
                    if (topBidAskProvider==null){
                        topBidAskProvider= new QuoteSession(bidAskMode);
                    }
                }
                ++topBidAskRefCount;
                provider= topBidAskProvider;
            }
        }
        return provider;
    }
    public void release(QuoteSession provider){
        // The session's own getMarket picks which counter is lowered, so each release must match
        // one earlier acquire of that mode.
        BidAskMode bidAskMode= provider.getMarket();
        if (bidAskMode==BidAskMode.NO_BID_ASK){
            synchronized (BidAskProviderPool.class) {
                --noBidAskRefCount;
            }
            if (noBidAskRefCount==0){
                //potential concurrency problem: another thread acquire after release, let it do it!
                synchronized (BidAskProviderPool.class) {
                    // Checked again under the lock, because an acquire between the two locked
                    // blocks can raise the count above zero, and then the live session must stay.
                    if (noBidAskRefCount==0){
                        parkProvider(bidAskProvider);
                        bidAskProvider= null;
                    }
                }
            }
        }
        else if (bidAskMode==BidAskMode.TOP_BID_ASK){
            synchronized (BidAskProviderPool.class) {
                --topBidAskRefCount;
            }
            if (topBidAskRefCount==0){
                //potential concurrency problem: another thread acquire after release, let it do it!
                synchronized (BidAskProviderPool.class) {
                    if (topBidAskRefCount==0){
                        parkProvider(topBidAskProvider);
                        topBidAskProvider= null;
                    }
                }
            }
        }
    }
    private void parkProvider(QuoteSession provider){
        if (delayedRelease==null){
            delayedRelease= new DelayedReleaseTask(this);
        }
        // Parked in the task slot for the session's own mode.
        delayedRelease.store(provider.getMarket(), provider);
    }
    private QuoteSession takeParked(BidAskMode bidAskMode){
        if (delayedRelease!=null){
            return delayedRelease.take(bidAskMode);
        }
        return null;
    }
    /**
     * Called from DelayedReleaseTask.execute while the class lock is held, after that task has
     * released its parked sessions.
     */
    final void releaseAll(){
        if (delayedRelease!=null){
            delayedRelease.cancelSafely();
            delayedRelease= null;
        }
    }
}
