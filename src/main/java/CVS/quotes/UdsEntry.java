/*
 * One leg of a UDS request: a contract, a side and a quantity, fixed at construction and read by
 * UdsRequest.toString.
 */
package CVS.quotes;

import CVS.contract.Contract;

public class UdsEntry {
    private Contract instrument;
    private Side2 side;
    private int quantity;

    public UdsEntry(Contract instrument, Side2 side, int quantity) {
        this.instrument = instrument;
        this.side = side;
        this.quantity = quantity;
    }

    public Contract getInstrument() {
        return this.instrument;
    }

    public Side2 getSide() {
        return this.side;
    }

    public int getQuantity() {
        return this.quantity;
    }
}
