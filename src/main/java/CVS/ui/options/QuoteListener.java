/*
 * Callbacks for resets, strike descriptor changes and per-strike quote updates.
 */
package CVS.ui.options;

import CVS.contract.Contract;

interface QuoteListener {
    void onReset();

    void onStrikeUpdate(OptionChainDescriptor descriptor);

    void onQuoteUpdate(Contract price, Contract active, byte market, int strikeId);
}
