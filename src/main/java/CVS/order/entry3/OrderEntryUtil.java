package CVS.order.entry3;

import CVS.ProductConfig;
import CVS.collections.NullSafeHashtable;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.FormulaInstrument;
import CVS.contract.ContractDetails;
import CVS.contract.PriceCodec;
import CVS.contract.PriceTicks;
import CVS.contract.Security;
import CVS.contract.Strategy;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntrySettings;
import CVS.orderentry.OrderTicket;
import CVS.orderentry.OrderTicketField;
import CVS.orderentry.SecurityCache;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.AccountGroup2;
import CVS.dom.connection.CVSOrder;
import CVS.order.FeedSource;
import CVS.order.OrderFeature;
import CVS.order.OrderType;
import CVS.order.Side;
import CVS.order.text.OrderEntryUtilities;
import CVS.r.order.MultiLegOrder;
import CVS.quotes.BidAskMode;
import CVS.quotes.QuoteModel;
import CVS.quotes.ServerAPI;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;
import CVS.util.SwingUtils;

import java.util.Iterator;

/**
 * Static helpers that check order tickets against quotes and resolved contracts, and derive price
 * format indicators and tick sizes. Most methods catch every Throwable and return a fixed
 * fallback, so callers never see an exception.
 */
@SuppressWarnings("rawtypes")
public class OrderEntryUtil {
	
	/** Private constructor */
	private OrderEntryUtil() {
		super();
	}
	
	/** Returns true if all leg securities are priced contracts. */
	public static boolean hasPricedLegs(final MultiLegOrder ticket) {
		// Any throw counts as unpriced. An order with zero legs passes.
		try {
			for (int i = 0; i < ticket.getLegCount(); i++) {
				Contract contract = ticket.getLegSecurity(i);
				if (contract == null) {
					return false;
				}
				final SecurityCache cache = SecurityCache.getInstance();
				if (cache.isKnown(contract)) {
					contract = cache.resolve(contract);
					if (contract == null) {
						return false;
					}
				}
				// A kind of 0 means the cache could not classify the contract. This is checked
				// even when resolve was not attempted.
				if (cache.getKind(contract) == 0) {
					return false;	// contract didn't resolve
				}
			}
			return true;
		} catch (Throwable thr) {
			ErrorReporter.report(thr, OrderEntryUtil.class);
			return false;
		}
	}
	
	/**
	* Returns true if all leg securities have some sort of data quote, or if the ticket has an ENLT account.
	* This method uses the parameter cache to minimize recalculations.
	*/
	@SuppressWarnings("deprecation")
	public static boolean hasQuotedLegs(final MultiLegOrder ticket, final NullSafeHashtable cache) {
		try {
			// ENLT accounts skip the quote check entirely, even for null or unresolved legs.
			if(ticket.hasAccount(OrderFeature.ENLT)) {
				return true;
			}
			for (int i = 0; i < ticket.getLegCount(); i++) {
				Contract contract = ticket.getLegSecurity(i);
				if (contract == null) {
					return false;
				}
				final ContractFactory cf = ContractFactory.getInstance();
				if (cf.canResolve(contract)) {
					contract = cf.normalize(contract);
					if (contract == null) {
						return false;
					}
				}
				if (cf.getTypeCode(contract) == 0) {
					return false;
				}
				// The cache is shared across tickets by validateTickets, so a contract appearing
				// on several tickets is fetched once. A null from get is treated as a miss, so a
				// contract with no quote is requested again each time.
				QuoteModel quote = (QuoteModel) cache.get(contract);
				if (quote == null) {
					quote = ServerAPI.getInstance().getQuoteHandler().findQuote(contract, BidAskMode.TOP_BID_ASK);
					cache.put(contract, quote);
				}
				if (quote == null) {
					return false;
				}
				// Check a price is available at the buy/sell side for that leg
				final Side side = ticket.getLegInstrument(i);
				if (
					(
						(Side.BUY == side) ? 
						Double.isNaN(quote.getValueFor("ak")) :
					        ((Side.SELL == side) ?
						 Double.isNaN(quote.getValueFor("bd")) :
					         true)
					) &&
					Double.isNaN(quote.getValueFor("ls")) &&
					Double.isNaN(quote.getValueFor("st")))
				{
					return false;
				}
			}
			return true;
		} catch (Throwable thr) {
			ErrorReporter.report(thr, OrderEntryUtil.class);
			return false;
		}
	}
	
