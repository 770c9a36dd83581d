/*
 * Builds the list of actions shown in a ladder's place-order popup. buildPopup reads one
 * preference to choose between a buy/sell builder and a limit/stop builder. Each builder clears
 * the shared action list and appends OrderPopupAction entries. Which entries it adds depends on
 * the order entry mode (1, 3 or any other), the market zone clicked, the scale-in side and whether
 * the market is an option market. Entry descriptions come from the OrderEntry message bundle, and
 * where getOrderLabel is used, the order type can be replaced by one configured in
 * OrderEntrySettings for the contract. Callers read the result through getActionMenu, and release
 * frees the list.
 */
package CVS.ladder.view2;

import CVS.IconLoader;
import CVS.LifecycleObject;
import CVS.util.ErrorReporter;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.i18n.Messages;
import CVS.contract.Contract;
import CVS.order.OrderType;
import CVS.order.Side;
import CVS.order.StopTrigger;
import CVS.scalein.OrderSide;
import CVS.orderentry.OrderEntrySettings;

import java.util.HashMap;

class OrderPlacementPopup extends LifecycleObject
{
	/**
	 * Read on every buildPopup call and set to null by release. A build after release therefore
	 * fails inside buildPopup's try block and is only reported.
	 */
	private LadderPreferences  actionList;
	/**
	 * Passed to OrderEntrySettings so that configured order types can differ per contract.
	 */
	private Contract context;
	/**
	 * A single list is reused for every build. Each builder clears it before adding, so only the
	 * entries of the latest build remain.
	 */
	private ObjectList   actionMenu;

	public OrderPlacementPopup(LadderPreferences lst, Contract context)
	{
		actionList = lst;
		this.context = context;
		actionMenu = new ObjectList();
	}

	@Override
	public void release()
	{
		// Returns early once released, so a second call does not release the list again.
		if(isReleased2()) return;

		actionMenu.release();
		actionList = null;

		super.release();
	}

	public ObjectListView<OrderPopupAction> getActionMenu()
	{
		return actionMenu.getView();
	}

	public void buildPopup(int orderEntryMode, MarketZone mode, OrderSide scaleInSide,
	                       boolean isOptionMarket)
	{
		try
		{
			// The setting is negated: when "Use left click limit order, right click stop order" is
			// off, the buy/sell builder runs, and when it is on, the limit/stop builder runs.
			boolean leftClick = !actionList.getBoolean("Use left click limit order, right click stop order");
			
			if(leftClick)  buildBuySellPopup(orderEntryMode, mode, scaleInSide, isOptionMarket);
			else           buildLimitStopPopup(orderEntryMode, mode, scaleInSide, isOptionMarket);
		}catch(Throwable t)
		{
			// Catches only failures before a builder runs, such as the preference lookup. In that
			// case the menu keeps its previous contents.
			ErrorReporter.report(t, getClass(), "PL - build place order popup");
		}
	}

