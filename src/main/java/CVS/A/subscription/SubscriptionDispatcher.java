/*
 * Drives simulated quote updates: each dispatch call, run in a loop by DispatchThread, takes the
 * next round-robin count and the next symbol batch and passes both to the quote and history
 * descriptors of data sets in the listener table. When the contract provider names a contract,
 * only that contract's data set is updated; otherwise every data set is. release stops the thread
 * and nulls the table and provider, which dispatch checks before doing any work.
 */
package CVS.A.subscription;

import CVS.LifecycleObject;
import CVS.contract.CfdContract;
import CVS.quotes.QuoteDataSet4;

import java.util.Collection;
import java.util.Hashtable;

public class SubscriptionDispatcher extends LifecycleObject {

    // <editor-fold defaultstate="collapsed" desc="Data members">

    private Hashtable listeners;
    private ContractProvider contractProvider;
    private DispatchThread dispatchThread;
    private SymbolBatch batch;
    private RoundRobinCounter counter;

    // </editor-fold>

    //
    // #region Public API
    //

    @Override
    public void release() {
        if(isReleased2()) {
            return;
        }
       dispatchThread.markFinished();
        batch.release();
        counter.release();
        listeners = null;
        contractProvider = null;
        super.release();
    }

    final void dispatch() {
        // take a quick reference to the listeners so that it will not be released from under us
        try {
            // The fields are copied into locals so a concurrent release, which nulls them, cannot
            // change them between the null check and their use.
            Hashtable listeners = this.listeners;
            ContractProvider provider = this.contractProvider;
            if(listeners == null || provider == null) {
                return;
            }

            // The counter and the batch advance on every call that gets this far, even when no
            // data set is updated, so such calls still use up a step.
            int count = counter.next();
            String[] symbols = batch.nextBatch();

            // get the current contract
            CfdContract contract = provider.getContract();
            if(contract != null) {
                // Data sets are keyed by contract; a contract with no entry simply gets no update
                // this round.
                QuoteDataSet4 data = (QuoteDataSet4) listeners.get(contract);
                if(data != null) {
                    if (data.getQuoteDescriptor() != null) {
                        data.getQuoteDescriptor().simulateUpdate(symbols, count);
                    }
                    if(data.getHistoryDescriptor() != null) {
                        data.getHistoryDescriptor().simulateUpdate(symbols, count);
                    }
                }
            }
            else {
                // no specific contract - dispatch to all
                for(QuoteDataSet4 data:(Collection<QuoteDataSet4>)listeners.values()) {
                    if(data.getQuoteDescriptor() != null) {
                        data.getQuoteDescriptor().simulateUpdate(symbols, count);
                    }
                    if(data.getHistoryDescriptor() != null) {
                        data.getHistoryDescriptor().simulateUpdate(symbols, count);
                    }
                }
            }

        }
        catch(Throwable e) {
            // dispatch errors are ignored
        }

    }

    //
    // Public API
    // #endregion
    //
}
