package CVS.ui.options;

import CVS.ComponentsV2.UiProperties;
import CVS.collections.DoubleList;
import CVS.collections.DoubleSlice;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JTable;
import javax.swing.plaf.UIResource;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * A renderer that displays sparklines simulating mini line charts. The line
 * renderer is used into tables.
 *
 */
public class SparklineRenderer extends DefaultTableCellRenderer {

  /**
   * Defaults to 80 x 18 px until the setters change it.
   */
  private Rectangle bounds;
  private DoubleList primarySeries = new DoubleList(80);
  private DoubleList secondarySeries = new DoubleList(80);
  /**
   * Start at the extremes so the first value sets both. With no data they stay there.
   */
  private double minValue = Double.MAX_VALUE;
  private double maxValue = Double.NEGATIVE_INFINITY;
  /**
   * Only the last 50 values are drawn unless changed.
   */
  private int visiblePoints = 50;
  private boolean disposed;

  public SparklineRenderer() {
    bounds = new Rectangle(0, 0, 80, 18);
    disposed = false;
  }

  public void dispose() {
    if (disposed) {
      return;
    }
    disposed = true;
    primarySeries.close();
    secondarySeries.close();
  }

  void setBoundsX(int xx) {
    bounds.x = xx;
  }

  void setBoundsY(int yy) {
    bounds.y = yy;
  }

  void setBoundsWidth(int w) {
    bounds.width = w;
  }

  /**
   * sets the bounds height
   *
   * @param h the height
   */
  public void setBoundsHeight(int h) {
    bounds.height = h;
  }

  /**
   * Returns the live rectangle, so callers changing it move the drawing.
   */
  @Override
  public Rectangle getBounds() {
    return bounds;
  }

  /**
   * paints the component
   *
   * @param graphics the graphic to draw on
   */
  @Override
  public void paintComponent(Graphics graphics) {
    super.paintComponent(graphics);
    drawSeries(graphics);
  }

  /**
   * draws the series
   *
   * @param graphics the graphic to draw
   */
  public void drawSeries(Graphics graphics) {
    // Each point advances 2 px. y is scaled so minValue sits at the bottom and maxValue at the top
    // of height - 4 px. For example, height 18 gives 14 px; with min 10 and max 20, the value 15
    // maps to 14 - 7 = 7.
    DoubleList s = primarySeries;
    if (s == null || s.size() == 0) {
      return;
    }

    graphics.setColor(getForeground());
    int originX = bounds.x + 2;
    int originY = bounds.y + 3;
    int pixelSize = 2;
    int plotHeight = bounds.height - 4;
    // A flat series gives spread 0, so 0/0 is NaN, which rounds to 0 and draws along the bottom.
    double spread = maxValue - minValue;
    int firstIdx = 0;
    if (s.size() - visiblePoints > 0) {
      firstIdx = s.size() - visiblePoints;
    }

    double dFirstVal = s.get(firstIdx);

    if (Double.isNaN(dFirstVal)) {
      return;
    }

    int fifrsVal = plotHeight - (int)Math.round(plotHeight * (dFirstVal - minValue) / spread);

    // A vertical tick from the first point down to the baseline marks the start.
    graphics.drawLine(originX, originY - pixelSize + fifrsVal, originX, originY - pixelSize + plotHeight);
    int oldVal = fifrsVal; //store the old value to draw a line between the old one and the new one

    graphics.setColor(getForeground());
    int cpt = 1;
    for (int i = firstIdx + 1; i < s.size(); i++) {
      Double o = s.get(i);

      if (s == null || o == null) {
        break;
      }

      int intVal = plotHeight - (int)Math.round(plotHeight * (o - minValue) / spread);
      graphics.drawLine(originX + cpt * pixelSize - pixelSize, originY - pixelSize + oldVal, originX + cpt * pixelSize,
                        originY - pixelSize + intVal);
      oldVal = intVal;
      cpt++;
    }

    s = secondarySeries;
    // Needs at least two points to draw a line.
    if (s.size() < 2) {
      return;
    }

    cpt = 1;

    graphics.setColor(new Color(240, 15, 40));
    // The start index comes from the primary length so both lines share x positions.
    firstIdx = 0;
    if (primarySeries.size() - visiblePoints > 0) {
      firstIdx = primarySeries.size() - visiblePoints;
    }

    dFirstVal = s.get(firstIdx);

    if (Double.isNaN(dFirstVal)) {
      return;
    }

    fifrsVal = plotHeight - (int)Math.round(plotHeight * (dFirstVal - minValue) / spread);

    graphics.drawLine(originX, originY - pixelSize + fifrsVal, originX, originY - pixelSize + plotHeight);
    oldVal = fifrsVal; //store the old value to draw a line between the old one and the new one
    for (int i = firstIdx + 1; i < s.size(); i++) {
      Double o = s.get(i);
      if (s == null || o == null) {
        break;
      }
      int intVal = plotHeight - (int)Math.round(plotHeight * (o - minValue) / spread);
      graphics.drawLine(originX + cpt * pixelSize - pixelSize, originY - pixelSize + oldVal, originX + cpt * pixelSize,
                        originY - pixelSize + intVal);
      oldVal = intVal;
      cpt++;
    }
  }

