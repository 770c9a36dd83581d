package app.chart.pad2;

import CVS.chart.HitTester;
import CVS.chart.InteractionMode;
import CVS.q.c.layout.Layer;

import java.awt.Graphics;

/**
 * Pad over a layer. Events go to the layer's hit tester, while capture and point tests use the
 * view.
 */
public final class ElementPad extends Pad
{
   public ElementPad(Layer target, HitTester view, PadListener listener)
   {
      super(target, view, listener);
   }

   @Override
   public boolean isCapturable()
   {
      return getView().isInteractive();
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
      ((Layer)getTarget()).paint(g);
   }

   /**
    * The layer's hit tester takes move as hitA, press hitB, drag hitD, release hitG, exit hitE,
    * left click hitI, right click hitJ, double click hitC and the wheel hitRadius.
    * Fetched on every event rather than stored, so a hit tester replaced or removed on the layer
    * takes effect at once.
    */
   private CVS.q.c.layout.HitTester currentHitTester()
   {
      return ((Layer)getTarget()).getHitTester();
   }

   @Override
   protected boolean onPress(int x, int y)
   {
      // A layer without a hit tester consumes nothing, so the listener is not told about presses
      // or clicks.
      CVS.q.c.layout.HitTester ht = currentHitTester();
      return ht != null && ht.hitB(x, y);
   }

   @Override
   protected boolean onRightClick(int x, int y)
   {
      CVS.q.c.layout.HitTester ht = currentHitTester();
      return ht != null && ht.hitJ(x, y);
   }

   @Override
   protected boolean onLeftClick(int x, int y)
   {
      CVS.q.c.layout.HitTester ht = currentHitTester();
      return ht != null && ht.hitI(x, y);
   }

   @Override
   protected boolean onDoubleClick(int x, int y)
   {
      CVS.q.c.layout.HitTester ht = currentHitTester();
      return ht != null && ht.hitC(x, y);
   }

   @Override
   protected void onMove(int x, int y)
   {
      CVS.q.c.layout.HitTester ht = currentHitTester();
      if (ht != null)
         ht.hitA(x, y);
   }

   @Override
   protected boolean onDrag(int x, int y)
   {
      CVS.q.c.layout.HitTester ht = currentHitTester();
      return ht != null && ht.hitD(x, y);
   }

   @Override
   protected boolean onRelease(int x, int y)
   {
      CVS.q.c.layout.HitTester ht = currentHitTester();
      return ht != null && ht.hitG(x, y);
   }

   @Override
   protected void onWheel(int x, int y, int rotation)
   {
      CVS.q.c.layout.HitTester ht = currentHitTester();
      if (ht != null)
         ht.hitRadius(x, y, rotation);
   }

   @Override
   protected void onExit(int x, int y)
   {
      CVS.q.c.layout.HitTester ht = currentHitTester();
      if (ht != null)
         ht.hitE(x, y);
   }

   @Override
   public boolean containsPoint(int x, int y)
   {
      // The hit area is the whole view, not a shape of the layer.
      return getView().contains(x, y);
   }
}
