package zennevio;

import CVS.ProductConfig;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractDetails;
import CVS.contract.ContractFactory;
import CVS.contract.Strategies;
import CVS.contract.Strategy;
import CVS.contract.StrategyType;
import CVS.contract.UnderlyingResolver;
import CVS.contract.VersionBuildMode;
import CVS.order.text.OeLogger;
import CVS.order.text.OrderEntryUtilities;
import CVS.quotes.BidAskMode;
import CVS.quotes.OrderCodeEntry;
import CVS.quotes.ResolvedExpression;
import CVS.quotes.ServiceLocator;
import CVS.quotes.Side2;
import CVS.quotes.StrategyManager;
import CVS.quotes.UdsEntry;
import CVS.quotes.UdsRequest;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;

/**
 * Class to gather utility functions for resolving a UDS.
 */
public class UdsUtils {

	/**
	 * private constructor ensures no instantiation
	 */
	private UdsUtils() {
		// empty body
	}

	/**
	 * Resolve the side of a User Defined Strategy as the opposite for every item.
	 * 
	 * @param uds UDS to resolve.
	 * @return Resolved UDS.
	 */
	public static UdsRequest reverseSides(UdsRequest uds) {
		// Every side other than BUY becomes BUY, so any side other than BUY or SELL also turns
		// into BUY. Instrument and quantity are copied unchanged. Any failure, including a null
		// uds, is reported and returns null.
		try {
			final UdsRequest solution = new UdsRequest();
			final ObjectListView entries = uds.getSnapshot();
			for (int i = 0; i < entries.size(); i++) {
				final UdsEntry entry = (UdsEntry) entries.get(i);
				final Side2 side = (entry.getSide() == Side2.BUY ? Side2.SELL : Side2.BUY);
				solution.addEntry(new UdsEntry(entry.getInstrument(), side, entry.getQuantity()));
			}
			return solution;
		} catch (Throwable t) {
			ErrorReporter.report(t, UdsUtils.class, "revert sides for: " + uds);
			return null;
		}
	}

	/**
	 * Where possible, contract is normalized and, when its order code entry matches, replaced by the
	 * position built from its details.
	 * 
	 * @param contract Some contract to possibly normalize and resolve.
	 * @return Possibly resolved contract.
	 */
	public static Contract resolveStrategy(Contract contract) {
		final ContractFactory factory = ContractFactory.getInstance();
		// The normalized form replaces the input only when the factory can resolve it and the
		// result is non-null.
		if (factory.canResolve(contract)) {
			final Contract normalized = factory.normalize(contract);
			if (normalized != null) {
				contract = normalized;
			}
		}
		if (factory.isOption(contract)) {
			final ContractDetails details = factory.asOption(contract);
			if (details.getSettlement() != null) {
				Object orderCode = null;
				Object underlying = null;
				// A failed lookup leaves orderCode and underlying null.
				try {
					final OrderCodeEntry entry = ServiceLocator
							.getInstance().getContractsHandler()
							.getPerpetualMapper()
							.getChainOf(details.getUnderlying());
					orderCode = entry.getDetails();
					underlying = entry.getSecondaryCode();
				} catch (Throwable t) {
					orderCode = null;
					underlying = null;
				}
				// This is an identity check against the settlement. After a failed lookup
				// orderCode is null, which never equals the non-null settlement, so underlying is
				// not dereferenced.
				if (orderCode == details.getSettlement()
						&& underlying.equals(contract.getInstrument())) {
					// replace by the resolved position
					contract = (Contract) UnderlyingResolver.createPosition(details.getContract2(),
							null, null, details.getOptionType(), details.getTimestamp());
				}
			}
		}
		// Returns the position, the normalized contract or the input unchanged, in that order of
		// precedence.
		return contract;
	}

	/**
	 * Build a strategy from an existing User Defined Strategy.
	 * 
	 * @param uds The UDS from which to create the strategy.
	 * @return The resulting strategy or null when it couldn't be created.
	 */
	public static Strategy buildStrategy(UdsRequest uds) {
		try {
			final ObjectList items = new ObjectList(2);
			Object bid = null;
			// The type is taken from the whole UDS before any leg is resolved.
			final StrategyType type = ServiceLocator.getInstance().getUserDataHandler().getStrategyType(uds);
			final ObjectListView entries = uds.getSnapshot();
			for (int i = 0; i < entries.size(); i++) {
				final Contract contract = ((UdsEntry) entries.get(i)).getInstrument();
				// Each leg goes through resolveStrategy, so options may turn into positions before
				// the strategy is built.
				items.add(resolveStrategy(contract));
			}
			final Strategy strategy = Strategies.createFromLegs(items.getView(), type, VersionBuildMode.BUILD_SPECIFIED_VERSION);
			// The leg list is released only after createFromLegs has read its view.
			items.release();
			return strategy;
		} catch (Throwable t) {
			ErrorReporter.report(t, UdsUtils.class, "UDS: create strategy from uds");
			return null;
		}
	}

