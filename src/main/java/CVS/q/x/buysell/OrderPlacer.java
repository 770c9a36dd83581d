/*
 * Turns a button click on a quote cell into a limit order. getPrice reads the bid, ask or last
 * price of the clicked column, and getQuantity layers the symbol default, the cell's size and the
 * configured quantity source. sendOrder then builds and routes the order. When the trade-ticket
 * filter has a ticket, a place-order request is forwarded to it. Formula and synthetic contracts
 * then go through SpreadLegger, and all others are submitted through the OrderEntryAPI session
 * with a preview mode taken from settings. release drops the settings, owner and ticket filter,
 * after which no ticket request is forwarded.
 */
package CVS.q.x.buysell;

import CVS.LifecycleObject;
import CVS.util.ErrorReporter;
import CVS.action.Action2;
import CVS.quotes.QuoteModel;
import CVS.quotes.monitor.QuoteField;
import CVS.quotes.monitor.TableProperties;
import CVS.quotes.monitor.TradeTicketFilter;
import CVS.orderentry.settings.OrderEntrySettings;
import CVS.orderentry.settings.PlaceOrderConfirmation;
import CVS.orderentry.settings.PlaceOrderQtySource;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryController;
import CVS.orderentry.OrderEntryFactory;
import CVS.orderentry.OrderEvent;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.AccountGroup2;
import CVS.order.action.OrderActionFactory;
import CVS.quantity.spread.SpreadLegger;
import CVS.order.OrderType;
import CVS.order.Side;
import CVS.order.TradingMode;
import CVS.order.text.OrderEntryUtilities;
import CVS.r.order.MultiLegOrder;
import CVS.r.order.MessageView;
import CVS.accounts.combo.PreviewMode;
import CVS.contract.Contract;
import CVS.contract.FormulaInstrument;
import CVS.contract.SyntheticContract;
import CVS.workspace.PlaceOrderRequest;
import CVS.collections.ObjectListView;

import java.awt.Component;

class OrderPlacer extends LifecycleObject {

	/**
	 * Owner component, handed to SpreadLegger at construction and cleared on release.
	 */
	private Component component;

	/**
	 * Receives trade-ticket requests; null after release.
	 */
	private TradeTicketFilter orderSink;
	private TableProperties settings;
	/**
	 * Routes orders for formula and synthetic contracts.
	 */
	private SpreadLegger trader;

	public OrderPlacer(Component owner, TradeTicketFilter ticketFilter, TableProperties properties) {
		this.component = owner;
		this.orderSink = ticketFilter;
		this.settings = properties;
		this.trader = new SpreadLegger(owner, "QM");
	}

	/* (non-Javadoc)
	 * @see CVS.LifecycleObject#release()
	 */
	@Override
	public void release() {

		// A second release is a no-op.
		if (isReleased2()) {
			return;
		}

		trader.release();
		settings = null;
		component = null;
		orderSink = null;

		super.release();
	}

	/**
	 * Takes price and quantity from the clicked column; any error is reported instead of reaching
	 * the mouse handler.
	 */
	public void placeBuyOrder(QuoteField columnName, QuoteModel quote) {
		try {
			Contract contract = quote.getUnderlying();
			double price = getPrice(columnName, quote);
			long quantity = getQuantity(columnName, quote);
			sendOrder(Side.BUY, quantity, contract, price, columnName);
		} catch (Throwable error) {
			ErrorReporter.report(error, getClass(), "QM - buy/sell buttons - place buy order");
		}
	}

	public void placeSellOrder(QuoteField columnName, QuoteModel quote) {
		try {
			Contract contract = quote.getUnderlying();
			double price = getPrice(columnName, quote);
			long quantity = getQuantity(columnName, quote);
			sendOrder(Side.SELL, quantity, contract, price, columnName);
		} catch (Throwable error) {
			ErrorReporter.report(error, getClass(), "QM - buy/sell buttons - place sell order");
		}
	}

