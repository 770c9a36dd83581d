/*
 * Open position entry that formats itself as "Long/Short quantity instrument @ price on
 * timestamp". Two entries are equal when they match on contract, side, quantity, instrument,
 * price, trade type and timestamp, and for options also on open/close. toString and describe
 * borrow a pooled StringBuilder and return it to the pool once the text has been copied out.
 */
package CVS.dom.connection;

import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;
import CVS.util.SwingUtils2;
import CVS.order.TradeType;
import CVS.order.Side;
import CVS.contract.ContractFactory;
import CVS.contract.PriceCodec;

import java.io.Serializable;

/**
 * Open position entry.
 */

public class OpenOrder extends OrderEntry implements Serializable{

    /**
     * Constructor.
     */
    public OpenOrder() { 
    }

    /**
     * Copy constructor.
     * 
     * @param rhs reference to object to construct from.
     */
    public OpenOrder(final OpenOrder rhs) {
        super(rhs);
    }
        
     /**
     * Returns the contract as a string formatted as "long/short quantity instrument @ price on date".
     */
    @Override
    public String toString() {
    	
    	StringBuilder buf = StringBuilderPool.borrow();
    	// toString adds an order ID prefix and an (e) or (pit) marker; describe leaves both out.
    	if(null != getOrderId()){
    		buf.append(getOrderId() + ": ");
    	}
    	// Any side other than Side.BUY, null included, prints "Short".
    	buf.append(getSide() == Side.BUY ? "Long" : "Short");
    	buf.append(" ");
    	buf.append(getOrderQuantity()); 
    	buf.append(" ");
    	buf.append(getPrice() != null ? getPrice() : "Unsupported (" + getVenue() + ")");
    	buf.append(" @").append(
    			PriceCodec.formatValue(getTypeCode(), getQuantity()));
    	
        if (getStatus() != null) {
            buf.append(" ");
            if (getStatus() == TradeType.ELECTRONIC) {
                buf.append("(e)");
            } else if (getStatus() == TradeType.PIT_TRADED) {
                buf.append("(pit)");
            }
        }
        
    	buf.append(" on ");
    	buf.append(this.getTimestamp());
        
    	String result = buf.toString();
    	
    	StringBuilderPool.recycle(buf);
    	return result;
    }

    /**
     * Returns the contract as a string formatted as "long/short quantity instrument @ price on date".
     * 
     * @return as above description
     */
    @Override
    public String describe() {
    	
    	StringBuilder buf = StringBuilderPool.borrow();
    	buf.append(getSide() == Side.BUY ? "Long" : "Short");
    	buf.append(" ");
    	buf.append(this.getOrderQuantity());
    	buf.append(" ");
        buf.append(getPrice() != null ? getPrice() : "Unsupported (" + getVenue() + ")");

    	buf.append(" @").append(
    			PriceCodec.formatValue(getTypeCode(), getQuantity()));
    	
    	buf.append(" on ");
    	buf.append(getTimestamp());
        
    	String result = buf.toString();
    	
    	StringBuilderPool.recycle(buf);
    	return result;
    }

    /**
     * Treats two NaN prices as equal, unlike ==. Because Double.compare is used, 0.0 and -0.0 are
     * treated as different. Example: (NaN, NaN) gives true, (NaN, 1.0) gives false and (0.0, -0.0)
     * gives false.
     */
    private static boolean pricesEqual(double p1, double p2) {
        if (Double.isNaN(p1) && Double.isNaN(p2)) {
            return true;
        } else if (Double.isNaN(p1)) {
            return false;
        } else if (Double.isNaN(p2)) { 
            return false;
        } else {
            return Double.compare(p1, p2) == 0;
        }     
    }
    
    
    /**
     * Equals.
     * 
     * @param rhs OpenOrder to be checked Equality
     * @return True if equal, false otherwise
     */
    @Override
    public boolean equals(final Object rhs) {
        // Any Throwable raised while comparing is reported and the result is not equal.
        try {
            if (!(rhs instanceof OpenOrder)) {
                return false;
            } else {
                OpenOrder o = (OpenOrder)rhs;
                boolean rc = 
                SwingUtils2.equalsNullSafe(o.getContract(), getContract())
                    && o.getSide() == getSide()
                    && o.getOrderQuantity() == getOrderQuantity()
                    && SwingUtils2.equalsNullSafe(o.getPrice(), getPrice()) 
                    && pricesEqual(o.getQuantity(), getQuantity())
                    && o.getStatus() == getStatus()
                    && SwingUtils2.equalsNullSafe(o.getTimestamp(), getTimestamp());
                // Open/close settings are compared only for option instruments, and only after all
                // the other fields matched.
                if ((ContractFactory.getInstance().isOption(getPrice())) && rc) {
                    rc = o.getSettlement() == getSettlement();
                }
                return rc;
            }
        } catch(Throwable exc) {
            ErrorReporter.report(exc, getClass());
            return false;
        }
    }

    /**
     * @see OrderEntry#getOrderKind()
     */
    @Override
    public OrderKind getOrderKind() {
        return OrderKind.OPEN;
    }

    /**
     * @see java.lang.Object#clone()
     */
    @Override
    public Object clone() {
        // The copy constructor copies only OrderEntry state, since this class adds no fields.
        return new OpenOrder(this);
    }
}