	/**
	* Returns the formatted strike of the first option leg that is unquoted, or null if all option legs are quoted.
	*/
	@SuppressWarnings("deprecation")
	public static String getUnquotedLegPrice(final MultiLegOrder ticket) {
		try {
			for (int i = 0; i < ticket.getLegCount(); i++) {
				// A NaN strike marks a non-option leg, which is skipped.
				final double strike = OrderEntryUtilities.getOptionStrike(ticket.getLegSecurity(i));
				if (!Double.isNaN(strike)) {
					Contract contract = ticket.getLegSecurity(i);
					if (contract != null) {
						final ContractFactory cf = ContractFactory.getInstance();
						if (cf.canResolve(contract)) {
							contract = cf.normalize(contract);
							// A leg that cannot be normalized is skipped rather than reported as
							// unquoted.
							if (contract == null) {
								continue;
							}
						}
						// A failed quote lookup is reported and the loop moves on to the next leg.
						try {
							if (ServerAPI.getInstance().getQuoteHandler().findQuote(contract, BidAskMode.NO_BID_ASK) == null) {
								return PriceCodec.formatValue(contract.getInstrument().getSpreadCode(), strike);
							}
						} catch (Throwable thr) {
							ErrorReporter.report(thr, OrderEntryUtil.class);
						}
					}
				}
			}
			return null;
		} catch (Throwable thr) {
			ErrorReporter.report(thr, OrderEntryUtil.class);
			return null;
		}
	}
	
	/** 
	 * Determine if the leg price of a single leg option order lies within a valid tolerance of the current quotes.
	 * If BUY: price should be not more than (100 + tolerance)% of either of ask, last sale, settlement, and prior settlement.
	 * If SELL: price should be not less than (100 - tolerance)% of either of bid, last sale, settlement, and prior settlement.
	 * @return true if the price is not crossing the market, false otherwise
	 */
	public static boolean isWithinSingleLegRange(final MultiLegOrder ticket) {
		// The option case is handled here and non-options in isWithinPriceBand. For the same
		// ticket, exactly one of the two does the tolerance check.
		if (ticket.getLegCount() != 1) {
			return true;
		} else if (!((ticket.getCurrentLegSecurity()) instanceof ContractDetails)) {
			return true;	// not an option leg; check isWithinPriceBand()
		} else if (!OrderEntryUtilities.isLimitType(ticket.getRouting())) {
			return true;	// not a limit type
		}
		try {
			Contract contract = ticket.getCurrentLegSecurity();
			if (contract == null) {
				return true;	// have partial order entry entry
			}
			final ContractFactory cf = ContractFactory.getInstance();
			if (cf.canResolve(contract)) {
				contract = cf.normalize(contract);
			}
			if (contract == null) {
				return true;	// have partial order entry entry
			} else if (cf.getTypeCode(contract) == 0) {
				return false;	// contract didn't resolve
			} else if (ticket.hasAccount(OrderFeature.ENLT)) {
				return true;	// ENLT ignores these checks
			}
			
			final int tolerance = getTolerance(ticket);
			return isWithinTolerance(contract, ticket.getCurrentLegInstrument(), ticket.getPrice(), tolerance);
		} catch (Throwable thr) {
			ErrorReporter.report(thr, OrderEntryUtil.class);
			return true;
		}
	}
	
	/** 
	 * Determine if the leg price of a single leg product lies within the valid price range.
	 * If BUY: price should be not more than (100 + tolerance)% of either of ask, last sale, settlement, and
	 * prior settlement.
	 * If SELL: price should be not less than (100 - tolerance)% of either of bid, last sale, settlement, and
	 * prior settlement.
	 * @return true if the price is not crossing the market, false otherwise
	 */
	public static boolean isWithinPriceBand(final MultiLegOrder ticket) {
		if (ticket.getLegCount() != 1) {
			return true;
		} else if (!OrderEntryUtilities.isLimitType(ticket.getRouting())) {
			return true;		// not a limit type
		} else if ((ticket.getCurrentLegSecurity()) instanceof ContractDetails) {
			return true;		// an option leg; check isWithinSingleLegRange()
		}
		try {
		    Contract contract = ticket.getCurrentLegSecurity();
			if (contract == null) {
				return true;	// have partial order entry entry
			}
			final ContractFactory cf = ContractFactory.getInstance();
			if (cf.canResolve(contract)) {
				contract = cf.normalize(contract);
			}
			if (contract == null) {
				return true;	// have partial order entry entry
			} else if (cf.getTypeCode(contract) == 0) {
				return false;	// contract didn't resolve
			} else if (OrderEntryUtilities.isHodLodOrQorMoc(ticket.getRouting(), 
					OrderEntryAPI.getInstance().getAccountForRef(ticket.getPricing()))) {
				return true;	// HOD LOD orders by pass these checks
			} else if (ticket.hasAccount(OrderFeature.ENLT)) {
				return true;	// ENLT ignores these checks
			}
			
			final int tolerance = getTolerance(ticket);
			return isWithinTolerance(contract, ticket.getCurrentLegInstrument(), ticket.getPrice(), tolerance);

		} catch (Throwable thr) {
			ErrorReporter.report(thr, OrderEntryUtil.class);
			return true;
		}
	}
	
