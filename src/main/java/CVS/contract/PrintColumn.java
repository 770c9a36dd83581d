/*
 * Splits one printed page into two PageLayout halves and places each element into the first half
 * that has room. Each half is sized height / 2 - 1, so a height of 600 gives 299 for each. draw
 * paints a light gray divider at x / 2, then paints both halves in black.
 */
package CVS.contract;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;

class PrintColumn {
  private PageLayout left;
  private PageLayout right;

  final SymbolPrintable printer;

  public PrintColumn(SymbolPrintable parent, int width, int height,
      Graphics graphics) {
    printer = parent;

    left = new PageLayout(this, width, height / 2 - 1, new Point(0, 0),
        graphics);
    right = new PageLayout(this, width, height / 2 - 1, new Point(height / 2 + 2,
        0), graphics);
  }

  public void clear() {
    left.clear();
    right.clear();
  }

  public void add(PrintElement e) {
    // try left, then right; if neither fits, the element is dropped
    if (left.fitsOnPage(e))
      left.addItem(e);
    else if (right.fitsOnPage(e))
      right.addItem(e);
  }

  public void remove(PrintElement e) {
    // Uses the same left-then-right order as add, but places the element through addWithSeparator.
    if (left.fitsOnPage(e))
      left.addWithSeparator(e);
    else if (right.fitsOnPage(e))
      right.addWithSeparator(e);
  }

  public boolean canFit(PrintElement e) {
    // Only the right half decides whether the column takes more elements, so a new column is
    // started once the right half is full.
    return right.fitsOnPage(e);
  }

  public void draw(Graphics graphics, int x, int y) {
    graphics.setColor(Color.LIGHT_GRAY);
    graphics.drawLine(x / 2, 1, x / 2, y - 1);
    graphics.setColor(Color.BLACK);

    left.paint(graphics);
    right.paint(graphics);
  }

}
