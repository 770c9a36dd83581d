package CVS.q.v.position;

import CVS.collections.ObjectListView;

/**
 * Position source object.
 */
interface PositionSource
{
  /**
   * Releases this instance.
   */
  public void release();

  /**
   * Returns the positions.
   * @return the positions
   */
  public ObjectListView getPositions();

  /**
   * Adds a position listener.
   * @param listener the position listener
   */
  public void addListener(PositionListener listener);

  /**
   * Removes a position listener.
   * @param listener the position listener
   */
  public void removeListener(PositionListener listener);
}
