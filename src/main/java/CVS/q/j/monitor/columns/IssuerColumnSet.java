package CVS.q.j.monitor.columns;

/**
 * Has the same columns, in the same order, as DefaultColumnSet.
 */
public class IssuerColumnSet extends ColumnSet {
   public IssuerColumnSet() {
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
      // Uses the same widths as DefaultColumnSet. Each name must be one added in initColumns.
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
