package CVS.algo;

/// <summary>
/// Implement this interface to specify a filter for actions
/// that are queued
/// </summary>
public interface ActionFilter {

    /**
     * Return true to drop the action from the queue.
     */
    boolean matches(Action2 action);
}
