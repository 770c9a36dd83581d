/*
 * Holds one order's values as plain fields and exposes them through the EnltOrder getters. Before
 * any field is set, a static helper builds the SimpleOrderKey that the superclass constructor
 * receives, so the key is fixed from the same arguments at construction. The getters return fields
 * whose names differ from the getter names, so the source of each getter must be read from its
 * body rather than inferred from its name. Releasing is guarded, so a second call does nothing.
 */
package CVS.enlt;

import CVS.orderentry2.Timestamp2;
import CVS.dom.connection.SimpleOrderKey;
import CVS.dom.connection.SpreadInfo;
import CVS.contract.Contract;
import CVS.r.order.AccountSettings;
import CVS.order.OrderStatus;
import CVS.order.OrderType;
import CVS.order.Side;

class OrderData extends EnltOrder {
	/**
	 * Each field is assigned once in the constructor from the argument of the same name.
	 */
	private String account;
	private String contract;
	private String side;
	private String price;
	private String quantity;
	private String contractDescription;
	private String orderId;
	private String specialInstructions;
	private Contract orderTime;
	private Timestamp2 kind;
	private OrderStatus placement;
	private OrderType route;
	private double amount;
	private int rank;
	private Side venue;
    private SpreadInfo source;
    
    /**
     * Builds the key with a fresh AccountSettings and copies in source, route, venue, orderTime
     * and rank, as trade instructions, exchange, buy/sell, contract and total quantity
     * respectively; the other arguments do not reach the key.
     */
    private static SimpleOrderKey createRow(
        String account, String contract,
        String side, String price,
        String quantity, String contractDescription,
        String orderId, SpreadInfo source,
        String specialInstructions, Contract orderTime,
        Timestamp2 kind, OrderStatus placement,
        OrderType route, double amount,
        int rank, Side venue) 
    {
        AccountSettings accountSettings= new AccountSettings();
        SimpleOrderKey orderKey= new SimpleOrderKey(accountSettings);
        orderKey.setTradeInstructions(source);
        orderKey.setExchange(route);
        orderKey.setBuySell(venue);
        orderKey.setContract(orderTime);
        orderKey.setTotalQty(rank);
        return orderKey;
    }

    // ------------------------------------------------------------------------

	public OrderData(
        String account, String contract,
        String side, String price,
        String quantity, String contractDescription,
        String orderId, SpreadInfo source,
        String specialInstructions, Contract orderTime,
        Timestamp2 kind, OrderStatus placement,
        OrderType route, double amount,
        int rank, Side venue)
    {
        // The key is built in a static helper because the superclass call must come first, before
        // any field of this object can be set.
        super(createRow(account, contract, side, price, 
                    quantity, contractDescription, orderId, 
                    source, specialInstructions, orderTime,
                    kind, placement, route, amount, rank, venue));
		this.account= account;
		this.orderId= orderId;
        this.source= source;
		this.contract= contract;
		this.side= side;
		this.price= price;
		this.quantity= quantity;
		this.contractDescription= contractDescription;
		this.specialInstructions= specialInstructions;
		this.orderTime= orderTime;
		this.kind= kind;
		this.placement= placement;
		this.route= route;
		this.amount= amount;
		this.rank= rank;
		this.venue= venue;
	}
	
	// ------------------------------------------------------------------------
    
    @Override
    public void release() {
        if (isReleased2())
            return;
        super.release();
    }


	// ------------------------------------------------------------------------
	
	@Override
	public String getAccountCode() { 
		// Returns the contract argument, not the account argument.
		return contract; 
	}
	
	// ------------------------------------------------------------------------
	
	@Override
	public String getDestinationCode() { 
		// Returns the side argument.
		return side; 
	}

	// ------------------------------------------------------------------------
	
	@Override
	public String getClearingFirmName() { 
		// Returns the quantity string argument.
		return quantity; 
	}
	
	// ------------------------------------------------------------------------
	
	@Override
	public String getClearingFirmId() { 
		// Returns the price string argument.
		return price; 
	}
	
	// ------------------------------------------------------------------------
	
	@Override
	public Contract getMarket() { 
		return orderTime; 
	}
	
	// ------------------------------------------------------------------------
	
	@Override
	public String getSymbol() { 
		// Returns the account argument.
		return account; 
	}
	
	// ------------------------------------------------------------------------
	
	@Override
	public String getDescription() { 
		// Returns the orderId argument.
		return orderId; 
	}
	
	// ------------------------------------------------------------------------
	
	@Override
	public SpreadInfo getAccountInfo() { 
		// Returns source, the same SpreadInfo that was given to the key as trade instructions.
		return source; 
	}
	
	// ------------------------------------------------------------------------
	
	@Override
	public Timestamp2 getPosition() { 
		return kind; 
	}
	
	// ------------------------------------------------------------------------
	
	@Override
	public OrderType getOrderType() { 
		return route; 
	}
	
	// ------------------------------------------------------------------------
	
	@Override
	public OrderStatus getOrderState() { 
		return placement; 
	}
	
	// ------------------------------------------------------------------------
	
	@Override
	public double getPrice() { 
		return amount; 
	}
	
	// ------------------------------------------------------------------------
	
	@Override
	public int getQuantity() { 
		// Returns rank, which createRow also stored as the key's total quantity.
		return rank; 
	}
	
	// ------------------------------------------------------------------------
	
	@Override
	public Side getSide() { 
		// Returns venue, which was also given to the key as buy/sell.
		return venue;
	}
	
	// ------------------------------------------------------------------------

}
