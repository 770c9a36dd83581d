/*
 * Pad over an AbstractChartRenderer: each mouse hook passes its coordinates to the renderer and
 * returns the renderer's answer. Painting treats the renderer as an OverlayBox and wraps it in the
 * listener's beforePaint and afterPaint. The renderer's interactivity and bounds decide whether
 * this pad takes events at all.
 */
package app.chart.pad2;

import CVS.chart.AbstractChartRenderer;
import CVS.chart.HitTester;
import CVS.chart.InteractionMode;
import CVS.chart.OverlayBox;

import java.awt.Graphics;

public final class ChartPad extends Pad
{
   public ChartPad(AbstractChartRenderer target, HitTester view, PadListener listener)
   {
      super(target, view, listener);
   }

   @Override
   public boolean isCapturable()
   {
      // Pad.hitTest checks this first, so a renderer that is not interactive receives no
      // point-gated events.
      return ((AbstractChartRenderer)getTarget()).isInteractive();
   }

   @Override
   boolean acceptsPaint(InteractionMode mode)
   {
      return true;
   }

   @Override
   boolean isActive()
   {
      return true;
   }

   @Override
   protected void paint(Graphics g, InteractionMode mode)
   {
      // paint is the only hook here that tolerates a null target; the event hooks cast and call
      // without a check.
      AbstractChartRenderer renderer = (AbstractChartRenderer)getTarget();
      if (renderer == null)
         return;

      PadListener listener = getListener();
      boolean hasListener = listener != null;
      if (hasListener)
         listener.beforePaint(renderer, g);
      ((OverlayBox)renderer).paint(g, mode);
      if (hasListener)
         listener.afterPaint(renderer, g);
   }

   @Override
   protected boolean onPress(int x, int y)
   {
      return ((AbstractChartRenderer)getTarget()).beginDrag(x, y);
   }

   @Override
   protected boolean onRightClick(int x, int y)
   {
      return ((AbstractChartRenderer)getTarget()).handleRightClick(x, y);
   }

   @Override
   protected boolean onLeftClick(int x, int y)
   {
      return ((AbstractChartRenderer)getTarget()).handleClick(x, y);
   }

   @Override
   protected boolean onDoubleClick(int x, int y)
   {
      // A double click counts as handled whenever the OverlayBox hit test accepts the point; no
      // click handler on the renderer is called.
      return ((OverlayBox)(AbstractChartRenderer)getTarget()).hitTest(x, y);
   }

   @Override
   protected void onMove(int x, int y)
   {
      ((AbstractChartRenderer)getTarget()).onMouseMove(x, y);
   }

   @Override
   protected boolean onDrag(int x, int y)
   {
      return ((AbstractChartRenderer)getTarget()).dragTo(x, y);
   }

   @Override
   protected boolean onRelease(int x, int y)
   {
      return ((AbstractChartRenderer)getTarget()).endDrag(x, y);
   }

   /**
    * Wheel events are ignored here, yet Pad.handleWheel still returns true for a point inside the
    * pad.
    */
   @Override
   protected void onWheel(int x, int y, int rotation)
   {
   }

   @Override
   protected void onExit(int x, int y)
   {
      ((AbstractChartRenderer)getTarget()).onExit();
   }

   @Override
   public boolean containsPoint(int x, int y)
   {
      return ((AbstractChartRenderer)getTarget()).contains(x, y);
   }
}
