/*
 * Caches double-to-double mappings in an array of singly linked chains, each kept in ascending key
 * order, and drops entries not read or written for over a minute. A cleanup task calls refresh
 * every second. Refresh updates the shared clock, sweeps expired entries at most every ten
 * seconds, and grows the table once entries exceed twice the bucket count; put checks the same
 * growth condition. Sweeps and growth run inside synchronized(this) with resizing set, and fetch
 * and put call awaitResize first.
 */
package CVS.collections;

import CVS.LifecycleObject;
import CVS.util.ErrorReporter;
import CVS.util.TimerRegistry;

public class ExpiringDoubleCache extends LifecycleObject {
	private Bucket[] buckets;
	private int capacity;
	private volatile int count;
    private final long expiryMillis = 1 * 60 * 1000;
	/**
	 * Shared clock for access stamps, set only by refresh, so stamps advance in steps of about one
	 * second as the task runs.
	 */
	private long currentTime;
	private long lastCleanup;
	private String name;
	private boolean resizing;
	private CacheCleanupTask cleaner;
	
	public ExpiringDoubleCache(String cacheName, int initialCapacity) {
		name = cacheName;
		capacity = Math.max(initialCapacity, 1);
		// Clamped to 1..1,000,000 buckets, e.g. 0 becomes 1 and 5,000,000 becomes 1,000,000.
		capacity = Math.min(capacity, 1000000);
    	buckets = new Bucket[capacity];

    	// Sets currentTime before any put stamps an entry; since lastCleanup starts at 0, this
    	// first call also runs a sweep over the empty table.
    	refresh();
    	
    	cleaner = new CacheCleanupTask(this);
    	TimerRegistry.getInstance().getDefaultGroup().scheduleRepeating(cleaner, 1000L, 1000L);
	}
	
