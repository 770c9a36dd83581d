/*
 * Receives progress as a start signal, fractional updates and advance steps.
 */
package CVS.order.event;

public interface ProgressListener
{
  void start();
  
  void update(double progress, String message);
  
  void advance();
}
