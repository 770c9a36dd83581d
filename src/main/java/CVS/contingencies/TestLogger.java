package CVS.contingencies;

import CVS.ComponentsV2.LogTextPane;
import CVS.LifecycleObject;
import CVS.util.ErrorReporter;

import java.awt.Color;
import java.awt.Rectangle;

/**
 * {@code TestLogger} is a logger that writes formatted test output into a
 * {@link CVS.ComponentsV2.LogTextPane}. It supports indentation, colored
 * key-value logging, highlighted messages, and error reporting.
 * 
 * <p>
 * This logger also implements {@link ScenarioTestListener} to respond to test
 * outcome events and scroll to specific positions within the log.
 * </p>
 * 
 * <p>
 * Typical usage:
 * </p>
 * 
 * <pre>{@code
 * TestLogger logger = new TestLogger(myTextPane);
 * logger.logHeader("Scenario - Start");
 * logger.indentIn();
 * logger.log("Step 1 complete");
 * logger.logError("Step 2 failed - reason");
 * logger.indentOut();
 * logger.logHighlighted("Done: Test Passed");
 * }</pre>
 * 
 * <p>
 * Implements {@link ScenarioTestListener} to respond to {@code onOutcome()}
 * events by scrolling the text pane to the given index.
 * </p>
 * 
 * @see CVS.ComponentsV2.LogTextPane
 * @see ScenarioTestListener
 */
public class TestLogger extends LifecycleObject implements ScenarioTestListener {
    /**
     * The {@code LogTextPane} used for rendering formatted log output.
     */
    private LogTextPane area;

    /**
     * Current indentation level (each level is rendered as two spaces).
     */
    private int indentLevel;

    /**
     * Constructs a new {@code TestLogger} using the provided {@code LogTextPane}.
     *
     * @param area the log text area to write logs into
     */
    protected TestLogger(LogTextPane area) {
        // Starts at indent level 0, so the first lines are written flush left.
        this.area = area;
        this.indentLevel = 0;
    }

    /**
     * Releases this logger and drops its reference to the log area.
     */
    @Override
    protected void release() {
        if (isReleased())
            return;

        // Every logging method checks for a null area, so once the logger is released, later log
        // calls write nothing.
        area = null;
        super.release();
    }

    /**
     * Clears the contents of the text area.
     */
    public void clear() {
        if (area != null)
            area.setText("");
    }

    /**
     * Logs a standard message with respect to current indentation level.
     * 
     * <p>
     * If the message contains a colon followed by a space (": "), it is treated
     * as a key-value pair and is formatted accordingly. Other messages at indent
     * level 1 are prefixed with a bullet point (•). All messages are followed by
     * a newline.
     * </p>
     * 
     * @param message the message to log
     */
    public void log(String message) {
        if (area != null) {
            // Each indent level is written as two plain spaces before any bullet or triangle.
            for (int i = 0; i < indentLevel; i++)
                area.appendText("  ");

            // Any message containing ": " is formatted as key-value. logKeyValue adds its own
            // bullet or triangle, so the plain bullet below is only for lines without a key.
            if (message.contains(": "))
                logKeyValue(message, Color.BLACK);
            else if (indentLevel == 1) {
                area.appendText("• ");

                area.appendColoredText(message, Color.BLACK);
            } else
                area.appendText(message);

            area.appendText("\n");
        }
    }

