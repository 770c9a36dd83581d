/*
 * Pad sends the four click callbacks after a hook reports success; ChartPad brackets its
 * renderer's painting with beforePaint and afterPaint.
 */
package app.chart.pad2;

import CVS.chart.HitTester;

import java.awt.Graphics;

public interface PadListener
{
   void onPressed(HitTester view, int x, int y);

   void onRightClicked(HitTester view, int x, int y);

   void onLeftClicked(HitTester view, int x, int y);

   void onDoubleClicked(HitTester view, int x, int y);

   void beforePaint(HitTester view, Graphics g);

   void afterPaint(HitTester view, Graphics g);
}
