/*
 * Holds one order leg. The contract is fixed at construction, while the replacement status, side,
 * quantity and timestamp can be changed. toString hands the whole leg to
 * OrderTextFormatter.describeAny.
 */
package CVS.r.order;

import CVS.contract.Contract;
import CVS.order.Side;
import CVS.order.TradeableStatus;
import CVS.order.text.OrderTextFormatter;

/* Stores information about an order from a Trader's perspective of the order.
 * 
 *
 */
public class OrderLeg {
    public OrderLeg(Contract instrument) {
        this.instrument = instrument;
    }

    public Contract getInstrument() { return instrument; }
    
    public void setReplacement(TradeableStatus replacement) { this.replacement = replacement; }
    public TradeableStatus getReplacement() { return replacement; }
    
    public void setPricing(Side pricing) { this.pricing = pricing; }
    public Side getPricing() { return pricing; }
    
    public void setQuantity(int sz) { quantity = sz; }
    public int getQuantity() { return quantity; }
    
    public void setTimestamp(long setTimestamp) { this.timestamp = setTimestamp; }
    public long getTimestamp() { return timestamp; }
    
    @Override
    public String toString() { return OrderTextFormatter.describeAny(this); }
    
    private TradeableStatus replacement; 
    private Contract instrument; 
    private Side pricing;
    /**
     * Until set, the timestamp and quantity read as 0, and the status and side read as null.
     */
    private long timestamp;
    private int quantity;
}
