/*
 * Lays symbol rows and group titles onto a growing list of PrintColumn objects, one per printed
 * page. Each element is created at columnWidth, which is half the page height minus one.
 * findColumn reuses the last column while that column can still fit the element, and otherwise
 * appends a new column. Titles go into a column through its separator path, and rows go in through
 * its plain add.
 */
package CVS.contract;

import CVS.collections.ObjectList;

import java.awt.Graphics;

class PrintPage {
  final SymbolPrintable printer;

  private ObjectList rows; // each 'row' is a page sized PrintColumn
  private int pageWidth;
  private int pageHeight;
  private int columnWidth;
  private Graphics graphics;

  public PrintPage(SymbolPrintable parent, int width, int height,
      Graphics imaging) {
    printer = parent;

    rows = new ObjectList(1);
    pageWidth = width;
    pageHeight = height;
    columnWidth = pageHeight / 2 - 1;
    graphics = imaging;
  }

  public void clear() {
    for (int i = 0; i < rows.size(); i++) {
      PrintColumn p = (PrintColumn) rows.get(i);
      p.clear();
    }
    rows.release();
  }

  public void addTitle(String name) {
    TitleLabel title = new TitleLabel(printer, columnWidth, name, graphics);
    PrintColumn column = findColumn(title);
    column.remove(title);
  }

  public void addRow(String symbol, String name, int symbolWidth) {
    int w = graphics.getFontMetrics().stringWidth(symbol);
    // The symbol column is widened to at least this symbol's own width; for example, it becomes 50
    // when maxWidth is 42 and the symbol measures 50.
    if (w > symbolWidth)
      symbolWidth = w;
    WrappedTextLabel t;

    t = new WrappedTextLabel(printer, columnWidth, symbolWidth, symbol, name,
        graphics);

    PrintColumn column = findColumn(t);
    column.add(t);
  }

  public PrintColumn getColumn(int index) {
    return (PrintColumn) rows.get(index);
  }

  public int getColumnCount() {
    return rows.size();
  }

  private PrintColumn findColumn(PrintElement e) {
    // find column that can fit given element
    PrintColumn column = (PrintColumn) rows.last();
    if (rows.size() == 0 || !column.canFit(e)) {
      rows.add(new PrintColumn(printer, pageWidth, pageHeight, graphics));
      column = (PrintColumn) rows.last();
    }

    return column;
  }
}
