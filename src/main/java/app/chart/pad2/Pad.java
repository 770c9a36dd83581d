/*
 * Routes mouse events to chart elements through one pattern: a caller invokes the package-private
 * final handle methods, and each one gates on hitTest, or on isCapturable alone for captured
 * drags, release and exit, before calling the matching protected hook. The hook's boolean says
 * whether the event was consumed, and for press and the three click kinds a true result also
 * notifies the listener through fireEvent. Target, view and listener are fixed at construction and
 * shared by all handlers.
 */
package app.chart.pad2;

import CVS.util.ErrorReporter;
import CVS.chart.HitTester;
import CVS.chart.InteractionMode;

import java.awt.Graphics;

/**
 * Base for a mouse-interactive chart element. Mouse events are routed to the
 * subclass, failures are reported instead of propagated, and handled press and
 * click events are forwarded to the listener.
 */
public abstract class Pad
{
   /**
    * Held as Object; ChartPad and ElementPad cast it back to their own type on each use.
    */
   private final Object target;
   private final HitTester view;
   /**
    * May be null; fireEvent then sends nothing, and ChartPad skips its paint callbacks.
    */
   private final PadListener listener;

   public Pad(Object target, HitTester view, PadListener listener)
   {
      this.target = target;
      this.view = view;
      this.listener = listener;
   }

   public final Object getTarget()
   {
      return target;
   }

   public final HitTester getView()
   {
      return view;
   }

   public final PadListener getListener()
   {
      return listener;
   }

   /**
    * A pad only takes events while it is capturable and the point lies inside it.
    */
   boolean hitTest(int x, int y)
   {
      if (!isCapturable())
         return false;

      return containsPoint(x, y);
   }

   private void fireEvent(PadEventType eventType, int x, int y)
   {
      if (listener == null)
         return;

      // The switch covers all four PadEventType values; listeners receive this pad's HitTester
      // view, not the target.
      switch (eventType)
      {
         case PRESSED -> listener.onPressed(view, x, y);
         case RIGHT_CLICKED -> listener.onRightClicked(view, x, y);
         case LEFT_CLICKED -> listener.onLeftClicked(view, x, y);
         case DOUBLE_CLICKED -> listener.onDoubleClicked(view, x, y);
      }
   }

   private String describeTarget()
   {
      // Names the target's class in error reports and uses a fixed text for a null target, so
      // building the message cannot fail on null.
      return target == null ? "<null target>" : target.getClass().getName();
   }

   final boolean handlePress(int x, int y)
   {
      // A point outside the pad, or a pad that is not capturable, returns false before onPress
      // runs.
      if (!hitTest(x, y))
         return false;

      boolean handled = false;
      try
      {
         handled = onPress(x, y);
      }
      catch (Throwable t)
      {
         // Any Throwable, Errors included, is reported and swallowed; handled stays false, so a
         // throwing hook counts as not handled and fires no listener event.
         ErrorReporter.report(t, getClass(), "Pad [" + describeTarget() + "] threw while handling a mouse press");
      }

      // Only a consumed press reaches the listener: if onPress returns false, the method returns
      // false and onPressed is never called.
      if (handled)
         fireEvent(PadEventType.PRESSED, x, y);

      return handled;
   }

   final boolean handleRightClick(int x, int y)
   {
      if (!hitTest(x, y))
         return false;

      boolean handled = false;
      try
      {
         handled = onRightClick(x, y);
      }
      catch (Throwable t)
      {
         ErrorReporter.report(t, getClass(), "Pad [" + describeTarget() + "] threw while handling a mouse right-click");
      }

      if (handled)
         fireEvent(PadEventType.RIGHT_CLICKED, x, y);

      return handled;
   }

   final boolean handleLeftClick(int x, int y)
   {
      if (!hitTest(x, y))
         return false;

      boolean handled = false;
      try
      {
         handled = onLeftClick(x, y);
      }
      catch (Throwable t)
      {
         ErrorReporter.report(t, getClass(), "Pad [" + describeTarget() + "] threw while handling a mouse left-click");
      }

      if (handled)
         fireEvent(PadEventType.LEFT_CLICKED, x, y);

      return handled;
   }

