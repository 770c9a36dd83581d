/*
 * Pairs a base Contract with a ContractType. It is built on the base's instrument, pricing and
 * settings, and it delegates getExchange, the price symbol and the tick size to the base. The VOL
 * and OI types override pricing instead: the symbol is '0' and the tick size is 1.0, whatever the
 * base says.
 */
package CVS.contract;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;

public class TypedContract extends Contract implements ContractSource {

    private Contract base;
    private ContractType type;

    /**
     * Package-private, so instances are built by code in this package, such as ContractKeys; the
     * base must be non-null.
     */
    TypedContract(Contract base, ContractType type) {
        super(base.getInstrument(), base.getPricing(), base.getSettings());
        this.base = base;
        this.type = type;
    }

    public Contract getBase() {
        return this.base;
    }

    public AssetClass getExchange() {
        return this.base.getExchange();
    }

    public char getPriceSymbol() {
        if (this.type == ContractType.VOL || this.type == ContractType.OI) {
            return '0';
        }
        return this.base.getPriceSymbol();
    }

    public double getTickSize() {
        if (this.type == ContractType.VOL || this.type == ContractType.OI) {
            return 1.0;
        }
        return this.base.getTickSize();
    }

    /**
     * For VOL and OI, any incoming symbol and value are replaced by '0' and 1.0 before reaching
     * the superclass.
     */
    public void setPriceValue(char symbol, double value) {
        if (this.type == ContractType.VOL || this.type == ContractType.OI) {
            symbol = '0';
            value = 1.0;
        }
        super.setPriceValue(symbol, value);
    }

    /**
     * Overridden with an empty body, so price records are never written anywhere for this type.
     */
    protected void storePriceRecord(CharDoublePair pair) {
    }

    public ContractType getType() {
        return this.type;
    }

    /**
     * Builds a new one-element list holding the base on each call.
     */
    public ObjectListView getContracts() {
        ObjectList result = new ObjectList(1);
        result.add(getBase());
        return result.getView();
    }

}
