/*
 * Value object for a request for quote, with contract, type, side, quantity and timestamp fixed at
 * construction. The two remote ids are set later by package code as server replies arrive.
 * Equality and hashing use only the five fixed fields, so setting the ids never changes an Rfq's
 * hash.
 */
package CVS.quotes;

import CVS.contract.Contract;
import CVS.util.StringBuilderPool;

import java.util.Objects;

public class Rfq {
    private RfqType type;
    private Contract contract;
    private Side side;
    private int quantity;
    private long timestamp;
    //ids for the remote connection
    private String cvsId;
    private String quoteReqId;

    Rfq(RfqApi rfqApi, RfqType type, Contract contract, Side side, int quantity, long timestamp) {
        // The API argument is only checked for null and is not kept.
        Objects.requireNonNull(rfqApi);
        this.type = type;
        this.contract = contract;
        this.side = side;
        this.quantity = quantity;
        this.timestamp = timestamp;
    }

    public RfqType getType() {
        return type;
    }

    public Contract getContract() {
        return contract;
    }

    public Side getSide() {
        return side;
    }

    public int getQuantity() {
        return quantity;
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public boolean equals(Object o) {
        // A null or non-Rfq argument throws inside the try and falls through to false, as does a
        // null contract on this side.
        try {
            Rfq other = (Rfq) o;
            return timestamp == other.timestamp
                    && quantity == other.quantity
                    && side == other.side
                    && type == other.type
                    && contract.equals(other.contract);
        } catch (Throwable t) {

        }
        return false;
    }

    @Override
    public int hashCode() {
        // Combines the same five fields as equals in a 31-multiplier chain; Objects.hashCode turns
        // null fields into 0.
        int hash = 1;
        hash = hash * 31 + Objects.hashCode(contract);
        hash = hash * 31 + Integer.hashCode(quantity);
        hash = hash * 31 + Objects.hashCode(side);
        hash = hash * 31 + Long.hashCode(timestamp);
        hash = hash * 31 + Objects.hashCode(type);
        return hash;
    }

    public String getCvsId() {
        return cvsId;
    }

    final void setCvsId(String cvsId) {
        this.cvsId = cvsId;
    }

    public String getQuoteReqId() {
        return quoteReqId;
    }

    final void setQuoteReqId(String quoteReqId) {
        this.quoteReqId = quoteReqId;
    }

    @Override
    public String toString() {
        // The builder is borrowed from a shared pool and handed back once the string is taken.
        StringBuilder sb = StringBuilderPool.borrow();
        sb.append("RFQ(");
        sb.append(contract);
        sb.append(", ");
        sb.append(type);
        sb.append(", ");
        sb.append(side);
        sb.append(", ");
        sb.append(quantity);
        sb.append(")");

        String s = sb.toString();
        StringBuilderPool.recycle(sb);
        return s;
    }
}
