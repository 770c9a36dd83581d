/*
 * Builds the clipboard content for the block trade table once, when the object is made, from a
 * table model and the selected rows and columns, then serves it through the Transferable methods.
 * The tab-separated text is always built. The HTML form holds the plain cell values, except on
 * Windows with a provisioning feature on, where it holds per-contract cells built by ExcelLinker
 * from the record selection. Each builder maps the selected view columns into model order, writes
 * a header row from the column headers, then writes one line or table row per record. Both strings
 * are fixed at construction, so later changes to the table or selection do not change what is
 * pasted.
 */
package CVS.blocktrades;

import CVS.OperatingSystem;
import CVS.Provisioning;
import CVS.excel.ExcelLinker;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractNames;
import CVS.util.ErrorReporter;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;

import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * The clipboard content of the block trade table. It offers tab-separated
 * text as a string and as a plain text unicode stream, and an HTML table.
 */

class ClipboardData implements ClipboardOwner, Transferable {
   /**
    * Flavor for the tab-separated text, returned directly as a String.
    */
   private DataFlavor plainFlavor;
   private DataFlavor textFlavor;
   /**
    * HTML flavor whose representation class is String, so getTransferData returns htmlData itself
    * rather than a stream.
    */
   private DataFlavor htmlFlavor;
   /**
    * Computed once in the constructor and never reassigned; the unicode text flavor streams these
    * same characters.
    */
   private String plainData;
   private String htmlData;

   ClipboardData(CopyAction action, ContractTableModel tableModel, int[] selectedRows, int[] selectedColumns, ObjectListView selection) {
      plainFlavor = DataFlavor.stringFlavor;
      textFlavor = DataFlavor.getTextPlainUnicodeFlavor();
      htmlFlavor = new DataFlavor("text/html;class=java.lang.String", "RTD in HTML"); //$NON-NLS-1$ //$NON-NLS-2$
      // Plain text is built in every case; only the HTML form depends on the platform and feature
      // check below.
      plainData = buildPlainText(tableModel, selectedRows, selectedColumns);
      // The links variant takes its rows from the record selection instead of selectedRows, which
      // the other two builders use.
      if (OperatingSystem.detect().equals(OperatingSystem.WINDOWS) && Provisioning.getInstance().hasFeature(4611686018427387906L)) {
         htmlData = buildHtmlLinks(tableModel, selectedColumns, selection);
      } else {
         htmlData = buildHtmlText(tableModel, selectedRows, selectedColumns);
      }
   }

   /**
    * Writes a header line of column header values joined by tabs, then one tab-separated line per
    * row, each ending in a newline; a null cell adds nothing between its tabs. Null or empty
    * selectedRows means every model row, and null or empty selectedColumns means every column.
    */
   private String buildPlainText(ContractTableModel tableModel, int[] selectedRows, int[] selectedColumns) {
      StringBuffer sb = new StringBuffer();
      try {
         TableColumnModel pcm = tableModel.getTable();
         // colRef is indexed by model index and holds view indexes, so walking it later lists
         // columns in model order rather than in their on-screen order.
         int[] colRef = new int[pcm.getColumnCount()];
         if (selectedColumns != null && selectedColumns.length != 0) {
            // Slots for unselected columns stay -1 so that the compaction below can skip them.
            for (int i = 0; i < colRef.length; i++) {
               colRef[i] = -1;
            }
            for (int i = 0; i < selectedColumns.length; i++) {
               int h = selectedColumns[i];
               // Example: view columns 2 and 0 are selected and have model indexes 4 and 1, so
               // slot 4 gets 2 and slot 1 gets 0; compaction then yields [0, 2], which is model
               // order.
               colRef[pcm.getColumn(h).getModelIndex()] = h;
            }
            // The compacted array has one entry per selected column and is filled only from slots
            // that are not -1.
            int[] c = new int[selectedColumns.length];
            int idx = 0;
            for (int i = 0; i < colRef.length; i++) {
               if (colRef[i] != -1) {
                  c[idx] = colRef[i];
                  idx++;
               }
            }
            colRef = c;
         } else {
            // With no column selection every slot is overwritten, so the -1 fill is not needed on
            // this path.
            for (int i = 0; i < pcm.getColumnCount(); i++) {
               colRef[pcm.getColumn(i).getModelIndex()] = i;
            }
         }
         for (int i = 0; i < colRef.length; i++) {
            if (i > 0) {
               sb.append("\t"); //$NON-NLS-1$
            }
            // colRef entries are view indexes, which is what getColumn on the column model
            // expects.
            sb.append(pcm.getColumn(colRef[i]).getHeaderValue());
         }
         sb.append("\n"); //$NON-NLS-1$
         if (selectedRows != null && selectedRows.length != 0) {
            for (int row = 0; row < selectedRows.length; row++) {
               for (int col = 0; col < colRef.length; col++) {
                  // getValueAt gets the view index stored in colRef as its column argument.
                  Object valueObject = tableModel.getValueAt(selectedRows[row], colRef[col]);
                  if (col > 0) {
                     sb.append('\t');
                  }
                  if (valueObject != null) {
                     sb.append(valueObject);
                  }
               }
               sb.append('\n');
            }
         } else {
            // With no row selection every model row is written, in model row order.
            int rows = tableModel.getRowCount();
            for (int row = 0; row < rows; row++) {
               for (int col = 0; col < colRef.length; col++) {
                  Object valueObject = tableModel.getValueAt(row, colRef[col]);
                  if (col > 0) {
                     sb.append('\t');
                  }
                  if (valueObject != null) {
                     sb.append(valueObject);
                  }
               }
               sb.append('\n');
            }
         }
      } catch (Throwable t) {
         // Any failure is reported and the text built up to that point is returned, so a partial
         // header or row can reach the clipboard.
         ErrorReporter.report(t, getClass(), "create plain text clipboard content");
      }
      return sb.toString();
   }

