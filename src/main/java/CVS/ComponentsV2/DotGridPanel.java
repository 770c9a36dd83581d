/*
 * Paints a stippled texture in two passes of single-pixel dots on a 4-pixel grid, inset by originX
 * and originY. The first pass is white at the grid points and the second is gray, shifted one
 * pixel right and down. In each pass a grid point also gets a second dot two pixels diagonally
 * away.
 */
package CVS.ComponentsV2;

import java.awt.Color;
import java.awt.Graphics;

public class DotGridPanel extends DisposablePanel
{
  private int originX = 1;
  private int originY = 1;
  
  public DotGridPanel()
  {
    setOpaque(true);
  }

  @Override
  public void paintComponent(Graphics g)
  {
        super.paintComponent(g);

    int offset = 0;
    Color c = Color.white;

        drawDots(g, c, offset);

    offset = 1;
    c = Color.gray;

        // The gray pass sits one pixel off the white one, so the white dot at (1,1) gets a gray
        // neighbour at (2,2).
        drawDots(g, c, offset);
  }

    private void drawDots(final Graphics g, final Color c, final int offset) {
        final int right = this.getWidth();
        final int bottom = this.getHeight();
        g.setColor(c);
        for (int x = this.originX; x < right - this.originX; x += 4) {
            final int x2 = offset + x;
            for (int y = this.originY; y < bottom - this.originY; y += 4) {
                final int y2 = offset + y;
                g.drawLine(x2, y2, x2, y2);
                // The diagonal dot is skipped when it would reach the inset edge. With width 8 and
                // originX 1 the limit is 7, so the white dot at x=5 gets no partner at 7.
                if (x2 + 2 >= right - this.originX || y2 + 2 >= bottom - this.originY) {
                    continue;
                }
                g.drawLine(x2 + 2, y2 + 2, x2 + 2, y2 + 2);
            }
        }
    }
}
