package CVS.q.c.r.b.cache;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.OrderEntry;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.NetPosition;
import app.order.text.OrderStatusHelper;

/**
 * Keeps the positions and working orders for one account and one instrument. The lists are filled
 * from the gateway at construction and then kept current from gateway events, and each change is
 * republished to SessionListeners.
 */
public class TradingSession extends LifecycleObject {
	private AccountRef account;
	private Instrument instrument;
	
	private PositionList positions; // List<OrderView2>
	private WorkingOrderList orders; // List<ManagedOrder>
	
	private BrokerOrderGateway gateway;
	private OrderEventForwarder gatewayListener;
	
	private ObjectList listeners; // List<SessionListener>
	
	public TradingSession(AccountRef account, Instrument instrument) {
		this.account = account;
		this.instrument = instrument;
		
		this.listeners = new ObjectList(1);
		
		this.positions = new PositionList();
		this.orders = new WorkingOrderList();
		
		// Create the gateway for the broker
		this.gateway = new BrokerOrderGateway(account.getAccount());
		
		// Load up the sesson from the gateway
		loadInitialState();
		
		// Attach a listener for events on the order gateway
		this.gatewayListener = new OrderEventForwarder(this);
		
		// The listener is attached after the initial load, so no gateway event reaches this
		// session while the lists are being filled.
		this.gateway.addListener(gatewayListener);
	}
	
	@Override
	public void release() {
		// Skips the teardown when isReleased2 already holds.
		if (isReleased2()) return;
		
		// Detach the listener if necessary
		gateway.removeListener(gatewayListener);
		
		// Release the gateway
		gateway.release();
		
		// Detach any remaining working order objects
		synchronized(orders) {
			// Each order is detached before the list is released, so anyone still holding a
			// ManagedOrder sees a null instrument.
			for (int i = 0; i < orders.size(); i++) {
				ManagedOrder order = orders.get(i);
				
				order.detach();
			}
			
			orders.release();
		}
		
		// Release all positions
		synchronized(positions) {
			for (int i = 0; i < positions.size(); i++) {
				OrderView2 position = positions.get(i);
				
				// Positions are released one by one, and then the list itself.
				position.release();
			}
			
			positions.release();
		}
		
		// Clear out our listeners
		listeners.release();
		
		// With these cleared, any request handler built afterwards answers "Too Late to Execute".
		instrument = null;
		account = null;
		
		super.release();
	}
	
	/* Internal Interface */
	
	public OrderGateway getGateway() {
		return gateway;
	}
	
	public PositionView getPositionView() {
		return positions;
	}
	
	public OrderView getOrderView() {
		return orders;
	}
	
	/* Internal Interface */
	
	private void loadInitialState() {
		// Load up any positions
		NetPosition netPosition = gateway.getNetPosition(instrument.getContract());
		
		if (netPosition != null) {
			ObjectListView positions = netPosition.getPositionSnapshot();
			
			// The snapshot is iterated under its backing list's lock, the same lock used for every
			// API list in this class.
			synchronized(positions.getList()) {
				for (OrderEntry position : (Iterable<OrderEntry>) positions) {
					OrderView2 positionInfo = new OrderView2(position, instrument);
					
					this.positions.add(positionInfo);
				}
			}
		}
		
		// Load up any working orders for the instrument
		ObjectListView orders = gateway.getWorkingOrders();
		
		if (orders != null && orders.size() > 0) {
			synchronized(orders.getList()) {
				for (CVSOrder order : (Iterable<CVSOrder>) orders) {
					Contract orderContract = order.getContract();
					Contract instrContract = instrument.getContract();
					
					// Working orders cover the whole account. Only those on this instrument's
					// contract are kept.
					if (!orderContract.equals(instrContract)) continue;
					
					ManagedOrder mo = new ManagedOrder(order, instrument);
					
					this.orders.add(mo);
				}
			}
		}
	}
	
