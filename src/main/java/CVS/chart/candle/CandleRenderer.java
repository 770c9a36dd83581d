/*
 * Paints one candle for each plot point of a DataSetProvider and keeps the style's settings
 * editable as chart properties. The constructor copies the given CandleProperties and registers a
 * color property per body or wick condition, or the plain up, down and wick colors when conditions
 * are off, plus the wick toggle and size, each listening to getDataAccess. attach writes a changed
 * property's value back into that copy, and draw, getValueAt and getColor read the copy through
 * pickBodyColor and pickWickColor. ctx supplies the condition functions and is dropped on release.
 */
package CVS.chart.candle;

import CVS.ProductConfig;
import CVS.chart.GraphicsState;
import CVS.chart.SeriesAccessor;
import CVS.chart.DataSetProvider;
import CVS.chart.PaintFlags;
import CVS.chart.InteractionMode;
import CVS.chart.PlotItem;
import CVS.chart.ValueProvider;
import CVS.collections.ObjectListView;
import CVS.indicator.formula.FunctionContext;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyVisitor;
import CVS.util.ErrorReporter;
import CVS.util.MathUtil;
import app.chart.popup.ChartColors;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Vector;

/**
 * Draws candles for a DataSetProvider. It exposes the colors, wick flag and size as editable
 * properties that applyProperty writes back into its own settings.
 */
class CandleRenderer extends PlotItem {

  /**
   * Private copy made in the constructor; attach changes it, including the colors held by its
   * ColorCondition objects.
   */
  private CandleProperties settings;
  private FunctionContext ctx;

  public CandleRenderer(CandleProperties settings, DataSetProvider ds, FunctionContext ctx) {
    super("Candle", ds);
    // The parameter is replaced by a copy before being stored, so attach never alters the caller's
    // CandleProperties.
    settings = new CandleProperties(settings);
    this.settings = settings;
    this.ctx = ctx;

    PropertyFactory pf = PropertyFactory.getInstance();

    PropertyVisitor props = attributes.getChangeListener();
    // Which properties exist is fixed by the condition flags at construction; condition properties
    // are named by each condition's id, which attach later matches against.
    if (settings.isUseBodyConditions()) {
      ObjectListView<ColorCondition> conditions = settings.getBodyConditions();
      for (int i = 0; i < conditions.size(); i++) {
        ColorCondition cc = conditions.get(i);
        Property cp = pf.colorProperty(cc.getId(), cc.getColor());
        cp.addChangeListener(getDataAccess());
        props.visit(cp);
      }
    } else {
      Property p = pf.colorProperty("High Candle Color", settings.getUpColor());
      p.addChangeListener(getDataAccess());
      props.visit(p);
      p = pf.colorProperty("Low Candle Color", settings.getDownColor());
      p.addChangeListener(getDataAccess());
      props.visit(p);
    }
    if (settings.isUseWickConditions()) {
      ObjectListView<ColorCondition> conditions = settings.getWickConditions();
      for (int i = 0; i < conditions.size(); i++) {
        ColorCondition cc = conditions.get(i);
        Property cp = pf.colorProperty(cc.getId(), cc.getColor());
        cp.addChangeListener(getDataAccess());
        props.visit(cp);
      }
    } else {
      Property p = pf.colorProperty("Wicks Color", settings.getWickColor());
      p.addChangeListener(getDataAccess());
      props.visit(p);
    }
    Property p = pf.boolProperty("Enable Wicks Color", settings.isWicksEnabled());
    p.addChangeListener(getDataAccess());
    props.visit(p);
    // Size is offered as a string choice between Small and Large, and attach maps it back onto the
    // enum.
    Vector<Object> v = new Vector<Object>(2);
    v.addElement("Small");
    v.addElement("Large");
    p =
        pf.stringProperty("Candle Size", settings.getSize() == CandleSize.SMALL ? "Small" : "Large", v.elements());
    p.addChangeListener(getDataAccess());
    props.visit(p);
  }

  @Override
  public void release() {
    // Repeated calls return early; once ctx is cleared, pickBodyColor and pickWickColor stop
    // evaluating condition functions and fall back to default colors.
    if (isReleased2()) {
      return;
    }
    ctx = null;
    super.release();
  }

  @Override
  public Object clone() {
    // The clone builds its own settings copy through the constructor and shares the data source
    // and ctx.
    return new CandleRenderer(settings, dataSource, ctx);
  }

  @Override
  protected void applyAttributes(PropertyVisitor attrs) {}

