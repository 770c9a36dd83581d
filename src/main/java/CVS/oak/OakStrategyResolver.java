/*
 * Singleton mapping OAK hyphen-joined spread symbols to CVS strategies, caching successful
 * mappings. Lookups try the cache, then resolve each leg and look up a strategy named after the
 * legs, and, when asked, fall back to strategies in the options cache sharing those legs. Only
 * allowed-category strategies are cached, and both cache methods lock the instance.
 */
package CVS.oak;

import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.Strategy;
import CVS.quotes.ServiceLocator;
import CVS.util.ErrorReporter;

import java.util.HashMap;

public class OakStrategyResolver {
	
	/**
	 * Keyed by the raw OAK symbol, valued by Strategy.
	 */
	private HashMap cache = new HashMap();
	
	private static volatile OakStrategyResolver instance = null;
	
	private OakStrategyResolver() {
	}
	
	public static synchronized OakStrategyResolver getInstance() {
		if (instance == null) {
			instance = new OakStrategyResolver();
		}
		return instance;
    }
	
	/**
	 * Symbols without a hyphen, null strategies and disallowed categories are ignored silently.
	 */
	public synchronized void putStrategy(Strategy strategy, String oakSymbol) {
		if (oakSymbol != null && oakSymbol.contains("-") && strategy != null 
				&& strategy.getCategory() != null && 
				OakOrderEntryConfig.isAllowedStrategyType(strategy.getCategory().getCode())) {
			cache.put(oakSymbol, strategy);
		}
		
	}
	
	public Strategy getOrConvertStrategy (final String oakSymbol) {
		return getOrConvertStrategy(oakSymbol, false);
	}
	
	/**
	 * Symbols without a hyphen, or any thrown error, give null.
	 */
	public synchronized Strategy getOrConvertStrategy (final String oakSymbol, boolean lookupByLegs) {
		if (oakSymbol != null && oakSymbol.contains("-")) 
		{
			try {
				Strategy strategy = (Strategy)cache.get(oakSymbol);
				if (strategy != null && strategy.getCategory() != null && OakOrderEntryConfig.isAllowedStrategyType(strategy.getCategory().getCode())) {
					return strategy;
				}
				String strategyName = "";
				// Each hyphen part must resolve to a contract; names join with colons, e.g. "A-B"
				// with legs named X and Y looks up "X:Y". One unresolved leg empties the name,
				// ending in null.
				String[] splits = oakSymbol.split("-");
				int i = 0;
				ObjectList legs = new ObjectList();
				for (String split : splits) {
					final Contract contract = OakUtils.getCvsContract(split);
					if (contract == null) {
						legs.clear();
						strategyName = "";
						break;
					}
					legs.add(contract);
					if (i == 0) {
						strategyName = contract.getName();
					}
					else {
						strategyName += ":" + contract.getName();
					}
					i++;
				}
				if (strategyName != null && strategyName.length() != 0) {
					Contract foundStrat = ContractFactory.getInstance().findContract(strategyName);
					if (foundStrat == null) {
						strategy = null;
					}
					else {
						// A strategy found by name is completed with defaults and cached only if
						// its category is allowed.
						foundStrat = ContractFactory.getInstance().resolveWithDefaults(foundStrat);
						if (foundStrat instanceof Strategy) {
							Strategy defaultStrat = (Strategy)foundStrat;
							if (defaultStrat.getCategory() != null && OakOrderEntryConfig.isAllowedStrategyType(defaultStrat.getCategory().getCode())) {	
								cache.put(oakSymbol, defaultStrat);
								return defaultStrat;
							}
							strategy = null;
						}
					}
					// Without leg lookup, a disallowed or missing named strategy yields null.
					if (!lookupByLegs) {
						return null;
					}
					// fall back to a known strategy built from the resolved legs
					if (strategy == null && legs != null && legs.size() > 1) {
						// The first allowed strategy in the options cache's list for these legs is
						// cached and returned.
						final ObjectList referenceTabList = ServiceLocator.getInstance().getQuoteHandler().getOptions().getCache().findStrategiesWithLegs(legs.getView());
						boolean stratFound = false;
						if (referenceTabList != null && referenceTabList.size() > 0) {
							for (final Strategy referenceTab : (Iterable<Strategy>) referenceTabList) {
								if (OakOrderEntryConfig.isAllowedStrategyType(referenceTab.getCategory().getCode()) && !stratFound) {
									stratFound = true;
									strategy = referenceTab;
								}
							}
							if (stratFound && strategy != null) {
								cache.put(oakSymbol, strategy);
								return strategy;
							}
						}
					}
					// As a last resort a named strategy with a disallowed category is returned
					// without caching.
					if (foundStrat instanceof Strategy) {
						return (Strategy)foundStrat;
					}
				}
			}
			catch (Throwable t) {
				ErrorReporter.report(t, this.getClass(),
						"Exception when converting OAK symbol " + oakSymbol + " to QST strategy");
			}
		}
		return null;
	}
}
