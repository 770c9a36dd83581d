/*
 * Bid/ask quote whose clone goes through a copy constructor and whose release returns early when
 * already released.
 */
package CVS.quotes;

import CVS.contract.StockInstrument;

class ResettableCursor extends BidAskQuote {
    public ResettableCursor(StockInstrument contract) {
        super(contract);
    }

    public ResettableCursor(ResettableCursor source) {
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
        return new ResettableCursor(this);
    }
}
