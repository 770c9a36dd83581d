/*
 * Static helpers that turn FIX order data into contracts, symbols and fills for the order entry
 * adapters. The fill helpers merge per-leg fills into one differential fill whose quantity is a
 * signed or weighted sum of the leg fill quantities. The symbol helpers work in both directions:
 * findInstrument maps an exchange symbol to a Contract, while getExchangeSymbol and
 * buildSymbolString turn a contract or multi-leg order into the text a feed expects. Before
 * formatting, they use resolveInstrument and formatStrategy to resolve options that have a
 * settlement. Routing branches on the FeedSource, with PTS, QOR and QST_FIX handled alike and RTH
 * separately. Several helpers report failures through ErrorReporter and return null or a default
 * instead of throwing.
 */
package CVS.fix.orderentry;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.CfdContract;
import CVS.contract.CfdContracts;
import CVS.contract.ComContract;
import CVS.contract.Contract;
import CVS.contract.ContractConverter;
import CVS.contract.ContractDetails;
import CVS.contract.ContractFactory;
import CVS.contract.ContractSet;
import CVS.contract.ContractType2;
import CVS.contract.CountedWrapper;
import CVS.contract.DelegatingEntry;
import CVS.contract.FxContract;
import CVS.contract.FxContractFactory;
import CVS.contract.InstrumentCache3;
import CVS.contract.ResolvedContract;
import CVS.contract.StockContractParser;
import CVS.contract.StockInstrument;
import CVS.contract.Strategies;
import CVS.contract.Strategy;
import CVS.contract.VersionBuildMode;
import CVS.contract.WeightedContract;
import CVS.r.api.SessionException;
import CVS.order.FeedSource;
import CVS.order.Side;
import CVS.r.order.MultiLegOrder;
import CVS.order.text.OrderEntryUtilities;
import CVS.quotes.BidAskMode;
import CVS.quotes.QuotesApi;
import CVS.quotes.ResolvedExpression;
import CVS.quotes.ServiceLocator;
import CVS.quotes.StrategyManager;
import CVS.dom.connection.CVSOrder;
import CVS.util.ErrorReporter;
import lombok.SneakyThrows;

import java.math.BigDecimal;

public class FixUtils {
	/**
	 * Build a differential fill for the given order
	 */
	public static FixFill buildStrategyDifferentialFill(ObjectListView fills,
			CVSOrder orderImpl) {
		// A null or empty fill list yields null, so callers must handle a missing differential
		// fill.
		if (fills == null || fills.size() == 0) {
			return null;
		}
		try {
			// The result starts from the first fill; its price is then replaced by the strategy
			// contract and its side by the order's buy/sell side.
			FixFill differentialFill = new FixFill((FixFill) fills.first());
			if (orderImpl == null) {
				return null;
			}
			if (!(orderImpl.getContract() instanceof Strategy)) {
				return null;
			}
			Strategy strategy = (Strategy) orderImpl.getContract();
			if (strategy == null) {
				return null;
			}
			differentialFill.setPrice(strategy);
			differentialFill.setSide(orderImpl.getBuySell());

			QuotesApi quoteHandler = ServiceLocator.getInstance()
					.getQuoteHandler();
			StrategyManager strategyManager = quoteHandler.getOptions()
					.getCache();
			ResolvedExpression expression = strategyManager
					.getPrimaryFormula(strategy);
			// When no primary formula is cached, a quote snapshot is requested and the cache is
			// read again. If the formula is still absent, the fill is returned with quantity NaN
			// instead of null.
			if (expression == null) {
				quoteHandler.snapshotQuote(strategy, BidAskMode.NO_BID_ASK);
				expression = strategyManager.getPrimaryFormula(strategy);
				if (expression == null) {
					differentialFill.setQuantity(Double.NaN);
					return differentialFill;
				}
			}
			// The quantity is the sum over legs of the formula coefficient at the leg's index
			// times the quantity of each fill whose price contract equals that leg. For example,
			// legs A and B with coefficients 1 and -1 and fills of 3 on A and 2 on B give 3 - 2 =
			// 1. Coefficients are looked up by leg position, so they follow the order of
			// getLegs().
			ObjectListView legs = strategy.getLegs();
			double diff = 0;
			for (int i = 0; i < legs.size(); ++i) {
				double coef = expression.getCoef(i);
				Contract leg = (Contract) legs.get(i);
				for (int fillIndex = 0; fillIndex < fills.size(); ++fillIndex) {
					if (fills.get(fillIndex) != null) {
						if (leg != null) {
							if (((FixFill) fills.get(fillIndex)).getPrice()
									.equals(leg)) {
								diff += coef
										* ((FixFill) (fills.get(fillIndex)))
												.getQuantity();
							}
						}
					}
				}
			}
			differentialFill.setQuantity(diff);
			return differentialFill;
		} catch (Exception t) {
			ErrorReporter.report(t, FixUtils.class,
					"CVSFIXUtils->buildStrategyDifferentialFill()");
			return null;
		}
	}

