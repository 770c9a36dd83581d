package CVS.q.j.monitor.columns;

/**
 * Strike, Exchange, Issuer, Bid, Ask, Last, Change, Maturity and Order Entry, in that order.
 */
public class DefaultColumnSet extends ColumnSet {
    public DefaultColumnSet() {
    }

    @Override
    protected void initColumns() {
        this.addColumn3("Strike");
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
        // Each name looked up here must be one added in initColumns. Last is 150 and Order Entry
        // 300.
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