	/**
	* Return true if the order price is within tolerance percent of the market price,
	* or the price is within +/- tolerance ticks of the market
	*/
	private static boolean isWithinTolerance(final Contract contract, final Side side, final double orderPrice, final int tolerance) {
		int pctTolerance = tolerance;
		int absTolerance = tolerance;
		final QuoteModel quote = ServerAPI.getInstance().getQuoteHandler().findQuote(contract, BidAskMode.TOP_BID_ASK);
		if (quote == null) {
			return true;
		}
		
		final double tickSize = contract.getTickSize();
		double marketPrice = Double.NaN;
		
		if (Side.BUY == side) {
			marketPrice = quote.getValueFor("ak");
		} else if (Side.SELL == side) {
			marketPrice = quote.getValueFor("bd");
		}
		if (Double.isNaN(marketPrice)) {
			marketPrice = quote.getValueFor("ls");
		}
		if (Double.isNaN(marketPrice)) {
			marketPrice = quote.getValueFor("st");
		}
		if (Double.isNaN(marketPrice)) {
			marketPrice = quote.getValueFor("ps");
		}
		if (Double.isNaN(marketPrice)) {
			return true;
		}
		
		// check for % diff between order price and market price
		if (Math.abs(orderPrice / marketPrice * 100.0 - 100.0) <= pctTolerance) {
			return true;
		}
		// check for tick difference between order price and market price
		if (Math.abs((orderPrice - marketPrice) / tickSize) <= absTolerance) {
			return true;
		}
		return false;
	}
	
	/**
	* Return the tolerance limit for the specified order.
	*/
	public static int getTolerance(final MultiLegOrder ticket) {
		// The ticket does not affect the value. Every ticket gets the same global threshold.
		return OrderEntrySettings.getInstance().getPriceChangeThreshold();
	}
	
	/**
	* Make sure the tickets' leg securities resolve; on init, also confirm unquoted legs with the user.
	*/
	@SuppressWarnings("deprecation")
	public static boolean validateTickets(final ObjectListView alist, final boolean init) {
		// Quote cache for hasQuotedLegs, scoped to this one validation pass.
		final NullSafeHashtable cache = new NullSafeHashtable();
		for (Iterator it = alist.iterator(); it.hasNext(); ) {
			final MultiLegOrder ticket = (MultiLegOrder) it.next();
			// Only on init are dialogs shown and unquoted strikes or legs checked. Otherwise only
			// resolution is checked.
			if (init) {
				final String invalidStrike = getUnquotedLegPrice(ticket); 
				
				if (invalidStrike != null) {
					final ConfirmationHolder holder = new ConfirmationHolder();
					// Blocks until the user answers on the event thread. The holder carries the
					// answer back.
					SwingUtils.invokeAndWait(new InvalidStrikeTask(invalidStrike, holder));
					
					if (!holder.confirmed) {
						return false;
					}
					// After the user confirms, this ticket still gets the resolution check.
				}
			}
			if (!OrderEntryUtil.hasPricedLegs(ticket)) {	// some securities couldn't resolve
				if (init) {
					// invokeLater, since no answer is needed. The method returns false
					// immediately.
					SwingUtils.invokeLater(new ContractErrorAlert());
				}
				return false;
			} else if (init && !hasQuotedLegs(ticket, cache)) {	// this can take a while!
				final ConfirmationHolder holder = new ConfirmationHolder();
				SwingUtils.invokeAndWait(new NoLastTradeWarning(holder));
				
				if (!holder.confirmed) {
					return false;
				}
				break;
			}
		}
		return true;
	}
	
	/**
	 * Retrieve given default value if a <tt>NaN</tt> value is obtained.
	 */
	public static double defaultIfNaN(final Contract contract, final Side side,
									  final double value, final double dflt) {
		if (Double.isNaN(value)) {
			return dflt;
		} else {
			return value;
		}
	}
	
	/**
	 * Collect feed sources from the account, or from all accounts in the specified AccountGroup2.
	 * Duplicates are removed.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static ObjectListView collectTickets(final AccountDescription account) {
		// An empty list is returned for a null account or on any error. On error, entries added
		// before the throw are kept.
		final ObjectList tickets = new ObjectList();
		if (account == null) {
			return tickets.getView();
		}
		try {
			// A non-null settings object takes precedence, even on an AccountGroup2. No duplicate
			// check is needed for the single entry.
			if (account.getSettings() != null) {	// for Account
				tickets.add(account.getSettings().getMode());
			} else if (account instanceof AccountGroup2) {
				for (Iterator it = ((AccountGroup2) account).getAccountList().iterator(); it.hasNext(); ) {
					final AccountDescription acc = (AccountDescription) it.next();
					// Each member is assumed to have settings. A null here throws and is reported,
					// ending collection early.
					final FeedSource feedSource = acc.getSettings().getMode();
					if (tickets.indexOf(feedSource) < 0) {
						tickets.add(feedSource);
					}
				}
			}
		} catch (Throwable thr) {
			ErrorReporter.report(thr, OrderEntryUtil.class);
		}
		return tickets.getView();
	}
	
	/**
	* Returns true if the entry represents a pair of a CL and ERB/EHO contract.
	*/
	public static boolean isEhoEclPairEntry(final OrderTicket overlay) {
		try {
			// The match is on lowercase prefixes of the contract text and is order-insensitive. A
			// null field throws and yields false without a report.
			if (overlay.entryCount() != 2) {
				return false;
			} else {
				final String one = overlay.getEntryField(0, OrderTicketField.CONTRACT).toLowerCase();
				final String two = overlay.getEntryField(1, OrderTicketField.CONTRACT).toLowerCase();
				if (((one.startsWith("eho") || one.startsWith("erb")) && two.startsWith("ecl"))) {
					return true;
				} else if ((one.startsWith("ecl") && (two.startsWith("eho") || two.startsWith("erb")))) {
					return true;
				} else {
					return false;
				}
			}
		} catch (Throwable thr) {
			return false;
		}
	}
	
