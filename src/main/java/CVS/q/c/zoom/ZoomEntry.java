/*
 * Pairs a zoom listener with its zoom kind and optionally sends its zoom events to another
 * listener. Hit testing always uses the registered listener, even when events go to the delegate.
 */
package CVS.q.c.zoom;

class ZoomEntry
{
  private ZoomType type;
  private ZoomListener listener;
  private ZoomListener delegate;
  
  public ZoomEntry(ZoomType type, ZoomListener listener)
  {
    this.type = type;
    this.listener = listener;
    this.delegate = null;
  }
  
  public ZoomListener getListener()
  {
    return this.listener;
  }
  
  public void setDelegate(ZoomListener delegate)
  {
    this.delegate = delegate;
  }
  
  public ZoomType getType()
  {
    return this.type;
  }
  
  public boolean contains(int x, int y)
  {
    return this.listener.contains(x, y);
  }
  
  public void onZoom(int x, int y, int ticks)
  {
    if (this.delegate != null) {
      this.delegate.onZoom(x, y, ticks);
    } else {
      this.listener.onZoom(x, y, ticks);
    }
  }
  
  public void onUnzoom(int x, int y, int ticks)
  {
    if (this.delegate != null) {
      this.delegate.onUnzoom(x, y, ticks);
    } else {
      this.listener.onUnzoom(x, y, ticks);
    }
  }
  
  /**
   * Matching is by identity, not equals().
   */
  public boolean matches(ZoomListener listener)
  {
    return this.listener == listener;
  }
}
