package CVS.q.j.monitor.columns;

import CVS.i18n.Messages;

/**
 * Ratio takes the place of Strike as the first column. The other columns follow in the default
 * order.
 */
public class RatioColumnSet extends ColumnSet {
    public RatioColumnSet() {
    }

    @Override
    protected void initColumns() {
        this.addColumn3("Ratio");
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
        this.findColumn("Ratio").setPreferredWidth(100);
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
        // Handles "Ratio" here, since the base mapping has no entry for it.
        return "Ratio".equals(name)?Messages.getMessage("General", "Ratio"):super.localizeName(name);
    }
}