  /**
   * sets the sparkline data
   *
   * @param data the data to draw
   * @param bidData the second series to draw
   */
  public void setData(DoubleSlice data, DoubleSlice bidData) {
    // NaN values are dropped, so later points shift left. min and max span both series, so both
    // share one scale. Each slice is copied under its source's lock; a null source leaves that
    // series empty.
    minValue = Double.MAX_VALUE;
    maxValue = Double.NEGATIVE_INFINITY;

    primarySeries.clear();
    if (data != null) {

      Object dataSource = data.getSource();
      if (dataSource != null) {
        synchronized (dataSource) {
          int n = data.size();

          for (int i = 0; i < n; i++) {
            double d = data.get(i);
            if (!Double.isNaN(d)) {
              primarySeries.add(d);
              if (minValue > d) {
                minValue = d;
              }
              if (maxValue < d) {
                maxValue = d;
              }
            }
          }
        }
      }

    }

    secondarySeries.clear();
    if (bidData != null) {
      Object dataSource = bidData.getSource();
      if (dataSource == null) {
        return;
      }
      synchronized (dataSource) {
        int n = bidData.size();

        for (int i = 0; i < n; i++) {
          double d = bidData.get(i);
          if (!Double.isNaN(d)) {
            secondarySeries.add(d);
            if (minValue > d) {
              minValue = d;
            }
            if (maxValue < d) {
              maxValue = d;
            }
          }
        }
      }
    }
  }

  public void setVisiblePoints(int v) {
    visiblePoints = v;
  }

  /**
   * definition of the cell rendering component
   *
   * @param table Table instance
   * @param value current value
   * @param isSelected boolean on selection
   * @param hasFocus boolean on focus
   * @param row int the row number
   * @param column int the col number
   * @return Component that contains the rendered cell for the underlying table
   */
  @Override
  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                                                 int row, int column) {
    // If not shown on screen then don't waste time repainting
    if (table == null) {
      return this;
    }

    // The drop-target cell paints as selected with the drop background. Unselected rows on the
    // default background use Table.alternateRowColor on odd rows.
    Color back = null;
    JTable.DropLocation dropLocation = table.getDropLocation();
    if (dropLocation != null
        && !dropLocation.isInsertRow()
        && !dropLocation.isInsertColumn()
        && dropLocation.getRow() == row
        && dropLocation.getColumn() == column) {

      back = UiProperties.getUiColor(this, ui, "Table.dropCellBackground");
      isSelected = true;
    }

    if (isSelected) {
      setBackground(back == null ? table.getSelectionBackground() : back);
    } else {
      back = table.getBackground();
      if (back == null || back instanceof javax.swing.plaf.UIResource) {
        Color alternateColor = UiProperties.getUiColor(this, ui, "Table.alternateRowColor");

        if (alternateColor != null && row % 2 != 0) {
          back = alternateColor;
        }
      }
      setBackground(back);
    }

    // We have to prepare this cell for painting here or we won't be able to do anything like painting boxes for tables
    // cells where we don't have to paint a sparkline...and we want them to look the same...
    setValue(value);

    // The cell text has been set...we'll paint ourselves later
    return this;
  }
}
