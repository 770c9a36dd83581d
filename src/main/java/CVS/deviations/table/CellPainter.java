package CVS.deviations.table;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;

import CVS.order.columns.OrderColumn;

/**
 * Paints the contents of a cell for OrderTableCellRenderer. The renderer
 * picks the painter to use for each column.
 */
public interface CellPainter {
  /**
   * Called each time the renderer renders, before the cell is painted.
   *
   * @param column     The column we're being asked to render
   * @param value      The value which occupies the cell
   * @param background The color of the background being used by the renderer
   * @param foreground The color used for text
   * @param font       The font used for rendering
   * @param metrics    The fontmetrics for the supplied font
   * @param cellSize   The area of the cell
   * @param padding    The insets of the renderer
   */
  void prepare (OrderColumn column, Object value,
                Color background, Color foreground,
                Font font, FontMetrics metrics,
                Rectangle cellSize, Insets padding);

  /**
   * Called when the renderer paints itself.
   *
   * @param graphics The graphics context we're drawing to
   */
  void paint (Graphics graphics);
}
