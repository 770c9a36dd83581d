/*
 * Tracks recently touched CellAreas and ages each one over time. touch marks an area as fresh at
 * state 1. A repeating timer task calls cleanup every 500 ms, moving each entry through states 2
 * and 3 to -1 and then removing it, and each change reports the area's region to the
 * RepaintThrottle. getState and getColor map an area to the color for its current state, with
 * slots 1 to 3 filled by setColors. Access to the entry map and color slots is synchronized
 * because the timer thread and callers share them.
 */
package CVS.quoteboard;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.util.ColorUtil;
import CVS.util.RepaintThrottle;
import CVS.util.TimerRegistry;

import java.awt.Color;
import java.util.HashMap;
import java.util.Set;

public class ExpiringStateCache extends LifecycleObject {
  private RepaintThrottle delegate;
  /**
   * Maps CellArea to TimedEntry; an absent key reads as state -1.
   */
  private HashMap entries;
  private CleanupTask cleanupTask;
  /**
   * Indexed by state byte: slot 1 holds the tick color and slots 2 and 3 hold its faded variants.
   */
  private ObjectList colorSlots;

  public ExpiringStateCache(RepaintThrottle delegate) {
    this.entries = new HashMap();
    this.colorSlots = new ObjectList(4);
    this.delegate = delegate;
    this.cleanupTask = new CleanupTask(this);
    TimerRegistry.getInstance().getDefaultGroup().attachRepeating(this.cleanupTask, 500L, 500L);
  }

  @Override
  public void release() {
    // A second release returns at once; the delegate is released outside the lock.
    if (isReleased2())
      return;
    synchronized (this) {
      this.entries.clear();
      this.colorSlots.clear();
    }
    this.delegate.release();
  }

  public synchronized void touch(CellArea p) {
    try {
      TimedEntry e = (TimedEntry)this.entries.get(p);
      if (e == null) {
        e = new TimedEntry();
        this.entries.put(p, e);
      }
      // Touching an existing entry restarts it at state 1 with a new expiry, so an area touched
      // again returns to its first state.
      e.reset();
    } catch (ArrayIndexOutOfBoundsException ex) {
      ex.printStackTrace();
    }
  }

  public synchronized byte getState(CellArea p) {
    try {
      TimedEntry e = (TimedEntry)this.entries.get(p);
      if (e == null)
        return -1;
      return e.getState();
    } catch (ArrayIndexOutOfBoundsException ex) {
      ex.printStackTrace();
      return -1;
    }
  }

  public synchronized Color getColor(byte state) {
    return (Color)this.colorSlots.get(state);
  }

  public synchronized void setColors(Color tickColor, Color bgColor) {
    applyColors(tickColor, bgColor, this.colorSlots);
  }

  // Slots 2 and 3 hold successively faded variants of the color in slot 1.
  private void applyColors(Color src, Color bg, ObjectList m) {
    Color current = (Color)m.get(1);
    // An unchanged tick color returns early, so a new background alone does not recompute slots 2
    // and 3.
    if (current != null && current.equals(src)) {
      return;
    }
    m.set(src, 1); Color next;
    // A dark background lightens each variant and a light background darkens it.
    if (ColorUtil.isDark(bg))
      next = ColorUtil.lighten(src);
    else
      next = ColorUtil.darken(src);
    m.set(next, 2); Color last;
    if (ColorUtil.isDark(bg))
      last = ColorUtil.lighten(next);
    else
      last = ColorUtil.darken(next);
    m.set(last, 3);
  }

  // Ages each entry through the states 1, 2, 3 and -1, then drops it.
  final synchronized void cleanup() {
    ObjectList removalItems = new ObjectList();
    long now = System.currentTimeMillis() / 1000L;
    for (CellArea p : (Set<CellArea>)this.entries.keySet()) {
      TimedEntry value = (TimedEntry)this.entries.get(p);
      // Worked example: a touch at second 100 sets expiry 101; state 2 begins at second 104 (diff
      // 3 > 2), state 3 at 106 and -1 at 108, and the next run after that removes the entry.
      long diff = now - value.getExpiry();
      switch (value.getState()) {
        // An entry at -1 reached that state on an earlier run; it is removed now and its region is
        // repainted once more.
        case -1:
          removalItems.add(p);
          this.delegate.addRegion(p.getRegion());
          break;
        case 1:
          if (diff > 2L) {
            value.setState((byte)2);
            this.delegate.addRegion(p.getRegion());
          }
          break;
        case 2:
          if (diff > 4L) {
            value.setState((byte)3);
            this.delegate.addRegion(p.getRegion());
          }
          break;
        case 3:
          if (diff > 6L) {
            value.setState((byte)-1);
            this.delegate.addRegion(p.getRegion());
          }
          break;
      }
    }
    // Removal happens after the key-set loop because removing from a HashMap while iterating its
    // key set would throw ConcurrentModificationException.
    for (int i = 0; i < removalItems.size(); i++)
      this.entries.remove(removalItems.get(i));
    removalItems.clear();
  }
}
