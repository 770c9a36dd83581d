/*
 * Stacks LayoutItem rows vertically beside a ScrollBar and routes painting and mouse events to
 * them. When the bar is visible, only items from its offset to its last visible index are painted
 * or asked to handle events; otherwise all items are. Most dispatch methods try the items in
 * order, stop at the first that returns true, and otherwise fall back to a scrollbar call;
 * dispatchDrag and isDirty ask every item. The panel re-lays out its items when the scrollbar
 * offset changes, and forwards ItemContainer calls to its ItemHost, returning null or doing
 * nothing while no host is set.
 */
package app.chart.pad;

import CVS.LifecycleObject;
import CVS.chart.InteractionMode;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * Vertical list of layout items with an attached scrollbar.  Only the items in the scrollbar's visible range are
 * painted and receive mouse events when the scrollbar is visible.
 */

class ItemPanel extends LifecycleObject implements ItemContainer, ScrollListener
{
 private ObjectList      items;
 private Rectangle       bounds;
 /**
  * Set by setHost. clearHost removes it only when the same host is passed, so an older owner
  * cannot clear a newer one.
  */
 private ItemHost        host;
 /**
  * The last applied style. It is kept so that items added later receive it in addItem, and it
  * supplies the sort settings.
  */
 private OapSettings     style;
 private ScrollBar       scrollbar;

 public ItemPanel()
 {
    super();

    bounds = new Rectangle();
    items = new ObjectList(2);
    scrollbar = new ScrollBar();
    // Registers for offset changes so that onOffsetChanged re-lays out the items.
    scrollbar.addListener(this);
 }

 @Override
 public void release()
 {
    if (isReleased2()) return;

    // Unhooks from the scrollbar before releasing the scrollbar and the list.
    scrollbar.removeListener(this);
    scrollbar.release();   
    items.release();

    super.release();
 }

 public void setHost(ItemHost v) {host = v;}

 public void clearHost(ItemHost v)
 {
    if (host == v) host = null;
 }

 public void requestRepaint() {if (host != null) host.repaint();}

 public void removeItemAt(int i) {items.ensureCapacity(i);}

 public void addItem(LayoutItem b)
 {
    items.add(b);

    // An item added after applyStyle gets the same style at once; an item added before it gets the
    // style when applyStyle runs.
    if (style != null) b.attachStyle(style);

    // The bar's total is the item count, not a pixel height.
    scrollbar.setTotal(items.size());
    b.setParent(this);
 }

 public void clearItems()
 {
    synchronized (items)
    {
       // Detaches only the items whose parent is still this panel.
       for (int i = 0; i < items.size(); i++) ((LayoutItem) items.get(i)).clearParent(this);

       items.clear();
    }

    // Resets the bar's total to 0 after clearing.
    scrollbar.setTotal(items.size());
 }

 public ObjectListView          getItemList() {return items.getView();}

 public void paintItems(Graphics g)
 {
    // Measures every item, visible or not, before painting the scrollbar.
    synchronized (items) {for (int i = 0; i < items.size(); i++) ((LayoutItem) items.get(i)).measure(g);}

    scrollbar.paint(g);
 }

 public int getPreferredHeight()
 {
    int            w = 0;

    synchronized (items) {for (int i = 0; i < items.size(); i++) w = Math.max(w, ((LayoutItem) items.get(i)).getDefaultWidth());}

    return w + scrollbar.getBarWidth();
 }

 public int getTotalHeight()
 {
    // me starts at the last index, so with no items the loop below runs zero times and h stays 0.
    int            h = 0, ms = 0, me = items.size() - 1;

    if (scrollbar.isVisible())
    {
       ms = scrollbar.getOffset();
       me = scrollbar.getLastVisible();
    }

    // Sums default heights over the visible index range; three visible 20-pixel rows give 60.
    synchronized (items) {for (int i = ms; i <= me; i++) h += ((LayoutItem) items.get(i)).getDefaultHeight();}

    return h;
 }

 public void setLocation(int x, int y)
 {
    bounds.setLocation(x, y);
    // The bar is placed flush with the right edge using the current width, so setSize should
    // already have run.
    scrollbar.setLocation(bounds.x + bounds.width - scrollbar.getWidth(), bounds.y);
    layoutItems();
 }

