/*
 * Runnable task that disables the owner's contract input field when executed. EnableInputTask
 * turns the field back on.
 */
package CVS.ui.options;

import CVS.util.RunnableTask;

import java.util.Objects;

class DisableInputTask extends RunnableTask {
    final OptionsContentPane owner;

        DisableInputTask(OptionsContentPane owner) {
            super();
            Objects.requireNonNull(owner);
            this.owner = owner;
        }

        
        @Override
        public void execute() {
            owner.contractField.setEnabled(false);
        }
    }