	/**
	* Returns true if the ticket contains a pair of a CL and ERB/EHO contract.
	*/
	public static boolean isEhoEclPair(final MultiLegOrder ticket) {
		try {
			if (ticket.getLegCount() != 2) {
				return false;
			} else {
				final Contract c1 = ticket.getLegSecurity(0);
				final Contract c2 = ticket.getLegSecurity(1);
				if (c1 == null || c2 == null) {
					return false;
				}
				final Security s1 = c1.getInstrument();
				final Security s2 = c2.getInstrument();
				// Exact product codes are compared case-insensitively, in either leg order.
				if ((s1.getCode().equalsIgnoreCase("eho") || s1.getCode().equalsIgnoreCase("erb")) && (s2.getCode().equalsIgnoreCase("ecl"))) {
					return true;
				} else if ((s1.getCode().equalsIgnoreCase("ecl") && (s2.getCode().equalsIgnoreCase("eho") || s2.getCode().equalsIgnoreCase("erb")))) {
					return true;
				} else {
					return false;
				}
			}
		} catch (Throwable thr) {
			return false;
		}
	}
	
	/**
	* Returns true if this is an eho / ecl pair 
	*/
	public static boolean isEhoEclPairOrder(final CVSOrder order) {
		try {
			if (order.getLegCount() != 2) {
				return false;
			} else {
				final Contract c1 = order.getContract(0);
				final Contract c2 = order.getContract(1);
				if (c1 == null || c2 == null) {
					return false;
				}
				final Security s1 = c1.getInstrument();
				final Security s2 = c2.getInstrument();
				if ((s1.getCode().equalsIgnoreCase("eho") || s1.getCode().equalsIgnoreCase("erb")) && (s2.getCode().equalsIgnoreCase("ecl"))) {
					return true;
				} else if ((s1.getCode().equalsIgnoreCase("ecl") && (s2.getCode().equalsIgnoreCase("eho") || s2.getCode().equalsIgnoreCase("erb")))) {
					return true;
				} else {
					return false;
				}
			}
		} catch (Throwable thr) {
			return false;
		}
	}
	
	/**
	* Returns the price format indicator for the order entry (vertical spread, etc.)
	*/
	@SuppressWarnings("deprecation")
	public static char getEntryPfi(final OrderTicket overlay) {
		try {
			/* check for strategy created from entry */
			final Strategy strat = buildStrategyFromEntry(overlay);
			if (strat != null) {
				return strat.getPriceSymbol();
			}
			int idx = overlay.getSelectedIndex();
			/* check for EHO_ECL order over 2 entries */
			if (isEhoEclPairEntry(overlay)) {
				final String contractTxt1 = overlay.getEntryField(0, OrderTicketField.CONTRACT);
				if (contractTxt1 == null) {
					return ' ';
				}
				final String chkStr = contractTxt1.toLowerCase();
				final Contract c1 = ContractFactory.getInstance().findContract(chkStr);
				if (c1 == null) {
					return ' ';
				}
				// For an EHO/ECL pair, the ecl entry determines the format. If entry 0 is not ecl,
				// entry 1 is used.
				if (c1.getInstrument().getCode().equalsIgnoreCase("ecl")) {
					idx = 0;
				} else {
					idx = 1;
				}
			}
			final String contractTxt = overlay.getEntryField(idx, OrderTicketField.CONTRACT);
			if (contractTxt == null) {
				return ' ';
			}
			final String chkStr = contractTxt.toLowerCase();
			if (chkStr == null) {
				return ' ';
			}
			final Contract contract = ContractFactory.getInstance().findContract(chkStr);
			if (contract == null) {
				return ' ';
			}
			// A non-blank strike means an option entry, which uses the yield code instead of the
			// price symbol.
			final boolean rate = ((overlay.getEntryField(idx, OrderTicketField.STRIKE) != null) && (overlay.getEntryField(idx, OrderTicketField.STRIKE).trim().length() > 0));
			return ((rate) ?
				contract.getInstrument().getYieldCode() :
				contract.getPriceSymbol());
		} catch (Throwable thr) {
			ErrorReporter.report(thr, OrderEntryUtil.class);
		}
		return ' ';
	}
	