  /**
   * Receives a changed property, compares its name with the known names and copies the container's
   * current value into settings. Only the branches for the current condition flags are checked;
   * e.g. with body conditions on, a High Candle Color change is ignored.
   */
  @Override
  protected void attach(Property prop) {
    PropertyContainer attrs = getAttributes();
    if (settings.isUseBodyConditions()) {
      ObjectListView<ColorCondition> conditions = settings.getBodyConditions();
      for (int i = 0; i < conditions.size(); i++) {
        ColorCondition cc = conditions.get(i);
        String id = cc.getId();
        if (prop.getName() == id) {
          cc.setColor((Color) attrs.getProperty(id).getValue());
        }
      }
    } else {

      if (prop.getName() == "High Candle Color") {
        Property p = attrs.getProperty("High Candle Color");
        settings.setUpColor((Color) p.getValue());
      }

      if (prop.getName() == "Low Candle Color") {
        Property p = attrs.getProperty("Low Candle Color");
        settings.setDownColor((Color) p.getValue());
      }
    }

    if (settings.isUseWickConditions()) {
      ObjectListView<ColorCondition> conditions = settings.getWickConditions();
      for (int i = 0; i < conditions.size(); i++) {
        ColorCondition cc = conditions.get(i);
        String id = cc.getId();
        if (prop.getName() == id) {
          cc.setColor((Color) attrs.getProperty(id).getValue());
        }
      }
    } else {

      if (prop.getName() == "Wicks Color") {
        Property p = attrs.getProperty("Wicks Color");
        settings.setWickColor((Color) p.getValue());
      }
    }

    if (prop.getName() == "Candle Size") {
      Property p = attrs.getProperty("Candle Size");
      // Any value other than Large yields SMALL.
      settings.setSize(p.getValue() == "Large" ? CandleSize.LARGE : CandleSize.SMALL);
    }
    if (prop.getName() == "Enable Wicks Color") {
      Property p = attrs.getProperty("Enable Wicks Color");
      settings.setWicksEnabled((Boolean) p.getValue());
    }
  }

  @Override
  public void draw(Graphics g, InteractionMode mode, GraphicsState ps, PaintFlags flags) {
    // Any Throwable during painting ends this pass and is reported instead of being thrown to the
    // caller.
    try {
      Rectangle b = ps.getBounds();
      // OffsetX serves as the bar width and OffsetY as the gap, and each point moves x right by
      // their sum.
      int barw = ps.getOffsetX();
      int gap = ps.getOffsetY();

      double min = ps.getValueLow();
      double max = ps.getValueHigh();
      int x = b.x;
      int base = b.y;
      int h = b.y + b.height;
      // Pixels per value unit; e.g. a 200-pixel area for values 10 to 20 gives 20, so a close of
      // 15 lands at h - 100.
      double yscale = (h - base) / (max - min);

      boolean wicksEnabled = settings.isWicksEnabled();
      boolean large = settings.getSize() == CandleSize.LARGE;

      DataSetProvider ds = dataSource;
      if (ds == null) {
        return;
      }
      SeriesAccessor ls = ds.getSeries();
      if (ls == null) {
        return;
      }

      ObjectListView<Object> points = ls.getPlotModel();
      for (int i = 0; i < points.size(); i++) {
        Object point = points.get(i);
        double open = ds.getOpenValue(point);
        double close = ds.getCloseValue(point);

        // A NaN close skips drawing but still advances x, keeping later candles in their slots.
        if (Double.isNaN(close)) {
          x += barw + gap;
          continue;
        }

        if (flags != null) {
          // Each drawn candle is bracketed as an item named b plus its index, e.g. b3.
          flags.beginItem("b" + i);
        }

        double high = ds.getHighValue(point);
        double low = ds.getLowValue(point);
        // The vertical line runs between u and l, which MathUtil derives from all four prices.
        double u = MathUtil.upperBodyEdge(high, open, close, low);
        double l = MathUtil.lowerBodyEdge(low, open, close, high);

        // horizontal center of the bar
        int xc = x + (barw >> 1);
        int y1 = h - (int) ((open - min) * yscale); /* open */
        int y2 = h - (int) ((close - min) * yscale); /* close */

        int yh = h - (int) ((u - min) * yscale); /* high */
        int yl = h - (int) ((l - min) * yscale); /* low */

        Color cb = pickBodyColor(point);
        Color cw = pickWickColor(point);

        // In selection mode the body and the wick both take the chart foreground color.
        if (mode == InteractionMode.SELECTION) {
          cb = ChartColors.FOREGROUND;
          cw = ChartColors.FOREGROUND;
        }

        g.setColor(cb);
        // Console or servlet runs draw a one-pixel line and a filled body barw wide, ignoring the
        // size and wick settings.
        if (ProductConfig.isConsoleOrServlet()) {
          int ww = barw;
          g.setColor(cb);
          g.drawLine(xc, yh, xc, yl);
          g.setColor(cb);
          // A NaN open leaves only the vertical line drawn.
          if (!Double.isNaN(open)) {
            g.fillRect(xc - ww / 2, Math.min(y1, y2), ww, Math.abs(y1 - y2));
          }
        } else if (large) {

          // Large candles: a two-pixel line, a body from xc-2 to xc+1 and edge columns at xc-3 and
          // xc+2. With wicks enabled, the line, edges and top and bottom strokes use the wick
          // color; otherwise everything uses the body color and no top or bottom stroke is drawn.
          if (wicksEnabled) {
            g.setColor(cw);
          }
          g.drawLine(xc, yh, xc, yl);
          g.drawLine(xc - 1, yh, xc - 1, yl);

          g.setColor(cb);
          if (!Double.isNaN(open)) {
            g.drawLine(xc - 2, y1, xc - 2, y2);
            g.drawLine(xc - 1, y1, xc - 1, y2);
            g.drawLine(xc, y1, xc, y2);
            g.drawLine(xc + 1, y1, xc + 1, y2);

            if (wicksEnabled) {
              g.setColor(cw);
            }
            g.drawLine(xc - 3, y1, xc - 3, y2);
            g.drawLine(xc + 2, y1, xc + 2, y2);

            if (wicksEnabled) {
              g.drawLine(xc - 3, y1, xc + 2, y1);
              g.drawLine(xc - 3, y2, xc + 2, y2);
            }
          }
        } else {

          // Small candles: a one-pixel line and a three-pixel body from xc-1 to xc+1.
          if (wicksEnabled) {
            g.setColor(cw);
          }
          g.drawLine(xc, yh, xc, yl);
          g.setColor(cb);
          if (!Double.isNaN(open)) {
            g.drawLine(xc - 1, y1, xc - 1, y2);
            g.drawLine(xc, y1, xc, y2);
            g.drawLine(xc + 1, y1, xc + 1, y2);
          }
        }

        x += barw + gap;
        if (flags != null) {
          flags.endItem("b" + i);
        }
      }

    } catch (Throwable t) {
      ErrorReporter.report(t, getClass(), "paint");
    }
  }

