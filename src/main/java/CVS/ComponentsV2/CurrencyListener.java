package CVS.ComponentsV2;

import CVS.contract.CurrencyCode;

/**
 * Listener to a change in the currencies
 * @see CurrencyChooser
 */
public interface CurrencyListener {

    /**
     * Notify the listener that the currency has changed
     * @param code new currency selected
     */
    void onCurrencyChanged2(CurrencyCode code);

}
