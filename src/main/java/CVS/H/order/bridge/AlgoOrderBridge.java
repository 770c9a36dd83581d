/*
 * Turns order requests from a trading algo, given in the bridge's side and type enums, into
 * MultiLegOrder objects sent through a TradingDataSource, and wraps each outcome in the bridge's
 * result types. placeOrder and replaceOrder build the order with createEntry, and cancelOrder uses
 * the existing one. Each method maps success to an AlgoOrder or plain result and failure to an
 * error text. Every Throwable is reported and returned as a "Runtime Exception" result, so none
 * reaches the caller. Only placeOrder applies the per-instance limits on consecutive same-side
 * orders and on net position.
 */
package CVS.H.order.bridge;

import CVS.LifecycleObject;
import CVS.algo.InstrumentAdapter;
import CVS.algo.SetupParams;
import CVS.algo.TradingId;
import CVS.H.a.quote.TradingDataSource;
import CVS.util.ErrorReporter;
import CVS.dom.connection.CVSOrder;
import CVS.q.u.orderresults.OrderIdentity;
import CVS.q.u.orderresults.OrderPlacedInfo;
import CVS.q.u.orderresults.OrderReplacedInfo;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.order.OrderType;
import CVS.order.Side;
import CVS.r.order.MessageView;
import CVS.r.order.MultiLegOrder;
import CVS.r.order.OrderOrigin;
import CVS.r.order.Security;

import qst.trading.bridge.EOrderSide;
import qst.trading.bridge.EOrderType;
import qst.trading.bridge.ESource;
import qst.trading.bridge.IOrder;
import qst.trading.bridge.ResultCancelOrder;
import qst.trading.bridge.ResultPlaceOrder;
import qst.trading.bridge.ResultReplaceOrder;
import qst.trading.params.ParamsSet;
import qst.trading.params.ValueInt;

class AlgoOrderBridge extends LifecycleObject {

	private TradingId algoId;
	private AccountAdapter accountAdapter;
	private InstrumentAdapter instrumentAdapter;

	private TradingDataSource orderEngine;

	/**
	 * The limits are read once from setup. sameSideCount counts successful placements since the
	 * side last changed, and netBuy and netSell sum the quantities of successfully placed buys and
	 * sells.
	 */
	private int maxSameSideTrades;
	private int maxNetPosition;
	private EOrderSide lastSide;
	private int sameSideCount;
	
	private long netBuy;
	private long netSell;

	public AlgoOrderBridge(TradingId algoId, AccountAdapter accountAdapter, InstrumentAdapter instrumentAdapter, SetupParams setup, TradingDataSource orderEngine) {
		this.algoId = algoId;
		this.accountAdapter = accountAdapter;
		this.instrumentAdapter = instrumentAdapter;
		
		this.orderEngine = orderEngine;
		
		ParamsSet specs = setup.getParams();
		// Both parameters must hold ValueInt values, or the cast throws and construction fails.
		maxSameSideTrades = ((ValueInt) setup.getValue(specs.param("Max Trades Sequence"))).value();

		maxNetPosition = ((ValueInt) setup.getValue(specs.param("Max Net Position"))).value();
	}

	@Override
	public void release() {
		if(isReleased2()) return;

		// With the engine gone, later place, replace and cancel calls that pass their earlier
		// checks end in an "API Exception" result.
		orderEngine = null;
		super.release();
	}

	private Security resolveAccount(AccountAdapter accountAdapter) {
		if(accountAdapter != null) {
			// If the adapter's account was released this call throws; the catch in createEntry
			// turns that into a "Runtime Exception" result.
			MessageView descriptor = accountAdapter.getAccount().getDescriptor();
			if(descriptor instanceof Security) {
				return (Security) descriptor;
			}
		}
		return null;
	}

	private Contract resolveInstrument(InstrumentAdapter instrumentAdapter) {
		if(instrumentAdapter != null) {
			Contract contract = instrumentAdapter.getWrapped();
			// The wrapped contract goes through ContractFactory.resolveFully; a null result is
			// reported by createEntry as an invalid instrument.
			return ContractFactory.getInstance().resolveFully(contract);
		}
		return null;
	}

	private Side toOrderSide(EOrderSide side) {
		// A null side makes this switch throw NullPointerException; a constant not listed gives
		// null, which createEntry reports as an invalid side.
		switch(side) {
			case BUY: return Side.BUY;
			case SELL: return Side.SELL;
		}
		return null;
	}

	private int toInt(long value) {
		return (int) value;
	}
	
	private OrderType toOrderType(EOrderType type) {
		switch(type) {
			case MARKET: return OrderType.MKT;
			case LIMIT: return OrderType.LIMIT;
			case STOP: return OrderType.STOP;
		}
		return null;
	}
	
