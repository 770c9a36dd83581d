/*
 * Keeps chart requests in a LazySortedList ordered by bar index through RequestComparator.
 */
package CVS.excel.chart;

import CVS.collections.LazySortedList;
import CVS.collections.ObjectList;

class ChartQueue
{
	private LazySortedList queue;

	ChartQueue()
	{
		queue = new LazySortedList(new RequestComparator());
	}
	
    void add(ChartRequest request)
    {
        queue.add(request);
    }
    
    /**
     * Builds a request from the raw string and removes any queued request equal to it, meaning the
     * same chart name ignoring case and the same bar index.
     */
    void addRawRequest(String rawRequest)
    {
    	ChartRequest request = new ChartRequest(rawRequest);
    	
    	queue.remove(request);
    }
    
    boolean isEmpty() 
    { 
    	// The null check lets isEmpty report true after dispose has dropped the list.
    	return queue == null || queue.size() == 0;    	 
    }
    
    ObjectList getQueue() { return queue; }
    
    public void dispose()
    {
    	queue.release();
    	queue = null;
    }
}
