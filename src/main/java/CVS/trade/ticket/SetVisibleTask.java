/*
 * Holds a pane and a visibility flag so that SpecialInstructionsPane.setVisible can be run again
 * on the Swing event thread when it was first called from another thread.
 */
package CVS.trade.ticket;

import CVS.util.RunnableTask;

import java.util.Objects;

class SetVisibleTask extends RunnableTask {
    final boolean visible;
    final SpecialInstructionsPane pane;

    SetVisibleTask(SpecialInstructionsPane pane, boolean visible) {
        super();
        this.visible = visible;
        Objects.requireNonNull(pane);
        this.pane = pane;
    }

    @Override
    public void execute() {
        this.pane.setVisible(this.visible);
    }
}
