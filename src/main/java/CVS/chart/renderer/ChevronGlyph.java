/*
 * Draws a point marker as a small solid triangle pointing left, with its tip four pixels right of
 * (x, y). It uses the foreground colour in selection mode and restores the caller's colour
 * afterwards.
 */
package CVS.chart.renderer;

import CVS.chart.DataSetProvider;
import CVS.chart.InteractionMode;
import app.chart.popup.ChartColors;
import CVS.util.ErrorReporter;

import java.awt.Color;
import java.awt.Graphics;

public class ChevronGlyph
extends CrossRenderer
{
  public ChevronGlyph(String name, DataSetProvider ds)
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

      // Column i sits at x + 4 + i and spans y - i to y + i, so the heights grow 1, 3, 5 up to 11
      // over the six columns.
      x += 4;
      for ( int i = 0; i < 6; i++ )
      {
        g.drawLine(x + i, y - i, x + i, y + i);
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
    ChevronGlyph cross = new ChevronGlyph(name, dataSource);
    cross.getAttributes().setPropertyKind(getAttributes().getPropertyKind());

    return cross;
  }
}
