/*
 * Builds fill records from FIX execution reports and from electronically placed orders, copying
 * FIX tags into inherited fill fields and deriving a composite order id string from several of
 * them. A single-instrument report goes through fromTag, and a multileg report goes through
 * parseMultiLeg. parseMultiLeg builds one parent fill plus one leg fill per leg symbol group, and
 * each leg is finished by buildLegFill and applyOpenClose. The main constructor's legOnly flag
 * lets buildLegFill supply price, session, side, quantity and id itself. The reporting status
 * depends on whether the account settings mode is QOR and the display-fills flag is on.
 */
package CVS.fix.orderentry;

import static CVS.fix.codes.FixTag.*;

import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.Timestamp2;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.FilledOrder;
import CVS.dom.connection.OrderLinkType;
import CVS.fix.codes.AllocHandlInst;
import CVS.fix.codes.FixDateParser;
import CVS.fix.codes.FixResponse;
import CVS.fix.codes.OrderSource;
import CVS.fix.codes.SecurityType;
import CVS.fix.codes.Side;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.TimeOffsets;
import CVS.order.ExecutionStatus;
import CVS.order.FeedSource;
import CVS.order.OpenClose;
import CVS.order.TradeType;
import CVS.r.order.AccountSettings;
import CVS.r.order.DisplayFeatures;
import CVS.order.text.OeDefaults;
import CVS.order.text.OeLogger;
import CVS.order.text.OrderEntryUtilities;
import CVS.util.DoubleStrings;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;

/**
 * A fill built from a FIX response or from an order placed electronically.
 */
public class FixFill extends FilledOrder {

	/**
	 * Read from the client order id tag when present; the CVSOrder constructor takes it from the
	 * order's CLIENT_ORDER link tag instead.
	 */
	private String clientOrderId = null;
	/**
	 * Set only by buildLegFill, which passes the leg exec id collected in parseMultiLeg, so it
	 * stays null on parent and single fills.
	 */
	private String strategyId = null;
	
	// for leg-level open/close in a multileg electronic fill
	private OpenClose[] openCloseLegs;

