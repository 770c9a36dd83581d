package CVS.marketmaker.orders;

/**
 * Priority levels handed with each operation to a strategy worker's queue.
 */
public enum Priority {
  
    HIGH, 
    
    MEDIUM, 
    
    NORMAL;
    
}
