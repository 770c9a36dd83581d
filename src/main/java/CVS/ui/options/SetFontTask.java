/*
 * Runnable task that holds a font and passes it to the owner's applyFont when executed.
 */
package CVS.ui.options;

import CVS.util.RunnableTask;

import java.awt.Font;
import java.util.Objects;

class SetFontTask extends RunnableTask {
    final Font font;
    final OptionsContentPane owner;

        SetFontTask(OptionsContentPane owner, Font font) {
            super();
            this.font = font;
            Objects.requireNonNull(owner);
            this.owner = owner;
        }

        @Override
        protected void execute() {
            owner.applyFont(font);
        }
    }