	/**
	 * Every order label here goes through getOrderLabel, so an order type configured for the side
	 * and trigger replaces the default type passed in. Mode 1 puts buy entries first and adds buy
	 * scale-in entries when scaleInSide is BID. Mode 3 mirrors this with sell entries first and
	 * sell scale-in entries when scaleInSide is ASK. Any other mode gets exactly one buy entry and
	 * one sell entry.
	 */
	private void buildBuySellPopup(int orderEntryMode, MarketZone mode, OrderSide scaleInSide,
	                               boolean isOptionMarket)
	{
		try
		{
			actionMenu.clear();

			// Example: mode 1, zone BIDS, scaleInSide BID and an option market give four entries:
			// Place Buy Order (limit unless overridden), Place Sell Order (stop unless
			// overridden), Scale-in Limit Buy Orders and Scale-in Iceberg Buy Orders.
			if(orderEntryMode == 1)
			{
				if(mode == MarketZone.ASKS)
				{
					String desc = getOrderLabel(Side.BUY, StopTrigger.ABOVE_MARKET, OrderType.STOP);
					OrderPopupAction action = new OrderPopupAction(this, "Place Buy Order", desc, IconLoader.loadIcon("oe buy order"));
					actionMenu.add(action);

					desc = getOrderLabel(Side.SELL, StopTrigger.ABOVE_MARKET, OrderType.LIMIT);
					action = new OrderPopupAction(this, "Place Sell Order", desc, IconLoader.loadIcon("oe sell order"));
					actionMenu.add(action);
				}
				else if(mode == MarketZone.BIDS)
				{
					String desc = getOrderLabel(Side.BUY, StopTrigger.BELOW_MARKET, OrderType.LIMIT);
					OrderPopupAction action = new OrderPopupAction(this, "Place Buy Order", desc, IconLoader.loadIcon("oe buy order"));
					actionMenu.add(action);

					desc = getOrderLabel(Side.SELL, StopTrigger.BELOW_MARKET, OrderType.STOP);
					action = new OrderPopupAction(this, "Place Sell Order", desc, IconLoader.loadIcon("oe sell order"));
					actionMenu.add(action);
				}
				else if(mode == MarketZone.LAST)
				{
					// The LAST zone offers only a buy market entry. The scale-in check below is
					// separate from the zone check, so scale-in entries can still follow it.
					String desc = getOrderLabel(Side.BUY, StopTrigger.AT_MARKET, OrderType.MKT);
					OrderPopupAction action = new OrderPopupAction(this, "Place Buy Market Order", desc,
						IconLoader.loadIcon("oe buy market order"));
					actionMenu.add(action);
				}

				// Scale-in entries depend only on scaleInSide, not on the zone. The iceberg
				// variant is added only for option markets.
				if(scaleInSide == OrderSide.BID)
				{
					String desc = getScaleInLabel(Side.BUY, CVS.scalein.OrderType.LIMIT);
					OrderPopupAction action = new OrderPopupAction(this, "Scale-in Limit Buy Orders",
						desc,
						IconLoader.loadIcon("oe buy order group"));
					actionMenu.add(action);

					if(isOptionMarket)
					{
						desc = getScaleInLabel(Side.BUY, CVS.scalein.OrderType.ICEBERG);
						action = new OrderPopupAction(this, "Scale-in Iceberg Buy Orders",
							desc,
							IconLoader.loadIcon("oe buy order group"));
						actionMenu.add(action);
					}
				}
			}
			else if(orderEntryMode == 3)
			{
				if(mode == MarketZone.BIDS)
				{
					String desc = getOrderLabel(Side.SELL, StopTrigger.BELOW_MARKET, OrderType.STOP);
					OrderPopupAction action = new OrderPopupAction(this, "Place Sell Order", desc, IconLoader.loadIcon("oe sell order"));
					actionMenu.add(action);

					desc = getOrderLabel(Side.BUY, StopTrigger.BELOW_MARKET, OrderType.LIMIT);
					action = new OrderPopupAction(this, "Place Buy Order", desc, IconLoader.loadIcon("oe buy order"));
					actionMenu.add(action);
				}
				else if(mode == MarketZone.ASKS)
				{
					String desc = getOrderLabel(Side.SELL, StopTrigger.ABOVE_MARKET, OrderType.LIMIT);
					OrderPopupAction action = new OrderPopupAction(this, "Place Sell Order", desc, IconLoader.loadIcon("oe sell order"));
					actionMenu.add(action);

					desc = getOrderLabel(Side.BUY, StopTrigger.ABOVE_MARKET, OrderType.STOP);
					action = new OrderPopupAction(this, "Place Buy Order", desc, IconLoader.loadIcon("oe buy order"));
					actionMenu.add(action);
				}
				else if(mode == MarketZone.LAST)
				{
					String desc = getOrderLabel(Side.SELL, StopTrigger.AT_MARKET, OrderType.MKT);
					OrderPopupAction action = new OrderPopupAction(this, "Place Sell Market Order", desc,
						IconLoader.loadIcon("oe sell market order"));
					actionMenu.add(action);
				}

				// Only the ASK side adds sell scale-in entries in mode 3. In this mode a BID
				// scale-in side adds nothing.
				if(scaleInSide == OrderSide.ASK)
				{
					String desc = getScaleInLabel(Side.SELL, CVS.scalein.OrderType.LIMIT);
					OrderPopupAction action = new OrderPopupAction(this, "Scale-in Limit Sell Orders",
						desc,
						IconLoader.loadIcon("oe sell order group"));
					actionMenu.add(action);

					if(isOptionMarket)
					{
						desc = getScaleInLabel(Side.SELL, CVS.scalein.OrderType.ICEBERG);
						action = new OrderPopupAction(this, "Scale-in Iceberg Sell Orders",
							desc,
							IconLoader.loadIcon("oe sell order group"));
						actionMenu.add(action);
					}
				}
			}
			else
			{
				Side buySide;
				Side sellSide;
				String  buyLabel;
				String  sellLabel;
				buySide = sellSide = null;

				// Only ASKS uses above-market triggers. BIDS, LAST and any other zone fall through
				// to below-market labels. This branch ignores scaleInSide and isOptionMarket.
				if(mode == MarketZone.ASKS)
				{
					buyLabel = getOrderLabel(Side.BUY, StopTrigger.ABOVE_MARKET, OrderType.STOP);
					sellLabel = getOrderLabel(Side.SELL, StopTrigger.ABOVE_MARKET, OrderType.LIMIT);
				}
				else
				{
					buyLabel = getOrderLabel(Side.BUY, StopTrigger.BELOW_MARKET, OrderType.LIMIT);
					sellLabel = getOrderLabel(Side.SELL, StopTrigger.BELOW_MARKET, OrderType.STOP);
				}

				OrderPopupAction action = new OrderPopupAction(this, "Place Buy Order", buyLabel, IconLoader.loadIcon("oe buy order"));
				actionMenu.add(action);

				action = new OrderPopupAction(this, "Place Sell Order", sellLabel, IconLoader.loadIcon("oe sell order"));
				actionMenu.add(action);
			}
		}catch(Throwable t)
		{
			// Each builder has its own catch, so a failure partway through leaves the entries
			// added so far in the list.
			ErrorReporter.report(t, getClass(), "PL - build Buy / Sell popup");
		}
	}

