/*
 * Draws a long trade position on the chart, with the target zone above the entry and the stop zone
 * below it. Zone colors come from the "Target Color" and "Stop Color" properties. Open profit is
 * the last bar's price minus the entry price, and its sign picks the center label color.
 * recalculateLevels writes stop, entry and target text into three named child labels. computePoint
 * looks between two bar indices for the bar where price meets the target or the stop, scanning
 * forward first and then backward.
 */
package CVS.chart.gann;

import CVS.ComponentsV2.ThemeColors;
import CVS.chart.PriceBar;
import CVS.charts.primitives.ChartContainer;
import CVS.charts.primitives.Coordinates;
import CVS.chart.drawing.TextBox;
import CVS.i18n.Messages;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;

import java.awt.Color;
import java.awt.geom.Point2D;

/**
 * Класс представляет примитив длинной позиции с зонами цели и стопа.
 *
 */
public class LongPositionPrimitive extends OrderPositionPrimitive
{
  /**
   * Создает новый экземпляр LongPositionPrimitive со значениями по умолчанию.
   *
   * @param name - имя примитива
   * @param parent - контейнер, который принимает в собственность примитив
   */
  public LongPositionPrimitive(String name, ChartContainer parent)
  {
    super(name, parent, ThemeColors.STEEL_BLUE, ThemeColors.SOFT_RED);
  }

  @Override
  protected Color getUpZoneColor()
  {
    // Gray is returned when there is no property container or no "Target Color" property; a
    // property that is present must hold a Color, or the cast throws.
    Color colorUp = Color.GRAY;
    PropertyContainer props = getProperties();
    if (props == null)
    {
      return colorUp;
    }
    Property prop = props.getProperty("Target Color");
    if (prop != null)
    {
      colorUp = (Color) prop.getValue();
    }
    return colorUp;
  }

  @Override
  protected Color getDownZoneColor()
  {
    Color colorDown = Color.GRAY;
    PropertyContainer props = getProperties();
    if (props == null)
    {
      return colorDown;
    }
    Property prop = props.getProperty("Stop Color");
    if (prop != null)
    {
      colorDown = (Color) prop.getValue();
    }
    return colorDown;
  }

  @Override
  protected Color getCenterLabelColor()
  {
    // Only a negative profit picks the stop color, so zero and NaN (no bar data) both use the
    // target color; for example, -0.5 gives the stop color.
    return getOpenProfit() < 0 ? getDownZoneColor() : getUpZoneColor();
  }

  @Override
  protected String getTargetZoneName()
  {
    return "Up Colored Area Zone";
  }

  @Override
  protected String getStopZoneName()
  {
    return "Down Colored Area Zone";
  }

  @Override
  protected String getEditorKey()
  {
    return Messages.getMessage("Properties", "id_long_position_properties");
  }

  @Override
  protected Property getTargetProperty()
  {
    return getProperties().getProperty("Target Level Price");
  }

  @Override
  protected Property getStopProperty()
  {
    return getProperties().getProperty("Stop Level Price");
  }

  @Override
  protected void recalculateLevels()
  {
    // Each label is looked up by name and cast to TextBox, so all three children must exist with
    // those names and types.
    String infoText = getInfoTextStop();
    TextBox bottomInfoLabel = (TextBox) getPrimitive("Bottom Info Label");
    bottomInfoLabel.setText(infoText);

    infoText = getInfoTextEntry();
    TextBox centerInfoLabel = (TextBox) getPrimitive("Center Info Label");
    centerInfoLabel.setText(infoText);

    infoText = getInfoTextTarget();
    TextBox topInfoLabel = (TextBox) getPrimitive("Top Info Label");
    topInfoLabel.setText(infoText);

  }

  @Override
  protected String getTypeName()
  {
    return "Long Position Primitive";
  }

  @Override
  protected void onStateChanged()
  {
    // Profit stays NaN without bar data; otherwise last 105 and entry 100 give 5.
    double currentPrice = Double.NaN;
    PriceBar data = getBarData();
    if (data != null)
    {
      double entryPrice = getEntryPrice();
      currentPrice = data.last - entryPrice;
    }
    setOpenProfit(currentPrice);
  }

