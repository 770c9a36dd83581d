package CVS.chart.drawing;

import CVS.util.MathUtil;
import CVS.util.DoubleStrings;
import CVS.chart.CharMapper;
import CVS.charts.primitives.Coordinates;
import CVS.chart.gann.AbstractPrimitive;
import CVS.order.tooltip.Tooltip;
import CVS.order.tooltip.TooltipSettings;
import CVS.order.tooltip.TooltipText;
import CVS.contract.PriceCodec;

import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * This extends the Line shape and adds a price label.
 */
public class LabeledLine extends LineShape {
  /**
   * The label that may be drawn for this particular line.
   */
  private Tooltip label;

  /**
   * Whether the label should be shown or not.
   */
  private boolean labelVisible = false;

  /**
   * The single item shown inside the label.
   */
  private TooltipText labelItem;

  /**
   * Converts the format code used for the label text.
   */
  private CharMapper formatter;

  /**
   * Creates a new line.
   *
   * @param owner The object which owns the line.
   * @param name The name of this particular line.
   * @param xPositioning The horizontal positioning type.
   * @param yPositioning The vertical positioning type.
   */
  public LabeledLine(final AbstractPrimitive owner, final String name,
           final String xPositioning, final String yPositioning)
    {
    super(owner, name, xPositioning, yPositioning);
    }

  /**
   * Updates the position and text of the label. The label is positioned based upon where the user is hovering and
   * in the event that the hovered location is out of range, it will not be shown.
   *
   * @param x The position where the mouse is hovering.
   */
  public void updateLabel(int x, double min, double max) {
    // Before initLabel there is no label; labelVisible is left unchanged.
    if (label == null) {
      return;
    }

    final AbstractPrimitive owner = getChart();
    int yRawEnd = (int) owner.toAxisY(getEndY(), getEndYRatio());
    int xRawEnd = (int) owner.toAxisX(getEndX(), getEndXRatio());
    int yRawStart = (int) owner.toAxisY(getStartY(), getStartYRatio());
    int xRawStart = (int) owner.toAxisX(getStartX(), getStartXRatio());

    // The pointer must lie between the two end x positions inclusive, in either order; otherwise
    // the label is hidden.
    if (xRawStart <= xRawEnd)
      {
      if ((xRawStart > x) || (x > xRawEnd))
        {
        labelVisible = false;
        return;
        }
      }
    else if (xRawStart >= xRawEnd)
      {
      if ((xRawStart < x) || (x < xRawEnd))
        {
        labelVisible = false;
        return;
        }
      }

    labelVisible = true;

    // Measured from whichever end is further left.
    int relativeX = x - xRawStart;
    if (xRawStart > xRawEnd)
      {
      relativeX = x - xRawEnd;
      }

    int relativeY = 0;

    int slopeX = xRawStart - xRawEnd;
    // For a vertical line relativeY stays 0.
    if (slopeX != 0)
      {
      // Integer interpolation. For ends (10,100) and (50,20) with x = 30: relativeX = 20, and 80 *
      // 20 / 40 = 40.
      relativeY = (Math.abs(yRawEnd - yRawStart) * relativeX) / Math.abs(slopeX);
      }

    double slope = (Double.valueOf(yRawEnd) - Double.valueOf(yRawStart))
      / (Double.valueOf(xRawEnd) - Double.valueOf(xRawStart));

    int y;
    // A negative slope means y falls as x grows. For the example above the slope is -2, the start
    // value is 100, and y = 100 - 40 = 60, which lies on the line.
    if (slope < 0)
      {
      int top = yRawEnd;
      if (yRawStart > yRawEnd)
          {
          top = yRawStart;
          }

      y = top - relativeY;
      }
    else
      {
      int bottom = yRawEnd;
      if (yRawStart < yRawEnd)
          {
          bottom = yRawStart;
          }

      y = bottom + relativeY;
      }


    final Coordinates coordSystem = getCoordinates();
    final Rectangle bounds = coordSystem.getBounds();
    int height = label.getBounds().height;

    label.positionWithin(x, y, bounds);
    final String s = formatLabel(y, min, max, bounds);
    // The text item is rebuilt only when the formatted text changes.
    if (labelItem == null) {
      labelItem = label.createText(s, 5, 5, 5);
      label.addItem(labelItem);
    }
    else if (!labelItem.getText().equals(s)) {
      // replace the label
      label.removeItem(labelItem);
      labelItem = label.createText(s, 5, 5, 5);
      label.addItem(labelItem);
    }
  }

  /**
   * Hides the label.
   */
  public void hideLabel() {
    labelVisible = false;
  }

  /**
   * Returns a rounded label for the given location.
   */
  String formatLabel(double y, double min, double max, Rectangle plotArea) {
    char priceCode = getCoordinates().getUnit();
    // Maps pixel y linearly to price, with the plot top at max and the bottom at min. With plot y
    // 0, height 200, min 10, max 20 and y = 50, the price is 17.5.
    double price = max - (max - min) * (y - plotArea.y) / plotArea.height;
    // Truncates toward zero to a multiple of the tick step, because % keeps the sign of the price.
    double mod = price % computeTickStep(priceCode, min, max);
    price -= mod;
    String s = "";
    if (priceCode != ' ') {
      // use the native format code
      s = formatValue(priceCode, price);
    }
    else {
      int dec = MathUtil.decimalPlaces(price);
      s = DoubleStrings.formatDecimal(price, dec);
    }
    return s;
  }

  double computeTickStep(char formatCode, double min, double max) {
    // A blank code means no native format. A range above 1 gives 2 decimals; otherwise the range's
    // own decimals, capped at 4. That digit becomes the format code. An infinite or NaN range
    // keeps the blank code.
    if (formatCode == ' ') {
      if (!Double.isInfinite(max) && !Double.isInfinite(min)) {
        double diff = max - min;
        if (!Double.isNaN(diff)) {
          int dec;
          if (diff > 1) {
            dec = 2;
          }
          else {
            dec = MathUtil.decimalPlaces(diff);
          }
          if (dec > 4) {
            dec = 4;
          }
          formatCode = String.valueOf(dec).charAt(0);
        }
      }
    }
    return PriceCodec.getUnit(formatCode);
  }

  public void drawLabel(Graphics g) {
    if ((label != null) && labelVisible) {
      label.paintContents(g);
    }
  }

  private String formatValue(char fc, double d) {
    // The format code is converted only while a label exists.
    if ((label != null) && (formatter != null)) {
      fc = formatter.mapChar(fc);
    }
    return getCoordinates().formatWithUnit(d, fc);
  }

  public void initLabel(TooltipSettings config, CharMapper formatter) {
    label = new Tooltip(config);
    this.formatter = formatter;
  }

  public void disposeLabel() {
    // Does nothing without a label, so repeated calls are harmless.
    if (label != null) {
      label.release();
      label = null;
      labelItem = null;
      formatter = null;
    }
  }

  public void setLabelEnabled(boolean flag) {
    if (label != null) {
      label.setDecimalsForPrice(flag);
    }
  }
}
