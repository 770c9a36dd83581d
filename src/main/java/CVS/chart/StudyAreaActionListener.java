package CVS.chart;

import CVS.tabs.KeyedActionListener;

import java.util.Objects;

/**
 * Passes the study area tool bar's button commands on to the panel.
 */
class StudyAreaActionListener implements KeyedActionListener {
    final StudyAreaPanel owner;

    StudyAreaActionListener(StudyAreaPanel owner) {
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public void actionPerformed(String command) {
        owner.handleAction(command);
    }
}
