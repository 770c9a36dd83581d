/*
 * Wraps one engine state transition as a Notification. The constructor keeps the listener hub and
 * the old and new EngineState, and execute() passes that pair to the hub's notifyStatusChanged
 * whenever the caller runs it.
 */
package CVS.marketmaking.schedule;

import java.util.Objects;

class StatusChangeAction implements Notification
{
  // ==================================================================
  // Fields
  // ==================================================================
  private EngineState oldStatus;
  private EngineState newStatus;
  final private StrategyListenerHub target;

  // ==================================================================
  // Constructor
  // ==================================================================
  public StatusChangeAction(final StrategyListenerHub hub, EngineState oldStatus, final EngineState newStatus)
  {
    // A null hub fails here with NullPointerException rather than later in execute(); the two
    // states are not checked and may be null.
    Objects.requireNonNull(hub);

    target = hub;
    this.oldStatus = oldStatus;
    this.newStatus = newStatus;
  }

  // ==================================================================
  // Interface 'Notification'
  // ==================================================================
  @Override
  public void execute()
  {
    target.notifyStatusChanged(oldStatus, newStatus);
  }
}