	void onOrderChanged(CVSOrder order) {
		Contract orderContract = order.getContract();
		Contract instrContract = instrument.getContract();
		
		// Ignore if it isn't the instrument we want
		if (!orderContract.equals(instrContract)) return;
		
		// Figure out if the order is currently being tracked by the system
		ManagedOrder mo = null;
		
		// Orders are matched by id with a linear scan. The first tracked order with the same id
		// wins.
		for (int i = 0; i < orders.size(); i++) {
			ManagedOrder current = orders.get(i);
			
			String currentOrderId = current.getOrder().getThisOrderId();
			String updatedOrderId = order.getThisOrderId();
			
			if (currentOrderId.equals(updatedOrderId)) {
				mo = current;
				
				break;
			}
		}
		
		// Check for active or filled orders and add them to the orders
		// if they aren't already
		boolean active = OrderStatusHelper.isWorking(order);
		boolean filled = OrderStatusHelper.isFilled(order);
		
		// A working or filled order stays tracked. A known order is swapped for a fresh wrapper in
		// the same slot, and an unknown one is appended. Any other state removes a tracked order
		// and ignores an untracked one.
		if (active || filled) {
			if (mo != null) {
				ManagedOrder mox = new ManagedOrder(order, instrument);
				
				orders.replace(mo, mox);
			} else {
				ManagedOrder mox = new ManagedOrder(order, instrument);
				
				orders.add(mox);
			}
		} else {
			// The order wasn't being tracked so get out of here
			if (mo == null) return;
			
			// Remove the order from the list
			orders.remove(mo);
		}
		
		// Detach the previous order if necessary
		if (mo != null) {
			// The old wrapper is detached in both the replace and the remove case, so its
			// instrument reads null from then on.
			mo.detach();
		}
		
		// Dispatch to listeners
		synchronized(listeners) {
			for (SessionListener listener : (Iterable<SessionListener>) listeners) {
				// Listeners get the live list, not a copy.
				listener.onOrdersChanged(orders);
			}
		}
	}
	
	void onExecution(OrderEntry entry) {
		Contract entryContract = entry.getPrice();
		Contract instrContract = instrument.getContract();
		
		// Ignore if it isn't the instrument we want
		if (!entryContract.equals(instrContract)) return;
		
		// Add the execution
		OrderView2 orderView2 = new OrderView2(entry, instrument);
		
		// Each matching execution is appended as its own entry. Positions are not merged here.
		positions.add(orderView2);
		
		// Dispatch to listeners
		synchronized(listeners) {
			for (SessionListener listener : (Iterable<SessionListener>) listeners) {
				listener.onPositionsChanged(positions);
			}
		}
	}
	
	/**
	 * Rebuilds both lists from scratch: positions are released, cleared and reloaded, then orders
	 * are detached, cleared and reloaded. Listeners are told only once, after both lists are
	 * rebuilt.
	 */
	void onAccountChanged(AccountDescription account) {
		// Clear out the positions
		synchronized(positions) {
			for (int i = 0; i < positions.size(); i++) {
				OrderView2 position = positions.get(i);
				
				position.release();
			}
			
			// Cleared rather than released, so the same list object stays usable and is still the
			// one listeners hold.
			positions.clear();
		}
		
		// Load up any positions
		NetPosition netPosition = gateway.getNetPosition(instrument.getContract());
		
		if (netPosition != null) {
			ObjectListView positions = netPosition.getPositionSnapshot();
			
			synchronized(positions.getList()) {
				for (OrderEntry position : (Iterable<OrderEntry>) positions) {
					OrderView2 positionInfo = new OrderView2(position, instrument);
					
					this.positions.add(positionInfo);
				}
			}
		}
		
		// Clean up the orders
		synchronized(orders) {
			for (int i = 0; i < orders.size(); i++) {
				ManagedOrder order = orders.get(i);
				
				order.detach();
			}
			
			orders.clear();
		}
		
		// Load up any working orders for the instrument
		ObjectListView orders = gateway.getWorkingOrders();
		
		if (orders != null && orders.size() > 0) {
			synchronized(orders.getList()) {
				for (CVSOrder order : (Iterable<CVSOrder>) orders) {
					Contract orderContract = order.getContract();
					Contract instrContract = instrument.getContract();
					
					if (!orderContract.equals(instrContract)) continue;
					
					ManagedOrder mo = new ManagedOrder(order, instrument);
					
					this.orders.add(mo);
				}
			}
		}
		
		// Dispatch to listeners
		synchronized(listeners) {
			for (SessionListener listener : (Iterable<SessionListener>) listeners) {
				listener.onOrdersChanged(this.orders);
				listener.onPositionsChanged(this.positions);
			}
		}
	}
	
	/* Internal Interface */
	
	public void addListener(SessionListener listener) {
		listeners.add(listener);
	}
	
	public void removeListener(SessionListener listener) {
		listeners.removeIdentity(listener);
	}
	
	/* Internal Interface */
	
	public OrderResult placeOrder(ManagedOrder orderRef, Side side, long qty, OrderType type, double price) {
		// A fresh handler is built for each request and released right after. It takes the
		// session's current account and instrument, so a released session yields "Too Late to
		// Execute".
		OrderRequestHandler requestHandler = new OrderRequestHandler(account, instrument, gateway);
		
		OrderResult result = requestHandler.createOrder(orderRef, side, qty, type, price, OrderSource.USER);
		
		requestHandler.release();
		
		return result;
	}
	
	public OrderResult2 cancelOrder(ManagedOrder orderRef) {
		OrderRequestHandler requestHandler = new OrderRequestHandler(account, instrument, gateway);
		
		OrderResult2 result = requestHandler.cancelOrder(orderRef, OrderSource.USER);
		
		requestHandler.release();
		
		return result;
	}
	
}
