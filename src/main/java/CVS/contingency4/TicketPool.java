package CVS.contingency4;

import CVS.order.event.OrderEvent;
import CVS.r.order.Security;

/*
 * Maintains an OrderQueue whose filter only lets through events for accounts that hold no acquired ticket
 */
final class TicketPool {
    private OrderQueue queue;
    private TicketRefCounter refCounter = new TicketRefCounter(); 
    
    TicketPool(){
        queue = new OrderQueue(10);
        // The ref counter is the queue's filter, so an event passes only while its account holds
        // no acquired ticket.
        queue.setFilter(refCounter);
    }
    
    public synchronized void offer(OrderEvent eventOrError){
        queue.enqueue(eventOrError);
    }
    
    /**
     * The dequeued object is cast to OrderEvent, so only OrderEvents may be offered.
     */
    public synchronized OrderEvent poll(){
        OrderEvent r = (OrderEvent)queue.dequeue();
        return r;
    }
    
    public void acquire(Security account){
        refCounter.acquire(account);
    }
    
    public synchronized void release(Security account){
        refCounter.release(account); 
        queue.setFilter(refCounter); // re-apply the filter after the count changed
    }
}
