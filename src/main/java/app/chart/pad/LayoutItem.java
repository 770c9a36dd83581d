/*
 * Base for the rows an ItemPanel stacks. It keeps a bounds rectangle, a default size used for
 * stacking, the parent container and the applied style. Every input handler returns false, meaning
 * not handled, and measure and detachStyle do nothing, so subclasses override only what they need;
 * paint must be implemented.
 */
package app.chart.pad;

import CVS.LifecycleObject;
import CVS.chart.InteractionMode;

import java.awt.Graphics;
import java.awt.Rectangle;

abstract class LayoutItem extends LifecycleObject
{
 /**
  * Set by the panel in addItem; clearParent and release drop it.
  */
 private ItemContainer   parent;
 private Rectangle       bounds;
 /**
  * Defaults to 100 by 20. The panel stacks rows by defaultHeight and sizes them to its own width,
  * so these need not match bounds.
  */
 private int             defaultWidth, defaultHeight;
 private OapSettings     style;

 public LayoutItem()
 {
    super();

    defaultWidth = 100;
    defaultHeight = 20;
    bounds = new Rectangle(defaultWidth, defaultHeight);
 }

 @Override
 public void release()
 {
    if (isReleased2()) return;

    parent = null;

    super.release();
 }

 public void setParent(ItemContainer v) {parent = v;}

 public void clearParent(ItemContainer v)
 {
    if (parent == v) parent = null;
 }

 public ItemContainer getParent() {return parent;}

 public int getX() {return bounds.x;}

 public int getY() {return bounds.y;}

 public int getWidth() {return bounds.width;}

 public int getHeight() {return bounds.height;}

 /**
  * Returns the live rectangle, so changing it moves or resizes the item.
  */
 public Rectangle getBounds() {return bounds;}

 public void measure(Graphics g) {}

 protected void setDefaultSize(int w, int h)
 {
    // Only the stacking size changes; bounds keep their size until the panel calls setSize.
    defaultWidth = w;
    defaultHeight = h;
 }

 public int getDefaultWidth() {return defaultWidth;}

 public int getDefaultHeight() {return defaultHeight;}

 public void  setLocation(int x, int y) {bounds.setLocation(x, y);}

 public void setSize(int w, int h) {bounds.setSize(w, h);}

 public boolean containsPoint(int x, int y) {return bounds.contains(x, y);}

 public void translate(int dx, int dy) {bounds.translate(dx, dy);}

 public abstract void paint(Graphics g, InteractionMode m);

 public boolean     handlePress(int x, int y) {return false;}

 public boolean     handleRelease(int x, int y) {return false;}

 public boolean     handleClick(int x, int y) {return false;}

 public boolean     handleDrag(int x, int y) {return false;}

 public boolean     isDirty() {return false;}

 public boolean     handleHover(int x, int y) {return false;}

 public boolean     handleDoubleClick(int x, int y) {return false;}

 public boolean     handleMove(int x, int y) {return false;}

 public boolean     handleWheel(int x, int y, int rotation) {return false;}

 /**
  * Leaves the stored style in place; only attachStyle replaces it.
  */
 public void        detachStyle(OapSettings v) {}

 public void attachStyle(OapSettings v) {style = v;}

 protected OapSettings getStyle() {return style;}
}
