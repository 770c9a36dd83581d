/*
 * Lazily created singleton that turns series descriptors and symbol strings into Contract objects
 * through ContractFactory. For continuous charts it picks the contract the continuation settings
 * point to. getContinuationContract resolves the base contract and normalizes it when the factory
 * can resolve it. It then passes the contract to applyContinuation only when adjustment is on.
 * applyContinuation derives a dated contract by month code, rolls by days to expiry read from a
 * live quote, or applies period 1. Throwables are reported and give null.
 */
package CVS.chart;

import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.FormulaInstrument;
import CVS.contract.FutureMonthCode;
import CVS.order.text.OrderEntryUtilities;
import CVS.quotes.BidAskMode;
import CVS.quotes.QuoteModel;
import CVS.quotes.ServerAPI;
import CVS.util.CalendarClock;
import CVS.util.DateTime;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;

import java.util.Calendar;
import java.util.Hashtable;

public class ContractResolver {

	/**
	 * volatile lets the unsynchronized first check in getInstance see a fully built instance.
	 */
	private static volatile ContractResolver instance = null;

	public static ContractResolver getInstance() {
		if (instance == null) {
			synchronized (ContractResolver.class) {
				if (instance == null)
					instance = new ContractResolver();
			}
		}
		return instance;
	}

	private ContractResolver() {
	}

	/**
	 * Checks the chart, spread and point-and-figure descriptors in that order; the first one
	 * present decides, and null comes back when none is set.
	 */
	public Contract getContract(SeriesDescriptor params) {
		ChartDescriptor cosc = params.getChartDescriptor();
		if (cosc != null)
			return getContractForPosition(cosc);
		SpreadDescriptor sosc = params.getSpreadDescriptor();
		if (sosc != null)
			return getContractForInstrument(sosc);
		PFChartSpec fos = params.getPfDescriptor();
		if (fos != null)
			return getContractForOrder(fos);
		return null;
	}

	public Contract getContractForPosition(ChartDescriptor offer) {

		return ContractFactory.getInstance().findContract(offer.getName());
	}

	public Contract getContractForInstrument(SpreadDescriptor sosc) {

		return ContractFactory.getInstance().findContract(sosc.getLegLabel());
	}

	public Contract getContractForOrder(PFChartSpec fos) {

		return ContractFactory.getInstance().findContract(fos.getName());
	}
	
	/**
	 * Only the trimmed text before the first '~' is looked up, so "ABC ~x" looks up "ABC"; a
	 * symbol without '~' gives null.
	 */
	public Contract getContractFromSymbol(String symbol) {
		int spaceIndex = symbol.indexOf('~');
		if (spaceIndex < 0)
			return null;

		final String trimmed = symbol.substring(0, spaceIndex).trim();

		return ContractFactory.getInstance().findContract(trimmed);
	}
	