 private void layoutItems()
 {
    if (items.size() == 0) return;

    // s is the index of the first visible item.
    int    s = scrollbar.getOffset(), y = 0;

    synchronized (items)
    {
       // Adds up the heights of the rows scrolled off the top.
       for (int i = 0; i < s; i++) y += ((LayoutItem) items.get(i)).getDefaultHeight();

       // Starts above the panel so that the item at the offset lands exactly on bounds.y: with
       // offset 2 and 20-pixel rows, item 0 goes to bounds.y-40, item 1 to bounds.y-20 and item 2
       // to bounds.y.
       y = bounds.y - y;

       for (int i = 0; i < items.size(); i++)
       {
          LayoutItem     b = (LayoutItem) items.get(i);

          b.setLocation(bounds.x, y);
          y += b.getDefaultHeight();
       }
    }
 }

 public void setSize(int w, int h)
 {
    bounds.setSize(w, h);

    // Items get the width left after the bar; their positions are not changed here.
    w -= scrollbar.getBarWidth();

    synchronized (items)
    {
       for (int i = 0; i < items.size(); i++)
       {
          LayoutItem     b = (LayoutItem) items.get(i);

          b.setSize(w, b.getDefaultHeight());
       }
    }

    // The bar takes the full panel height; its location is left to setLocation.
    scrollbar.setSize(scrollbar.getBarWidth(), h);
 }

 public void translate(int dx, int dy)
 {
    bounds.translate(dx, dy);

    // Items and the bar move together with the panel, so no relayout is needed.
    synchronized (items) {for (int i = 0; i < items.size(); i++) ((LayoutItem) items.get(i)).translate(dx, dy);}

    scrollbar.translate(dx, dy);
 }

 public void paint(Graphics g, InteractionMode m)
 {
    int            ms = 0, me = items.size() - 1;

    if (scrollbar.isVisible())
    {
       ms = scrollbar.getOffset();
       me = scrollbar.getLastVisible();
    }

    synchronized (items)
    {
       for (int i = ms; i <= me; i++)
       {
          LayoutItem     b = (LayoutItem) items.get(i);

          // Null slots are skipped.
          if (b != null) b.paint(g, m);
       }
    }

    scrollbar.paint(g, m);
 }

 public boolean dispatchPress(int x, int y)
 {
    // Presses outside the panel are not offered to the items or the bar.
    if (!bounds.contains(x, y)) return false;

    int     ms = 0, me = items.size() - 1;

    if (scrollbar.isVisible())
    {
       ms = scrollbar.getOffset();
       me = scrollbar.getLastVisible();
    }

    synchronized (items)
    {
       for (int i = ms; i <= me; i++)
       {
          LayoutItem     b = (LayoutItem) items.get(i);

          if (b.handlePress(x, y)) return true;
       }
    }

    // If no item took the press, it can start a scrollbar drag.
    return scrollbar.startDrag(x, y);
 }

 public boolean dispatchRelease(int x, int y)
 {
    int     ms = 0, me = items.size() - 1;

    if (scrollbar.isVisible())
    {
       ms = scrollbar.getOffset();
       me = scrollbar.getLastVisible();
    }

    synchronized (items)
    {
       for (int i = ms; i <= me; i++)
       {
          LayoutItem     b = (LayoutItem) items.get(i);

          if (b.handleRelease(x, y)) return true;
       }
    }

    // A release that no item takes is passed to scrollbar.dragTo.
    return scrollbar.dragTo(x, y);
 }

 public boolean dispatchClick(int x, int y)
 {
    int     ms = 0, me = items.size() - 1;

    if (scrollbar.isVisible())
    {
       ms = scrollbar.getOffset();
       me = scrollbar.getLastVisible();
    }

    synchronized (items)
    {
       for (int i = ms; i <= me; i++)
       {
          LayoutItem     b = (LayoutItem) items.get(i);

          if (b.handleClick(x, y)) return true;
       }
    }

    // A click that no item takes is passed to scrollbar.endDrag.
    return scrollbar.endDrag(x, y);
 }

 public boolean dispatchDrag(int x, int y)
 {
    int     ms = 0, me = items.size() - 1;
    boolean     r = false, r1;

    if (scrollbar.isVisible())
    {
       ms = scrollbar.getOffset();
       me = scrollbar.getLastVisible();
    }

    synchronized (items)
    {
       for (int i = ms; i <= me; i++)
       {
          LayoutItem     b = (LayoutItem) items.get(i);

          // r1 is computed before the OR, so every visible item gets handleDrag even after one
          // returns true. The result is true if any item or the bar reports a change.
          r1 = b.handleDrag(x, y);
          r = r || r1;
       }
    }

    r1 = scrollbar.updateHover(x, y);

    return r || r1;
 }

