/*
 * Holds one draft order leg with its contract, side, quantity, price, expiry and settlement
 * details. getCommodity derives a key from the original commodity name and the Security contract
 * the first time it is needed and then caches it. setOriginalCommodity and setContract must
 * therefore come before that first call. toString hands the draft to
 * OrderTextFormatter.describeOpenPosition.
 */
package CVS.r.order;

import CVS.contract.Contract;
import CVS.order.Side;
import CVS.order.SettlementType;
import CVS.order.text.OeDefaults;
import CVS.order.text.OrderTextFormatter;
import CVS.util.StringBuilderPool;

public final class OrderDraft2 {

    private String commodity;
    private Security contract;
    private Side side;
    private int quantity;

    private String originalCommodity;
    private Contract instrument;
    private int ratio;
    private double limitPrice;
    private long expiry;
    private SettlementType settlementType;

    /**
     * The marker is blank by default, and the copy constructor does not copy it, so a copy starts
     * blank.
     */
    private char marker = ' ';

    public OrderDraft2() {
        // The limit price starts as NaN rather than 0.
        limitPrice = Double.NaN;
    }

    public OrderDraft2(OrderDraft2 other) {
        // Copies every field except commodity and marker, so the copy builds its key afresh from
        // the copied originalCommodity and contract. ratio has no setter, so copying is the only
        // way it becomes anything but 0.
        this.contract = other.getContract();
        this.side = other.getSide();
        this.quantity = other.getQuantity();
        this.originalCommodity = other.getOriginalCommodity();
        this.instrument = other.getInstrument();
        this.ratio = other.getRatio();
        this.limitPrice = other.getLimitPrice();
        this.expiry = other.getExpiry();
        this.settlementType = other.getSettlementType();
    }

    public void setCommodity(String commodity) {
        this.commodity = commodity;
    }

    public String getCommodity() {
        // A key that was set or already built is returned as it is. Otherwise the key joins
        // originalCommodity, the contract's description, its title and its encoded account with
        // underscores. A null originalCommodity throws RuntimeException and a null contract throws
        // NullPointerException. Once built, the key ignores later changes to those fields.
        if (commodity == null) {
            if (originalCommodity == null) {
                throw new RuntimeException("originalCommodity is null");
            }
            StringBuilder builder = StringBuilderPool.borrow();
            builder.append(originalCommodity);
            builder.append('_');
            builder.append(contract.getDescription());
            builder.append('_');
            builder.append(contract.getTitle());
            builder.append('_');
            builder.append(OeDefaults.BuySellCodec.encode(contract.getAccount()));
            commodity = builder.toString();
            StringBuilderPool.recycle(builder);
        }
        return commodity;
    }

    public void setContract(Security contract) {
        this.contract = contract;
    }

    public Security getContract() {
        return contract;
    }

    public void setSide(Side side) {
        this.side = side;
    }

    public Side getSide() {
        return side;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setOriginalCommodity(String commodity) {
        this.originalCommodity = commodity;
    }

    public String getOriginalCommodity() {
        return originalCommodity;
    }

    public void setInstrument( Contract instrument ) {
        this.instrument = instrument;
    }

    public Contract getInstrument() {
        return instrument;
    }

    public int getRatio() {
        return ratio;
    }

    public void setLimitPrice( double limitPrice ) {
        this.limitPrice = limitPrice;
    }

    public double getLimitPrice() {
        return limitPrice;
    }

    public void setExpiry( long expiry ) {
        this.expiry = expiry;
    }

    public long getExpiry() {
        return expiry;
    }

    public void setSettlementType(SettlementType settlementType) {
        this.settlementType = settlementType;
    }

    public SettlementType getSettlementType() {
        return settlementType;
    }

    public char getMarker() {
        return marker;
    }

    public void setMarker(char marker) {
        this.marker = marker;
    }

    @Override
    public String toString() {
        return OrderTextFormatter.describeOpenPosition(this);
    }

}
