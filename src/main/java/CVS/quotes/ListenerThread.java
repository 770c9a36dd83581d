/*
 * Calls ListenerDispatcher.dispatch over and over until marked finished, pausing intervalMs
 * between ticks.
 */
package CVS.quotes;

import CVS.util.WorkerThread;

/**
 * Background thread that drives ListenerDispatcher at a configurable interval.
 */
class ListenerThread extends WorkerThread {
  private long intervalMs;
  ListenerDispatcher dispatcher;

  @Override
  public void markFinished() {
    if (this.isFinished()) {
      return;
    }
    super.markFinished();
  }

  @Override
  public void doWork() {
    while (!this.isFinished()) {
      this.dispatcher.dispatch();
      // A zero or negative interval makes the loop spin with no pause. Any throwable from sleep,
      // such as an interrupt, ends the loop.
      if (this.intervalMs <= 0) {
        continue;
      }
      try {
        sleep(this.intervalMs);
      } catch (Throwable t) {
        break;
      }
    }
  }
}
