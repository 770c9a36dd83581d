package CVS.enlt;

import CVS.r.order.AccountDescriptor;
import CVS.order.ConnectionState;
import CVS.events.NoOpParkCareListener;

import java.util.Objects;

/**
 * Schedules a refresh of the contra orders when the order entry connection is established or lost.
 */
class ConnectionStatusListener extends NoOpParkCareListener {
  final ContraOrderRefresher owner;

  /**
   *
   * @param owner ContraOrderRefresher
   */
  ConnectionStatusListener(ContraOrderRefresher owner) {
    super();
    this.owner = Objects.requireNonNull(owner);
  }

  @Override
  public void fireConnectionStatusUpdated(AccountDescriptor account) {
    ConnectionState state = account.getKind();
    // Other connection states are ignored; refreshes are coalesced by scheduleRefresh.
    if (state == ConnectionState.CONNECTED ||
        state == ConnectionState.DISCONNECTED) {
      owner.scheduleRefresh();
    }
  }
}