	/**
	 * Build synthetic differential fill for the given synthetic fills
	 */
	public static FixFill buildSynthDifferentialFill(ObjectListView fills) {
		if (fills == null || fills.size() == 0) {
			return null;
		}
		try {
			FixFill differentialFill = new FixFill((FixFill) fills.first());
			// With a single fill, the result is returned as built from that fill; only two or more
			// fills get a formula price and a net quantity.
			if (fills.size() >= 2) {
				String formula = "";
				double diff = 0;
				// Each term is the order quantity, "*" and the price contract text, signed by
				// side; the first term gets a sign only when it sells. For example, BUY 10 of A
				// followed by SELL 5 of B gives "10*A-5*B".
				for (int i = 0; i < fills.size(); ++i) {
					if (i == 0) {
						if (((FixFill) fills.first()).getSide() == Side.SELL) {
							formula += "-";
						}
					} else {
						if (((FixFill) fills.get(i)).getSide() == Side.BUY) {
							formula += "+";
						} else {
							formula += "-";
						}
					}
					formula += ((FixFill) fills.get(i)).getOrderQuantity();
					formula += "*";
					formula += ((FixFill) fills.get(i)).getPrice();
				}
				if (!formula.equals("")) {
					// The formula text is looked up through ContractFactory.findFormula, and the
					// result becomes the fill's price contract.
					differentialFill.setPrice(ContractFactory.getInstance()
							.findFormula(formula));
				}
				// The net quantity uses filled quantities, not the order quantities from the
				// formula: buys add and sells subtract, so a buy fill of 4 and a sell fill of 6
				// give -2.
				for (FixFill fill : (Iterable<FixFill>) fills) {
					if (fill.getSide().equals(Side.BUY)) {
						diff += fill.getQuantity();
					} else {
						diff -= fill.getQuantity();
					}
				}
				differentialFill.setQuantity(diff);
			}
			return differentialFill;
		} catch (Exception t) {
			ErrorReporter.report(t, FixUtils.class,
					"CVSFIXUtils->buildSynthDifferentialFill()");
			return null;
		}
	}

	/**
	 * Form a Contract from an exchange symbol
	 */
	public static Contract findInstrument(String exchSymbol, FeedSource feed) {
		Contract instr = null;
		ContractFactory factory = ContractFactory.getInstance();
		try {
			// For PTS, QOR and QST_FIX, the symbol is looked up by name and any DelegatingEntry is
			// unwrapped to its delegate. An index ComContract whose instrument trades as INDEX is
			// rebuilt from the server string instead. RTH looks the symbol up as an id, and other
			// feeds leave the result null.
			if (feed == FeedSource.PTS || feed == FeedSource.QOR
					|| feed == FeedSource.QST_FIX) {
				instr = factory.findContract(exchSymbol);
				if (instr instanceof DelegatingEntry) {
					instr = ((DelegatingEntry) instr).getDelegate();
				}
				if (factory.isIndex(instr) && instr instanceof ComContract) {
					if (ContractConverter
							.tradingTypeOf(instr.getInstrument()) == ContractType2.INDEX) {
						instr = ContractConverter
								.fromServerString(exchSymbol);
					}
				}
			} else if (feed == FeedSource.RTH) {
				instr = factory.findContractById(exchSymbol);
			}
		} catch (Exception e) {
			// On an exception, the error is reported and whatever instr held at that point is
			// returned, possibly null.
			ErrorReporter.report(e, FixUtils.class);
		}
		return instr;
	}

