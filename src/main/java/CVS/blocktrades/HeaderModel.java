package CVS.blocktrades;

import CVS.i18n.Messages;
import CVS.filter.header.FilterPanelBase;

/**
 * The columns of the block trade table.
 */
class HeaderModel extends FilterPanelBase {
   /**
    * The column keys are the strings SortListener uses for its time fallback and ClipboardData
    * matches when choosing link formulas.
    */
   public HeaderModel() {
      addColumn("Price", Messages.getMessage("TableHeaders", "id_last"));
      addColumn("Qty", Messages.getMessage("TableHeaders", "id_last_size"));
      addColumn("Contract", Messages.getMessage("TableHeaders", "id_contract"));
      addColumn("Time", Messages.getMessage("TableHeaders", "id_timestamp"));
      addColumn("Date", Messages.getMessage("TableHeaders", "id_date"));
      addColumn("Full Name", Messages.getMessage("TableHeaders", "id_contract_description"));
   }
}
