/*
 * Row of totals. setTotals stores a TradeTotals and marks the row dirty, and the next getValue
 * call rebuilds the cached display strings. getDoubleValue computes its numbers straight from the
 * totals, and the comparators use those numbers for sorting. Column ids are matched with ==, so
 * only the same String instance as the literal matches.
 */
package CVS.opm.tradesummary;

import CVS.util.DoubleStrings;
import CVS.util.ErrorReporter;

class SummaryRow extends RowData {

    private TradeTotals totals;
    private String netPosText;
    private String buysText;
    private String sellsText;
    private String profitText;
    /**
     * This stays false until the first setTotals, so until then the text fields are null and
     * getValue returns null for them.
     */
    private boolean dirty;
    
    public Object getValue(String id) {
        this.refreshRowText();
        try {
            // The Contract column shows a fixed label, and the average and last columns stay blank
            // for this row.
            if (id == "Contract") {
                return "Total:";
            } else if (id == "Net Pos") {
                return this.netPosText;
            } else if (id == "Buys") {
                return this.buysText;
            } else if (id == "Sells") {
                return this.sellsText;
            } else if (id == "Avg Buys") {
                return "";
            } else if (id == "Avg Sells") {
                return "";
            } else if (id == "Last") {
                return "";
            } else if (id == "Profit") {
                return this.profitText;
            } else{
                return null;
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(), "OPM - trades summary - summary row data value");
            return null;
        }
    }

    public double getDoubleValue(String id) {
        
        double value = Double.NaN;
        try {
            TradeTotals totals = this.totals;
            if( totals != null) {
                if (id == "Net Pos") {
                    // The net position is buys minus sells; for example, 5 buys and 2 sells give
                    // 3.
                    value = totals.getBuys() - totals.getSells();
                } else if (id == "Buys") {
                    value = totals.getBuys();
                } else if (id == "Sells") {
                    value = totals.getSells();
                } else if (id == "Profit") {
                    value = totals.getProfit().getAmount();
                }
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(), "OPM - trades summary - summary row data value");
        }
        return value;
    }

    /**
     * Updates values in this row.
     */
    public void setTotals(TradeTotals totals) {
        this.totals = totals;
        this.dirty = true;
        
    }
    
    private void refreshRowText() {
        
        if( !this.dirty ) {
            return;
        }
        // The flag is cleared before the rebuild, so a failure is not retried until the next
        // setTotals.
        this.dirty = false;
        
        try {
            
            // The texts are reset first, so null totals or an early failure leave blank text
            // rather than stale values.
            this.netPosText = "";
            this.buysText = "";
            this.sellsText = "";
            this.profitText = "";
    
            TradeTotals totals = this.totals;
            if( totals != null) {
                
                double diff = totals.getBuys() - totals.getSells();
                // Only positive positions get an explicit plus sign, for example "+3" with
                // precision 0; zero and negative values are formatted as they are.
                if( diff > 0.0d ) {
                    this.netPosText = "+" + DoubleStrings.formatDecimal( diff, totals.getPrecision() );
                } else {
                    this.netPosText = DoubleStrings.formatDecimal( diff, totals.getPrecision() ); 
                }
                
                // A zero count shows as blank text, not as 0.
                if ( totals.getBuys() > 0 ) {
                    this.buysText = DoubleStrings.formatDecimal( totals.getBuys(), totals.getPrecision() );
                }
                
                if ( totals.getSells() > 0 ) {
                    this.sellsText = DoubleStrings.formatDecimal( totals.getSells(), totals.getPrecision() );
                }
                
                if(totals.getProfit() != null) {
                    this.profitText = totals.getProfit().toString();
                } 
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(), "OPM - trades summary - update summary row data");
        }
    }

}
