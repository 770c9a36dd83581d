package CVS.marketdata.cache;

import CVS.fix.codes.FixResponse;
import CVS.fix.codes.FixTag;
import CVS.fix.codes.MsgType;
import CVS.order.entry3.ContractUtil;
import CVS.contract.Contract;
import CVS.contract.ContractDetails;
import CVS.contract.OptionType;
import CVS.r.order.AccountSettings;
import CVS.util.ConsoleLogger;
import CVS.util.ErrorReporter;

import java.util.HashMap;

/**
 * Counts market data subscriptions per contract, so the feed gets one snapshot request per
 * contract and further requests only when the book depth changes.
 */
class MarketDataSubscriptions {

	private HashMap subscriptions = new HashMap();
	private Indicator2 session;
	private AccountSettings feed;
	private TtReceptionist requestSender;

	/**
	 * A null session is accepted here, but building any request dereferences it.
	 */
	public MarketDataSubscriptions(Indicator2 t) {
		this.session = t;
		if (session != null) {
			this.feed = session.getAccountSettings();
			this.requestSender = session.getRequestSender();
		}
	}

	/** Called by clients who want to watch a market.  Sends a request to the Order Entry
	 * API to subscribe to the market for this contract and resolution.
	 */
	public FixResponse subscribe(Contract contract, int resolution)	{
		FixResponse m = null;
		SubscriptionCount cnt = (SubscriptionCount) subscriptions.get(contract);
		// An active entry means the snapshot for this contract was already taken.
		if (cnt != null && cnt.isActive()) {
			// Then this is snapshot or streaming subscription upgrade,
			// no need for another snapshot request here.
			if (resolution > cnt.lastDepth) {
				sendSubscribe(contract, resolution);
				cnt.lastDepth = resolution;
			}
			cnt.acquire(resolution);
		} else {
			// Else, this is the first subscription for the contract, and a
			// snapshot request is required.
			m = requestSnapshot(contract, resolution);
			// On timeout, send failure or reject no counter is stored, so the next call tries the
			// snapshot again.
			if (m == null) {
				return null;
			}
			cnt = new SubscriptionCount(this);
			cnt.lastDepth = resolution;
			cnt.acquire(resolution);
			subscriptions.put(contract, cnt);
		}
		return m;
	}

	private FixResponse requestSnapshot(Contract contract, int resolution) {
		TtRequest req = buildMarketDataRequest(contract, 1,
				resolution);
		if (req == null) {
			return null;
		}
		FixResponse reply = null;
		try {
			// Blocks until the reply arrives or the 25000 wait runs out; a missing reply is passed
			// back as null.
			reply = requestSender.sendAndWait(req, 25000L);
		} catch (Exception socketExc) {
			ErrorReporter.report(socketExc, getClass());
		}
		if (reply == null) {
			return reply;
		}
		// A reject is logged and reported to the caller as null, the same as no reply.
		if (reply.getMsgType().equals(MsgType.MARKET_DATA_REQUEST_REJECT)) {
			ConsoleLogger.println("---- MARKET_DATA_REQUEST_REJECT: "
					+ reply.getString(FixTag.TAG_TEXT) + " for: "
					+ reply.getString(FixTag.TAG_SYMBOL));
			return null;
		}
		return reply;
	}

	private void sendUnsubscribe(Contract contract, int resolution) {
		TtRequest req = buildMarketDataRequest(contract, 
		        2, resolution);
		if (req == null) {
			return;
		}
		try {
			requestSender.send(req);
		} catch (Exception socketExc) {
			ErrorReporter.report(socketExc, getClass());
		}
	}

	private void sendSubscribe(Contract contract, int resolution) {
		TtRequest req = buildMarketDataRequest(contract, 1,
				resolution);
		if (req == null) {
			return;
		}
		try {
			requestSender.send(req);
		} catch (Exception socketExc) {
			ErrorReporter.report(socketExc, getClass());
		}

	}

	public void unsubscribe(Contract contract, int resolution) {
		SubscriptionCount cnt = (SubscriptionCount) subscriptions.get(contract);
		if (cnt != null && cnt.isActive()) {
			cnt.release(resolution);
			// The unsubscribe goes out only once both counters are zero.
			if (!cnt.isActive()) {
				sendUnsubscribe(contract, resolution);
			}
			if (resolution < cnt.lastDepth && cnt.countOther == 0) {
				// Keep exchange subscribed too deep book if there is need
				// for it otherwise reduce back to the lower book.
				sendSubscribe(contract, resolution);
				cnt.lastDepth = resolution;
			}
		}
	}

	public AccountSettings getFeed() {
		return feed;
	}

