/*
 * Draws a series as one antialiased polyline through each item's point value, stroked solid or
 * dashed according to the Line Width and Line Style properties. Points sit at the centres of
 * fixed-width slots across the bounds, and a missing value breaks the line into separate pieces.
 * At each edge the line is extended toward the neighbouring item just outside the plotted list,
 * fetched with getRawValue, and cut at the bounds by linear interpolation. When there is no next
 * value, the style's pending points are appended instead. If no plotted item has a value, one
 * straight line across the bounds joins the two neighbours.
 */
package CVS.chart.renderer;

import CVS.chart.GraphicsState;
import CVS.chart.DataSetProvider;
import CVS.chart.InteractionMode;
import CVS.chart.SeriesAccessor;
import CVS.chart.PaintFlags;
import app.chart.popup.ChartColors;
import CVS.collections.ObjectListView;
import CVS.properties.PropertyContainer;
import CVS.util.ColorUtil;
import CVS.util.ErrorReporter;
import CVS.util.PathUtils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;

import static java.lang.Double.isNaN;

/**
 *   Renderer for line based price points.
 */
public class LineView
  extends StrokedLineRenderer
{
  public boolean filled = true;

  public LineView(String name, DataSetProvider ds)
  {
    super(name, ds);
  }

  @Override
  protected void updateStroke()
  {
    PropertyContainer pc = getAttributes();
    Integer w = ( (Integer)pc.getProperty("Line Width").getValue() );
    String style = (String) pc.getProperty("Line Style").getValue();
    // Reloading the configured colour here also undoes any darkening applied in draw.
    lineColor = (Color) pc.getProperty("Line Color").getValue();
    int lw = w.intValue();

    if (style.equals("Interrupted") == true)
    {
      float f[] = new float[2];
      // Interrupted gives a dash pattern of three widths on and one width off: width 2 draws 6
      // pixels and skips 2.
      f[0] = 3 * lw;
      f[1] = lw;

      stroke = new BasicStroke(lw, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, lw, f, 0.0f);
    }
    else
    {
      stroke = new BasicStroke(lw, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL);
    }
  }

  @Override
  public boolean isAntialiased()
  {
    return true;
  }

  /**
   *  Render the data points, taking into account
   *  the current user selections..
   *
   *  @param g  the Graphics instance to use for rendering
   *  @param s  the GraphicsState to use during rendering
   */
  @Override
  public void draw(Graphics g, InteractionMode mode, GraphicsState s, PaintFlags sr)
  {
    Stroke save = null;
    try
    {
      Rectangle bounds = s.getBounds();
      int separation = s.getOffsetX();
      int separation2 = s.getOffsetY();
      double minimum = s.getValueLow();
      double maximum = s.getValueHigh();
      Color lineColor = s.getColor();
      boolean isVisible = s.isVisible();
      boolean isEnabled = s.isEnabled();

      int y1 = bounds.y;
      int y2 = bounds.y + bounds.height;
      // Pixels per value unit; a value v maps to y2 - (v - minimum) * scale.
      double scale = (double) ( y2 - y1 ) / ( maximum - minimum );

      Graphics2D g2d = (Graphics2D) g;
      save = g2d.getStroke();

      // When the state colour equals the configured colour, the field is replaced by a darker
      // shade so the line differs from it; this lasts until updateStroke reloads Line Color.
      if ( lineColor != null && lineColor.equals(this.lineColor ) )
      {
        this.lineColor = ColorUtil.darken(this.lineColor);
      }

      if ( mode == InteractionMode.SELECTION )
      {
        g2d.setPaint( ChartColors.FOREGROUND );
      }
      else
      {
        g2d.setPaint(this.lineColor);
      }

      g2d.setStroke(stroke);
      // The path field is cleared so each draw builds it from scratch.
      path.reset();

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
      // Locks the plot list while its size and entries are read across all the scans below.
      synchronized( init ) {
      if ( init.size() > 0 )
      {
        // true polyline join
        Object previous = entry.getRawValue(init.first(), -1);
        // pp is the point value of the item just before the first plotted one, and stays NaN when
        // there is no such item.
        double pp = Double.NaN;

        if (previous != null)
        {
          pp = p.getPointValue(previous);
        }

        int i = 0;
        double first = Double.NaN;

        // The loop ends with i at the first index that has a value (or at size if none), and first
        // holds that value.
        for ( ; i < init.size(); i++ )
        {
          first = p.getPointValue( init.get(i) );

          if ( Double.isNaN(first) == false )
          {
            break;
          }
        }

        int j = init.size() - 1;
        double last = Double.NaN;

        // Scans back from the end, leaving last as the final value that is not NaN.
        for ( ; j >= 0; j-- )
        {
          last = p.getPointValue( init.get(j) );

          if ( Double.isNaN(last) == false )
          {
            break;
          }
        }

        Object next = null;

        if (init.size() > 0)
        {
          next = entry.getRawValue( init.last(), 1 );
        }

        double np = Double.NaN;

        if (next != null)
        {
          np = p.getPointValue(next);
        }

        // Both are NaN only when no plotted item has a value.
        if ( Double.isNaN(first) == true && Double.isNaN(last) == true )
        {
          if ( isNaN(pp) == false && isNaN(np) == false )
          {
            // no entries so use the previous and next data points.
            int x11 = bounds.x - ( separation >> 1 ) - separation2;
            int y11 = y2 - (int) ( ( pp - minimum ) * scale );
            int x12 = bounds.x + ( ( separation + separation2 ) * init.size() ) + ( separation >> 1 );
            int y12 = y2 - (int) ( ( np - minimum ) * scale );
            int x = bounds.x;
            // Interpolates at the left edge between the previous point, centred one slot before
            // bounds.x, and the next point, centred one slot past the last item. With bounds.x 0,
            // separation 10, separation2 2 and three items, x11 is -7 and x12 is 41, so y is
            // (41·y11 + 7·y12) / 48.
            int y = ( ( y11 * ( x12 - x ) ) + ( y12 * ( x - x11 ) ) ) / ( x12 - x11 );
            int x2 = bounds.x + bounds.width - 1;
            int y22 = ( ( ( y11 * ( x12 - x2 ) ) + ( y12 * ( x2 - x11 ) ) ) / ( x12 - x11 ) );
            PathUtils.moveToSafe(path, x, y);
            PathUtils.lineToSafe(path, x2, y22);
          }
        }
        else
        {
          // A state that is not visible drops the lead-in from the previous value, and one that is
          // not enabled drops the lead-out to the next value.
          if (isVisible == false)
          {
            pp = Double.NaN;
          }

          if (isEnabled == false)
          {
            np = Double.NaN;
          }

          int px2 = -1;
          int py2 = -1;
          int px = -1;
          // should we draw the segment from previous close?
          if ( isNaN(pp) == false )
          {
            int x1 = bounds.x - ( separation >> 1 ) - separation2;
            int y11 = y2 - (int) ( ( pp - minimum ) * scale );
            int x12 = bounds.x + ( separation + separation2 ) * i + ( separation >> 1 );
            int y12 = y2 - (int) ( ( first - minimum ) * scale );

            // important to avoid overlapping points: degenerate
            // vector!!
            if (x12 != x1)
            {
              // Clips the lead-in at the left edge: y0 is the segment from the previous point to
              // the first point, evaluated at bounds.x. Setting px2 marks the path as started.
              int y0 = ( ( y11 * ( x12 - bounds.x ) )
                         + ( y12 * ( bounds.x - x1 ) ) ) / ( x12 - x1 );
              px2 = bounds.x;
              py2 = y0;
              PathUtils.moveToSafe(path, px2, py2);
              PathUtils.lineToSafe(path, x12, y12);
            }
          }

          int x = bounds.x;

          // x tracks each slot's left edge. A point is joined to the line only when the item
          // before it also has a value; otherwise a new subpath starts, which leaves a gap.
          for ( int ii = 0; ii < init.size(); ii++ )
          {
            Object xxx = init.get( ii );

            // skip null entries
            if (xxx == null)
            {
              continue;
            }

            double g1 = p.getPointValue(xxx);

            if (isNaN(g1) == false)
            {
              int x3 = x + ( separation >> 1 );
              int y3 = y2 - (int) ( ( g1 - minimum ) * scale );
              // For the first item the previous value is pp, so the lead-in connects straight into
              // it.
              double g2 = ii > 0 ? p.getPointValue(init.get(ii - 1)) : pp;

              if (px2 != -1)
              {
                if ( isNaN(g2) == false )
                {
                  PathUtils.lineToSafe(path, x3, y3);
                }
                else
                  PathUtils.moveToSafe(path, x3, y3);
              }
              else
              {
                PathUtils.moveToSafe(path, x3, y3);
              }

              px2 = x3;
            }

            x += separation + separation2;
          }

          // Lead-out: the line runs from the last drawn point toward the next value and is cut at
          // the right edge, bounds.x + width - 1, by the same interpolation. It is skipped when no
          // point was drawn.
          if ( isNaN(np) == false && px2 != -1 )
          {
            int x1_ = px2;
            int y1_ = y2 - (int) ( ( last - minimum ) * scale );
            int x12_ = bounds.x + ( separation + separation2 ) * init.size() + ( separation >> 1 );
            int y12_ = y2 - (int) ( ( np - minimum ) * scale );

            if (x12_ != x1_)
            {
              int x2_ = bounds.x + bounds.width - 1;
              int y2_ = ( ( ( y1_ * ( x12_ - x2_ ) ) + ( y12_ * ( x2_ - x1_ ) ) ) / ( x12_ - x1_ ) );
              PathUtils.lineToSafe(path, x2_, y2_);
            }
          }
          else
          {
            // append the style's additional bars
            ObjectListView bars = entry.getStyle().getPendingPoints();

            // The pending points continue in the slots after the plotted list and are each linked
            // to the line so far; a NaN among them is skipped rather than breaking the line.
            if ( bars.size() > 0 )
            {
              for ( int ii = 0; ii < bars.size(); ii++ )
              {
                Object xx = bars.get( ii );

                // skip null entries
                if (xx == null)
                {
                  continue;
                }

                double g1 = p.getPointValue(xx);

                if (isNaN(g1) == false)
                {
                  int x2 = x + ( separation >> 1 );
                  int y3 = y2 - (int) ( ( g1 - minimum ) * scale );

                  if (px2 != -1)
                  {
                    PathUtils.lineToSafe(path, x2, y3);
                  }
                  else
                    PathUtils.moveToSafe(path, x2, y3);

                  px2 = x2;
                }

                x += separation + separation2;
              }
            }
          }
        }

        // The whole path is stroked once; an empty plot list never reaches this call.
        g2d.draw( path );
      }
      }

      g2d.setStroke(save);
    }
    catch ( ArrayIndexOutOfBoundsException aioore )
    {
    }
    catch (Throwable t) {
      ErrorReporter.report( t, getClass(), "paint" );
    }
    finally
    {
      // Restores the stroke also after an early return or a swallowed exception; save is null only
      // if the failure came before the stroke was read.
      if ( save != null )
      {
        ( (Graphics2D) g ).setStroke(save);
      }
    }
  }

  @Override
  public Object clone()
  {
    LineView spec2 = new LineView(name, dataSource);
    // The copy shares the name and data source and takes only the property kind.
    spec2.getAttributes().setPropertyKind(getAttributes().getPropertyKind());

    return spec2;
  }
}
