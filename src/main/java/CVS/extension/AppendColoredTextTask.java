package CVS.extension;

import CVS.util.RunnableTask;

import java.awt.Color;
import java.util.Objects;

/**
 * An event scheduled to perform append colored text
 */
class AppendColoredTextTask extends RunnableTask {

    /**
     * The text to append
     */
    final String text;

    /**
     * The color of text
     */
    final Color color;

    /**
     * The output panel reference
     */
    final OutputPanel panel;

    /**
     * Constructor
     *
     * @param text the text
     * @param color the color
     */
    AppendColoredTextTask(final OutputPanel panel, final String text, final Color color) {

        super();
        this.text = text;
        this.color = color;
        // Only the panel is checked; the text and color are stored as given.
        Objects.requireNonNull(panel);
        this.panel = panel;
    }

    @Override
    protected void execute() {

        // Re-enters appendColoredText on the event thread, so the code-12 clearing rule also
        // applies to this text.
        this.panel.appendColoredText(this.text, this.color);
    }
}
