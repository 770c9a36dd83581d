/*
 * Ordered list of typed contracts backed by a SortedList and kept in step with a QuoteBook's map.
 * Its mutators are package-private, so only classes in this package change it.
 */
package CVS.quotes;

import java.util.Objects;

public class ContractList4 extends CVS.LifecycleObject
{
	private CVS.collections.SortedList contracts;

	ContractList4(final QuoteBook quotes)
	{
		super();
		// The book must be non-null but is not kept.
		Objects.requireNonNull(quotes);
		contracts = new CVS.collections.SortedList();
	}

	ContractList4(final QuoteBook quotes, final int size)
	{
		super();
		Objects.requireNonNull(quotes);
		contracts = new CVS.collections.SortedList(size);
	}

	@Override
	protected void release()
	{
		// Returns early once released, so a repeated release does nothing.
		if (isReleased2())
			return;
		contracts.release();
		super.release();
	}

	public int size()
	{
		return contracts.size();
	}

	public CVS.contract.TypedContract getContract(final int index)
	{
		return (CVS.contract.TypedContract) contracts.get(index);
	}

	void addContract(final CVS.contract.TypedContract quote)
	{
		contracts.add(quote);
	}

	void removeContract(final CVS.contract.TypedContract contract)
	{
		contracts.remove(contract);
	}

	void clearContracts()
	{
		contracts.clear();
	}
}
