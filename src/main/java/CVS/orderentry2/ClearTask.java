/*
 * Empties the owner's order cache between LOADING_DATA events with a null argument; it does
 * nothing once the owner is released, and a failing clear is reported while the closing event
 * still fires.
 */
package CVS.orderentry2;

import CVS.events.EventType;
import CVS.util.ErrorReporter;
import CVS.util.RunnableTask;

import java.util.Objects;

class ClearTask extends RunnableTask {
  final Account owner;
ClearTask(Account aOwner) {
  super();
  Objects.requireNonNull(aOwner);
  owner = aOwner;
  }
@Override
    protected void execute() {
  if (owner.isReleased()) {
    return;
  }
  owner.dispatcher.fireActionEnded(EventType.LOADING_DATA, null);
  try {
    owner.orderCache.clear();
  } catch (Throwable e) {
    ErrorReporter.report(e, getClass());
  }
  owner.dispatcher.fireActionStarted(EventType.LOADING_DATA, null);
  }
}
