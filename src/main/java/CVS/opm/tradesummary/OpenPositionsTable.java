/*
 * Sortable table for the open positions, drawn by a single SummaryCellRenderer, with row and cell
 * selection turned off. It listens to its own sort records. When they change, onRecord turns the
 * first slot's column and direction into a ColumnComparator and gives it to the
 * OpenPositionsModel, which rebuilds its rows in that order.
 */
package CVS.opm.tradesummary;

import CVS.ComponentsV2.ColumnSlot;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.SortOrder3;
import CVS.ComponentsV2.SortableTable;
import CVS.ComponentsV2.ThemeColors;
import CVS.ComponentsV2.listener.RecordListener;
import CVS.util.ErrorReporter;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.ListSelectionModel;
import javax.swing.table.TableCellRenderer;

class OpenPositionsTable
    extends SortableTable
    implements RecordListener
{

      private SummaryCellRenderer renderer;

      private OpenPositionsTableModel tableModel;

      public OpenPositionsTable(OpenPositionsTableModel tableModel)
      {
            super(tableModel, tableModel.getColumnModel());
            this.tableModel = tableModel;
            FontMetrics metrics = FallbackFont.getMetrics(
                FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
            // The row height is the default plain font's height plus 5 pixels, but at least 20; a
            // 13-pixel font gives 20 and a 17-pixel font gives 22.
            setRowHeight(Math.max(metrics.getHeight() + 5, 20));

            this.getSelectionModel().setSelectionMode(
                ListSelectionModel.SINGLE_SELECTION);
            this.setRowSelectionAllowed(false);
            this.setCellSelectionEnabled(false);
            renderer = new SummaryCellRenderer(tableModel);
            setGridColor(ThemeColors.computeGridColor(Color.WHITE));
            setSlotCount(1);
            // Sort changes arrive in onRecord through this registration; dispose removes it.
            this.addListener(this);
      }

      @Override
      public void dispose()
      {
            if (isDisposed()) {
                  return;
                }
            removeListener(this);
            renderer.release();
            // Only the reference is dropped; the pane releases the table model itself.
            this.tableModel = null;
            super.dispose();
      }

      @Override
      public TableCellRenderer getCellRenderer(int row, int column)
      {
            // Every cell uses this one renderer, which setColors and setFont configure.
            return renderer;
      }

      @Override
      public void onRecord(SortableTable table)
      {
            try {
                String slotColumn = table.getSlotColumn(ColumnSlot.FIRST);
                // No sorted column here, or an unsorted direction below, returns the model to
                // contract order.
                if (slotColumn == null) {
                    tableModel.getModel().
                        setSortOrder((ColumnComparator) null);
                    return;
                }
                SortOrder3 slotOrder = table.getSlotOrder(ColumnSlot.FIRST);
                if (slotOrder.equals(
                    SortOrder3.UNSORTED)) {
                    tableModel.getModel().
                        setSortOrder((ColumnComparator) null);
                    return;
                }

                ColumnComparator comparator =
                    new ColumnComparator(slotColumn, slotOrder);
                // setSortOrder rebuilds the model's rows on this thread before returning.
                tableModel.getModel().setSortOrder(comparator);

            } catch (Throwable e) {
                ErrorReporter.report(e, getClass(),
                        "Trades Summary - sort direction changed");
            }
      }

      public void setColors(Color oddRowColor, Color evenRowColor,
                      Color textColor, Color gridColor)
      {
            renderer.setEvenRowColor(evenRowColor);
            renderer.setOddRowColor(oddRowColor);
            renderer.setTextColor(textColor);
            setGridColor(gridColor);
      }

      @Override
      public void setFont(Font font)
      {
            super.setFont(font);
            // renderer is null until the constructor creates it.
            if (renderer == null) {
                return;
            }
            renderer.setPlainFont(font);
      }

}
