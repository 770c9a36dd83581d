/*
 * Decides whether two bars fall in the same period or which one comes first, returning -1, 0 or 1.
 * The resolution type selects the rule. Intraday bars are bucketed into fixed windows counted from
 * an anchor time that comes from the instrument's session schedule, or from a strategy's first leg
 * when the instrument has no schedule. Daily bars in one session compare equal when their open
 * times are within a day of each other. After release, every comparison falls back to plain
 * open-time order.
 */
package CVS.quotes;

import CVS.LifecycleObject;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.Security;
import CVS.schedule.SessionEvent;
import CVS.schedule.SessionHours;
import CVS.schedule.SessionSchedule;
import CVS.schedule.CalendarTime;

import java.util.Objects;

class BarComparator extends LifecycleObject
{ 
   private Resolution2 resolution;
   private AnchorRule anchor;
   private Contract instrument;

   public BarComparator(ChartApi owner, Resolution2 rule, AnchorRule anchor,
         Contract instrument)
   {
      super();
      Objects.requireNonNull(owner);
      this.resolution = rule;
      this.anchor = anchor;
      this.instrument = instrument;
   }

   @Override
   public void release()
   {
      resolution = null;
      anchor = null;
      instrument = null;
   }

   /**
    * Cheap time checks settle most cases. Bucket arithmetic, and the schedule lookup behind it,
    * runs only for intraday bars in the same session that are closer together than one window.
    */
   public int compareBars(int bar1Session, long bar1OpenTime, int bar2Session, long bar2OpenTime)
   {
      // if sessionIds are different then it's the simplest case
      // timefrom is the deciding factor for the cmparison.
      if (resolution!=null)
         if (resolution.getType()==ResolutionType.INTRADAY)
         {
            // Bars from different sessions are never merged, so only their open times matter.
            if (bar1Session!=bar2Session)
               return (bar1OpenTime<bar2OpenTime)? -1 : 1;
            long distance = (bar1OpenTime - bar2OpenTime);
            // Bars more than a day apart (86,400,000 ms) cannot share an intraday window.
            if (Math.abs(distance)>86400000L)
               return (bar1OpenTime<bar2OpenTime)? -1 : 1;
            // The count is read as minutes per bar, so a count of 5 gives 300,000 ms windows. Bars
            // farther apart than that are ordered without working out their buckets.
            long windowMillis = (resolution.getCount() * 60000);
            if (Math.abs(distance)>windowMillis)
               return (bar1OpenTime<bar2OpenTime)? -1 : 1;
            SessionSchedule schedule = CVS.contract.ExchangesData.getInstance().getIconFor(
                  instrument.getInstrument());
            // When the instrument has no schedule of its own and it is a strategy, the schedule of
            // its first leg's security is used instead.
            if (schedule==null)
            {// is this a strategy, so lets use the first leg
               ContractFactory cfac = ContractFactory.getInstance();
               if (cfac.isStrategy(instrument))
               {
                  Contract firstLeg = (Contract)cfac.asStrategy(instrument).getLegs().first();
                  Security sym = firstLeg.getInstrument();
                  schedule = CVS.contract.ExchangesData.getInstance().getIconFor(sym);
               }
            }
            // With no schedule the offset stays 0, so windows are aligned to epoch milliseconds.
            long offset = 0;
            SessionHours daySession;
            CalendarTime calendar;
            if (schedule!=null)
            {
               // A null anchor behaves like OPEN: windows count from the session open before
               // bar1's open time.
               if (anchor==null || anchor.getMode()==SessionStartMode.OPEN)
                  offset = schedule.previousSessionTime(bar1OpenTime, SessionEvent.OPEN);
               else if (anchor.getMode()==SessionStartMode.OPEN_RESUME)
               {
                  // OPEN_RESUME starts from the session open. It then walks the breaks of the day
                  // session from last to first and takes the first resume time that is not after
                  // bar1. That is the latest resume, which replaces the open.
                  offset = schedule.previousSessionTime(bar1OpenTime, SessionEvent.OPEN);
                  calendar = new CalendarTime(bar1OpenTime);
                  daySession = schedule.scheduleBefore(calendar);
                  for (int i = daySession.breakCount()-1; i>=0; i--)
                  {
                     long time = schedule.previousSessionTime(calendar, daySession, 
                           daySession.getBreak(i).getResume());
                     if (time<=calendar.getMillis())
                     {
                        offset = time;
                        break;
                     }
                  }
               }
               else if (anchor.getMode()==SessionStartMode.MINUTES)
               {
                  // MINUTES shifts the open by the configured minutes. For example, 15 minutes
                  // adds 900,000 ms.
                  offset = schedule.previousSessionTime(bar1OpenTime, SessionEvent.OPEN);
                  offset += anchor.getMinutes() * 60000;
               }
            }
            
            // calculate the bar indexes for compare
            long bar1Index = Math.floorDiv(bar1OpenTime - offset, windowMillis);
            // Both bars use the anchor derived from bar1, so their indexes are comparable.
            // floorDiv keeps times before the anchor in negative buckets instead of rounding them
            // toward zero. Example: anchor 09:30, 5-minute windows, bar1 at 09:37 gives index 1
            // and bar2 at 09:34 gives index 0, so the result is 1.
            long bar2Index = Math.floorDiv(bar2OpenTime - offset, windowMillis);
            
            if (bar1Index==bar2Index)
               return 0;
            return (bar1Index<bar2Index)? -1 : 1;
         }
         else if (resolution.getType()==ResolutionType.DAILY)
         {
            if (bar1Session!=bar2Session)
               return (bar1OpenTime<bar2OpenTime)? -1 : 1;
            long distance = (bar1OpenTime - bar2OpenTime);
            // Daily bars of one session whose open times are at most a day apart count as the same
            // bar. Otherwise the sign of the distance decides.
            if (Math.abs(distance)<=86400000L)
               return 0;
            return (distance<0)? -1 : 1;
         }
      
      // otherwise return simple times comparison
      return (bar1OpenTime<bar2OpenTime)? -1 : 1;
   }
}
