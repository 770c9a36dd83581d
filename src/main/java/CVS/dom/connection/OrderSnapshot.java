package CVS.dom.connection;

import CVS.order.OpenClose;
import CVS.order.Side;
import CVS.contract.Contract;
import CVS.contract.OptionRoot;

import java.util.Objects;

/**
 * Class of wrapping components for order snapshot.
 */
class OrderSnapshot {
	
	/**
	 * Financial instrument, whom are you? 
	 */
	Contract instrument; 
	
	/**
	 * Are you buy or sell?
	 */
	Side side;
	
	/**
	 * How much do you want?
	 */
	int quantity;
	
	/**
	 * How many did you bite?
	 */
	int fillCount;
	
	/**
	 * Are you going in or out?
	 */
	OpenClose accountType;
	
	OptionRoot orderType;
	
	String text;
	
	/**
	 * Explicit constructor of the snapshot
	 * @param order order given.
	 */
	OrderSnapshot(final CVSOrder order) {
		// A null order throws NullPointerException. Every field starts null or zero and is not
		// filled from the order here.
		Objects.requireNonNull(order);
		this.instrument = null;
		this.side = null;
		this.quantity = 0;
		this.fillCount = 0;
		this.accountType = null;
		this.orderType = null;
		this.text = null;
	}
}
