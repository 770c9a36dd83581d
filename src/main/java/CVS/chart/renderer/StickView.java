/*
 * Draws each item of a series as a vertical stick from its low to its high value, centred in its
 * slot. Sticks for the style's pending points follow in the slots after the list. Stroke width and
 * default colour come from the Stick Width and Stick Color properties, which applyAttributes
 * creates and attach turns into a new stroke. A per-item colour from the graphics state overrides
 * the default. getValueAt hit-tests the same span, and getLayer uses the stick width as the layer
 * value.
 */
package CVS.chart.renderer;

import CVS.chart.GraphicsState;
import CVS.chart.DataSetProvider;
import CVS.chart.InteractionMode;
import CVS.chart.PlotItem;
import CVS.chart.PriceBar;
import CVS.chart.SeriesAccessor;
import CVS.chart.PaintFlags;
import app.chart.popup.ChartColors;
import CVS.collections.ObjectListView;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyVisitor;
import CVS.util.ErrorReporter;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;

import static java.lang.Double.isNaN;
import static java.lang.Math.max;
import static java.lang.Math.min;

/**
 *   Renderer that draws sticks.
 */
public class StickView
extends PlotItem
{
  /**
   *  Stroke for sticks.
   */
  private BasicStroke stroke = null;

  public StickView(String name, DataSetProvider ds)
  {
    super(name, ds);
    updateStroke();
  }

  private void updateStroke()
  {
    // Width 1 is used when the property is missing or unreadable; that failure is ignored without
    // a report.
    int w = 1;
    PropertyContainer pc = getAttributes();

    try
    {
      w = ((Integer)pc.getProperty("Stick Width").getValue()).intValue();
    }
    catch (Throwable t)
    {
    }

    // A new stroke is built only on the first call or when the width has changed.
    if ( stroke == null || stroke.getLineWidth() != w )
    {
      stroke = new BasicStroke(w, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL);
    }
  }

  @Override
  public double getMinimum()
  {
    // This minimum and the maximum below form an inverted infinite range, so this view reports no
    // bound of its own.
    return Double.POSITIVE_INFINITY;
  }

  @Override
  public double getMaximum()
  {
    return Double.NEGATIVE_INFINITY;
  }

  /**
   *  Render the data points, taking into account
   *  the current user selections.
   *  @param g  the Graphics instance to use for rendering
   *  @param s  the GraphicsState to use during rendering
   */
  @Override
  public void draw(Graphics g, InteractionMode mode, GraphicsState s, PaintFlags sr)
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
      // For example, bounds y 20, height 300 and a range of 10 to 160 give 2 pixels per unit, so a
      // high of 60 maps to y1 - 100.
      double scale1 = (double)(y1 - y0) / (maximum - minimum);
      Property p1 = getAttributes().getProperty("Stick Color");

      // Stick Color sets the default colour, and selection mode swaps in the foreground colour;
      // per-item colours override it in the loop.
      if ( p1 != null )
      {
        if ( mode == InteractionMode.SELECTION )
        {
          g.setColor(ChartColors.FOREGROUND);
        }
        else
        {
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
      g2d.setStroke(stroke);

      for ( int i = 0; i < init.size(); i++ )
      {
        Object o = init.get(i);
        Color color = s.colorFor( o );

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

        // A NaN high or low skips the stick, but x0 still advances so later items keep their
        // slots.
        if (!isNaN(d1) && !isNaN(d2))
        {
          double i1 = max(d1, d2);
          double i2 = min(d1, d2);
          // Centre of the current slot; slots lie separation + separation2 pixels apart.
          int x1 = x0 + (separation >> 1);
          g.drawLine(x1, y1 - (int)( (i1 - minimum) * scale1 ), x1, y1 - (int)( (i2 - minimum) * scale1 ));
        }

        x0 += separation + separation2;
      }

      // paint the sticks for the style's additional bars.
      ObjectListView bars = entry.getStyle().getPendingPoints();

      // x0 now points at the slot after the last list item, so pending points continue from there;
      // each entry must be a PriceBar because of the cast.
      if ( bars.size() > 0 )
      {
        for ( int i = 0; i < bars.size(); i++ )
        {
          PriceBar tb = (PriceBar)bars.get(i);
          Color color = s.colorFor(tb);

          if ( color != null )
          {
            if ( mode == InteractionMode.SELECTION )
            {
              g.setColor(ChartColors.FOREGROUND);
            }
            else
            {
              g.setColor(s.colorFor(tb));
            }
          }

          double d1 = p.getHighValue(tb);
          double d2 = p.getLowValue(tb);

          if (!isNaN(d1) && !isNaN(d2))
          {
            double i1 = max(d1, d2);
            double i2 = min(d1, d2);
            int x1 = x0 + (separation >> 1);
            g.drawLine(x1, y1 - (int)( (i1 - minimum) * scale1 ), x1, y1 - (int)( (i2 - minimum) * scale1 ));
          }

          x0 += separation + separation2;
        }
      }
    }
    catch (ArrayIndexOutOfBoundsException aioore)
    {
    }
    catch (Throwable t)
    {
      ErrorReporter.report(t, getClass(), "paint");
    }

    // Reached after a normal pass or a swallowed exception, so the caller's stroke is restored in
    // both cases.
    g2d.setStroke(save);
  }

  @Override
  protected void applyAttributes(PropertyVisitor vv)
  {
    PropertyFactory pv = PropertyFactory.getInstance();
    // Stick Color defaults to cyan; both properties notify getDataAccess() when they change.
    Property pc = pv.colorProperty("Stick Color", Color.CYAN);
    pc.addChangeListener(getDataAccess());
    vv.visit(pc);

    pc = pv.intProperty("Stick Width", 1, 1, 5);
    pc.addChangeListener(getDataAccess());

    vv.visit(pc);
  }

  @Override
  protected void attach(Property p)
  {
    // Any attached property may be Stick Width, so the stroke is re-checked here.
    updateStroke();
  }

  /**
   *  Return the z order value for renderer layering.
   *
   *  @return  the layer value
   */
  @Override
  public int getLayer()
  {
    // The layer equals the stick width, so wider sticks report a higher value; unlike
    // updateStroke, there is no fallback if the property is missing or not an Integer.
    return ( (Integer) attributes.getModel().getProperty("Stick Width").getValue() ).intValue();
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
    // The item is chosen by x first, and then y must fall within its high-low span widened by five
    // pixels on each side.
    Object o = getNearestValue( x );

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

    if ( Double.isNaN( d2 ) )
    {
      return null;
    }

    double i1 = max(d1, d2);
    double i2 = min(d1, d2);
    double v1 = s.getValueLow();
    double v2 = s.getValueHigh();
    int y1 = bounds.y;
    int y2 = bounds.y + bounds.height;
    double scale = (double)( y2 - y1 ) / ( v2 - v1 );
    // With bounds y 0, height 100, a range of 0 to 50, a high of 30 and a low of 10, i3 is 40 and
    // i4 is 80, so any y from 35 to 85 hits.
    int i3 = y2 - (int)( (i1 - v1) * scale );
    int i4 = y2 - (int)( (i2 - v1) * scale );
    int i5 = 5; // tolerance to get mouse hit

    if ( (i3 - i5) <= y && y <= (i4 + i5) )
    {
      return o;
    }

    // Unlike draw, this method does not catch exceptions; they reach the caller.
    return null;
  }

  @Override
  public Object clone()
  {
    StickView spec2 = new StickView(name, dataSource);
    // The copy shares the name and data source and takes only the property kind.
    spec2.getAttributes().setPropertyKind(getAttributes().getPropertyKind());

    return spec2;
  }
}
