package CVS.workspace;

import CVS.LifecycleObject;
import CVS.util.ErrorReporter;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;

import java.awt.Rectangle;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Coordinates frame resizing: enforces minimum sizes and desktop limits, and
 * resizes or shifts the frames bordering an edge when that edge moves.
 * Corner resizes are left alone.
 */
public class FrameResizeManager extends LifecycleObject
{
  private FrameMoveListener frameListener;
  private WorkspaceDesktop owner;
  private ObjectList frames;
  /**
   * Off by default, so nothing is adjusted until setResizeEnabled(true) is called.
   */
  private boolean resizeEnabled = false;
  /**
   * When true, bordering frames are shifted along with the edge. When false, they are shrunk or
   * grown so they keep touching it.
   */
  private boolean pushSiblings = false;
  /**
   * Holds the dragged frame's bounds as of the last step and the bordering frames found in that
   * step; null outside an edge resize.
   */
  private FrameGroup resizeOverlay;

  public FrameResizeManager(WorkspaceDesktop owner)
  {
    this.owner = owner;
    frameListener = new FrameMoveListener(this);
    frames = new ObjectList();
  }

  @Override
  public void release()
  {
    // A second call returns here, so release may be called more than once.
    if (isReleased2())
      return;
    for (int i = 0; i < frames.size(); i++)
      ((ContentFrame)frames.get(i)).removeGlassPaneListener(frameListener);
    frames.release();
    frameListener = null;
    owner = null;
    super.release();
  }

  public boolean getResizeEnabled()
  {
    return resizeEnabled;
  }

  public void setResizeEnabled(boolean resizeEnabled)
  {
    this.resizeEnabled = resizeEnabled;
  }

  public void setPushSiblings(boolean pushSiblings)
  {
    this.pushSiblings = pushSiblings;
  }

  /**
   * Hook for subclasses; does nothing by default.
   */
  public void onFrameMoving(ContentFrame f)
  {
  }

  public void registerFrame(ContentFrame f)
  {
    f.addGlassPaneListener(frameListener);
    frames.add(f);
  }

  public void unregisterFrame(ContentFrame f)
  {
    f.removeGlassPaneListener(frameListener);
    frames.removeIdentity(f);
  }

  /**
   * Corner drags never create an overlay, so adjustFrames ignores them until an edge resize
   * starts. The overlay starts at the frame's bounds before the drag.
   */
  final void startResize(ContentFrame cf, Direction2 dir)
  {
    try
    {
      if (!resizeEnabled)
        return;

      if (dir == Direction2.NORTH_EAST
        || dir == Direction2.NORTH_WEST
        || dir == Direction2.SOUTH_EAST
        || dir == Direction2.SOUTH_WEST)
        return;

      resizeOverlay = new FrameGroup(this, new FrameStatus(owner));
      resizeOverlay.setBounds(cf.getBounds());     
    }
    catch (Exception ex)
    {
      ErrorReporter.report(ex, getClass(), "frame resize started");
    }
  }

