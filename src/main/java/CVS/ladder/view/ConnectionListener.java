package CVS.ladder.view;

import CVS.ladder.orderentry.account.ConnectionDataListener;
import CVS.ladder.orderentry.account.NetPosition;
import CVS.trading.order.MessageView;

import java.util.Objects;

/**
 * Net position events mark only the fields as changed, not the order.
 */
class ConnectionListener
implements ConnectionDataListener {
  final OrderPositionBar positionBar;

  ConnectionListener (OrderPositionBar bar) {
    Objects.requireNonNull(bar);
    this.positionBar = bar;
  }

  @Override
  public void onNetPositionChanged (MessageView sender, NetPosition position) {
    // Events arriving after dispose are dropped.
    if (positionBar.disposed) return;

    // mark updated
    positionBar.refresher.markChanged();
  }

  @Override
  public void onNetPositionRemoved (MessageView sender, NetPosition position) {
    if (positionBar.disposed) return;

    // mark updated
    positionBar.refresher.markChanged();
  }

}
