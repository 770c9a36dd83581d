/*
 * Indexes orders, records and extras in hash tables, each reachable by id or by a grouping key.
 * Each add method stores the object in a flat id table and in one or more two-level tables,
 * creating the inner table keyed by id on the first entry for a key. Re-adding under an existing
 * id replaces that entry, but a copy filed under an earlier contract or note stays there. The
 * registry also holds the session and a base-currency balance whose account follows the session's
 * security.
 */
package CVS.r.order;

import CVS.collections.NullSafeHashtable;
import CVS.contract.Contract;

import java.util.Currency;
import java.util.Enumeration;

public class OrderRegistry {
	private OrderRef session;
	private NullSafeHashtable ordersById;
	private NullSafeHashtable /* keyed on String */ordersByRef;
	private NullSafeHashtable /* keyed on Contract, by id */ordersBySecurity;
	private NullSafeHashtable itemsById;
	private NullSafeHashtable /* keyed on Contract, by id */itemsBySecurity;
	private NullSafeHashtable /* keyed on String, by id */itemsByExchange;
	private NullSafeHashtable extrasById;
	private NullSafeHashtable /* keyed on Contract, by commodity */extrasBySecurity;
	private CashBalance baseCurrency;
	private int version = 0;

	public OrderRegistry() {
		super();

		ordersById = new NullSafeHashtable();
		ordersByRef = new NullSafeHashtable();
		ordersBySecurity = new NullSafeHashtable();
		itemsById = new NullSafeHashtable();
		itemsBySecurity = new NullSafeHashtable();
		itemsByExchange = new NullSafeHashtable();
		extrasById = new NullSafeHashtable();
		extrasBySecurity = new NullSafeHashtable();
		// The base balance starts in US dollars and can be replaced through setBaseCurrency.
		baseCurrency = new CashBalance(Currency.getInstance("USD"));
	}

	public void setSession(final OrderRef session_) {
		session = session_;

		// The balance account changes only when both the balance and the new session are non-null;
		// setting a null session keeps the previous account.
		if (baseCurrency != null) {
			if (session_ != null) {
				baseCurrency.setAccount(session_.getSecurity());
			}
		}
	}

	public OrderRef getSession() {
		return session;
	}

	public void addRecord(final Order order_) {
		ordersById.put(order_.getId(), order_);

		// The by-reference table is keyed on getExchange, which is the value findByRef looks up.
		ordersByRef.put(order_.getExchange(), order_);

		final Contract contract_ = order_.getCommodity();
		NullSafeHashtable orders_ = (NullSafeHashtable)ordersBySecurity.get(contract_);

		if (orders_ == null) {
			orders_ = new NullSafeHashtable();

			ordersBySecurity.put(contract_, orders_);
		}

		orders_.put(order_.getId(), order_);
	}

	public Order findByRef(final String ref_) {
		return (Order)ordersByRef.get(ref_);
	}

	public Enumeration getOrders() {
		return ordersById.elements();
	}

	public void addItem(final OrderRecord item_) {
		// Items are keyed on their composite id in all three tables and grouped by price-source
		// contract and by note.
		itemsById.put(item_.getCompositeId(), item_);

		final Contract contract_ = item_.getPriceSource();
		NullSafeHashtable security_ = (NullSafeHashtable)itemsBySecurity.get(contract_);

		if (security_ == null) {
			security_ = new NullSafeHashtable();

			itemsBySecurity.put(contract_, security_);
		}

		security_.put(item_.getCompositeId(), item_);

		final String note_ = item_.getNote();
		NullSafeHashtable exchange_ = (NullSafeHashtable)itemsByExchange.get(note_);

		if (exchange_ == null) {
			exchange_ = new NullSafeHashtable();

			itemsByExchange.put(note_, exchange_);
		}

		exchange_.put(item_.getCompositeId(), item_);
	}

	public Enumeration getItems() {
		return itemsById.elements();
	}

	public void addExtra(final OrderDraft2 extra_) {
		// Extras use getCommodity as their key and are grouped by getInstrument.
		extrasById.put(extra_.getCommodity(), extra_);

		final Contract contractRef_ = extra_.getInstrument();
		NullSafeHashtable security_ = (NullSafeHashtable)extrasBySecurity.get(contractRef_);

		if (security_ == null) {
			security_ = new NullSafeHashtable();

			extrasBySecurity.put(contractRef_, security_);
		}

		security_.put(extra_.getCommodity(), extra_);

	}

	public Enumeration getExtras() {
		return extrasById.elements();
	}

	public void setBaseCurrency(CashBalance baseCurrency) {
		this.baseCurrency = baseCurrency;
	}

	public CashBalance getBaseCurrency() {
		return baseCurrency;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public int getVersion() {
		return version;
	}
}
