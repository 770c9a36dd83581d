/*
 * Supplies a single totals row to the summary table. It registers as a SummaryListener on the
 * AccountSummaryModel; each refresh asks that model to sum the fixed monetary and count keys,
 * every visible column and WorstLoss into one AccountSummaryValues object, derives the eligibility
 * percentages from those sums, then signals that row 0 changed. Cell lookups read that same
 * object, except for the account and identity columns, which show a localized label or stay blank.
 * release() detaches from the summary model, after which refresh does nothing.
 */
package CVS.account.risk.monitor;

import CVS.collections.ObjectListView;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;

import javax.swing.table.TableColumn;

class SummaryRowModel extends AlertTableModel implements SummaryListener {

    /**
     * Monetary columns summed on every refresh whether or not they are visible; a key for which
     * the row returns no MonetaryValue is skipped.
     */
    private static final String[] summaryKeys = new String[] {
        "InitialMargin", 
        "InitialMarginInclOrders", 
        "MaintenanceMargin", 
        "MaintenanceMarginInclOrders", 
        "LongOptionValue", 
        "ShortOptionValue", 
        "NetOptionValue", 
        "LongOptionPremium", 
        "ShortOptionPremium", 
        "NetOptionPremium", 
        "StartOfDayAccountBalance", 
        "StartOfDayTotalOpenTradeEquity", 
        "IntradayCommissionsApplied", 
        "IntradayFeesApplied", 
        "IntradayCashInOut", 
        "GrossFuturesProfitLoss", 
        "CurrentAccountBalance", 
        "OpenTradeEquity", 
        "TotalAccountEquity", 
        "MTMEndingAccountBalance", 
        "MTMTotalAccountEquity", 
        "MTMTotalOpenTradeEquity", 
        "SecuritiesOnDeposit", 
        "NetLiquidationValue", 
        "PurchasingPower", 
        "MarginCredit", 
        "StartOfDayNetLiquidation",
        "InitialMarginNominal",
        "MaintenanceMarginNominal", 
        "MarginCallValue", 
        
        "EquitiesMarketValue",
        "EquitiesPurchase", 
        "EquitiesSale",
        "EquitiesPurchaseSale",
        "StartOfDayInitialMargin",
        "StartOfDayMaintenanceMargin",
        
        "PotentialOptionPremiumPurchase", 
        "PotentialEquityPurchase", 
        "EquitiesPurchasingPower", 
        "PendingCash" 
    };

    /**
     * Columns summed as integer counts through sumIntField rather than as amounts.
     */
    private static final String[] countKeys = new String[] {
        "NoOfFills", 
        "MarginCallAging"
    };
    
    public SummaryRowModel(AccountColumnModel defs, AccountSummaryModel summary) {
        super(defs);
        
        // The summary currency seeds the row; each later sum writes the summary model's current
        // currency into its value.
        values = new AccountSummaryValues(defs, summary.getCurrency());
        
        this.summary = summary;
        summary.addListener(this);
    }

    @Override
    public void release() {
        if (isReleased2())
            return;
        
        // Removing the listener before nulling summary stops further refresh calls from the
        // summary model.
        summary.removeListener(this);
        summary = null;

        // release the placeholder account of the totals row
        AccountRiskData account = values.getAccount();
        if (account != null)
            account.release();
        values.release();
            
        super.release();
    }

    /**
     * Exactly one row, the totals row, which getRow returns for any index.
     */
    @Override
    public int getRowCount() { return 1; }