  /**
   * Called for each move step. When a limit rewrites the frame's bounds, the method recurses so
   * the corrected bounds are compared with the overlay again.
   */
  final void adjustFrames(ContentFrame f, Direction2 dir, int transX, int transY)
  {
    try
    {
      if (!resizeEnabled)
        return;

      if (resizeOverlay == null)
        return;

      if (dir == Direction2.NORTH_EAST
        || dir == Direction2.NORTH_WEST
        || dir == Direction2.SOUTH_EAST
        || dir == Direction2.SOUTH_WEST)
        return;

      Rectangle frameBounds = f.getBounds();
      Rectangle overlayBounds = resizeOverlay.getBounds();

      // The frame has not moved since the last recorded step.
      if (frameBounds.equals(overlayBounds))
        return;

      //minimum dim of a frame
      int minDim = (f.getTraversalMode() == 1) ? 70 : 100;

      BoundsShift fr = computeResizeShift(frameBounds, overlayBounds, dir, minDim,
        owner.getWidth(), owner.getHeight());
      if (fr != null)
      {
        f.setBounds(fr.getX(), fr.getY(), fr.getWidth(), fr.getHeight());
        adjustFrames(f, dir, transX + fr.getShiftX(), transY + fr.getShiftY());
        return;
      }

      int change;

      // Signed offset of the first edge that differs, frame minus overlay. Example: a top edge
      // dragged from y 100 to 80 gives -20.
      if (frameBounds.x != overlayBounds.x)
        change = frameBounds.x - overlayBounds.x;
      else if (frameBounds.y != overlayBounds.y)
        change = frameBounds.y - overlayBounds.y;
      else if (frameBounds.x + frameBounds.width != overlayBounds.x + overlayBounds.width)
        change = (frameBounds.x + frameBounds.width) - overlayBounds.x - overlayBounds.width;
      else if (frameBounds.y + frameBounds.height != overlayBounds.y + overlayBounds.height)
        change = (frameBounds.y + frameBounds.height) - overlayBounds.y - overlayBounds.height;
      else
        return;

      boolean multiFrameMode = owner.getInternalMode(); //are we in multi-frame mode?

      int newLoc = 0;
      // change becomes the distance moved, and newLoc shifts the band back when the edge moved
      // right or down, so the band spans both edge positions. Example: a bottom moved from 300 to
      // 320 gives a band at y 300 with height 21; moved to 280, the band is at y 280 with height
      // 21.
      if (change < 0)
      {
        change = -change;
      }
      else
      {
        newLoc = -change;
      }

      if (dir == Direction2.SOUTH)
        resizeOverlay.setSavedBounds(f.getX(), f.getY() + f.getHeight() + newLoc,
          f.getWidth(), change + 1);
      if (dir == Direction2.NORTH)
        resizeOverlay.setSavedBounds(f.getX(), f.getY() + newLoc - 1, f.getWidth(),
          change + 1);
      if (dir == Direction2.WEST)
        resizeOverlay.setSavedBounds(f.getX() + newLoc - 1, f.getY(), change + 1,
          f.getHeight());
      if (dir == Direction2.EAST)
        resizeOverlay.setSavedBounds(f.getX() + f.getWidth() + newLoc, f.getY(),
          change + 1, f.getHeight());

      // Neighbours touch the moving edge with their opposite edge.
      Direction2 opposite = null;

      if (dir == Direction2.WEST)
        opposite = Direction2.EAST;
      else if (dir == Direction2.EAST)
        opposite = Direction2.WEST;
      else if (dir == Direction2.NORTH)
        opposite = Direction2.SOUTH;
      else if (dir == Direction2.SOUTH)
        opposite = Direction2.NORTH;

      // The bordering set is rebuilt on every step, since the edge can reach new neighbours during
      // the drag.
      resizeOverlay.clear();

      for (int i = 0; i < frames.size(); i++)
      {
        ContentFrame cf = (ContentFrame)frames.get(i);
        if (cf == f || cf.isIcon())
          continue;
        if (intersectsEdge(cf, opposite, resizeOverlay.getSavedBounds()))
        {
          if (multiFrameMode || cf.getFrameType() != "persistent")
          {
            //persistent frames are only affected in multi-frame mode
            if (!resizeOverlay.contains(cf))
              resizeOverlay.add(cf);
          }
        }
      }

      // Limits are checked before any neighbour changes. If a limit corrects the frame, the
      // recursive call redoes this step, neighbours included.
      if (!pushSiblings)
      {
        fr = computeGapShift(resizeOverlay.iterator(), frameBounds, overlayBounds, dir,
          minDim);
        if (fr != null)
        {
          f.setBounds(fr.getX(), fr.getY(), fr.getWidth(), fr.getHeight());
          adjustFrames(f, dir, transX + fr.getShiftX(), transY + fr.getShiftY());
          return;
        }

        resizeFrames(f, resizeOverlay.iterator(), dir);
      }
      else
      {
        fr = computeCompactShift(resizeOverlay.iterator(), frameBounds, overlayBounds,
          dir);
        if (fr != null)
        {
          f.setBounds(fr.getX(), fr.getY(), fr.getWidth(), fr.getHeight());
          adjustFrames(f, dir, transX + fr.getShiftX(), transY + fr.getShiftY());
          return;
        }

        moveFrames(f, resizeOverlay.iterator(), dir);
      }

      // Recording the new bounds makes the next step measure only the increment.
      resizeOverlay.setBounds(frameBounds);
    }
    catch (Exception ex)
    {
      ErrorReporter.report(ex, getClass(), "frame resized");
    }
  }

  final void endResize(ContentFrame cf, Direction2 dir)
  {
    // Releasing the overlay ends the resize; move steps are ignored until startResize runs again.
    if (resizeOverlay != null)
    {
      resizeOverlay.release();
      resizeOverlay = null;
    }
  }

