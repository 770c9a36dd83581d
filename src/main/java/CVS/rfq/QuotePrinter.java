/*
 * Prints the RFQ table as pages of fixed-size cells, twenty rows per page under a grey header row,
 * with every column 60 pixels wide. The print framework asks countPages for the page count and
 * then calls paintPage for each page, which passes the table model, the page index and the
 * graphics to drawPage. drawPage walks columns and then rows, placing each cell at its column
 * times the width and its row times the height.
 */
package CVS.rfq;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.LifecycleObject;
import CVS.print.PageRenderer;

import java.awt.Color;
import java.awt.Graphics;

public class QuotePrinter extends LifecycleObject implements PageRenderer
{
  /**
   * Cell geometry in pixels; textOffset is how far the text baseline sits below a cell's top edge.
   */
  private int rowHeight = 20;
  private int columnWidth = 60;
  private int textOffset = 15;
  private RfqTableModel table;
  /**
   * Page size in rows; countPages divides by it.
   */
  private int rowsPerPage = 20;

  public QuotePrinter(RfqTableModel qt)
  {
    table = qt;
  }

  @Override
  public int countPages(Graphics g, int width, int height)
  {
    // For example, 45 rows give 44 / 20 + 1 = 3 pages and 40 rows 2; with no rows, one page.
    return (table.getRowCount() - 1) / rowsPerPage + 1;
  }

  @Override
  public void paintPage(Graphics g, int width, int height, int page)
  {
    drawPage(table, page, g);
  }

  /**
   * The border is drawn for every cell, but text that is exactly "N/A" or "0" is left out, so
   * those cells print empty.
   */
  private void drawCell(String text, int x, int y, int width, int height, Graphics g)
  {
    g.setFont(FontFactory.deriveFontBySize(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN), 8f));
    g.drawRect(x, y, width, height);
    if (!(text.equals("N/A")) && !(text.equals("0")))
      g.drawString(text, x + 5, y + textOffset);
  }

  private void drawPage(RfqTableModel q, int pageNumber, Graphics g)
  {
    for (int j = 0; j < q.getColumnModel().getColumnCount(); j++)
    {
      // Rows on this page: for 45 rows on page 2, min(60, 45) - 40 = 5, so rows 40 to 44 print at
      // y = 20 to 100, below the header at y = 0.
      for (int i = 0; i < (Math.min((pageNumber * rowsPerPage + rowsPerPage), q.getRowCount()) - pageNumber * rowsPerPage); i++)
      {
        // A null value prints as a blank cell instead of failing on toString.
        if (q.getValueAt(i + pageNumber * 20, j) == null)
        {
          drawCell(" ", j * columnWidth, (i + 1) * rowHeight, columnWidth, rowHeight, g);
        } else
        {
          drawCell(q.getValueAt(i + pageNumber * 20, j).toString(),
              j * columnWidth, (i + 1) * rowHeight, columnWidth, rowHeight, g);
        }
        drawHeaderCell(q.getColumnModel().getColumn(j).getHeaderValue().toString(),
            j * columnWidth, 0, columnWidth, rowHeight, g);
      }
    }
  }

  /**
   * Fills grey first, then draws the border and label in black, which leaves black set for the
   * cells drawn after it.
   */
  private void drawHeaderCell(String text, int x, int y, int width, int height, Graphics g)
  {
    g.setColor(Color.LIGHT_GRAY);
    g.fillRect(x, y, width, height);
    g.setColor(Color.black);
    g.drawRect(x, y, width, height);
    g.drawString(text, x + 5, y + textOffset);
  }
}
