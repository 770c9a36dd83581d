/*
 * Table cell renderer that keeps the default text, colors and borders but applies the owning
 * dialog's font to every cell.
 */
package CVS.orders.excel;

import java.awt.Component;
import java.util.Objects;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

class FontCellRenderer extends DefaultTableCellRenderer {
   final OrderExportDialog owner;

   FontCellRenderer(final OrderExportDialog theOwner) {
      owner = Objects.requireNonNull(theOwner);
   }

   @Override
   public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus,
            final int row, final int column) {
      DefaultTableCellRenderer renderer = (DefaultTableCellRenderer) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row,
               column);
      // The font is read on every render call, so a change to owner.font takes effect on the next
      // repaint.
      renderer.setFont(owner.font);
      return renderer;
   }
}