	// market orders carry no price; other prices are rounded to the instrument's tick size
	private double normalizePrice(Contract instrument, OrderType type, double value) {
		// Example with tick 0.25: 100.13 / 0.25 = 400.52, which rounds to 401, and 401 × 0.25 =
		// 100.25. A NaN or non-positive tick leaves the price as given.
		if(type == OrderType.MKT) value = Double.NaN;
		if(!Double.isNaN(value) && instrument != null) {
			double tickSize = instrument.getTickSize();
			if(!Double.isNaN(tickSize) && tickSize > 0) {
				value = Math.round(value / tickSize) * tickSize;
			}
		}
		return value;
	}

	private OrderResult createEntry(TradingId algoId, AccountAdapter accountAdapter, InstrumentAdapter instrumentAdapter,
												EOrderSide side, long quantity, EOrderType type, double price
	) {
		OrderResult result = null;
		try {
			// Checks run in this order, and the first failure is returned as its error text:
			// account, instrument, side, type.
			Security s = resolveAccount(accountAdapter);
			if(s == null) {
				return new OrderResult("Invalid Account");
			}
			
			Contract contract = resolveInstrument(instrumentAdapter);
			if(contract == null) {
				return new OrderResult("Invalid Instrument");
			}
			
			Side orderSide = toOrderSide(side);
			if(orderSide == null) {
				return new OrderResult("Invalid Side");
			}
			int queryQuantity = toInt(quantity);
			
			OrderType orderType = toOrderType(type);
			if(orderType == null) {
				return new OrderResult("Invalid Type");
			}
			double orderPrice = normalizePrice(contract, orderType, price);

			MultiLegOrder pti = new MultiLegOrder();
			pti.setPricing(s);
			pti.setCurrentLegSecurity(contract);
			pti.setCurrentLegInstrument(orderSide);
			pti.setCurrentLegQuantity(queryQuantity);
			pti.setOrderType(orderType);
			pti.setPrice(orderPrice);
			
			// The tag text for the algo id is stored through setExchange; AlgoTagCodec.fromTag can
			// turn such a tag back into a TradingId.
			pti.setExchange(AlgoTagCodec.toTag(algoId));
			
			return new OrderResult(pti);

		} catch(Throwable e) {
			ErrorReporter.report(e, getClass(), "TAG - create entry");
			result = new OrderResult("Runtime Exception: " + e.getMessage());
		}
		return result;
	}

	public ResultPlaceOrder placeOrder(EOrderSide side, long quantity, EOrderType type, double price, Initiator initiator) {
		ResultPlaceOrder result = null;
		try {
			// Fields are read once into locals so the null check and the later use see the same
			// references.
			TradingId algoId = this.algoId;
			AccountAdapter accountAdapter = this.accountAdapter;
			InstrumentAdapter instrumentAdapter = this.instrumentAdapter;
			if(algoId == null || accountAdapter == null || instrumentAdapter == null) {
				return new ResultPlaceOrder("Too Late to Execute");
			}

			// The order is built before any limit check, so an invalid account, instrument, side
			// or type is reported ahead of a limit breach.
			OrderResult or = createEntry(algoId, accountAdapter, instrumentAdapter, side, quantity, type, price);
			MultiLegOrder pti = or.getOrder();
			if(pti == null) {
				return new ResultPlaceOrder(or.getError());
			}
			
			// The side switch and counter reset happen before the net check and the send, so they
			// stand even if this order is then refused. Example with a limit of 3: three buys in a
			// row succeed and raise the count to 3, a fourth buy is refused, and a sell resets the
			// count to 0.
			if(side != lastSide) {
				lastSide = side;
				sameSideCount = 0;
				
			} else {
				if(sameSideCount >= maxSameSideTrades) {
					return new ResultPlaceOrder("Max Same Side Trades Limit Exceeded: " + maxSameSideTrades);
				}
			}
			
			if(side == EOrderSide.BUY) {
				// Example: with netBuy 5, netSell 2 and a limit of 4, a buy of 2 gives 5 + 2 - 2 =
				// 5 > 4 and is refused, while a sell of 2 gives 2 + 2 - 5 = -1 and passes.
				long net = netBuy + quantity - netSell;
				if(net > maxNetPosition) {
					return new ResultPlaceOrder("Max Net Position Limit Exceeded: " + maxNetPosition);
				}
				
			} else {
				long net = netSell + quantity - netBuy;
				if(net > maxNetPosition) {
					return new ResultPlaceOrder("Max Net Position Limit Exceeded: " + maxNetPosition);
				}
			}

			TradingDataSource engine = orderEngine;
			if(engine != null) {
				OrderPlacedInfo status = engine.placeOrder(pti, initiator);
				if(status != null) {
					CVSOrder placed = status.getOrder();
					if(placed != null) {
						// Counters change only when the engine returns a placed order, so refused
						// or failed sends count toward neither limit.
						sameSideCount++;
						if(side == EOrderSide.BUY) {
							netBuy += quantity;
						} else {
							netSell += quantity;
						}
						return new ResultPlaceOrder(new AlgoOrder(ESource.ALGO_THIS_INSTANCE, placed, instrumentAdapter));

					} else {
						return new ResultPlaceOrder(status.getMessage());
					}
				}
			}
			// Reached when the engine has been released or returned no status.
			result = new ResultPlaceOrder("API Exception");

		} catch(Throwable e) {
			ErrorReporter.report(e, getClass(), "TAG - place order");
			result = new ResultPlaceOrder("Runtime Exception: " + e.getMessage());
		}
		return result;
	}

