/*
 * Carries a DescriptorPanel to a later run of its rebuild; the panel queues it when it is called
 * off the event thread.
 */
package CVS.whatif.plotter;

import java.util.Objects;

import CVS.util.RunnableTask;

/**
 * Task that rebuilds the descriptor panel.
 */
class PanelRebuildTask extends RunnableTask {

    final DescriptorPanel panel;

    PanelRebuildTask(DescriptorPanel panel) {
        super();
        Objects.requireNonNull(panel);
        this.panel = panel;
    }

    @Override
    protected void execute() {
        panel.rebuild();
    }
}
