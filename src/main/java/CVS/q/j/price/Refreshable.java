/*
 * Callback that DelayedNotifier and NotifyTask invoke when a selection change is to be acted on.
 */
package CVS.q.j.price;

public interface Refreshable {

    void onChange();
}
