/*
 * Renders table header cells as centered text with a sort icon. Each cell copies its colors and
 * font from the table header, preferring the look-and-feel focus colors when the cell has focus.
 * getSortOrder then reports whether the column holds the primary sort key, and the matching
 * ascending, descending or natural icon is taken from UIManager. No icon appears while printing,
 * without a row sorter, or on other columns. Implementing UIResource marks the renderer as
 * supplied by the look and feel.
 */
package CVS.ComponentsV2;

import java.awt.Color;
import java.awt.Component;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.plaf.UIResource;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;

public class SortHeaderRenderer extends DefaultTableCellRenderer implements UIResource {
   /**
    * Records whether a text position was chosen. A render with a sorter defaults it to LEADING
    * only while this is false, and that call itself sets the flag.
    */
   private boolean horizontalPositionSet;

   public SortHeaderRenderer() {
      this.setHorizontalAlignment(SwingConstants.CENTER);
   }

   @Override
   public void setHorizontalTextPosition(int horizontalTextPosition) {
      this.horizontalPositionSet = true;
      super.setHorizontalTextPosition(horizontalTextPosition);
   }

   @Override
   public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
      Icon sortIcon = null;
      boolean isPaintingForPrint = false;
      if (table != null) {
         JTableHeader header = table.getTableHeader();
         if (header != null) {
            Color fgColor = null;
            Color bgColor = null;
            if (hasFocus) {
               fgColor = UIManager.getColor("TableHeader.focusCellForeground");
               bgColor = UIManager.getColor("TableHeader.focusCellBackground");
            }

            // UIManager returns null for missing keys, and both values stay null for a cell
            // without focus; either way the header's own colors are used.
            if (fgColor == null) {
               fgColor = header.getForeground();
            }

            if (bgColor == null) {
               bgColor = header.getBackground();
            }

            this.setForeground(fgColor);
            this.setBackground(bgColor);
            this.setFont(header.getFont());
            isPaintingForPrint = header.isPaintingForPrint();
         }

         if (!isPaintingForPrint && table.getRowSorter() != null) {
            if (!this.horizontalPositionSet) {
               this.setHorizontalTextPosition(SwingConstants.LEADING);
            }

            SortOrder sortOrder = getSortOrder(table, column);
            if (sortOrder != null) {
               switch (sortOrder) {
                  case ASCENDING:
                     sortIcon = UIManager.getIcon("Table.ascendingSortIcon");
                     break;
                  case DESCENDING:
                     sortIcon = UIManager.getIcon("Table.descendingSortIcon");
                     break;
                  case UNSORTED:
                     sortIcon = UIManager.getIcon("Table.naturalSortIcon");
                     break;
                  default:
                     break;
               }
            }
         }
      }

      // A null value shows as empty text. sortIcon stays null unless a sort order was found, which
      // clears any icon left from the previous cell.
      this.setText(value == null ? "" : value.toString());
      this.setIcon(sortIcon);
      Border border = null;
      if (hasFocus) {
         border = UIManager.getBorder("TableHeader.focusCellBorder");
      }

      // Falls back to the plain header border when the cell has no focus or no focus border is
      // defined.
      if (border == null) {
         border = UIManager.getBorder("TableHeader.cellBorder");
      }

      this.setBorder(border);
      return this;
   }

   public static SortOrder getSortOrder(JTable table, int columnIndex) {
      SortOrder order = null;
      if (table.getRowSorter() == null) {
         return order;
      } else {
         List sortKeys = table.getRowSorter().getSortKeys();
         // Only the first sort key counts, and the view column is converted to its model index
         // before comparing. For example, view column 0 showing model column 2 matches a key on
         // column 2.
         if (sortKeys.size() > 0 && ((RowSorter.SortKey)sortKeys.get(0)).getColumn() == table.convertColumnIndexToModel(columnIndex)) {
            order = ((RowSorter.SortKey)sortKeys.get(0)).getSortOrder();
         }

         return order;
      }
   }
}
