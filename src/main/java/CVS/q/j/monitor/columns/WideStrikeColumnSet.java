/*
 * Builds a nine-column layout whose Strike column has a preferred width of 140 instead of 100;
 * headers come from ColumnSet.
 */
package CVS.q.j.monitor.columns;

public class WideStrikeColumnSet extends ColumnSet {
   public WideStrikeColumnSet() {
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
      // Names must match initColumns. The widths total 1190: Strike at 140, six columns at 100,
      // Last at 150 and Order Entry at 300.
      this.findColumn("Strike").setPreferredWidth(140);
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
