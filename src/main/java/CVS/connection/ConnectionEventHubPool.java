/*
 * Supplies the cached ConnectionEventHub: create builds a new hub and dispose releases its event
 * and listener lists.
 */
package CVS.connection;

import CVS.resource.CachedValue;

class ConnectionEventHubPool extends CachedValue
{
  @Override
  protected ConnectionEventHub create()
  {
    return new ConnectionEventHub();
  }

  /** Releases the hub's event and listener lists */
  protected void resetEvents(ConnectionEventHub hub)
  {
    hub.clear();
  }

  @Override
  protected void dispose(Object value)
  {
    resetEvents((ConnectionEventHub)value);
  }

}
