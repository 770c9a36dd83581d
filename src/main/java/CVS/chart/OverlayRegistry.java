/*
 * Maps overlay keys to their bounds and visibility. setBounds creates an entry the first time a
 * key appears, and the hit, hover and visibility queries then scan all entries. A Hashtable has no
 * defined order, so when bounds overlap, overlayAt can return any key that matches.
 */
package CVS.chart;

import CVS.LifecycleObject;
import CVS.util.ErrorReporter;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Tracks overlay item bounds and visibility state.
 */
class OverlayRegistry extends LifecycleObject {
   /**
    * Keys come from callers; a null key is never stored.
    */
   private Hashtable overlays = new Hashtable(1);

   public OverlayRegistry() {
   }

   @Override
   public void release() {
      if (isReleased2()) {
         return;
      }
      overlays.clear();
      super.release();
   }

   public void setBounds(Object overlayKey, int x, int y, int width, int height) {
      if (overlayKey == null) {
         return;
      }
      try {
         OverlayEntry entry = (OverlayEntry)overlays.get(overlayKey);
         if (entry == null) {
            // The first setBounds for a key creates its entry, hidden until a hover or
            // setAllVisible shows it.
            entry = new OverlayEntry(this);
            overlays.put(overlayKey, entry);
         }
         entry.setBounds(x, y, width, height);
      } catch (Throwable e) {
         ErrorReporter.report(e, this.getClass(), "Charts - Set bounds for overlay: " + overlayKey);
      }
   }

   public Object overlayAt(int x, int y) {
      Enumeration keys = overlays.keys();
      while (keys.hasMoreElements()) {
         Object overlayKey = keys.nextElement();
         OverlayEntry e = (OverlayEntry)overlays.get(overlayKey);
         // Returns the first matching key in Hashtable order, or null when no bounds contain the
         // point.
         if (e.contains(x, y)) {
            return overlayKey;
         }
      }
      return null;
   }

   public void refreshHover(int x, int y) {
      Enumeration keys = overlays.keys();
      while (keys.hasMoreElements()) {
         Object overlayKey = keys.nextElement();
         OverlayEntry e = (OverlayEntry)overlays.get(overlayKey);
         // Shows exactly the entries under the point and hides all the others.
         e.setVisible(e.contains(x, y));
      }
   }

   public boolean isVisible(Object overlayKey) {
      if (overlayKey == null) {
         return false;
      }
      OverlayEntry e = (OverlayEntry)overlays.get(overlayKey);
      // Unknown and null keys both count as hidden.
      return e == null ? false : e.isVisible();
   }

   public boolean hasVisible() {
      Enumeration keys = overlays.keys();
      while (keys.hasMoreElements()) {
         Object overlayKey = keys.nextElement();
         OverlayEntry e = (OverlayEntry)overlays.get(overlayKey);
         if (e.isVisible()) {
            return true;
         }
      }
      return false;
   }

   public void setAllVisible(boolean visible) {
      Enumeration keys = overlays.keys();
      while (keys.hasMoreElements()) {
         Object overlayKey = keys.nextElement();
         OverlayEntry e = (OverlayEntry)overlays.get(overlayKey);
         e.setVisible(visible);
      }
   }

   public void clear() {
      overlays.clear();
   }
}
