/*
 * Turns clicks and key presses in the quote monitor into orders and submits them through the
 * order-entry session. Mouse clicks go through placeOrder, which either hands multi-leg
 * instruments to the SpreadLegger or builds one order from the clicked bid, ask or last price,
 * sizes it and submits it. Key presses go through triggerBuy or triggerSell, which build a limit
 * order and pass it to sendKeyOrder. Every path first tries the override account from
 * resolveAccount and falls back to the default account, and failures are reported through
 * ErrorReporter instead of thrown.
 */
package CVS.quotes.monitor;

import CVS.LifecycleObject;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.FormulaInstrument;
import CVS.contract.Strategy;
import CVS.contract.SyntheticContract;

import CVS.r.order.MessageView;
import CVS.r.order.MultiLegOrder;
import CVS.r.order.OrderRequest;
import CVS.accounts.combo.PreviewMode;
import CVS.order.text.OrderEntryUtilities;
import CVS.order.OrderType;
import CVS.order.Side;
import CVS.order.StopTrigger;
import CVS.order.TradingMode;
import CVS.orderentry.settings.OrderEntrySettings;
import CVS.orderentry.settings.PlaceOrderConfirmation;
import CVS.orderentry.settings.PlaceOrderQtySource;

import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryController;
import CVS.orderentry.OrderEntryFactory;
import CVS.orderentry.OrderEvent;
import CVS.order.action.OrderActionFactory;
import CVS.quantity.spread.SpreadLegger;
import CVS.quantity.spread.SpreadLeggerSettings;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.AccountGroup2;
import CVS.util.ErrorReporter;
import CVS.util.MathUtil;
import CVS.action.Action2;
import CVS.workspace.PlaceOrderRequest;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

public class QuoteOrderPlacer extends LifecycleObject {
	private OrderEntrySettings settings;
	/**
	 * Created in the constructor and released by release.
	 */
	private SpreadLegger orderSender;
	/**
	 * Optional; when it holds a trade ticket, clicked orders are also forwarded to it and the
	 * spread path is skipped.
	 */
	private TradeTicketFilter autoTrade;

	public QuoteOrderPlacer(Component sender, OrderEntrySettings settings, TradeTicketFilter autoTrade) {
		this.settings = settings;
		this.autoTrade = autoTrade;
		orderSender = new SpreadLegger(sender, "QM");
	}

	/**
	 * Returns at once when isReleased2 already reports true; otherwise the legger is released
	 * before the fields are cleared and the base release runs.
	 */
	@Override
	public void release() {
		if (isReleased2())
			return;

		orderSender.release();
		autoTrade = null;
		settings = null;
		super.release();
	}

