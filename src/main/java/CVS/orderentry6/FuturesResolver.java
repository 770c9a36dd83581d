package CVS.orderentry6;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.quotes.ServerAPI;
import CVS.util.ObjectFilter;

/**
 * Resolves futures for the typed text. A root symbol yields its trading months that pass the
 * filter. After any hit, the resolved contract itself is also offered to the filter.
 */
public class FuturesResolver extends AbstractResolver {
    
	private ObjectFilter filter;

	public FuturesResolver(ObjectFilter filter) {
		this.filter = filter;
    }

	@Override
	protected void populate(ObjectList items, String input) {
		ContractFactory contractFactory = ContractFactory.getInstance();
		Contract contract = contractFactory.findContract(input);
		// Unknown text, or a contract without an instrument, adds nothing.
		if (contract == null || contract.getInstrument() == null)
			return;
        
		// A root symbol lists the trading months and then still falls through to add the root
		// contract.
		if (input.equals(contract.getInstrument().getSymbol())) {
			ObjectListView tradingMonths = ServerAPI.getInstance().getContractsHandler().getTradingMonths(contract.getInstrument());

			for (int i = 0; i < tradingMonths.size(); i++) {
				Contract month = (Contract) tradingMonths.get(i);

				if (filter.accept(month))
					items.add(month);
			}
		} else {
			// A trailing "P", "C" or ":" is cut off and the shorter text is looked up again.
			// Otherwise an option contract is replaced by the contract that resolve returns.
			if (input.endsWith("P") || input.endsWith("C") || (input.endsWith(":") && !Double.isNaN(input.charAt(input.length() - 1))))
				contract = contractFactory.findContract(input.substring(0, input.length() - 1));
			else if (contractFactory.isOption(contract))
				contract = contractFactory.resolve(contract);
		}
		if (filter.accept(contract))
			items.add(contract);
	}
}
