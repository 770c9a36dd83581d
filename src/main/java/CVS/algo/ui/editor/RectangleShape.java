/*
 * Paints a rectangle shape. Its fill is drawn at 0.7 alpha through ghostComposite unless the shape
 * is selected. Its border is then drawn fully opaque with the shape's stroke width. setLocation
 * and selectAt only delegate to ShapeBase.
 */
package CVS.algo.ui.editor;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;

public class RectangleShape extends ShapeBase{


  @Override
  public void setLocation(int sX, int sY) {
    super.setLocation(sX, sY);
  }

  @Override
  public boolean selectAt(int mouseX, int mouseY) {
    return super.selectAt(mouseX, mouseY);
  }

  @Override
  public void paintShape(Graphics2D g) {
    if (g == null)
      return;
    Color orgColor = g.getColor();
    Stroke orgStroke = g.getStroke();
    Composite orgComp = g.getComposite();
    g.setColor(getFillColor());
    g.setStroke(orgStroke);
    if(isSelected())
      g.setComposite(orgComp);
    else
      g.setComposite(ghostComposite);

    Rectangle r = getBounds();
    int b = getStrokeWidth();
    // With bounds (2295,2295,195,195) and stroke 2, the fill covers 2297 to 2490, inside the
    // border drawn from 2295 to 2490.
    g.fillRect(r.x+b, r.y+b, r.width-b,r.height-b);
    g.setComposite(orgComp);
    g.setStroke(new BasicStroke(b));
    g.setColor(getBorderColor());
    g.drawRect(r.x, r.y, r.width,r.height);

    g.setColor(orgColor);
    g.setStroke(orgStroke);
  }
}
