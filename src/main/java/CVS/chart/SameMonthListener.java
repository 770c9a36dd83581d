/*
 * Forwards same-month check-box clicks from a ContinuationPanel to the panel's change listener as
 * the text "true" or "false".
 */
package CVS.chart;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

import CVS.ComponentsV2.CVSCheckBox;

class SameMonthListener implements ActionListener {

    final ContinuationPanel owner;

    SameMonthListener(ContinuationPanel owner) {
        super();
        Objects.requireNonNull( owner );
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Events from other sources, and clicks while no change listener is set, are ignored.
        if (e.getSource() instanceof CVSCheckBox) {
            CVSCheckBox box = (CVSCheckBox) e.getSource();
            boolean check = box.isSelected();
            if (owner.changeListener != null) {
                owner.changeListener.actionPerformed(String.valueOf(check));
            }
        }
    }
}
