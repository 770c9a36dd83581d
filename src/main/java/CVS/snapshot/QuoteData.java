/*
 * Quote wrapper for snapshots that adds an enabled flag, false until setEnabled is called;
 * SnapshotTableModel passes this flag when describing the last-price cell. The timestamp-key
 * override delegates unchanged to QuoteProxy.
 */
package CVS.snapshot;

import CVS.quotes.QuoteProxy;
import CVS.contract.Contract;

class QuoteData extends QuoteProxy
{
    private boolean enabled = false;
    //===============================================================================================
    public QuoteData(Contract underlying) {
        super(underlying);
    }
    //===============================================================================================
    public void setEnabled(boolean val) {
        enabled = val;
    }
    //===============================================================================================
    public boolean isEnabled() {
        return enabled;
    }
    //===============================================================================================
    @Override
    public String getTimestampKey(String field) {
        return super.getTimestampKey(field);
    }
    //===============================================================================================
}
