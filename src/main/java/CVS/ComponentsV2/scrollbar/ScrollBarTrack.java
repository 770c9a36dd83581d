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
 * Este elemento es la parte del recorrido de la barra de deslizamiento.
 * </p>
 */

class ScrollBarTrack {

  private Rectangle bounds;
  private Color color;
  private Color highlight;
  private Color shadow;
  private BasicStroke stroke;
  
  private Line2D topLine;
  private Line2D bottomLine;
  private ObjectList lines;

  /**
   * Contructor.
   */

  public ScrollBarTrack() 
  {
    // The list must exist before the layout call below, which clears and refills it.
    lines = new ObjectList();
    bounds = new Rectangle();
    // Builds shapes for the empty rectangle so paint always has lines to draw.
    layout(bounds.x,bounds.y,bounds.width,bounds.height);
    // Also derives the highlight and shadow colors that paint uses.
    setColor(Color.DARK_GRAY);
    stroke = new BasicStroke (1.0f,BasicStroke.CAP_ROUND,BasicStroke.JOIN_ROUND);
  }
  
  /**
   * Liberar memoria.
   */

  public void clear() 
  {
    lines.release();
  }
  
  /**
   * Pintar el recorrido.
   * @param g Super capa para pintar
   */

  public void paint(Graphics2D g) 
  {
    g.setStroke(stroke);
    g.setPaint(shadow);
    g.draw(topLine);
    g.setPaint(color);
    for(int i=0;i<lines.size();i++) {
      g.draw((Shape)lines.get(i));
    }
    g.setPaint(highlight);
    g.draw(bottomLine);
  }
  
  /**
   * Redimensionar.
   * @param x Desplazamiento X
   * @param y Desplazamiento Y
   * @param width Ancho
   * @param height Alto
   */

  public void layout(int x,int y,int width,int height) 
  {
    // Rows: top edge at y, body rows from y+1 to y+height-3, bottom edge at y+height-2, with both
    // edges inset one pixel at each end. Example: y 0, height 5 gives top 0, body 1 and 2, bottom
    // 3, and row 4 is left unpainted.
    bounds.setBounds(x,y,width,height);
    topLine = 
      new Line2D.Double( (double)(x+1),(double)y,(double)(x+width-2),(double)y);
    bottomLine=new Line2D.Double(
          (double)(x+1),(double)(y+height-2),(double)(x+width-2),
          (double)(y+height-2));
    lines.clear();
    // Heights of 3 or less add no body rows.
    for(int i=1;i<height-2;i++) {
      lines.add(new Line2D.Double(
            (double)x,(double)(y+i),(double)(x+width-1),(double)(y+i)));
    }
  }
  
  /**
   * Obtener los limites de la barra.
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
    highlight = color.brighter();
    shadow = color.darker();
  }
}
