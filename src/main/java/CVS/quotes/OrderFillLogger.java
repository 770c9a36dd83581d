/*
 * Turns placed orders and fills into XmlNode entries named placedOrder and fill, and adds them to
 * the static pendingEvents queue. One instance, created by the static initializer, attaches a
 * FlushTask to the SRV timer group that runs every 10 s. That task ships the queue through
 * writeEntry, or into the local file held by fillWriter. Each public log method catches every
 * Throwable and reports it, so a failed entry is dropped instead of being thrown to the caller.
 */
package CVS.quotes;

import CVS.orderentry.OrderEvent;
import CVS.contingency.OrderContingency;
import CVS.orderentry2.AccountDescription;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.FilledOrder;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.A.logs.LogsServer;
import CVS.r.order.AccountSettings;
import CVS.r.order.Blotter;
import CVS.r.order.MessageView;
import CVS.order.FeedSource;
import CVS.order.OrderFeature;
import CVS.order.OrderType;
import CVS.order.Side;
import CVS.order.TimeInForce;
import CVS.order.text.OeDefaults;
import CVS.order.text.OrderEntryUtilities;
import CVS.order.text.OrderTextFormatter;
import CVS.util.DateFormatter;
import CVS.util.ErrorReporter;
import CVS.util.TimerRegistry;
import CVS.xml.XmlNode;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 Helper for logging order and fill info from within the backend server process
 */
public class OrderFillLogger {

	/**
	 Internal singleton flusher task in the "SRV" timer group, every 10 seconds
	 */
	private OrderFillLogger() {
		// In milliseconds; used as both the first delay and the repeat period.
		int interval = 10000;
		// The FlushTask holds the only reference to this instance, and fillWriter and writeEntry
		// are reached through it.
		TimerRegistry.getInstance().getGroup("SRV").attachRepeating(
				new FlushTask(this),
				interval, interval);
	}

	/**
	 * Writes current event into logger service.
	 * @param entry contents of the event
	 */
	final void writeEntry(XmlNode entry) {
		// The logs server is looked up on each call, not kept.
		LogsServer logsSvr = ServiceLocator.getInstance().getAlertSender().getLogsServer();
		logsSvr.sendLogs(entry, false);
	}

	FillFileWriter fillWriter = new FillFileWriter(this);

	static {
		// Static initializers run in text order, so this runs at class load before the static
		// fields declared below are assigned; the constructor uses none of them.
		new OrderFillLogger();
	}

