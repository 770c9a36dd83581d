/*
 * Aggregates the rows of an account table into totals for a summary row. It registers itself as a
 * row listener when built; when the table reloads and summing is enabled, it calls refresh() on
 * each registered SummaryListener, and those listeners call back sumDoubleField and sumIntField to
 * fill their own value holders. Monetary sums are converted into the model's current currency, and
 * AccountGroupRecord rows are left out of every sum. release() detaches it from the table;
 * afterwards the sum methods return without touching their targets.
 */
package CVS.account.risk.monitor;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.contract.CurrencyCode;
import CVS.contract.Currencies;

class AccountSummaryModel extends LifecycleObject 
    implements RowListener
{
    public AccountSummaryModel(AccountTable2 rows) {
        this.rows = rows;
        listeners = new ObjectList(1);

        // Registering here pairs with the removal in release(); until release() runs, the table
        // keeps a reference to this model.
        rows.addRowListener(this);
    }

    @Override
    public void release() {
        if (isReleased2())
            return;

        rows.removeRowListener(this);
        
        listeners.release();

        // cleanup
        rows = null;
        
        super.release();
    }
    
    @Override
    public void onRowUpdated(DataRow row, int rowIndex) {
        // Single-row updates trigger no refresh; listeners are notified only on a full reload, and
        // only while summing is enabled.
        if (!enabled)
            return;
    }

    @Override
    public void onRowsReloaded() {
        if (!enabled)
            return;
        
        notifyListeners();
    }

    public boolean isEnabled() { return enabled; }

    public void loadSettings(SummarySettings settings) {
        // Summing stays off until settings enable it; while off, the sum methods write NaN or
        // Integer.MIN_VALUE instead of totals.
        enabled = settings.isEnabled();
    }
    
    public void addListener(SummaryListener l) {
        listeners.add(l);
    }

    public void removeListener(SummaryListener l) {
        listeners.removeIdentity(l);
    }

    private void notifyListeners() {
        for (int i = 0; i < listeners.size(); i++) {
            SummaryListener l = (SummaryListener) listeners.get(i);
            l.refresh();
        }
    }

    public void sumDoubleField(String colId, MonetaryValue value) {
        if (rows == null)
            return;
        
        // NaN marks "no value yet": the first usable amount replaces it and later ones add to it,
        // so amounts 100 and 250 give 350, while no usable rows leave NaN.
        double v = Double.NaN;
        CurrencyCode toCcy = currency;
        
        if (enabled) {
            // calculate value
            for (int i = 0; i < rows.getRowCount(); i++) {
                DataRow row = rows.getRow(i);
    
                if (row != null && !(row instanceof AccountGroupRecord)) {
                    // add to account
                    MonetaryValue curVal = row.getMonetaryValue(colId);
    
                    if (curVal != null && !Double.isNaN(curVal.getAmount())) {
                        double dblVal = curVal.getAmount();
                        CurrencyCode fromCcy = curVal.getCurrency();
                        
                        // Currency codes are compared by reference; a differing code converts the
                        // amount into the model currency before it is added.
                        if (fromCcy != toCcy) {
                            dblVal = Currencies.convertAmount(
                                fromCcy, dblVal, toCcy);
                        }
                        
                        if (Double.isNaN(v))
                            v = dblVal;
                        else
                            v += dblVal;
                    }
                }
            }
        }
        
        value.set(toCcy, v);
    }

    public void sumIntField(String colId, IntegerValue value) {
        if (rows == null)
            return;
        
        // Integer.MIN_VALUE plays the role NaN plays above: counts 3 and 5 give 8, and rows whose
        // count is Integer.MIN_VALUE are skipped.
        int v = Integer.MIN_VALUE;
        
        if (enabled) {
            // calculate value
            for (int i = 0; i < rows.getRowCount(); i++) {
                DataRow row = rows.getRow(i);

                if (row != null && !(row instanceof AccountGroupRecord)) {
                    // add to account
                    IntegerValue curVal = row.getNumericalValue(colId);

                    if (curVal != null && curVal.getValue() != Integer.MIN_VALUE){
                        if (v == Integer.MIN_VALUE) 
                            v = curVal.getValue();
                        else
                            v += curVal.getValue();
                    }
                }
            }
        }
        
        value.setValue(v);
    }

    public CurrencyCode getCurrency() { return currency; }
    public void setCurrency(CurrencyCode currency) { this.currency = currency; }
    
///////////////////////////////////////////////////////////////////////
// data fields

    private boolean enabled;
    private CurrencyCode currency;
    
    private AccountTable2 rows;
    private ObjectList listeners;
}