	/**
	 * From individual fills
	 * @param feedSource - The feed that generated this fill.
	 */
	public FixFill(
			final AccountSettings settings,
			final DisplayFeatures displayFeatures,
			FeedSource feedSource,
			final FixResponse f, 
			final boolean legOnly)
	{
		
		// The account description wraps the raw FIX account string and takes the caller's
		// settings, which may be null.
		String acct = f.getString(TAG_ACCOUNT);
		AccountDescription ad = new AccountDescription(acct);
		ad.setSettings(settings);
		
		setAccount(ad);

		
		String orderId = f.getString(TAG_ORDER_ID);
		
		setAccountName(orderId);
		
		if (f.hasTag(TAG_CLIENT_ORDERID)) {
			clientOrderId = f.getString(TAG_CLIENT_ORDERID);
		}

		if (f.hasTag(TAG_EXEC_ID)) {			
			venue2 = f.getString(TAG_EXEC_ID);
		}
		
		if (f.hasTag(TAG_SECONDARY_ORDER_ID)) {
			this.setOwnerId(f.getString(TAG_SECONDARY_ORDER_ID));
		}
		
		
		if (f.hasTag(TAG_LIST_ID)) {
			this.setReplacedBy(f.getString(TAG_LIST_ID));
		}
		
		if (f.hasTag(CVS_TAG_ORDER_CHAIN_ID)) {
			this.setClearingFirm(f.getString(CVS_TAG_ORDER_CHAIN_ID));
		}
		
		if (f.hasTag(CVS_TAG_CARE_ORDER_ID)) {
			this.setClearingAccount(f.getString(CVS_TAG_CARE_ORDER_ID));
		}
		
		// DELIVER_TO_SUB_ID wins over ON_BEHALF_OF_SUB_ID, and a missing value becomes an empty
		// tag so later string use never sees null.
		String owt = f.hasTag(TAG_DELIVER_TO_SUB_ID) ? f.getString(TAG_DELIVER_TO_SUB_ID) : f.getString(TAG_ON_BEHALF_OF_SUB_ID);

		setOrderTag(owt == null ? "" : owt);
		
		// Outside QOR mode, or with no settings, every fill starts as NEW regardless of any
		// reported flag in the message.
		if (settings == null || FeedSource.QOR != settings.getMode()) {
			setStatus(ExecutionStatus.NEW);
		}
		else {
			// with the display-fills flag set, the fill-reported tag decides between reported and unreported
			if (displayFeatures != null && displayFeatures.getBoolean(DisplayFeatures.displayFillsFlag)) {
				boolean reported = false;
			
				// A missing or unreadable reported tag leaves reported false, so the fill shows as
				// UNREPORTED rather than failing construction.
				if (f.hasTag(CVS_TAG_FILL_REPORTED)) {
					try {
						reported = f.getBoolean(CVS_TAG_FILL_REPORTED);
					}
					catch (Throwable tt) {
						ErrorReporter.report(tt, this.getClass(), "exception reading reported/unreported fill status for " + f);
					}
				}
				setStatus(reported ? ExecutionStatus.REPORTED : ExecutionStatus.UNREPORTED);
			}
			else {
				setStatus(ExecutionStatus.NEW);
			}
			
		}
		
		String commodity = f.getString(TAG_SYMBOL);
		
		
		setVenue(commodity);
		
		
		Contract c = null;

		// With no symbol tag the contract stays null, and the Timestamp2 objects and price lookups
		// below are then built with a null contract.
		if (commodity != null) {
			c = FixUtils.findInstrument(commodity, feedSource);
		}

		String fillDate = null;

		if (f.hasTag(TAG_TRANSACT_TIME)) {
			fillDate = f.getString(TAG_TRANSACT_TIME);
		}

		if (fillDate != null) {
			try {
				Timestamp2 d = new Timestamp2(c);
				long secs = FixDateParser.parse(fillDate).getTime();
				// Subtracting the negated zone offset adds the offset at that instant to the
				// parsed millis, so the stored time is shifted by the zone in effect when the fill
				// happened.
				d.setMillis(secs - - TimeOffsets.zoneOffsetAt(secs));
				this.setTimestamp(d);
			}
			catch (Exception x) {
				ErrorReporter.report(x, this.getClass(), "CVSFIXFill - exception setting fillDate from: " + fillDate);
			}
		}
		
		if (f.hasTag(CVS_TAG_ORDER_PLACEMENT_TIME)) {
			Timestamp2 orderDate = null;
			String oDate = f.getString(CVS_TAG_ORDER_PLACEMENT_TIME);
			
			if (oDate != null) {
				try {
					Timestamp2 d = new Timestamp2(c);
					long secs = FixDateParser.parse(oDate).getTime();
					d.setMillis(secs - - TimeOffsets.zoneOffsetAt(secs));
					this.setInstrumentRef(d);
				}
				catch (Exception x) {
					ErrorReporter.report(x, this.getClass(), "CVSFIXFill - exception setting orderDate from: " + oDate);
				}
			} 
		}
		
		if (f.hasTag(TAG_TIME_IN_FORCE)) {
			String str = f.getString(TAG_TIME_IN_FORCE);
			super.setTimeInForce(OeDefaults.boldRenderer.parseQuoteRequest(str));
		}

		if (f.hasTag(TAG_EXPIRE_DATE)) {
			String expireDate = f.getString(TAG_EXPIRE_DATE);
			if (expireDate != null) {
				try {
					// The expire date uses the plain date parser and is stored as raw millis with
					// no zone shift, unlike the transact and placement times.
					super.setTimestamp2(FixDateParser.DateParser.parse(expireDate).getTime());
				}
				catch (Exception x) {
					ErrorReporter.report(x, this.getClass(), "CVSFIXFill - exception for expiration date " + expireDate);
				}
			}
		}
		

		// A fill reported as an individual leg of a multileg is locked, the same flag buildLegFill
		// sets on every leg it creates.
		if (f.hasTag(TAG_MULTILEG_REPORTING_TYPE) 
			&& SecurityType.fromCode(f.getString(TAG_MULTILEG_REPORTING_TYPE)) == SecurityType.INDIVIDUAL_LEG_OF_A_MULTILEG) {
			this.locked = true;
		}
		
		if (f.hasTag(TAG_ORDER_QTY)) {
			try {
				// A non-integer quantity only prints a stack trace, leaving the last quantity at
				// whatever the superclass set.
				setLastQuantity(f.getInt(TAG_ORDER_QTY));
			}
			catch (Exception x) {
				x.printStackTrace();
			}
		}
		
		String ot = null;
		
		// When encoded text is present but the encoding is not Base64 (case ignored), plain TEXT
		// is not consulted and the stored text stays null.
		if (f.hasTag(TAG_ENCODED_TEXT)) {
			String enc = f.getString(TAG_MESSAGE_ENCODING);
			if (enc != null && enc.equalsIgnoreCase("Base64")) {
				ot = DoubleStrings.decodeText(f.getString(TAG_ENCODED_TEXT));
			}
		} else if (f.hasTag(TAG_TEXT)) {
			ot = f.getString(TAG_TEXT);
		}
		
		setOrderId2(ot);
		
		if (f.hasTag(TAG_NO_ALLOCS)) {
			// pull out give-up account, firm
			try {
				String s = f.getString(TAG_ALLOC_HANDL_INST);
				
				
				// Give-up account and firm are taken only when allocation handling is give-up; the
				// firm additionally needs a party id group.
				if (AllocHandlInst.ALLOC_HANDL_INST_GIVE_UP == AllocHandlInst.fromCode(s)) {
					this.setGiveupAccount(f.getString(TAG_ALLOC_ACCOUNT));
					if (f.hasTag(TAG_NO_PARTY_IDS)) {
						this.setGiveupFirmId(f.getString(TAG_PARTY_ID));
					}
				}
			}
			catch (Throwable x) {
				OeLogger.logger.log("CVSFIXFill: Error when parsing give-up information: " + x.getMessage());
			}
		}
		
		if (f.hasTag(CVS_TAG_ORDER_SOURCE)) {
			OrderSource os = OrderSource.fromCode(f.getString(CVS_TAG_ORDER_SOURCE));
			// An unknown order source code yields null, which clears the order category rather
			// than leaving it unset.
			this.setOrderCategory(os != null ? os.getProductType() : null);
		}

		// leg fills set these themselves in buildLegFill
		if (!legOnly) {
			setPrice(c);
			
			if (c != null) {
				try {
					// The session type comes from the contract; if resolving it throws, or there
					// is no contract, the fill falls back to ELECTRONIC.
					setStatus(OrderEntryUtilities.resolveSessionType(c));
				}
				catch (Exception x) {
					ErrorReporter.report(x, FixFill.class, "Exception when setting session for this fill");
		
					// just default to electronic
					setStatus(TradeType.ELECTRONIC);
				}
			}
			else {
				setStatus(TradeType.ELECTRONIC);
			}
			
			String side = f.getString(TAG_SIDE);
			try {
				// An unrecognised side code is ignored silently, leaving the inherited side value
				// in place for the id key below.
				setSide(Side.toFixSide(side));
			}
			catch (Throwable x) {}
			
			if (f.hasTag(TAG_LAST_SHARES)) {
				try {
					setOrderQuantity(f.getInt(TAG_LAST_SHARES));
					// LAST_SHARES is used for both order and filled quantity, so a single fill
					// always appears fully filled at its own size.
					setFilledQuantity(f.getInt(TAG_LAST_SHARES));  // the trade recap counts it
				}
				catch (Exception x) {
					x.printStackTrace();
				}
			}
			Double major = Double.valueOf(Double.NaN);
			
			// The last price is applied only when it is a number, but the price format override is
			// still computed from it, NaN included.
			major = f.getDouble(TAG_LAST_PX);
			
			if (!Double.isNaN(major.doubleValue())) {
				setQuantity(major.doubleValue());
			}
			
			char optionTypeOverride = FixUtils.getPriceFormatOverride(major.doubleValue(), c);
			
			// A space means no override, so the type code is only replaced when the helper returns
			// another character.
			if (' ' != optionTypeOverride) 
				setTypeCode(optionTypeOverride);

			// The key joins exec id, order id, symbol, side, quantity, account id and feed with
			// underscores; e.g. exec E1, order O9, symbol ES, quantity 5 gives
			// "E1_O9_ES_<side>_5_<account id>_<feed>". The feed is appended only when settings is
			// non-null.
			StringBuilder buf = StringBuilderPool.borrow();
			buf.append(this.venue2 == null 	? "" : venue2).append("_");
			buf.append(orderId == null		? "" : orderId).append("_");
			buf.append(commodity == null	? "" : commodity).append("_");
			buf.append(getSide()).append("_");
			buf.append(getOrderQuantity()).append("_");
			if (ad != null) buf.append(ad.getId()).append("_");
			if (settings != null) buf.append(feedSource);
			this.setOrderId(buf.toString());
			StringBuilderPool.recycle(buf);
		}
		
		
		// The electronic check sees the session type set above when legOnly is false.
		// Non-electronic fills take one open/close code, while electronic ones clear it and keep
		// per-leg codes instead.
		if (f.hasTag(TAG_OPEN_CLOSE) && !isElectronic()) {
			String oc = f.getString(TAG_OPEN_CLOSE);
			OpenClose ocode = CVS.fix.codes.OpenClose.toFixValue(oc);
			this.setSettlement(ocode);
		}
		else if(isElectronic()) { //for multileg electronic fills
			
			setSettlement((OpenClose)null);
			
			String openCloseMulti = f.getString(TAG_OPEN_CLOSE_MULTILEG);
			
			// Each character maps to one leg in order, so "OC" yields leg 0 from "O" and leg 1
			// from "C".
			if(null != openCloseMulti && !openCloseMulti.isEmpty()) {
				
				/*
				 * one open/close code per leg: first char is for leg 0, second is for leg 1 etc.
				 */
				
				OpenClose[] ocs = new OpenClose[openCloseMulti.length()];
				
				for(int i = 0 ; i < openCloseMulti.length() ; i++) {
					ocs[i] = CVS.fix.codes.OpenClose.toFixValue(String.valueOf(openCloseMulti.charAt(i)));
				}
	
				
				openCloseLegs = ocs;
			}
		}
	}
	
