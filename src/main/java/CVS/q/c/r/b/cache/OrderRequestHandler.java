package CVS.q.c.r.b.cache;

import CVS.LifecycleObject;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.orderentry2.AccountDescription;
import CVS.dom.connection.CVSOrder;
import CVS.q.u.orderresults.OrderIdentity;
import CVS.q.u.orderresults.OrderReplacedInfo;
import CVS.r.order.MessageView;
import CVS.r.order.MultiLegOrder;
import CVS.r.order.OrderOrigin;
import CVS.r.order.Security;
import CVS.util.ErrorReporter;

/**
 * Turns one local order request into a broker order and sends it through the gateway.
 * TradingSession builds a handler for each request and releases it afterwards.
 */
class OrderRequestHandler extends LifecycleObject {
	private AccountRef account;
	private Instrument instrument;
	
	private BrokerOrderGateway gateway;
	
	public OrderRequestHandler(AccountRef account, Instrument instrument, BrokerOrderGateway gateway) {
		this.instrument = instrument;
		this.account = account;
		
		this.gateway = gateway;
	}
	
	@Override
	public void release() {
		if (isReleased2()) return;
		
		gateway = null;
		
		super.release();
	}
	
	/* Interface */
	
	private Security getBrokerAccount(AccountRef account) {
		// A null account, or a descriptor that is not a Security, gives null. buildEntry reports
		// that as "Invalid Account".
		if (account != null) {
			AccountDescription description = account.getAccount();
			
			MessageView descriptor = description.getDescriptor();
			
			if (descriptor instanceof Security) {
				return (Security)descriptor;
			}
		}
		
		return null;
	}
	
	private Contract resolveContract(Instrument instrument) {
		if (instrument != null) {
			Contract contract = instrument.getContract();
			
			ContractFactory factory = ContractFactory.getInstance();
			
			return factory.resolveFully(contract);
		}
		
		return null;
	}
	
	private CVS.order.Side toBrokerSide(Side side) {
		// An unmapped side yields null, reported as "Invalid Side". A null side throws from the
		// switch and ends up as a "Runtime Exception" result.
		switch(side) {
			case BUY:
				return CVS.order.Side.BUY;
			case SELL:
				return CVS.order.Side.SELL;
		}
		
		return null;
	}
	
	private int toQuantity(long qty) {
		// A narrowing cast keeps the low 32 bits, so 2147483648 becomes -2147483648.
		return (int)qty;
	}
	
	private CVS.order.OrderType toBrokerOrderType(OrderType type) {
		switch(type) {
			case LIMIT:
				return CVS.order.OrderType.LIMIT;
			case MARKET:
				return CVS.order.OrderType.MKT;
			case STOP:
				return CVS.order.OrderType.STOP;
		}
		
		return null;
	}
	
	/**
	 * Market orders get NaN, meaning no price. Otherwise the price snaps to the nearest tick
	 * multiple, with halves rounding up. For example, 100.13 with a tick of 0.25 is 400.52 ticks,
	 * which rounds to 401 and gives 100.25. A null contract, or a NaN or non-positive tick, leaves
	 * the price as given.
	 */
	private double roundPrice(Contract contract, CVS.order.OrderType type, double price) {
		if (type == CVS.order.OrderType.MKT) {
			price = Double.NaN;
		}
		
		if (!Double.isNaN(price)) {
			if (contract != null) {
				double tickSize = contract.getTickSize();
				
				// Snap the price to the tick grid when a usable tick size is known
				if (!Double.isNaN(tickSize) && tickSize > 0) {
					double n = price / tickSize;
					
					n = Math.round(n) * tickSize;
					
					price = n;
				}
			}
		}
		
		return price;
	}
	
