/*
 * Reacts to account connection status updates for an OrderEntryCache2. Only
 * fireConnectionStatusUpdated is overridden: it captures the update's ConnectionState and defers
 * the handling as a ConnectionStatusTask through SwingUtils.invokeLater instead of acting on the
 * calling thread.
 */
package CVS.orderentry2;

import CVS.order.ConnectionState;
import CVS.r.order.AccountDescriptor;
import CVS.events.NoOpParkCareListener;
import CVS.util.SwingUtils;

import java.util.Objects;

class StatusListener extends NoOpParkCareListener {
  final OrderEntryCache2 owner;
StatusListener(OrderEntryCache2 aOwner) {
  super();
  Objects.requireNonNull(aOwner);
  owner = aOwner;
  }
@Override
public void fireConnectionStatusUpdated(AccountDescriptor aDesc) {
  ConnectionState kind = aDesc.getKind();
  SwingUtils.invokeLater(new ConnectionStatusTask(this, true, kind));
  }
}