	@SuppressWarnings("deprecation")
	public static char getLegPfi(final int legIndex, final OrderTicket overlay) {
		try {
			final String contractTxt = overlay.getEntryField(legIndex, OrderTicketField.CONTRACT);
			if (contractTxt == null) {
				return ' ';
			}
			final String chkStr = contractTxt.toLowerCase();
			if (chkStr == null) {
				return ' ';
			}
			final Contract contract = ContractFactory.getInstance().findContract(chkStr);
			if (contract == null) {
				return ' ';
			}
			final boolean rate = ((overlay.getEntryField(legIndex, OrderTicketField.STRIKE) != null) &&
				(overlay.getEntryField(legIndex, OrderTicketField.STRIKE).trim().length() > 0));
			return ((rate) ?
				contract.getInstrument().getYieldCode() :
				contract.getPriceSymbol());
		} catch (Throwable thr) {
			ErrorReporter.report(thr, OrderEntryUtil.class,
				"Exception for CVSOrderEntryTool.getPFI from EntryBuilder for legIndex " + legIndex);
		}	
		return ' ';
	}
	
	/**
	* Attempts to formulate a strategy from the order instruments.
	*/
	@SuppressWarnings("deprecation")
	private static Strategy buildStrategyFromTicket(final MultiLegOrder ticket) {
		try {
			// The strategy key is the leg names joined by ":", e.g. "A:B:C". A null leg aborts
			// with no strategy.
			if (ticket.getLegCount() < 2) {
				return null;
			}
			final StringBuilder buf = new StringBuilder();
			for (int i = 0; i < ticket.getLegCount(); i++) {
				if (i > 0) {
					buf.append(":");
				}
				final Contract c = ticket.getLegSecurity(i);
				if (c == null) {
					return null;
				}
				buf.append(c.getName());
			}
			final ContractFactory cf = ContractFactory.getInstance();
			return cf.findStrategy(buf.toString());
		} catch (Throwable thr) {
			ErrorReporter.report(thr, OrderEntryUtil.class, "create strategy from entry");
		}
		return null;
	}
	
	/** Attempts to formulate a strategy from the order instruments. */
	@SuppressWarnings("deprecation")
	private static Strategy buildStrategyFromOrder(final CVSOrder order) {
		try {
			// Unlike the ticket version, a null contract leaves an empty segment, e.g. "A::C", and
			// the lookup still runs.
			if (order.getLegCount() < 2) {
				return null;
			}
			final StringBuilder buf = new StringBuilder();
			for (int i = 0; i < order.getLegCount(); i++) {
				if (i > 0) {
					buf.append(":");
				}
				final Contract c = order.getContract(i);
				if (c != null) {
					buf.append(c.getName());
				}
			}
			final ContractFactory cf = ContractFactory.getInstance();
			return cf.findStrategy(buf.toString());
		} catch (Throwable thr) {
			ErrorReporter.report(thr, OrderEntryUtil.class, "create strategy from entry");
		}
		return null;
	}
	/**
	* Attempts to formulate a strategy from the entry instruments.
	*/
	private static Strategy buildStrategyFromEntry(final OrderTicket entry) {
		try {
			if (entry.entryCount() < 2) {
				return null;
			}
			final StringBuilder buf = new StringBuilder();
			for (int i = 0; i < entry.entryCount(); i++) {
				if (i > 0) {
					buf.append(":");
				}
				// Put/call and strike are appended only when both are non-empty, e.g. "A" + "C" +
				// "100" gives "AC100". A null contract text is appended as the text "null".
				buf.append(entry.getEntryField(i, OrderTicketField.CONTRACT));
				final String optionType = entry.getEntryField(i, OrderTicketField.PUT_CALL);
				final String strike = entry.getEntryField(i, OrderTicketField.STRIKE);
				if (strike != null && optionType != null && strike.length() > 0 && optionType.length() > 0) {
					buf.append(optionType);
					buf.append(strike);
				}
			}
			final ContractFactory cf = ContractFactory.getInstance();
			return cf.findStrategy(buf.toString());
		} catch (Throwable thr) {
			ErrorReporter.report(thr, OrderEntryUtil.class, "create strategy from entry");
		}
		return null;
	}
	
	/**
	* Returns the price format indicator for an order
	*/
	@SuppressWarnings("deprecation")
	public static char getTicketPfi(final MultiLegOrder ticket) {
		// An order with no legs has no indicator.
		if (ticket.getLegCount() < 1) {
			return ' ';
		}
		try {
			/* check for strategy created from entry */
			final Strategy strat = buildStrategyFromTicket(ticket);
			if (strat != null) {
				return strat.getPriceSymbol();
			}
			int idx = ticket.getCurrentLeg();
			if (isEhoEclPair(ticket)) {	// eho / ecl order
				// The ecl leg determines the format. If leg 0 is not ecl, leg 1 is used.
				if (ticket.getLegSecurity(0) != null &&
						ticket.getLegSecurity(0).getInstrument().getCode().equalsIgnoreCase("ecl")) {
					idx = 0;
				} else {
					idx = 1;
				}
			}
			final Contract contract = ticket.getLegSecurity(idx);
			if (contract == null) {
				return ' ';
			}
			return ((contract instanceof ContractDetails) ?
				contract.getInstrument().getYieldCode() :
				contract.getPriceSymbol());
		} catch (Throwable thr) {
			ErrorReporter.report(thr, OrderEntryUtil.class);
		}
		return ' ';
	}
	
