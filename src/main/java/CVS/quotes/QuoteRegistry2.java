package CVS.quotes;

import CVS.LifecycleObject;
import CVS.contract2.Contract;

import java.util.Hashtable;

/**
 * Holds a list of contracts and a map of quote objects by contract.
 */
public class QuoteRegistry2 extends LifecycleObject {


    /**
     * The list and the map are changed together by putQuote, removeQuote and clearQuotes.
     */
    private ContractList8 contracts;
    private Hashtable          quotesByContract;


    QuoteRegistry2() {
        contracts = new ContractList8(this);
        quotesByContract = new Hashtable();
    } //QuoteRegistry2()


    QuoteRegistry2(int capacity) {
        contracts = new ContractList8(this, capacity);
        quotesByContract = new Hashtable(capacity);
    } //QuoteRegistry2(int)


    @Override
    protected void release() {
        // Only the references are dropped. The quotes held here are not released.
        if (isReleased2()) return;
        quotesByContract.clear();
        contracts.release();
        super.release();
    } //release()


    /**
     * Retrieves a handle to the internal contract list.
     */
    public ContractList8 getContracts() {
        return contracts;
    } //getContracts()


    void putQuote(Contract contract, Quote quote) {
        // A null contract or quote is ignored, so neither is ever stored.
        if ((contract == null) || (quote == null)) return;
        // A second put for the same contract replaces its quote in the map.
        quotesByContract.put(contract, quote);
        contracts.add(contract);
    } //putQuote(Contract, Quote)


    public Quote getQuote(Contract contract) {
        return (Quote) quotesByContract.get(contract);
    } //getQuote(Contract)


    Quote removeQuote(Contract contract) {
        contracts.remove(contract);
        return (Quote) quotesByContract.remove(contract);
    } //removeQuote(Contract)


    void clearQuotes() {
        quotesByContract.clear();
        contracts.clear();
    }

} //QuoteRegistry2
