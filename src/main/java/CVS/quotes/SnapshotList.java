/*
 * Quote whose clone builds a new instance through the copy constructor and whose release does
 * nothing a second time.
 */
package CVS.quotes;

import CVS.contract.StockInstrument;

class SnapshotList extends TdQuote {
    public SnapshotList(StockInstrument contract) {
        super(contract);
    }

    public SnapshotList(SnapshotList source) {
        super(source);
    }

    @Override
    public void release() {
        if (isReleased2()) {
            return;
        }

        super.release();
    }

    @Override
    public Object clone() {
        return new SnapshotList(this);
    }
}