	/**
	 * collect Contract object set into a string
	 */
	static String buildSymbolString(MultiLegOrder legs, FeedSource feed) {
		String formulaString;
		// More than one leg yields a signed formula from formatLegs; a single leg uses the
		// exchange symbol of the current leg's security.
		if (legs.getLegCount() > 1) {
			formulaString = formatLegs(legs);
		} else {
			formulaString = getExchangeSymbol(legs.getCurrentLegSecurity(),
					feed);
		}
		return formulaString;
	}

	@SneakyThrows
	static String getExchangeSymbol(Contract instrument, FeedSource feed) {
		if (instrument == null) {
			throw new SessionException(null, feed, null,
					"Incorrect instrument");
		}
		ContractFactory factory = ContractFactory.getInstance();
		// Options are resolved before the strategy check, and strategies are rebuilt with resolved
		// legs, so the symbol reflects resolved contracts.
		if (factory.isOption(instrument)) {
			instrument = resolveInstrument(instrument);
		}
		if (factory.isStrategy(instrument)) {
			instrument = formatStrategy(factory.asStrategy(instrument));
		}
		String symbol = null;
		// PTS-family feeds resolve the tradable contract and use the matching GUI or server-string
		// formatter for equities, rates, spreads and INDEX-type index ComContracts. Anything else
		// falls through to the contract name, with a CountedWrapper normalized first.
		if (feed == FeedSource.PTS || feed == FeedSource.QOR
				|| feed == FeedSource.QST_FIX) {
			if (factory.isEquity(instrument)) {
				StockInstrument si = (StockInstrument) OrderEntryUtilities
						.resolveTradableContract(instrument);
				return StockContractParser.formatGuiString(si);
			} else if (factory.isRate(instrument)) {
				FxContract fxInstr = (FxContract) OrderEntryUtilities
						.resolveTradableContract(instrument);
				return FxContractFactory.toGuiString(fxInstr);
			} else if (factory.isSpread(instrument)) {
				CfdContract cfdInstr = (CfdContract) OrderEntryUtilities
						.resolveTradableContract(instrument);
				return CfdContracts.toGuiString(cfdInstr);
			} else if (factory.isIndex(instrument)
					&& instrument instanceof ComContract) {
				if (ContractConverter
						.tradingTypeOf(instrument.getInstrument()) == ContractType2.INDEX) {
					return ContractConverter
							.toServerString((ComContract) instrument);
				}
			}
			if (instrument != null && instrument instanceof CountedWrapper) {
				instrument = factory.normalize(instrument);
			}
			return instrument == null ? "" : instrument.getName();
		} else if (feed == FeedSource.RTH) {
			// RTH uses the dotted stock format for equities and the display name for everything
			// else; feeds other than these return null.
			if (factory.isEquity(instrument)) {
				symbol = StockContractParser
						.formatDotted((StockInstrument) instrument);
			} else {
				symbol = instrument.getDisplayName();
			}
			return symbol;
		}
		return null;
	}

	/**
	 * Resolve an instrument
	 */
	public static Contract resolveInstrument(Contract instrument) {
		// Delegates to the resolver held by the service locator's contracts handler.
		return ServiceLocator.getInstance().getContractsHandler()
				.getResolver().resolve(instrument);
	}

