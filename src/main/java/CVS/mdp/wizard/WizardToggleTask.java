/*
 * Runnable that applies a Cancel-button enable flag to a wizard panel; setCancelEnabled posts it
 * when called off the event thread.
 */
package CVS.mdp.wizard;

import CVS.util.RunnableTask;

import java.util.Objects;

class WizardToggleTask extends RunnableTask {

    final boolean enabled;

    final WizardPanel panel;

    WizardToggleTask(WizardPanel panel, boolean enabled) {
        this.enabled = enabled;
        this.panel = Objects.requireNonNull(panel);
    }

    @Override
    protected void execute() {
        panel.setCancelEnabled(enabled);
    }

}
