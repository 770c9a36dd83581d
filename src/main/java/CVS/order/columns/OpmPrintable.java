package CVS.order.columns;

import CVS.LifecycleObject;
import CVS.colors.OrdersAndPositionsMonitorSettings;
import CVS.deviations.table.OrderTableModel;
import CVS.print.PageRenderer;
import CVS.q.u.v.opm.OpmModel;
import CVS.util.ErrorReporter;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

/**
 * Prints the rows of the orders and positions monitor as a table: a title line, the column
 * headers, then one line a row, with columns sized to their widest text and scaled down to the page
 * width. countPages must run before paintPage, because it takes the snapshot and the measures that
 * paintPage uses.
 */
public class OpmPrintable extends LifecycleObject implements PageRenderer {

   private OpmModel model;
   private OrdersAndPositionsMonitorSettings settings;
   private final String title;

   private String[] headers = new String[0];
   private String[][] rows = new String[0][];
   private int[] widths = new int[0];

   private Font font;
   private Font boldFont;
   private int lineHeight;
   private int rowsPerPage;

   public OpmPrintable(OpmModel model, OrdersAndPositionsMonitorSettings settings, String title) {
      this.model = model;
      this.settings = settings;
      this.title = title;
   }

   @Override
   public void release() {
      if (isReleased2())
         return;
      super.release();
      model = null;
      settings = null;
   }

   @Override
   public int countPages(Graphics g, int pageWidth, int pageHeight) {
      try {
         takeSnapshot();

         font = settings.getFont(null);
         boldFont = font.deriveFont(Font.BOLD);
         FontMetrics fm = g.getFontMetrics(font);
         FontMetrics bfm = g.getFontMetrics(boldFont);
         lineHeight = Math.max(fm.getHeight(), bfm.getHeight());

         // Each column is as wide as its widest text plus a gap; when all of them do not fit the
         // page they are scaled down together.
         int gap = fm.charWidth(' ') * 2;
         int total = 0;
         widths = new int[headers.length];
         for (int c = 0; c < headers.length; c++) {
            int w = bfm.stringWidth(headers[c]);
            for (String[] row : rows)
               w = Math.max(w, fm.stringWidth(row[c]));
            widths[c] = w + gap;
            total += widths[c];
         }
         if (total > pageWidth && total > 0) {
            for (int c = 0; c < widths.length; c++)
               widths[c] = widths[c] * pageWidth / total;
         }

         // Every page repeats the title and header lines above its rows.
         rowsPerPage = Math.max(1, pageHeight / lineHeight - 2);
         return Math.max(1, (rows.length + rowsPerPage - 1) / rowsPerPage);
      }
      catch (Throwable th) {
         // On any failure the page count becomes 0, so nothing is printed.
         ErrorReporter.report(th, getClass(), "OPM printable - count pages");
      }
      return 0;
   }

   private void takeSnapshot() {
      OrderTableModel table = model.getUpdates();
      int columnCount = table.getColumnCount();
      int rowCount = table.getRowCount();

      headers = new String[columnCount];
      for (int c = 0; c < columnCount; c++)
         headers[c] = text(table.getColumnName(c));

      rows = new String[rowCount][];
      for (int r = 0; r < rowCount; r++) {
         rows[r] = new String[columnCount];
         for (int c = 0; c < columnCount; c++)
            rows[r][c] = text(table.getValueAt(r, c));
      }
   }

   private static String text(Object value) {
      return value == null ? "" : value.toString();
   }

   @Override
   public void paintPage(Graphics g, int pageWidth, int pageHeight, int pageIdx) {
      try {
         g.setColor(Color.BLACK);
         int y = lineHeight;

         g.setFont(boldFont);
         if (title != null)
            g.drawString(title, 0, y);
         y += lineHeight;
         paintLine(g, headers, y);

         g.setFont(font);
         int first = pageIdx * rowsPerPage;
         int last = Math.min(rows.length, first + rowsPerPage);
         for (int r = first; r < last; r++) {
            y += lineHeight;
            paintLine(g, rows[r], y);
         }
      }
      catch (Throwable th) {
         ErrorReporter.report(th, getClass(), "OPM printable - paint page " + pageIdx);
      }
   }

   private void paintLine(Graphics g, String[] cells, int y) {
      int x = 0;
      for (int c = 0; c < cells.length && c < widths.length; c++) {
         // Text that does not fit its column is clipped at the column edge.
         Graphics cell = g.create(x, y - lineHeight, widths[c], lineHeight + lineHeight / 2);
         cell.drawString(cells[c], 0, lineHeight);
         cell.dispose();
         x += widths[c];
      }
   }
}