	/**
	 * Returns NaN for columns other than the six bid, ask and last columns. Example: with "ls" NaN
	 * and "st" 101.25, LAST and LAST_SIZE both get 101.25.
	 */
	public double getPrice(QuoteField columnName, QuoteModel quote) {

		double price = Double.NaN;

		if (columnName == QuoteField.BID || columnName == QuoteField.BID_SIZE) {
			price = quote.getValueFor("bd");
		} else if (columnName == QuoteField.ASK || columnName == QuoteField.ASK_SIZE) {
			price = quote.getValueFor("ak");
		} else if (columnName == QuoteField.LAST || columnName == QuoteField.LAST_SIZE) {
			price = quote.getValueFor("ls");
			if (Double.isNaN(price)) {
				price = quote.getValueFor("st");
			}
			if (Double.isNaN(price)) {
				price = quote.getValueFor("ps");
			}
		}

		return price;
	}

	/**
	 * Quantity is chosen in layers, and each later layer wins when it yields a positive number:
	 * the symbol's default, then the clicked size cell's size, then the quantity source. Example:
	 * a default of 10 on ASK_SIZE with an ask size of 300 gives 300. With CUSTOM_SIZE set to 2 and
	 * a quantity factor of 100, it becomes 200.
	 */
	public long getQuantity(QuoteField columnName, QuoteModel quote) {

		long quantity = CVS.orderentry.OrderEntrySettings.getInstance().getQuantityForSymbol(quote.getUnderlying());
		if (columnName == QuoteField.BID_SIZE) {
			long localValue = quote.getRoundedLong("bdsz");
			if (localValue > 0) {
				quantity = localValue;
			}
		} else if (columnName == QuoteField.ASK_SIZE) {
			long localValue = quote.getRoundedLong("aksz");
			if (localValue > 0) {
				quantity = localValue;
			}
		} else if (columnName == QuoteField.LAST_SIZE) {
			long localValue = quote.getRoundedLong("lssz");
			if (localValue > 0) {
				quantity = localValue;
			}
		}

		OrderEntrySettings orderEntrySettings = settings.getOrderEntrySettings();
		PlaceOrderQtySource qtySource = orderEntrySettings.getPlaceOrderQtySource();
		// AVAILABLE_SIZE applies to price cells too, so a click on ASK uses the ask size instead
		// of the symbol default.
		if (qtySource == PlaceOrderQtySource.AVAILABLE_SIZE) {
			long available = 0;
			if (columnName == QuoteField.BID || columnName == QuoteField.BID_SIZE) {
				available = quote.getRoundedLong("bdsz");
			} else if (columnName == QuoteField.ASK || columnName == QuoteField.ASK_SIZE) {
				available = quote.getRoundedLong("aksz");
			} else if (columnName == QuoteField.LAST || columnName == QuoteField.LAST_SIZE) {
				available = quote.getRoundedLong("lssz");
			}
			if (available > 0) {
				quantity = available;
			}
		} else if (qtySource == PlaceOrderQtySource.CUSTOM_SIZE) {
			// A custom quantity of zero or less leaves the earlier value in place.
			int customQty = orderEntrySettings.getCustomQuantity();
			if (customQty > 0) {
				quantity = customQty * OrderEntryUtilities.getQuantityFactor(quote.getUnderlying());
			}
		}

		return quantity;
	}