	public static char getLegPfiFromTicket(final int legIndex, final MultiLegOrder ticket) {
		if (ticket.getLegCount() < 1) {
			return ' ';
		}
		try {
			final Contract contract = ticket.getLegSecurity(legIndex);
			if (contract == null) {
				return ' ';
			}
			return ((contract instanceof ContractDetails) ?
				contract.getInstrument().getYieldCode() :	// yPfi
				contract.getPriceSymbol());
		} catch (Throwable thr) {
			ErrorReporter.report(thr, OrderEntryUtil.class,
				"Exception for CVSOrderEntryTool.getPFI for legIndex " + legIndex +
				" from ticket " + ticket);
		}
		return ' ';
	}
	
	/*** Attempts to determine the price format indicator order based on instruments. */
	public static char getOrderPfi(final CVSOrder order) {
		try {
			final Strategy strat = buildStrategyFromOrder(order);
			if (strat != null) {
				return strat.getPriceSymbol();
			}
			if (isEhoEclPairOrder(order)) {
				final Contract c1 = order.getContract(0);
				final Contract c2 = order.getContract(1);
				// When neither leg resolves as ecl, leg 1's symbol is used, or a blank if it is
				// null.
				if (c1 != null &&  c1.getInstrument().getCode().equalsIgnoreCase("ecl")) {
					return c1.getPriceSymbol();
				} else {
					return c2 != null ? c2.getPriceSymbol() : ' ';
				}
			} else {
				if (order.getContract() == null) {
					return ' ';
				}
				return order.getContract().getPriceSymbol();
			}
		} catch (Throwable thr) {
			ErrorReporter.report(thr, OrderEntryUtil.class);
		}
		return ' ';
	}
	
	/** Returns the tick size for a strategy or single leg security. */
	@SuppressWarnings("deprecation")
	public static double getEntryPrice(final OrderTicket entry) {
		try {
			final Strategy strat = buildStrategyFromEntry(entry);
			
			if (strat != null) {
				return strat.getTickSize();
			} else if (entry.entryCount() == 1) {	// not just get tick size
				final String contractTxt = entry.getEntryField(0, OrderTicketField.CONTRACT);
				if (contractTxt == null) {
					return Double.NaN;
				}
				final String chkStr = contractTxt.toLowerCase();
				if (chkStr == null) {
					return Double.NaN;
				}
				final Contract contract = ContractFactory.getInstance().findContract(chkStr);
				if (contract == null) {
					return Double.NaN;
				} 
				final boolean rate = ((entry.getEntryField(0, OrderTicketField.STRIKE) != null) &&
					(entry.getEntryField(0, OrderTicketField.STRIKE).trim().length() > 0));
				if (rate) {
					return contract.getInstrument().getYieldValue();	// yPfi, yValue
				}
				// Variable tick sizes depend on price. The order is: the entered price, then the
				// side's reference price (B uses ask, S uses bid), then the last reference price.
				if (PriceTicks.hasTickSizes(contract)) {
					double prc = Double.NaN;
					final String priceStr = entry.getEntryField(0, OrderTicketField.PRICE);
					if (priceStr != null && !priceStr.isEmpty()) {
						prc = PriceCodec.parseValue(contract.getPriceSymbol(), priceStr);
					}
					if (Double.isNaN(prc)) {
						final String side = entry.getEntryField(0, OrderTicketField.BUY_SELL);
						
						if (side != null) {
							if (side.equals("B")) {
								prc = PriceTicks.getAskReferencePrice(contract);
							} else if (side.equals("S")) {
								prc = PriceTicks.getBidReferencePrice(contract);
							}
						}
						if (Double.isNaN(prc)) {
							prc = PriceTicks.getLastReferencePrice(contract);
						}
					}
					
					return PriceTicks.getTickSize(contract, prc);
				} else {
					return contract.getTickSize();
				}
			} else {		// if there are multiple legs just get the "standard" tick size
				// Multiple entries with no strategy use the unit of the entry's price format
				// indicator.
				return PriceCodec.getUnit(getEntryPfi(entry));
			}
		} catch (Throwable thr) {
			ErrorReporter.report(thr, OrderEntryUtil.class);
		}
		return Double.NaN;
	}
	
	/**
	 * Same rules as getEntryPrice, applied to a ticket. An options leg yields the yield value.
	 */
	public static double getTicketPrice(final MultiLegOrder ticket) {
		try {
			final Strategy strat = buildStrategyFromTicket(ticket);
			if (strat != null) {
				return strat.getTickSize();
			} else if (ticket.getLegCount() == 1) { //not just get tick size
				final Contract contract = ticket.getCurrentLegSecurity();
				if (contract == null) {
					return Double.NaN;
				} else if (contract instanceof ContractDetails) {
					return contract.getInstrument().getYieldValue();	//yPfi, yValue
				} else if (PriceTicks.hasTickSizes(contract)) {
					// The visible price is used first. Only when it is NaN do the reference prices
					// apply.
					double prc = ticket.getPrice();	//encapsulates currently visible price
					if (Double.isNaN(prc)) {
						final Side side = ticket.getCurrentLegInstrument();
						if (side == Side.BUY) {
							prc = PriceTicks.getAskReferencePrice(contract);
						} else if (side == Side.SELL) {
							prc = PriceTicks.getBidReferencePrice(contract);
						}
						if (Double.isNaN(prc)) {
							prc = PriceTicks.getLastReferencePrice(contract);
						}
					}
					return PriceTicks.getTickSize(contract, prc);
				} else {
					return contract.getTickSize();
				}				
			} else {	//if there are multiple legs just get the "standard" tick size
				return PriceCodec.getUnit(getTicketPfi(ticket));
			}
		} catch (Throwable thr) {
			ErrorReporter.report(thr, OrderEntryUtil.class);
		}
		return Double.NaN;
	}
	
