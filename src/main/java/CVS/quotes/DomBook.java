/*
 * Keeps a price ladder for one contract as a list of EntryPair slots indexed from 0, where each
 * slot holds a bid entry (first) and an ask entry (second). Reads go through getEntry, which
 * creates missing slots on demand up to the cap from setPositionCount and the level limit; when no
 * entry comes back, getters fall back to NaN, empty text, 0 or true. Slot list changes are guarded
 * by the book's own monitor, and listeners are notified outside it. findAskPosition and
 * findBidPosition binary-search prices, treating them as rising for asks and falling for bids.
 */
package CVS.quotes;

import CVS.LifecycleObject;
import CVS.ProductConfig;
import CVS.VersionType;
import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.dom.LevelCounter;
import CVS.util.ErrorReporter;
import CVS.util.EventReporter;
import CVS.util.LogDestination;

public class DomBook extends LifecycleObject
  {

	 /**
	  * Package-visible so DomEntry can read the contract when formatting its price text.
	  */
	 Contract contract;
	 private BookMode mode;
	 private ObjectList positions;
	 private ObjectList listeners;
	 /**
	  * Read by DomEntry.setPrice. It is true by default; when false, a price of 0.0 is stored as
	  * NaN, that is, as an empty entry.
	  */
	 boolean allowZero;
	 private LevelCounter levels;
	 /**
	  * Cap on slot creation in getEntry; -1, the initial value, or any other negative value means
	  * no cap.
	  */
	 private int limit;

	 protected DomBook(Contract ct, BookMode m)
		 {
		 
			    contract = ct;
		        mode = m;
		        listeners = new ObjectList(1);
		        positions = new ObjectList();
		        allowZero = true;
		        levels = new LevelCounter();
		        limit = -1;
		 }

	 @Override
	 protected void release()
		 {
			    // A second release is a no-op, so the lists and the level counter are released
			    // once.
			    if (isReleased2())
			      return;
			    super.release();
			    levels.release();
			    positions.release();
			    listeners.release();
		 }

	 public Contract getContract()
	 {
		    return contract;
	 }
	 
	 public BookMode getMode()
		 {
			    return mode;
		 }

	 public int getPositionCount()
		 {
			    return positions.size();
		 }

	 protected void setPositionCount(int count)
		 {
			    try
			      {
			        synchronized (this)
			          {
			             if (isReleased2())
			               return;
			             // The cap is stored before the negative check, so a negative count lifts
			             // the cap without resizing the slot list.
			             limit = count;
			             if (count < 0)
			               return;
			             if (positions.size() == count)
			               return;
			             // Brings the slot list to exactly count. With 3 slots and count 5, two
			             // empty pairs are appended; with 7 slots, removeRange(5, 2) drops indexes
			             // 5 and 6.
			             while (positions.size() < count)
			               {

			                  positions.add(new EntryPair(this));
			               }
			             if (positions.size() > count)
			               positions.removeRange(count, positions.size() - count);
			          }
			      }
			    catch (Throwable t)
			      {
			        ErrorReporter.report(t, getClass(), "DoM book - set the positions count");
			      }
		 }

	 protected void clearBook()
		 {
			    synchronized (this)
			      {
			        positions.clear();
			      }
			    // Listeners are called after the monitor is released, so their callbacks do not
			    // run while holding the book's lock.
			    notifyListeners();
		 }

	 public double getPrice(int position, boolean bid)
	 {
		    DomEntry e = getEntry(position, bid);
		    // NaN marks a missing entry, whether the slot is empty or lies beyond a cap.
		    return (e != null) ? e.getPrice() : Double.NaN;
	 }
	 
	 /**
	  * Returns the bid entry when first is true (getPrice and the other getters pass bid here) and
	  * the ask entry otherwise, creating the slot if needed. Returns null past a cap or when an
	  * error is reported.
	  */
	 protected final DomEntry getEntry(int position, boolean first)
	 {
		    
		    DomEntry entry = null;
		    synchronized (this)
		      {
		        try
		          {
		            EntryPair pair = (EntryPair) positions.get(position);
		            // missing positions are created on demand, unless beyond the limits
		            if (pair == null)
		              {
		                // Caps apply only to slots that do not exist yet. With limit 10, asking
		                // for position 12 returns null and creates nothing. The LevelCounter's
		                // last level is checked the same way, with -1 meaning none.
		                if (limit >= 0 && position >= limit)
		                  return null;
		                int last = getLevelLimit();
		                if (last != -1 && position >= last)
		                  return null;
		                // Pads with empty pairs so the pair appended next sits at index position.
		                // For example, with 2 slots and position 4, slots 2 and 3 are added, then
		                // the new pair becomes slot 4.
		                while (positions.size() < position)
		                  positions.add(new EntryPair(this));
		                pair = new EntryPair(this);
		                positions.add(pair);
		              }
		            entry = first ? pair.getFirst() : pair.getSecond();
		          }
		        catch (Throwable t)
		          {
		            ErrorReporter.report(t, getClass(), "DoM book - get writable entry");
		          }
		        return entry;
		      }
	     
	    }

	 public String getPriceText(int position, boolean bid)
		 {
			    DomEntry e = getEntry(position, bid);
			    return (e != null) ? e.getPriceText() : "";
		 }

	 public long getVolume(int position, boolean bid)
		 {
			    DomEntry e = getEntry(position, bid);
			    return (e != null) ? e.getVolume() : 0;
		 }

	 public String getVolumeText(int position, boolean bid)
		 {
			    DomEntry e = getEntry(position, bid);
			    return (e != null) ? e.getVolumeText() : "";
		 }

	 protected EntryData getBoundedEntry(int position, boolean bid)
	 {
		    // Unlike getEntry, this never grows the slot list: any position at or past
		    // getPositionCount yields null.
		    return (position < getPositionCount()) ? getEntry(position, bid) : null;
	 }

     
	 public boolean isUpdated(int position, boolean bid)
		 {
			    DomEntry e = getEntry(position, bid);
			    // A position with no entry reports true, as if updated.
			    return (e != null) ? e.isUpdated() : true;
		 }

	 /**
	  * Null entries are ignored. The updated flag set here stays until resetUpdatedFlags clears
	  * it.
	  */
	 protected void updateEntry(DomEntry entry, double price, long volume, long heldVolume)
		 {
			    if (entry == null)
			      return;
			    entry.setPrice(price);
			    entry.setVolume(volume);
			    entry.setHeldVolume(heldVolume);
			    entry.setUpdated(true);
		 }

	 protected void resetUpdatedFlags()
		 {
			    try
			      {
			        synchronized (this)
			          {
			            // Clears both sides of every slot under the monitor, so setPositionCount,
			            // clearBook and getEntry cannot change the list mid-loop.
			            for (int i=0; i<positions.size(); i++)
			              {
			                EntryPair p = (EntryPair) positions.get(i);
			                DomEntry e = p.getSecond();
			                e.setUpdated(false);
			                e = p.getFirst();
			                e.setUpdated(false);
			              }
			          }
			      }
			    catch (Throwable t)
			      {
			        ErrorReporter.report(t, getClass(), "DoM book - reset the entries updated flag");
			      }
		 }

	 /**
	  * These level methods forward to the LevelCounter. Only getLevelLimit feeds back into this
	  * class, as the second cap in getEntry.
	  */
	 protected final void addLevel(int level)
		 {
			    levels.increment(level);
		 }

	 protected final void removeLevel(int level)
		 {
			    levels.decrement(level);
		 }

	 protected final int getLevel(int level)
		 {
			    return levels.getCount(level);
		 }

	 protected final int getLevelCount()
		 {
			    return levels.getTotal();
		 }

	 // Dom limit
	 
	 protected int getMaxLevels()
		 {
			    return levels.getFirstLevel();
		 }

	 protected void setMaxLevels(int n)
		 {
			    levels.setFirstLevel(n);
		 }

	 protected int getLevelStart()
	 {
		    return levels.getBestLevel();
	 }

	

	 protected int getLevelLimit()
		 {
			    return levels.getLastLevel();
		 }

	 protected void setLevelLimit(int nLast)
		 {
			    levels.setLastLevel(nLast);
		 }

	 /**
	  * notifyListeners calls listeners in the order they were added.
	  */
	 public void addListener(StateListener l)
		 {
			    listeners.add(l);
		 }

	 public void removeListener(StateListener l)
		 {
			    listeners.removeIdentity(l);
		 }

	 protected final void notifyListeners()
		 {
			    // Runs without the book's monitor. Each listener's exception is reported, and the
			    // loop moves on to the next listener.
			    for (int i=0; i<listeners.size(); i++)
			      {
			        StateListener l = (StateListener) listeners.get(i);
			        if (l == null)
			          continue;
			        long tm1 = System.currentTimeMillis();
			        try
			          {
			            l.onStateChanged(this);
			          }
			        catch(Throwable t)
			          {
			            ErrorReporter.report(t, getClass(), "dombook: " + contract + " updated.");
			          }
			        long tm2 = System.currentTimeMillis() - tm1;
			        // Only in development/test or console-only builds is a callback slower than
			        // 100 ms logged locally, with its duration and listener class.
			        if (tm2 > 100 && (ProductConfig.isDevelOrTest() || ProductConfig.getVersionType() == VersionType.VERSION_TYPE_CONSOLE_ONLY))
			          {
			            EventReporter.report("\tdebug: dombook - updated notif took " + tm2 + "ms for " + contract +
			                                 " in " + l.getClass(), getClass(), LogDestination.LOCAL);
			          }
			      }
		 }

	 /**
	  * Finds the ask slot whose price the contract's compareValues reports as equal to price.
	  * Returns -1 when price is NaN, or when there is no contract, no slot, no priced slot, or no
	  * match.
	  */
	 public int findAskPosition(double price)
		 {
			    try
			      {
			        if (Double.isNaN(price))
			          return -1;
			        Contract c = contract;
			        if (c == null)
			          return -1;
			        // This local limit is the slot count and shadows the cap field.
			        int limit = getPositionCount();
			        if (limit == 0)
			          return -1;
			        int first = 0;
			        int last = limit-1;
			        // Skips trailing unpriced (NaN) slots so the search covers only priced ones.
			        // With prices at 0..3 and NaN at 4 and 5, last becomes 3.
			        for (; last >= first; --last)
			          if (!Double.isNaN(getPrice(last, false)))
			            break;
			        if (last < first)
			          return -1;
			        // Both ends are checked first so that edge prices are found without the loop.
			        if (c.compareValues(getPrice(first, false), price) == 0)
			          return first;
			        if (c.compareValues(getPrice(last, false), price) == 0)
			          return last;
			        int current = 0;
			        int cmp = 0;
			        while (first <= last)
			          {
			            // The midpoint is taken as first plus half the gap, which avoids int
			            // overflow.
			            current = first + (last-first)/2;
			            cmp = c.compareValues(price, getPrice(current, false));
			            // A smaller price moves the search left, so ask prices are taken to rise
			            // with position. For 100.25, 100.50, 100.75, 101.00 and price 100.50, the
			            // ends miss, current is 0 + 3/2 = 1, and it matches.
			            if (cmp < 0)
			              last = current-1;
			            else if (cmp > 0)
			              first = current+1;
			            else
			              return current;
			          }
			        return -1;
			      }
			    catch (Throwable t)
			      {
			        ErrorReporter.report(t, getClass(), "DoM - search for the Ask position");
			      }
			    return -1;
		 }

	 /**
	  * Mirrors findAskPosition for the bid side, with the branch directions swapped.
	  */
	 public int findBidPosition(double price)
		 {
			    try
			      {
			        if (Double.isNaN(price))
			          return -1;
			        Contract c = contract;
			        if (c == null)
			          return -1;
			        int limit = getPositionCount();
			        if (limit == 0)
			          return -1;
			        int first = 0;
			        int last = limit-1;
			        for (; last >= first; --last)
			          if (!Double.isNaN(getPrice(last, true)))
			            break;
			        if (last < first)
			          return -1;
			        if (c.compareValues(getPrice(first, true), price) == 0)
			          return first;
			        if (c.compareValues(getPrice(last, true), price) == 0)
			          return last;
			        int current = 0;
			        int cmp = 0;
			        while (first <= last)
			          {
			            current = first + (last-first)/2;
			            cmp = c.compareValues(price, getPrice(current, true));
			            // A smaller price moves the search right, so bid prices are taken to fall
			            // with position. For 100.00, 99.75, 99.50, 99.25, 99.00 and price 99.25:
			            // current 2 (99.50) sets first to 3, then current 3 matches.
			            if (cmp < 0)
			              first = current+1;
			            else if (cmp > 0)
			              last = current-1;
			            else
			              return current;
			          }
			        return -1;
			      }
			    catch (Throwable t)
			      {
			        ErrorReporter.report(t, getClass(), "DoM - search for the Bid position");
			      }
			    return -1;
		 }
	

 }
