/*
 * Base for editor shapes: it holds a mutable bounds rectangle, a stroke width and a selected flag,
 * and derives the border and fill colors from that flag. Subclasses set their default size in
 * initBounds and paint in paintShape. EditorCanvas snaps the bounds, while selectAt and deselect
 * are driven by mouse movement through the canvas.
 */
package CVS.algo.ui.editor;

import CVS.LifecycleObject;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;

public abstract class ShapeBase extends LifecycleObject {
  /**
   * RectangleShape uses this to draw an unselected shape's fill at 0.7 alpha.
   */
  protected static final AlphaComposite ghostComposite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.7F);
  private static final Color whiteFill = new Color(253,253,253);
  private static final Color grayFill = Color.LIGHT_GRAY;
  protected static final Color fillColor = new Color(243,243,243);
  protected static final Color blackColor = Color.BLACK;

  private Color selectedFill, unselectedFill;
  private Color selectedStroke, unselectedStroke;
  private Color strokeColor;
  private int strokeWidth;
  private Rectangle bounds = new Rectangle();
  private boolean selected;

  /**
   * Default constructor
   */
  public ShapeBase(){
    unselectedStroke = fillColor;
    selectedStroke = blackColor;
    strokeColor = blackColor;
    strokeWidth = 2;
    selectedFill = grayFill;
    unselectedFill = whiteFill;
    // initBounds is called from this constructor, so an override runs before the subclass's own
    // field initializers and must not depend on them.
    initBounds();
  }

  @Override
  public void release(){
    if(isReleased2())
      return;

    super.release();
  }

  protected void initBounds(){
    bounds.setSize(200,200);
  }

  public Color getFillColor(){
    return selected ? unselectedFill : unselectedStroke ;
  }

  public void setLocation(int sX, int sY){
    if(bounds == null)
      return;

    bounds.setLocation(sX, sY);
  }

  public void setSize(int width, int height){
    if(bounds == null)
      return;

    bounds.setSize(width, height);
  }

  public boolean isSelected(){return selected;}

  public int getX(){return bounds.x;}
  public int getY(){return bounds.y;}
  public int getWidth(){return bounds.width;}
  public int getHeight(){return bounds.height;}
  /**
   * Returns the live rectangle, not a copy, so changing it moves or resizes the shape.
   */
  public Rectangle getBounds(){return bounds;}

  public Color getBorderColor(){
    // A selected shape gets a light gray border; any other shape gets the stroke color, which is
    // black.
    return selected ? selectedFill : strokeColor;
  }

  public int getStrokeWidth(){
    return strokeWidth;
  }

  public abstract void paintShape(Graphics2D g);

  public boolean selectAt(int mouseX, int mouseY){
    if(bounds == null)
      return false;

    // Rectangle.contains counts the left and top edges as inside, but not the right and bottom
    // ones.
    if(bounds.contains(mouseX, mouseY)){
      selected = true;
      return true;
    }

    selected = false;
    return true;
  }

  public boolean deselect(){
    if(bounds == null)
      return false;

    // Returns true only when the flag actually changed, so clearHighlight repaints only for shapes
    // that were selected.
    if(selected){
      selected = false;
      return true;
    }
    return false;
  }
}
