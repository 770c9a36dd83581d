package CVS.ComponentsV2.scrollbar;

import CVS.collections.ObjectList;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Line2D;

/**
 * <p>
 * Esta clase es el elemento que se usa para deslizar.
 * </p><p>
 * El objetivo de la clase es representar un objeto que indique posicion 
 * y recorrido dentro de una zona
 * </p>
 */

class ScrollBarThumb {

  private Color color;
  private Color darkColor;
  private Color lightColor;
  private ObjectList topLines;
  private ObjectList bottomLines;
  private ObjectList middleLines;
  private BasicStroke stroke;
  private Rectangle bounds;

  /**
   * Constructor.
   */

  public ScrollBarThumb() 
  {
    // The lists must exist before the layout call below, which clears and refills them.
    middleLines = new ObjectList();
    bottomLines = new ObjectList();
    topLines = new ObjectList();
    bounds = new Rectangle();
    // Lays out the empty rectangle so paint always has shapes; even with zero height the four
    // fixed lines are added.
    layout(bounds.x,bounds.y,bounds.width,bounds.height);
    setColor(Color.ORANGE);
    stroke = new BasicStroke (1.0f,BasicStroke.CAP_ROUND,BasicStroke.JOIN_ROUND);
  }
  
  /**
   * Liberar memoria.
   */
  
  public void clear() 
  {
    middleLines.release();
    bottomLines.release();
    topLines.release();
  }
  
  /**
   * Pintar la barra se scroll horizontal.
   * @param g Capa
   */

  public void paint(Graphics2D g) 
  {
    // The order matters: the inset middle lines overdraw rows y+1 and y+height-3, so the light and
    // dark colors stay visible only at the two end pixels of those rows.
    g.setStroke(stroke);
    g.setPaint(lightColor);
    for(int i=0;i<topLines.size();i++) {
      g.draw((Shape)topLines.get(i));
    }
    g.setPaint(darkColor);
    for(int i=0;i<bottomLines.size();i++) {
      g.draw((Shape)bottomLines.get(i));
    }
    g.setPaint(color);
    for(int i=0;i<middleLines.size();i++) {
      g.draw((Shape)middleLines.get(i));
    }
  }
  
  /**
   * Redimensionar la barra de scroll horizontal.
   * @param x Desplazamiento X
   * @param y Desplazamiento Y
   * @param width Ancho
   * @param height Alto
   */

  public void layout(int x,int y,int width,int height) 
  {
    // Example: y 0, height 10 gives light rows 0 and 1, middle rows 1 to 7, dark rows 7 and 8, and
    // row 9 unpainted.
    bounds.setBounds(x,y,width,height);
    topLines.clear();
    topLines.add(new Line2D.Double(
          (double)(x+1),(double)y,(double)(x+width-2),(double)y));
    topLines.add(new Line2D.Double(
          (double)x,(double)(y+1),(double)(x+width-1),(double)(y+1)));
    bottomLines.clear();
    bottomLines.add(new Line2D.Double((double)x,(double)(y+height-3),
          (double)(x+width-1),(double)(y+height-3)));
    bottomLines.add(new Line2D.Double((double)(x+1),
          (double)(y+height-2),(double)(x+width-2),(double)(y+height-2)));
    middleLines.clear();
    middleLines.add(new Line2D.Double(
          (double)(x+1),(double)(y+1),(double)(x+width-2),(double)(y+1)));
    middleLines.add(new Line2D.Double((double)(x+1),
          (double)(y+height-3),(double)(x+width-2),(double)(y+height-3)));
    // Fills rows y+2 to y+height-4 from edge to edge; heights of 5 or less add none here.
    for(int i=2;i<height-3;i++) {
      middleLines.add(new Line2D.Double(
          (double)x,(double)(y+i),(double)(x+width-1),(double)(y+i)));
    }
  }
  
  
  /**
   * Obtener los limites de la barra de scroll horizontal.
   * @return Objeto geometrico de limites
   */

  public Rectangle getBounds() 
  {
    return bounds;
  }
  
  /**
   * Configurar el color.
   * @param color Color
   */

  public void setColor(Color color) 
  {
    this.color = color;
    darkColor = color.darker();
    lightColor = color.brighter();
  }
  
}