	/**
	 * Copies the owner id, client order id and strategy id on top of the superclass copy.
	 */
	public FixFill(final FixFill f) {
		super(f);

		this.setOwnerId(f.getOwnerId());
		this.clientOrderId = f.getClientOrderId();
		this.strategyId = f.getStrategyId();
		
	}

	/**
	 * From orders placed electronically
	 */
	public FixFill(final CVSOrder o, AccountSettings as, DisplayFeatures displayFeatures, String symbol)
	{
		// Starts as an unfilled fill of the order's full total quantity; the filled quantity is
		// zero until real fills arrive.
		super(o, 0);
		setLastQuantity(o.getTotalQty());
		setOrderQuantity(o.getTotalQty());
		setFilledQuantity(0);
		setPrice(o.getContract());
		setStatus(o.getExecutionMode());
		
		this.setOrderTag(o.getTag(OrderLinkType.ENTERED_BY));
		
		this.setTimestamp(o.getSourceTime());
		this.setOwnerId(o.getClientOrderId());
		
		clientOrderId = o.getTag(OrderLinkType.CLIENT_ORDER);
		
		String accountName = getAccountName();
		
		String commodity = "";
		
		// The commodity name comes from the contract when one resolved, otherwise from the order's
		// original commodity, and otherwise stays empty.
		if (this.getPrice() != null)
			commodity = this.getPrice().getName();
		
		else if (o.getOriginalCommodity() != null)
			commodity = o.getOriginalCommodity();
		
		Contract d1 = this.getPrice();
		
		// A non-empty symbol argument goes into venue2, which is then the first segment of the id
		// key.
		if (symbol != null && symbol.length() > 0)
			this.venue2 = symbol;
			
		if (as == null || FeedSource.QOR != as.getMode()) {
			setStatus(ExecutionStatus.NEW);
		}
		else {
			if (displayFeatures != null && displayFeatures.getBoolean(DisplayFeatures.displayFillsFlag)) {
				// Electronic orders in QOR mode with the display-fills flag on start UNREPORTED;
				// no reported flag exists to read here.
				setStatus(ExecutionStatus.UNREPORTED);
			}
			else 
				setStatus(ExecutionStatus.NEW);
		}
		
		// The id key joins venue2, account name, commodity, side, quantity, contract description
		// and settings mode, skipping the description and mode when they are absent.
		StringBuilder buf = StringBuilderPool.borrow();
		buf.append(this.venue2 == null 	? "" : venue2).append("_");
		buf.append(accountName == null	? "" : accountName).append("_");
		buf.append(commodity == null	? "" : commodity).append("_");
		buf.append(getSide()).append("_");
		buf.append(getOrderQuantity()).append("_");
		if (d1 != null) buf.append(d1.getDescription()).append("_");
		if (as != null) buf.append(as.getMode());
		
		this.setOrderId(buf.toString());
		
		StringBuilderPool.recycle(buf);
	}

	
	/** 
	 * Create a fill from a FIX response
	 */
	public static FixFill fromTag(
			final AccountSettings settings,
			final DisplayFeatures displayFeatures,
			FeedSource feedSource,
			final FixResponse f) 
	{
		// legOnly is false, so the fill gets its own price, session, side, quantity and id key.
		return new FixFill(settings, displayFeatures, feedSource, f, false);
	}
	