  @Override
  protected Point2D.Double computePoint(int startIndex, final int endIndex, final double preCalcProfit)
  {
    Point2D.Double pt = null;
    // Any exception during the search makes the method return null.
    try
    {
      Coordinates scale = getScale();
      double targetLevel = getTargetPrice();
      double stopLevel = getStopPrice();

      // A forward hit wins, and the backward scan runs only when none is found.
      Point2D.Double pt2 = findCrossingForward(scale, startIndex, endIndex, targetLevel, stopLevel, preCalcProfit);
      if (pt2 != null)
      {
        return pt2;
      }
      return findCrossingBackward(scale, startIndex, endIndex, targetLevel, stopLevel, preCalcProfit);

    }
    catch (Exception ex)
    {
    }
    return pt;
  }

  private Point2D.Double findCrossingForward(Coordinates scale, int startIndex, final int endIndex, double targetLevel,
      double stopLevel, final double preCalcProfit)
  {
    Point2D.Double pt = null;
    // The forward scan skips startIndex itself and stops before endIndex.
    startIndex++;
    for (int x = startIndex; x < endIndex; ++x)
    {
      PriceBar data = scale.getBar(x);
      if (data == null)
      {
        continue;
      }
      // The target is tested before the stop, so a bar that straddles both reports the target;
      // strict comparisons mean a bar whose high or low only equals a level does not count.
      if ((data.high > targetLevel) && (data.low < targetLevel) && differsSignificantly(preCalcProfit, targetLevel))
      {
        double xVal = data.high;
        // High is above the target in this branch, so the point's value is always the target
        // level.
        xVal = xVal > targetLevel ? targetLevel : xVal;
        pt = new Point2D.Double(x, xVal);
        break;
      }
      else if ((data.high > stopLevel) && (data.low < stopLevel) && differsSignificantly(preCalcProfit, stopLevel))
      {
        double xVal = data.low;
        // Low is below the stop in this branch, so the point's value is always the stop level.
        xVal = xVal < stopLevel ? stopLevel : xVal;
        pt = new Point2D.Double(x, xVal);
        break;
      }
      continue;
    }
    return pt;
  }

  private Point2D.Double findCrossingBackward(Coordinates scale, int startIndex, final int endIndex,
      double targetLevel, double stopLevel, final double preCalcProfit)
  {
    Point2D.Double pt = null;

    // Unlike the forward scan, the backward scan includes endIndex and runs down to startIndex +
    // 1.
    for (int x = endIndex; x >= (startIndex + 1); --x)
    {
      PriceBar data = scale.getBar(x);
      if (data == null)
      {
        continue;
      }
      // These two empty branches pass over bars lying wholly above the target or wholly below the
      // stop, and the scan continues.
      if ((data.high > targetLevel) && (data.low > targetLevel))
      {
      }
      else if ((data.low < stopLevel) && (data.high < stopLevel))
      {
      }
      else if ((data.last > preCalcProfit) && differsSignificantly(preCalcProfit, targetLevel))
      {
        // Here the high may be under the target, so the value is the lower of the two; for
        // example, a high of 98 with a target of 110 gives 98.
        double xVal = data.high;
        xVal = xVal > targetLevel ? targetLevel : xVal;
        pt = new Point2D.Double(x, xVal);
        break;
      }
      else if (differsSignificantly(preCalcProfit, stopLevel))
      {
        // The value is the higher of low and stop; for example, a low of 93 with a stop of 90
        // gives 93.
        double xVal = data.low;
        xVal = xVal < stopLevel ? stopLevel : xVal;
        pt = new Point2D.Double(x, xVal);
        break;
      }
    }
    return pt;
  }

  @Override
  protected Color colorForTrend(double startPrice, double currentPrice)
  {
    // Equal prices count as no rise and take the stop zone color.
    return currentPrice > startPrice ? getUpZoneColor() : getDownZoneColor();
  }
}
