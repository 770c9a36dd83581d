package CVS.orderentry6;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.Strategy;
import CVS.quotes.ServerAPI;
import CVS.util.ObjectFilter;

import java.util.StringTokenizer;

class FuturesStrategiesResolver extends AbstractResolver {
    private ObjectFilter filter;

    public FuturesStrategiesResolver(ObjectFilter filter) {
		this.filter = filter;
	}

	/**
	 * One trailing ":" is dropped, so "A:B:" is looked up as "A:B". Unknown input adds nothing.
	 * Strategies come from the contract root's index. A root symbol keeps strategies made only of
	 * futures. Other input keeps strategies whose name starts with the resolved names of its tokens.
	 */
	@Override
	protected void populate(ObjectList items, String input) {
		
        if (input == null || input.length() < 0)
			return;
		
		if (input.endsWith(":"))
			input = input.substring(0, input.length() - 1);
		
		ContractFactory factory = ContractFactory.getInstance();
		Contract contract = factory.findContract(input);
		
		if (input == null || contract == null || contract.getInstrument() == null)
			return;
        
		ObjectListView strategies = ServerAPI.getInstance().getQuoteHandler().getOptions().getCache()
				.getStrategiesForSymbol(contract.getInstrument());
        ObjectList temp = new ObjectList(0);
        
        if (input.equals(contract.getInstrument().getSymbol())) {
			// keep only strategies whose legs are all futures
			for (Strategy strat : (Iterable<Strategy>) strategies) {
				// A strategy with no legs also counts as all-futures and is kept.
				boolean add = true;
				ObjectListView legs = strat.getLegs();
				
				for (int i = 0; i < legs.size(); i++) {
					if (!factory.isFuture((Contract) legs.get(i))) {
						add = false;
						break;
					}
				}
				if (add)
					temp.add(strat);
			}
            
			for (int i = 0; i < temp.size(); i++) {
				Strategy strat = (Strategy) temp.get(i);
				
				if (filter.accept(strat))
					items.add(strat);
			}
		} else {
			StringBuilder sb = new StringBuilder();
			StringTokenizer st = new StringTokenizer(input, ":");
			
			while (st.hasMoreTokens()) {
				contract = factory.findContract(st.nextToken());
				
				if (contract != null) {
					if (sb.length() > 0)
						sb.append(":");
					sb.append(contract.getName());
				}
			}
			// The match uses the resolved contract names of the tokens, joined by ":".
			String resolved = sb.toString();
			for (Strategy strat : (Iterable<Strategy>) strategies) {
				if (strat.getName().startsWith(resolved))
					if (filter.accept(strat))
						items.add(strat);
			}
		}
	}
}