	/**
	 * Create a List of Fill's from a Multi-Leg FIX Response
	 * @param f - the FixResponse containing the multi-leg strategy response
	 * @param feedSource - the feed source that the response came in on
	 * @return a ObjectListView of FixFill's
	 */
	public static ObjectListView parseMultiLeg(
		final AccountSettings settings,
		final DisplayFeatures displayFeatures,
		FeedSource feedSource,
		final FixResponse f) 
	{
		
		// A null response yields null rather than an empty view.
		if (f == null) {
			return null;
		}
		
		// The parent fill is built first and added at index 0, so the legs follow it in their
		// message order.
		ObjectList list = new ObjectList();
		
		FixFill parent = new FixFill(settings, displayFeatures, feedSource, f, false);
		list.add(parent);
		
		f.getInt(TAG_NO_LEGS);
		
		// Scanning starts at field 3 and moves forward to the NO_LEGS field, stopping at the
		// response size if that tag is never matched.
		int i = 3;
		
		while (!f.getField(i).getTag().matches(TAG_NO_LEGS.toString())) {
			if (i >= f.size()) {
				break;
			}
			i++;	
		}
		int legCnt = 0;
		
		boolean legCreated = false;
		String fillSymbol = "";
		String fillSide = "";
		String legLastPx = "";
		String legLastShares = "";
		String legExecId = "";
		boolean isReported = false;
		String fillDate = null;
		
		if (f.hasTag(TAG_TRANSACT_TIME)) 
			fillDate = f.getString(TAG_TRANSACT_TIME);
		
		String openCloseCodes = null;		
		
		if(f.hasTag(TAG_OPEN_CLOSE_MULTILEG)) {
			openCloseCodes = f.getString(TAG_OPEN_CLOSE_MULTILEG); //multiple open/close codes for each leg. 
		}		
		// Open/close codes are applied per leg only when the multileg tag was present; legCnt
		// selects the character for each leg.
		boolean openClose = openCloseCodes != null;
		
		while (i < f.size()-1) {
			i++;
			try {
				// Each LEG_SYMBOL starts a new leg, and the values collected for the previous one
				// are flushed into a leg fill first. With symbols A then B, leg 0 for A is built
				// on reaching B, and leg 1 for B after the loop.
				if (f.getField(i).getTag().matches(TAG_LEG_SYMBOL.toString())) {
					if (legCreated) {
						//build the leg
						FixFill leg = buildLegFill(settings, displayFeatures, feedSource, f, fillSymbol, fillSide, legLastPx, legLastShares, fillDate, legExecId, isReported);
						list.add(leg);
						leg.parentOrder = parent; //legs require a reference to parent level order
						if(openClose) {
							applyOpenClose(leg, openCloseCodes, legCnt);
						}
						// Values are reset after each leg so a field missing from the next group
						// does not carry over; an empty quantity or price then parses to -1 or NaN
						// in buildLegFill.
						fillSymbol = "";
						fillSide = "";
						legLastPx = "";
						legLastShares = "";
						legExecId = "";
						isReported = false;
						legCnt++;
					}
					fillSymbol = f.getField(i).getValueString();
					legCreated = true;
				}
				else if (f.getField(i).getTag().matches(TAG_LEG_SIDE.toString())) {
					fillSide = f.getField(i).getValueString();
				}
				else if (f.getField(i).getTag().matches(TAG_LEG_LAST_PX.toString())) {
					legLastPx = f.getField(i).getValueString();
				}
				else if (f.getField(i).getTag().matches(TAG_LEG_QTY.toString())) {
					legLastShares = f.getField(i).getValueString();
				}
				else if (f.getField(i).getTag().matches(TAG_LEG_EXEC_ID.toString())) {
					legExecId = f.getField(i).getValueString();
				}
				else if (f.getField(i).getTag().equals(CVS_TAG_LEG_FILL_REPORTED)) {
					// A leg counts as reported only when its flag is exactly "Y"; the flag resets
					// with each new leg.
					if ("Y".equals(f.getField(i).getValueString())) isReported = true;
				}
			}
			catch (Exception e) {
			 // A failure on one field is reported and scanning continues with the next field, so
			 // one bad field does not drop the remaining legs.
			 ErrorReporter.report(e, FixFill.class, "exception generating multiple fills for strategy/multileg");
			}
		}
		// The last leg group has no following symbol to trigger it, so it is flushed here after
		// the loop.
		if (legCreated) {
			FixFill leg = buildLegFill(settings, displayFeatures, feedSource, f, fillSymbol, fillSide, legLastPx, legLastShares, fillDate, legExecId, isReported);
			list.add(leg);
			leg.parentOrder = parent; //legs require a reference to parent level order
			if(openClose) {
				applyOpenClose(leg, openCloseCodes, legCnt);
			}
		}

		ObjectListView ret = list.getView();
		return ret;
	}