	@Override
	public void release() {
        if (isReleased2()) return;
        
        try {
			cleaner.cancelSafely();
			
			for (int i=0; i<buckets.length; i++) 
				buckets[i] = null;
        }
        catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "DtD - release");
		}

		super.release();
	}
	
	public double fetch(double key) {
		awaitResize();
		double value = Double.NaN;
		
		try {
			Bucket head = buckets[bucketIndex(key)];
			
			while (head != null) {
				// Head.min holds the key and chains are ascending, so c > 0 means the key would
				// sit earlier in the chain and is absent.
				int c = Double.compare(head.min, key);
				
				if (c == 0) {
					// match
					value = head.max;
					// A hit renews the stamp, so keys that keep being fetched do not expire.
					head.count = currentTime;
					break;
				}
				else if (c > 0)
					break;
				
				head = head.next;
			}
		}
		catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "DnD - fetch value from cache");
		}
		
		return value;
	}
	
	public void put(double key, double value) {
        if (isReleased2()) return;
    	
		awaitResize();
		
		try {
			// Grows when entries exceed twice the buckets, e.g. 2001 entries in 1000 buckets.
			if (capacity < 10000000 && count > (capacity << 1)) {
				synchronized (this) {
					resizing = true;
					grow();
					resizing = false;
				}
			}
			
			int id = bucketIndex(key);
			Bucket head = buckets[id];
			
			if (head != null) {
				Bucket previous = null;
				while (head != null) {
					int c = Double.compare(head.min, key);
					
					if (c == 0) {
						// overwrite existing value
						head.max = value; 
						// Nulling both marks an overwrite for the check below, which undoes the
						// final count++ since no entry was added.
						head = null;
						previous = null;
						break;
					}
					
					else if (c > 0)
						// passed the insertion point of the sorted list
						break;
					
					else {
						previous = head;
						head = head.next;
					}
				}

				// Previous null with head set means the key is below every key in the chain;
				// otherwise it goes after previous, at the tail when head is null.
				if (previous == null) {
					if (head == null)
						// key already present, see above
						count--; 
					else {
						// new head of the bucket
						Bucket entry = new Bucket();
		
						entry.min = key;
						entry.max = value;
						entry.count = currentTime;
						entry.next = head;
						
						buckets[id] = entry;
					}
				}
				else {
					Bucket entry = new Bucket();
					
					entry.min = key;
					entry.max = value;
					entry.count = currentTime;
					entry.next = head;
					
					previous.next = entry;
				}
			}
			else {
				Bucket entry = new Bucket();
				
				entry.min = key;
				entry.max = value;
				entry.count = currentTime;
				
				buckets[id] = entry;
			}
			
			count++;
		}
		catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "DnD - set value in cache");
		}
	}
	
	/**
	 * Unlinks every entry whose stamp is more than expiryMillis older than currentTime and returns
	 * how many were removed, leaving count to the caller.
	 */
	private int removeExpired() {
		int removed = 0;
		
		try {
	    	for (int i=0; i<buckets.length; i++) {
	    		Bucket head = buckets[i];
	    		
	    		if (head != null) {
	    			Bucket start = null;
		    		Bucket current = head;
		    		boolean first = true;
		    		
		    		while (current != null) {
		    			start = null;
		    			Bucket test = current.next;

		    			// Skips the run of expired successors of current; start ends at the first
		    			// live one or null and becomes current.next.
		    			while (test != null) {
		    				if (currentTime - test.count > expiryMillis) {
		    					removed++;
		    					test = test.next;
		    				}
		    				else {
		    					start = test;
		    					break;
		    				}
		    			}
		    			
		    			current.next = start;
		    			
		    			// The chain's first node is tested once, after its successors are pruned,
		    			// so an expired head is replaced by its live successor.
		    			if (first) {
		    				first = false;
		    				
		    				if (currentTime - current.count > expiryMillis) {
		    					buckets[i] = current.next;
		    					removed++;
		    				}
		    				else
		    					buckets[i] = current;
		    			}
		    			
			    		current = start;
		    		}
	    		}
	    	}
	    }
		catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "DnD - cleanup the expired values");
		}
    	
    	return removed;
	}
	
	private void grow() {
		try {
	    	boolean debug = false;
	    	
	    	if (debug) printDebugMetrics();
	
			int oldCapacity = capacity;
	    	if (oldCapacity == 10000000) return;
	    	
	    	// grow by at least half the capacity, rounded up to a multiple of GROWTH_INCREMENT
	    	final int GROWTH_INCREMENT = 25000;
	    	// Example: 100,000 buckets give half 50,000, already a multiple of 25,000, so 150,000;
	    	// 70,000 give 35,000, rounded up to 50,000, so 120,000; small tables grow by 25,000.
	    	int minIncrement = Math.max(oldCapacity >> 1, GROWTH_INCREMENT);
	    	int growthIncrement = minIncrement / GROWTH_INCREMENT * GROWTH_INCREMENT; 
	    	if (minIncrement > growthIncrement) growthIncrement += GROWTH_INCREMENT;
	    	int newCapacity = oldCapacity + growthIncrement;
	    	if (newCapacity > 10000000) newCapacity = 10000000;
	    	
	    	Bucket[] mapped = new Bucket[newCapacity];
	    	
	    	for (int i=0; i<buckets.length; i++) {
	    		Bucket head = buckets[i];
    			buckets[i] = null;

	    		Bucket current = head;

	    		Bucket start = null;
	    		while (current != null) {
	    			start = current;
	    			current = start.next;
	    			
	    			// Each node is detached and rehashed with the new capacity, then inserted
	    			// before the first larger key, keeping the new chain ascending.
	    			start.next = null;
	    			int id = indexFor(start.min, newCapacity);
	    			
	    			if (mapped[id] == null) 
	    				mapped[id] = start;
	    	    	else {
		    			// find the insertion point in the sorted linked list
	    	    		Bucket previous = null;
	    	    		Bucket head1 = mapped[id];
	    	    		
	    	    		while (head1 != null) {
	    	    			if (head1.min > start.min) 
	    	    				break;
	    	    			
	    	    			previous = head1;
	    	    			head1 = head1.next;
	    	    		}
	    	    		
	    	    		start.next = head1;
	    	    		
	    	    		if (previous == null) 
	    	    			mapped[id] = start;
	    	    		else 
	    	    			previous.next = start;
	    	    	}
	    		}
	    	}
	    	
	    	// Table and capacity change together only after rehashing, because bucketIndex reads
	    	// the capacity field.
	    	buckets = mapped; 
	    	capacity = newCapacity;
	
	    	if (debug) printDebugMetrics();
		}
		catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "DnD - increase the cache capacity");
		}
	}
	
	/**
	 * @param key
	 * @return a value between 0 and capacity - 1
	 */
	private int bucketIndex(double key) {
		// Index from the raw bit pattern: patterns with the sign bit set (negative keys) are
		// negated, the low six bits dropped, and the rest taken modulo capacity.
		long code = Double.doubleToRawLongBits(key);
        
        if (code < 0) // only positive values are allowed
        	code = -code;

        int result = (int)(( code >> 6 ) % capacity);
        
		return result;
	}
	
	/**
	 * @param key
	 * @return a value between 0 and capacity - 1
	 */
	private int indexFor(double key, int capacity) {
		// Same formula as bucketIndex with an explicit capacity, so grow can place nodes in the
		// new table before the field changes.
		long code = Double.doubleToRawLongBits(key);
        
        if (code < 0) // only positive values are allowed
        	code = -code;

        int result = (int)( (code >> 6) % capacity);
        
		return result;
	}

	final void refresh() { // package access for CacheCleanupTask
		if (isReleased2()) return;

		currentTime = System.currentTimeMillis();
		
		// Called every second but sweeps only when ten seconds have passed since the last sweep.
		if (currentTime - lastCleanup >= 10000) {
			int removed = 0;
			
			synchronized (this) {
				resizing = true;
				removed = removeExpired();
				count -= removed;
				resizing = false;
			}
			
			lastCleanup = System.currentTimeMillis();
		}

    	if (capacity < 10000000 && count > (capacity << 1)) {
    		synchronized (this) {
    			resizing = true;
    			grow();
    			resizing = false;
    		}
    	}
	}
	
	private void awaitResize() {
		// Entering the monitor waits for a sweep or growth holding it, then polls every 10 ms for
		// at most ten seconds; an interrupt ends the wait.
		if (resizing)
			synchronized (this) {
				long timeout = System.currentTimeMillis() + 10000;
				while (resizing && System.currentTimeMillis() < timeout) 
					try { Thread.sleep(10); } catch (Throwable t) { break; }
			}
	}
	
	/**
	 * Prints chain statistics to stderr: the number of empty buckets, the longest chain, and the
	 * most common chain length.
	 */
	private void printDebugMetrics() {
		try {
			int nrBuckets = capacity;
			int nrElements = count;
			
			int size;
			IntList sizes = new IntList(nrBuckets);
			for (int i=0; i<buckets.length; i++) {
				Bucket head = buckets[i];

	    		Bucket current = head;
	    		
	    		size = 0;
	    		while (current != null) {
	    			size++;
	    			current = current.next;
	    		}
	    		
	    		if (size > 0) {
	    			// insert, keeping the sizes sorted in ascending order
	    			boolean inserted = false;
	    			
	    			for (int k=0; k<sizes.size(); k++) {
	    				if (sizes.get(k) > size) {
	    					sizes.insert(size, k);
	    					inserted = true;
	    					break;
	    				}
	    			}
	    			
	    			if (!inserted) sizes.add(size);
	    		}
	    	}
			
	    	IntList allSizes = new IntList();
	    	IntList allSizesCounts = new IntList();
	    	int prev = 0;
	    	int count = 0;
	    	
	    	// Sizes is sorted, so equal lengths are adjacent; each run becomes one entry in
	    	// allSizes with its count in allSizesCounts.
	    	for (int i=0; i<sizes.size(); i++) {
	    		int s = sizes.get(i);
	    		
	    		if (s != prev) {
	    			if (prev != 0) {
	    				allSizes.add(prev);
	    				allSizesCounts.add(count);
	    			}
	    			
	    			prev = s;
	    			count = 1;
	    		}
	    		else 
	    			count++;
	    	}
	    	if (prev != 0) {
				allSizes.add(prev);
				allSizesCounts.add(count);
			}
	    	
	    	int unoccupied = nrBuckets - sizes.size();
	    	
	    	int maxsize = 0;
	    	int maxcount = 0;
	    	int maxwhen = 0;
	    	
	    	for (int i=0; i<allSizes.size(); i++) {
	    		int s = allSizes.get(i);
	    		int c = allSizesCounts.get(i);
	    		
	    		if (c > maxcount) {
	    			maxcount = c;
	    			maxwhen = s;
	    		}
	    		
	    		if (s > maxsize)
	    			maxsize = s;
	    	}
			sizes.close();
			allSizes.close();
			allSizesCounts.close();
			
			System.err.println("--------------------------------------------");
			System.err.println("DtD cache    : " + this);
			System.err.println("  nr elements: " + nrElements);
			System.err.println("  capacity   : " + nrBuckets);
			System.err.println("  unoccupied : " + unoccupied);
			System.err.println("  max size   : " + maxsize);
			System.err.println("  max count  : " + maxcount + " at size: " + maxwhen);
			System.err.println("--------------------------------------------");
		}
		catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "DtD Cache - debug metrics");
		}
	}
}
