/*
 * Base for column layouts. The constructor has each subclass add its named columns and then size
 * them, and addColumn keeps each column's fixed name as its key with a localized header.
 */
package CVS.q.j.monitor.columns;

import CVS.ComponentsV2.model.ManagedColumnModel;
import CVS.i18n.Messages;

public abstract class ColumnSet extends ManagedColumnModel {

   public ColumnSet() {
      // Overrides run before subclass constructor bodies and field initializers, and sizing needs
      // the columns added first.
      this.initColumns();
      this.configureColumns();
   }

   @Override
   public void initialize() {
      // Skips a repeated initialize.
      if(this.isInitialized()) {
         return;
      }

      super.initialize();
   }

   public void addColumn(String name) {
      String text = this.localizeName(name);
      super.addNamedColumn(name, text);
   }

   protected abstract void initColumns();

   protected abstract void configureColumns();

   /**
    * Maps nine known names to message lookups; any other name, such as Ratio, comes back unchanged
    * as its header.
    */
   protected String localizeName(String name) {
      return "Strike".equals(name)?Messages.getMessage("Options", "Strike"):("Exchange".equals(name)?Messages.getMessage("General", "Exchange"):("Issuer".equals(name)?Messages.getMessage("General", "id_issuer"):("Bid".equals(name)?Messages.getMessage("QuotesMonitor", "Bid"):("Ask".equals(name)?Messages.getMessage("QuotesMonitor", "Ask"):("Last".equals(name)?Messages.getMessage("Options", "Last"):("Change".equals(name)?Messages.getMessage("QuotesMonitor", "Net Change"):("Maturity".equals(name)?Messages.getMessage("General", "id_maturity"):("Order Entry".equals(name)?Messages.getMessage("Properties", "Order Entry"):name))))))));
   }
}
