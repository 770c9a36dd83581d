/*
 * Coalesces selection changes into one delayed refresh. The lower and upper selection callbacks
 * store the new value and, when no notification is pending, schedule the single NotifyTask 600 ms
 * ahead on the default timer group. When it fires, that task calls the Refreshable's onChange.
 * Item events skip the delay and call onChange at once when an item becomes selected. release
 * drops the listener, cancels any pending task and clears the remembered selections.
 */
package CVS.q.j.price;

import CVS.LifecycleObject;
import CVS.ComponentsV2.matching.SelectionListener;
import CVS.util.ErrorReporter;
import CVS.util.TimerRegistry;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

public class DelayedNotifier extends LifecycleObject implements
        SelectionListener, ItemListener {


    /**
     * One NotifyTask is created per notifier and reused for every delay.
     */
    public DelayedNotifier(Refreshable listener) {

        this.listener = listener;
        notifier = new NotifyTask(this);
    }





    @Override
    protected void release() {

        // Once isReleased2 reports true, later calls return here, so cancel and clearing run only
        // on the first release.
        if (isReleased2()) {
            return;
        }


        super.release();


        listener = null;
        notifier.cancel();

        value = null;
        selection = null;
    }





    @Override
    public void itemStateChanged(ItemEvent e) {

        try {

            // Only the SELECTED half of a change triggers onChange, so switching between two
            // items, which fires a deselect and a select, refreshes once.
            if (e.getStateChange() == ItemEvent.SELECTED) {
                listener.onChange();
            }

        } catch (Throwable ex) {
            // A failure in the listener is reported here rather than thrown back into event
            // dispatch.
            ErrorReporter.report(ex, getClass());
        }
    }




    @Override
    public void onLowerSelected(Object value) {

        // Repeating the current value does nothing. A null value throws here, because equals is
        // called on it.
        if (value.equals(this.value)) {
            return;
        } // End if.

        this.value = value;



        // Changes that arrive while the task is still scheduled only update the stored value, so a
        // burst within 600 ms yields one onChange.
        if (!notifier.isScheduled()) {

            TimerRegistry.getInstance().getDefaultGroup().
                    attachOnce(notifier, 600L);

        } // End if.
    }





    @Override
    public void onUpperSelected(Object classItem) {

        // Same repeat check as onLowerSelected, tracked in its own field so upper and lower
        // changes do not mask each other.
        if (classItem.equals(selection)) {
            return;
        } // End if.

        this.selection = classItem;



        if (!notifier.isScheduled()) {

            TimerRegistry.getInstance().getDefaultGroup().
                    attachOnce(notifier, 600L);

        } // End if.
    }




    /**
     * Read directly by NotifyTask when the timer fires.
     */
    Refreshable listener;



    private NotifyTask notifier;


    /**
     * Last lower and upper selections seen; used only to drop repeated callbacks.
     */
    private Object value;

    private Object selection;
}
