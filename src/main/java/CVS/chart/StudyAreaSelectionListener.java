package CVS.chart;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import java.util.Objects;

/**
 * Enables the study area moves that fit the list's new selection.
 */
class StudyAreaSelectionListener implements ListSelectionListener {
    final StudyAreaPanel owner;

    StudyAreaSelectionListener(StudyAreaPanel owner) {
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        // Only the final event of a selection change updates the buttons.
        if (!e.getValueIsAdjusting()) {
            owner.updateButtons(owner.list.getSelectedValue());
        }
    }
}
