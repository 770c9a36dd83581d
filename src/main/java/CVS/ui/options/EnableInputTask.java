/*
 * Runnable task that re-enables the owner's contract field and, when focus is set, moves keyboard
 * focus to it.
 */
package CVS.ui.options;

import CVS.util.RunnableTask;

import java.util.Objects;

class EnableInputTask extends RunnableTask {
    final boolean focus;
    final OptionsContentPane owner;

        EnableInputTask(OptionsContentPane owner, boolean focus) {
            super();
            this.focus = focus;
            Objects.requireNonNull(owner);
            this.owner = owner;
        }

        
        @Override
        public void execute() {
            // Enabling comes first because a disabled Swing component cannot take focus.
            owner.contractField.setEnabled(true);
            if (focus) {
                owner.contractField.grabFocus();
            }
        }
    }
