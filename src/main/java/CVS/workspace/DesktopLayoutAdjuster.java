/*
 * Rescales a desktop's content frames when the desktop changes size, then tidies edges that
 * rounding leaves one pixel apart. layout copies each frame's id and bounds into WindowBounds
 * objects and scales them by the ratio of desktop size to content extent. It collects left and top
 * edges, plus the desktop size, into sorted PositionEntry lists, aligns edges against those lists,
 * and writes the rectangles back to the frames. The frames and desktop size come from the
 * constructor, and release clears them.
 */
package CVS.workspace;

import CVS.LifecycleObject;

import java.awt.Rectangle;
import java.util.Collections;
import java.util.Vector;

/**
 * Rescales the content frames of a desktop to a new desktop size.
 *
 */
public class DesktopLayoutAdjuster extends LifecycleObject
{
   /**
    * The collection of internal frames that belong to the
    * parent <code>DesktopPane</code> instance.
    */
   private ContentFrame[] windows;

   /** The <code>DesktopPane</code> width. */
   private int desktopWidth;

   /** The <code>DesktopPane</code> height. */
   private int desktopHeight;

   /**
    * Constructs a <code>DesktopLayoutAdjuster</code> instance.
    *
    * @param contFrames the collection on internal frames that belong to the
    * parent <code>DesktopPane</code> instance.
    *
    * @param desktopWidth the <code>DesktopPane</code> width.
    *
    * @param desktopHeight the <code>DesktopPane</code> height.
    */
   public DesktopLayoutAdjuster(ContentFrame[] contFrames, int desktopWidth, int desktopHeight)
   {
      this.windows = contFrames;
      this.desktopWidth = desktopWidth;
      this.desktopHeight = desktopHeight;
   }
   
   /**
    * {@inheritDoc}
    */
   @Override
   protected void release()
   {
      // A second call returns here, so the superclass release and the field reset run only once.
      if(isReleased2())
         return;

      super.release();

      windows = null;
      desktopWidth = -1;
      desktopHeight = -1;
   }
   
   /**
    * Triggers the frames rearrangement algorithm.
    */
   public void layout()
   {
      arrangeWindows();
   }

   /**
    * Scales the content frames to the desktop size and aligns the edges that
    * end up one pixel apart.
    */
   private void arrangeWindows()
   {
      // The extent is measured from the origin: frames spanning x 50..350 and 400..600 give a
      // content width of 600, and a 1200 wide desktop then gives an x scale of 2.0.
      int contW = contentWidth();
      int contH = contentHeight();

      float x = (float)desktopWidth/(float)contW;
      float y = (float)desktopHeight/(float)contH;

      // check limits
      final float minDesktopWidth = minWidthScale();
      final float minDesktopHeight = minHeightScale();

      // The limits apply only when positive, which needs at least one frame; they can raise the
      // scale but never lower it.
      if(minDesktopWidth > 0f && x < minDesktopWidth)
         x = minDesktopWidth;

      if(minDesktopHeight > 0f && y < minDesktopHeight)
         y = minDesktopHeight;

      // Each WindowBounds wraps the rectangle returned by getBounds, and the steps below edit
      // those rectangles in place.
      Vector boundInfo = createBoundsList(windows);

      Vector listX = scaleX(boundInfo, x);
      Vector listY = scaleY(boundInfo, y);

      // The desktop size is added as an extra edge so that right and bottom edges can snap to the
      // desktop border.
      PositionEntry e1 = new PositionEntry("newDesktopWidth", desktopWidth);
      PositionEntry e2 = new PositionEntry("newDesktopHeight", desktopHeight);

      listX.add(e1);
      listY.add(e2);

      // After sorting, neighbouring entries are consecutive edges along the axis, which the
      // fixAdjacent steps rely on.
      Collections.sort(listX);
      Collections.sort(listY);

      fixAdjacentX(listX, boundInfo);
      fixAdjacentY(listY, boundInfo);

      // Snapping uses the lists built before fixAdjacent moved any window, so right edges are
      // matched against the scaled left edges.
      snapX(listX, boundInfo);
      snapY(listY, boundInfo);

      applyBounds(windows, boundInfo);

      // release
      boundInfo.clear();
      listX.clear();
      listY.clear();
   }

   /**
    * Smallest allowed horizontal scale. A frame at most 200 wide forces 1.0; otherwise the
    * narrowest frame sets 200/width. Widths 400 and 800 give 0.5, so the 400 frame never shrinks
    * below 200.
    */
   private float minWidthScale()
   {
      float ret = 0f;
      ContentFrame[] frames = windows;

      int reference = 200;

      int w;
      for(ContentFrame f : frames)
      {
         w = f.getWidth();

         if(w < reference)
            w = reference;

         ret = Math.max(ret, (float)reference/(float)w);
      }

      return ret;
   }

   /**
    * Same rule vertically with 100: heights 250 and 500 give 0.4, keeping the 250 frame at least
    * 100 high.
    */
   private float minHeightScale()
   {
      float ret = 0f;

      int reference = 100;

      for(ContentFrame f : windows)
      {
         int h = f.getHeight();

         if(h < reference)
            h = reference;

         ret = Math.max(ret, (float)reference/(float)h);
      }

      return ret;
   }
   
   /**
    * The left bound starts at 0, so frames right of the origin are measured from the origin, while
    * frames left of it widen the extent.
    */
   private int contentWidth()
   {
      int l = 0;
      int r = Integer.MIN_VALUE;

      for(ContentFrame f : windows)
      {
         int x = f.getX();
         l = Math.min(l, x);
         r = Math.max(r, x + f.getWidth());
      }

      return r - l;
   }

