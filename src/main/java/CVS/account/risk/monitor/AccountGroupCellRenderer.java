package CVS.account.risk.monitor;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTable;

/**
 * The cell renderer for account group records.
 */
class AccountGroupCellRenderer extends MarginCellRenderer {
   private RiskMonitorTableModel model;
   private TableSettings colorSource;
   private Icon arrowIcon;

   /**
    * The main constructor.
    * @param model the adapter of the account risk monitor table.
    * @param colorSource the color source for the background and foreground colors.
    */
   public AccountGroupCellRenderer(RiskMonitorTableModel model, TableSettings colorSource) {
      super(model, colorSource);

      this.model = model;
      this.colorSource = colorSource;
      arrowIcon = CVS.IconLoader.loadIcon(">");
   }

   /**
    * Clears the resources of this object.
    */
   @Override
   public void clearModel() {
      super.clearModel();

      // The renderer must not paint after this, because rendering reads colorSource without a null
      // check. The arrow icon is kept.
      model = null;
      colorSource = null;
   }

   /**
    * Returns the cell renderer for the specified cell
    * @param table the parent table.
    * @param value the actual value stored in the table model.
    * @param isSelected the state of the cell.
    * @param hasFocus the focus state.
    * @param row the row index.
    * @param column the column index.
    * @return the cell renderer for the specified cell.
    */
   @Override
   public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
               boolean hasFocus, int row, int column) {
      Component cellRenderer = super.getTableCellRendererComponent(table, value, isSelected,
                  hasFocus, row, column);

      // getSelectedRow gives the first selected index or -1, so with several rows selected only
      // the first keeps the selection colors.
      int lastSelectedRow = table.getSelectedRow();
      boolean selected = lastSelectedRow >= 0 && lastSelectedRow == row;
      if (selected == false) {
         // Group colors apply only while flag 2L is clear. The value colors below apply either way
         // and, being set later, override the group foreground.
         if (colorSource.hasFlag(2L) == false) {
            cellRenderer.setBackground(colorSource.getColor("Acc Group Background"));
            cellRenderer.setForeground(colorSource.getColor("Acc Group Foreground"));
         }

         if (value instanceof MonetaryValue) {
            applyValueColor(cellRenderer, ((MonetaryValue) value).getAmount());
         } else if (value instanceof Percentage) {
            applyValueColor(cellRenderer, ((Percentage) value).getValue());
         }
      }
      // One component renders every cell, so the icon has to be cleared on other columns or the
      // arrow would carry over.
      if (column == 0) {
         setIcon(arrowIcon);
      } else {
         setIcon(null);
      }
      return cellRenderer;
   }

   /**
    * Applies the appropriate color to the cell renderer based on the value.
    * @param cellRenderer the cell renderer which colors will be modified.
    * @param value the value used to determine the color.
    */
   private void applyValueColor(Component cellRenderer, double value) {
      // Double.compare puts NaN above zero and -0.0 below it, so NaN gets the positive color, -0.0
      // the negative one, and exactly 0.0 keeps the foreground already set.
      int sign = Double.compare(value, 0);
      if (sign < 0) {
         cellRenderer.setForeground(colorSource.getColor("Negative Values Color"));
      } else if (sign > 0) {
         cellRenderer.setForeground(colorSource.getColor("Positive Values Color"));
      }
   }
}