	/**
	 * Validation runs in the order account, contract, side, type, and the first failure's message
	 * is returned. Any throw becomes a "Runtime Exception" result instead of propagating.
	 */
	private CVS.H.order.bridge.OrderResult buildEntry(AccountRef account, Instrument instrument, Side side, long qty, OrderType type, double price) {
		try {
			// The broker level account
			Security brokerAccount = getBrokerAccount(account);
			
			// Check for a valid account
			if (brokerAccount == null) return new CVS.H.order.bridge.OrderResult("Invalid Account");
			
			// The broker level instrument
			Contract contract = resolveContract(instrument);
			
			// Check for a valid contract
			if (contract == null) return new CVS.H.order.bridge.OrderResult("Invalid Instrument");
			
			// The output side
			CVS.order.Side brokerSide = toBrokerSide(side);
			
			// Check for a valid side
			if (brokerSide == null) return new CVS.H.order.bridge.OrderResult("Invalid Side");
			
			// The output quantity
			int quantity = toQuantity(qty);
			
			// The output order type
			CVS.order.OrderType brokerType = toBrokerOrderType(type);
			
			// Check for a valid order type
			if (brokerType == null) return new CVS.H.order.bridge.OrderResult("Invalid Type");
			
			// The output price
			double actualPrice = roundPrice(contract, brokerType, price);
			
			// Create the new order
			MultiLegOrder newEntry = new MultiLegOrder();
			
			newEntry.setPricing(brokerAccount);
			newEntry.setCurrentLegSecurity(contract);
			newEntry.setCurrentLegInstrument(brokerSide);
			newEntry.setCurrentLegQuantity(quantity);
			newEntry.setOrderType(brokerType);
			newEntry.setPrice(actualPrice);
			
			return new CVS.H.order.bridge.OrderResult(newEntry);
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "TAG - create entry");
			
			return new CVS.H.order.bridge.OrderResult("Runtime Exception: " + t.getMessage());
		}
	}
	
	/**
	 * Sends the built order as a replacement for the given one. A released handler answers "Too
	 * Late to Execute" and a null order "Invalid Order". Build failures return their own message,
	 * and no reply from the gateway returns "API Exception".
	 */
	public OrderResult createOrder(ManagedOrder order, Side side, long qty, OrderType type, double price, OrderSource source) {
		try {
			// Snapshot internal state
			AccountRef acctRef = account;
			Instrument instrRef = instrument;
			
			// See if we are too late
			if (acctRef == null || instrRef == null) return new OrderResult(order, "Too Late to Execute");
			
			// Check for a valid order
			if (order == null) return new OrderResult(order, "Invalid Order");
			
			// Create a snapshot of order ref
			ManagedOrder orderRef = order;
			
			// Process the args into an order entry capable object
			CVS.H.order.bridge.OrderResult result = buildEntry(acctRef, instrRef, side, qty, type, price);
			
			// Get the new order object
			MultiLegOrder newOrder = result.getOrder();
			
			// See if the order was created successfully
			if (newOrder == null) return new OrderResult(order, result.getError());
			
			// Convert the origin status
			if (source == OrderSource.USER) {
				newOrder.setOrderStatus(OrderOrigin.USER);
			} else {
				newOrder.setOrderStatus(OrderOrigin.CONTINGENCY);
			}
			
			// The gateway is read once into a local. After release it is null, and the request
			// falls through to "API Exception".
			BrokerOrderGateway gw = gateway;
			
			if (gw != null) {
				// Replace the order
				OrderReplacedInfo replaceInfo = gw.replaceOrder(orderRef.getOrder(), newOrder, source);
				
				if (replaceInfo != null) {
					// Get the newly modified order
					CVSOrder replacement = replaceInfo.getOrder();
					
					// A reply without an order carries the broker's error text from
					// getErrorSource.
					if (replacement != null) {
						// Report the replacement
						return new OrderResult(order, new ManagedOrder(replacement, instrRef));
					} else {
						// An error occured
						String errorMessage = replaceInfo.getErrorSource();
						
						return new OrderResult(order, errorMessage);
					}
				}
			}
			
			return new OrderResult(order, "API Exception");
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "TAG - replace order");
			
			return new OrderResult(order, "Runtime Exception: " + t.getMessage());
		}
	}
	
	/**
	 * Checks run in the same order as createOrder. Success is decided by the identity the broker
	 * returns.
	 */
	public OrderResult2 cancelOrder(ManagedOrder order, OrderSource source) {
		try {
			// Snapshot internal state
			AccountRef acctRef = account;
			Instrument instrRef = instrument;
			
			// See if we are too late
			if (acctRef == null || instrRef == null) return new OrderResult2(order, "Too Late to Execute");
			
			// Check for a valid order
			if (order == null) return new OrderResult2(order, "Invalid Order");
			
			// Create a snapshot of order ref
			ManagedOrder orderRef = order;
			
			BrokerOrderGateway gw = gateway;
			
			if (gw != null) {
				OrderIdentity cancelInfo = gw.cancelOrder(orderRef.getOrder(), source);
				
				if (cancelInfo != null) {
					if (cancelInfo.isEmpty()) {
						return new OrderResult2(order);
					} else {
						String errorMessage = cancelInfo.getMessage();
						
						return new OrderResult2(order, errorMessage);
					}
				}
			}
			
			return new OrderResult2(order, "API Exception");
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "TAG - cancel order");
			
			return new OrderResult2(order, "Runtime Exception: " + t.getMessage());
		}
	}
	
}