  /**
   * Returns null when no correction is needed. Only the bottom and right edges are clamped to the
   * desktop, and only when the previous step was still inside it, so a frame already past the edge
   * is not pulled back.
   */
  private BoundsShift computeResizeShift(Rectangle frameBounds,
    Rectangle overlayBounds, Direction2 dir, int minDim, int deskW, int deskH)
  {
    //if we are resizing, limit min dim, and limit to desktop dimension
    BoundsShift bs = null;
    int change = 0;
    int right, bottom;
    if (dir == Direction2.NORTH) //resize top edge
    {
      if (frameBounds.height < minDim)
      { //enforce minimum height, keeping the bottom edge
        // Example: previous bottom 300, minDim 100, top dragged to y 250 with height 50 gives y
        // 200, height 100 and a y shift of -50.
        right = overlayBounds.y + overlayBounds.height;
        bottom = right - minDim;
        change = bottom - frameBounds.y;
        bs = new BoundsShift(this, frameBounds.x, bottom, //new x, y
          frameBounds.width, minDim, //new width, height
          0, //x is unchanged
          change); //change in y val
      }
      else if (overlayBounds.y + overlayBounds.height != frameBounds.y
        + frameBounds.height)
      { //bottom edge moved - put it back
        // A top-edge drag must not move the bottom edge, so the height is stretched back to the
        // previous bottom.
        bottom = overlayBounds.y + overlayBounds.height;
        right = bottom - frameBounds.y;
        change = right - frameBounds.height;
        bs = new BoundsShift(this, frameBounds.x, frameBounds.y, //new x, y
          frameBounds.width, right, //new width, height
          0, //x is unchanged
          change); //change in y val
      }
    }
    else if (dir == Direction2.SOUTH) //resize bottom edge
    {
      if (frameBounds.height < minDim)
      { //enforce larger size
        change = minDim - frameBounds.height;
        bs = new BoundsShift(this, frameBounds.x, frameBounds.y, //new x, y
          frameBounds.width, minDim, //new width, height
          0, //x is unchanged
          change); //change in y val
      }
      else if ((frameBounds.y + frameBounds.height) > deskH
        && ((overlayBounds.y + overlayBounds.height) <= deskH))
      {
        //trying to make bigger than desktop size, limit
        bottom = deskH - frameBounds.y;
        change = deskH - frameBounds.height;
        bs = new BoundsShift(this, frameBounds.x, frameBounds.y, //new x, y
          frameBounds.width, bottom, //new width, height
          0, //x is unchanged
          change); //change in y val
      }
    }
    else if (dir == Direction2.WEST) //resize left edge
    {
      if (frameBounds.width < minDim)
      { //enforce minimum width, keeping the right edge
        bottom = overlayBounds.x + overlayBounds.width;
        right = bottom - minDim;
        change = right - frameBounds.x;
        bs = new BoundsShift(this, right, frameBounds.y, //new x, y
          minDim, frameBounds.height, //new width, height
          change, //change in x val
          0); //y is unchanged
      }
      else if (overlayBounds.x + overlayBounds.width != frameBounds.x
        + frameBounds.width)
      { //right edge moved - put it back
        right = overlayBounds.x + overlayBounds.width;
        bottom = right - frameBounds.x;
        change = bottom - frameBounds.width;
        bs = new BoundsShift(this, frameBounds.x, frameBounds.y, //new x, y
          bottom, frameBounds.height, //new width, height
          change, //change in x val
          0); //y is unchanged
      }
    }
    else if (dir == Direction2.EAST) //resize right edge
    {
      if (frameBounds.width < minDim)
      { //enforce larger width
        change = minDim - frameBounds.width;
        bs = new BoundsShift(this, frameBounds.x, frameBounds.y, //new x, y
          minDim, frameBounds.height, //new width, height
          change, //change in x val
          0); //y is unchanged
      }
      else if ((frameBounds.x + frameBounds.width) > deskW
        && ((overlayBounds.x + overlayBounds.width) <= deskW))
      {
        //trying to make larger than desktop width, limit
        bottom = deskW - frameBounds.x;
        change = deskW - frameBounds.width;
        bs = new BoundsShift(this, frameBounds.x, frameBounds.y, //new x, y
          bottom, frameBounds.height, //new width, height
          change, //change in x val
          0); //y is unchanged
      }
    }

    return bs;
  }

