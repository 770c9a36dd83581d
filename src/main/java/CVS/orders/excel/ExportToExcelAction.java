/*
 * Waiting action that exports the dialog's orders to the given file, with a message built from the
 * export text and the dialog's export extension as the excel_type token.
 */
package CVS.orders.excel;

import CVS.ComponentsV2.state.WaitingThread;
import CVS.i18n.Messages;

import java.util.HashMap;
import java.util.Objects;

class ExportToExcelAction extends WaitingThread {

   private final String fileName;
   final OrderExportDialog owner;

   public ExportToExcelAction(final OrderExportDialog theOwner, final String fileName) {
      super(theOwner);
      owner = Objects.requireNonNull(theOwner);
      this.fileName = fileName;
      setMessage(createLabel());
   }

   /**
    * Built once in the constructor, so a later change to exportExtension does not alter the shown
    * text.
    */
   private String createLabel() {
      HashMap tokens = new HashMap();
      tokens.put("excel_type", owner.exportExtension);
      return Messages.getMessage("Charts", "id_export_to_excel_action", tokens);
   }

   @Override
   public void doWork() {
      owner.exportToFile(fileName);
   }
}