  /**
   * With body conditions on, returns the color of the first condition whose function, looked up by
   * name in ctx, gives a value above 0 for the point; failing that, the last condition marked
   * default, or the up color if none is. Without conditions, open above close gives the down color
   * and anything else the up color; e.g. open 12, close 10 is down.
   */
  private Color pickBodyColor(Object point) {

    if (settings.isUseBodyConditions()) {
      Color candleColor = settings.getUpColor();
      ObjectListView<ColorCondition> conditions = settings.getBodyConditions();
      for (int i = 0; i < conditions.size(); i++) {
        ColorCondition cc = conditions.get(i);
        if (cc.isDefault()) {
          candleColor = cc.getColor();
        }
        if (point != null && ctx != null) {
          ValueProvider vf = ctx.getFunctionUsage(cc.getName());
          if (vf != null && vf.valueOf(point) > 0) {
            return cc.getColor();
          }
        }
      }
      return candleColor;
    }
    DataSetProvider ds = dataSource;
    if (ds == null) {
      return Color.BLACK;
    }
    return (ds.getOpenValue(point) > ds.getCloseValue(point)
        ? settings.getDownColor()
        : settings.getUpColor());
  }

  /**
   * Same search over the wick conditions, but the fallback without a default condition is black,
   * and with conditions off the single wick color is used.
   */
  private Color pickWickColor(Object point) {

    if (settings.isUseWickConditions()) {
      Color candleColor = Color.BLACK;
      ObjectListView<ColorCondition> conditions = settings.getWickConditions();
      for (int i = 0; i < conditions.size(); i++) {
        ColorCondition cc = conditions.get(i);
        if (cc.isDefault()) {
          candleColor = cc.getColor();
        }
        if (point != null && ctx != null) {
          ValueProvider vf = ctx.getFunctionUsage(cc.getName());
          if (vf != null && vf.valueOf(point) > 0) {
            return cc.getColor();
          }
        }
      }
      return candleColor;
    }
    return settings.getWickColor();
  }

  @Override
  public int getLayer() {
    // Large candles are placed on layer 6, small ones on layer 3.
    return settings.getSize() == CandleSize.SMALL ? 3 : 6;
  }

  /**
   * We answer if the y-coordinate is within the candle's vertical range.
   */
  @Override
  public Object getValueAt(int x, int y) {
    Object point = getNearestValue(x);
    if (point == null) {
      return point;
    }

    GraphicsState ps = getGraphicsState();
    Rectangle b = ps.getBounds();
    double high = dataSource.getHighValue(point);
    double low = dataSource.getLowValue(point);
    double close = dataSource.getCloseValue(point);
    double open = dataSource.getOpenValue(point);

    double u = MathUtil.upperBodyEdge(high, open, close, low);
    double l = MathUtil.lowerBodyEdge(low, open, close, high);

    double min = ps.getValueLow();
    double max = ps.getValueHigh();

    int base = b.y;
    int h = b.y + b.height;
    // Uses the same mapping as draw, so the hit range matches the drawn vertical line.
    double yscale = (h - base) / (max - min);

    int y1 = h - (int) ((u - min) * yscale); /* high */
    int y2 = h - (int) ((l - min) * yscale); /* low */
    // The range is widened by m pixels each side; e.g. with edges at y 40 and 90, any y from 35 to
    // 95 hits.
    int m = 5;
    return y1 - m <= y && y <= y2 + m ? point : null;
  }

  @Override
  public Color getColor(Object obj) {
    // Reports the body color, so body conditions apply here as they do in draw.
    return pickBodyColor(obj);
  }
}
