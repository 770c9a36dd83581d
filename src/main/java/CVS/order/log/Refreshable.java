/*
 * Single-method contract for objects that can be told to refresh.
 */
package CVS.order.log;

public interface Refreshable
{
  
  public void refresh();

}
