/*
 * Renders cells of a strikes table. It starts from the component the base grid renderer prepares
 * and from the per-cell style that the model's selection handler returns for the row and column.
 * The column kind picks the path: order-entry cells go to the table's order-entry renderer,
 * volatility mini-chart cells go to the table's sparkline renderer, and all other cells are styled
 * in place. Colours follow a fixed order of precedence: selection first, then the table's
 * highlighted row, then the cell style.
 */
package CVS.ui.options;

import CVS.ComponentsV2.SortableTable;
import CVS.ComponentsV2.ThemeColors;
import CVS.collections.DoubleSlice;
import CVS.cache.ContractCode;
import CVS.text.CellGrid;
import CVS.text.PipTableCellRenderer;
import CVS.options.chain.OrderEntryCellRenderer;
import CVS.util.ColorUtil;
import CVS.G.greeks.Greek2;
import CVS.G.greeks.OptionGreeks;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

class CellRenderer extends PipTableCellRenderer {
   /**
    * Owning table, read on every call for its highlighted row, its highlight suppression, its
    * traded-strikes flag and the order-entry and sparkline components it supplies.
    */
   private final StrikesTable table;

   public CellRenderer(StrikesTable table, CellGrid grid) {
      super(grid);
      this.table = table;
   }

   /**
    * Synchronized on this renderer, so calls on one instance do not interleave while they
    * reconfigure the components fetched from the table.
    */
   @Override
   public synchronized Component getTableCellRendererComponent(JTable aTable, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
      DefaultTableCellRenderer renderer = (DefaultTableCellRenderer) super.getTableCellRendererComponent(aTable, value, isSelected, hasFocus, row, column);
      StrikesTableModel model = (StrikesTableModel) aTable.getModel();
      TextStyle cell = model.getSelectionHandler().styleFor(row, column);
      StrikeColumn col = (StrikeColumn) aTable.getColumnModel().getColumn(column);
      // Only column type 2 sets isCall, and that flag selects which side's volatility text and
      // greeks the model returns.
      boolean isCall = col.getColumnType() == 2;
      int selectedRow = this.table.getHighlightedRow();
      // The highlighted-row colours apply only when isHighlightSuppressed returns false.
      boolean doHighlight = this.table.isHighlightSuppressed();
      if (col.getKind() == OptionColumn.ORDER_ENTRY_COLUMN) {
         boolean canRender = true;
         OrderEntryCellRenderer orderRenderer = this.table.getTooltipManager();
         // Without an order-entry renderer or a data model the cell falls through to the ordinary
         // styling at the end of the method.
         if (orderRenderer == null || model == null) {
            canRender = false;
         }

         // Any failure while configuring the order-entry renderer is reported, and the cell then
         // falls through to the ordinary styling below.
         try {
            if (model.getDataModel() == null) {
               canRender = false;
            }

            // Selection wins over the highlighted row, which wins over the cell style.
            if (canRender) {
               if (isSelected) {
                  orderRenderer.setBackground(ThemeColors.SELECTION_BG);
                  orderRenderer.setForeground(ThemeColors.TEXT_COLOR);
               } else if (!doHighlight && row == selectedRow) {
                  orderRenderer.setBackground(SortableTable.SELECTION_BACKGROUND);
                  orderRenderer.setForeground(SortableTable.SELECTION_FOREGROUND);
               } else {
                  orderRenderer.setBackground(cell.getForeground());
                  orderRenderer.setForeground(cell.getBackground());
               }

               orderRenderer.setFont(cell.getFont());
               orderRenderer.setHorizontalAlignment(cell.getFontSize());
               // Returns the order-entry component itself, so the base renderer's component
               // prepared above is not used for this cell.
               return orderRenderer.getTableCellRendererComponent(aTable, value, isSelected, hasFocus, row, column);
            }
         } catch (Throwable t) {
            CVS.util.ErrorReporter.report(t, this.getClass());
         }
      } else if (col.getKind() == OptionColumn.VOLATILITY_COLUMN) {
         String tooltip = model.getVolatilityText(row, isCall);
         renderer.setToolTipText(tooltip);
      } else if (col.getKind() == OptionColumn.VOLATILITY_MINICHART_COLUMN) {
         // A missing strike or missing greeks leaves both series null, and they are still passed
         // to setData.
         ContractCode strike = model.getStrikeAt(row);
         DoubleSlice data = null;
         DoubleSlice custom = null;
         if (strike != null) {
            OptionGreeks greeks = model.getGreeks(strike, isCall);
            if (greeks != null) {
               data = greeks.findSeries(Greek2.VOLATILITY).asSlice();
               custom = greeks.findSeries(Greek2.VOLATILITYCUSTOM).asSlice();
            }
         }

         // The sparkline is fetched from the table and has its data, tooltip, colours and
         // alignment all set here before it is returned for this row.
         SparklineRenderer sparkline = this.table.getMinichartLayout();
         sparkline.setData(data, custom);
         String text = model.getVolatilityText(row, isCall);
         sparkline.setToolTipText(text);
         if (isSelected) {
            sparkline.setBackground(ThemeColors.SELECTION_BG);
            sparkline.setForeground(ThemeColors.TEXT_COLOR);
         } else if (!doHighlight && row == selectedRow) {
            sparkline.setBackground(SortableTable.SELECTION_BACKGROUND);
            sparkline.setForeground(SortableTable.SELECTION_FOREGROUND);
         } else {
            sparkline.setBackground(cell.getForeground());
            sparkline.setForeground(cell.getBackground());
         }

         sparkline.setHorizontalAlignment(cell.getFontSize());
         return sparkline;
      } else if (col.getKind() == OptionColumn.STRIKE_COLUMN && this.table.isTradedStrikes()) {
         Color color = model.getColor(row);
         if (color != null) {
            cell.setForeground(color);
            Color adjusted = ColorUtil.getContrastColor(color, cell.getBackground());
            cell.setBackground(adjusted);
         }
      } else {
         // Resets the tooltip on the renderer component for columns that set none.
         renderer.setToolTipText((String) null);
      }

      // Selected cells keep the colours the base renderer set; only unselected cells get the
      // highlight colours or the cell-style colours.
      if (!isSelected) {
         if (!doHighlight && row == selectedRow) {
            renderer.setBackground(SortableTable.SELECTION_BACKGROUND);
            renderer.setForeground(SortableTable.SELECTION_FOREGROUND);
         } else {
            renderer.setBackground(cell.getForeground());
            renderer.setForeground(cell.getBackground());
         }
      }

      renderer.setFont(cell.getFont());
      renderer.setHorizontalAlignment(cell.getFontSize());
      return renderer;
   }
}
