/*
 * Builds and submits orders for a spread contract. It either sends one multi-leg order or, when a
 * provisioning feature and the settings allow it, sends separate day orders for each leg, priced
 * from fresh leg quotes. There are two entry paths: a click on a quote column, and buy/sell
 * buttons. Each public entry starts a task that carries its arguments, and the package-private
 * execute methods do the work. They check the contract, resolve an account, build the spread
 * order, rescale its leg quantities from SpreadLeggerSettings, and then submit it or hand it to
 * the leg placer.
 */
package CVS.quantity.spread;

import CVS.LifecycleObject;
import CVS.Provisioning;
import CVS.quotes.monitor.QuoteField;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryFactory;
import CVS.orderentry.OrderEntrySettings;
import CVS.orderentry.OrderEvent;
import CVS.orderentry.SecurityBundle;
import CVS.orderentry2.AccountDescription;
import CVS.order.action.OrderActionFactory;
import CVS.q.u.orderresults.TicketAccountPair;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.quotes.QuoteModel;
import CVS.quotes.BidAskMode;
import CVS.quotes.QuotesApi;
import CVS.quotes.ServerAPI;
import CVS.order.OrderType;
import CVS.order.Side;
import CVS.order.StopTrigger;
import CVS.accounts.combo.PreviewMode;
import CVS.order.text.OrderEntryUtilities;
import CVS.r.order.MessageView;
import CVS.r.order.MultiLegOrder;
import CVS.r.order.OrderRequest;
import CVS.util.ErrorReporter;
import CVS.util.ThreadSupport;
import CVS.action.Action2;

import java.awt.Component;
import java.util.Hashtable;

public class SpreadLegger extends LifecycleObject
{
	/**
	 * Kept only until release, which sets it to null.
	 */
	Component component;
	/**
	 * Put at the start of the event text for the user-triggered path and for buy/sell leg orders
	 * sent without review.
	 */
	String name;


	public SpreadLegger(Component component, String name)
	{
		this.component = component;
		this.name = name;
	}


	public void release()
	{
		if(isReleased2())
		{
			return;
		}
		component = null;
		super.release();
	}


	//####################################################
	//START: place user triggered order along with event
	public void placeUserTriggeredOrder(QuoteModel quoteData, StopTrigger column, int mouseButton, SpreadLeggerSettings settings)
	{
		// A null account makes executeUserTriggeredOrder resolve a default account from the
		// contract and column.
		placeUserTriggeredOrder(null, quoteData, column, mouseButton, settings);
	}


	public void placeUserTriggeredOrder(AccountDescription account, QuoteModel quoteData, StopTrigger column, int mouseButton, SpreadLeggerSettings settings)
	{
		// A null quote starts no task.
		if(quoteData == null)
		{
			return;
		}
		// SpreadLeggerOrderTask passes these arguments unchanged back to executeUserTriggeredOrder
		// when it runs.
		SpreadLeggerOrderTask task = new SpreadLeggerOrderTask(this, "SpreadLegger - place user triggered order", account, quoteData, column, mouseButton, settings);
		task.start();
	}