  /**
   * Total width or height of the longest chain of frames lying edge to edge from cf toward dir, cf
   * included. Example: cf 150 wide with a 200-wide frame on its west side gives 350.
   */
  private int measureChainExtent(ContentFrame cf, final Direction2 dir)
  {
    int max = 0;
    ObjectList lst = findAdjacentFrames(cf, dir);
    if (lst != null)
    {
      for (int i = 0; i < lst.size(); i++)
      {
        max = Math.max(max, measureChainExtent((ContentFrame)lst.get(i), dir));
      }
      // findAdjacentFrames allocates the list, so it is released once measured.
      lst.release();
    }
    //now add this frame to it
    if (dir == Direction2.WEST || dir == Direction2.EAST)
      max += cf.getWidth();
    else
      max += cf.getHeight();
    return max;
  }

  /**
   * Returns null when the pushed chains fit. Only left and top edges are limited, since frames
   * pushed there must fit between the desktop origin and the edge.
   */
  private BoundsShift computeCompactShift(ObjectListView lst, Rectangle frameBounds,
    Rectangle overlayBounds, Direction2 dir)
  {
    //limit the resize so that the chain of pushed frames still fits
    BoundsShift bs = null;
    int maxDim = 0;
    int right, bottom;

    if (dir == Direction2.WEST) //resize left edge
    {
      for (int k = 0; k < lst.size(); k++)
      {
        ContentFrame cf = (ContentFrame)lst.get(k);
        maxDim = Math.max(maxDim, measureChainExtent(cf, dir));
      }

      // Example: chains needing 350 px with the left edge at x 300 move x to 351 and cut the width
      // by 51.
      if (frameBounds.x <= maxDim)
      { //not enough room for the pushed frames - limit
        right = maxDim + 1;
        int change = right - frameBounds.x;
        bs = new BoundsShift(this, right, frameBounds.y, //new x, y
          frameBounds.width - change, frameBounds.height, //new width, height
          change, //change in x val
          0); //y is unchanged
      }
    }
    else if (dir == Direction2.EAST) //resize right edge
    {
      //no adjustment
    }
    else if (dir == Direction2.NORTH) //resize top edge
    {
      for (int k = 0; k < lst.size(); k++)
      {
        ContentFrame cf = (ContentFrame)lst.get(k);
        maxDim = Math.max(maxDim, measureChainExtent(cf, dir));
      }

      if (frameBounds.y <= maxDim)
      { //not enough room for the pushed frames - limit
        bottom = maxDim + 1;
        int change = bottom - frameBounds.y;
        bs = new BoundsShift(this, frameBounds.x, bottom, //new x, y
          frameBounds.width, frameBounds.height - change, //new width, height
          0, //x is unchanged
          change); //change in y val
      }
    }
    else if (dir == Direction2.SOUTH) //resize bottom edge
    {
      //no adjustment
    }
    return bs;
  }

