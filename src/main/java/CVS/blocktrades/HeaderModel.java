/*
 * Declares the six named columns of the block trade table with localized headers; the names are
 * the identifiers that the HTML link builder and the sort listener compare against.
 */
package CVS.blocktrades;

import CVS.i18n.Messages;
import CVS.filter.header.FilterPanelBase;

/**
 * The columns of the block trade table.
 */
class HeaderModel extends FilterPanelBase {
   public HeaderModel() {
      addNamedColumn("Price", Messages.getMessage("TableHeaders", "id_last"));
      addNamedColumn("Qty", Messages.getMessage("TableHeaders", "id_last_size"));
      addNamedColumn("Contract", Messages.getMessage("TableHeaders", "id_contract"));
      addNamedColumn("Time", Messages.getMessage("TableHeaders", "id_timestamp"));
      addNamedColumn("Date", Messages.getMessage("TableHeaders", "id_date"));
      addNamedColumn("Full Name", Messages.getMessage("TableHeaders", "id_contract_description"));
   }

   /**
    * Removes every column from the view and the store.
    */
   public void clear() {
      // Index 0 is removed until the count reaches zero, because indexes shift after each removal;
      // the store is emptied afterwards.
      while (getColumnCount() > 0)
         removeColumn(getColumn(0));
      getStore().clear();
   }
}
