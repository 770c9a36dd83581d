/*
 * Fills a buffer's items with timestamps that each lie 0 to 19 random minutes after the previous
 * one, starting from the last real point's time. addItem restamps every item under a lock, numbers
 * them on from the last point's index, and copies its flags and trade count. Each item's status is
 * its day of the month. Failures are reported only for the first two calls that fail.
 */
package CVS.chart;

import CVS.collections.ObjectListView;
import CVS.util.CalendarClock;
import CVS.util.EventReporter;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Random;

/**
 * Stores normalized chart values along the time axis.
 */
class JitterSeries extends SeriesBuffer {
   private Random random;
   private Object lock5;
   /**
    * Starts at 1, so only the first two failures are reported; later ones are only counted.
    */
   private int errorCount3 = 1;

   JitterSeries(SeriesAccessor info, int markerId) {
      super(info, markerId);
      this.lock5 = new Object();
      this.random = new Random();
   }

   @Override
   PriceBar createItem() {
      return new ColumnData((byte)0, null);
   }

   @Override
   long computeTime(long lastPointTime) {
      // add a random offset to the time
      long nextTime = nextTime(lastPointTime);
      CalendarClock cal = CalendarClock.getServerCalendar();
      cal.setTimeInMillis(nextTime);
      // The offset is 0 to 19 minutes, so two items can share a timestamp.
      cal.addToField(Calendar.MINUTE, random.nextInt(20));
      long d = cal.getTimeInMillis();
      CalendarClock.setServerCalendar(cal);
      return d;
   }

   @Override
   long nextTime(long time) {
      // Returns the time unchanged, so only the random offset separates consecutive items.
      return time;
   }

   @Override
   void addItem(PriceBar lastPoint) {
      synchronized (lock5) {
         try {
            long time = lastPoint.timestamp;
            int tradeCount = lastPoint.tradeCount;
            int index = lastPoint.index;
            ObjectListView dataList = getPoints();
            // Each timestamp is computed from the one before it, so the times never decrease along
            // the list.
            for (int i = 0; i < getCount(); i++) {
               PriceBar item = (PriceBar)dataList.get(i);
               // each item's time follows the previous one
               item.timestamp = computeTime(time);
               item.index = index + i + 1;
               item.status = extractFieldValue(item.timestamp);
               item.flags = lastPoint.flags;
               item.tradeCount = tradeCount;
               time = item.timestamp;
            }
         } catch (Exception e) {
            if (errorCount3 <= 2)
               EventReporter.report("update with null last point\n\r" + e + "\n\r" + Arrays.toString(e.getStackTrace()), this.getClass());

            errorCount3++;
         }
      }
   }

   private int extractFieldValue(long timeInMillis) {
      CalendarClock cal = CalendarClock.getServerCalendar();
      cal.setTimeInMillis(timeInMillis);
      int value = cal.getField(Calendar.DAY_OF_MONTH);
      CalendarClock.setServerCalendar(cal);
      return value;
   }

   @Override
   boolean isValid(long time) {
      if (time == 0)
         return false;

      // A zero time and a time equal to the last stored time are both rejected.
      return getLastTime() != time;
   }
}