    @Override
    public DataRow getRow(int rowIndex) {
        return values;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {

        TableColumn col = getDelegate().getColumn(columnIndex);
        if (col == null)
            return null;
        
        String columnName = col.getIdentifier().toString();
        
        // The Account column shows the localized Totals label followed by a colon, while the name
        // and code columns stay empty.
        if (columnName.equals("Account"))
            return Messages.getMessage("Properties", "Totals") + ":";
        else if (columnName.equals("Account Name") || 
            columnName.equals("FirmCode") || 
            columnName.equals("OfficeCode") || 
            columnName.equals("SalesCode"))
        {
            return "";
        }
        else 
            return values.getValue(columnName);
    }
    
    @Override
    public void refresh() {
        // A released model has summary set to null, so a refresh arriving after release returns
        // here.
        AccountSummaryModel summary = this.summary;
        if (summary == null)
            return;
        
        // add summary values
        for (int i = 0; i < summaryKeys.length; i++) {
            String colId = summaryKeys[i];
            MonetaryValue value = values.getMonetaryValue(colId);
            if (value != null)
                summary.sumDoubleField(colId, value);
        }
        
        for (int i = 0; i < countKeys.length; i++) {
            String colId = countKeys[i];
            IntegerValue value = values.getNumericalValue(colId);
            if (value != null)
                summary.sumIntField(colId, value);
        }
        
        // Eligibility runs after the key sums so it reads this refresh's TotalAccountEquity,
        // SecuritiesOnDeposit and margin totals.
        updateEligibility(values);
        
        // sum the values of the defined columns
        ObjectListView columns = values.getDefinitions().getVisibleColumns();
        // A visible column that is also a summary key is summed a second time here; the second sum
        // overwrites the first with the same total.
        for (int i = 0; i < columns.size(); i++) {
            ColumnDefinition col = (ColumnDefinition) columns.get(i);
            MonetaryValue v = values.getMonetaryValue(col.getColumnId());
            summary.sumDoubleField(col.getColumnId(), v);
        }
        
        // worst loss summary
        String worstLossId = "WorstLoss";
        summary.sumDoubleField(worstLossId, values.getMonetaryValue(worstLossId));
        
        // clean up old data
        values.clearCache();

        // Notifies table listeners that the single row changed, once all sums are written.
        fireTableRowsUpdated(0);
    }

    /**
     * Fills the three eligibility percentages as 100 × (TotalAccountEquity + SecuritiesOnDeposit)
     * / margin, using InitialMargin, InitialMarginInclOrders and InitialMarginNominal in turn; for
     * example equity 50000 plus securities 10000 over margin 40000 gives 150. A missing equity or
     * securities value makes the funds NaN, a missing or zero margin or a disabled summary leaves
     * NaN, and any exception is reported rather than thrown.
     */
    private void updateEligibility(AccountSummaryValues values) {
        try {
            MonetaryValue equityValue = values.getMonetaryValue("TotalAccountEquity");
            MonetaryValue securitiesOnDeposit = values.getMonetaryValue("SecuritiesOnDeposit");
            double eligibleFunds = Double.NaN;
            boolean enabled = summary.isEnabled();
            
            if (equityValue != null && securitiesOnDeposit != null) {
                eligibleFunds = equityValue.getAmount() + securitiesOnDeposit.getAmount();
            }
            
            Percentage p = values.getPercentageValue("Eligibility Level");
            if (p != null) {
                double value = Double.NaN;
                if (enabled) {
                    MonetaryValue maintMargin = values.getMonetaryValue("InitialMargin");
                    // The zero check keeps a zero margin from producing an infinite percentage;
                    // NaN is written instead.
                    if (maintMargin != null && maintMargin.getAmount() != 0.0) {
                        value = 100.0 * eligibleFunds / maintMargin.getAmount();
                    }
                }
                p.setValue(value);
            }

            p = values.getPercentageValue("Eligibility Level Incl Orders");
            if (p != null) {
                double value = Double.NaN;
                if (enabled) {
                    MonetaryValue maintMargin = values.getMonetaryValue(
                        "InitialMarginInclOrders");
                    if (maintMargin != null && maintMargin.getAmount() != 0.0) {
                        value = 100.0 * eligibleFunds / maintMargin.getAmount();
                    }
                }
                p.setValue(value);
            }

            p = values.getPercentageValue("Eligibility Level Nominal");
            if (p != null) {
                double value = Double.NaN;
                if (enabled) {
                    MonetaryValue maintMargin = values.getMonetaryValue("InitialMarginNominal");
                    if (maintMargin != null && maintMargin.getAmount() != 0.0) {
                        value = 100.0 * eligibleFunds / maintMargin.getAmount();
                    }
                }
                p.setValue(value);
            }
            
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "update eligibility summary values");
        }
    }
    
///////////////////////////////////////////////////////////////////////
// Data fields

    private AccountSummaryValues values;
    private AccountSummaryModel summary;
}
