package CVS.q.j.monitor.columns;

/**
 * Same columns as the default set. Only the Strike width differs.
 */
public class WideStrikeColumnSet extends ColumnSet {
   public WideStrikeColumnSet() {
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
      // Strike is 140 here instead of the default 100.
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