	/**
	 * The settings parameter drives preview mode and order size here, while resolveAccount reads
	 * the settings field. A null quote, a null contract on the single-order path, or a field other
	 * than bid, ask or last places nothing.
	 */
	public void placeOrder(QuoteModel quote, QuoteField fld, int mouseButton, OrderEntrySettings settings, SpreadLeggerSettings spreadSettings) {
		if (quote == null)
			return;

		boolean isAutoTrading = false;
		if (autoTrade != null) {
			isAutoTrading = autoTrade.hasTradeTicket();
		}

		Contract contract = quote.getUnderlying();

		// multi-leg instruments are placed through the spread legger
		if (!isAutoTrading && (contract instanceof FormulaInstrument || contract instanceof Strategy || contract instanceof SyntheticContract) && spreadSettings.isPlaceLegsOrderForSpreads()) {
			AccountDescription account = resolveAccount();
			if (account != null) {
				orderSender.placeUserTriggeredOrder(account, quote, toPriceSource(fld), mouseButton, spreadSettings);
			} else {
				orderSender.placeUserTriggeredOrder(quote, toPriceSource(fld), mouseButton, spreadSettings);
			}

		} else {
			if (contract == null)
				return;

			double price = Double.NaN;
			long quantity = 0;
			double displayQty = Double.NaN;

			StopTrigger trigger = null;
			// Last price falls back to the "st" value and then to "ps" whenever the previous one
			// is not a number; the size always comes from the last-size field.
			if (fld == QuoteField.LAST) {
				price = quote.getValueFor("ls");
				quantity = quote.getRoundedLong("lssz");

				if (!quote.isNumber(price))
					price = quote.getValueFor("st");

				if (!quote.isNumber(price))
					price = quote.getValueFor("ps");

				trigger = StopTrigger.ON_LAST;
			} else if (fld == QuoteField.BID) {
				price = quote.getValueFor("bd");
				quantity = quote.getRoundedLong("bdsz");

				trigger = StopTrigger.ON_BID;
			} else if (fld == QuoteField.ASK) {
				price = quote.getValueFor("ak");
				quantity = quote.getRoundedLong("aksz");

				trigger = StopTrigger.ON_ASK;
			} else {
				return; // invalid field
			}

			OrderEntryAPI orderEntry = OrderEntryAPI.getInstance();

			try {
				// PLACE maps to NO_PREVIEW, REVIEW to PREVIEW, and any other setting, null
				// included, to CUSTOM.
				PreviewMode previewMode = PreviewMode.CUSTOM;
				if (settings.getPlaceOrderConfirmation() == PlaceOrderConfirmation.PLACE) {
					previewMode = PreviewMode.NO_PREVIEW;
				} else if (settings.getPlaceOrderConfirmation() == PlaceOrderConfirmation.REVIEW) {
					previewMode = PreviewMode.PREVIEW;
				}

				// fall back to the default account when no override account is open
				AccountDescription account = resolveAccount();
				if (account == null) {
					// The default account is chosen from a request built from the quote and the
					// clicked trigger.
					account = CVS.orderentry.OrderEntrySettings.getInstance().resolveDefaultAccount(new OrderRequest(quote, trigger));
				}

				boolean forceSpread = OrderEntryFactory.shouldForceSpread(account, contract);
				MultiLegOrder orderEntry2 = OrderEntryFactory.buildOrder(account, trigger, mouseButton, contract, price, forceSpread);

				// newQty stays 0, leaving the built leg sizes untouched, when the chosen source
				// gives no positive size or the source is neither option.
				long newQty = 0;
				PlaceOrderQtySource qtySource = settings.getPlaceOrderQtySource();
				if (qtySource == PlaceOrderQtySource.AVAILABLE_SIZE) {

					if (quantity > 0)
						newQty = quantity;

				} else if (qtySource == PlaceOrderQtySource.CUSTOM_SIZE) {

					int qty = settings.getCustomQuantity();
					if (qty > 0)
						newQty = qty;

				}

				// divide the legs by their common multiple, then scale them to the requested size
				if (newQty > 0) {
					// get the factor contained by each of the legs
					int magnitude = findQuantityMultiple(orderEntry2);
					// Example: legs 2 and 4 give magnitude 2; with newQty 3 they become 1 and 2,
					// then 3 and 6. When magnitude already equals newQty, e.g. legs 5 and 10 with
					// newQty 5, the legs keep their built sizes.
					if (magnitude != newQty) {
						// scale the spread down
						for (int i = 0; i < orderEntry2.getLegCount(); i++) {
							orderEntry2.setLegQuantity(i, orderEntry2.getLegQuantity(i) / magnitude);
						}

						final long multiplier = newQty;
						for (int i = 0; i < orderEntry2.getLegCount(); i++) {
							// scale the spread up
							long value = orderEntry2.getLegQuantity(i) * multiplier;
							// The product is computed as a long so a large size times a leg ratio
							// cannot wrap before clampToInt turns it back into an int.
							int quantity2 = OrderEntryUtilities.clampToInt(value);
							orderEntry2.setLegQuantity(i, quantity2);
						}
					}
				}

				// With a trade ticket the order is forwarded to it and, since nothing returns
				// here, is still submitted below.
				if (isAutoTrading) {
					// forward the order to the trade ticket
					PlaceOrderRequest placedOrder = new PlaceOrderRequest(orderEntry2.getCurrentLegSecurity(), orderEntry2.getCurrentLegInstrument(), orderEntry2.getPrice(), orderEntry2.getCurrentLegQuantity());
					autoTrade.forwardEvent(placedOrder);
				}

				// Button 1 is logged as leftClick, button 3 as rightClick, any other as its
				// number, e.g. 2 as "2".
				String mouseText = mouseButton == MouseEvent.BUTTON1 ? "leftClick" : (mouseButton == MouseEvent.BUTTON3 ? "rightClick" : Integer.toString(mouseButton));

				MessageView accountId = account != null ? account.getDescriptor() : null;
				OrderEvent orderEvent = new OrderEvent(accountId, "QM -> contract: " + OrderEntryUtilities.getPreferredContract(contract) + ", columnName: " + trigger + ", mouse: " + mouseText, "user action", "Quote Monitor");

				Action2 action = OrderActionFactory.createAction(previewMode, account, orderEntry2, null, orderEvent);
				// Any exception while building or submitting is reported and the order is dropped.
				orderEntry.getSession().submit(action, null);
			} catch (Exception e) {
				ErrorReporter.report(e, getClass(), "place a user triggered order");
			}
		}
	}