	/**
	 * Get formatted strategy with resolved options
	 */
	public static Strategy formatStrategy(Strategy strategy) {
		// Bundles are returned unchanged. Equity option strategies and other strategies are
		// rebuilt only when some contract needed resolving; otherwise the same object comes back.
		// Any Throwable is reported, and the strategy as assigned so far is returned.
		try {
			if (Strategies.isBundle(strategy)) {
			} else if (Strategies.isEquityOption(strategy)) {
				ResolvedContract iStrategy = (ResolvedContract) strategy;
				ContractFactory factory = ContractFactory.getInstance();
				// The first contract is resolved when it is an option with a settlement, or
				// formatted recursively when it is itself a strategy. A change to the first
				// contract alone is enough to force a rebuild.
				Contract first = iStrategy.getFirst();
				Contract formattedFirst = first;
				if (factory.isOption(first)
						&& factory.asOption(first).getSettlement() != null) {
					formattedFirst = resolveInstrument(first);
				}
				if (factory.isStrategy(first)) {
					formattedFirst = formatStrategy(factory.asStrategy(first));
				}
				boolean copyNeeded = formattedFirst != first;
				ObjectListView legs = iStrategy.getSource().getItems();
				@SuppressWarnings("unchecked")
				final ObjectList formattedLegs = new ObjectList(legs.size());
				for (int i = 0; i < legs.size(); ++i) {
					// Each option leg with a settlement is replaced by a WeightedContract around
					// the resolved option, keeping its weight and rank.
					WeightedContract leg = (WeightedContract) legs.get(i);
					if (factory.isOption(leg.getContract())) {
						ContractDetails comLeg = factory.asOption(leg
								.getContract());
						if (comLeg.getSettlement() != null) {
							Contract resolvedLeg = resolveInstrument((Contract) comLeg);
							leg = new WeightedContract(resolvedLeg,
									leg.getWeight(), leg.getRank());
							copyNeeded = true;
						}
					}
					formattedLegs.add(leg);
				}
				if (copyNeeded) {
					// The combo is rebuilt with the same category from the formatted first
					// contract and the formatted legs.
					strategy = Strategies.createOptionCombo(formattedFirst,
							new ContractSet(formattedLegs.getView()), iStrategy
									.getCategory());
				}
				formattedLegs.release();
			} else {
				// Other strategies work on plain leg contracts; resolving any leg triggers a
				// rebuild via createFromLegs with BUILD_SPECIFIED_VERSION.
				ContractFactory factory = ContractFactory.getInstance();
				boolean formulaNeeded = false;
				ObjectListView legs = strategy.getLegs();
				@SuppressWarnings("unchecked")
				final ObjectList formattedLegs = new ObjectList(legs.size());
				for (int i = 0; i < legs.size(); ++i) {
					Contract leg = (Contract) legs.get(i);
					if (factory.isOption(leg)
							&& factory.asOption(leg).getSettlement() != null) {
						leg = resolveInstrument(leg);
						formulaNeeded = true;
					}
					formattedLegs.add(leg);
				}
				if (formulaNeeded) {
					strategy = Strategies.createFromLegs(
							formattedLegs.getView(), strategy.getCategory(),
							VersionBuildMode.BUILD_SPECIFIED_VERSION);
				}
				formattedLegs.release();
			}
		} catch (Throwable t) {
			ErrorReporter.report(t, FixUtils.class,
					"FIX - format strategy: " + strategy);
		}
		return strategy;
	}

	/**
	 * Each leg becomes a sign, its quantity, "*" and its security, and the first term carries a
	 * sign too, as in "+2*X-1*Y".
	 */
	static String formatLegs(MultiLegOrder legs) {
		String formula = "";
		for (int i = 0; i < legs.getLegCount(); ++i) {
			if (legs.getLegInstrument(i).equals(Side.BUY)) {
				formula += "+";
			} else {
				formula += "-";
			}
			formula += legs.getLegQuantity(i);
			formula += "*";
			formula += legs.getLegSecurity(i);
		}
		return formula;
	}

	/**
	 * Returns ' ' when no override applies; otherwise it returns the instrument's PFI flag.
	 */
	public static char getPriceFormatOverride(double px, Contract instr) {
		char ret = ' ';
		try {
			if (instr == null) {
				return ret;
			}

			// strategies get no PFI suffix
			if (instr instanceof Strategy) {
				return ret;
			}

			double tickSize = instr.getTickSize();
			// The price and tick size pass through their decimal string forms so the remainder is
			// exact. With a tick of 0.25, a price of 1.25 leaves 0 and needs no override, while
			// 1.3 leaves 0.05. A zero tick size makes remainder throw ArithmeticException, which
			// is caught and yields ' '.
			int compareZero = new BigDecimal(String.valueOf(px)).remainder(new BigDecimal(String.valueOf(tickSize))).compareTo(BigDecimal.ZERO);

			if (compareZero == 0) {
				return ret;
			}

			// An off-tick price takes the cached PFI flag only when the flag is set and differs
			// from the instrument's own price symbol; a matching flag falls through to ' '.
			char pfi = InstrumentCache3.getPfiFlag(instr.getInstrument());

			if (pfi == ' ') {
				return pfi;
			}

			if (pfi != instr.getPriceSymbol()) {
				return pfi;
			}
		} catch (Throwable t) {
			ErrorReporter.report(t, FixUtils.class,
					"CVSFIXUtils.overridePFI(" + px + ", " + instr + ") exception");
		}
		return ret;
	}
}
