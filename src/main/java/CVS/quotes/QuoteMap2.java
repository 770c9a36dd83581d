/*
 * Maps session contracts to their PriceQuoteModel in a Hashtable and mirrors every key into a
 * ContractList5, so callers can walk the entries by index through keys() and look each one up with
 * getQuote. Writes update both structures together; release and clearAll drop references only and
 * never release the quote objects.
 */
package CVS.quotes;

import CVS.LifecycleObject;
import CVS.contract.SessionContract;

import java.util.Hashtable;

public class QuoteMap2 extends LifecycleObject {

	// session contract -> quote
	private Hashtable quotesByContract = null;
	private ContractList5 contractKeys = null;

	QuoteMap2() {
		contractKeys = new ContractList5(this);
		quotesByContract = new Hashtable();
	}

	QuoteMap2(int cap) {
		contractKeys = new ContractList5(this, cap);
		quotesByContract = new Hashtable(cap);
	}

	@Override
    protected void release() {
        if (isReleased2()) {
            return;
        }

		quotesByContract.clear();
		contractKeys.release();

		super.release();
	}

	public ContractList5 keys(){
		return contractKeys;
	}

	void put(SessionContract cscprp, PriceQuoteModel q) {
		// Hashtable rejects null keys and values, so such pairs are dropped instead of throwing.
		if (cscprp == null || q == null)
			return;

		quotesByContract.put(cscprp, q);
		contractKeys.addContract(cscprp);
	}

    public PriceQuoteModel getQuote(SessionContract contract){
        return (PriceQuoteModel) quotesByContract.get(contract);
    }

	PriceQuoteModel removeQuote(SessionContract contract) {
		// remove from the key list first
		contractKeys.removeContract(contract);

        return (PriceQuoteModel) quotesByContract.remove(contract);
    }

	void clearAll() {
		quotesByContract.clear();
		contractKeys.clearContracts();
	}
}
