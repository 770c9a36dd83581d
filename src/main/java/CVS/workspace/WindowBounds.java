/*
 * Holds a name with a rectangle and edits that rectangle in place. DesktopLayoutAdjuster scales
 * and aligns frame bounds through these setters.
 */
package CVS.workspace;

import java.awt.Rectangle;

public class WindowBounds
{
   private final String name;
   private final Rectangle bounds;

   public WindowBounds(String name, Rectangle bounds)
   {
      this.name = name;
      this.bounds = bounds;
   }

   public String getName()
   {
      return name;
   }

   /**
    * Returns the held rectangle itself, so the setters' changes show through it.
    */
   public Rectangle getBounds()
   {
      return bounds;
   }

   public int getX()
   {
      return bounds.x;
   }

   public int getY()
   {
      return bounds.y;
   }

   public int getWidth()
   {
      return bounds.width;
   }

   public int getHeight()
   {
      return bounds.height;
   }

   public void setX(int x)
   {
      bounds.x = x;
   }

   public void setWidth(int width)
   {
      bounds.width = width;
   }

   public void setY(int y)
   {
      bounds.y = y;
   }

   public void setHeight(int height)
   {
      bounds.height = height;
   }
}