	/**
	 * Steps in order: check and fully resolve the quote's underlying contract, find an account,
	 * read price and size for the clicked column, build and rescale the spread order, then either
	 * place the legs separately or submit the spread as one action. Each early return places
	 * nothing.
	 */
	final void executeUserTriggeredOrder(AccountDescription account, QuoteModel quoteData, StopTrigger column, int mouseButton, SpreadLeggerSettings settings)
	{
		QuoteModel quoteDataLocal = quoteData;
		if(quoteDataLocal == null)
		{
			return;
		}
		// A null underlying contract queues a ContractMissingAction and stops.
		Contract contract = quoteData.getUnderlying();
		if(!hasContract(contract))
		{
			return;
		}
		ContractFactory contractFactory = ContractFactory.getInstance();
		// When resolveFully gives null, no order is placed and nothing is reported.
		contract = contractFactory.resolveFully(contract);
		if(contract == null)
		{
			return;
		}

		//GET VALUES
		if(account == null)
		{
			// Only when the caller gave no account. The account is resolved from an OrderRequest
			// for this contract and column, and it may still be null.
			account = OrderEntrySettings.getInstance().resolveDefaultAccount(new OrderRequest(contract, column));
		}
		// Stays null when no account is found; here it is only passed into the order event.
		MessageView accountNumber = (account != null ? account.getDescriptor() : null);

		//LS, AK, BD
		double last = Double.NaN;
		double open = Double.NaN;
		double price = Double.NaN;
		double size;
		// The clicked column picks the price and size. The last column tries the ls, st and ps
		// keys in turn until the value is a number. Bid and ask read one key each, and any other
		// column ends without an order.
		if(column == StopTrigger.ON_LAST)
		{
			price = quoteDataLocal.getValueFor("ls");
			if(!quoteDataLocal.isNumber(price))
			{
				price = quoteDataLocal.getValueFor("st");
			}
			if(!quoteDataLocal.isNumber(price))
			{
				price = quoteDataLocal.getValueFor("ps");
			}
			// Size is read as a rounded long and passed to buildSpreadOrder as a double.
			size = quoteDataLocal.getRoundedLong("lssz");
		}
		else if(column == StopTrigger.ON_BID)
		{
			price = quoteDataLocal.getValueFor("bd");
			size = quoteDataLocal.getRoundedLong("bdsz");
		}
		else if(column == StopTrigger.ON_ASK)
		{
			price = quoteDataLocal.getValueFor("ak");
			size = quoteDataLocal.getRoundedLong("aksz");
		}
		else
		{
			return;
		}
		OrderEntryAPI API = OrderEntryAPI.getInstance();

		//SPREAD ORDER AND LEG ORDERS
		try
		{
			// A provisioning feature check decides whether leg orders are allowed. Without it the
			// settings are not passed on, so buildSpreadOrder keeps the leg quantities as the
			// factory built them.
			boolean allowLegOrders = Provisioning.getInstance().hasFeature(3458764513820542976L);

			MultiLegOrder spreadOrder = buildSpreadOrder(account, column, mouseButton, contract, price, size, allowLegOrders ? settings : null);

			// Mouse button 1 gives "leftClick", 3 gives "rightClick", and any other number is
			// written as its digits, such as "2".
			String trigger = (mouseButton == 1 ? "leftClick" : (mouseButton == 3 ? "rightClick" : String.valueOf(mouseButton)));

			if(spreadOrder != null)
			{
				// Legs are placed separately only when the feature is on, the contract is a
				// formula and the settings ask for it; settings must not be null in that case.
				// Otherwise the spread goes out as one action, with event text naming the
				// contract, column and mouse trigger.
				if(allowLegOrders && contractFactory.isFormula(contract) && settings.isPlaceLegsOrderForSpreads())
				{
					// this is leg enabled and leg settings specify to place leg orders for spreads, so place leg orders for spreads
					placeLegOrders(spreadOrder, column, mouseButton, settings);
				}
				else
				{
					Action2 action = OrderActionFactory.createAction(account, spreadOrder, new OrderEvent(accountNumber, name + " -> contract: " +
					                                                                                                     OrderEntryUtilities.getPreferredContract(contract) +
					                                                                                                     ", columnName: " + column + ", mouse: " + trigger, "user action",
					                                                                                     "SpreadLeggerTrigger"));
					API.getSession().submit(action, null);
				}
			}

		} //try{
		catch(Exception e)
		{
			// Any exception from building or submitting is reported and not rethrown.
			ErrorReporter.report(e, getClass(), "place a user triggered order");
		}
	}


