/*
 * Lays the table model's rows onto printed pages as fixed-size bordered cells, 20 rows per page
 * under the header row. countPages sizes the job, and paintPage draws one page through drawPage.
 * drawPage walks every column over the page's rows, giving a Full Name column a wider cell and
 * shifting the columns after it to the right.
 */
package CVS.blocktrades;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.LifecycleObject;
import CVS.print.PageRenderer;

import java.awt.Color;
import java.awt.Graphics;

/**
 * Prints the rows of a {@link ContractTableModel} page by page, each page starting with a
 * light gray header row.
 */
public class BlockTradeRowPainter extends LifecycleObject implements PageRenderer {

  /**
   * Cell geometry in pixels: rows are 20 high, columns 60 wide, and text sits on a baseline 15
   * below a cell's top and 5 in from its left.
   */
  private int rowHeight = 20;

  private int columnWidth = 60;

  private int textOffset = 15;

  private ContractTableModel table;

  private int rowsPerPage = 20;

  public BlockTradeRowPainter(ContractTableModel _table) {
    table = _table;
  }

  @Override
  public int countPages(Graphics graphics, int imageableWidth, int imageableHeight) {
    // For example, 45 rows give 3 pages and 40 rows give 2 pages. 0 rows still give 1.
    return Math.max(1, (table.getRowCount() + rowsPerPage - 1) / rowsPerPage);
  }

  @Override
  public void paintPage(Graphics graphics, int imageableWidth, int imageableHeight, 
      int pageIndex) {
    drawPage(table, pageIndex, graphics);

  }

  private void drawCell(
      final String val,
      final int xPos,
      final int yPos,
      final int columnWidth,
      final int rowHeight,
      Graphics g) {
    String toPrint = val;
    // Each value cell sets an 8-point plain font. Header cells set no font of their own and use
    // whatever the graphics holds, here the font left by the value cell drawn just before.
    g.setFont(FontFactory.deriveFontBySize(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN), 8f));
    g.drawRect(xPos, yPos, columnWidth, rowHeight);
    // Cells whose text is N/A keep their border but stay blank.
    if (!toPrint.equals("N/A")) g.drawString(toPrint, xPos + 5, yPos + textOffset);

  }

  private void drawPage(final ContractTableModel table, int pageIndex, Graphics graphics) {

    int index = 0;
    int fullNameOffset = 0;

    // -------------------------------------------------------------------------------------
    // DRAW VALUE CELLS
    for (int counter = 0; counter < table.getTable().getColumnCount(); counter++) {
      // Counts the rows on this page, capping the page's end at the row count: with 45 rows, page
      // 2 draws min(60, 45) - 40 = 5 rows. Values start at y = 20 because the header row occupies
      // y = 0.
      for (int row = 0; row < Math.min(pageIndex * rowsPerPage + rowsPerPage,
              table.getRowCount()) - pageIndex * rowsPerPage; row++) {
        if (table.getTable().getColumn(counter).getHeaderValue().
            equals("Full Name")) {
          // For example, Full Name as column 1 is drawn at x 60 and 2 * 60 + 30 = 150 wide, ending
          // at 210; column 2 then sits at (2 + 1) * 60 + 30 = 210.
          fullNameOffset = 30;
          drawCell(
              table.getValueAt(row + pageIndex * 20, counter).toString(),
              counter * columnWidth,
              (row + 1) * rowHeight,
              columnWidth * 2 + fullNameOffset,
              rowHeight,
              graphics);

          drawHeaderCell(
              table.getTable().getColumn(counter).getHeaderValue().toString(),
              counter * columnWidth,
              0,
              columnWidth * 2 + fullNameOffset,
              rowHeight,
              graphics);

          // From here on, index moves every later column one column width right, on top of the
          // 30-pixel offset; columns before Full Name stay at counter * 60.
          index = 1;
        } else {
          drawCell(
              table.getValueAt(row + pageIndex * 20, counter).toString(),
              (counter + index) * columnWidth + fullNameOffset,
              (row + 1) * rowHeight,
              columnWidth,
              rowHeight,
              graphics);

          drawHeaderCell(
              table.getTable().getColumn(counter).getHeaderValue().toString(),
              (counter + index) * columnWidth + fullNameOffset,
              0,
              columnWidth,
              rowHeight,
              graphics);

        } // end else
      } // end for

    }

    // when the FullName column is displayed, it's width will be about 2 columns, the other
    // columns have to shift
    // one column in return
  }

  private void drawHeaderCell(
      final String val,
      final int xPos,
      final int yPos,
      final int columnWidth,
      final int rowHeight,
      Graphics g) {

    String columnLabel = val;

    // Fills with gray, then switches back to black so the outline, the label and any cell drawn
    // next are black.
    g.setColor(Color.LIGHT_GRAY);
    g.fillRect(xPos, yPos, columnWidth, rowHeight);
    g.setColor(Color.black);
    g.drawRect(xPos, yPos, columnWidth, rowHeight);
    g.drawString(columnLabel, xPos + 5, yPos + textOffset);

  }

}