	/**
	 * Returns the tick size for a strategy or single leg security.
	 */
	public static double getOrderPrice(final CVSOrder order) {
		try {
			final Strategy strat = buildStrategyFromOrder(order);
			if (strat != null) {
				return strat.getTickSize();
			} else if (order.getLegCount() == 1) {
				final Contract contract = order.getContract();
				if (contract == null) {
					return Double.NaN;
				} else if (PriceTicks.hasTickSizes(contract)) {
					double prc = order.getPrice();
					if (Double.isNaN(prc)) {
						final Side side = order.getBuySell();
						if (side == Side.BUY) {
							prc = PriceTicks.getAskReferencePrice(contract);
						} else if (side == Side.SELL) {
							prc = PriceTicks.getBidReferencePrice(contract);
						}
						if (Double.isNaN(prc)) {
							prc = PriceTicks.getLastReferencePrice(contract);
						}
					}
					return PriceTicks.getTickSize(contract, prc);
				} else {
					return contract.getTickSize();
				}
			} else {	//if there are multiple legs just get the "standard" tick size
				return PriceCodec.getUnit(getOrderPfi(order));
			}
		} catch (Throwable thr) {
			ErrorReporter.report(thr, OrderEntryUtil.class);
		}
		return Double.NaN;
	}
	
	/** Set new quantities onto ticket. */
	public static MultiLegOrder adjustQuantities(final CVSOrder order, final CVSOrder update, final MultiLegOrder ticket) {
		try {
			for (int i = 0; i < order.getLegCount(); i++) {
				final int dq = update.getRemainingQty(i) - order.getRemainingQty(i);
				if (dq != 0) {
					ticket.setLegQuantity(i, ticket.getLegQuantity(i) + dq);
				}
			}
		} catch (Throwable thr) {
			ErrorReporter.report(thr, OrderEntryUtil.class);
		}
		return ticket;
	}
	
	/** Adjust price by tick number of ticks. */
	public static double adjustPriceByTicks(final double price, final Side side,
									 		final Contract contract, final OrderType routing, final int ticks) {
		// Non-limit routing has no price to move and yields NaN.
		if (!OrderEntryUtilities.isLimitType(routing)) {
			return Double.NaN;
		}
		// The fixed contract tick is used even where tick sizes vary by price.
		final double tickSize = contract.getTickSize();	// for basis and futures
		
		int dir = 0;
		// Stops move away from the market and plain limits move toward the passive side. Example:
		// limit BUY at 100, tick 0.25, 2 ticks gives 99.5. A stop BUY gives 100.5.
		if (OrderEntryUtilities.isStopType(routing)) {
			dir = ((side == Side.BUY) ?
				1 :
				-1);
		} else {
			dir = ((side == Side.BUY) ?
				-1 :
				1);
		}
		return price + dir * ticks * tickSize;
	}
	