	public ResultReplaceOrder replaceOrder(IOrder oldOrder, EOrderSide side, long quantity, EOrderType type, double price, Initiator initiator) {
		ResultReplaceOrder result = null;
		try {
			TradingId algoId = this.algoId;
			AccountAdapter accountAdapter = this.accountAdapter;
			InstrumentAdapter instrumentAdapter = this.instrumentAdapter;
			if(algoId == null || accountAdapter == null || instrumentAdapter == null) {
				return new ResultReplaceOrder(oldOrder, "Too Late to Execute");
			}

			// Only an AlgoOrder carries the CVSOrder that is passed to the engine.
			if(oldOrder == null || !(oldOrder instanceof AlgoOrder)) {
				return new ResultReplaceOrder(oldOrder, "Invalid Order");
			}

			OrderResult or = createEntry(algoId, accountAdapter, instrumentAdapter, side, quantity, type, price);
			MultiLegOrder pti = or.getOrder();
			if(pti == null) {
				return new ResultReplaceOrder(oldOrder, or.getError());
			}
			// A USER initiator gives the USER origin and any other initiator gives CONTINGENCY.
			// Replacements face no same-side or net-position check and leave the counters
			// unchanged.
			if(initiator == Initiator.USER) {
				pti.setOrderOrigin(OrderOrigin.USER);

			} else {
				pti.setOrderOrigin(OrderOrigin.CONTINGENCY);
			}

			TradingDataSource engine = orderEngine;
			if(engine != null) {
				OrderReplacedInfo status = engine.replaceOrder(((AlgoOrder) oldOrder).getOrder(), pti, initiator);
				if(status != null) {
					CVSOrder newOrder = status.getOrder();
					if(newOrder != null) {
						return new ResultReplaceOrder(oldOrder, new AlgoOrder(ESource.ALGO_THIS_INSTANCE, newOrder, instrumentAdapter));

					} else {
						return new ResultReplaceOrder(oldOrder, status.getMessage());
					}
				}
			}
			result = new ResultReplaceOrder(oldOrder, "API Exception");

		} catch(Throwable e) {
			ErrorReporter.report(e, getClass(), "TAG - replace order");
			result = new ResultReplaceOrder(oldOrder, "Runtime Exception: " + e.getMessage());
		}
		return result;
	}

	public ResultCancelOrder cancelOrder(IOrder orderToCancel, Initiator initiator) {
		ResultCancelOrder result = null;
		try {
			TradingId algoId = this.algoId;
			AccountAdapter accountAdapter = this.accountAdapter;
			InstrumentAdapter instrumentAdapter = this.instrumentAdapter;
			if(algoId == null || accountAdapter == null || instrumentAdapter == null) {
				return new ResultCancelOrder(orderToCancel, "Too Late to Execute");
			}

			if(orderToCancel == null || !(orderToCancel instanceof AlgoOrder)) {
				return new ResultCancelOrder(orderToCancel, "Invalid Order");
			}

			TradingDataSource engine = orderEngine;
			if(engine != null) {
				OrderIdentity status = engine.cancelOrder(((AlgoOrder) orderToCancel).getOrder(), initiator);
				if(status != null) {
					// An empty OrderIdentity counts as success; otherwise its message becomes the
					// error.
					if(status.isEmpty()) {
						return new ResultCancelOrder(orderToCancel);

					} else {
						return new ResultCancelOrder(orderToCancel, status.getMessage());
					}
				}
			}
			result = new ResultCancelOrder(orderToCancel, "API Exception");

		} catch(Throwable e) {
			ErrorReporter.report(e, getClass(), "TAG - cancel order");
			result = new ResultCancelOrder(orderToCancel, "Runtime Exception: " + e.getMessage());
		}
		return result;
	}

}
