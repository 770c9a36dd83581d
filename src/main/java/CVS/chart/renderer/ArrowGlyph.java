/*
 * Draws a point marker as a small solid triangle pointing down toward (x, y). It uses the
 * foreground colour in selection mode and restores the caller's colour afterwards.
 */
package CVS.chart.renderer;

import CVS.chart.DataSetProvider;
import CVS.chart.InteractionMode;
import app.chart.popup.ChartColors;
import CVS.util.ErrorReporter;

import java.awt.Color;
import java.awt.Graphics;

public class ArrowGlyph
extends CrossRenderer
{
  public ArrowGlyph(String name, DataSetProvider ds)
  {
    super(name, ds);
  }

  @Override
  protected void drawCross(Graphics g, InteractionMode mode, int x, int y)
  {
    try
    {
      Color saveColor = g.getColor();

      if ( mode == InteractionMode.SELECTION )
      {
        g.setColor(ChartColors.FOREGROUND);
      }

      // After this decrement, row i sits at the original y - 3 - i and spans 2i + 1 pixels, so the
      // tip is three pixels above the point.
      y--;
      for ( int i = 0; i < 4; i++ )
      {
        g.drawLine(x - i, y - i - 2, x + i, y - i - 2);
      }

      g.setColor(saveColor);
    }
    catch (Throwable t)
    {
      ErrorReporter.report(t, getClass(), "paint");
    }
  }

  @Override
  public Object clone()
  {
    ArrowGlyph ag = new ArrowGlyph(name, dataSource);
    ag.getAttributes().setPropertyKind(getAttributes().getPropertyKind());

    return ag;
  }
}
