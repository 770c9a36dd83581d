/*
 * A runnable that StatusBar.applyFont posts when it is called off the event thread; execute
 * repeats the call with the same font, this time on that thread.
 */
package CVS.tabs;

import CVS.util.RunnableTask;

import java.awt.Font;
import java.util.Objects;

class StatusBarFontTask extends RunnableTask {
    final Font font;
    final StatusBar statusBar;

    StatusBarFontTask(StatusBar statusBar, Font font) {
        this.font = font;
        Objects.requireNonNull(statusBar);
        this.statusBar = statusBar;
    }

    @Override
    protected void execute() {
        statusBar.applyFont(font);
    }
}
