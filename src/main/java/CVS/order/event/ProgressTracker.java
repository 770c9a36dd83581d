/*
 * Maps progress across total sub-steps onto one step of a delegate listener, forwarding start,
 * scaled updates and a single advance per completed cycle.
 */
package CVS.order.event;

public final class ProgressTracker
  implements ProgressListener
{
  private int count;
  private int total;
  private ProgressListener delegate;
  
  public ProgressTracker(int total, ProgressListener delegate)
  {
    this.total = total;
    this.delegate = delegate;
    this.count = 0;
  }
  
  @Override
  public void start()
  {
    if (this.delegate == null) {
      return;
    }
    if (this.count == 0) {
      this.delegate.start();
    }
  }
  
  @Override
  public void update(double progress, String message)
  {
    if (this.delegate == null) {
      return;
    }
    if (progress < 0.0D) {
      progress = 0.0D;
    }
    if (progress > 1.0D) {
      progress = 1.0D;
    }
    // Each completed sub-step is worth 1/total; e.g. total 4, count 1, progress 0.5 gives 0.25 +
    // 0.125 = 0.375.
    double totalProgressRatio = (double) this.count / this.total + progress / this.total;
    
    this.delegate.update(totalProgressRatio, message);
  }
  
  @Override
  public void advance()
  {
    if (this.delegate == null) {
      return;
    }
    update(1.0D, null);
    
    this.count += 1;
    if (this.count == this.total) {
      this.delegate.advance();
    }
    // Wraps count back to 0 after total steps, so start forwards again for the next cycle.
    this.count %= this.total;
  }
  
  public void finish()
  {
    if (this.delegate == null) {
      return;
    }
    update(1.0D, null);
    this.delegate.advance();
    
    this.count = 0;
  }
}
