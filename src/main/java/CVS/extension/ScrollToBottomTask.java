/*
 * Runnable wrapper that calls OutputPanel.scrollToBottom; OutputPanel creates one instance and
 * requeues it after every append.
 */
package CVS.extension;

import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Scroll to bottom task
 */
class ScrollToBottomTask extends RunnableTask {

    /**
     * The output panel reference
     */
    final OutputPanel panel;

    ScrollToBottomTask(final OutputPanel panel) {

        super();
        Objects.requireNonNull(panel);
        this.panel = panel;
    }

    @Override
    public void execute() {

        this.panel.scrollToBottom();
    }
}
