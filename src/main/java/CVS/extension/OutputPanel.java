package CVS.extension;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;
import CVS.util.ThreadSupport;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.io.File;

import javax.swing.JScrollPane;

/**
 * The panel that displays outputs
 */
class OutputPanel extends ComponentPanel {

    /**
     * The output area
     */
    ConsolePane output;

    /**
     * Scroll to bottom task
     */
    private ScrollToBottomTask scrollTask;

    /**
     * Constructor
     */
    public OutputPanel() {

        super();

        // Prepare tasks
        this.scrollTask = new ScrollToBottomTask(this);

        // Create the console to be displayed
        this.output = new ConsolePane();

        // Set the console in a scrollable panel
        final JScrollPane finput = new JScrollPane(this.output);

        // Add the input
        this.setLayout(new BorderLayout());
        this.add(finput, BorderLayout.CENTER);

        final Font sfactory11 = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        this.setFont(sfactory11);
    }

    /**
     * Append text to the output
     *
     * @param text the text to append
     */
    public void appendText(final String text) {

        // Off the event thread, the call is reposted through AppendTextTask, which calls back here
        // on the event thread.
        if (!ThreadSupport.isOnEventThread()) {
            ThreadSupport.invokeLater(new AppendTextTask(this, text));
            return;
        }

        // Character code 12 clears the pane: the text after its first occurrence replaces
        // everything. Example: "old" + code 12 + "new" leaves only "new".
        final int indexOf = text.indexOf(12);
        if (indexOf >= 0) {
            final String clean = text.substring(indexOf + 1);
            this.output.setText(clean);

        } else {
            this.output.appendText(text);
        }

        // Queued behind the append rather than run now. The same task instance is reused for every
        // call.
        ThreadSupport.invokeLater(this.scrollTask);
    }

    /**
     * Append text to the output
     *
     * @param text the text to append
     * @param color the color of text
     */
    public void appendColoredText(final String text, final Color color) {

        if (!ThreadSupport.isOnEventThread()) {
            ThreadSupport.invokeLater(new AppendColoredTextTask(this,text, color));
            return;
        }

        // Same rule as appendText; the replacement text is set without the color.
        final int indexOf = text.indexOf(12);
        if (indexOf >= 0) {
            final String clean = text.substring(indexOf + 1);
            this.output.setText(clean);

        } else {
            this.output.appendColoredText(text, color);
        }

        ThreadSupport.invokeLater(this.scrollTask);
    }

    /**
     * Scroll to the bottom of the output
     */
    final void scrollToBottom() {

        try {
            final Rectangle currentView = this.output.getVisibleRect();
            final Rectangle all = this.output.getBounds();

            // A view-sized rectangle at the bottom edge. For example, content 1000 high and a view
            // 200 high gives y = 800.
            final Rectangle bottom = new Rectangle(0, all.height - currentView.height,
                    currentView.width, currentView.height);

            this.output.scrollRectToVisible(bottom);

        } catch (final Throwable e) {
            ErrorReporter.report(e, this.getClass(), "Extension - scroll to bottom");
        }
    }

    /**
     * Print the auto-complete suggestions
     *
     * @param inputDir the directory
     * @param toComplete what to complete
     * @param suggestions the suggestions
     */
    public void printSuggestions(final File inputDir, final String toComplete,
            final ObjectListView suggestions) {

        try {
            if (inputDir == null) {
                return;
            }

            // Nothing is printed without a directory or when there are no suggestions.
            if (suggestions.size() == 0) {
                return;
            }

            // Print the folder path
            this.output.appendText("\n");
            this.output.appendText(inputDir.getCanonicalPath());
            this.output.appendText(">");

            // Print the input text
            if (toComplete != null) {
                this.output.appendText(toComplete);
            }
            this.output.appendText("\n");

            // Print the suggestions in columns, filled from top to bottom

            int max = 0;
            for (int i = 0; i < suggestions.size(); i++) {
                final String current = (String)suggestions.get(i);
                final int len = current.length();
                max = Math.max(max, len);
            }

            final int nax = 150;
            int cc = 4;
            // At most four columns, fewer for long names. A longest name of 40 gives 150/40 = 3;
            // of 10 gives min(15, 4) = 4. A max of 0 avoids dividing by zero.
            cc = Math.max(1, Math.min(max == 0 ? 1 : nax / max, cc));

            // Compute number of columns
            final int cols = cc;

            // Compute number of rows needed to display them
            int rows = suggestions.size() / cols;
            // Ceiling division: 10 suggestions in 4 columns need 3 rows.
            if (rows * cols < suggestions.size()) {
                rows = rows + 1;
            }

            // Temporary array list for row assembly
            final ObjectList rowContent = new ObjectList(cols);

            for (int row = 0; row < rows; row++) {

                // Clear previous row content
                rowContent.clear();

                for (int col = 0; col < cols; col++) {

                    // Column-major fill: with 3 rows, row 0 holds entries 0, 3, 6 and 9. In the
                    // last column the index can pass the end of the list.
                    rowContent.add((String)suggestions.get(row + col*rows));
                }

                final String displayThis = this.buildRow(rowContent.getView(), max, cols);
                this.output.appendText(displayThis);
            }

            // Release the row content
            rowContent.release();

        } catch (final Throwable e) {
            ErrorReporter.report(e, this.getClass(), "Extension - print suggestions");
        }
    }

    /**
     * @param row the row content
     * @param max the max column size
     * @param cols the number of columns
     * @return the row to append
     */
    private String buildRow(final ObjectListView row, final int max, final int cols) {

        // Use a string builder for efficiency
        final StringBuilder buffer = StringBuilderPool.borrow();
        String value = null;

        try {
            for (int i = 0; i < cols; i++) {
                value = (String)row.get(i);
                // A null cell prints as blanks so the columns stay aligned.
                if (value == null) {
                    value = "";
                }

                if (i > 0) {
                    // Four spaces between columns, and each cell is padded to max. Example: max 5
                    // with "ab" and "cde" gives "ab   " + "    " + "cde  ".
                    buffer.append("    ");
                }

                buffer.append(value);
                for (int j = value.length(); j < max; j++) {
                    buffer.append(' ');
                }
            }

            buffer.append('\n');

        } catch (final Throwable e) {
            ErrorReporter.report(e, this.getClass(), "Extension - print suggestions - build row");
        }

        // The text is taken before the builder goes back to the pool.
        value = buffer.toString();
        StringBuilderPool.recycle(buffer);
        return value;
    }

    /**
     * Clear the output panel content, on swing thread
     */
    public void clear() {

        // If not in event thread, dispatch
        if (!ThreadSupport.isOnEventThread()) {
            ThreadSupport.invokeLater(new ClearOutputTask(this));
            return;
        }

        this.output.clear();
    }

    /**
     * Apply the default foreground and also the output pane foreground
     *
     * @param fg color
     */
    @Override
    public void setForeground(final Color fg) {
        super.setForeground(fg);
        // The check covers calls made before output is assigned.
        if (this.output != null) {
            this.output.setForeground(fg);
        }
    }

    /**
     * Apply the default background and also the output pane background
     *
     * @param bg color
     */
    @Override
    public void setBackground(final Color bg) {
        super.setBackground(bg);
        if (this.output != null) {
            this.output.setBackground(bg);
        }
    }

    /**
     * Apply the default font and also the output pane font
     *
     * @param font font
     */
    @Override
    public void setFont(final Font font) {
        super.setFont(font);
        if (this.output != null) {
            this.output.setFont(font);
        }
    }
}
