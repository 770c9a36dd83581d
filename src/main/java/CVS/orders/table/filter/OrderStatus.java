package CVS.orders.table.filter;

/**
 * This enumeration represents a status of order.
 */
public enum OrderStatus {
    
    /**
     * Order was started.
     */
    STARTED, 
    
    /**
     * Order is running.
     */
    RUNNING, 
    
    /**
     * Order was suspended.
     */
    SUSPENDED, 
    
    /**
     * Order was stopped.
     */
    STOPPED, 
    
    /**
     * Order failed.
     */
    FAILED, 
    
    /** Order has been completed. */
    COMPLETED;
    
} // OrderStatus
