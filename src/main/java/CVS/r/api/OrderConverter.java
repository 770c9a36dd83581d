package CVS.r.api;

import CVS.codec.OrderFactory;
import CVS.contract.CurrencyCode;
import CVS.contract.Money;
import CVS.dom.connection.AccountBalance;
import CVS.dom.connection.AccountStatusCache;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.FilledOrder;
import CVS.dom.connection.OpenOrder;
import CVS.dom.connection.OrderCache;
import CVS.dom.connection.OrderLinkType;
import CVS.order.AccountField;
import CVS.order.FeedSource;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.PositionWrapper;
import CVS.orderentry2.Timestamp2;
import CVS.r.order.CashBalance;
import CVS.r.order.ExecutionReport;
import CVS.r.order.Order;
import CVS.r.order.OrderDraft2;
import CVS.r.order.OrderMessage;
import CVS.r.order.OrderRecord;
import CVS.r.order.OrderRegistry;
import CVS.r.order.Security;

import java.util.Currency;
import java.util.Enumeration;
import java.util.Iterator;

/**
 * Static conversions between the legacy dom.connection order types and the r.order types, copying
 * the fields the two models share.
 */
public final class OrderConverter {

	private OrderConverter() {
	}

	public static CVSOrder toCvsOrder(Order source) {
		if (source == null) {
			return null;
		}
		// The reverse of OrderFactory.fromOrder: the server id is read through getExchange and the
		// client id is the order's id.
		CVSOrder order = new CVSOrder();
		String serverId = source.getExchange();
		order.setTag(OrderLinkType.THIS_ORDER, serverId != null ? serverId : source.getId());
		order.setTag(OrderLinkType.CLIENT_ORDER, source.getId());
		order.setAccount(source.getSecurity());
		order.setContract(source.getContract());
		order.setBuySell(source.getSide());
		order.setTotalQty(source.getTotalSize());
		order.setFilledQty(source.getFilledSize());
		order.setPrice(source.getLimitPrice());
		order.setStopPrice(source.getStopPrice());
		order.setDuration(source.getTimeInForce());
		order.setState(source.getStatus());
		order.setExchange(source.getOrderType());
		order.setSpecialInstructions(source.getSpecialInstructions());
		order.setSourceTime(timestamp(source.getContract(), source.getUpdatedAt()));
		return order;
	}

	/** The server-side order of a CVSOrder, as OrderFactory.fromOrder builds it. */
	public static Order toOrder(CVSOrder source) {
		if (source == null) {
			return null;
		}
		return OrderFactory.fromOrder(source);
	}

	/** The order id becomes the record's session id, which with the account makes its composite id. */
	public static OrderRecord toRecord(FilledOrder source) {
		if (source == null) {
			return null;
		}
		OrderRecord record = new OrderRecord();
		record.setSessionId(source.getOrderId());
		record.setAccount(source.getSecurity());
		record.setReference(source.getOrderRef());
		record.setSide(source.getSide());
		record.setQuantity(source.getOrderQuantity());
		record.setFilledQuantity(source.getFilledQuantity());
		// a fill keeps its price as its quantity, and its order's id as its account name (FixFill, the editor)
		record.setPrice(source.getQuantity());
		record.setNote(source.getAccountName());
		record.setPriceSource(source.getPrice());
		record.setModifiedAt(millis(source.getTimestamp()));
		return record;
	}

	public static FilledOrder toFilledOrder(OrderRecord source) {
		if (source == null) {
			return null;
		}
		FilledOrder fill = new FilledOrder();
		fill.setOrderId(source.getSessionId());
		fill.setContract(source.getAccount());
		fill.setOrderRef(source.getReference());
		fill.setSide(source.getSide());
		fill.setOrderQuantity(source.getQuantity());
		fill.setFilledQuantity(source.getFilledQuantity());
		fill.setAveragePrice(source.getPrice());
		fill.setQuantity(source.getPrice());
		fill.setAccountName(source.getNote());
		fill.setPrice(source.getPriceSource());
		fill.setTimestamp(timestamp(source.getPriceSource(), source.getModifiedAt()));
		return fill;
	}

	/** The order id becomes the draft's original commodity, which with the contract makes its key. */
	public static OrderDraft2 toDraft(OpenOrder source) {
		if (source == null) {
			return null;
		}
		OrderDraft2 draft = new OrderDraft2();
		draft.setOriginalCommodity(source.getOrderId());
		draft.setContract(source.getSecurity());
		draft.setSide(source.getSide());
		draft.setQuantity(source.getOrderQuantity());
		draft.setInstrument(source.getPrice());
		draft.setLimitPrice(source.getAveragePrice());
		draft.setExpiry(millis(source.getTimestamp()));
		return draft;
	}

