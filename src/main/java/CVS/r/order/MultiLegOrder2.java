/*
 * Extends Order to hold several legs in parallel arrays indexed by leg number. Order's
 * single-value accessors, such as getMessage, getCommodity, getTotalSize and getFilledSize, are
 * overridden to read and write the slot chosen by currentLeg. Code written against Order therefore
 * sees the current leg, while the indexed accessors reach any leg. setLegCount and
 * ensureLegCapacity size the arrays, and the engine-named methods at the end read the same arrays.
 */
package CVS.r.order;

import CVS.contract.Contract;
import CVS.order.OpenClose;
import CVS.order.Side;
import CVS.order.TradeType;
import CVS.order.text.OrderEntryUtilities;

public class MultiLegOrder2 extends Order {

    /**
     * Number of legs in use; after ensureLegCapacity it is one less than the array length.
     */
    private int legCount;
    private int currentLeg;

    private String[] symbols;
    private Contract[] instruments;
    private int[] quantities;
    /**
     * quantities holds the per-leg value behind setLegIndex and getLegIndex, sides holds each
     * leg's OpenClose, and contracts holds each leg's Side.
     */
    private OpenClose[] sides;
    private Side[] contracts;
    private int[] sizes;
    private int[] filled;
    // Nothing in this build sets it.
    private int[] legSecurityIds = new int[0];

    /**
     * Allocates fresh arrays of n slots, dropping any earlier legs, and points currentLeg at leg
     * 0. With n of 0 the arrays are empty, so the current-leg accessors throw
     * ArrayIndexOutOfBoundsException.
     */
    private void setLegCount(int n) {
        if (n < 0) {
            throw new RuntimeException("Invalid number of legs");
        }
        legCount = n;
        symbols = new String[n];
        instruments = new Contract[n];
        quantities = new int[n];
        sides = new OpenClose[n];
        contracts = new Side[n];
        sizes = new int[n];
        filled = new int[n];
        currentLeg = 0;
    }

    public MultiLegOrder2() {
        this(1);
    }

    public MultiLegOrder2(int legs) {
        setLegCount(legs);
    }

    public MultiLegOrder2(MultiLegOrder other) {
        // super runs while the arrays are still null. This works because Order's constructors
        // assign fields directly instead of calling the setters overridden here. The loop then
        // copies every leg of the source and resets filled to 0.
        super(other);
        setLegCount(other.getLegCount());
        for (int i = 0; i < other.getLegCount(); i++) {
            symbols[i] = other.getLegName(i);
            instruments[i] = other.getLegSecurity(i);
            quantities[i] = other.getLegSideIndex(i);
            sides[i] = other.getLegPrice(i);
            contracts[i] = other.getLegInstrument(i);
            sizes[i] = other.getLegQuantity(i);
            filled[i] = 0;
        }
    }

    public MultiLegOrder2(Order order) {
        super(order);
        if (order instanceof MultiLegOrder2) {
            MultiLegOrder2 multiLegOrder = (MultiLegOrder2) order;
            // The clones replace the arrays that setLegCount made. The two orders' legs then
            // change independently, but the Contract and enum objects in them are shared.
            setLegCount(multiLegOrder.getLegCount());
            this.legCount = multiLegOrder.legCount;
            this.currentLeg = multiLegOrder.currentLeg;
            this.symbols = multiLegOrder.symbols.clone();
            this.instruments = multiLegOrder.instruments.clone();
            this.quantities = multiLegOrder.quantities.clone();
            this.sides = multiLegOrder.sides.clone();
            this.contracts = multiLegOrder.contracts.clone();
            this.sizes = multiLegOrder.sizes.clone();
            this.filled = multiLegOrder.filled.clone();
        } else {
            // A plain Order becomes one leg: its current-leg values go into leg 0 through the
            // setters overridden here.
            setLegCount(1);
            this.legCount = 1;
            this.currentLeg = 0;
            this.setMessage(order.getMessage());
            this.setCommodity(order.getCommodity());
            this.setLegIndex(order.getLegIndex());
            this.setPriceType(order.getPriceType());
            this.setCurrency(order.getCurrency());
            this.setTotalSize(order.getTotalSize());
            this.setFilledSize(order.getFilledSize());
        }
    }

    public void ensureLegCapacity(int num) {
        // Grows only when fewer than num slots exist, and then to num + 1 slots. The first
        // legCount legs are copied and the new slots stay null or 0. Example: with 2 slots and
        // legCount 2, ensureLegCapacity(3) makes 4 slots, copies legs 0 and 1 and sets legCount to
        // 3. A num below legCount keeps the arrays and only lowers legCount.
        if (contracts.length < num) {
            int newSize = num + 1;

            String[] tmp1 = new String[newSize];
            System.arraycopy(symbols, 0, tmp1, 0, legCount);
            symbols = tmp1;

            Contract[] tmp2 = new Contract[newSize];
            System.arraycopy(instruments, 0, tmp2, 0, legCount);
            instruments = tmp2;

            int[] tmp3 = new int[newSize];
            System.arraycopy(quantities, 0, tmp3, 0, legCount);
            quantities = tmp3;

            OpenClose[] tmp4 = new OpenClose[newSize];
            System.arraycopy(sides, 0, tmp4, 0, legCount);
            sides = tmp4;

            Side[] tmp5 = new Side[newSize];
            System.arraycopy(contracts, 0, tmp5, 0, legCount);
            contracts = tmp5;

            int[] tmp6 = new int[newSize];
            System.arraycopy(sizes, 0, tmp6, 0, legCount);
            sizes = tmp6;

            int[] tmp7 = new int[newSize];
            System.arraycopy(filled, 0, tmp7, 0, legCount);
            filled = tmp7;
        }
        this.legCount = num;
    }

