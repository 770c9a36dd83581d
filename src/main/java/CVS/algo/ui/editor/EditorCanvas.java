/*
 * Paints a dotted 15-pixel grid on a large white panel and draws the shapes it holds on top.
 * addShape snaps each shape's position and size to the grid before storing it. paintComponent
 * draws the grid inside the clip, then asks every stored shape to paint itself. highlightAt and
 * clearHighlight update shape selection for the mouse handler and request repaints.
 */
package CVS.algo.ui.editor;

import CVS.ComponentsV2.ComponentPanel;
import CVS.collections.ObjectList;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;

public class EditorCanvas extends ComponentPanel {
  /**
   * A partly transparent composite used only for the grid dots, so they blend with the background.
   */
  private static final AlphaComposite gridComposite;
  static{
    gridComposite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.8F);
  }

  private ObjectList shapes = new ObjectList();

  public EditorCanvas() {
    // 5000 by 5000 canvas, shapes placed near its middle
    setBackground(Color.WHITE);
    setPreferredSize(new Dimension(5000, 5000));

    ShapeBase rectangleShape = new RectangleShape();
    rectangleShape.setLocation(2300, 2300);
    ShapeBase circleShape = new CircleShape();
    circleShape.setLocation(2700, 2700);

    addShape(rectangleShape);
    addShape(circleShape);
  }

  public void addShape(ShapeBase shape){
    if(shape == null)
      return;

    // snap-to-grid
    Point p = snapToGrid(shape.getX(), shape.getY());
    // Width and height go through the same rounding as the position: 2300/15 is about 153.3,
    // giving 2295, and a 200 wide rectangle becomes 195 while a 100 wide circle becomes 105.
    Point size = snapToGrid(shape.getWidth(), shape.getHeight());
    shape.setLocation(p.x, p.y);
    shape.setSize(size.x, size.y);

    shapes.add(shape);
  }

  private Point snapToGrid(int x, int y) {
    // Math.round rounds half up, so 112 snaps to 105 and 113 snaps to 120.
    double gridX = (Math.round(x / 15.0F)) * 15;
    double gridY = (Math.round(y / 15.0F)) * 15;

    return new Point((int)gridX, (int)gridY);
  }

  @Override
  protected void paintComponent(Graphics g){
    super.paintComponent(g);
    Graphics2D g2 = (Graphics2D)g;
    Object oldAntialias = g2.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
    Color orgColor = g2.getColor();
    Stroke orgStroke = g2.getStroke();
    Composite orgComp = g2.getComposite();

    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);

    // paint grid
    g2.setColor(Color.LIGHT_GRAY);
    g2.setComposite(gridComposite);
    Rectangle rect = g2.getClipBounds();
    // Visits every pixel in the clip and draws a single-point line wherever both coordinates are
    // multiples of 15.
    for(int x=rect.x; x <= rect.x+rect.width; x++){
      for(int y=rect.y; y <= rect.y+rect.height; y++){
        if(x % 15 ==0 && y % 15 ==0){
          g2.drawLine(x, y, x, y);
        }
      }
    }

    // The composite is restored before the shapes so they start fully opaque; CircleShape draws
    // its outline with this 2.6 stroke, since it sets no stroke of its own.
    g2.setStroke(new BasicStroke(2.6f));
    g2.setComposite(orgComp);
    g2.setColor(Color.BLUE);

    for(int i=0; i < shapes.size(); i++){
      ShapeBase item = (ShapeBase)shapes.get(i);
      item.paintShape(g2);
    }

    // The caller's hints, stroke, color and composite are put back because Swing keeps painting
    // with the same Graphics after this method.
    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,oldAntialias);
    g2.setStroke(orgStroke);
    g2.setColor(orgColor);
    g2.setComposite(orgComp);
  }

  public void highlightAt(int x, int y){
    if(shapes != null){
      for(Object obj: shapes){
        ShapeBase shapeBase = (ShapeBase)obj;
        if(shapeBase == null)
          continue;

        if(shapeBase.selectAt(x,y)){
          repaint();
        }
      }
    }
  }

  public void clearHighlight(){
    if(shapes == null)
      return;

    for(Object obj: shapes){
      ShapeBase shapeBase = (ShapeBase)obj;
      if(shapeBase == null)
        continue;

      if (shapeBase.deselect()){
        repaint();
      }
    }
  }
}
