/*
 * Listens for net positions being added or removed and marks the owning position bar's refresher
 * as changed. Once the bar's disposed29 flag is set, events are ignored.
 */
package CVS.ladder.view;

import CVS.orderentry2.ConnectionDataListener;
import CVS.orderentry2.NetPosition;
import CVS.r.order.MessageView;

import java.util.Objects;

class ConnectionListener
implements ConnectionDataListener {
  final OrderPositionBar positionBar;

  ConnectionListener (OrderPositionBar bar) {
    Objects.requireNonNull(bar);
    this.positionBar = bar;
  }

  @Override
  public void onAdded (MessageView sender, NetPosition position) {
    // Events that arrive after disposal are dropped, so nothing gets marked for a bar that has
    // been torn down.
    if (positionBar.disposed29) return;

    // mark updated
    positionBar.refresher.markChanged();
  }

  @Override
  public void onRemoved (MessageView sender, NetPosition position) {
    if (positionBar.disposed29) return;

    // mark updated
    positionBar.refresher.markChanged();
  }

}
