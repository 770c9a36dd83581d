package CVS.H.chart.history;

import CVS.LifecycleObject;
import CVS.quotes.QuoteModel;
import CVS.chart.provider.ContractSubscriptions;
import CVS.contract.Contract;

/**
 * Exposes the quotes of a HistoryProvider2 as contract subscriptions. After release, every call
 * does nothing or returns null.
 */
class HistoryProviderProxy extends LifecycleObject implements ContractSubscriptions {
    /** The provider storing quote instances. */
    private HistoryProvider2 provider;
    /**
     * Constructor.
     *
     * @param provider, factory and cache for quotes.
     */
    public HistoryProviderProxy(HistoryProvider2 provider) {
        this.provider = provider;
    }



    @Override
    public void release() {
        // Releasing twice is harmless.
        if (isReleased2()) {
            return;
        }

        provider = null;

        super.release();
    }

    /**
     * Get quote for specified instrument.
     *
     * @param contract, the instrument.
     * @return the quote.
     */
    @Override
    public QuoteModel register(Contract contract) {
        QuoteModel instance = null;
        // The field is read once into a local, so a release that clears it between the check and
        // the call cannot cause a null dereference.
        HistoryProvider2 provider = this.provider;
        if (provider != null) {
            instance = provider.getQuote(contract);
        }
        return instance;
    }

    /**
     * Release quote for specified instrument.
     *
     * @param contract, the instrument.
     */
    @Override
    public void unregister(Contract contract) {
        HistoryProvider2 provider = this.provider;
        if (provider != null) {
            // Hands an existing quote back to the provider, which drops it once it has no levels.
            // A contract without a quote is ignored.
            QuoteModel instance = provider.getExisting(contract);
            if (instance != null) {
                provider.setQuote(instance);
            }
        }
    }




    /**
     * Get quote without subscription.
     *
     * @param contract, the instrument.
     * @return the quote, null if none/
     */
    @Override
    public QuoteModel snapshot(Contract contract) {
        // Unlike register, this never creates a quote.
        QuoteModel instance = null;
        HistoryProvider2 provider = this.provider;
        if (provider != null) {
            instance = provider.getExisting(contract);
        }

        return instance;

    }




    /**
     * Pause updates for specified instrument.
     *
     * @param contract, the instrument.
     */
    @Override
    public void pauseUpdates(Contract contract) {

    }





    /**
     * Resume updates for specified instrument.
     *
     * @param contract, the instrument.
     */
    @Override
    public void resumeUpdates(Contract contract) {

    }


}
