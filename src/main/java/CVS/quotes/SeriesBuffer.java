/*
 * Holds the bars and the BarObserver list for one series request, together with the comparator
 * used for that series. Only package code adds or removes bars and listeners, while outside code
 * reads the request and the bars by index. dispose releases both lists and clears the references.
 * A null request marks the buffer as already disposed, so a repeated call does nothing.
 */
package CVS.quotes;

import java.util.Objects;

public class SeriesBuffer
{
   private CVS.collections.ObjectList bars;
   private CVS.collections.ObjectList listeners;
   private SeriesRequest request;
   private BarComparator comparator;
   
   SeriesBuffer(ChartApi owner, SeriesRequest request, BarComparator comparator)
   {
      super();
      Objects.requireNonNull(owner);
      this.request = request;
      this.comparator = comparator;
      this.bars = new CVS.collections.ObjectList();
      // Most buffers are expected to have a single observer, hence the initial capacity of 1.
      this.listeners = new CVS.collections.ObjectList(1);
   }
   
   final void dispose()
   {
      if (request==null)
         return;
      listeners.release();
      bars.release();
      comparator = null;
      request = null;
   }
   
   public SeriesRequest getRequest()
   {
      return request;
   }
   
   final BarComparator getComparator()
   {
      return comparator;
   }
   
   public int getBarCount()
   {
      return bars.size();
   }
   
   public BarTimes getBar(int index)
   {
      return (BarTimes)bars.get(index);
   }
   
   void addBar(BarTimes bar)
   {
      bars.add(bar);
   }
   
   void clearBars()
   {
      bars.clear();
   }

   void removeBar(BarTimes bar)
   {
      // Removal is by reference, so an equal but distinct BarTimes stays in the list.
      bars.removeIdentity(bar);
   }
   
   void addListener(BarObserver obs)
   {
      listeners.add(obs);
   }
   
   void removeListener(BarObserver obs)
   {
      listeners.removeIdentity(obs);
   }
   
   final int getListenerCount()
   {
      return listeners.size();
   }
   
   final BarObserver getListener(int index)
   {
      // Listener order follows registration order.
      return (BarObserver)listeners.get(index);
   }
}