	/** 
	 * Determine if the price of a limit order does not cross the current market price.
	 * If BUY: price should be not more than the ask, or else the
	 * last sale, settlement, or prior settlement.
	 * If SELL: price should be not less than the bid, or else the
	 * last sale, settlement, or prior settlement.
	 * @return true if the price is not crossing the market, false otherwise
	 */
	@SuppressWarnings("deprecation")
	public static boolean isNotCrossing(final MultiLegOrder ticket) {
		try {
			Contract contract = ticket.getCurrentLegSecurity();
			if (ContractFactory.getInstance().canResolve(contract)) {
				contract = ContractFactory.getInstance().normalize(contract);
			}
			// An unresolved contract passes.
			if (contract == null) {
				return true;
			} else if (isEhoEclPair(ticket)) {
				try {
					int idx1 = 0;
					int idx2 = 1;
					if (ticket.getLegSecurity(1) != null) {
						if (ticket.getLegSecurity(1).getInstrument().getCode().
							equalsIgnoreCase("ecl")) {
							// Reorders so idx1 points at the ecl leg.
							idx2 = 0;
							idx1 = 1;
						}
						final Contract c1 = ticket.getLegSecurity(idx1);
						final Contract c2 = ticket.getLegSecurity(idx2);
						final StringBuilder buf = new StringBuilder();
						buf.append("42 * ");
						buf.append(c2.toString());
						buf.append(" - ");
						buf.append(c1.toString());
						final ContractFactory cf = ContractFactory.getInstance();
						contract = cf.findContract(buf.toString());
					}
				} catch (Throwable thr) {
					ErrorReporter.report(thr, OrderEntryUtil.class);
				}
			}
			final ServerAPI api = ServerAPI.getInstance();
			// The last quote is read first. Top-of-book is only requested during trading, and only
			// its side field is tried there.
			QuoteModel quote = api.getQuoteHandler().findQuote(contract, BidAskMode.NO_BID_ASK);
			double marketPrice = Double.NaN;
			if (quote != null) {		// check last quote
				if (quote.isTrading()) {	// do have a last sale during trading hours
					final QuoteModel topQuote = api.getQuoteHandler().findQuote(contract, BidAskMode.TOP_BID_ASK);
					if (topQuote != null) {
						quote = topQuote;
					}
					marketPrice = quote.getValueFor((ticket.getCurrentLegInstrument() == Side.BUY) ? "ak" : "bd");
				}
				if (Double.isNaN(marketPrice)) {
					marketPrice = quote.getValueFor("ls");
				}
				if (Double.isNaN(marketPrice)) {
					marketPrice = quote.getValueFor("st");
				}
				if (Double.isNaN(marketPrice)) {
					marketPrice = quote.getValueFor("ps");
				}
			}
			// For multi-leg SELL tickets the market price is negated before comparing. NaN stays
			// NaN and passes below.
			if (ticket.getCurrentLegInstrument() == Side.SELL &&
				ticket.getLegCount() > 1) {
				marketPrice = -marketPrice;
			}
			if (Double.isNaN(marketPrice)) {
				return true;
			}
			final OrderType tif = ticket.getRouting();
			// Only plain LIMIT orders are checked. Stops and every other type pass.
			if (OrderEntryUtilities.isStopType(tif)) {
				return true;	// stops are not checked
			} else if (tif != OrderType.LIMIT) {
				return true;
			}
			// BUY fails when the price is above the market, and SELL fails when it is below. The
			// contract's compareValues decides the ordering.
			boolean beat; // a.k.a beyond -- the order's price "beats"/is beyond the market
			if (ticket.getCurrentLegInstrument() == Side.BUY) {
				beat = (contract.compareValues(ticket.getPrice(), marketPrice) > 0);
			} else if (ticket.getCurrentLegInstrument() == Side.SELL) {
				beat = (contract.compareValues(ticket.getPrice(), marketPrice) < 0);
			} else {
				beat = false;
			}
			return (!beat);
		} catch (Throwable thr) {
			ErrorReporter.report(thr, OrderEntryUtil.class);
		}
		return true;
	}
	
	/**
	* Returns a formula instrument reflecting the ticket's contract specifications.
	*/
	public static FormulaInstrument createSpreadFromTicket(final MultiLegOrder ticket) {
		// Null is returned for a null ticket, a single leg, or a failed lookup.
		FormulaInstrument fi = null;
		if (ticket != null && ticket.getLegCount() > 1) {
			final StringBuilder buf = StringBuilderPool.borrow();
			try {
				// If the first leg sells, every side is flipped so the formula starts positive.
				// Example: SELL 1 A, BUY 2 B gives "1 * A - 2 * B". Without the flip, a first SELL
				// leg would give "-1 * A + 2 * B".
				final boolean rev = (ticket.getLegInstrument(0) == Side.SELL);
				for (int i = 0; i < ticket.getLegCount(); i++) {
					final Contract c = ticket.getLegSecurity(i);
					final int qty = ticket.getLegQuantity(i);
					Side side = ticket.getLegInstrument(i);
					if (rev) {
						side = ((side == Side.BUY) ? Side.SELL : Side.BUY);
					}
					if (side == Side.BUY) {
						if (i > 0) {
							buf.append(" + ");
						}
					} else {
						if (i > 0) {
							buf.append(" - ");
						} else {
							buf.append("-");
						}
					}
					buf.append(qty);
					buf.append(" * ");
					buf.append(c);
				}
				final String text = buf.toString();
				final ContractFactory cf = ContractFactory.getInstance();
				fi = cf.findFormula(text);
			} catch (Throwable thr) {
				ErrorReporter.report(thr, OrderEntryUtil.class, "OE - create spread from ticket");
			}
			// Reached after the catch as well, so the borrowed buffer is returned to the pool even
			// when the lookup throws.
			StringBuilderPool.recycle(buf);
		}
		return fi;
	}
	
	/**
	 * Display V2 setup load error after active window actually shows.
	 */
	public static void showLoadErrorAsync() {
		
		/* Avoid intitialization problems in this non-critical part of the OrderEntry Package */
		if(ProductConfig.isConsoleOrServlet()) return;
		
		try {
			/* Wait for however long for there to be some visible window */
			final VisibleComponentWaiter waiter = new VisibleComponentWaiter("Wait for active window");
			waiter.start();
		} catch (Throwable thr) {
			ErrorReporter.report(thr, OrderEntryUtil.class, "display unable to load OE setup message");
		}
	}
}