  /**
   * Returns null when every bordering frame can keep minDim, the dragged frame's own minimum. With
   * no neighbours, a left or top edge at 0 or less still moves to 1, while right and bottom edges
   * are not limited.
   */
  private BoundsShift computeGapShift(ObjectListView lst, Rectangle frameBounds,
    Rectangle overlayBounds, Direction2 dir, int minDim)
  {
    //limit the resize so that the bordering frames keep the minimum size
    BoundsShift bs = null;
    int minDimCalc = 0;
    int maxDimCalc = Integer.MAX_VALUE;
    int right, bottom;

    if (dir == Direction2.WEST) //resize left edge
    {
      for (int k = 0; k < lst.size(); k++)
      {
        ContentFrame cf = (ContentFrame)lst.get(k);
        minDimCalc = Math.max(cf.getX() + minDim, minDimCalc);
      }

      // Example: a neighbour at x 0 with minDim 100 stops the left edge at 101.
      if (frameBounds.x <= minDimCalc)
      { //bordering frames would get too narrow - limit
        right = minDimCalc + 1;
        int change = right - frameBounds.x;
        bs = new BoundsShift(this, right, frameBounds.y, //new x, y
          frameBounds.width - change, frameBounds.height, //new width, height
          change, //change in x val
          0); //y is unchanged
      }
    }
    else if (dir == Direction2.EAST) //resize right edge
    {
      for (int k = 0; k < lst.size(); k++)
      {
        ContentFrame cf = (ContentFrame)lst.get(k);
        maxDimCalc = Math.min(maxDimCalc, cf.getX() + cf.getWidth() - minDim);
      }

      // Example: a neighbour's right edge at 600 with minDim 100 sets the limit at 500. A right
      // edge at 520 then gives a change of -21 and ends at 499.
      if (frameBounds.x + frameBounds.width > maxDimCalc)
      { //bordering frames would get too narrow - limit
        int change = maxDimCalc - frameBounds.width - frameBounds.x - 1;
        bs = new BoundsShift(this, frameBounds.x, frameBounds.y, //new x, y
          frameBounds.width + change, frameBounds.height, //new width, height
          change, //change in x val
          0); //y is unchanged
      }
    }
    else if (dir == Direction2.NORTH) //resize top edge
    {
      for (int k = 0; k < lst.size(); k++)
      {
        ContentFrame cf = (ContentFrame)lst.get(k);
        minDimCalc = Math.max(cf.getY() + minDim, minDimCalc);
      }

      if (frameBounds.y <= minDimCalc)
      { //bordering frames would get too short - limit
        bottom = minDimCalc + 1;
        int change = bottom - frameBounds.y;
        bs = new BoundsShift(this, frameBounds.x, bottom, //new x, y
          frameBounds.width, frameBounds.height - change, //new width, height
          0, //x is unchanged
          change); //change in y val
      }
    }
    else if (dir == Direction2.SOUTH) //resize bottom edge
    {
      for (int k = 0; k < lst.size(); k++)
      {
        ContentFrame cf = (ContentFrame)lst.get(k);
        maxDimCalc = Math.min(maxDimCalc, cf.getY() + cf.getHeight() - minDim);
      }

      if ((frameBounds.y + frameBounds.height) > maxDimCalc)
      {
        //bordering frames would get too short - limit
        int change = maxDimCalc - frameBounds.height - frameBounds.y - 1;
        bs = new BoundsShift(this, frameBounds.x, frameBounds.y, //new x, y
          frameBounds.width, frameBounds.height + change, //new width, height
          0, //x is unchanged
          change); //change in y val
      }
    }

    return bs;
  }

  /**
   * Tests r against a 3-pixel strip centred on the given edge of f, so edges about a pixel apart
   * still count as touching.
   */
  private boolean intersectsEdge(ContentFrame f, Direction2 dir, Rectangle r)
  {
    Rectangle bounds = f.getBounds();
    if (dir == Direction2.NORTH)
    {
      return r.intersects(bounds.x, bounds.y - 1, bounds.width, 3); //allows about a pixel of 'give'
    }
    else if (dir == Direction2.SOUTH)
    {
      return r.intersects(bounds.x, bounds.y + bounds.height - 1, bounds.width, 3); //allows about a pixel of 'give'
    }
    else if (dir == Direction2.EAST)
    {
      return r.intersects(bounds.x + bounds.width - 1, bounds.y, 3, bounds.height); //allows about a pixel of 'give'
    }
    else if (dir == Direction2.WEST)
    {
      return r.intersects(bounds.x - 1, bounds.y, 3, bounds.height); //allows about a pixel of 'give'
    }
    return false;
  }

  /**
   * Returns null, not an empty list, when nothing borders f; a non-null list must be released by
   * the caller. The north and west strips lie just inside f, the south and east ones just outside.
   * Icons and f itself are skipped.
   */
  private ObjectList findAdjacentFrames(ContentFrame f, Direction2 dir)
  {
    final int threshold = 2;

    Rectangle bounds;
    Direction2 opposite;
    if (dir == Direction2.SOUTH)
    {
      bounds = new Rectangle(f.getX(), f.getY() + f.getHeight(), f.getWidth(),
        threshold);
      opposite = Direction2.NORTH;
    }
    else if (dir == Direction2.NORTH)
    {
      bounds = new Rectangle(f.getX(), f.getY(), f.getWidth(), threshold);
      opposite = Direction2.SOUTH;
    }
    else if (dir == Direction2.WEST)
    {
      bounds = new Rectangle(f.getX(), f.getY(), threshold, f.getHeight());
      opposite = Direction2.EAST;
    }
    else if (dir == Direction2.EAST)
    {
      bounds = new Rectangle(f.getX() + f.getWidth(), f.getY(), threshold,
        f.getHeight());
      opposite = Direction2.WEST;
    }
    else
      return null;

    ObjectList lst = null;
    for (int i = 0; i < frames.size(); i++)
    {
      ContentFrame cf = (ContentFrame)frames.get(i);
      if (cf == f || cf.isIcon())
        continue;
      if (intersectsEdge(cf, opposite, bounds))
      {
        if (lst == null)
          lst = new ObjectList(1);
        lst.add(cf);
      }
    }

    return lst;
  }

