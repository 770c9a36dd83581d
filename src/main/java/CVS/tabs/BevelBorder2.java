/*
 * Paints a one-pixel frame with the top and left edges in one colour and the bottom and right
 * edges in the other. The getBorderInsets methods reserve exactly 1 pixel on each side to match.
 */
package CVS.tabs;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;

/**
A one-pixel border drawn in gray and white, with cut corners when raised is set.  */

public class BevelBorder2 extends AbstractBorder
{

  private boolean raised;
  private Color topLeftColor;
  private Color bottomRightColor;

  public BevelBorder2(int outerStyle, boolean raised) {
	this.raised = raised;
    // Style 0 gives gray top-left and white bottom-right, a sunken look; any other value swaps the
    // two colours.
    if (outerStyle == 0) {
      topLeftColor = Color.gray;
      bottomRightColor = Color.white;
    }
    else {
      topLeftColor = Color.white;
      bottomRightColor = Color.gray;
    }
  }

  public Insets getBorderInsets(Component c) {
    return new Insets(1, 1, 1, 1);
  }

  public Insets getBorderInsets(Component c, Insets insets) {
    insets.bottom = 1;
    insets.right = 1;
    insets.top = 1;
    insets.left = 1;
    return insets;
  }

  public void paintBorder(Component c, Graphics gr, int x, int y, int w, int h) {
    super.paintBorder(c, gr, x, y, w, h);
    Color oldcolor = gr.getColor();
    if (raised) {
      gr.setColor(topLeftColor);
      // Edges stop 2 pixels short of each corner and a diagonal closes the gap, e.g. with w=10 the
      // top runs x 2..7 and (0,2)-(2,0) cuts the top-left corner.
      gr.drawLine( 2, 0, w-3, 0);
      gr.drawLine( 0, 2, 0, h-3);
      gr.drawLine( 0, 2, 2, 0);
      gr.setColor(bottomRightColor);
      gr.drawLine(2, h-1, w-3, h-1);
      gr.drawLine(w-1, 2, w-1, h-3);
      gr.drawLine(w-1, h-3, w-3, h-1);
    }
    else {
      gr.setColor(topLeftColor);
      gr.drawLine(0,0,w-1,0);
      gr.drawLine(0,0,0,h-1);
      gr.setColor(bottomRightColor);
      gr.drawLine(0,h-1,w-1,h-1);
      gr.drawLine(w-1,0,w-1,h-1);
    }
    gr.setColor(oldcolor);
  }

}