 public boolean isDirty()
 {
    int     ms = 0, me = items.size() - 1;
    boolean     r = false, r1;

    if (scrollbar.isVisible())
    {
       ms = scrollbar.getOffset();
       me = scrollbar.getLastVisible();
    }

    synchronized (items)
    {
       for (int i = ms; i <= me; i++)
       {
          LayoutItem     b = (LayoutItem) items.get(i);

          // The same pattern as dispatchDrag: every visible item is asked, then the scrollbar's
          // clearHover, and any true makes the result true.
          r1 = b.isDirty();
          r = r || r1;
       }
    }

    r1 = scrollbar.clearHover();

    return r || r1;
 }

 public boolean dispatchHover(int x, int y)
 {
    if (!bounds.contains(x, y)) return false;

    int     ms = 0, me = items.size() - 1;

    if (scrollbar.isVisible())
    {
       ms = scrollbar.getOffset();
       me = scrollbar.getLastVisible();
    }

    synchronized (items)
    {
       for (int i = ms; i <= me; i++)
       {
          LayoutItem     b = (LayoutItem) items.get(i);

          if (b.handleHover(x, y)) return true;
       }
    }

    // A hover that no item takes is passed to scrollbar.clickTrack.
    return scrollbar.clickTrack(x, y);
 }

 public boolean dispatchDoubleClick(int x, int y)
 {
    if (!bounds.contains(x, y)) return false;

    int     ms = 0, me = items.size() - 1;

    if (scrollbar.isVisible())
    {
       ms = scrollbar.getOffset();
       me = scrollbar.getLastVisible();
    }

    synchronized (items)
    {
       for (int i = ms; i <= me; i++)
       {
          LayoutItem     b = (LayoutItem) items.get(i);

          if (b.handleDoubleClick(x, y)) return true;
       }
    }

    // A double click that no item takes is passed to scrollbar.clickArrow.
    return scrollbar.clickArrow(x, y);
 }

 public boolean dispatchMove(int x, int y)
 {
    if (!bounds.contains(x, y)) return false;

    int     ms = 0, me = items.size() - 1;

    if (scrollbar.isVisible())
    {
       ms = scrollbar.getOffset();
       me = scrollbar.getLastVisible();
    }

    synchronized (items)
    {
       for (int i = ms; i <= me; i++)
       {
          LayoutItem     b = (LayoutItem) items.get(i);

          if (b.handleMove(x, y)) return true;
       }
    }

    // When no item handles the move, returns whether the point is on the bar.
    return scrollbar.isInside(x, y);
 }

 public boolean dispatchWheel(int x, int y, int rotation)
 {
    if (!bounds.contains(x, y)) return false;

    int     ms = 0, me = items.size() - 1;

    if (scrollbar.isVisible())
    {
       ms = scrollbar.getOffset();
       me = scrollbar.getLastVisible();
    }

    synchronized (items)
    {
       for (int i = ms; i <= me; i++)
       {
          LayoutItem     b = (LayoutItem) items.get(i);

          if (b.handleWheel(x, y, rotation)) return true;
       }
    }

    // Passes the bar's own x rather than the pointer's, along with the pointer's y and the
    // rotation.
    return scrollbar.scrollBy(scrollbar.getX(), y, rotation);
 }

 @Override
 public void onOffsetChanged(int oldOffset, int newOffset) {layoutItems();}

 public void clearStyle(OapSettings v)
 {
    synchronized (items) {for (int i = 0; i < items.size(); i++) ((LayoutItem) items.get(i)).detachStyle(v);}
    // Each item detaches v, then the bar's theme is prepared from it.
    scrollbar.prepareTheme(v);
 }

 public void applyStyle(OapSettings v)
 {
    // Stored before the items are styled, so addItem uses it from now on.
    style = v;

    synchronized (items) {for (int i = 0; i < items.size(); i++) ((LayoutItem) items.get(i)).attachStyle(v);}
    
    scrollbar.applyTheme(v);
 }

 /**
  * BY_PRICE when no style has been applied.
  */
 public SortOrder2      getSortOrder() {return (style == null) ? SortOrder2.BY_PRICE : style.getSortOrder();}

 /**
  * DESCENDING when no style has been applied.
  */
 public SortDirection    getSortDirection() {return (style == null) ? SortDirection.DESCENDING : style.getSortDirection();}

 @Override
 public Component        getComponent() {return (host != null) ? host.getComponent() : null;}

 @Override
 public OrderEventListener  getSelectionModel() {return (host != null) ? host.getSelectionModel() : null;}

 @Override
 public void    addListener(PopupPositioner p) {if (host != null) host.addListener(p);}

 @Override
 public void removeListener(PopupPositioner p) {if (host != null) host.removeListener(p);}
}
