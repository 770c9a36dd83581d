/*
 * Holds a panel's bounds, shown flag, light grey background and a list of row markers. Rows are
 * added and cleared through addRow and clearRows, and release frees the row list before the base
 * object.
 */
package CVS.chart;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;

import java.awt.Color;
import java.awt.Rectangle;

class ChartInfoPanel extends LifecycleObject {
  private Rectangle bounds;
  private boolean shown;
  private Color background;
  private ObjectList rows;

  public ChartInfoPanel() {
    bounds = new Rectangle();
    shown = false;
    background = new Color(221, 221, 221);
    rows = new ObjectList(5);
  }

  @Override
  public void release() {
    if (isReleased2()) {
      return;
    }
    rows.release();
    super.release();
  }

  public void setBounds(int x, int y, int width, int height)
  {
    bounds.setBounds(x, y, width, height);
  }

  public void setShown(boolean shown)
  {
    this.shown = shown;
  }

  public void addRow(Marker row)
  {
    rows.add(row);
  }

  public void clearRows()
  {
    rows.clear();
  }
}
