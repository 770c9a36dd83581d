/*
 * Lists the states of a grid row; rows built from an order start UNPLACED.
 */
package CVS.orderentry.grid;

public enum OrderItemStatus
{
  UNPLACED, 
  REJECTED, 
  PLACED, 
  PARKED, 
  PENDING, 
  UNKOWN;
  
  private OrderItemStatus() {}
}
