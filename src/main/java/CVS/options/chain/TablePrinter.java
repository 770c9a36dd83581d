/*
 * Prints the option-chain table as pages of fixed 17-pixel lines: a title with the contract symbol
 * and settings, a shaded header row, then as many bordered data rows as fit. countPages must run
 * before paintPage, because it sets rows and nPages, which the row-range helpers read. Each cell
 * is the page width divided evenly among the columns, with its text centered.
 */
package CVS.options.chain;

import CVS.LifecycleObject;
import CVS.ComponentsV2.FontFamily;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.print.PageRenderer;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

/**
 * Prints the option chain table page by page.
 */
class TablePrinter
    extends LifecycleObject
    implements PageRenderer
{
private OptionChainTable table;
private int columns;

/**
 * Number of table rows that fit on one page.
 */
private int rows;
/**
 * Page count from the last countPages call. lastRowOf treats any index at or beyond it as out of
 * range.
 */
private int nPages;

private Font boldFont;
private Color colorA, colorB;

private Color plainColor;
private Font plainFont;
private Color titleColor;

public
TablePrinter(OptionChainTable table)
{
  this.table = table;
  columns = table.getColumnCount();

  // Select fonts
  plainFont = FontFactory.getFontByFamily(FontFamily.FAMILY_ARIAL, 9.0f, FontStyle.STYLE_PLAIN);
  boldFont = FontFactory.getFontByFamily(FontFamily.FAMILY_ARIAL, 9.0f, FontStyle.STYLE_BOLD);

  // Select colors
  plainColor = Color.BLACK;
  titleColor = Color.BLACK;
  // Header cells are filled light gray, and data cell borders are drawn dark gray.
  colorA = new Color(210, 210, 210);
  colorB = Color.DARK_GRAY;
}

@Override
public
void release()
{
  super.release();
}

////////////////////////////////////////////////////////////////////////
// PageRenderer Interface
////////////////////////////////////////////////////////////////////////

/**
 * Counts the pages this table printer should handle.
 */
@Override
public
int countPages(Graphics g, int pageW, int pageH)
{
  final int DY = 17;
  pageH -= DY;    // leave room for title
  pageH -= DY;    // leave room for headers
  int rowCount = table.getTableModel().getRowCount();

  // Two 17-pixel lines are reserved. A 200-pixel page leaves 166, so 9 rows fit, and 20 rows need
  // 19 / 9 + 1 = 3 pages. With no rows, integer division gives 0 and one page is still reported.
  rows = pageH / DY;
  nPages = (rowCount - 1) / rows + 1;

  return nPages;
}

/**
 * Paints one page.
 */
@Override
public
void paintPage(Graphics g, int listW, int listH, int pageIdx)
{
  final int DY = 17;
  int y = 0;
  int x = 0;

  drawTitle(g, x, y, listW, DY);
  y += DY;
  drawColumnHeaders(g, x, y, listW, DY);
  y += DY;

  int x2 = x;
  // With 9 rows per page and 20 rows in total, page 2 covers rows 18 and 19.
  int c1 = firstRowOf(pageIdx);  // starting row
  int c2 = lastRowOf(pageIdx);  // ending row for this page

  for (int r = c1; r <= c2; r++) {
    drawRow(g, x2, y, listW, DY, r);
    y += DY;
  }
}

////////////////////////////////////////////////////////////////////////
// HELPERS
////////////////////////////////////////////////////////////////////////

private
void drawTitle(Graphics g, int x, int y, int listW, int dy)
{
  String title = table.getContract().getInstrument().getSymbol() + " " + table.getSettings().toString();

  drawText(g, x, y, listW, dy, titleColor, boldFont, title);
}

private
void drawColumnHeaders(Graphics g, int x, int y, int listW, int dy)
{
  String str;
  // Column width is rounded, so 500 / 6 gives 83. Each cell starts at i * dx from the page's left
  // edge.
  int dx = Math.round((float) listW / columns);

  for (int i = 0; i < columns; i++) {
    g.setColor(colorA);

    g.fill3DRect(i * dx, y, dx, dy, true);

    str = table.getColumnName(i);
    drawText(g, i * dx, y - 1, dx, dy, plainColor, plainFont, str);
  }
}

/**
 * Draws one table row.
 */
private
void drawRow(Graphics g, int x, int y, int listW, int dy, int row)
{
  String str;
  int dx = Math.round((float) listW / columns);

  for (int i = 0; i < columns; i++) {
    g.setColor(colorB);

    // Cell border
    g.drawRect(i * dx, y, dx, dy);

    // Cell values are cast to String, and a null value prints as empty.
    str = (String) table.getTableModel().getValueAt(row, i);

    drawText(g, i * dx, y - 1, dx, dy, plainColor, plainFont, (str == null)
        ? ""
        : str);
  }
}

private
int firstRowOf(int pageIdx)
{
  return pageIdx * rows;
}

private
int lastRowOf(int pageIdx)
{
  if (pageIdx < nPages) {
    // Clamped to the last row. With an empty model this is -1, so paintPage draws no data rows.
    return Math.min((pageIdx + 1) * rows - 1, table.getTableModel().getRowCount() - 1);
  }
  return 0;
}

private
void drawText(Graphics g, int x, int y, int w, int h, Color c, Font f, String text)
{
  FontMetrics m = g.getFontMetrics(f);
  int dx = m.stringWidth(text);
  int dy = m.getHeight();

  g.setColor(c);
  g.setFont(f);
  // Subtraction binds before the shift, so the text is centered. Width 100 and text 40 give an
  // offset of 30, and height 17 with text height 11 puts the baseline 14 below y.
  g.drawString(text, x + (w - dx >> 1), y + (h + dy >> 1));
}


}
