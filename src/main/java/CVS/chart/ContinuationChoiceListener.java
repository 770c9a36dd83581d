package CVS.chart;

import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

/**
 * Passes the command of the chosen continuation radio button to the owning panel.
 */
class ContinuationChoiceListener implements StringActionListener {

    final ContinuationPanel owner;

    ContinuationChoiceListener(ContinuationPanel owner) {
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public void actionPerformed(String command) {
        owner.applyChoice(command);
    }
}
