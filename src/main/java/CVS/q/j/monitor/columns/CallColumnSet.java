package CVS.q.j.monitor.columns;

import CVS.i18n.Messages;

/**
 * Call price column set. The order of addColumn3 calls sets the column order.
 */
public class CallColumnSet extends ColumnSet {
    public CallColumnSet() {
    }

    @Override
    protected void initColumns() {
        this.addColumn3("Strike");
        this.addColumn3("Call Price");
        this.addColumn3("Exchange");
        this.addColumn3("Issuer");
        this.addColumn3("Bid");
        this.addColumn3("Ask");
        this.addColumn3("Last");
        this.addColumn3("Change");
        this.addColumn3("Maturity");
        this.addColumn3("Order Entry");
    }

    @Override
    protected void configureColumns() {
        // Each name looked up here must be one added in initColumns.
        this.findColumn("Strike").setPreferredWidth(100);
        this.findColumn("Call Price").setPreferredWidth(100);
        this.findColumn("Exchange").setPreferredWidth(100);
        this.findColumn("Issuer").setPreferredWidth(100);
        this.findColumn("Bid").setPreferredWidth(100);
        this.findColumn("Ask").setPreferredWidth(100);
        // Last is 150 and Order Entry 300. Every other column is 100.
        this.findColumn("Last").setPreferredWidth(150);
        this.findColumn("Change").setPreferredWidth(100);
        this.findColumn("Maturity").setPreferredWidth(100);
        this.findColumn("Order Entry").setPreferredWidth(300);
    }

    @Override
    protected String localizeName(String name) {
        // Handles "Call Price" here, and every other name goes to the base mapping.
        return "Call Price".equals(name)?Messages.getMessage("General", "id_call_price"):super.localizeName(name);
    }
}