   /**
    * Builds an HTML table whose cells come from each Contract in the selection rather than from
    * table values. Contract and Full Name give names, while Price, Qty, Date and Time give the
    * result of ExcelLinker.buildAddressFormula for the contract name and a field code. A column
    * with any other identifier gets an empty cell, and columns are ordered by model index as in
    * the plain text.
    */
   private String buildHtmlLinks(ContractTableModel tableModel, int[] selectedColumns, ObjectListView selection) {
      StringBuffer sb = new StringBuffer();
      try {
         TableColumnModel pcm = tableModel.getTable();
         // m holds TableColumn objects in model-index slots; unselected slots stay null and are
         // dropped during compaction.
         TableColumn[] m = new TableColumn[pcm.getColumnCount()];
         if (selectedColumns != null && selectedColumns.length != 0) {
            for (int i = 0; i < selectedColumns.length; i++) {
               int h = selectedColumns[i];
               TableColumn column = pcm.getColumn(h);
               m[column.getModelIndex()] = column;
            }
            TableColumn[] c = new TableColumn[selectedColumns.length];
            int idx = 0;
            for (int i = 0; i < m.length; i++) {
               if (m[i] != null) {
                  c[idx] = m[i];
                  idx++;
               }
            }
            m = c;
         } else {
            for (int i = 0; i < pcm.getColumnCount(); i++) {
               TableColumn column = pcm.getColumn(i);
               m[column.getModelIndex()] = column;
            }
         }
         sb.append("<html><page><table>"); //$NON-NLS-1$
         sb.append("<THEAD>"); //$NON-NLS-1$
         sb.append("<tr>"); //$NON-NLS-1$
         for (int i = 0; i < m.length; i++) {
            TableColumn column = m[i];
            sb.append("<th bgcolor=\"#C0C0C0\">"); //$NON-NLS-1$
            sb.append(column.getHeaderValue());
            sb.append("</th>"); //$NON-NLS-1$
         }
         sb.append("</tr>"); //$NON-NLS-1$
         sb.append("</THEAD>"); //$NON-NLS-1$
         sb.append("<TBODY>"); //$NON-NLS-1$
         // One table row is written per element of the selection, and the cast requires every
         // element to be a Contract.
         int rows = selection.size();
         for (int row = 0; row < rows; row++) {
            Contract contract = (Contract) selection.get(row);
            sb.append("<tr>"); //$NON-NLS-1$
            for (int col = 0; col < m.length; col++) {
               sb.append("<td>"); //$NON-NLS-1$
               // The column identifier, not the header text, decides the cell content, so it must
               // match the names HeaderModel registers.
               String colid = m[col].getIdentifier().toString();
               if (colid.equals("Contract")) {
                  sb.append(contract.getName());
               } else if (colid.equals("Full Name")) {
                  sb.append(ContractNames.fullName(contract));
               } else if (colid.equals("Price")) {
                  sb.append(ExcelLinker.buildAddressFormula(contract.getName(), "ls")); //$NON-NLS-1$
               } else if (colid.equals("Qty")) {
                  sb.append(ExcelLinker.buildAddressFormula(contract.getName(), "lssz")); //$NON-NLS-1$
               } else if (colid.equals("Date")) {
                  sb.append(ExcelLinker.buildAddressFormula(contract.getName(), "date")); //$NON-NLS-1$
               } else if (colid.equals("Time")) {
                  sb.append(ExcelLinker.buildAddressFormula(contract.getName(), "lsts")); //$NON-NLS-1$
               }
               sb.append("</td>"); //$NON-NLS-1$
            }
            sb.append("</tr>"); //$NON-NLS-1$
         }
         sb.append("</TBODY>"); //$NON-NLS-1$
         sb.append("</table></page></html>"); //$NON-NLS-1$
      } catch (Throwable t) {
         ErrorReporter.report(t, getClass(), "create link data to clipboard");
      }
      return sb.toString();
   }

