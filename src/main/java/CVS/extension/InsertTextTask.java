package CVS.extension;

import CVS.util.ScheduledTask;

import java.util.Objects;

/**
 * An event scheduled to perform append from the EDT
 */
class InsertTextTask extends ScheduledTask {

    /**
     * The text
     */
    private String text;

    /**
     * The panel reference
     */
    final ExtensionPanel2 panel;

    /**
     * Constructor
     *
     * @param panel the panel
     * @param text the text
     */
    InsertTextTask(final ExtensionPanel2 panel, final String text) {
        super();
        Objects.requireNonNull(panel);
        this.panel = panel;
        // Only the panel is required; the text is stored as given and may be null.
        this.text = text;
    }

    @Override
    public void execute() {
        this.panel.onProcessClosed(this.text);
    }
}