	/**
	 * Most labels here come from getOrderLabelForType directly, so configured order types are not
	 * consulted; the only exception is the sell market entry in mode 3. This builder also handles
	 * the ABOVE_BIDS and BELOW_ASKS zones, where one side is offered both a limit entry and a stop
	 * entry.
	 */
	private void buildLimitStopPopup(int orderEntryMode, MarketZone mode, OrderSide scaleInSide,
	                                 boolean isOptionMarket)
	{
		try
		{
			actionMenu.clear();

			if(orderEntryMode == 1)
			{
				if(mode == MarketZone.BIDS)
				{
					String desc = getOrderLabelForType(Side.BUY, OrderType.LIMIT);
					OrderPopupAction action = new OrderPopupAction(this, "Place Buy Order", desc, IconLoader.loadIcon("oe buy order"));
					actionMenu.add(action);

					desc = getOrderLabelForType(Side.SELL, OrderType.STOP);
					action = new OrderPopupAction(this, "Place Sell Order", desc, IconLoader.loadIcon("oe sell order"));
					actionMenu.add(action);

					// In this builder scale-in entries sit inside the zone branches. Mode 1 adds
					// them only for BIDS with a BID scale-in side, or ASKS with an ASK scale-in
					// side. Mode 3 adds none.
					if(scaleInSide == OrderSide.BID)
					{
						desc = getScaleInLabel(Side.BUY, CVS.scalein.OrderType.LIMIT);
						action = new OrderPopupAction(this, "Scale-in Limit Buy Orders",
							desc,
							IconLoader.loadIcon("oe buy order group"));
						actionMenu.add(action);

						if(isOptionMarket)
						{
							desc = getScaleInLabel(Side.BUY, CVS.scalein.OrderType.ICEBERG);
							action = new OrderPopupAction(this, "Scale-in Iceberg Buy Orders",
								desc,
								IconLoader.loadIcon("oe buy order group"));
							actionMenu.add(action);
						}
					}
				}
				else if(mode == MarketZone.ABOVE_BIDS)
				{
					String desc = getOrderLabelForType(Side.BUY, OrderType.LIMIT);
					OrderPopupAction action = new OrderPopupAction(this, "Place Buy Order", desc, IconLoader.loadIcon("oe buy order"));
					actionMenu.add(action);

					desc = getOrderLabelForType(Side.BUY, OrderType.STOP);
					action = new OrderPopupAction(this, "Place Buy Stop Order", desc, IconLoader.loadIcon("oe buy order"));
					actionMenu.add(action);
				}
				else if(mode == MarketZone.ASKS)
				{
					String desc = getOrderLabelForType(Side.SELL, OrderType.LIMIT);
					OrderPopupAction action = new OrderPopupAction(this, "Place Sell Order", desc,
						IconLoader.loadIcon("oe sell order"));
					actionMenu.add(action);

					// In the ASKS zone the second entry is a buy stop, not a sell stop.
					desc = getOrderLabelForType(Side.BUY, OrderType.STOP);
					action = new OrderPopupAction(this, "Place Buy Order", desc, IconLoader.loadIcon("oe buy order"));
					actionMenu.add(action);

					if(scaleInSide == OrderSide.ASK)
					{
						desc = getScaleInLabel(Side.SELL, CVS.scalein.OrderType.LIMIT);
						action = new OrderPopupAction(this, "Scale-in Limit Sell Orders",
							desc,
							IconLoader.loadIcon("oe sell order group"));
						actionMenu.add(action);

						if(isOptionMarket)
						{
							desc = getScaleInLabel(Side.SELL, CVS.scalein.OrderType.ICEBERG);
							action = new OrderPopupAction(this, "Scale-in Iceberg Sell Orders",
								desc,
								IconLoader.loadIcon("oe sell order group"));
							actionMenu.add(action);
						}
					}
				}
				else if(mode == MarketZone.BELOW_ASKS)
				{
					String desc = getOrderLabelForType(Side.SELL, OrderType.LIMIT);
					OrderPopupAction action = new OrderPopupAction(this, "Place Sell Order", desc, IconLoader.loadIcon("oe sell order"));
					actionMenu.add(action);

					desc = getOrderLabelForType(Side.SELL, OrderType.STOP);
					action = new OrderPopupAction(this, "Place Sell Stop Order", desc, IconLoader.loadIcon("oe sell order"));
					actionMenu.add(action);
				}
				else if(mode == MarketZone.LAST)
				{
					String desc = getOrderLabelForType(Side.BUY, OrderType.MKT);
					OrderPopupAction action = new OrderPopupAction(this, "Place Buy Market Order", desc,
						IconLoader.loadIcon("oe buy market order"));
					actionMenu.add(action);
				}
			}
			else if(orderEntryMode == 3)
			{
				if(mode == MarketZone.BIDS)
				{
					String desc = getOrderLabelForType(Side.SELL, OrderType.STOP);
					OrderPopupAction action = new OrderPopupAction(this, "Place Sell Order", desc, IconLoader.loadIcon("oe sell order"));
					actionMenu.add(action);

					desc = getOrderLabelForType(Side.BUY, OrderType.LIMIT);
					action = new OrderPopupAction(this, "Place Buy Order", desc, IconLoader.loadIcon("oe buy order"));
					actionMenu.add(action);
				}
				else if(mode == MarketZone.ABOVE_BIDS)
				{
					String desc = getOrderLabelForType(Side.BUY, OrderType.STOP);
					OrderPopupAction action = new OrderPopupAction(this, "Place Buy Stop Order", desc, IconLoader.loadIcon("oe buy order"));
					actionMenu.add(action);

					desc = getOrderLabelForType(Side.BUY, OrderType.LIMIT);
					action = new OrderPopupAction(this, "Place Buy Order", desc, IconLoader.loadIcon("oe buy order"));
					actionMenu.add(action);
				}
				else if(mode == MarketZone.ASKS)
				{
					String desc = getOrderLabelForType(Side.BUY, OrderType.STOP);
					OrderPopupAction action = new OrderPopupAction(this, "Place Buy Order", desc,
						IconLoader.loadIcon("oe buy order"));
					actionMenu.add(action);

					desc = getOrderLabelForType(Side.SELL, OrderType.LIMIT);
					action = new OrderPopupAction(this, "Place Sell Order", desc, IconLoader.loadIcon("oe sell order"));
					actionMenu.add(action);
				}
				else if(mode == MarketZone.BELOW_ASKS)
				{
					String desc = getOrderLabelForType(Side.SELL, OrderType.STOP);
					OrderPopupAction action = new OrderPopupAction(this, "Place Sell Stop Order", desc, IconLoader.loadIcon("oe sell order"));
					actionMenu.add(action);

					desc = getOrderLabelForType(Side.SELL, OrderType.LIMIT);
					action = new OrderPopupAction(this, "Place Sell Order", desc, IconLoader.loadIcon("oe sell order"));
					actionMenu.add(action);
				}
				else if(mode == MarketZone.LAST)
				{
					// Unlike the other entries in this builder, this label goes through
					// getOrderLabel, so a type configured for sells at market can replace MKT.
					String desc = getOrderLabel(Side.SELL, StopTrigger.AT_MARKET, OrderType.MKT);
					OrderPopupAction action = new OrderPopupAction(this, "Place Sell Market Order", desc,
						IconLoader.loadIcon("oe sell market order"));
					actionMenu.add(action);
				}
			}
			else
			{
				Side buySide;
				Side sellSide;
				String  buyLabel;
				String  sellLabel;
				buySide = sellSide = null;

				// Covers any mode other than 1 and 3. ASKS gives a buy stop and a sell limit;
				// every other zone gives a buy limit and a sell stop.
				if(mode == MarketZone.ASKS)
				{
					buyLabel = getOrderLabelForType(Side.BUY, OrderType.STOP);
					sellLabel = getOrderLabelForType(Side.SELL, OrderType.LIMIT);
				}
				else
				{
					buyLabel = getOrderLabelForType(Side.BUY, OrderType.LIMIT);
					sellLabel = getOrderLabelForType(Side.SELL, OrderType.STOP);
				}

				OrderPopupAction action = new OrderPopupAction(this, "Place Buy Order", buyLabel, IconLoader.loadIcon("oe buy order"));
				actionMenu.add(action);

				action = new OrderPopupAction(this, "Place Sell Order", sellLabel, IconLoader.loadIcon("oe sell order"));
				actionMenu.add(action);
			}
		}catch(Throwable t)
		{
			ErrorReporter.report(t, getClass(), "PL - build Limit / Stop popup");
		}
	}

