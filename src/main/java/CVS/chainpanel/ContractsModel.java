package CVS.chainpanel;

import CVS.quotes.OptionChainCache;
import CVS.quotes.ServerAPI;
import CVS.contract.OptionRoot;
import CVS.contract.OptionChain;
import CVS.contract.OptionExpiryGroup;
import CVS.contract.Strategy;
import CVS.contract.StrategyType;
import CVS.contract.Strategies;
import CVS.contract.Security;
import CVS.contract.VersionBuildMode;
import CVS.contract.OtcManager;
import CVS.contract.ContractDetails;
import CVS.contract.WrappedContract2;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.util.ErrorReporter;
import CVS.util.LoaderTask;
import CVS.LifecycleObject;

/**
 * Model of contract items.
 */
class ContractsModel extends LifecycleObject {

	/**
	 * List of items.
	 */
	private ObjectList items;
	
	/**
	 * Constructor.
	 */
	public ContractsModel(Security security, QccbConfig config) {
		// The list exists before any fetching starts, so getItems and release work even when
		// building the model fails.
		items = new ObjectList();
		try {
			ObjectList contracts = fetchTradingMonths(security, config);
			// Number of tasks is the month count capped at 20: 3 months give 3, 50 months give 20.
			int maxTaskCount = Math.min(contracts.size(), 20);
			LoaderTask loader = new LoaderTask("QCCB", maxTaskCount);
			// Each trading month adds up to five tasks, depending on which flags of the
			// configuration are set.
			for (int i = 0; i < contracts.size(); i++) {
				Contract contract = (Contract)contracts.get(i);
				if (config.isFutures()) {
					ContractLoader task = new ContractLoader(this, contract);
					loader.add(task);
				}
				if (config.isOptions()) {
					ObjectListView chains = config.getChains();
					ChainOptionLoader task = new ChainOptionLoader(this, contract, chains);
					loader.add(task);
				}
				if (config.isStrategies()) {
					ObjectListView types = config.getStrategyTypes();
					ChainTreeLoader task = new ChainTreeLoader(this, contract, types);
					loader.add(task);
				}
				// OTC tasks are added only together with the futures or strategies flag, next to
				// the regular tasks of the same month.
				if (config.isOtc()) {
					if (config.isFutures()) {
						FuturesItem item = new FuturesItem(this, contract);
						loader.add(item);
					}
					if (config.isStrategies()) {
						ObjectListView types = config.getStrategyTypes();
						ChainModelLoader task = new ChainModelLoader(this, contract, types);
						loader.add(task);
					}
				}
			}
			// All tasks must have run before the results are read below.
			loader.runAll();
			ObjectListView results = loader.getResults();
			// Collect the items built by the tasks.
			for (int i = 0; i < results.size(); i++) {
				// Every task added above must extend ContractItem; a failed cast ends the build in
				// the catch below, keeping only the items added so far.
				ContractItem item = (ContractItem)results.get(i);
				ObjectListView itemsView = item.getItems();
				// Null when a task's execute never ran.
				if (itemsView != null) {
					items.addAll(itemsView);
				}
			}
			// Task lists are released only after every result has been added to items.
			for (int i = 0; i < results.size(); i++) {
				ContractItem item = (ContractItem)results.get(i);
				item.clear();
			}
			loader.release();
			contracts.release();
		}
		catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "QCCB - build the contracts model");
		}
	}

	/**
	 * Release the receiver.
	 */
	@Override
	public void release() {
		// Repeated calls do nothing.
		if (isReleased2()) {
			return;
		}
		try {
			// Every entry of items must be a ContractNode; each node is released before the list
			// itself.
			synchronized (items) {
				for (int i = 0; i < items.size(); i++) {
					ContractNode item = (ContractNode)items.get(i);
					item.release();
				}
				items.release();
			}
		}
		catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "QCCB - release the contracts model");
		}
		// Runs even when releasing the items failed.
		super.release();
	}

	/**
	 * Get all items.
	 * @return ObjectListView the items.
	 */
	public ObjectListView getItems() {
		return items.getView();
	}

	/**
	 * Create the items for futures contracts.
	 * @param contract Contract the sub item of the pool.
	 * @return ObjectList the list of items.
	 */
	final ObjectList createFuturesItems(Contract contract) {
		// Always one node per contract; the list is empty only when the node cannot be created.
		ObjectList futuresItems = new ObjectList(1);
		try {
			ContractNode item = new ContractNode(contract);
			futuresItems.add(item);
		}
		catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "QCCB - contracts model - create the futures items");
		}
		return futuresItems;
	}
	
	/**
	 * Create the items for futures contracts of the OTC market.
	 * @param contract Contract the sub item of the pool.
	 * @return ObjectList the list of items.
	 */
	final ObjectList createOtcFuturesItems(Contract contract) {
		ObjectList futuresItems = new ObjectList(1);
		try {
			// A null result means the contract has no OTC counterpart, and the returned list stays
			// empty.
			WrappedContract2 wcontract = OtcManager.getInstance().createContract(contract);
			if (wcontract != null) {
				ContractNode item = new ContractNode((Contract)wcontract);
				futuresItems.add(item);
			}
		}
		catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "QCCB - contracts model - create the OTC futures items");
		}
		return futuresItems;
	}

	/**
	 * Create the items for options contracts.
	 * @param contract Contract the sub item of the pool.
	 * @param chains ObjectListView the list of OptionRoot.
	 * @return ObjectList the list of items.
	 */
	final ObjectList createOptionItems(Contract contract, ObjectListView chains) {
		// An empty chain list yields an empty item list.
		ObjectList optionItems = new ObjectList(chains.size());
		try {
			if (chains.size() > 0) {
				for (OptionRoot chain : (Iterable<OptionRoot>)chains) {
					OptionChain loader = new OptionChain(contract, chain);
					loader.load();
					ObjectListView expiries = loader.getChains();
					for (int e = 0; e < expiries.size(); e++) {
						OptionExpiryGroup expiry = (OptionExpiryGroup)expiries.get(e);
						ObjectListView contracts = expiry.getContracts();
						// The middle contract represents the expiry group: 7 contracts give index
						// 3, 6 give index 3, 1 gives index 0.
						ContractDetails contractDetails = (ContractDetails)contracts.get(contracts.size() / 2);
						ContractNode item = new ContractNode(contractDetails, contracts);
						optionItems.add(item);
					}
					loader.release();
				} // for each chain
			}
		}
		catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "QCCB - contracts model - create the option items");
		}
		return optionItems;
	}
	
	/**
	 * Create the items for strategies.
	 * @param contract Contract the sub item of the pool.
	 * @param strategyTypes ObjectListView the list of StrategyTypes.
	 * @return ObjectList the list of items.
	 */
	final ObjectList createStrategyItems(Contract contract, ObjectListView strategyTypes) {
		ObjectList strategyItems = new ObjectList(strategyTypes.size());
		try {
			if (strategyTypes.size() > 0) {
				ObjectList strategies = fetchStrategies(contract, strategyTypes);
				if (strategies.size() > 0) {
					// The first strategy of each type group represents the node for that group.
					StrategyTypesSplitter splitter = new StrategyTypesSplitter(strategies.getView(), strategyTypes);
					ObjectListView groups = splitter.getGroups();
					for (int s = 0; s < groups.size(); s++) {
						StrategyTypeGroup group = (StrategyTypeGroup)groups.get(s);
						Strategy strategy = (Strategy)group.getItems().first();
						ContractNode item = new ContractNode(strategy, group.getItems());
						strategyItems.add(item);
					}
					splitter.release();
				}
			}
		}
		catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "QCCB - contracts model - create the strategy items");
		}
		return strategyItems;
	}

	/**
	 * Create the OTC items for the strategies of the trading month. Groups without an OTC strategy are skipped,
	 * as are strategies of a group for which no OTC strategy exists.
	 * @param contract Contract the sub item of the pool.
	 * @param strategyTypes ObjectListView the list of StrategyTypes.
	 * @return ObjectList the list of items.
	 */
	final ObjectList createCompactedStrategyItems(Contract contract, ObjectListView strategyTypes) {
		ObjectList strategyItems = new ObjectList(strategyTypes.size());
		try {
			if (strategyTypes.size() > 0) {
				ObjectList strategies = fetchStrategies(contract, strategyTypes);
				if (strategies.size() > 0) {
					StrategyTypesSplitter splitter = new StrategyTypesSplitter(strategies.getView(), strategyTypes);
					ObjectListView groups = splitter.getGroups();
					for (int s = 0; s < groups.size(); s++) {
						StrategyTypeGroup group = (StrategyTypeGroup)groups.get(s);
						Strategy contractStrategy = (Strategy)group.getItems().first();
						// A group whose first strategy has no OTC counterpart is skipped entirely.
						WrappedContract2 wcontract = OtcManager.getInstance().createContract(contractStrategy);
						if (wcontract != null) {
							Strategy strategy = (Strategy)wcontract;
							ObjectListView strategies2 = group.getItems();
							ObjectList strategies3 = new ObjectList(strategies2.size());
							// Members without an OTC counterpart are dropped, so the node may hold
							// fewer strategies than the group.
							for (Strategy strategy2 : (Iterable<Strategy>)strategies2) {
								wcontract = OtcManager.getInstance().createContract(strategy2);
								if (wcontract == null) {
									continue;
								}
								strategy2 = (Strategy)wcontract;
								strategies3.add(strategy2);
							}
							ContractNode item = new ContractNode(strategy, strategies3.getView());
							strategyItems.add(item);
							strategies3.release();
						}
					}
					splitter.release();
				}
			}
		}
		catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "QCCB - contracts model - create the strategy items");
		}
		return strategyItems;
	}
	
	/**
	 * Fetch and return the trading months.
	 * @param security Security the security.
	 * @param config QccbConfig the QCCB configuration.
	 * @return ObjectList of Contract.
	 */
	private ObjectList fetchTradingMonths(Security security, QccbConfig config) {
		ObjectList contracts = new ObjectList(0);
		try {
			ObjectListView monthsView = ServerAPI.getInstance().getContractsHandler().getTradingMonths(security);
			// A null or empty answer from the server yields an empty list.
			if (monthsView != null && monthsView.size() > 0) {
				int monthsCount = config.getTradingMonths();
				// Zero means all months; otherwise the first N are taken, capped: 6 requested with
				// 4 available gives 4.
				if (monthsCount == 0) {
					contracts.addAll(monthsView);
				}
				else {
					monthsCount = Math.min(monthsCount, monthsView.size());
					for (int i = 0; i < monthsCount; i++) {
						Contract contract = (Contract)monthsView.get(i);
						contracts.add(contract);
					}
				}
			}
		}
		catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "QCCB - contracts model - fetch trading months");
		}
		return contracts;
	}

	/**
	 * Return the strategies for the trading month.
	 * @param contract Contract the contract of the trading month.
	 * @param strategyTypes ObjectListView of StrategyType.
	 * @return ObjectList the found strategies.
	 */
	private ObjectList fetchStrategies(Contract contract, ObjectListView strategyTypes) {
		ObjectList strategies = new ObjectList(0);
		try {
			Security security = contract.getInstrument();
			ObjectListView strategiesView = ServerAPI.getInstance().getQuoteHandler().getOptions().getCache().getStrategiesForSymbol(security);
			if (strategiesView != null) {
				for (int i = 0; i < strategiesView.size(); i++) {
					Strategy strategy = (Strategy)strategiesView.get(i);
					StrategyType type = strategy.getCategory();
					// Strategies without a category, or with a category that was not requested,
					// are ignored.
					if (type != null && strategyTypes.indexOf(type) >= 0) {
						Contract contract2 = (Contract)strategy.getOutrights().first();
						// A strategy belongs to the month when its first outright is the month
						// itself, or an option whose underlying is the month.
						if (contract2.equals(contract)) {
							strategy = resolveStrategy(strategy);
							strategies.add(strategy);
						}
						else if (contract2 instanceof ContractDetails) {
							ContractDetails contractDetails2 = (ContractDetails)contract2;
							if (contractDetails2.getUnderlying().equals(contract)) {
								strategy = resolveStrategy(strategy);
								strategies.add(strategy);
							}
						}
					} // If correct strategy type
				} // For each strategy
			}
		}
		catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "QCCB - contracts model - fetch strategies");
		}
		return strategies;
	}

	/**
	 * Resolve the legs of the strategy and rebuild the strategy from the resolved legs.
	 * @param strategy Strategy the strategy.
	 * @return Strategy the resolved strategy.
	 */
	private Strategy resolveStrategy(Strategy strategy) {
		// When resolution fails before the rebuild, the strategy passed in is returned unchanged.
		try {
			// Resolve the legs.
			ObjectListView legs = strategy.getLegs();
			StrategyType category = strategy.getCategory();
			ContractFactory factory = ContractFactory.getInstance();
			OptionChainCache chainCache = ServerAPI.getInstance().getContractsHandler().getPerpetualMapper();
			ObjectList resolvedLegs = new ObjectList(legs.size());
			for (int i = 0; i < legs.size(); i++) {
				Contract contract = (Contract)legs.get(i);
				// Nested strategies are resolved recursively.
				if (factory.isStrategy(contract)) {
					Strategy strategy2 = factory.asStrategy(contract);
					contract = resolveStrategy(strategy2);
				}
				else if (factory.isOption(contract)) {
					// Only options without a settlement are resolved through the chain cache; all
					// other legs are kept as they are.
					if (factory.asOption(contract).getSettlement() == null) {
						contract = chainCache.resolveToChainOption(contract);
					}
				}
				resolvedLegs.add(contract);
			}
			// Rebuild the strategy.
			strategy = Strategies.createFromLegs(resolvedLegs.getView(), category, VersionBuildMode.BUILD_COMPACTED_VERSION);
			resolvedLegs.release();
		}
		catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "QCCB - contracts model - resolve strategy");
		}
		return strategy;
	}
	
}