	/**
	 * Build a User Defined Strategy from an existing strategy (when one of its defining formulas is
	 * available).
	 * 
	 * @param strategy The strategy from which to build the UDS.
	 * @return The resulting UDS or null when it couldn't be built.
	 */
	public static UdsRequest fromStrategy(Strategy strategy) {
		try {
			final StrategyManager manager = ServiceLocator.getInstance().getQuoteHandler().getOptions().getCache();
			ResolvedExpression formula = manager.getPrimaryFormula(strategy);
			// findQuote runs only when no formula is known. A non-null quote triggers exactly one
			// more lookup.
			if (formula == null && ServiceLocator.getInstance().getQuoteHandler().findQuote(strategy, BidAskMode.NO_BID_ASK) != null) {
				// retry once the quote has been found
				formula = manager.getPrimaryFormula(strategy);
			}
			if (formula == null) {
				final StrategyType type = strategy.getCategory();
				if (type != null && type != StrategyType.GENERIC) {
					return null;
				}
				return null;
			}
			final UdsRequest uds = new UdsRequest();
			final ObjectListView legs = strategy.getLegs();
			for (int i = 0; i < legs.size(); i++) {
				final Contract contract = ((Contract) legs.get(i));
				// The coefficient for leg i is rounded to the nearest int. Its sign gives the side
				// and its size the quantity. For example, -2.0 gives SELL 2, and 0.4 rounds to 0,
				// giving BUY with quantity 0.
				final int coefficient = (int) Math.round(formula.getCoef(i));
				final Side2 side = (coefficient >= 0 ? Side2.BUY : Side2.SELL);
				final int quantity = Math.abs(coefficient);
				uds.addEntry(new UdsEntry (contract, side, quantity));
			}
			return uds;
		} catch (Throwable t) {
			ErrorReporter.report(t, UdsUtils.class, "UDS: build uds from strategy: " + strategy);
			return null;
		}
	}

	/**
	 * Check whether the uds is already defined or requires to be defined. Uds type and side are ignored.
	 * 
	 * @param uds A user defined strategy to set.
	 * @return True if the uds is already defined, false otherwise.
	 */
	public static boolean isAlreadyDefined(final UdsRequest uds) {
		try {
			// If the build fails it returns null, the next line throws, and the catch returns
			// false.
			final Strategy strategy = buildStrategy(uds);
			// Strategies with no category or with multiple legs are never looked up and count as
			// not defined.
			if (strategy.getCategory() == null || StrategyType.hasMultipleLegs(strategy.getCategory())) {
				return false;
			}
			final ObjectList found = ServiceLocator.getInstance().getQuoteHandler().getOptions().getCache()
					.getTypedStrategies(Strategies.withType(strategy, (StrategyType) null));
			if (found == null) {
				return false;
			}
			final boolean already = found.indexOfEqual(strategy) >= 0;
			found.release();
			return already;
		} catch (Throwable t) {
			ErrorReporter.report(t, UdsUtils.class, "UDS: check if uds is already defined: " + uds);
			return false;
		}
	}

	/**
	 * Check whether the user defined strategy has been revised.
	 * 
	 * @param original The original strategy.
	 * @param revised The revised strategy.
	 * @return True if the user defined strategy has been revised, false otherwise.
	 */
	private static boolean strategiesDiffer(Contract original, Contract revised) {
		// If either contract is not a Strategy, the result is false and no notice is given.
		if (original instanceof Strategy && revised instanceof Strategy) {
			// The preferred contracts are compared, not the strategies themselves.
			final Contract first = OrderEntryUtilities.getPreferredContract(original);
			final Contract second = OrderEntryUtilities.getPreferredContract(revised);
			return !first.equals(second);
		}
		return false;
	}

	/**
	 * Notify the user the original user defined strategy has been revised to a different contract.
	 * 
	 * @param original Original user defined strategy.
	 * @param revised Revised strategy. May possibly be identical to the original strategy.
	 */
	public static void notifyRevised(Contract original, Contract revised) {
		if (!strategiesDiffer(original, revised)) {
			return;
		}
		// log information message
		OeLogger.logger.log("Initial strategy " + original.getName() + " has been revised to: " + revised.getName());
		// show pop-up notice unless configured otherwise
		if (ProductConfig.isConsoleOrServlet()) {
			return;
		}
		// Queued for the Swing thread, so the caller never waits on the pop-up.
		SwingUtils.invokeLater(new RevisionNotice(original, revised));
	}
}
