/*
 * Base for items laid out on a printed column; subclasses set width, height and type, and paint
 * themselves at the position given through setPosition.
 */
package CVS.contract;

import java.awt.Graphics;
import java.awt.Point;

abstract class PrintElement {
  protected Point position;
  protected int width;
  protected int height;
  protected RowType type;

  PrintElement(SymbolPrintable parent) {
  }

  public abstract void paint(Graphics g);

  public int getHeight() {
    return height;
  }

  public RowType getType() {
    return type;
  }

  public void setPosition(Point topLeft) {
    position = topLeft;
  }

}
