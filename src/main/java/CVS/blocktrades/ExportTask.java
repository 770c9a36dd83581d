/*
 * Writes the selected block trades to a spreadsheet on a worker thread, as one column per field
 * with a localized header in row zero and one row per selected contract below it. Apart from the
 * contract name and full name, each cell is the result of ExcelLinker.buildAddressFormula for the
 * contract name and a field code.
 */
package CVS.blocktrades;

import CVS.util.WorkerThread;
import CVS.excel.ExcelLinker;
import CVS.i18n.Messages;
import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.contract.ContractNames;

class ExportTask extends WorkerThread {
   final FilterPanel owner;

   ExportTask(FilterPanel data) {
      super();
      owner = data;
   }

   @Override
   protected void doWork() {
      ObjectList selection = owner.filterView.selectedRecords(owner.table.getSelectedRows());
      // Indexed as data[field][row]: six field arrays, each with a header slot plus one slot per
      // record, so two selected contracts give six arrays of length three.
      String[][] data = new String[6][selection.size() + 1];
      /*
       * Header row: contract, last price, last size, date, time stamp and
       * description.
       */
      data[0][0] = Messages.getMessage("TableHeaders", "id_contract");
      data[1][0] = Messages.getMessage("TableHeaders", "id_last");
      data[2][0] = Messages.getMessage("TableHeaders", "id_last_size");
      data[3][0] = Messages.getMessage("TableHeaders", "id_date");
      data[4][0] = Messages.getMessage("TableHeaders", "id_timestamp");
      data[5][0] = Messages.getMessage("TableHeaders", "id_contract_description");
      for (int i = 0; i < selection.size(); i++) {
         Contract c = (Contract) selection.get(i);
         data[0][i + 1] = c.getName();
         data[1][i + 1] = ExcelLinker.buildAddressFormula(c.getName(), "ls"); //$NON-NLS-1$
         data[2][i + 1] = ExcelLinker.buildAddressFormula(c.getName(), "lssz"); //$NON-NLS-1$
         data[3][i + 1] = ExcelLinker.buildAddressFormula(c.getName(), "date"); //$NON-NLS-1$
         data[4][i + 1] = ExcelLinker.buildAddressFormula(c.getName(), "lsts"); //$NON-NLS-1$
         data[5][i + 1] = ContractNames.fullName(c);
      }
      ExcelLinker.writeGrid(0, 0, 0, 1, data);
      // The record list is released once the grid has been written, after its last use.
      selection.release();
   }
}
