/*
 * Draws a circle shape: a border outline in the border color, then a fill inset by the stroke
 * width, after which the caller's color, stroke and composite are put back.
 */
package CVS.algo.ui.editor;

import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;

public class CircleShape extends ShapeBase {
  @Override
  protected void initBounds(){
    // Runs from the ShapeBase constructor and replaces its 200 by 200 default;
    // EditorCanvas.addShape later snaps 100 to 105.
    setSize(100, 100);
  }

  @Override
  public void paintShape(Graphics2D g) {
    Color orgColor = g.getColor();
    Stroke orgStroke = g.getStroke();
    Composite orgComp = g.getComposite();
    Rectangle r = getBounds();
    int b = getStrokeWidth();
    g.setColor(getBorderColor());
    g.drawOval(r.x, r.y, r.width,r.height);
    g.setColor(getFillColor());
    g.fillOval(r.x+b, r.y+b, r.width-b,r.height-b);
    g.setColor(orgColor);
    g.setStroke(orgStroke);
    g.setComposite(orgComp);
  }
}
