package CVS.test;

import CVS.util.WorkerThread;

import java.util.Objects;

/**
 * A worker thread for unblocking server updates.
 */
class UnblockTask extends WorkerThread {

  final ServerUpdatesPanel owner;

  /**
   * Creates a new unblocking task with the specified thread name.
   */
  UnblockTask(ServerUpdatesPanel owner, String name) {
    // The name labels this worker thread.
    super(name);

    Objects.requireNonNull(owner);
    this.owner = owner;
  }

  /** @inheritDoc */
  @Override
  public void doWork() {
    // Runs on this worker thread, so unblockServerUpdates resumes dispatch directly.
    owner.unblockServerUpdates();
  }
}