	public static OpenOrder toOpenOrder(OrderDraft2 source) {
		if (source == null) {
			return null;
		}
		OpenOrder position = new OpenOrder();
		position.setOrderId(source.getOriginalCommodity());
		position.setContract(source.getContract());
		position.setSide(source.getSide());
		position.setOrderQuantity(source.getQuantity());
		position.setPrice(source.getInstrument());
		position.setAveragePrice(source.getLimitPrice());
		position.setQuantity(source.getLimitPrice());
		position.setTimestamp(timestamp(source.getInstrument(), source.getExpiry()));
		return position;
	}

	/** A time kept as milliseconds (0: none), as a timestamp of the contract, which the tables show. */
	private static Timestamp2 timestamp(CVS.contract.Contract contract, long millis) {
		Timestamp2 time = new Timestamp2(contract);
		time.setMillis(millis);
		return time;
	}

	private static long millis(Timestamp2 time) {
		return time == null ? 0 : time.getMillis();
	}

	/** Each amount of the balance is copied as Money in the balance's currency. */
	public static AccountStatusCache toAccountStatus(CashBalance balance) {
		if (balance == null) {
			return null;
		}
		Security account = balance.getAccount();
		FeedSource provider = account != null ? account.getAccount() : null;
		AccountStatusCache status = new AccountStatusCache(provider);
		status.setAccountKey(account);
		AccountBalance data = new AccountBalance(provider);
		CurrencyCode currency = balance.getCurrency() != null
				? CurrencyCode.findByCode(balance.getCurrency().getCurrencyCode()) : CurrencyCode.USD;
		data.setListener(currency);
		for (Enumeration e = balance.getAmountKeys(); e.hasMoreElements(); ) {
			AccountField key = (AccountField) e.nextElement();
			data.setValue(key, new Money(currency, balance.getAmount(key)));
		}
		status.setAccountData(data);
		return status;
	}

	/** The message list's form of a report or message from the backend, as the legacy session lists hold it. */
	public static PositionWrapper toMessage(ExecutionReport report) {
		if (report == null) {
			return null;
		}
		PositionWrapper msg = new PositionWrapper();
		msg.setSource(report.getSource());
		msg.setLabel(report.getLabel());
		msg.setState(report.getState());
		msg.setOwner(report.getOwner());
		msg.setMessage(report.getMessage());
		msg.setPayload(report.getPayload());
		if (report instanceof OrderMessage) {
			msg.setOrder(((OrderMessage) report).getOrder());
		}
		return msg;
	}

	/** The r.order account key of a legacy account: its descriptor. */
	public static Security toSecurity(AccountDescription account) {
		return account != null ? (Security) account.getDescriptor() : null;
	}

	/** Each amount the balance holds, in the balance's currency. */
	public static CashBalance toCashBalance(AccountStatusCache status, Security account) {
		if (status == null || status.isReady() == null) {
			return null;
		}
		AccountBalance data = status.isReady();
		CurrencyCode code = data.getListener() != null ? data.getListener() : CurrencyCode.USD;
		CashBalance balance = new CashBalance(Currency.getInstance(code.getCode()));
		balance.setAccount(account);
		for (AccountField key : AccountField.values()) {
			Money value = data.getValue(key);
			if (value != null) {
				balance.putAmount(key, value.getAmount());
			}
		}
		return balance;
	}

	/**
	 * The registry of a legacy account cache, bound to the given account: the reverse of
	 * SessionWrapper's registry-to-cache conversion. Null when there is no cache.
	 */
	public static OrderRegistry loadRegistry(Security account, OrderCache cache) {
		if (cache == null) {
			return null;
		}
		OrderRegistry registry = new OrderRegistry();
		for (Iterator iter = cache.getOrders().iterator(); iter.hasNext(); ) {
			Order order = toOrder((CVSOrder) iter.next());
			order.setSecurity(account);
			registry.addRecord(order);
		}
		for (Iterator iter = cache.getPositionsCache().iterator(); iter.hasNext(); ) {
			OrderRecord record = toRecord((FilledOrder) iter.next());
			record.setAccount(account);
			registry.addItem(record);
		}
		for (Iterator iter = cache.snapshot().iterator(); iter.hasNext(); ) {
			OrderDraft2 draft = toDraft((OpenOrder) iter.next());
			draft.setContract(account);
			registry.addExtra(draft);
		}
		registry.setBaseCurrency(toCashBalance(cache.getAccountStatus(), account));
		return registry;
	}
}
