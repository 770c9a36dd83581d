/*
 * A quote updater for a CFD contract that can be duplicated: copy builds a new instance over the
 * same underlying contract and copies this one's state into it.
 */
package CVS.quotes;

import CVS.contract.CfdContract;

public class CopyableSource extends QuoteUpdater {
    public CopyableSource(CfdContract contract) {
        super(contract);
    }

    @Override
    protected void release() {
        if (isReleased2())
            return;
        super.release();
    }

    @Override
    protected QuoteModel copy() {
        CopyableSource model = new CopyableSource((CfdContract) getUnderlying());
        model.copyFrom(this);
        return model;
    }

}