	public Contract getContinuationContract(SeriesDescriptor descriptor) {
		if (descriptor == null)
			return null;

		try {
			ContractFactory cf = ContractFactory.getInstance();

			// Get Contract
			Contract contract = getContract(descriptor);

			if (contract == null)
				return null;

			// applyContinuation therefore starts from the factory's normalized form of the
			// contract whenever the factory can resolve it.
			if (cf.canResolve(contract))
				contract = cf.normalize(contract);

			// Get Continuation
			ContinuationSettings contc = descriptor.getPeriod();

			if (contc == null || !contc.isEnableAdjustment())
				return contract;

			return applyContinuation(contc, contract);
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "ContractTool - getContractConsideringContinuation()");
			return null;
		}
	}

	/**
	 * Same flow as the descriptor overload, but the contract comes from the chart descriptor's
	 * name and the settings from getContinuation instead of getPeriod.
	 */
	public Contract getContinuationContract(ChartDescriptor desc) {
		if (desc == null)
			return null;

		try {
			ContractFactory cf = ContractFactory.getInstance();

			// Get Contract
			Contract contract = getContractForPosition(desc);

			if (contract == null)
				return null;

			if (cf.canResolve(contract))
				contract = cf.normalize(contract);

			// Get Continuation
			ContinuationSettings contc = desc.getContinuation();

			if (contc == null || !contc.isEnableAdjustment())
				return contract;

			return applyContinuation(contc, contract);
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "ContractTool - getContractConsideringContinuation()");
			return null;
		}
	}

	/**
	 * Adjust-by-month takes precedence. The days-based roll runs only when adjustment is on and
	 * the adjust days are positive. Any other case applies period 1 to the contract.
	 */
	private Contract applyContinuation(ContinuationSettings contc, Contract contract) {
		ContractFactory cf = ContractFactory.getInstance();
		if (contc.isAdjustByMonth()) {
			// Formulas are returned unchanged
			if (cf.isFormula(contract))
				return contract;
			return cf.normalize(this.deriveContract(cf.toConcrete(contract), contract.getPricing()));
		} else if (contc.isEnableAdjustment() && contc.getAdjustDays() > 0) {

			// The rolled contract's quote supplies the expiry; with no quote or no expiry the
			// method returns null.
			Contract expcontract = ContinuationUtils.rollContract(contc, contract);
			QuoteModel quote = ServerAPI.getInstance().getQuoteHandler().getQuote(expcontract, BidAskMode.NO_BID_ASK);
			if (quote != null) {
				DateTime exp = quote.getExpiry();
				if (exp != null) {
					long dateo = expcontract.getElapsed();
					long datec = exp.getMillis();
					final long ONE_DAY = 1000 * 60 * 60 * 24;

					long clsts = quote.getTimestamp("clsts");
					if (clsts > 0) {
						// Move the expiry to the time of day of the close timestamp
						CalendarClock calendar = CalendarClock.getServerCalendar();

						calendar.setTimeInMillis(clsts);
						int lms = calendar.getField(Calendar.MILLISECOND);
						int lsc = calendar.getField(Calendar.SECOND);
						int lmn = calendar.getField(Calendar.MINUTE);
						int lhr = calendar.getField(Calendar.HOUR_OF_DAY);

						calendar.setTimeInMillis(datec);
						calendar.setField(Calendar.HOUR_OF_DAY, lhr);
						calendar.setField(Calendar.MINUTE, lmn);
						calendar.setField(Calendar.SECOND, lsc);
						calendar.setField(Calendar.MILLISECOND, lms);

						datec = calendar.getTimeInMillis();
						// The borrowed calendar goes back to the pool once both readings are done.
						CalendarClock.releaseCalendar(calendar);
					}

					// Counts whole days from the rolled contract's elapsed value to the expiry,
					// truncated. For example, 3.5 days counts as 3, so with adjust days 4 period 2
					// is chosen; otherwise period 1.
					long days = (datec - dateo) / ONE_DAY;
					if (days < contc.getAdjustDays())
						return cf.normalize(cf.applyPeriod(expcontract, 2));
					else
						return cf.normalize(cf.applyPeriod(expcontract, 1));

				}
			}
			return null;
		} else
			return cf.normalize(cf.applyPeriod(contract, 1));
	}

	/**
	 * Derives a dated contract for the given month code from a "zero quantity"
	 * template; formulas are derived leg by leg.
	 */
	private Contract deriveContract(Contract instrument, FutureMonthCode pricing) {
		// Formulas are derived leg by leg, and only legs whose derived contract is non-null and
		// different are rebound. A plain contract that is not zero-quantity gives null.
		try {
			ContractFactory cf = ContractFactory.getInstance();

			if (cf.isFormula(instrument)) {
				FormulaInstrument formula = cf.asFormula(instrument);
				ObjectListView legs = formula.getOrderedLegs();
				Hashtable bindings = new Hashtable(legs.size());
				for (int i = 0; i < legs.size(); i++) {
					Contract leg = (Contract) legs.get(i);
					Contract cleg = this.deriveContract(leg, pricing);
					if (cleg != null && !cleg.equals(leg))
						bindings.put(leg, cleg);
				}
				return cf.bindFormula(formula, bindings);
			} else {
				if (!cf.isZeroQuantity(instrument))
					return null;
				// Assemble intermediate candidate...
				StringBuilder symbol = StringBuilderPool.borrow();
				String cname = instrument.getName();
				symbol.append(cname);
				symbol.append(pricing.getCode());
				CalendarClock calendar = CalendarClock.getServerCalendar();
				int year2 = calendar.getField(Calendar.YEAR);
				String ystr2 = String.valueOf(year2);
				ystr2 = ystr2.substring(ystr2.length() - 2);
				symbol.append(ystr2);
				CalendarClock.releaseCalendar(calendar);

				// Test for validity
				Contract maybe3 = cf.findContract(symbol.toString());
				// If this candidate's quote is stale, the year goes up by one. The last occurrence
				// of the old two-digit year in the symbol is replaced and the symbol is looked up
				// again. That second candidate is returned without another staleness check.
				if (OrderEntryUtilities.isStale(ServerAPI.getInstance().getQuoteHandler().getQuote(maybe3,
						BidAskMode.NO_BID_ASK))) // No longer valid
				{
					year2++;

					String nextYear = String.valueOf(year2);
					nextYear = nextYear.substring(nextYear.length() - 2);
					int revp = symbol.lastIndexOf(ystr2);
					if (revp > -1) {
						symbol.replace(revp, revp + ystr2.length(), nextYear);
					}
					maybe3 = cf.findContract(symbol.toString());
				}

				StringBuilderPool.recycle(symbol);
				return maybe3;
			}
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "ContractTool -> deriveContract()");
			return null;
		}
	}
}