	/**
	 * Orders and fills share this queue, and FlushTask tells them apart by node name.
	 */
	static ObjectList pendingEvents = new ObjectList(); // List for placed orders and fills are in a mixed queue, type known by event name
	/**
	 * Filled and emptied within one FlushTask run.
	 */
	static ObjectList flushBuffer = new ObjectList();
	private static DateFormatter dateFormat = new DateFormatter(new SimpleDateFormat("yyyy-MM-dd"));
	private static DateFormatter timeFormat = new DateFormatter(new SimpleDateFormat("HH:mm:ss"));
	private static DateFormatter timestampFormat = new DateFormatter(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));

	public static void logPlacedOrder(CVSOrder cvsSrvOrder,
			AccountDescription oeProvider, OrderEvent event) {
		// A null order logs nothing and reports nothing.
		if (cvsSrvOrder == null)
			return;
		try {
			XmlNode orderEntry = new XmlNode("placedOrder");
			Contract contract = cvsSrvOrder.getContract();
			Side BuySell = cvsSrvOrder.getBuySell();
			OrderType ordType = cvsSrvOrder.getOrderKind();
			// The Quantity attribute below takes this remaining quantity as text.
			String ClTagId = "" + cvsSrvOrder.getRemainingQty();
			double price = cvsSrvOrder.getPrice();
			double stopPrice = cvsSrvOrder.getStopPrice();
			TimeInForce TIF = cvsSrvOrder.getDuration();
			// -1 means no good-till date, and only a GTD duration reads one. The GTD attribute
			// shows "null" for any negative value.
			long TIFDate = -1;
			if (TimeInForce.GTD == TIF)
				TIFDate = cvsSrvOrder.getGoodTill();
			String status = OrderTextFormatter.describeOrderStatusCode(
					cvsSrvOrder.getState());
			// Account fields come from the given provider. Failing that, they come from the
			// order's account reference, with its id as OEProvider and its name as Account.
			// Otherwise both are the literal "null".
			if (oeProvider != null) {
				orderEntry.setAttribute("OEProvider", oeProvider.getProvider() + "");
				orderEntry.setAttribute("Account", oeProvider.getId() + "");
			}
			else {
				if (cvsSrvOrder.getAccountRef() != null) {
					orderEntry.setAttribute("OEProvider", cvsSrvOrder.getAccountRef().getId() + "");
					orderEntry.setAttribute("Account", cvsSrvOrder.getAccountRef().getName() + "");
				}
				else {
					orderEntry.setAttribute("OEProvider", "null");
					orderEntry.setAttribute("Account", "null");
				}
			}
			orderEntry.setAttribute("OrderNumber", cvsSrvOrder.getThisOrderId() + "");
			orderEntry.setAttribute("OrderDate", dateFormat.formatDate(new Date()));
			orderEntry.setAttribute("OrderTime", timeFormat.formatDate(new Date()));
			orderEntry.setAttribute("UserID", ServiceLocator.getInstance().getSessionIdValue());
			// "null" when there is no provider, "no_user" when the provider has no settings,
			// otherwise the stored user name.
			orderEntry.setAttribute("OEUser", oeProvider == null ? "null" : (oeProvider.getSettings() == null ? "no_user" :  oeProvider.getSettings().getString(AccountSettings.usernameKey) + ""));
			// Any non-null side other than BUY is written as S.
			orderEntry.setAttribute("BuySell", BuySell == null ? "null" : (BuySell == Side.BUY ? "B" : "S"));
			orderEntry.setAttribute("OrderType", ordType == null ? "null" : OeDefaults.BuySellCodec.encode(ordType));
			String contractString = "null";
			if (contract != null) {
				contractString = contract.getDisplayName();
				// OTC contracts get ".OTC" appended to their display name.
				if (ContractFactory.getInstance().isOtc(contract)) {
					contractString += ".OTC";
				}
        
			}
			orderEntry.setAttribute("Contract", contractString);
			orderEntry.setAttribute("Quantity", ClTagId == null ? "null" : ClTagId);
			orderEntry.setAttribute("Price", Double.isNaN(price) ? "NaN" : "" + price);
			orderEntry.setAttribute("LimitPrice", Double.isNaN(stopPrice) ? "NaN" : stopPrice + "");

			QuoteModel orderingState;
			if (contract != null) {
				// The quote is taken only to read its "ls" field. It is released right after,
				// whether or not getQuote returned one.
				orderingState =
						ServiceLocator.getInstance().getQuoteHandler().getQuote(
								contract, BidAskMode.NO_BID_ASK);
				if (orderingState != null) {
					NumericCell lastTick = orderingState.
							getField("ls");
					orderEntry.setAttribute("LastTick",
							lastTick == null ? "null" : (lastTick.getValue() + ""));
				}
				else {
					orderEntry.setAttribute("LastTick", "null");
				}
				ServiceLocator.getInstance().getQuoteHandler().releaseQuote(contract, BidAskMode.NO_BID_ASK);
			}
			else {
				orderEntry.setAttribute("LastTick", "null");
			}
			orderEntry.setAttribute("Lifetime",
					TIF == null ? "null" : (OeDefaults.BuySellCodec.encode(TIF)));
			orderEntry.setAttribute("GTD",
					TIFDate < 0 ? "null" : (dateFormat.formatDate(new Date(TIFDate))));
			orderEntry.setAttribute("Status", status);
			// Manual is the inverse of "firm-entered or auto": firm false and auto true gives
			// Manual false, and both false gives Manual true. The event's isAuto is consulted only
			// when the order is not firm-entered.
			boolean manualOrigin = cvsSrvOrder.isEnteredByFirm();
			if (!manualOrigin)
				manualOrigin = event.isAuto();
			orderEntry.setAttribute("Manual", !manualOrigin + "");
			// The event is dereferenced here in every case, so a null event ends in the catch
			// block and the order is not queued.
			orderEntry.setAttribute("Origin", event.getRoute() == null ? "" : event.getRoute());
			orderEntry.setAttribute("OriginName", "");
			// The text is the event source, plus the payload when it is an OrderContingency, plus
			// a marker when the order has contingencies. It is stored as the CDATA of a child
			// node.
			String originInfoString = event.getSource();
			if (event.getPayload() instanceof OrderContingency) {
				originInfoString += " " + event.getPayload();
			}
			boolean hasContgencies = cvsSrvOrder.getContingencies().size() > 0;
			if (hasContgencies) {
				originInfoString += " Contingency Params: ";
				// Only the first contingency is described.
				orderEntry.setAttribute("ContingencyType", OrderTextFormatter.describeOrderAttribute((OrderFeature) cvsSrvOrder.
						getContingencies().first()));

			}
			XmlNode originInfo = new XmlNode("OriginInfo");
			originInfo.setCdata(originInfoString);
			orderEntry.addChild(originInfo);
			// "true" or "false", as the provisioning check reports for the given feature constant.
			orderEntry.setAttribute("IsBillable",
					CVS.Provisioning.getInstance().hasFeature(3458764513820541952L) + "");
			orderEntry.setAttribute("ClientTS",
					System.currentTimeMillis() + "");
			String giveUpFirmID = cvsSrvOrder.getGiveUpFirmId();
			String giveUpAccount = cvsSrvOrder.getGiveUpAccount();
			// The give-up, EFP and client-name attributes are written only when present, so a
			// missing attribute means no value.
			if (giveUpFirmID != null)
				orderEntry.setAttribute("GiveUpFirmID", giveUpFirmID);
			if (giveUpAccount != null)
				orderEntry.setAttribute("GiveUpAccount", giveUpAccount);
			String efpContraFirmID = cvsSrvOrder.getContraFirm();
			String efpContraAccount = cvsSrvOrder.getContraAccount();
			String efpContractNo = cvsSrvOrder.getEfpContractNo();
			if (efpContraFirmID != null)
				orderEntry.setAttribute("EfpContraFirmID", efpContraFirmID);
			if (efpContraAccount != null)
				orderEntry.setAttribute("EfpContraAccount", efpContraAccount);
			if (efpContractNo != null)
				orderEntry.setAttribute("EfpContractNo", efpContractNo);
			double efpOffset = cvsSrvOrder.getAuxPrice();
			// A NaN offset leaves the attribute out.
			if (! Double.isNaN(efpOffset)) {
				orderEntry.setAttribute("EfpOffset", efpOffset + "");
			}
			String eNLTAccOfTPClient = cvsSrvOrder.getNltClientName();
			if (eNLTAccOfTPClient != null)
				orderEntry.setAttribute("eNLTAccOfTPClient", eNLTAccOfTPClient);
			// Queued only once the node is complete, so an exception at any step above leaves
			// nothing queued.
			pendingEvents.add(orderEntry);
		}
		catch (Throwable ex) {
			ErrorReporter.report(ex, OrderFillLogger.class, "exception logging placedOrder information in CVSServerSideOrderAndFillLog");
		}
	}

	public static void logFill(FilledOrder cvsFill, String exchOrderID,
			boolean isInternallyProvide) {
		try {
			XmlNode fillEntry = new XmlNode("fill");
			// Getter names are used as they stand: the MessageView comes from getContract, and its
			// getAccount gives the FeedSource that is encoded as OEProvider.
			MessageView oeProvider = cvsFill.getContract();
			FeedSource mktSite = oeProvider.getAccount();
			fillEntry.setAttribute("OEProvider", mktSite == null ? "" : OeDefaults.BuySellCodec.encode(mktSite));
			fillEntry.setAttribute("Account", oeProvider.getDescription());
			fillEntry.setAttribute("OrderNumber", cvsFill.getAccountName());
			// Order date and time are written only when the instrument reference is present, and
			// both take its time value.
			if (cvsFill.getInstrumentRef() != null) {
				fillEntry.setAttribute("OrderDate", dateFormat.formatDate(new Date(cvsFill.getInstrumentRef().getTime())));
				fillEntry.setAttribute("OrderTime", timeFormat.formatDate(new Date(cvsFill.getInstrumentRef().getTime())));
			}
			fillEntry.setAttribute("FillID", cvsFill.getOrderId());
			// FillDateTime is left out when there is no timestamp.
			if (cvsFill.getTimestamp() != null)
				fillEntry.setAttribute("FillDateTime", timestampFormat.formatDate(new Date(cvsFill.getTimestamp().getTime())));
			// Anything other than Side.BUY, null included, is written as S.
			fillEntry.setAttribute("BuySell", cvsFill.getSide() == Side.BUY ? "B" : "S");
			String contractString = "null";
			Contract contract = cvsFill.getPrice();
			if (contract != null) {
				contractString = contract.getDisplayName();
				if (ContractFactory.getInstance().isOtc(contract)) {
					contractString += ".OTC";
				}        
			}
			fillEntry.setAttribute("Contract", contractString);
			fillEntry.setAttribute("Quantity", cvsFill.getQuantity() + "");
			fillEntry.setAttribute("Price", cvsFill.getPrice() + "");
			fillEntry.setAttribute("ExchOrderNumber", exchOrderID);
			fillEntry.setAttribute("RefUserID", ServiceLocator.getInstance().getSessionIdValue());
			fillEntry.setAttribute("ClientTS", System.currentTimeMillis() + "");
			String giveUpFirmID = cvsFill.getGiveupFirmId();
			String giveUpAccount = cvsFill.getGiveupAccount();
			if (giveUpFirmID != null)
				fillEntry.setAttribute("GiveUpFirmID", giveUpFirmID);
			if (giveUpAccount != null)
				fillEntry.setAttribute("GiveUpAccount", giveUpAccount);
			String efpContraFirmID = cvsFill.getContraFirm();
			String efpContraAccount = cvsFill.getContraAccount();
			String efpContractNo = cvsFill.getEfpContractNo();
			if (efpContraFirmID != null)
				fillEntry.setAttribute("EfpContraFirmID", efpContraFirmID);
			if (efpContraAccount != null)
				fillEntry.setAttribute("EfpContraAccount", efpContraAccount);
			if (efpContractNo != null)
				fillEntry.setAttribute("EfpContractNo", efpContractNo);
			String eNLTAccOfTPClient = cvsFill.getEnltClient();
			if (eNLTAccOfTPClient != null)
				fillEntry.setAttribute("eNLTAccOfTPClient", eNLTAccOfTPClient);
			pendingEvents.add(fillEntry);
		}
		catch (Throwable ex) {
			ErrorReporter.report(ex, OrderFillLogger.class, "exception logging fill information in CVSServerSideOrderAndFillLog");
		}
	}

	/**
	 * A null list, or a null flattened view, is thrown inside the try and reported, and nothing is
	 * logged.
	 */
	public static void logOrderList(Blotter orders,
			AccountDescription oeProvider, OrderEvent event) {
		try {
			if (orders == null)
				throw new Exception("null order list");
			ObjectListView ordersCursor = OrderEntryUtilities.flattenPositionGroup(orders);
			if (ordersCursor != null) {
				for (int i = 0; i < ordersCursor.size(); i++) {
					CVSOrder cvsSrvOrder = (CVSOrder)ordersCursor.get(i);
					// logPlacedOrder catches its own errors, so one bad order does not stop the
					// rest of the list.
					logPlacedOrder(cvsSrvOrder, oeProvider, event);
				}
			}
			else
				throw new Exception("null or empty orders cursor for order list");
		}
		catch (Throwable ex) {
			ErrorReporter.report(ex, OrderFillLogger.class, "exception logging order list information in CVSServerSideOrderAndFillLog");
		}
	}
}
