package CVS.algo;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;

import qst.trading.bridge.IIndicator;
import qst.trading.params.ValueText;

///
/// Tracks the bars on which crossing events fired, per indicator and per indicator pair.
/// 
class CrossEventTracker extends LifecycleObject
{
   /**
    * State is kept only in first-cross mode. In the other modes the can-fire checks always return
    * true and recording does nothing.
    */
   private ObjectList states;
   private ObjectList pairStates;
   private FireEventMode fireMode;

   /// Construct the cross event tracker using the parameter set settings.
   public CrossEventTracker(SetupParams setupParams)
   {
      // Any text other than the two first-cross and every-cross texts selects next-bar mode.
      ValueText crossEvent = (ValueText)setupParams.getValue(setupParams.getParams().param("Cross Event"));
      if (crossEvent.value().equals("At First Cross In Bar"))
         fireMode = FireEventMode.FIRE_EVENT_AT_FIRST_CROSS_IN_BAR;
      else if (crossEvent.value().equals("For Every Cross In Bar"))
         fireMode = FireEventMode.FIRE_EVENT_FOR_EVERY_CROSS_IN_BAR; 
      else
         fireMode = FireEventMode.FIRE_EVENT_AT_START_OF_NEXT_BAR;
         
      this.states = new ObjectList(1);
      this.pairStates = new ObjectList(1);

   }

   /// Releases the tracked states.
   @Override
   public void release()
   {
      if (isReleased2())
         return;
      
      states.release();
      pairStates.release();
      super.release();
   }
   
   /// Returns the mode for firing crossing events.
   public FireEventMode getFireMode() {return fireMode;}
   
   /// Returns if a crossing event can fire for the given indicator and the instance of the bar where the crossing 
   /// appeared. In first-cross mode only one crossing per bar is allowed.
   public boolean canFire(IIndicator indicator, PriceBar bar)
   {
      if (fireMode == FireEventMode.FIRE_EVENT_AT_FIRST_CROSS_IN_BAR)
      {
         //only one event is fired for each bar and each indicator
         FirstCrossState state = findState(indicator);
         // The bar is compared by reference. Chart passes its own list entries, which stay the
         // same instance across updates of a bar, so a second crossing in the same bar is
         // suppressed.
         if (state != null && state.lastBar == bar)
            return false;      
      }

      return true;
   }
   
   /// Records that a crossing event has fired for given indicator.
   public void recordFire(IIndicator indicator, PriceBar bar)
   {
      if (fireMode == FireEventMode.FIRE_EVENT_AT_FIRST_CROSS_IN_BAR)
      {
         //update one cross only per indicator position state
         FirstCrossState state = findState(indicator);
         // There is one state per indicator, overwritten on each fire, so the list grows only with
         // distinct indicators.
         if (state != null)
         {
            state.lastBar = bar;
         }
         else
         {
            state = new FirstCrossState(this);
            state.indicator = indicator;
            state.lastBar = bar;
            states.add(state);
         }
      }
   }
   
   /// Returns the state for the given indicator or null if none exists yet.
   private FirstCrossState findState(IIndicator indicator)
   {
      for (int i=0; i<states.size(); i++)
      {
         FirstCrossState state = (FirstCrossState)states.get(i);
         if (state.indicator == indicator)
            return state;
      }
      return null;
   }

   /// Returns if a crossing event can fire for the given indicator pair and the instance of the bar where the crossing 
   /// appeared. In first-cross mode only one crossing per bar is allowed.
   public boolean canFirePair(IIndicator indicatorA, IIndicator indicatorB, PriceBar bar)
   {
      if (fireMode == FireEventMode.FIRE_EVENT_AT_FIRST_CROSS_IN_BAR)
      {
         //only one event is fired for each bar and each indicator
         PairCrossState state = findPairState(indicatorA, indicatorB);
         if (state != null && state.lastBar == bar)
            return false;      
      }

      return true;
   }

   /// Records that a crossing event has fired for given indicator pair.
   public void recordPairFire(IIndicator indicatorA, IIndicator indicatorB, PriceBar bar)
   {
      if (fireMode == FireEventMode.FIRE_EVENT_AT_FIRST_CROSS_IN_BAR)
      {
         //update one cross only per indicator position state
         PairCrossState state = findPairState(indicatorA, indicatorB);
         if (state != null)
         {
            state.lastBar = bar;
         }
         else
         {
            state = new PairCrossState(this);
            state.first = indicatorA;
            state.second = indicatorB;
            state.lastBar = bar;
            pairStates.add(state);
         }
      }
   }

   /// Returns the state for the given indicator pair or null if none exists yet.
   private PairCrossState findPairState(IIndicator indicatorA, IIndicator indicatorB)
   {
      for (int i=0; i<pairStates.size(); i++)
      {
         PairCrossState state = (PairCrossState)pairStates.get(i);
         // Pair lookup ignores order, so (A, B) and (B, A) share one state.
         if (state.first == indicatorA && state.second == indicatorB)
            return state;
         else if (state.first == indicatorB && state.second == indicatorA)
            return state;
      }
      return null;
   }
}