	/**
	 * Returns the client order id, which is different from the order id.
	 */
	public String getClientOrderId() {
		return clientOrderId;
	}
	
	/**
	 * Returns the strategyId. Only set on legs of multi-leg strategies.
	 */
	public String getStrategyId() {
		return strategyId;
	}
	
	/**
	 * Builds a Leg Fill from the Parent Multi-Leg Strategy Response.
	 */
	private static FixFill buildLegFill(
			final AccountSettings settings,
			final DisplayFeatures displayFeatures,
			FeedSource feedSource,
			final FixResponse f, 
			String fillSymbol, 
			String fillSide,
			String legLastPx,
			String legLastShares,
			String fillDate,
			String strategyId,
			boolean isReported) 
	{
		
		// legOnly is true, so the shared constructor skips price, session, side, quantity and id,
		// and this method sets them from the leg values.
		FixFill leg = new FixFill(settings, displayFeatures, feedSource, f, true);
		
		leg.setVenue(fillSymbol);
		
		Contract c = null;
		
		if (fillSymbol != null) {
			c = FixUtils.findInstrument(fillSymbol, feedSource);
		}
		
		leg.setPrice(c);
		
		// With no contract for the leg symbol, the session type is left as the constructor
		// produced it, with no ELECTRONIC fallback.
		if (c != null) {
			try {
				leg.setStatus(OrderEntryUtilities.resolveSessionType(c));
			}
			catch (Exception x) {
				ErrorReporter.report(x, FixFill.class, "Exception when setting session for this fill");
	
				// just default to electronic
				leg.setStatus(TradeType.ELECTRONIC);
			}
		}

		
		try {
			leg.setSide(Side.toFixSide(fillSide));
		}
		catch (Throwable x) {
			ErrorReporter.report(x, FixFill.class);
		}
		
		int legQty = -1;
		// Any fractional part is dropped before parsing, so "12.75" becomes 12; an unparseable or
		// empty value leaves the quantity at -1.
		if (legLastShares.contains(".")) {
			legLastShares = legLastShares.substring(0, legLastShares.indexOf("."));
		}
		try {
			legQty = Integer.parseInt(legLastShares);
		} catch (NumberFormatException e) {
			ErrorReporter.report(e, FixFill.class);
		}
		leg.setOrderQuantity(legQty);
		
		double qty = Double.NaN;
		
		// The price format override is only checked when the price parses, while the price itself
		// is always stored, as NaN on failure.
		try {
			qty = Double.parseDouble(legLastPx);
			
			char optionTypeOverride = FixUtils.getPriceFormatOverride(qty, c);
			
			if (' ' != optionTypeOverride) 
				leg.setTypeCode(optionTypeOverride);
		}
		catch (NumberFormatException e) {
			ErrorReporter.report(e, FixFill.class);
		}
		leg.setQuantity(qty);
		
		if (fillDate != null) {
			try {
				Timestamp2 d = new Timestamp2(c);
				long secs = FixDateParser.parse(fillDate).getTime();
				d.setMillis(secs - - TimeOffsets.zoneOffsetAt(secs));
				leg.setTimestamp(d);
			}
			catch (Exception x) {
				ErrorReporter.report(x, FixFill.class, "CVSFIXFill.buildStrategyLegFill - exception setting fillDate from: " + fillDate);
			}
		}
		
		// The strategy id holds the leg exec id collected for this leg and also becomes part of
		// the id key below.
		leg.strategyId = strategyId; //this will be the parent strategy the leg belongs to
		
		if (settings == null || FeedSource.QOR != settings.getMode()) {
			leg.setStatus(ExecutionStatus.NEW);
		}
		else {
			
			if (displayFeatures != null && displayFeatures.getBoolean(DisplayFeatures.displayFillsFlag)) {
				leg.setStatus(isReported ? ExecutionStatus.REPORTED : ExecutionStatus.UNREPORTED);
			}
			else {
				leg.setStatus(ExecutionStatus.NEW);
			}
		}
		
		// Like the parent key, but built from the leg's symbol, side and quantity, with the
		// strategy id added when non-empty and the feed always appended.
		StringBuilder buf = StringBuilderPool.borrow();
		buf.append(leg.venue2 == null 	? "" : leg.venue2).append("_");
		buf.append(leg.getAccountName() == null	? "" : leg.getAccountName()).append("_");
		buf.append(fillSymbol == null	? "" : fillSymbol).append("_");
		if (strategyId != null && strategyId.length() > 0) {
			buf.append(strategyId).append("_");
		}
		buf.append(leg.getSide()).append("_");
		buf.append(leg.getOrderQuantity()).append("_");
		Contract d2 = leg.getPrice();
		if (d2 != null) buf.append(d2.getDescription()).append("_");
		buf.append(feedSource);

		
		leg.setOrderId(buf.toString());
		StringBuilderPool.recycle(buf);
		
		// Every leg fill is locked, regardless of the multileg reporting type tag.
		leg.locked = true;
		
		return leg;
	}
	
	/**
	 * Used to set the parent of this fill. A non-null parent is only taken if it is electronic.
	 * 
	 * @param o Parent order.
	 */
	void setParent(FilledOrder o) {
		// A null parent always clears the link; a non-null non-electronic parent is ignored and
		// the existing parent is kept.
		if(null == o) {
			this.parentOrder = o; 
			return;
		}
		if(o.isElectronic()) this.parentOrder = o;
	}
	
	static void applyOpenClose(FixFill f, String openCloseCodes, int legCnt) {
		try {
			// The character at legCnt is this leg's code; a code string shorter than the leg count
			// throws, which is reported, and the leg keeps its existing settlement.
			f.setSettlement(CVS.fix.codes.OpenClose.toFixValue(String.valueOf(openCloseCodes.charAt(legCnt))));
		}
		catch(Exception e) {
			ErrorReporter.report(e, FixFill.class,"set open/close for leg fill");
		}
	}
	
	/**
	 * Null unless an electronic fill carried a non-empty multileg open/close string.
	 */
	public OpenClose[] getOpenCloseLegs() {
		return openCloseLegs;
	}
}
