/*
 * Deferred task holding a frame and a size; execute passes the size to
 * TradeTicketFrame.setFrameBounds when the task runs.
 */
package CVS.trade.ticket;

import CVS.util.RunnableTask;

import java.util.Objects;

class FrameBoundsTask extends RunnableTask {

  final int width;
  final int height;
  final TradeTicketFrame frame;

  FrameBoundsTask(TradeTicketFrame frame, int width, int height) {
    this.width = width;
    this.height = height;
    // A null frame fails here at construction rather than later, when the task runs.
    Objects.requireNonNull(frame);
    this.frame = frame;
  }

  @Override
  protected void execute() {
    this.frame.setFrameBounds(this.width, this.height);
  }
}
