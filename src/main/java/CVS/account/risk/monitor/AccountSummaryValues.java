/*
 * Holds the totals row of the summary, backed by a placeholder account built with no source data.
 * For deviation columns and the WorstLoss column it keeps its own MonetaryValue per column,
 * created on first request and reused afterwards, so the summary model writes sums into an object
 * that later reads return. All other columns go to the DataRow lookup.
 */
package CVS.account.risk.monitor;

import CVS.contract.CurrencyCode;

import java.util.Hashtable;

public class AccountSummaryValues extends DataRow {
    
    public AccountSummaryValues(AccountColumnModel defs, CurrencyCode ccy) {
        super(new AccountRiskData(null), ccy, defs);
    }
    
    public AccountSummaryValues(AccountSummaryValues values) {
        this(values.getDefinitions(), values.getCurrency());
    }

    @Override
    public void release() {
        if (isReleased2())
            return;
        
        entries.clear();
        
        super.release();
    }

    @Override
    public MonetaryValue getMonetaryValue(String columnName) {
        
        AccountColumnModel defs = getDefinitions();
        if (defs != null && 
            (defs.isDeviationColumn(columnName) ||
            columnName == "WorstLoss"))
        {
            MonetaryValue value = (MonetaryValue) entries.get(columnName);
            if (value == null) {
                value = new MonetaryValue();
                entries.put(columnName, value);
            }
            
            return value;
        } else {
            return super.getMonetaryValue(columnName);
        }
    }

    private Hashtable entries = new Hashtable<>();
}