    /**
     * Logs a key-value pair message in colored format.
     * 
     * <p>
     * Keys at indentation level 1 are rendered with a bullet point (•). If the key
     * contains "Verify", an indented small triangle (▸) is prepended instead and
     * the key is shown in gray. Keys at level 2 are also rendered with a triangle
     * (▸) in gray. The rest of the message is appended as-is.
     * </p>
     * 
     * @param message the full key-value message
     * @param color   the color to apply to the key
     */
    private void logKeyValue(String message, Color color) {
        if (area == null)
            return;

        try {
            int index = message.indexOf(": ");
            // The key is the text before the first ": ". The rest, including ": ", is appended
            // uncolored. For example, "Error: timeout" gives the key "Error" and the rest ":
            // timeout".
            String key = message.substring(0, index);

            if (indentLevel == 1) {
                if (key.contains("Verify")) {
                    // The caller has already written the level-1 indent, so Verify keys start four
                    // spaces in and sit deeper than the bulleted keys around them.
                    area.appendText("  ▸");
                    area.appendColoredText(key, Color.GRAY);
                } else {
                    area.appendText("• ");

                    area.appendColoredText(key, color);
                }
            } else if (indentLevel == 2) {
                area.appendText("▸");

                area.appendColoredText(key, Color.GRAY);
            } else
                area.appendColoredText(key, color);

            // If the message has no ": ", index is -1 and substring throws first. The catch
            // reports it and nothing is appended, but callers still write their newline.
            area.appendText(message.substring(index, message.length()));
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "CONT - Logger - Highlight Test ");
        }
    }

    /**
     * Logs a key-value message with its key highlighted in black.
     * 
     * <p>
     * Useful for emphasising important information such as final results or test
     * completions.
     * </p>
     * 
     * @param message the message to log, expected to contain ": "
     */
    public void logHighlighted(String message) {
        if (area != null) {
            for (int i = 0; i < indentLevel; i++)
                area.appendText("  ");

            logKeyValue(message, Color.BLACK);

            area.appendText("\n");
        }
    }

    /**
     * Logs an error message in red.
     * 
     * <p>
     * Automatically detects whether the message is a key-value pair or a plain
     * header, and logs accordingly.
     * </p>
     * 
     * @param message the error message to log
     */
    public void logError(String message) {
        if (area != null) {
            for (int i = 0; i < indentLevel; i++)
                area.appendText("  ");

            if (message.contains(": "))
                logKeyValue(message, Color.RED);
            else
                logHeaderColored(message, Color.RED);

            area.appendText("\n");
        }
    }

    /**
     * Logs a message as a header whose leading part is colored black.
     * 
     * <p>
     * Useful for section titles and test names.
     * </p>
     * 
     * @param message the header message to log
     */
    public void logHeader(String message) {
        if (area != null) {
            for (int i = 0; i < indentLevel; i++)
                area.appendText("  ");

            logHeaderColored(message, Color.BLACK);

            area.appendText("\n");
        }
    }

    /**
     * Logs a colored header, assuming the text contains a separator (" - ") after
     * some part that should be colored.
     * 
     * <p>
     * The segment before the last occurrence of " - " is colored, and the rest is
     * appended normally.
     * </p>
     * 
     * @param message the header message
     * @param color   the color to apply to the first part
     */
    private void logHeaderColored(String message, Color color) {
        try {
            // The last " - " splits the text, so "A - B - Start" colors "A - B" and leaves " -
            // Start" plain. Without a separator, index is -1 and substring throws before anything
            // is appended.
            int index = message.lastIndexOf(" - ");
            String prefix = message.substring(0, index);
            String suffix = message.substring(index, message.length());

            // This method does not check area itself; its callers check it for null before
            // calling.
            area.appendColoredText(prefix, color);
            area.appendText(suffix);
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "CONT - Logger - Highlight failed/canceled header ");
        }
    }

    /**
     * Increases the logging indentation level by one.
     */
    public void indentIn() {
        // There is no upper limit. indentOut stops at zero, so extra indentOut calls are ignored
        // rather than going negative.
        indentLevel++;
    }

    /**
     * Decreases the logging indentation level by one if greater than zero.
     */
    public void indentOut() {
        if (indentLevel > 0)
            indentLevel--;
    }

    /**
     * Returns the current caret position in the text area.
     *
     * @return the caret index
     */
    public int getCaretPosition() {
        // Must not be called after release(), because release() sets area to null.
        return area.getCaretPosition();
    }

    /**
     * Scrolls the visible part of the text area to show the specified position.
     * 
     * <p>
     * This method uses the UI view model to determine the bounding rectangle for
     * the offset and adjusts the visible region accordingly.
     * </p>
     * 
     * @param position the character offset to scroll to
     */
    private void scrollToPosition(int position) {
        try {
            // An offset outside the document makes modelToView throw; the catch below reports it
            // and the view does not move.
            Rectangle rect = area.getUI().modelToView(area, position);
            Rectangle visibleRect = area.getVisibleRect();
            // Keeps the current horizontal offset and viewport size and moves only vertically.
            // Where the scroll range allows, the target line ends up at the top of the view.
            Rectangle newRect = new Rectangle(visibleRect.x, rect.y, visibleRect.width, visibleRect.height);

            area.scrollRectToVisible(newRect);
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Logger.scrollToCurrentTest() - ");
        }
    }

    /**
     * Called when a test outcome is received. Triggers scrolling to the outcome's
     * position.
     *
     * @param outcome the test result event containing an index
     */
    @Override
    public void onOutcome(IndexedOrder outcome) {
        scrollToPosition(outcome.getIndex());
    }
}
