/*
 * Fill-gaps switch for a depth-of-market panel: toggleFillGaps flips the Fill gaps in Bid/Ask
 * setting and has the panel reload its contract, and release destroys the panel before the base
 * release.
 */
package CVS.q.q.depthofmarket;

import CVS.ladder.view.AbstractFillGapsAdapter;
import CVS.ladder.view.MarketDepthPreferences;
import CVS.util.ErrorReporter;

class FillGapsToggle extends AbstractFillGapsAdapter {

   private DepthOfMarketPanel domView;

   public FillGapsToggle(DepthOfMarketPanel dom, final MarketDepthPreferences settings) {
      super(settings);
      domView = dom;
   }

   @Override
   public void release() {
      if (isReleased2()) {
         return;
      }

      domView.destroy();
      domView = null;

      super.release();
   }

   public void toggleFillGaps() {
      try {
         if (settings == null) {
            return;
         }

         boolean value = settings.getBoolean("Fill gaps in Bid/Ask");
         settings.setBoolean("Fill gaps in Bid/Ask", !value);
         domView.refreshContract();
      } catch (Throwable t) {
         ErrorReporter.report(t, getClass(), "Depth of Market - Perform Fill Gaps switch");
      }
   }
}
