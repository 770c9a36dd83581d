/*
 * Builds a nine-column layout: Strike, Exchange and Issuer, then price columns, Maturity and Order
 * Entry. All headers come from ColumnSet's shared localization.
 */
package CVS.q.j.monitor.columns;

public class DefaultColumnSet extends ColumnSet {
    public DefaultColumnSet() {
    }

    @Override
    protected void initColumns() {
        this.addColumn("Strike");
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
        // Names must match those added in initColumns. The widths total 1150: seven at 100, Last
        // at 150 and Order Entry at 300.
        this.findColumn("Strike").setPreferredWidth(100);
        this.findColumn("Exchange").setPreferredWidth(100);
        this.findColumn("Issuer").setPreferredWidth(100);
        this.findColumn("Bid").setPreferredWidth(100);
        this.findColumn("Ask").setPreferredWidth(100);
        this.findColumn("Last").setPreferredWidth(150);
        this.findColumn("Change").setPreferredWidth(100);
        this.findColumn("Maturity").setPreferredWidth(100);
        this.findColumn("Order Entry").setPreferredWidth(300);
    }
}
