/*
 * Shows the dialog's static sample rows and headers in a ThemedTable inside a scroll pane, and
 * re-lays out that table on every change of a property it listens to, so the preview follows the
 * dialog's edits.
 */
package CVS.blotter;

import CVS.ComponentsV2.ComponentPanel;
import CVS.properties.Property;
import CVS.properties.PropertyListener;

import java.awt.GridLayout;
import java.util.Objects;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;

class PreviewPanel extends ComponentPanel implements PropertyListener {
   private ThemedTable table;
   final BlotterPropertiesDialog dialog;

   public PreviewPanel(BlotterPropertiesDialog dialog) {
      Objects.requireNonNull(dialog);
      this.dialog = dialog;
      this.table = new ThemedTable(dialog, BlotterPropertiesDialog.sampleRows, BlotterPropertiesDialog.tableHeaders);
      // No horizontal scrollbar; the vertical one appears only when the rows overflow.
      JScrollPane pane = new JScrollPane(this.table, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
      this.setLayout(new GridLayout(1, 1));
      this.add(pane);
   }

   @Override
   public void propertyChanged(Property property) {
      if (this.table != null) {
         this.table.updateLayout();
      }

   }

   public JTable getTable() {
      return this.table;
   }
}