	/**
	 * Builds the spread order from the clicked column and price, then rescales each leg quantity.
	 * First it divides by the default quantity from order-entry settings. Then it multiplies,
	 * either by the configured size (or that default when the configured size is 0) or by the
	 * quote size. Each step has its own catch, so a failure keeps whatever changes came before it.
	 */
	private MultiLegOrder buildSpreadOrder(AccountDescription account, StopTrigger column, int mouseButton, Contract contract, double price, double size, SpreadLeggerSettings settings)
	{
		//SPREAD ORDER
		MultiLegOrder spreadOrder = OrderEntryFactory.buildOrder(account, column, mouseButton, contract, price,
		                                                         OrderEntryFactory.shouldForceSpread(account, contract)
		);
		//OPTIONS
		if(spreadOrder == null || settings == null)
		{
			// With no order or no settings, the factory's quantities are returned unchanged.
			return spreadOrder;
		}
		if(settings.isUseDefaultQtyFromOEPrefsAsQty())
		{
			// The default-quantity option also keeps the built quantities unchanged.
			return spreadOrder;
		}
		// qty becomes 1 once settings are fetched. If getQuantityForOrder throws, qty stays 1, and
		// if getInstance throws it stays 0. The multiplier fallback below uses whichever value is
		// left.
		int qty = 0;
		try
		{
			OrderEntrySettings oei = OrderEntrySettings.getInstance();
			qty = 1;
			qty = oei.getQuantityForOrder(new SecurityBundle(null, null, column));
			qty = Math.max(1, qty);
			// When qty is above 1, each leg is divided by it with integer division: 10 / 5 = 2, 7
			// / 5 = 1, 3 / 5 = 0.
			if(qty > 1)
			{
				for(int i = 0; i < spreadOrder.getLegCount(); i++)
				{
					spreadOrder.setLegQuantity(i, spreadOrder.getLegQuantity(i) / qty);
				}
			}
		}
		catch(Exception e)
		{
			ErrorReporter.report(e, getClass(), "divide with default QTY");
		}
		// The size-as-quantity option multiplies each leg by the configured size. Example: with
		// qty 5, legs 10 and 5 were divided down to 2 and 1, and a configured size of 0 falls back
		// to 5, giving 10 and 5 again.
		if(settings.isUseSizeAsQty())
		{
			try
			{
				int multiplier = settings.getSizeToUseAsQty();
				if(multiplier == 0)
				{
					multiplier = qty;
				}
				// A negative configured size, or a fallback qty of 0, leaves the legs as they are.
				if(multiplier > 0)
				{
					for(int i = 0; i < spreadOrder.getLegCount(); i++)
					{
						spreadOrder.setLegQuantity(i, spreadOrder.getLegQuantity(i) * multiplier);
					}
				}
			}
			catch(Exception e)
			{
				ErrorReporter.report(e, getClass(), "multiply with size: " + settings.getSizeToUseAsQty());
			}
		}
		else
		{
			// not use size as qty, so set the qty to available spread size
			try
			{
				// Otherwise each leg is multiplied by the quote size when it is above 0; zero or
				// NaN leaves the legs unchanged.
				if(!Double.isNaN(size) && Double.compare(size, 0.0) > 0)
				{
					// Rounded, not truncated: a size of 3.6 gives 4, so a leg of 2 becomes 8.
					int qtyToUseAsSpreadSize = (int) Math.round(size);
					for(int i = 0; i < spreadOrder.getLegCount(); i++)
					{
						spreadOrder.setLegQuantity(i, spreadOrder.getLegQuantity(i) * qtyToUseAsSpreadSize);
					}
				}
			}
			catch(Exception e)
			{
				ErrorReporter.report(e, getClass(), "multiply with available spread size");
			}
		}
		return spreadOrder;
	}


