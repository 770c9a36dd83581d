/*
 * Maps typed contracts to price quotes in a Hashtable while keeping the same contracts in a
 * ContractList4 for indexed, ordered iteration; put, remove and clear update both. Releasing the
 * book clears it but does not release the quotes, which stay with their owner.
 */
package CVS.quotes;

import java.util.Hashtable;

public class QuoteBook extends CVS.LifecycleObject
{
	private Hashtable quotes;
	private ContractList4 contractList;

	QuoteBook()
	{
		contractList = new ContractList4(this);
		quotes = new Hashtable();
	}

	QuoteBook(final int size)
	{
		contractList = new ContractList4(this, size);
		quotes = new Hashtable(size);
	}

	@Override
	protected void release()
	{
		if (isReleased2())
			return;
		quotes.clear();
		contractList.release();
		super.release();
	}

	public ContractList4 getContractList()
	{
		return contractList;
	}

	void putQuote(final CVS.contract.TypedContract contract, final PriceQuote quote)
	{
		// A null contract or quote is skipped, since a Hashtable holds no null keys or values.
		if (contract == null || quote == null) {
			return;
		}
		quotes.put(contract, quote);
		contractList.addContract(contract);
	}

	public PriceQuote getQuote(final CVS.contract.TypedContract object)
	{
		return (PriceQuote) quotes.get(object);
	}

	PriceQuote removeQuote(final CVS.contract.TypedContract contract)
	{
		contractList.removeContract(contract);
		return (PriceQuote) quotes.remove(contract);
	}

	void clearAll()
	{
		quotes.clear();
		contractList.clearContracts();
	}
}
