/*
 * Pairs a Hashtable from formula instrument to MathSpreadQuote with a ContractList3 of the same
 * instruments. Quotes can thus be found by instrument, and the keys walked by index. put, remove
 * and clear update both structures together.
 */
package CVS.quotes;

import CVS.LifecycleObject;
import CVS.contract.FormulaInstrument;

import java.util.Hashtable;

public class QuoteMap extends LifecycleObject {

    private Hashtable quotesByContract; // <FormulaInstrument, MathSpreadQuote>
    private ContractList3 contracts;

    QuoteMap() {
        contracts = new ContractList3(this);
        quotesByContract = new Hashtable();
    }

    QuoteMap(int startSize) {
        contracts = new ContractList3(this, startSize);
        quotesByContract = new Hashtable(startSize);
    }

    /**
     * Drops the entries and frees the contract list at most once; the quotes themselves are not
     * released here.
     */
    @Override
    protected void release() {
        if (isReleased2()) {
            return;
        }
        quotesByContract.clear();
        contracts.release();
        super.release();
    }

    public ContractList3 getContracts() {
        return contracts;
    }

    /**
     * Null contracts or quotes are ignored, because a Hashtable cannot hold null keys or values.
     */
    void put(FormulaInstrument contract, MathSpreadQuote quote) {
        if (contract == null || quote == null) {
            return;
        }
        quotesByContract.put(contract, quote);
        // contracts also needs update
        contracts.add(contract);
    }

    public MathSpreadQuote get(FormulaInstrument expired) {
        return (MathSpreadQuote) quotesByContract.get(expired);
    }

    MathSpreadQuote remove(FormulaInstrument instrument) {
        contracts.remove(instrument);
        return (MathSpreadQuote) quotesByContract.remove(instrument);
    }

    void clear() {
        quotesByContract.clear();
        contracts.clear();
    }
}
