/*
 * Builds one fill from an OAK FIX execution response, reading every field in the constructor. The
 * account comes from the office and account tags joined together, the contract from the security
 * description, and a conversion parameter chosen from order entry configuration drives how the
 * last price becomes a CVS price. Quantities, side, timestamp, time in force, expiration, reported
 * status and entered-by text follow. Finally the order id is overwritten with a composite key
 * built from fill id, raw order id, contract description, venue, time in force, account id and
 * feed source.
 */
package CVS.oak;

import CVS.collections.ObjectList;
import CVS.contract.Security;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.Strategy;
import CVS.r.order.AccountSettings;
import CVS.order.ExecutionStatus;
import CVS.order.FeedSource;
import CVS.order.TradeType;
import CVS.order.text.OeDefaults;
import CVS.order.text.OeLogger;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.Timestamp2;
import CVS.dom.connection.FilledOrder;
import CVS.fix.codes.FixDateParser;
import CVS.fix.codes.FixResponse;
import CVS.fix.codes.FixTag;
import CVS.fix.codes.SessionInfo;
import CVS.fix.codes.Side;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;

@SuppressWarnings("unchecked")
public class OakFill extends FilledOrder {
	String fillId = null;	//OAK server's unique ID for the execution message
	
	public OakFill(AccountSettings accountSettings, FixResponse fixResponse) {
		String account = fixResponse.getString(FixTag.TAG_ACCOUNT);
		String oakOffice = fixResponse.getString(FixTag.TAG_OAK_OFFICE);
		// The account id is the office code prefixed to the account tag, e.g. office "AB" and
		// account "123" give "AB123".
		String oakAccount = oakOffice + account;
		AccountDescription accountDescriptor = new AccountDescription(oakAccount, null, null, oakOffice, null);
		accountDescriptor.setSettings(accountSettings);
		setAccount(accountDescriptor);
		String orderId = fixResponse.getString(FixTag.TAG_ORDER_ID);
		setOrderId(orderId);
		// The OAK fill id tag wins over the generic execution id tag; the chosen value also
		// becomes venue2.
		if (fixResponse.hasTag(FixTag.TAG_OAK_FILL_ID)) {
			this.fillId = fixResponse.getString(FixTag.TAG_OAK_FILL_ID);
			venue2 = fillId;
		}
		else if (fixResponse.hasTag(FixTag.TAG_EXEC_ID)){
			this.fillId = fixResponse.getString(FixTag.TAG_EXEC_ID);
			venue2 = fillId;
		}
		// Runs unconditionally, so venue2 ends up null when neither id tag is present.
		venue2 = fillId;
		
		String contractDescription = null;
		if (fixResponse.hasTag(FixTag.TAG_SECURITY_DESC)) {
			contractDescription = fixResponse.getString(FixTag.TAG_SECURITY_DESC);
			setVenue(contractDescription);
		} 
		else if (fixResponse.hasTag(FixTag.TAG_OAK_CONTRACT_DESC)) {
			setVenue(fixResponse.getString(FixTag.TAG_OAK_CONTRACT_DESC));
		}
		// Conversion parameter for the price conversion; stays "1" unless a session config entry
		// or the strategy override replaces it.
		String paramAlgoTP = "1";
		Contract contract = null;
		if (contractDescription != null)
			contract = OakUtils.getCvsContract(contractDescription);
		else
			OeLogger.logger.log("OakFill: Exception -> Missing Security TAG");
		if (contract != null)
		{
			//for a strategy the instrument code is only used when all legs share one instrument
			String toResolve = "";
			if (contract instanceof Strategy) {
				ObjectList legs = new ObjectList();
				legs.addAll(((Strategy)contract).getLegs());
				Security firstLegInst = ((Contract)legs.first()).getInstrument();
				boolean stratIdentical = true;
				for (Contract c : (Iterable<Contract>)legs) {
					if (!c.getInstrument().equals(firstLegInst)) {
						stratIdentical = false;
					}
				}
				if (stratIdentical) {
					toResolve = firstLegInst.getCode();
				}
			}
			else {
				toResolve = contract.getInstrument().getCode();
			}
			// Futures take the session entry's quantity field and options its price field; a
			// missing entry only logs and keeps the default.
			SessionInfo sessionInfo = OakOrderEntryConfig.findForCvsSymbol(toResolve);
			if (sessionInfo == null) 
			{
				OeLogger.logger.log("OakFill: Exception -> Symbol: " + (contractDescription) + 
						" not defined in order_entry_config.xml:");	
			}
			else if (ContractFactory.getInstance().isFuture(contract)) {
				paramAlgoTP = sessionInfo.quantity;
			}
			else if (ContractFactory.getInstance().isOption(contract)) {
				paramAlgoTP = sessionInfo.price;
			}
			
			// Strategies always take the spread conversion parameter, even when the session lookup
			// failed.
			if (ContractFactory.getInstance().isStrategy(contract)) {
				paramAlgoTP = OakOrderEntryConfig.getSpreadPriceConversionParamForContract((Strategy)contract);
			}
		} 
		setPrice(contract);
		if (contract != null)
		{
			// Instruments with precision 2 are marked electronic, all others pit traded.
			setStatus(contract.getInstrument().getPrecision() == 2 ? TradeType.ELECTRONIC : TradeType.PIT_TRADED);
		}
		String fixSide = fixResponse.getString(FixTag.TAG_SIDE);
		
		// An unparseable side is swallowed, so setSide is simply skipped.
		try {
			setSide(Side.toFixSide(fixSide));
		}
		catch(Throwable t) {
			//Do nothing here
		}
		setLastQuantity(fixResponse.getInt(FixTag.TAG_LAST_SHARES));
		
		try {
			int qty = fixResponse.getInt(FixTag.TAG_ORDER_QTY);
			int lastShares = fixResponse.getInt(FixTag.TAG_LAST_SHARES);
			// Filled quantity is order quantity minus cumulative quantity plus the last fill, e.g.
			// 10 ordered, 6 cumulative, 2 last gives 10 - 6 + 2 = 6.
			int filledQuantity = qty - fixResponse.getInt(FixTag.TAG_CUM_QTY) + lastShares;
			setFilledQuantity(filledQuantity);
		} catch (Exception e) {
			OeLogger.logger.log("OakFill: Exception when setting quantiy: " + e.getMessage());
		}
		try {
			int orderQty = fixResponse.getInt(FixTag.TAG_ORDER_QTY);
			setOrderQuantity(orderQty);
		} catch (Exception e) {
			OeLogger.logger.log("OakFill: Exception when setting quantiy: " + e.getMessage());
		}
		
		if (fixResponse.hasTag(FixTag.TAG_LAST_PX)) {
		
			double oakPrice = fixResponse.getDouble(FixTag.TAG_LAST_PX);
			String formattedPrice = OakUtils.oakPriceToCvs(contract, oakPrice, paramAlgoTP);
		
			char typeCode = ' ';
			if( contract != null && !OakOrderEntryConfig.isNonITCPrice(contract) ) {
			
				typeCode = contract.getPriceSymbol();
			
				// For contracts not flagged non-ITC, a decimal string not containing ".0" loses
				// its last character and its dot, e.g. "99.25" becomes "99.2" then "992", and the
				// instrument's reduced-tick code replaces the price symbol when one is configured.
				if( formattedPrice.contains(".")) {
					if( !formattedPrice.contains(".0") )
					{
						formattedPrice = formattedPrice.substring(0, formattedPrice.length()-1).replace(".", "");
						char reducedTickPfi = OakOrderEntryConfig.getReducedTickPfi( contract.getInstrument().getCode() );
						if(reducedTickPfi != ' ')
						{
							typeCode = reducedTickPfi;
							this.setTypeCode(typeCode);
						}
					}
				}
				else {
					// Whole-number prices with symbol T, U or V switch to the reduced-tick code
					// when their digits end in 2 or 7, e.g. 12347.0 becomes "12347".
					if( typeCode == 'T' || typeCode == 'U' || typeCode == 'V' ) {
						String sPrice = "" + oakPrice;
						if( sPrice.endsWith(".0") )
							sPrice = sPrice.substring(0, sPrice.lastIndexOf(".0"));
						if( sPrice.endsWith("2") || sPrice.endsWith("7") ) {
							char reducedTickPfi = OakOrderEntryConfig.getReducedTickPfi( contract.getInstrument().getCode() );
							if(reducedTickPfi != ' ')
							{
								typeCode = reducedTickPfi;
								this.setTypeCode(typeCode);
							}
						}
					}
				}
			}
		
			double price = Double.NaN;
			// Non-ITC strings are parsed as a plain double, leaving NaN on failure; the others use
			// the possibly reduced-tick type code, and the result is stored through setQuantity.
			if( !OakOrderEntryConfig.isNonITCPrice(contract) ) {
				price = OakUtils.oakPriceToCvsItc(typeCode, formattedPrice);
			} else {
				try {
					price = Double.parseDouble(formattedPrice);
				}catch(Throwable t) {
					ErrorReporter.report(t, OakFill.class, "OakFill->formatPrice "+formattedPrice+" for contract "+contract);
				}
			}
			setQuantity(price);
		}
	
		String transactTime = null;
		if (fixResponse.hasTag(FixTag.TAG_TRANSACT_TIME))
			transactTime = fixResponse.getString(FixTag.TAG_TRANSACT_TIME);

		// The time goes through setTimeWithOffsets on a Timestamp2 built for the contract; a parse
		// failure only logs and sets no timestamp.
		if (transactTime != null) {
			try {
				Timestamp2 timestamp = new Timestamp2(contract);
				timestamp.setTimeWithOffsets(FixDateParser.parse(transactTime).getTime());
				this.setTimestamp(timestamp);
			} catch (Exception e) {
				OeLogger.logger.log("OakFill: Exception when parsing timestamp: " + e.getMessage());
			}
		}
		
		if (fixResponse.hasTag(FixTag.TAG_TIME_IN_FORCE)) {
			String oakTif = fixResponse.getString(FixTag.TAG_TIME_IN_FORCE);
			super.setTimeInForce(OeDefaults.boldRenderer.parseQuoteRequest(oakTif));
		}
		
		if (fixResponse.hasTag(FixTag.TAG_EXPIRE_DATE)) {
			String dateStr = fixResponse.getString(FixTag.TAG_EXPIRE_DATE);
			if (dateStr != null) {
				try {
					// Expiration date parse failures are reported and skipped.
					super.setTimestamp2(FixDateParser.DateParser.parse(dateStr).getTime());
				}catch(Exception e) {
					ErrorReporter.report(e, this.getClass(), "OAKFill - exception for expiration date "+dateStr);	
				}
			}
		}
		
		//Now set whether or not this trade was reported OK to Oak or not
		if(fixResponse.hasTag(FixTag.TAG_OAK_FILL_ACKNOWLEDGED)) {
			// A present acknowledgment flag maps to reported or unreported, and if reading it
			// fails the status set earlier stays; without the tag the fill is new.
			try {
				if(fixResponse.getBoolean(FixTag.TAG_OAK_FILL_ACKNOWLEDGED)) {
					this.setStatus(ExecutionStatus.REPORTED);
				}
				else {
					this.setStatus(ExecutionStatus.UNREPORTED);
				}
			} catch (Exception e) {
				ErrorReporter.report(e, this.getClass(), "OAKFill: exception settings reported/unreported flag");		
			}
		}
		else {
			this.setStatus(ExecutionStatus.NEW);
		}
		
		if (fixResponse.hasTag(FixTag.TAG_OAK_ENTERED_BY)) {
			this.setOrderTag(fixResponse.getString(FixTag.TAG_OAK_ENTERED_BY));
		}
		
		if (fixResponse.hasTag(FixTag.TAG_TEXT)) {
			this.setOrderId2(fixResponse.getString(FixTag.TAG_TEXT));
		}
		// Null fill id, order id and contract description become empty segments, e.g. fill "F1",
		// no order id and description "X" start the key as "F1__X_"; the pooled builder is
		// recycled afterwards.
		StringBuilder keyBuff = StringBuilderPool.borrow();
		keyBuff.append(((fillId == null) ? "" : fillId));
		keyBuff.append("_");
		keyBuff.append((orderId == null) ? "" : orderId);
		keyBuff.append("_");
		keyBuff.append((contractDescription == null) ? "" : contractDescription );
		keyBuff.append("_");
		keyBuff.append(this.getVenue());
		keyBuff.append("_");
		keyBuff.append(this.getTimeInForce());
		keyBuff.append("_");
		if (accountDescriptor != null) 
		{
			keyBuff.append(accountDescriptor.getId());
			keyBuff.append("_");
		}
		keyBuff.append(FeedSource.OAK);
		this.setOrderId(keyBuff.toString());
		StringBuilderPool.recycle(keyBuff);
	}
}