	/**
	 * Turns each leg of the spread order into its own day order and places them together. The
	 * account is resolved from the current leg security and column. When no account is found,
	 * nothing is placed or reported.
	 */
	private void placeLegOrders(MultiLegOrder spreadOrder, StopTrigger column, int mouseButton, SpreadLeggerSettings settings)
	{
		AccountDescription account = OrderEntrySettings.getInstance().resolveDefaultAccount(new OrderRequest(spreadOrder.getCurrentLegSecurity(), column));
		if(account == null)
		{
			return;
		}
		MessageView accountNumber = account.getDescriptor();
		try
		{
			//get quotes for each leg, keyed by leg contract
			QuotesApi api = ServerAPI.getInstance().getQuoteHandler();
			// One top bid/ask snapshot per leg contract; legs with equal contracts share one
			// entry. A null snapshot makes Hashtable.put throw into the outer catch, so no leg
			// order is placed.
			Hashtable quotes = new Hashtable(spreadOrder.getLegCount());
			for(int i = 0; i < spreadOrder.getLegCount(); i++)
			{
				Contract leg = spreadOrder.getLegSecurity(i);
				quotes.put(leg, api.snapshotQuote(leg, BidAskMode.TOP_BID_ASK));
			}

			//create leg orders
			ObjectList orders = new ObjectList(spreadOrder.getLegCount());
			for(int i = 0; i < spreadOrder.getLegCount(); i++)
			{
				Side side = spreadOrder.getLegInstrument(i);
				Contract leg = spreadOrder.getLegSecurity(i);
				QuoteModel legQuote = (QuoteModel) quotes.get(leg);
				// The leg quantity comes from the spread order already rescaled by
				// buildSpreadOrder.
				int qty = spreadOrder.getLegQuantity(i);
				double price = Double.NaN;
				// A leg whose settings type is not LIMIT goes out as a market order with a NaN
				// price.
				OrderType type = OrderType.MKT;
				if(settings.getOrderType(i) == OrderType.LIMIT)
				{
					// For the last column, the limit price tries the ls, st and ps keys in turn
					// while the value is NaN.
					if(column == StopTrigger.ON_LAST)
					{
						price = legQuote.getValueFor("ls");
						if(Double.isNaN(price))
						{
							price = legQuote.getValueFor("st");
						}
						if(Double.isNaN(price))
						{
							price = legQuote.getValueFor("ps");
						}
					}
					else if(column == StopTrigger.ON_BID)
					{
						// Bid column: a left click (button 1) prices buy legs at the bid and sell
						// legs at the ask. Any other button prices sell legs at the bid and buy
						// legs at the ask.
						if((mouseButton == 1 && side == Side.BUY) || (mouseButton != 1 && side == Side.SELL))
						{
							price = legQuote.getValueFor("bd");
						}
						else
						{
							price = legQuote.getValueFor("ak");
						}
					}
					else if(column == StopTrigger.ON_ASK)
					{
						// Ask column, the mirror case: a left-click buy and an other-button sell
						// use the ask, and the rest use the bid.
						if((mouseButton == 1 && side == Side.BUY) || (mouseButton != 1 && side == Side.SELL))
						{
							price = legQuote.getValueFor("ak");
						}
						else
						{
							price = legQuote.getValueFor("bd");
						}
					}
					// Slippage ticks move buys up and sells down. Two ticks of 0.25 turn a 100.00
					// buy into 100.50 and a 100.00 sell into 99.50. A NaN base price stays NaN.
					int slippage = settings.getSlippageTicks(i);
					if(side == Side.BUY)
					{
						price += (slippage * leg.getTickSize());
					}
					else
					{
						price -= (slippage * leg.getTickSize());
					}
					// The order type depends on the leg's precision and the slippage; see
					// getOrderType.
					type = getOrderType(leg, slippage);
				}

				// A null day order is skipped, so the list can hold fewer orders than the spread
				// has legs.
				MultiLegOrder legOrder = OrderEntryFactory.buildDayOrder(account, side, qty, leg, price, type, Double.NaN);
				if(legOrder != null)
				{
					orders.add(new TicketAccountPair(legOrder, account));
				}
			}

			//place leg orders
			String trigger = (mouseButton == 1 ? "leftClick" : (mouseButton == 3 ? "rightClick" : String.valueOf(mouseButton)));
			// With review turned on, the list, account label and spread are handed to a
			// PlaceLegsOrderAction run through ThreadSupport.invokeNowOrLater.
			if(settings.isReviewOrdersBeforePlacing())
			{
				ThreadSupport.invokeNowOrLater(new PlaceLegsOrderAction(this, orders, accountNumber, spreadOrder, column, trigger));
			}
			else
			{
				// Without review, all leg orders go out in one CUSTOM-preview action, with event
				// text naming the current leg contract, column and mouse trigger.
				placeOrder(PreviewMode.CUSTOM, orders.getView(),
				           new OrderEvent(accountNumber, name + " -> contract: " + OrderEntryUtilities.getPreferredContract(spreadOrder.getCurrentLegSecurity()) + ", columnName: " + column +
				                                         ", mouse: " + trigger, "user triggered order", "SpreadLeggerTrigger"));
			}

		} //try{
		catch(Exception e)
		{
			ErrorReporter.report(e, getClass(), "place leg orders");
		}
	}