	/**
	 * Returns the override account only when settings exist, overriding is on, an account is set
	 * for the current trading mode and its descriptor matches one in that mode's current list; the
	 * first match is taken and a group resolves to its first member. Otherwise null, so callers
	 * fall back to the default account. A failure is reported and the account found so far is
	 * returned.
	 */
	private AccountDescription resolveAccount() {
		AccountDescription account = null;
		try {
			OrderEntrySettings settings = this.settings;
			if (settings != null && settings.getOverrideAccount()) {
				TradingMode mode = OrderEntryController.getInstance().getTradingMode();
				MessageView overrideAccount = settings.getAccount(mode);
				if (overrideAccount != null) {
					// confirm the account is open
					ObjectListView currentAccounts = OrderEntryAPI.getInstance().getCurrentOrders(mode);
					if (currentAccounts != null) {
						for (int i = 0; i < currentAccounts.size(); i++) {
							AccountDescription selected = (AccountDescription) currentAccounts.get(i);
							if (selected.getDescriptor().equals(overrideAccount)) {
								account = selected;
								break;
							}
						}
					}
				}
			}

			// an account group resolves to the first account of the group
			if (account != null && account instanceof AccountGroup2) {
				account = (AccountDescription) ((AccountGroup2) account).getAccountList().first();
			}
		} catch (Throwable ignore) {
			ErrorReporter.report(ignore, getClass(), "QM - order plasator - override account");
		}

		return account;
	}

	/**
	 * Finds the largest number that divides the quantity of every leg.
	 */
	private int findQuantityMultiple(MultiLegOrder orderEntry2) {
		// Counts down from the smallest leg quantity and returns the first value dividing every
		// leg: legs 6 and 9 start at 6 and stop at 3. A smallest leg of 0 or less skips the loop
		// and gives 1, as does any failure, so the result is always at least 1 and safe to divide
		// by.
		int magnitude = 1;
		try {
			int factor = orderEntry2.getLegQuantity(0);
			for (int i = 1; i < orderEntry2.getLegCount(); i++) {
				factor = Math.min(factor, orderEntry2.getLegQuantity(i));
			}

			for (int i = factor; i > 0; i--) {
				boolean found = true;
				for (int j = 0; j < orderEntry2.getLegCount(); j++) {
					if (!MathUtil.isDivisible(orderEntry2.getLegQuantity(j), i)) {
						found = false;
						break;
					}
				}

				if (found)
					return i;
			}
		} catch (Throwable ignore) {
			ErrorReporter.report(ignore, getClass(), "QM - determine the quantities multier in entry: " + orderEntry2);
		}

		return magnitude;
	}

	/**
	 * Maps the clicked field to the matching stop trigger; any other field gives null.
	 */
	private StopTrigger toPriceSource(QuoteField field) {
		if (field == QuoteField.BID) {
			return StopTrigger.ON_BID;
		} else if (field == QuoteField.ASK) {
			return StopTrigger.ON_ASK;
		} else if (field == QuoteField.LAST) {
			return StopTrigger.ON_LAST;
		}

		return null;
	}

	public boolean isAutoTrading() {
		boolean isAutoTrading = false;
		// The field is read once so the null check and the call use the same reference.
		TradeTicketFilter filter = this.autoTrade;
		if (filter != null) {
			isAutoTrading = filter.hasTradeTicket();
		}
		return isAutoTrading;
	}

