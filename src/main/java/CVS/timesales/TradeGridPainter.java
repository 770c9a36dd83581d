package CVS.timesales;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.print.PageRenderer;
import CVS.print.Printer;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;

/**
 * Prints a list of trades as a paged grid. Each page has a 20-pixel header showing the time span
 * of its trades, followed by three equal columns of 15-pixel cells that fill top to bottom, one
 * column at a time. countPages must run before any paintPage call, because it sets the per-page
 * cell count that paintGrid uses to find the first trade of a page.
 */
class TradeGridPainter extends LifecycleObject implements PageRenderer {
  private ObjectList trades;
  /**
   * Cells per page, not the number of columns; it stays 0 until countPages runs.
   */
  private int columns;
  private Color highlightColor;
  private Color textColor;
  /**
   * Number of trades to print. It sets the page count and stops painting on the last page.
   */
  private int count;
  private boolean showVolume;

  public TradeGridPainter(ObjectList trades, int count, boolean showVolume) {
    this.trades = trades;
    this.count = count;
    this.showVolume = showVolume;
    this.columns = 0;
    this.textColor = Color.BLACK;
    this.highlightColor = new Color(184, 184, 184);
  }

  @Override
  public void release() {
    // Skips super.release when isReleased2 already reports true.
    if (this.isReleased2()) {
      return;
    }
    super.release();
  }

  public void print() {
    Printer.getInstance().printDefault(this, Printer.portrait);
  }

  @Override
  public int countPages(Graphics graphics, int width, int height) {
    // Cells per page are three columns of (height - 20) / 15 rows. For example, height 800 gives 3
    // * 780 / 15 = 156 cells, or 52 per column. 400 trades then need 399 / 156 + 1 = 3 pages, and
    // zero trades still give one page.
    this.columns = 3 * (height - 20 - 0) / 15;
    int pages = (this.count - 1) / this.columns + 1;
    return pages;
  }

  @Override
  public void paintPage(Graphics graphics, int width, int height, int page) {
    this.paintGrid(graphics, width, height, page);
  }

  private void paintGrid(Graphics graphics, int width, int height, int page) {
    int firstIndex = page * this.columns;
    int columnWidth = (width - 0) / 3;
    graphics.setColor(Color.BLACK);
    FontMetrics fontMetrics = graphics.getFontMetrics();
    // Shift binds more loosely than minus, so this is (20 - font height) / 2, which centres the
    // header text in the 20-pixel band. A 14-pixel font gives 3.
    int textY = 20 - fontMetrics.getHeight() >> 1;
    HighLowConfig first = null;
    HighLowConfig last = null;

    int i1;
    // Finds the first and last trade on the page for the header range, stopping at the first null.
    for(i1 = 0; i1 < this.columns; ++i1) {
      HighLowConfig cell = (HighLowConfig)this.trades.get(i1 + firstIndex);
      if (cell == null) {
        break;
      }

      if (first == null) {
        first = cell;
      }

      last = cell;
    }

    if (first != null && last != null) {
      StringBuffer buffer = new StringBuffer();
      buffer.append(first.getTimestamp().toString());
      buffer.append(" - ");
      buffer.append(last.getTimestamp().toString());
      graphics.drawString(buffer.toString(), 0, textY + fontMetrics.getAscent());
    }

    graphics.drawLine(0, 20, width, 20);
    graphics.translate(0, 20);

    // Rows per column; 156 cells per page give 52.
    int gridHeight = this.columns / 3;
    int i5;

    for(i5 = 0; i5 < this.columns && i5 + firstIndex < this.count; ++i5) {
      HighLowConfig cell = (HighLowConfig)this.trades.get(i5 + firstIndex);
      if (cell == null) {
        break;
      }

      // Column-major placement: with 52 rows, page cell 53 goes to column 1, row 1, drawn at x =
      // columnWidth and y = 15.
      int row = i5 % gridHeight;
      this.paintTrade(graphics, i5 / gridHeight * (columnWidth + 0), row * 15, columnWidth, 15, cell);
    }

    // Vertical rules at x = 0, at one and two column widths, and at the right edge, all running
    // down the grid below the header.
    graphics.drawLine(0, 0, 0, height - 20 - 0);

    for(i5 = 0; i5 < 2; ++i5) {
      i1 = (i5 + 1) * (columnWidth + 0) - 0;
      graphics.drawLine(i1, 0, i1, height - 20 - 0);
    }

    graphics.drawLine(width, 0, width, height - 20 - 0);
    graphics.translate(0, -20);
    graphics.setColor(Color.BLACK);
    graphics.drawLine(0, height - 0, width, height - 0);
  }

  private void paintTrade(Graphics graphics, int x, int y, int width, int height, HighLowConfig cell) {
    graphics.translate(x, y);
    if (cell.getMode().equals(HighLowConfig.HIGHLIGHTED)) {
      // The grey fill starts 3 pixels below the cell top and keeps the full cell height.
      int fy = 1 + 2;
      graphics.setColor(this.highlightColor);
      graphics.fillRect(0, fy, width, height);
    }

    String timeText = cell.getTimeText();
    String value;
    // Volume is put in front of the price only when volume display is on and the volume is not
    // zero.
    if (!this.showVolume || cell.getVolume() == 0L) {
      value = cell.getValueText();
    } else {
      value = cell.getVolumeText() + " " + cell.getValueText();
    }

    graphics.setColor(this.textColor);
    // Both strings use the bottom of the cell as their baseline. The value is right-aligned 5
    // pixels from the cell's right edge.
    graphics.drawString(timeText, 5, height);
    graphics.drawString(value, width - 5 - graphics.getFontMetrics().stringWidth(value), height);
    graphics.translate(-x, -y);
  }
}
