/*
 * Pairs a Hashtable from contract to quote with a SynthYieldContractList that holds the same
 * contracts, so callers can look up a quote by contract or walk the quotes by index. putQuote,
 * removeQuote and clearAll change both structures together.
 */
package CVS.quotes;

import CVS.LifecycleObject;
import CVS.contract.GoContract;

import java.util.Hashtable;

public class SynthYieldQuoteMap extends LifecycleObject
{
    private Hashtable quotesByContract;
    private SynthYieldContractList contracts;

    SynthYieldQuoteMap()
    {
        contracts = new SynthYieldContractList(this);
        quotesByContract = new Hashtable();
    }

    SynthYieldQuoteMap(int size)
    {
        contracts = new SynthYieldContractList(this, size);
        quotesByContract = new Hashtable(size);
    }

    @Override
    protected void release()
    {
        // Only the table and the list are emptied; the quotes themselves are not released here.
        if (isReleased2()) return;

        quotesByContract.clear();
        contracts.release();

        super.release();
    }

    public SynthYieldContractList getContracts()
    {
        return contracts;
    }

    void putQuote(GoContract symbol, SynthYieldQuote quote)
    {
        // Calls with a null contract or quote are ignored, since Hashtable rejects null keys and
        // values.
        if ((symbol == null) || (quote == null)) return;

        quotesByContract.put(symbol, quote);
        contracts.addContract(symbol);
    }

    public SynthYieldQuote getQuote(GoContract symbol)
    {
        return (SynthYieldQuote)quotesByContract.get(symbol);
    }

    SynthYieldQuote removeQuote(GoContract symbol)
    {
        contracts.removeContract(symbol);
        return (SynthYieldQuote)quotesByContract.remove(symbol);
    }

    void clearAll()
    {
        quotesByContract.clear();
        contracts.clearContracts();
    }
}