  /**
   * The frames parameter hides the registered list. Adjacency is collected before anything moves,
   * because moving changes which frames touch. Each frame then pushes its own neighbours
   * recursively in the same direction.
   */
  private void moveFrames(ContentFrame f, ObjectListView frames, Direction2 dir)
  {
    HashMap map = null;
    for (int i = 0; i < frames.size(); i++)
    {
      ContentFrame cf = (ContentFrame)frames.get(i);
      ObjectList lst = findAdjacentFrames(cf, dir);
      if (lst != null)  //a lst of frames adjacent this frame
      {
        if (map == null)
          map = new HashMap(1);
        map.put(cf, lst);
      }
    }

    int change;
    if (dir == Direction2.WEST)
    {
      for (int i = 0; i < frames.size(); i++)
      {
        ContentFrame cf = (ContentFrame)frames.get(i);
        // Each frame's right edge is placed on f's left edge.
        cf.setLocation(f.getX() - cf.getWidth(), cf.getY());
      }
    }
    else if (dir == Direction2.EAST)
    {
      for (int i = 0; i < frames.size(); i++)
      {
        ContentFrame cf = (ContentFrame)frames.get(i);
        cf.setLocation(f.getX() + f.getWidth(), cf.getY());
      }
    }
    else if (dir == Direction2.NORTH)
    {
      for (int i = 0; i < frames.size(); i++)
      {
        ContentFrame cf = (ContentFrame)frames.get(i);
        change = f.getY() - cf.getHeight();
        // Pushed frames stop at the top of the desktop instead of going negative.
        change = Math.max(0, change);
        cf.setLocation(cf.getX(), change);
      }
    }
    else if (dir == Direction2.SOUTH)
    {
      for (int i = 0; i < frames.size(); i++)
      {
        ContentFrame cf = (ContentFrame)frames.get(i);
        change = cf.getDesktopPane().getHeight();
        change = Math.max(0, change);

        // Frames within 10 px of the desktop's bottom, or below it, stay where they are.
        if (cf.getY() > change - 10)
          continue;

        cf.setLocation(cf.getX(), f.getY() + f.getHeight());
      }
    }

    if (map != null)
    {
      Iterator iterator = map.entrySet().iterator();
      while (iterator.hasNext())
      {
        Map.Entry e = (Map.Entry)iterator.next();
        ContentFrame cf = (ContentFrame)e.getKey(); //key
        ObjectList value = (ObjectList)e.getValue(); //lst
        moveFrames(cf, value.getView(), dir);
        value.release();
      }
      map.clear();
    }
  }

  /**
   * Each neighbour keeps its far edge and has its near edge moved onto f. adjustFrames calls this
   * only after computeGapShift found no limit.
   */
  private void resizeFrames(ContentFrame f, ObjectListView frames, Direction2 dir)
  {
    int right, bottom;
    if (dir == Direction2.WEST)
    {
      for (int i = 0; i < frames.size(); i++)
      {
        ContentFrame cf = (ContentFrame)frames.get(i);
        cf.setSize(f.getX() - cf.getX(), cf.getHeight());
      }
    }
    if (dir == Direction2.EAST)
    {
      for (int i = 0; i < frames.size(); i++)
      {
        ContentFrame cf = (ContentFrame)frames.get(i);
        right = cf.getX() + cf.getWidth();
        cf.setLocation(f.getX() + f.getWidth(), cf.getY());
        cf.setSize(right - (f.getX() + f.getWidth()), cf.getHeight());
      }
    }
    if (dir == Direction2.NORTH)
    {
      for (int i = 0; i < frames.size(); i++)
      {
        ContentFrame cf = (ContentFrame)frames.get(i);
        cf.setSize(cf.getWidth(), f.getY() - cf.getY());
      }
    }
    if (dir == Direction2.SOUTH)
    {
      for (int i = 0; i < frames.size(); i++)
      {
        ContentFrame cf = (ContentFrame)frames.get(i);
        bottom = cf.getY() + cf.getHeight();
        cf.setLocation(cf.getX(), f.getY() + f.getHeight());
        cf.setSize(cf.getWidth(), bottom - (f.getY() + f.getHeight()));
      }
    }
  }
}
