/*
 * Hit-tests a point; zoom and unzoom callbacks default to doing nothing.
 */
package CVS.q.c.zoom;

public abstract interface ZoomListener
{
  public abstract boolean contains(int x, int y);
  
  public default void onZoom(int x, int y, int ticks) {}
  
  public default void onUnzoom(int x, int y, int ticks) {}
}