	/**
	 * Returns OB only when the leg instrument's precision byte is 1 and the slippage level is
	 * above 0, and LIMIT in every other case. A failed precision lookup leaves 0 and so gives
	 * LIMIT.
	 */
	private OrderType getOrderType(Contract leg, int level)
	{
		byte type = 0;
		try
		{
			type = leg.getInstrument().getPrecision();
		}
		catch(Throwable t)
		{
			//ignore
		}
		if(type == 1)
		{
			return (level > 0 ? OrderType.OB : OrderType.LIMIT);
		}
		return OrderType.LIMIT;
	}


	/**
	 * A null contract queues a ContractMissingAction for later and returns false, and callers stop
	 * when they get false.
	 */
	private boolean hasContract(Contract contract)
	{
		if(contract == null)
		{
			ThreadSupport.invokeLater(new ContractMissingAction(this));
			return false;
		}
		return true;
	}


	/**
	 * Wraps a list of ticket/account pairs in one action with the given preview mode and submits
	 * it to the order-entry session.
	 */
	final void placeOrder(PreviewMode previewMode, ObjectListView orders, OrderEvent event)
	{
		OrderEntryAPI API = OrderEntryAPI.getInstance();
		Action2 action = OrderActionFactory.createAction(previewMode, orders, null, event);
		API.getSession().submit(action, null);
	}
	//END: place user triggered order along with event
	//##############################################################################


	//####################################################
	//START: places buy/sell order along with event

	public void placeBuySellOrder(Side side, long size, Contract contract, double limitPrice, QuoteField quoteField,
	                              SpreadLeggerSettings settings)
	{
		// A null account is replaced by the default order-entry account inside
		// executeBuySellOrder.
		placeBuySellOrder((AccountDescription) null, side, size, contract, limitPrice, quoteField, settings);
	}


	public void placeBuySellOrder(AccountDescription account, Side side, long size, Contract contract, double limitPrice, QuoteField quoteField,
	                              SpreadLeggerSettings settings)
	{
		// No null check comes before the task starts; executeBuySellOrder checks the contract when
		// it runs.
		SpreadLeggerTask task = new SpreadLeggerTask(this, "SpreadLegger - place order from buy/sell buttons", account, side, size, contract, limitPrice,
		                                             quoteField, settings
		);
		task.start();
	}


	/**
	 * Same flow as executeUserTriggeredOrder, for the buy/sell buttons. The caller supplies the
	 * price, side and size, and the settings are always passed to buildBuySellOrder whatever the
	 * provisioning result.
	 */
	final void executeBuySellOrder(AccountDescription account, Side side, long size, Contract contract, double limitPrice, QuoteField quoteField,
	                               SpreadLeggerSettings settings)
	{
		if(!hasContract(contract))
		{
			return;
		}
		if(account == null)
		{
			// This path uses getDefaultAccount and not a request-based resolution.
			account = OrderEntrySettings.getInstance().getDefaultAccount();
		}
		MessageView accountNumber = (account != null ? account.getDescriptor() : null);
		//get api
		OrderEntryAPI API = OrderEntryAPI.getInstance();
		ContractFactory contractFactory = ContractFactory.getInstance();
		//SPREAD ORDER AND LEG ORDERS
		try
		{
			boolean allowLegOrders = Provisioning.getInstance().hasFeature(3458764513820542976L);
			MultiLegOrder spreadOrder = buildBuySellOrder(account, side, size, contract, limitPrice, quoteField, settings);
			if(spreadOrder != null)
			{
				// Legs are placed separately only when the feature is on, the contract is a
				// formula and the settings ask for it. Otherwise the spread goes out as one
				// CUSTOM-preview action.
				if(allowLegOrders && contractFactory.isFormula(contract) && settings.isPlaceLegsOrderForSpreads())
				{
					// this is leg enabled and leg settings specify to place leg orders for spreads, so place leg orders for spreads
					placeBuySellLegOrders(spreadOrder, side, size, contract, limitPrice, quoteField, settings);
				}
				else
				{
					// The event names the quote field's header and the Buy or Sell button, and
					// always starts with "QM" instead of name.
					String columnName = quoteField.getHeader();
					String button = (side == Side.BUY ? "Buy" : "Sell");
					Action2 action = OrderActionFactory.createAction(PreviewMode.CUSTOM, account, spreadOrder, null, new OrderEvent(accountNumber, "QM -> contract: " +
					                                                                                                                                OrderEntryUtilities.getPreferredContract(
							                                                                                                                                contract) +
					                                                                                                                                ", columnName: " + columnName +
					                                                                                                                                ", button: " + button,
					                                                                                                                                "user action",
					                                                                                                                                "Quote Monitor"
					));
					API.getSession().submit(action, null);
				}
			}
		} //try{
		catch(Throwable t)
		{
			ErrorReporter.report(t, getClass(), "_placeSpreadOrderFromBuySellButtons");
		}
	}


