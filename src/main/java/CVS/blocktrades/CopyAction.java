/*
 * Holds a table model and the row, column and record selections, and on copy turns them into a
 * ClipboardData placed on the system clipboard. copy has to run before release, because release
 * clears every field that copy reads.
 */
package CVS.blocktrades;

import CVS.LifecycleObject;
import CVS.collections.ObjectListView;

import java.awt.Toolkit;

/**
 * Copies the selected cells of the block trade table to the system clipboard.
 */
class CopyAction extends LifecycleObject {
   private ContractTableModel tableModel;
   private int[] selectedRows;
   private int[] selectedColumns;
   private ObjectListView selection;

   public CopyAction(ContractTableModel tableModel, int[] selectedRows, int[] selectedColumns, ObjectListView selection) {
      this.tableModel = tableModel;
      this.selectedRows = selectedRows;
      this.selectedColumns = selectedColumns;
      this.selection = selection;
   }

   @Override
   public void release() {
      // A second release returns at once instead of releasing the superclass again.
      if (isReleased2()) {
         return;
      }
      selectedRows = null;
      selectedColumns = null;
      selection = null;
      tableModel = null;
      super.release();
   }

   /**
    * Copy the selected TableView data to the clipboard
    */
   public void copy() {
      ClipboardData data = null;
      data = new ClipboardData(this, tableModel, selectedRows, selectedColumns, selection);
      // The same object is passed as contents and owner, so it is the one notified when another
      // program takes the clipboard.
      Toolkit.getDefaultToolkit().getSystemClipboard().setContents(data, data);
   }
}