	/**
	 * Builds a limit order with no stop price; errors are reported, not thrown.
	 */
	public void sendOrder(Side side, long quantity, Contract contract, double price, QuoteField fieldId) {
		try {
			boolean supportedTradeTicket = false;
			if (orderSink != null) {
				supportedTradeTicket = orderSink.hasTradeTicket();
			}
			// Forwarding to the trade ticket does not end the method; the contract-type branch
			// below runs either way.
			if (supportedTradeTicket) {
				OrderType orderType3 = OrderType.LIMIT;
				double stopPrice = Double.NaN;

				AccountDescription account = getAccount();
				// Without an override account, the global default account is used.
				if (account == null) {
					account = CVS.orderentry.OrderEntrySettings.getInstance().getDefaultAccount();
				}
				MultiLegOrder order2 = OrderEntryFactory.buildOrder(account, side,
					OrderEntryUtilities.clampToInt(quantity), contract, price, orderType3, stopPrice);
				PlaceOrderRequest placeOrderRequest = new PlaceOrderRequest(order2.getCurrentLegSecurity(),
					order2.getCurrentLegInstrument(), order2.getPrice(), order2.getCurrentLegQuantity());
				orderSink.forwardEvent(placeOrderRequest);
			}
			// Formula and synthetic contracts go to SpreadLegger with side, quantity, price and
			// column. The account and preview logic below apply only to other contracts.
			if (contract instanceof FormulaInstrument || contract instanceof SyntheticContract) {
				trader.placeBuySellOrder(side, quantity, contract, price, fieldId, settings.getOrderEntry());
			} else {
				OrderType orderType3 = OrderType.LIMIT;
				double stopPrice = Double.NaN;

				AccountDescription account = getAccount();
				if (account == null) {
					account = CVS.orderentry.OrderEntrySettings.getInstance().getDefaultAccount();
				}
				int qty = OrderEntryUtilities.clampToInt(quantity);
				OrderEntryAPI api = OrderEntryAPI.getInstance();
				MultiLegOrder orderRecord = OrderEntryFactory.buildOrder(account, side, qty, contract, price, orderType3, stopPrice);

				String header = fieldId.getHeader();
				String type = side == Side.BUY ? "Buy" : "Sell";

				MessageView accountMessage = (account != null) ? account.getDescriptor() : null;
				// The text records the contract, column header and button side as the order's
				// origin.
				OrderEvent eventOrigin = new OrderEvent(accountMessage, "QM -> contract: "
					+ OrderEntryUtilities.getPreferredContract(contract) + ", columnName: " + header + ", button: " + type,
					"user action", "Quote Monitor");

				// CUSTOM unless the confirmation setting is PLACE, which maps to NO_PREVIEW, or
				// REVIEW, which maps to PREVIEW.
				PreviewMode previewMode = PreviewMode.CUSTOM;
				OrderEntrySettings orderEntry = settings.getOrderEntrySettings();
				if (orderEntry.getPlaceOrderConfirmation() == PlaceOrderConfirmation.PLACE) {
					previewMode = PreviewMode.NO_PREVIEW;
				} else if (orderEntry.getPlaceOrderConfirmation() == PlaceOrderConfirmation.REVIEW) {
					previewMode = PreviewMode.PREVIEW;
				}

				Action2 action = OrderActionFactory.createAction(previewMode, account, orderRecord, null, eventOrigin);

				api.getSession().submit(action, null);
			}
		} catch (Throwable error) {
			ErrorReporter.report(error, getClass(), "QM - buy/sell buttons - place order");
		}
	}

	/**
	 * Returns the account chosen in the override setting for the current trading mode. It returns
	 * null when overriding is off, no account is configured or none in the current list matches.
	 * Errors are reported rather than thrown.
	 */
	private AccountDescription getAccount() {
		AccountDescription account = null;

		try {
			OrderEntrySettings orderEntry = settings != null ? settings.getOrderEntrySettings() : null;
			if (orderEntry != null && orderEntry.getOverrideAccount()) {
				TradingMode tradingMode = OrderEntryController.getInstance().getTradingMode();
				MessageView message = orderEntry.getAccount(tradingMode);
				if (message != null) {
					ObjectListView list = OrderEntryAPI.getInstance().getCurrentOrders(tradingMode);
					if (list != null) {
						// The first entry whose descriptor equals the configured one wins.
						for (int i = 0; i < list.size(); i++) {
							AccountDescription acc = (AccountDescription) list.get(i);
							if (acc.getDescriptor().equals(message)) {
								account = acc;
								break;
							}
						}
					}
				}
				// An account group is replaced by its first account
				if (account != null && account instanceof AccountGroup2) {
					AccountGroup2 group = (AccountGroup2) account;
					account = (AccountDescription) group.getAccountList().first();
				}
			}
		} catch (Throwable error) {
			ErrorReporter.report(error, getClass(), "QM - order plasator - override account");
		}

		return account;
	}
}
