package CVS.algo;

///
/// Defines the method to fire a crossings event.
/// 
public enum FireEventMode
{
   /// Fires the crossing events at the first crossing of a bar.
   FIRE_EVENT_AT_FIRST_CROSS_IN_BAR,
   
   /// Fires the crossing events for every crossing in a bar.
   FIRE_EVENT_FOR_EVERY_CROSS_IN_BAR,
   
   /// Fires the crossing events at the beginning of the next bar.
   FIRE_EVENT_AT_START_OF_NEXT_BAR,
}
