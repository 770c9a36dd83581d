/*
 * Copies the all-months table to the system clipboard. The constructor captures the model,
 * selected security, record lists, headers, cells and the column-width and row-height arrays.
 * copyToClipboard wraps them all in a ClipboardContent, which serves as both the transferable data
 * and the clipboard owner. release drops every captured reference once.
 */
package CVS.options.allmonths;

import CVS.LifecycleObject;
import CVS.Provisioning;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Security;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;

public class ClipboardCopier extends LifecycleObject {
   ObjectListView records;
   private int[] columnWidths;
   private int[] rowHeights;
   ObjectList cells;
   ObjectList headers;
   ObjectListView selectedRecords;
   AllMonthsDataModel model;
   private Security selection;

   public ClipboardCopier(AllMonthsDataModel model, Security contract, ObjectListView records, ObjectList headers, ObjectListView selectedRecords, ObjectList cells, int[] columnWidths, int[] rowHeights) {
      this.records = records;
      this.cells = cells;
      this.selectedRecords = selectedRecords;
      this.columnWidths = columnWidths;
      this.rowHeights = rowHeights;
      this.headers = headers;
      this.model = model;
      this.selection = contract;
   }

   @Override
   public void release() {
      // This guard makes release idempotent: a second call returns before clearing fields or
      // calling the superclass again.
      if (this.isReleased()) {
         return;
      }

      this.cells = null;
      this.records = null;
      this.rowHeights = null;
      this.columnWidths = null;
      this.headers = null;
      this.selectedRecords = null;
      this.model = null;
      this.selection = null;
      super.release();
   }

   public void copyToClipboard() {
      Provisioning provisioning = Provisioning.getInstance();
      // Copying is skipped silently when provisioning lacks this feature flag, so nothing reaches
      // the clipboard.
      if (!provisioning.hasFeature(4611686018427387905L)) {
         return;
      }

      // The copier passes itself along with its state, so the content object can refer back to it.
      ClipboardContent content = new ClipboardContent(this,
            this.model,
            this.selection,
            this.records,
            this.headers,
            this.selectedRecords,
            this.cells,
            this.columnWidths,
            this.rowHeights
      );
      Toolkit toolkit = Toolkit.getDefaultToolkit();
      Clipboard clipboard = toolkit.getSystemClipboard();
      // The same object is passed as Transferable and ClipboardOwner, so it is the one notified
      // when another owner takes the clipboard.
      clipboard.setContents(content, content);
   }
}
