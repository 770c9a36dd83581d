package CVS.q.j.monitor.columns;

/**
 * Same as the default set but without an Issuer column. The order of calls sets the column order.
 */
public class SimpleColumnSet extends ColumnSet {
    public SimpleColumnSet() {
    }

    @Override
    protected void initColumns() {
        this.addColumn3("Strike");
        this.addColumn3("Exchange");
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
        this.findColumn("Exchange").setPreferredWidth(100);
        this.findColumn("Bid").setPreferredWidth(100);
        this.findColumn("Ask").setPreferredWidth(100);
        this.findColumn("Last").setPreferredWidth(150);
        this.findColumn("Change").setPreferredWidth(100);
        this.findColumn("Maturity").setPreferredWidth(100);
        this.findColumn("Order Entry").setPreferredWidth(300);
    }
}
