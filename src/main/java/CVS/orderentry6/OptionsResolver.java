package CVS.orderentry6;

import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.contract.ContractDetails;
import CVS.contract.ContractFactory;
import CVS.quotes.ContractsApi;
import CVS.quotes.OptionChainCache;
import CVS.quotes.ServerAPI;
import CVS.util.ObjectFilter;

import java.util.Iterator;

/**
 * Resolves option contracts from the option chain cache. A root symbol yields every option of
 * every trading month. Text ending in "C", "P" or a digit yields the options of the found contract
 * whose text starts with the input. Any other text adds nothing.
 */
public class OptionsResolver extends AbstractResolver {
    private ObjectFilter filter;

    public OptionsResolver(ObjectFilter filter) {
        this.filter = filter;
	}

	@Override
	protected void populate(ObjectList items, String input) {
		Contract contract;

		if (input == null)
			return;
		// One trailing ":" is dropped, so "X:" is looked up as "X".
		if (input.endsWith(":"))
			input = input.substring(0, input.length() - 1);
		contract = ContractFactory.getInstance().findContract(input);
		
		if (contract == null || contract.getInstrument() == null) {
			return;
		}
		
		ContractsApi contractsAPI = ServerAPI.getInstance().getContractsHandler();
		OptionChainCache mapper = contractsAPI.getPerpetualMapper();
		
		// Root symbol: the options come from the option set of each trading month, not from the
		// root contract itself.
		if (input.equals(contract.getInstrument().getSymbol())) {
			Iterator iterator = contractsAPI.getTradingMonths(contract.getInstrument()).iterator();

			while (iterator.hasNext()) {
				for (ContractDetails details : (Iterable<ContractDetails>) mapper.getOptionSet((Contract) iterator.next())) {
					if (filter.accept(details))
						items.add((Contract) details);
				}
			}
		} else if (input.endsWith("C") || input.endsWith("P") || Character.isDigit(input.charAt(input.length() - 1))) {
			for (ContractDetails details : (Iterable<ContractDetails>) mapper.getOptionSet(contract)) {
				// For example, input "ABC1" keeps only options whose text begins with "ABC1".
				if (details.toString().startsWith(input)) {
					if (filter.accept(details))
						items.add((Contract) details);
				}
			}
		}
	}
}
