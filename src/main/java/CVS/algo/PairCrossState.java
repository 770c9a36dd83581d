package CVS.algo;

import java.util.Objects;

import qst.trading.bridge.IIndicator;

/**
 * Per-pair record of the bar on which the last crossing fired.
 */
class PairCrossState
{
   IIndicator first;
   IIndicator second;
   PriceBar lastBar;

   /// Construct this state holder object for the owning tracker.
   PairCrossState(CrossEventTracker tracker)
   {
      Objects.requireNonNull(tracker);
   }
}
