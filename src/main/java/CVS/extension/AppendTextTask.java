package CVS.extension;

import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * An event scheduled to perform append from the EDT
 */
class AppendTextTask extends RunnableTask {

    /**
     * The text
     */
    final String text;

    /**
     * The output panel reference
     */
    final OutputPanel panel;

    /**
     * Constructor
     *
     * @param text the text
     */
    AppendTextTask(final OutputPanel panel, final String text) {

        super();
        this.text = text;
        // Only the panel is checked; the text is stored as given.
        Objects.requireNonNull(panel);
        this.panel = panel;
    }

    @Override
    protected void execute() {

        // Calls back into appendText, which now sees the event thread and appends directly.
        this.panel.appendText(this.text);
    }
}