   /**
    * Uses the same column ordering and row choice as buildPlainText, but puts each value in a td
    * cell and writes the header as a THEAD row of gray th cells.
    */
   private String buildHtmlText(ContractTableModel tableModel, int[] selectedRows, int[] selectedColumns) {
      StringBuffer sb = new StringBuffer();
      try {
         TableColumnModel pcm = tableModel.getTable();
         int[] colRef = new int[pcm.getColumnCount()];
         if (selectedColumns != null && selectedColumns.length != 0) {
            for (int i = 0; i < colRef.length; i++) {
               colRef[i] = -1;
            }
            for (int i = 0; i < selectedColumns.length; i++) {
               int h = selectedColumns[i];
               colRef[pcm.getColumn(h).getModelIndex()] = h;
            }
            int[] c = new int[selectedColumns.length];
            int idx = 0;
            for (int i = 0; i < colRef.length; i++) {
               if (colRef[i] != -1) {
                  c[idx] = colRef[i];
                  idx++;
               }
            }
            colRef = c;
         } else {
            for (int i = 0; i < pcm.getColumnCount(); i++) {
               colRef[pcm.getColumn(i).getModelIndex()] = i;
            }
         }
         sb.append("<html><page><table>"); //$NON-NLS-1$
         sb.append("<THEAD>"); //$NON-NLS-1$
         sb.append("<tr>"); //$NON-NLS-1$
         for (int i = 0; i < colRef.length; i++) {
            TableColumn column = pcm.getColumn(colRef[i]);
            sb.append("<th bgcolor=\"#C0C0C0\">"); //$NON-NLS-1$
            sb.append(column.getHeaderValue());
            sb.append("</th>"); //$NON-NLS-1$
         }
         sb.append("</tr>"); //$NON-NLS-1$
         sb.append("</THEAD>"); //$NON-NLS-1$
         sb.append("<TBODY>"); //$NON-NLS-1$
         if (selectedRows != null && selectedRows.length != 0) {
            for (int row = 0; row < selectedRows.length; row++) {
               sb.append("<tr>"); //$NON-NLS-1$
               for (int col = 0; col < colRef.length; col++) {
                  sb.append("<td>"); //$NON-NLS-1$
                  Object valueObject = tableModel.getValueAt(selectedRows[row], colRef[col]);
                  if (valueObject != null) {
                     sb.append(valueObject);
                  }
                  sb.append("</td>"); //$NON-NLS-1$
               }
               sb.append("</tr>"); //$NON-NLS-1$
            }
         } else {
            int rows = tableModel.getRowCount();
            for (int row = 0; row < rows; row++) {
               sb.append("<tr>"); //$NON-NLS-1$
               for (int col = 0; col < colRef.length; col++) {
                  sb.append("<td>"); //$NON-NLS-1$
                  Object valueObject = tableModel.getValueAt(row, colRef[col]);
                  if (valueObject != null) {
                     sb.append(valueObject);
                  }
                  sb.append("</td>"); //$NON-NLS-1$
               }
               sb.append("</tr>"); //$NON-NLS-1$
            }
         }
         sb.append("</TBODY>"); //$NON-NLS-1$
         sb.append("</table></page></html>"); //$NON-NLS-1$
      } catch (Throwable t) {
         ErrorReporter.report(t, getClass(), "create html data to clipboard");
      }
      return sb.toString();
   }

   // ///////////////////////////////////////////////////////////////////////////
   // Transferable Interface Implementation
   // ///////////////////////////////////////////////////////////////////////////

   /**
    * Returns information about the flavors available for this Transferable
    */
   @Override
   public DataFlavor[] getTransferDataFlavors() {
      // Offered in this order: plain string, unicode text stream, HTML.
      return new DataFlavor[] { plainFlavor, textFlavor, htmlFlavor };
   }

   /**
    * Returns whether the requested flavor is supported by this Transferable
    */
   @Override
   public boolean isDataFlavorSupported(DataFlavor requested) {
      // DataFlavor.equals compares MIME types and representation classes, so a request must use
      // the same class as the offered flavor.
      return (requested.equals(plainFlavor) || requested.equals(textFlavor) || requested.equals(htmlFlavor));
   }

   /**
    * Returns the Transferable's data in the requested DataFlavor if possible
    * 
    */
   @Override
   public Object getTransferData(DataFlavor requested) throws UnsupportedFlavorException {
      if (requested.equals(plainFlavor)) {
         return plainData;
      } else if (requested.equals(textFlavor)) {
         // Each request gets a new stream, so every consumer reads the text from the start.
         return new ByteArrayInputStream(plainData.getBytes(Charset.forName(textFlavor.getParameter("charset"))));
      } else if (requested.equals(htmlFlavor)) {
         return htmlData;
      } else {
         // Any flavor other than the three offered ones is refused with the standard exception.
         throw new UnsupportedFlavorException(requested);
      }
   }

   // ///////////////////////////////////////////////////////////////////////////
   // ClipboardOwner Interface Implementation
   // ///////////////////////////////////////////////////////////////////////////

   @Override
   public void lostOwnership(Clipboard clipboard, Transferable contents) {
      // do nothing
   }
}