	/**
	 * Builds one day order for each leg, like placeLegOrders, but prices the legs from the
	 * buy/sell quote field. The account always comes from getDefaultAccount, and when it is
	 * missing nothing is placed.
	 */
	private void placeBuySellLegOrders(MultiLegOrder spreadOrder, Side side, long size, Contract contract, double limitPrice, QuoteField quoteField, SpreadLeggerSettings settings)
	{
		AccountDescription account = OrderEntrySettings.getInstance().getDefaultAccount();
		if(account == null)
		{
			return;
		}
		MessageView accountNumber = account.getDescriptor();
		try
		{
			//get quotes for each leg, keyed by leg contract
			QuotesApi api = ServerAPI.getInstance().getQuoteHandler();
			// One top bid/ask snapshot per leg contract. A null snapshot throws from Hashtable.put
			// and the outer catch reports it.
			Hashtable quotes = new Hashtable(spreadOrder.getLegCount());
			for(int i = 0; i < spreadOrder.getLegCount(); i++)
			{
				Contract leg = spreadOrder.getLegSecurity(i);
				quotes.put(leg, api.snapshotQuote(leg, BidAskMode.TOP_BID_ASK));
			}

			//create leg orders
			ObjectList orders = new ObjectList(spreadOrder.getLegCount());
			for(int i = 0; i < spreadOrder.getLegCount(); i++)
			{
				Side legSide = spreadOrder.getLegInstrument(i);
				Contract leg = spreadOrder.getLegSecurity(i);
				QuoteModel legQuote = (QuoteModel) quotes.get(leg);
				int qty = spreadOrder.getLegQuantity(i);
				double legPrice = Double.NaN;
				OrderType type = OrderType.MKT;
				// Non-LIMIT legs are market orders with a NaN price.
				if(settings.getOrderType(i) == OrderType.LIMIT)
				{
					// Either quote field prices a sell leg at the bid and a buy leg at the ask.
					// Any other field or side leaves the price NaN, which stays NaN after
					// slippage.
					if(quoteField == QuoteField.BID)
					{
						if(legSide == Side.SELL)
						{
							legPrice = legQuote.getValueFor("bd"); // sell @ bid
						}
						else if(legSide == Side.BUY)
						{
							legPrice = legQuote.getValueFor("ak"); // buy @ offer
						}
					}
					else if(quoteField == QuoteField.ASK)
					{
						if(legSide == Side.BUY)
						{
							legPrice = legQuote.getValueFor("ak"); // buy @ offer
						}
						else if(legSide == Side.SELL)
						{
							legPrice = legQuote.getValueFor("bd"); // sell @ bid
						}
					}
					// Buys move up and sells move down by slippage × tick size: 3 ticks of 0.01
					// take a 10.00 buy to 10.03.
					int slippage = settings.getSlippageTicks(i);
					if(legSide == Side.BUY)
					{
						legPrice += (slippage * leg.getTickSize());
					}
					else
					{
						legPrice -= (slippage * leg.getTickSize());
					}
					type = getOrderType(leg, slippage);
				}

				// A null day order is skipped, so fewer orders than legs can be sent.
				MultiLegOrder legOrder = OrderEntryFactory.buildDayOrder(account, legSide, qty, leg, legPrice, type, Double.NaN);
				if(legOrder != null)
				{
					orders.add(new TicketAccountPair(legOrder, account));
				}
			}

			//place leg orders
			String columnName = quoteField.getHeader();
			String button = (side == Side.BUY ? "Buy" : "Sell");
			// With review turned on, a QuoteMonitorOrderAction gets the list. Otherwise the leg
			// orders go out together in one CUSTOM-preview action.
			if(settings.isReviewOrdersBeforePlacing())
			{
				ThreadSupport.invokeNowOrLater(new QuoteMonitorOrderAction(this, orders, accountNumber, spreadOrder, columnName, button));
			}
			else
			{
				OrderEvent event = new OrderEvent(accountNumber, name + " -> contract: " + OrderEntryUtilities.getPreferredContract(spreadOrder.getCurrentLegSecurity()) +
				                                                 ", columnName: " + columnName + ", mouse: " + button, "user action", "Quote Monitor");
				placeOrder(PreviewMode.CUSTOM, orders.getView(), event);
			}

		} //try{
		catch(Throwable t)
		{
			ErrorReporter.report(t, getClass(), "_placeLegsOrderFromBuySellButtons");
		}
	}