   /**
    * Vertical counterpart of contentWidth, measured from top 0 or from the highest frame.
    */
   private int contentHeight()
   {
      int t = 0;
      int b = Integer.MIN_VALUE;

      for(ContentFrame f : windows)
      {
         int y = f.getY();
         t = Math.min(t, y);
         b = Math.max(b, y + f.getHeight());
      }

      return b - t;
   }

   private Vector createBoundsList(ContentFrame[] src)
   {
      Vector list = new Vector();

      for(ContentFrame f : src)
         list.add(new WindowBounds(f.getContentId(), f.getBounds()));

      return list;
   }

   /**
    * Rounds x and width separately, so a right edge can miss a neighbour's left edge. Frames at x
    * 101 width 101 and at x 202, scaled by 1.5, give x 152, width 152 and right edge 304, but a
    * neighbour left edge of 303.
    */
   private Vector scaleX(Vector boundLst, float scale)
   {
      int x, w;
      Vector rez = new Vector();

      for(WindowBounds wb : (Vector<WindowBounds>)boundLst)
      {
         x = Math.round(wb.getX()*scale);
         w = Math.round(wb.getWidth()*scale);

         wb.setX(x);
         wb.setWidth(w);

         rez.add(new PositionEntry(wb.getName(), x));
      }

      return rez;
   }

   private Vector scaleY(Vector boundLst, float scale)
   {
      int y, h;
      Vector rez = new Vector();

      for(WindowBounds wb : (Vector<WindowBounds>)boundLst)
      {
         y = Math.round(wb.getY()*scale);
         h = Math.round(wb.getHeight()*scale);

         wb.setY(y);
         wb.setHeight(h);

         rez.add(new PositionEntry(wb.getName(), y));
      }

      return rez;
   }

   /**
    * In the sorted left edges, an entry exactly one below the next moves its window onto that next
    * position, so 399 and 400 both become 400. Only the window moves; the list keeps the old
    * value.
    */
   private void fixAdjacentX(Vector listX, Vector boundLst)
   {
      int x;

      for(int i = 0; i < (listX.size()-1); ++i)
      {
         x = ((PositionEntry)listX.get(i)).getPosition();

         if(x+1 == ((PositionEntry)listX.get(i+1)).getPosition())
         {
            WindowBounds wb = findBounds(boundLst,
               ((PositionEntry)listX.get(i)).getName()
            );
            wb.setX(x+1);
         }
      }
   }

   private void fixAdjacentY(Vector listY, Vector boundLst)
   {
      int y;

      for(int i = 0; i < (listY.size()-1); ++i)
      {
         y = ((PositionEntry)listY.get(i)).getPosition();

         if(y+1 == ((PositionEntry)listY.get(i+1)).getPosition())
         {
            WindowBounds wb = findBounds(boundLst,
               ((PositionEntry)listY.get(i)).getName()
            );
            wb.setY(y+1);
         }
      }
   }

   /**
    * Returns the first window with that name. For a name with no window, such as the desktop size
    * entries, it returns a new empty rectangle, so changes made to it reach no frame.
    */
   private WindowBounds findBounds(Vector boundLst, String name)
   {
      for(WindowBounds wb : (Vector<WindowBounds>)boundLst)
      {
         if(wb.getName().equals(name))
            return wb;
      }

      return new WindowBounds("Unknown", new Rectangle(0, 0, 0, 0));
   }

   /**
    * A right edge that already equals a listed edge is kept. Otherwise the width grows or shrinks
    * by one to meet an edge, preferring to grow. In the scaleX example, right edge 304 with an
    * edge at 303 drops the width to 151.
    */
   private void snapX(Vector listX, Vector boundLst)
   {
      int tmp;
      for(WindowBounds wb : (Vector<WindowBounds>)boundLst)
      {
         tmp = wb.getWidth();
         int r = wb.getX() + tmp;

         if(hasPosition(listX, r))
            continue;

         if(hasPosition(listX, r + 1))
            wb.setWidth(tmp + 1);
         else if(hasPosition(listX, r - 1))
            wb.setWidth(tmp - 1);
      }
   }

   /**
    * Vertical counterpart of snapX, using top edges and the desktop height.
    */
   private void snapY(Vector listY, Vector boundLst)
   {
      int tmp;
      for(WindowBounds wb : (Vector<WindowBounds>)boundLst)
      {
         tmp = wb.getHeight();
         int b = wb.getY() + tmp;

         if(hasPosition(listY, b))
            continue;

         if(hasPosition(listY, b + 1))
            wb.setHeight(tmp + 1);
         else if(hasPosition(listY, b - 1))
            wb.setHeight(tmp - 1);
      }
   }

   private boolean hasPosition(Vector listX, int pozX)
   {
      for(PositionEntry pe : (Vector<PositionEntry>)listX)
      {
         if(pe.getPosition() == pozX)
            return true;
      }

      return false;
   }

   /**
    * A frame whose content id matches no entry gets bounds 0,0,0,0 from findBounds. The same
    * Rectangle is used for both the current and the normal bounds.
    */
   private void applyBounds(ContentFrame[] frames, Vector boundLst)
   {
      for(ContentFrame f : frames)
      {
         Rectangle r = findBounds(boundLst, f.getContentId()).getBounds();
         f.setBounds(r);
         f.setNormalBounds(r);
      }
   }
}
