package CVS.orders.table.filter;

import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.marketmaking.schedule.PriceSide;
import CVS.marketmaking.schedule.StrategyParams;

/**
 * This class represents an order entry.
 */
class OrderEntry {
    
    /**
     * This private field holds the order.
     */
    private StrategyParams order;
    
    /**
     * This private field holds the security.
     */
    private Contract security;
    
    /**
     * This private field holds the bid price label.
     */
    private String bidLabel;

    /**
     * This private field holds the bid price.
     */
    private double bidPrice;
    
    /**
     * This private field holds the bid order size.
     */
    private int bidSize;
    
    /**
     * This private field holds the number of bid shares which was filled.
     */
    private int bidFilled;
    
    /**
     * This private field holds the bid order status.
     */
    private CVS.order.OrderStatus bidValue;
    
    /**
     * This private field holds the ask price label.
     */
    private String askLabel;

    /**
     * This private field holds the ask price.
     */
    private double askPrice;
    
    /**
     * This private field holds the ask order size.
     */
    private int askSize;
    
    /**
     * This private field holds the number of ask shares which was filled.
     */
    private int askFilled;
    
    /**
     * This private field holds the ask order status.
     */
    private CVS.order.OrderStatus askValue;
    
    /**
     * This private field holds the state of the entry.
     */
    private OrderStatus state;

    /**
     * Initializes an instance of order entry.
     */
    public OrderEntry(StrategyParams order) {
        // order must not be null, because its bid quote is read below.
        this.order = order;
        
        this.bidLabel = null;
        // A NaN price means no update has arrived for that side yet. Sizes and filled counts are 0
        // and labels and statuses are null until then.
        this.bidPrice = Double.NaN;
        this.bidSize = 0;
        this.bidFilled = 0;
        this.bidValue = null;
        
        this.askLabel = null;
        this.askPrice = Double.NaN;
        this.askSize = 0;
        this.askFilled = 0;
        this.askValue = null;
        
        // New entries start as RUNNING, not STARTED.
        this.state = OrderStatus.RUNNING;
        
        ContractFactory securityFactory = ContractFactory.getInstance();
        
        // The security comes from the bid quote. The normalized form replaces it only if the
        // factory can resolve it and normalize returns non-null; otherwise the raw quote is kept.
        security = order.getBidQuote();

        if (securityFactory.canResolve(security) == true) {
            
            Contract temp = securityFactory.normalize(security);
            
            if (temp != null) {
                security = temp;
            }
            
        } // if( )
        
    } // OrderEntry( )
   
    /**
     * Update order entry information.
     */
    public void update(PriceSide side, String label, double price, int size, int filledShares, CVS.order.OrderStatus value) {

        // Any side other than BID, including null, writes the ask fields.
        if (side == PriceSide.BID) {
            
            this.bidLabel = label;
            this.bidPrice = price;
            this.bidSize = size;
            this.bidFilled = filledShares;
            this.bidValue = value;
            
        } else {
            
            this.askLabel = label;
            this.askPrice = price;
            this.askSize = size;
            this.askFilled = filledShares;
            this.askValue = value;
            
        } // if( )

    } // update( )
    
    /**
     * Return the order.
     */
    public StrategyParams getOrder() {
        return order;
        
    } // getOrder( )
   
    /**
     * Return a security.
     */
    public Contract getSecurity() {
        return security;
        
    } // getSecurity( )
   
    /**
     * Return the label of work [bid|ask] order price.
     */
    public String getLabel(PriceSide side) {
        // Any side other than BID, including null, reads the ask fields; the getters below follow
        // the same rule.
        if (side == PriceSide.BID) {
            return bidLabel;
        } else {
            return askLabel;
        }

    } // getLabel( )
   
    /**
     * Return a [bid|ask] order price.
     */
    public double getPrice(PriceSide side) {
        if (side == PriceSide.BID) {
            return bidPrice;
        } else {
            return askPrice;
        }
        
    } // getPrice( )
    
    /**
     * Return a size of [bid|ask] order.
     */
    public int getSize(PriceSide side) {
        if (side == PriceSide.BID) {
            return bidSize;
        } else {
            return askSize;
        }
        
    } // getSize( )
    
    /**
     * Return a number of filled shares in [bid|ask] order.
     */
    public int getFilled(PriceSide side) {
        if (side == PriceSide.BID) {
            return bidFilled;
        } else {
            return askFilled;
        }
        
    } // getFilled( )
    
    /**
     * Return a status of the [bid|ask] order.
     */
    public CVS.order.OrderStatus getValue(PriceSide side) {
        if (side == PriceSide.BID) {
            return bidValue;
        } else {
            return askValue;
        }
        
    } // getValue( )
    
    /**
     * Set a number of filled shares in bid/ask order.
     */
    public void setFilled(PriceSide side, int filled) {
        // Changes only the filled count. Label, price, size and status are untouched.
        if (side == PriceSide.BID) {
            bidFilled = filled;
        } else {
            askFilled = filled;
        }
        
    } // setFilled( )
    
    /**
     * Set a status value of bid/ask order.
     */
    public void setValue(PriceSide side, CVS.order.OrderStatus value) {
        if (side == PriceSide.BID) {
            bidValue = value;
        } else {
            askValue = value;
        }
        
    } // setValue( )

    /**
     * Return a state of the order entry.
     */
    public OrderStatus getState() {
        return state;
        
    } // getState( )
   
    /**
     * Set a state of the order entry.
     */
    public void setState(OrderStatus state) {
        // StatusTable colours the row from this state.
        this.state = state;
        
    } // setState( )
   
} // OrderEntry
