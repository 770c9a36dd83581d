/*
 * Builds a ten-column layout with a Call Price column right after Strike, fixed preferred widths,
 * and its own header lookup for Call Price on top of the shared names.
 */
package CVS.q.j.monitor.columns;

import CVS.i18n.Messages;

/**
 * Call price column set. The order of addColumn calls sets the column order.
 */
public class CallColumnSet extends ColumnSet {
    public CallColumnSet() {
    }

    @Override
    protected void initColumns() {
        this.addColumn("Strike");
        this.addColumn("Call Price");
        this.addColumn("Exchange");
        this.addColumn("Issuer");
        this.addColumn("Bid");
        this.addColumn("Ask");
        this.addColumn("Last");
        this.addColumn("Change");
        this.addColumn("Maturity");
        this.addColumn("Order Entry");
    }

    @Override
    protected void configureColumns() {
        // Every name must match one added in initColumns. The widths total 1250: eight at 100,
        // Last at 150 and Order Entry at 300.
        this.findColumn("Strike").setPreferredWidth(100);
        this.findColumn("Call Price").setPreferredWidth(100);
        this.findColumn("Exchange").setPreferredWidth(100);
        this.findColumn("Issuer").setPreferredWidth(100);
        this.findColumn("Bid").setPreferredWidth(100);
        this.findColumn("Ask").setPreferredWidth(100);
        this.findColumn("Last").setPreferredWidth(150);
        this.findColumn("Change").setPreferredWidth(100);
        this.findColumn("Maturity").setPreferredWidth(100);
        this.findColumn("Order Entry").setPreferredWidth(300);
    }

    @Override
    protected String localizeName(String name) {
        // Only Call Price is handled here, from General/id_call_price; all other names go to
        // ColumnSet.
        return "Call Price".equals(name)?Messages.getMessage("General", "id_call_price"):super.localizeName(name);
    }
}