	/**
	 * Builds a LIMIT spread order at the given price and quantity, then rescales the legs. It
	 * divides by the given size and then multiplies, either by the configured size (or the default
	 * quantity when that is 0) or by the given size. On any failure it still returns the order,
	 * with whatever changes were made before the failure.
	 */
	private MultiLegOrder buildBuySellOrder(AccountDescription account, Side side, long size, Contract contract, double limitPrice,
	                                               QuoteField quoteField, SpreadLeggerSettings settings)
	{
		//SPREAD ORDER
		MultiLegOrder spreadOrder = null;
		try
		{
			// The long size is clamped to int for the order quantity.
			spreadOrder = OrderEntryFactory.buildOrder(account, side, OrderEntryUtilities.clampToInt(size), contract, limitPrice, OrderType.LIMIT, Double.NaN,
			                                                OrderEntryFactory.shouldForceSpread(account, contract)
			);
			// With no order or no settings, the factory's quantities are returned unchanged.
			if(spreadOrder == null || settings == null)
			{
				return spreadOrder;
			}
			if(settings.isUseDefaultQtyFromOEPrefsAsQty())
			{
				return spreadOrder;
			}
			OrderEntrySettings oei = OrderEntrySettings.getInstance();
			// BID maps to ON_BID and ASK to ON_ASK; any other field leaves null for the quantity
			// lookup.
			StopTrigger triggerColumn = null;
			if(quoteField == QuoteField.BID)
			{
				triggerColumn = StopTrigger.ON_BID;
			}
			if(quoteField == QuoteField.ASK)
			{
				triggerColumn = StopTrigger.ON_ASK;
			}
			// The default quantity is raised to at least 1; it is used only as the multiplier
			// fallback below.
			int qty = oei.getQuantityForOrder(new SecurityBundle(null, null, triggerColumn));
			qty = Math.max(1, qty);
			// When size is above 1, each leg is divided by size as a long and clamped to int: a
			// leg of 10 with size 4 becomes 2.
			if(size > 1)
			{
				for(int i = 0; i < spreadOrder.getLegCount(); i++)
				{
					spreadOrder.setLegQuantity(i, OrderEntryUtilities.clampToInt(spreadOrder.getLegQuantity(i) / size));
				}
			}
			// Multiplies by the configured size, or by qty when that is 0. A negative configured
			// size leaves the legs as they are.
			if(settings.isUseSizeAsQty())
			{
				int multiplier = settings.getSizeToUseAsQty();
				if(multiplier == 0)
				{
					multiplier = qty;
				}
				if(multiplier > 0)
				{
					for(int i = 0; i < spreadOrder.getLegCount(); i++)
					{
						spreadOrder.setLegQuantity(i, spreadOrder.getLegQuantity(i) * multiplier);
					}
				}
			}
			else
			{
				// not use size as qty, so set the qty to available spread size
				if(!Double.isNaN(size) && Double.compare(size, 0.0) > 0)
				{
					// Otherwise the positive size is narrowed to int and used as the multiplier:
					// size 4 turns a leg of 2 into 8.
					int qtyToUseAsSpreadSize = (int) size;
					for(int i = 0; i < spreadOrder.getLegCount(); i++)
					{
						spreadOrder.setLegQuantity(i, spreadOrder.getLegQuantity(i) * qtyToUseAsSpreadSize);
					}
				}
			}
		}
		catch(Throwable t)
		{
			ErrorReporter.report(t, getClass(), "createSpreadOrderEntryFromBuySellButtons");
		}
		return spreadOrder;
	}
}
//END: places buy/sell order along with event
//##############################################################################
