package CVS.orders.table.actions;

import CVS.ComponentsV2.SortOrder3;
import CVS.contract.Contract;
import CVS.contract.ContractComparator;
import CVS.marketmaking.schedule.Strategy;
import CVS.marketmaking.schedule.StrategyParams;
import CVS.util.ObjectComparator;

import java.util.Optional;

/**
 * Comparator for the rows
 * 
 */
class RowComparator implements ObjectComparator {
	private String sortKey;			// sort order column key
	private SortOrder3 sortOrder;
	private final ContractComparator valueComparator = new ContractComparator();

	public RowComparator() { }

	// sets the key of the column to sort by
	public void setSortKey( String key) {
		this.sortKey = key;
	}
	
	public void setSortOrder( SortOrder3 order) {
		this.sortOrder = order;
	}

	public int compareRows( Strategy strategy0, Strategy strategy1) {
		int answer = 0;
		// With no order or UNSORTED, every pair compares equal, so rows are not reordered by this
		// comparator.
		if (sortOrder != null && sortOrder != SortOrder3.UNSORTED) {
			answer = compareByKey(strategy0, strategy1);
			// DESCENDING only negates the ascending result.
			if (sortOrder == SortOrder3.DESCENDING) answer = -answer;
		}
		return answer;
	}
	
	// compares the rows by column
	private int compareByKey( Strategy strategy0, Strategy strategy1) {
		StrategyParams params0 = strategy0.getDescriptor();
		StrategyParams params1 = strategy1.getDescriptor();
		switch (sortKey) {
		case "AC":
			return params0.getLabel().compareTo(params1.getLabel());
		case "NM":
			return params0.getVenue().compareTo(params1.getVenue());
		case "CT":
			Contract contract0 = params0.getBidQuote();
			Contract contract1 = params1.getBidQuote();
			return valueComparator.compareContracts(contract0, contract1);
		}
		// Keys other than the three listed compare all rows as equal.
		return 0;
	}

   /**
    * Gets the key of the column to sort by.
    * @return  the <code>Optional</code> column key
    */
	public Optional getSortKey() {
		return Optional.ofNullable(sortKey);
	}

   /**
    * Gets the sort order.
    * @return the <code>Optional</code> sort order
    */
	public Optional getSortOrder() {
		return Optional.ofNullable(sortOrder);
	}

	@Override
	public int compare(Object o0, Object o1) {
		// Only Strategy rows are accepted; any other object fails the cast.
		return compareRows((Strategy)o0, (Strategy)o1);
	}

}