	/**
	 * Builds a buy limit order at the ask price. Quantity is the custom quantity, or the
	 * per-symbol quantity when that is 0. A missing ask falls back to last while trading, to "st"
	 * when not trading, and finally to "ps"; if all are NaN, NaN reaches the order.
	 */
	public void triggerBuy(QuoteModel quote, KeyEvent evt) {
		if (quote == null)
			return;

		try {
			// fall back to the default account when no override account is open
			AccountDescription account = resolveAccount();
			if (account == null) {
				// Unlike placeOrder, the default-account request here carries no trigger.
				account = CVS.orderentry.OrderEntrySettings.getInstance().resolveDefaultAccount(new OrderRequest(quote));
			}

			Contract contract = quote.getUnderlying();
			contract = ContractFactory.getInstance().resolveFully(contract);

			Side buySell = Side.BUY;
			int quantity = settings.getCustomQuantity();
			if (quantity == 0) {
				quantity = CVS.orderentry.OrderEntrySettings.getInstance().getQuantityForSymbol(contract);
			}

			double price = quote.getValueFor("ak");
			if (Double.isNaN(price) && quote.isTrading()) {
				price = quote.getValueFor("ls");
			}

			if (Double.isNaN(price) && !quote.isTrading()) {
				price = quote.getValueFor("st");
			}

			if (Double.isNaN(price)) {
				price = quote.getValueFor("ps");
			}

			MultiLegOrder order = OrderEntryFactory.buildOrder(account, buySell, quantity, contract, price, OrderType.LIMIT, Double.NaN);

			sendKeyOrder(account, order, evt);
		} catch (Throwable ignore) {
			ErrorReporter.report(ignore, getClass(), "QM - trigger buy order with: " + evt + " for: " + quote);
		}
	}

	/**
	 * Mirror of triggerBuy for sell orders, priced from the bid with the same fallbacks.
	 */
	public void triggerSell(QuoteModel quote, KeyEvent evt) {
		if (quote == null)
			return;

		try {
			AccountDescription account = resolveAccount();
			if (account == null) {
				account = CVS.orderentry.OrderEntrySettings.getInstance().resolveDefaultAccount(new OrderRequest(quote));
			}

			Contract contract = quote.getUnderlying();
			contract = ContractFactory.getInstance().resolveFully(contract);

			Side buySell = Side.SELL;
			int quantity = settings.getCustomQuantity();
			if (quantity == 0) {
				quantity = CVS.orderentry.OrderEntrySettings.getInstance().getQuantityForSymbol(contract);
			}

			double price = quote.getValueFor("bd");
			if (Double.isNaN(price) && quote.isTrading()) {
				price = quote.getValueFor("ls");
			}

			if (Double.isNaN(price) && !quote.isTrading()) {
				price = quote.getValueFor("st");
			}

			if (Double.isNaN(price)) {
				price = quote.getValueFor("ps");
			}

			MultiLegOrder order = OrderEntryFactory.buildOrder(account, buySell, quantity, contract, price, OrderType.LIMIT, Double.NaN);

			sendKeyOrder(account, order, evt);
		} catch (Throwable ignore) {
			ErrorReporter.report(ignore, getClass(), "QM - trigger sell order with: " + evt + " for: " + quote);
		}
	}

	/**
	 * Logs the order's leg security with the key and modifier text, maps the confirmation setting
	 * to a preview mode as placeOrder does, and submits. It reads the settings field, so a call
	 * after release ends in a reported failure.
	 */
	public void sendKeyOrder(AccountDescription account, MultiLegOrder order, KeyEvent evt) {
		try {
			MessageView accountId = account == null ? null : account.getDescriptor();
			OrderEvent orderEvent = new OrderEvent(accountId, "QM -> contract: " + order.getCurrentLegSecurity() + ", key: " + KeyEvent.getKeyText(evt.getKeyCode()) + ", modifiers: " + KeyEvent.getKeyModifiersText(evt.getModifiers()), "user action", "Quote Monitor");

			PreviewMode previewMode = PreviewMode.CUSTOM;
			if (settings.getPlaceOrderConfirmation() == PlaceOrderConfirmation.PLACE) {
				previewMode = PreviewMode.NO_PREVIEW;
			} else if (settings.getPlaceOrderConfirmation() == PlaceOrderConfirmation.REVIEW) {
				previewMode = PreviewMode.PREVIEW;
			}

			Action2 action = OrderActionFactory.createAction(previewMode, account, order, null, orderEvent);
			OrderEntryAPI orderEntry = OrderEntryAPI.getInstance();
			orderEntry.getSession().submit(action, null);
		} catch (Throwable ignore) {
			ErrorReporter.report(ignore, getClass(), "QM - trigger order: " + order + " with: " + evt);
		}
	}
}
