/*
 * Draws a series' high and low values in one of two ways. In Line mode the superclass draws a
 * single stroked line. In Band mode each item gets a vertical stick from low to high, and two
 * lines trace the highs and the lows. The two lines come from paintSeries fed with delegating data
 * sources whose point value is each item's high (openRenderer) or low (closeRenderer). The stick
 * stroke follows the Line Width property and is re-checked whenever a property attaches.
 * getValueAt hit-tests against the same high-low span the sticks cover.
 */
package CVS.chart.renderer;

import CVS.chart.GraphicsState;
import CVS.chart.DataSetProvider;
import CVS.chart.InteractionMode;
import CVS.chart.SeriesAccessor;
import CVS.chart.PaintFlags;
import app.chart.popup.ChartColors;
import CVS.collections.ObjectListView;
import CVS.properties.Property;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyVisitor;
import CVS.util.ErrorReporter;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.util.Vector;

import static java.lang.Double.isNaN;
import static java.lang.Math.max;
import static java.lang.Math.min;

/**
 *   Renderer of high and low values, drawn as a line or as a band of sticks.
 */
public class HighLowLineView
extends StrokedLineRenderer
{
  /**
   * Delegates whose getPointValue returns each item's high value (openRenderer) or low value
   * (closeRenderer); release frees them together with this view.
   */
  private OpenValueRenderer openRenderer;
  private CloseValueRenderer closeRenderer;

  /**
   *  Stroke for sticks.
   */
  private BasicStroke stroke2 = null;

  public HighLowLineView(String name, DataSetProvider ds)
  {
    super(name, ds);

    openRenderer = new OpenValueRenderer(this, ds);
    closeRenderer = new CloseValueRenderer(this, ds);
    // Builds the stick stroke once the delegates exist; later width changes reach it through
    // attach.
    updateStroke();
  }

  @Override
  public void release()
  {
    // A second release returns here, so the delegates are not released twice.
    if ( isReleased2() == true )
    {
      return;
    }

    openRenderer.release();
    closeRenderer.release();

    super.release();
  }

  @Override
  protected void updateStroke()
  {
    super.updateStroke();

    try
    {
      int w = ((Integer)getAttributes().getProperty("Line Width").getValue()).intValue();

      // The existing stroke is reused when the width is unchanged; if the width cannot be read,
      // the error is reported and stroke2 keeps its old value.
      if ( stroke2 == null || stroke2.getLineWidth() != w )
      {
        stroke2 = new BasicStroke(w, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL);
      }
    }
    catch (Throwable t)
    {
      ErrorReporter.report(t, getClass(), "HLLDV - update graphics elements");
    }
  }

  @Override
  public double getMinimum()
  {
    // Taking the minimum with positive infinity, or the maximum with negative infinity, leaves any
    // other value unchanged, so this view reports no bound of its own.
    return Double.POSITIVE_INFINITY;
  }

  @Override
  public double getMaximum()
  {
    return Double.NEGATIVE_INFINITY;
  }

  private String getRenderType()
  {
    // Falls back to Line when the Type property is missing or unreadable, even though the property
    // itself defaults to Band.
    String s = "Line";

    try
    {
      s = getAttributes().getProperty("Type").getValue().toString();
    }
    catch (Throwable t)
    {
      ErrorReporter.report(t, getClass(), "HLLDV - determine rendering type");
    }

    return s;
  }

  @Override
  public void draw(Graphics g, InteractionMode mode, GraphicsState s, PaintFlags sr)
  {
    // Band mode paints the sticks first, then draws the high and low lines over them.
    if ( getRenderType().equals("Line") == true )
    {
      super.draw(g, mode, s, sr);
    }
    else
    {
      paintSticks(g, mode, s, sr);
      paintSeries(g, mode, s, openRenderer, sr);
      paintSeries(g, mode, s, closeRenderer, sr);
    }
  }

  /**
   *  Render the high low sticks.
   */
  private void paintSticks(Graphics g, InteractionMode mode, GraphicsState s, PaintFlags sr)
  {
    Graphics2D g2d = (Graphics2D)g;
    Stroke save = g2d.getStroke();

    try
    {
      Rectangle bounds = s.getBounds();
      int separation = s.getOffsetX();
      int separation2 = s.getOffsetY();
      double minimum = s.getValueLow();
      double maximum = s.getValueHigh();
      int x0 = bounds.x;
      int y0 = bounds.y;
      int y1 = bounds.y + bounds.height;
      // Pixels per value unit: a bounds height of 200 over a range of 0 to 100 gives 2, so a value
      // of 25 maps to y1 - 50.
      double scale1 = (double)(y1 - y0) / (maximum - minimum);
      Property p1 = getAttributes().getProperty("Line Color");

      if ( p1 != null )
      {
        if ( mode == InteractionMode.SELECTION )
        {
          g.setColor(ChartColors.FOREGROUND);
        }
        else
        {
          // The Line Color property sets the default colour; a non-null per-item colour from the
          // state overrides it in the loop.
          g.setColor((Color)p1.getValue());
        }
      }

      DataSetProvider p = dataSource;

      if ( p == null )
      {
        return;
      }

      SeriesAccessor entry = p.getSeries();

      if ( entry == null )
      {
        return;
      }

      ObjectListView init = entry.getPlotModel();
      // The stroke is changed only after the null checks, so the early returns leave the caller's
      // stroke untouched.
      g2d.setStroke(stroke2);

      for ( int i = 0; i < init.size(); i++ )
      {
        Object o = init.get(i);
        Color color = s.colorFor(o);

        if ( color != null )
        {
          if ( mode == InteractionMode.SELECTION )
          {
            g.setColor(ChartColors.FOREGROUND);
          }
          else
          {
            g.setColor(s.colorFor(o));
          }
        }

        double d1 = p.getHighValue(o);
        double d2 = p.getLowValue(o);

        // max and min make the stick independent of which value is larger; a NaN in either value
        // skips the stick, but x0 still advances one slot.
        if (!isNaN(d1) && !isNaN(d2))
        {
          double i1 = max(d1, d2);
          double i2 = min(d1, d2);
          // Centre of the current slot; slots start at bounds.x and lie separation + separation2
          // pixels apart.
          int x1 = x0 + (separation >> 1);
          g.drawLine(x1, y1 - (int)( (i1 - minimum) * scale1 ), x1, y1 - (int)( (i2 - minimum) * scale1 ));
        }

        x0 += separation + separation2;
      }
    }
    catch (ArrayIndexOutOfBoundsException aioore)
    {
    }
    catch (Throwable t)
    {
      ErrorReporter.report(t, getClass(), "HLLDV - paint sticks");
    }

    // Reached both after a normal pass and after a swallowed exception, so the caller's stroke
    // comes back in either case.
    g2d.setStroke(save);
  }

  @Override
  protected void applyAttributes(PropertyVisitor vv)
  {
    try
    {
      PropertyFactory pv = PropertyFactory.getInstance();
      Vector choices = new Vector(3);
      choices.addElement("Line");
      choices.addElement("Band");
      // Adds the Type choice (Line or Band, default Band) ahead of the superclass properties;
      // changes notify getDataAccess().
      Property renderStyle = pv.stringProperty("Type", "Band", choices.elements());
      renderStyle.addChangeListener(getDataAccess());
      vv.visit(renderStyle);
    }
    catch (Throwable t)
    {
      ErrorReporter.report(t, getClass(), "HLLDV - create properties set");
    }

    super.applyAttributes(vv);
  }

  @Override
  protected void attach(Property p)
  {
    // Any attached property may be Line Width, so the stroke is re-checked; updateStroke rebuilds
    // it only when the width has changed.
    updateStroke();
  }

  /**
   *  Return the anchor that is at a given mouse position.
   *
   *  @param x  the x co-ordinate of the position
   *  @param y  the y co-ordinate of the position
   *  @return  the value associated with the position or null
   */
  @Override
  public Object getValueAt(int x, int y)
  {
    try
    {
      // Picks the item by x first, then accepts it only if y falls inside its on-screen high-low
      // span, widened by five pixels on each side.
      Object o = getNearestValue(x);

      if ( o == null )
      {
        return o;
      }

      GraphicsState s = getGraphicsState();
      Rectangle bounds = s.getBounds();
      double d1 = dataSource.getHighValue(o);

      if ( isNaN(d1) )
      {
        return null;
      }

      double d2 = dataSource.getLowValue(o);

      if ( isNaN(d2) )
      {
        return null;
      }

      double i1 = max(d1, d2);
      double i2 = min(d1, d2);
      double v1 = s.getValueLow();
      double v2 = s.getValueHigh();
      int y1 = bounds.y;
      int y2 = bounds.y + bounds.height;
      double scale = (double)(y2 - y1) / (v2 - v1);
      // i3 is the top (high) pixel and i4 the bottom (low) pixel. With bounds y 0 and height 100,
      // a range of 0 to 50, a high of 30 and a low of 10 give i3 40 and i4 80, so any y from 35 to
      // 85 hits.
      int i3 = y2 - (int)( (i1 - v1) * scale );
      int i4 = y2 - (int)( (i2 - v1) * scale );
      int i5 = 5; // tolerance to get mouse hit

      if ( (i3 - i5) <= y && y <= (i4 + i5) )
      {
        return o;
      }
    }
    catch (Throwable t)
    {
      // After a reported error the method falls through and returns null.
      ErrorReporter.report(t, getClass(), "HLLDV - get anchor at mouse position");
    }

    return null;
  }

  @Override
  public Object clone()
  {
    HighLowLineView spec2 = new HighLowLineView(name, dataSource);

    try
    {
      // The copy takes only the property kind; if that fails, the error is reported and the copy
      // is still returned.
      spec2.getAttributes().setPropertyKind(getAttributes().getPropertyKind());
    }
    catch ( Throwable t )
    {
      ErrorReporter.report( t, getClass(), "HLLDV - clone" );
    }

    return spec2;
  }
}