    public int getLegCount() {
        return legCount;
    }

    public void setCurrentLeg(int num) {
        // No range check here; a bad num shows up later as ArrayIndexOutOfBoundsException in a
        // current-leg accessor.
        this.currentLeg = num;
    }

    public int getCurrentLeg() {
        return currentLeg;
    }

    public void setSymbol(int num, String symbol) {
        symbols[num] = symbol;
    }

    public String getSymbol(int num) {
        return symbols[num];
    }

    @Override
    public void setMessage(String symbol) {
        symbols[currentLeg] = symbol;
    }

    @Override
    public String getMessage() {
        return symbols[currentLeg];
    }

    public void setInstrument(int num, Contract security) {
        instruments[num] = security;
    }

    public Contract getInstrument(int num) {
        return instruments[num];
    }

    /** The trade type (pit, electronic...) of the leg's contract. */
    public TradeType getLegTradeType(int num) {
        return OrderEntryUtilities.resolveSessionType(instruments[num]);
    }

    @Override
    public void setCommodity(Contract security) {
        instruments[currentLeg] = security;
    }

    @Override
    public Contract getCommodity() {
        return instruments[currentLeg];
    }

    public int getQuantity(int num) {
        return quantities[num];
    }

    @Override
    public void setLegIndex(int i) {
        quantities[currentLeg] = i;
    }

    @Override
    public int getLegIndex() {
        return quantities[currentLeg];
    }

    public void setSide(int num, OpenClose side) {
        sides[num] = side;
    }

    public OpenClose getSide(int num) {
        return sides[num];
    }

    @Override
    public void setPriceType(OpenClose side) {
        sides[currentLeg] = side;
    }

    @Override
    public OpenClose getPriceType() {
        return sides[currentLeg];
    }

    public void setContract(int num, Side contract) {
        contracts[num] = contract;
    }

    public Side getContract(int num) {
        return contracts[num];
    }

    @Override
    public void setCurrency(Side contract) {
        contracts[currentLeg] = contract;
    }

    @Override
    public Side getCurrency() {
        return contracts[currentLeg];
    }

    public void setSize(int num, int size) {
        sizes[num] = size;
    }

    public int getSize(int num) {
        return sizes[num];
    }

    @Override
    public void setTotalSize(int size) {
        sizes[currentLeg] = size;
    }

    @Override
    public int getTotalSize() {
        return sizes[currentLeg];
    }

    public void setFilled(int num, int size) {
        filled[num] = size;
    }

    public int getFilled(int num) {
        return filled[num];
    }

    @Override
    public void setFilledSize(int size) {
        filled[currentLeg] = size;
    }

    @Override
    public int getFilledSize() {
        return filled[currentLeg];
    }

    public int getOpenQuantity(int num) {
        // Ordered minus filled for one leg: 10 ordered with 4 filled gives 6, and the result goes
        // negative when filled exceeds ordered.
        return sizes[num] - filled[num];
    }

    @Override
    public int getOpenSize() {
        return sizes[currentLeg] - filled[currentLeg];
    }

    //
    // The same leg values under the names the contingency engine uses.
    //

    public Side getBuySell(int num) {
        // Reads contracts, the same slot as getContract and setCurrency.
        return contracts[num];
    }

    public void setBuySell(int num, Side side) {
        contracts[num] = side;
    }

    public Side getLegSide(int num) {
        return contracts[num];
    }

    public OpenClose getOptionPosition(int num) {
        // Reads sides, the same slot as getSide and setPriceType.
        return sides[num];
    }

    public OpenClose getOpenClose(int num) {
        return sides[num];
    }

    public void setOptionPosition(int num, OpenClose position) {
        sides[num] = position;
    }

    public int getOrderedQuantity(int num) {
        // Same slot as getSize and setTotalSize.
        return sizes[num];
    }

    public void setOrderedQuantity(int num, int size) {
        sizes[num] = size;
    }

    public int getFilledQuantity(int num) {
        // Same slot as getFilled and setFilledSize.
        return filled[num];
    }

    public void setFilledQuantity(int num, int size) {
        filled[num] = size;
    }

    /** FIX LegSecurityID of a leg; 0 when not known. */
    public int getLegSecurityId(int num) {
        return num < legSecurityIds.length ? legSecurityIds[num] : 0;
    }
}
