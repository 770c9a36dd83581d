/*
 * Displays hit history rows in a sortable table that cannot reorder its columns, with a row height
 * taken from the font, and draws hits without an order number in grey.
 */
package CVS.conditionalorders;

import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.SortableTable;
import CVS.ComponentsV2.model.TableModelBase;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.util.Objects;

import javax.swing.table.TableCellRenderer;

class HitHistoryTable extends SortableTable {

    private Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        private FontMetrics metrics = FallbackFont.getMetrics(font);

        final HitHistoryDialog owner;

        public HitHistoryTable(HitHistoryDialog owner, TableModelBase tableModel) {
            super(tableModel);
            this.owner = Objects.requireNonNull(owner);
            getTableHeader().setReorderingAllowed(false);
            setFont(font);
            // Rows are the font line height plus 4 pixels tall, so text is not clipped.
            setRowHeight(metrics.getHeight() + 4);
            getTableHeader().setFont(font);
        }

        @Override
        public TableCellRenderer getCellRenderer(int row, int column) {
            Color color;
            // Looks the hit up by row index in the list's view and sets the whole table's
            // foreground just before returning the renderer. The cell is drawn grey (110, 110,
            // 110) when getOrderNumber is null, the Canceled case, and black otherwise. A null hit
            // leaves the previous colour in place.
            HitDescriptor hitDescriptor = (HitDescriptor) owner.hitHistory.getView().get(row);
            if (hitDescriptor != null) {
                if (hitDescriptor.getOrderNumber() == null) {
                    color = new Color(110, 110, 110);
                    owner.table.setForeground(color);
                } else {
                    owner.table.setForeground(Color.BLACK);
                }
            }

            return super.getCellRenderer(row, column);
        }
}