	public Indicator2 getSession() {
		return session;
	}

	/**
	 * Builds a request for subscribing/unsubscribing to marketdata. Subscribe
	 * request takes a request type, a list of entry types and the symbol.
	 */
	private TtRequest buildMarketDataRequest(Contract contract, int subType, int resolution) {
		TtRequest request = new TtRequest(MsgType.MARKET_DATA_REQUEST,
				session.getAccountSettings(), session.getFixVersion());
		request.setField(FixTag.TAG_MD_REQID, (Object) "MDReq1");
		request.setField(FixTag.TAG_SUBSCRIPTION_REQTYPE, subType);
		request.setField(FixTag.TAG_MARKET_DEPTH, resolution);
		// MDUpdateType 1 asks for incremental refreshes. The entry count of 8 below must match the
		// eight MDEntryType values that follow: bid, offer, trade, opening, closing, settlement,
		// high and low.
		request.setField(FixTag.TAG_MDUPDATE_TYPE,
				1); 
		request.setField(FixTag.TAG_AGGREGATED_BOOK, true);
		// NoMDEntryTypes - number of MDEntryType
		// repeating groups to follow.
		request.setField(FixTag.TAG_NO_MD_ENTRY_TYPE, 8);
		// MDEntryType - Type of market data entry.
		request.setField(FixTag.TAG_MD_ENTRY_TYPE, 0);
		request.setField(FixTag.TAG_MD_ENTRY_TYPE, 1);
		request.setField(FixTag.TAG_MD_ENTRY_TYPE, 2);
		request.setField(FixTag.TAG_MD_ENTRY_TYPE, 4);
		request.setField(FixTag.TAG_MD_ENTRY_TYPE, 5);
		request.setField(FixTag.TAG_MD_ENTRY_TYPE, 6);
		request.setField(FixTag.TAG_MD_ENTRY_TYPE, 7);
		request.setField(FixTag.TAG_MD_ENTRY_TYPE, 8);
		// NoRelatedSym - number of RelatedSym repeating groups
		// to follow.
		request.setField(FixTag.TAG_NO_RELATED_SYM, 1);
		// Security type at this point is only options or futures.
		String securityType = "FUT";
		// Any ContractDetails is treated as an option; every other contract as a future.
		if (contract instanceof ContractDetails) {
			securityType = "OPT";
		}
		String symbol = contract.getInstrument().getSymbol();
		TtSymbolRecord lookup = OrderEntryConfig.lookupCvsSymbol(symbol);
		// Symbols missing from OrderEntryConfig, or whose security type is disabled there, produce
		// no request, and callers see null.
		if (lookup == null) {
			ConsoleLogger.println("Commodity not supported by adapter undefined symbol:" + symbol);
			return null;
		}
		if (securityType.equals("FUT")) {
			if (!lookup.futuresAllowed) {
				ConsoleLogger.println("Futures Orders not suported for the contract: " + contract);
				return null;
			}
			request.setField(FixTag.TAG_SYMBOL, (Object) lookup.futuresSymbol);
		} else {
			if (!lookup.optionsAllowed) {
				ConsoleLogger.println("Options Orders not suported for the contract: "	+ contract);
				return null;
			}
			request.setField(FixTag.TAG_SYMBOL, (Object) lookup.optionsSymbol);
		}

		request.setField(FixTag.TAG_SECURITY_TYPE, (Object) securityType);
		request.setField(FixTag.TAG_SECURITY_EXCHANGE, (Object) lookup.ttExchange);
		
		if (contract.getSettings() == null || contract.getPricing() == null) {
			ConsoleLogger.println("Invalid contract: " + contract);
			return null;
		}
		// FIX maturity month-year is YYYYMM: the year, then the month number padded to two
		// digits (July 2024 gives "202407").
		String month = "" + contract.getSettings().getYear();
		String year = ((contract.getPricing().getMonthNumber() < 10) ? "0" : "") + contract.getPricing().getMonthNumber();
		request.setField(FixTag.TAG_MATURITY_MONTHYEAR, (Object) (month + year));
		if (contract instanceof ContractDetails) {
			ContractDetails cd = (ContractDetails) contract;
			// FIX PutOrCall: 0 for puts, 1 for calls.
			request.setField(FixTag.TAG_PUT_CALL, cd.getOptionType() == OptionType.P ? 0 : 1);
			double f = ContractUtil.getStrike(contract);
			// The strike is written with the strike conversion parameter from the symbol lookup.
			String strike = TTSecurityUtils.formatPrice(symbol, f, lookup.strikeConversionParam);
			request.setField(FixTag.TAG_STRIKE_PRICE, (Object) strike);
		}
		return request;
	}
}
