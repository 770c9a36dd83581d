package CVS.A.currency;

import CVS.LifecycleObject;
import CVS.contract.Contract;
import CVS.contract.CurrencyCode;

import java.util.Currency;

/**
 * Ordered, parallel arrays of instruments and factors. Index i of each belongs to the same quote.
 */
class ConversionRoute extends LifecycleObject {
    private Contract[] instruments = null;
    private double[] factors = null;

    // <editor-fold defaultstate="collapsed" desc="Constructor">

    /**
     * Default constructor
     */
    public ConversionRoute(CurrencyCode from, CurrencyCode to) {
    }

    public ConversionRoute(Currency from, Currency to) {
    }

    // </editor-fold>


    //
    // #region Public API
    //

    @Override
    public synchronized void release() {
        if(isReleased2()) {
            return;
        }

        // Release the attached instruments
        instruments = null;
        factors = null;
        super.release();
    }

    /**
     * Add a quote for the currency mapping
     *
     * @param contract The contract to register for market data
     * @param factor The numerical factor for the number
     */
    public synchronized void addQuote(Contract contract, double factor) {
        // Add the contract
        Contract[] newInstruments = new Contract[instruments == null ? 1 : instruments.length + 1];
        if (instruments != null) {
            for (int i = 0; i < instruments.length; i++) {
                newInstruments[i] = instruments[i];
            }
        }
        // Each add grows both arrays by one. Example: addQuote(a, 1) then addQuote(b, 100) gives
        // size 2 and getFactor(1) = 100.
        newInstruments[newInstruments.length - 1] = contract;
        instruments = newInstruments;

        double[] newFactors = new double[factors == null ? 1 : factors.length + 1];
        if (factors != null) {
            for (int i = 0; i < factors.length; i++) {
                newFactors[i] = factors[i];
            }
        }
        newFactors[newFactors.length - 1] = factor;
        factors = newFactors;
    }

    /**
     * Get the current size of the route
     *
     * @return The number of contracts in the list
     */
    public synchronized int size() {
        // Returns 0 before any quote is added and again after release.
        return instruments == null ? 0 : instruments.length;
    }

    /**
     * Get the instrument with a given index
     *
     * @param i The index of the instrument
     * @return The instrument descriptor
     */
    public synchronized Contract getInstrument(int i) {
        Contract contract = null;
        // An index out of range, or a released route, gives null here and NaN from getFactor
        // instead of throwing.
        if (instruments != null && i >= 0 && i < instruments.length) {
            contract = instruments[i];
        }
        return contract;
    }

    /**
     * Get the factor value for a given contract
     *
     * @param i The agregate index of the instrument
     * @return The numeric factor
     */
    public synchronized double getFactor(int i) {
        double factor = Double.NaN;
        if (factors != null && i >= 0 && i < factors.length) {
            factor = factors[i];
        }
        return factor;
    }

    //
    // Public API
    // #endregion
    //
}
