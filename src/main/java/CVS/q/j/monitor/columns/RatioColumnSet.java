/*
 * Builds a nine-column layout led by a Ratio column instead of Strike. This class localizes the
 * Ratio header itself and ColumnSet localizes the rest.
 */
package CVS.q.j.monitor.columns;

import CVS.i18n.Messages;

public class RatioColumnSet extends ColumnSet {
    public RatioColumnSet() {
    }

    @Override
    protected void initColumns() {
        this.addColumn("Ratio");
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
        // Each name must have been added in initColumns. The widths total 1150: seven at 100, Last
        // at 150 and Order Entry at 300.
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
        // Ratio comes from General/Ratio; ColumnSet alone would return it unchanged.
        return "Ratio".equals(name)?Messages.getMessage("General", "Ratio"):super.localizeName(name);
    }
}