	/**
	 * Asks OrderEntrySettings for the type configured for this side, trigger and contract, and
	 * keeps the default when it returns null. Example: if BUY with ABOVE_MARKET is configured as
	 * LIMIT, the ASKS buy entry reads as a limit buy instead of a stop buy.
	 */
	private String getOrderLabel(Side side, StopTrigger trigger, OrderType defaultType)
	{
		OrderType type = OrderEntrySettings.getInstance().getOrderTypeFor(side, trigger, context);
		if (type != null)
		{
			defaultType = type;
		}
		return getOrderLabelForType(side, defaultType);
	}

	/**
	 * LIMIT, STOP and MKT each have fixed buy and sell message IDs. Any other type falls through
	 * to the generic ID, which gets the type's text as a parameter. Any side other than BUY
	 * selects the sell ID.
	 */
	private String getOrderLabelForType(Side side, OrderType type)
	{
		String strId;
		if(type == OrderType.LIMIT)
		{
			strId = (side == Side.BUY ? "id_place_limit_buy" : "id_place_limit_sell");
			return Messages.getMessage("OrderEntry", strId);
		}

		if(type == OrderType.STOP)
		{
			strId = (side == Side.BUY ? "id_place_stop_buy" : "id_place_stop_sell");
			return Messages.getMessage("OrderEntry", strId);
		}

		if(type == OrderType.MKT)
		{
			strId = (side == Side.BUY ? "id_place_market_buy" : "id_place_market_sell");
			return Messages.getMessage("OrderEntry", strId);
		}

		strId = (side == Side.BUY ? "id_place_buy" : "id_place_sell");

		// The "type" key is the parameter the generic place-buy and place-sell messages receive.
		HashMap map = new HashMap(1);
		map.put("type", type.toString());
		return Messages.getMessage("OrderEntry", strId, map);
	}

	/**
	 * Maps the ICEBERG and LIMIT scale-in types to their buy or sell message IDs. Any side other
	 * than BUY selects the sell ID.
	 */
	private String getScaleInLabel(Side side, CVS.scalein.OrderType type)
	{
		String strId = null;
		if(type == CVS.scalein.OrderType.ICEBERG)
		{
			if(side == Side.BUY)
			{
				strId = "id_scalein_iceberg_buy";
			}else
			{
				strId = "id_scalein_iceberg_sell";
			}
		}else if(type == CVS.scalein.OrderType.LIMIT)
		{
			if(side == Side.BUY)
			{
				strId = "id_scalein_limit_buy";
			}else
			{
				strId = "id_scalein_limit_sell";
			}
		}

		return Messages.getMessage("OrderEntry", strId);
	}
}
