package CVS.test;

import java.util.Objects;

/**
 * Sends the updates written in the server updates panel.
 */
class SendUpdatesTask implements Runnable {

  final ServerUpdatesPanel owner;

  SendUpdatesTask(ServerUpdatesPanel owner) {
    Objects.requireNonNull(owner);
    this.owner = owner;
  }

  /** @inheritDoc */
  @Override
  public void run() {
    owner.sendUpdates();
  }
}
