/*
 * Tells an ActionValueList's value listeners about selection changes once the selection settles.
 */
package CVS.ComponentsV2;

import CVS.util.ErrorReporter;

import java.util.Objects;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class SelectionChangeListener2
implements ListSelectionListener {

    final ActionValueList owner;

    SelectionChangeListener2(ActionValueList owner) {
        super();
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public void valueChanged(ListSelectionEvent lse) {
        // A failure in a listener is reported here rather than thrown back into the Swing event
        // dispatch.
        try {
            // Events fired while the selection is still adjusting, as during a drag, are skipped,
            // so only the final event reaches listeners.
            if (lse.getValueIsAdjusting())
                return;

            owner.notifyValueListeners();
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass());
        }
    }

}