   final boolean handleDoubleClick(int x, int y)
   {
      if (!hitTest(x, y))
         return false;

      boolean handled = false;
      try
      {
         handled = onDoubleClick(x, y);
      }
      catch (Throwable t)
      {
         ErrorReporter.report(t, getClass(), "Pad [" + describeTarget() + "] threw while handling a mouse double-click");
      }

      if (handled)
         fireEvent(PadEventType.DOUBLE_CLICKED, x, y);

      return handled;
   }

   final boolean handleMove(int x, int y)
   {
      if (!hitTest(x, y))
         return false;

      try
      {
         onMove(x, y);
      }
      catch (Throwable t)
      {
         ErrorReporter.report(t, getClass(), "Pad [" + describeTarget() + "] threw while handling a mouse move");
      }

      // Returns true for any point inside a capturable pad, whatever onMove did, even if it threw.
      return true;
   }

   final boolean handleDrag(int x, int y)
   {
      if (!hitTest(x, y))
         return false;

      boolean handled = false;
      try
      {
         handled = onDrag(x, y);
      }
      catch (Throwable t)
      {
         ErrorReporter.report(t, getClass(), "Pad [" + describeTarget() + "] threw while handling a mouse drag");
      }

      // A drag result goes back to the caller only; drags never notify the listener.
      return handled;
   }

   final void handleDragCaptured(int x, int y)
   {
      // After capture the point is not bounds-checked, so a drag that leaves the pad still reaches
      // onDrag; its result is discarded.
      if (!isCapturable())
         return;

      try
      {
         onDrag(x, y);
      }
      catch (Throwable t)
      {
         ErrorReporter.report(t, getClass(), "Pad [" + describeTarget() + "] threw while handling a mouse drag after capturing the mouse");
      }
   }

   final boolean handleRelease(int x, int y)
   {
      // Like a captured drag, release checks only isCapturable, so releasing outside the pad still
      // reaches onRelease.
      if (!isCapturable())
         return false;

      boolean handled = false;
      try
      {
         handled = onRelease(x, y);
      }
      catch (Throwable t)
      {
         ErrorReporter.report(t, getClass(), "Pad [" + describeTarget() + "] threw while handling a mouse release after capturing the mouse");
      }

      return handled;
   }

   final boolean handleWheel(int x, int y, int rotation)
   {
      if (!hitTest(x, y))
         return false;

      try
      {
         onWheel(x, y, rotation);
      }
      catch (Throwable t)
      {
         ErrorReporter.report(t, getClass(), "Pad [" + describeTarget() + "] threw while handling a mouse wheel event");
      }

      // True for any hit, as with moves, since onWheel reports nothing back.
      return true;
   }

   final void handleExit(int x, int y)
   {
      // Exit checks only isCapturable, so onExit runs wherever the exit point lies.
      if (!isCapturable())
         return;

      try
      {
         onExit(x, y);
      }
      catch (Throwable t)
      {
         ErrorReporter.report(t, getClass(), "Pad [" + describeTarget() + "] threw while handling a mouse-exited event");
      }
   }

   /**
    * isCapturable gates every handler, while containsPoint is consulted only by the point-gated
    * ones through hitTest.
    */
   public abstract boolean isCapturable();
   abstract boolean acceptsPaint(InteractionMode mode);
   abstract boolean isActive();

   public abstract boolean containsPoint(int x, int y);

   protected abstract void paint(Graphics g, InteractionMode mode);

   protected abstract boolean onPress(int x, int y);
   protected abstract boolean onRightClick(int x, int y);
   protected abstract boolean onLeftClick(int x, int y);
   protected abstract boolean onDoubleClick(int x, int y);
   protected abstract void onMove(int x, int y);
   protected abstract boolean onDrag(int x, int y);
   protected abstract boolean onRelease(int x, int y);
   protected abstract void onWheel(int x, int y, int rotation);
   protected abstract void onExit(int x, int y);
}
