package CVS.algo;

import java.util.Objects;

import qst.trading.bridge.IIndicator;

/**
 * Per-indicator record of the bar on which the last crossing fired.
 */
class FirstCrossState
{
   IIndicator indicator;
   PriceBar lastBar;

   /// Construct this state holder object for the owning tracker.
   FirstCrossState(CrossEventTracker tracker)
   {
      Objects.requireNonNull(tracker);
   }
}
